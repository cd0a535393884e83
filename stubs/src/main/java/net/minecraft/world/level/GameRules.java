// Stand-in for the host (Minecraft 1.21.1): named rules with typed values, registered statically.
package net.minecraft.world.level;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class GameRules {
	private static final Map<Key<?>, Type<?>> TYPES = new LinkedHashMap<>();
	private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();
	public static final Key<BooleanValue> RULE_MOBGRIEFING = register("mobGriefing", Category.MOBS, BooleanValue.create(true));

	public GameRules() {
		TYPES.forEach((key, type) -> rules.put(key, type.createRule()));
	}

	/**
	 * Registering a name twice adds a second key here, and getKey finds the first; vanilla throws
	 * on a duplicate name.
	 */
	public static <T extends Value<T>> Key<T> register(String name, Category category, Type<T> type) {
		Key<T> key = new Key<>(name, category);
		TYPES.put(key, type);
		return key;
	}

	/** The registered rule of that name, or null. */
	public static Key<?> getKey(String name) {
		for (Key<?> key : TYPES.keySet())
			if (key.getId().equals(name))
				return key;
		return null;
	}

	@SuppressWarnings("unchecked")
	public <T extends Value<T>> T getRule(Key<T> key) {
		// A rule registered after these rules were made starts at its default.
		return (T) rules.computeIfAbsent(key, k -> TYPES.get(k).createRule());
	}

	public boolean getBoolean(Key<BooleanValue> key) {
		return getRule(key).get();
	}

	public int getInt(Key<IntegerValue> key) {
		return getRule(key).get();
	}

	public enum Category {
		PLAYER, MOBS, SPAWNING, DROPS, UPDATES, CHAT, MISC
	}

	public static final class Key<T extends Value<T>> {
		private final String id;

		/**
		 * The category is dropped; vanilla keys keep it.
		 */
		public Key(String id, Category category) {
			this.id = id;
		}

		public String getId() {
			return id;
		}

		@Override
		public String toString() {
			return id;
		}
	}

	public static class Type<T extends Value<T>> {
		private final Supplier<T> constructor;

		Type(Supplier<T> constructor) {
			this.constructor = constructor;
		}

		public T createRule() {
			return constructor.get();
		}
	}

	public abstract static class Value<T extends Value<T>> {
		public abstract String serialize();

		/** What /gamerule returns for this value. */
		public abstract int getCommandResult();

		/** Sets the value from the text of a /gamerule command. */
		public abstract void setFromArgument(String text, MinecraftServer server) throws CommandSyntaxException;
	}

	public static class BooleanValue extends Value<BooleanValue> {
		private boolean value;

		public BooleanValue(boolean value) {
			this.value = value;
		}

		public static Type<BooleanValue> create(boolean defaultValue) {
			return new Type<>(() -> new BooleanValue(defaultValue));
		}

		public boolean get() {
			return value;
		}

		/**
		 * The server argument is ignored and no change callback runs, unlike vanilla, which
		 * notifies the rule's listener.
		 */
		public void set(boolean value, MinecraftServer server) {
			this.value = value;
		}

		@Override
		public String serialize() {
			return Boolean.toString(value);
		}

		@Override
		public int getCommandResult() {
			return value ? 1 : 0;
		}

		@Override
		public void setFromArgument(String text, MinecraftServer server) throws CommandSyntaxException {
			set(new StringReader(text).readBoolean(), server);
		}
	}

	public static class IntegerValue extends Value<IntegerValue> {
		private int value;

		public IntegerValue(int value) {
			this.value = value;
		}

		public static Type<IntegerValue> create(int defaultValue) {
			return new Type<>(() -> new IntegerValue(defaultValue));
		}

		public int get() {
			return value;
		}

		/**
		 * As with booleans, no change callback runs here.
		 */
		public void set(int value, MinecraftServer server) {
			this.value = value;
		}

		@Override
		public String serialize() {
			return Integer.toString(value);
		}

		@Override
		public int getCommandResult() {
			return value;
		}

		@Override
		public void setFromArgument(String text, MinecraftServer server) throws CommandSyntaxException {
			set(new StringReader(text).readInt(), server);
		}
	}
}

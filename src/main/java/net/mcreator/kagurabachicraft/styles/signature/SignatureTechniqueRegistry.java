/*
 * Builds a fixed, insertion-ordered table of four signature technique definitions in a static
 * initializer and serves lookups by id. Ids are sanitized by stripping double quotes and trimming
 * whitespace, both in get and in descriptionKey, so an id written as "iai" with quotes and
 * surrounding spaces resolves to the same entry as iai. Each Definition copies its icon when it is
 * built and again whenever iconCopy is called. It rejects a negative cost or cooldown when
 * constructed, so a bad entry fails while the class initializes.
 */
package net.mcreator.kagurabachicraft.styles.signature;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Source of truth for signature technique definitions.
 */
public final class SignatureTechniqueRegistry {
	private SignatureTechniqueRegistry() {
	}

	public static final String IAI_ID = "iai";

	public static final String EXECUTION_ID = "execution";

	public static final String HIRUHIKO_ID = "hiruhiko";

	public static final String CIGARETTE_CROSS_SLASH_ID = "cigarette_cross_slash";

	/**
	 * The LinkedHashMap keeps registration order, and ordered() returns entries in that order.
	 * Registering an id a second time replaces the earlier definition but keeps its original
	 * position.
	 */
	private static final Map<String, Definition> REGISTRY = new LinkedHashMap<>();

	static {
		register(new Definition(
				IAI_ID,
				"signature.kagurabachi_craft.iai.name",
				new ItemStack(Items.QUARTZ),
				300,
				60
		));
		register(new Definition(
				EXECUTION_ID,
				"signature.kagurabachi_craft.execution.name",
				new ItemStack(Items.IRON_INGOT),
				700,
				200
		));
		register(new Definition(
				HIRUHIKO_ID,
				"signature.kagurabachi_craft.hiruhiko.name",
				new ItemStack(Items.IRON_SWORD),
				450,
				120
		));
		register(new Definition(
				CIGARETTE_CROSS_SLASH_ID,
				"signature.kagurabachi_craft.cigarette_cross_slash.name",
				new ItemStack(Items.PAPER),
				400,
				140
		));
	}

	public static Definition get(String id) {
		// Map.get returns null for an unregistered id. A null id is sanitized to an empty string,
		// which no entry uses, so it also gives null.
		return REGISTRY.get(sanitizeId(id));
	}

	public static List<Definition> ordered() {
		// List.copyOf returns an unmodifiable snapshot, so callers can't add or remove registry
		// entries through it.
		return List.copyOf(REGISTRY.values());
	}

	public static String sanitizeId(String raw) {
		if (raw == null)
			return "";
		return raw.replace("\"", "").trim();
	}

	public static String descriptionKey(String id) {
		return "signature.kagurabachi_craft." + sanitizeId(id) + ".description";
	}

	private static void register(Definition definition) {
		REGISTRY.put(definition.id(), definition);
	}

	public record Definition(
			String id,
			String displayNameKey,
			ItemStack icon,
			int styleCost,
			int cooldownTicks
	) {
		public Definition {
			// A null icon becomes ItemStack.EMPTY, so icon and iconCopy never return null.
			icon = icon == null ? ItemStack.EMPTY : icon.copy();
			if (styleCost < 0)
				throw new IllegalArgumentException("styleCost must be >= 0");
			if (cooldownTicks < 0)
				throw new IllegalArgumentException("cooldownTicks must be >= 0");
		}

		public Component displayName() {
			return Component.translatable(displayNameKey);
		}

		public ItemStack iconCopy() {
			return icon.copy();
		}
	}
}

// Stand-in for the host (Minecraft 1.21.1): an argument naming entities or players.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Parses only a bare selector or an unquoted player name; unlike Minecraft, selector arguments in
 * brackets and entity UUIDs are not accepted.
 */
public class EntityArgument implements ArgumentType<EntitySelector> {
	private final boolean single;
	private final boolean playersOnly;

	private EntityArgument(boolean single, boolean playersOnly) {
		this.single = single;
		this.playersOnly = playersOnly;
	}

	public static EntityArgument entity() {
		return new EntityArgument(true, false);
	}

	public static EntityArgument players() {
		return new EntityArgument(false, true);
	}

	public static Entity getEntity(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
		List<? extends Entity> found = context.getArgument(name, EntitySelector.class).findEntities(context.getSource());
		if (found.isEmpty())
			throw new CommandSyntaxException("No entity was found");
		if (found.size() > 1)
			throw new CommandSyntaxException("Only one entity is allowed, but the provided selector allows more than one");
		return found.get(0);
	}

	public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
		List<ServerPlayer> found = context.getArgument(name, EntitySelector.class).findPlayers(context.getSource());
		if (found.isEmpty())
			throw new CommandSyntaxException("No player was found");
		return found;
	}

	@Override
	public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
		int start = reader.getCursor();
		boolean selector = reader.canRead() && reader.peek() == '@';
		if (selector)
			reader.skip();
		String text = (selector ? "@" : "") + reader.readUnquotedString();
		if (text.isEmpty() || text.startsWith("@") && !List.of("@s", "@p", "@a", "@e", "@r").contains(text)) {
			reader.setCursor(start);
			throw new CommandSyntaxException("Invalid entity selector '" + text + "'");
		}
		if (playersOnly && text.equals("@e") || single && (text.equals("@a") || text.equals("@e"))) {
			reader.setCursor(start);
			throw new CommandSyntaxException("Selector '" + text + "' is not allowed here");
		}
		return new EntitySelector(text);
	}
}

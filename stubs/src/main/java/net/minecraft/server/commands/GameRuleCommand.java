// Stand-in for the host (Minecraft 1.21.1): /gamerule <rule> [value] reads or sets a game rule of the server.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameRules;

public class GameRuleCommand {
	/** Rule names are looked up when the command runs, so rules registered after the server started are found too. */
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		// Minecraft adds one literal per rule with a typed value argument, so names and values are
		// checked while parsing; here both are plain words, and an unknown rule fails only when
		// the command runs.
		dispatcher.register(Commands.literal("gamerule").requires(source -> source.hasPermission(2))
				.then(Commands.argument("rule", StringArgumentType.word())
						.executes(GameRuleCommand::queryRule)
						.then(Commands.argument("value", StringArgumentType.word())
								.executes(GameRuleCommand::setRule))));
	}

	private static GameRules.Key<?> key(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		String name = StringArgumentType.getString(context, "rule");
		GameRules.Key<?> key = GameRules.getKey(name);
		if (key == null)
			throw new CommandSyntaxException("Unknown game rule: " + name);
		return key;
	}

	private static int queryRule(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		GameRules.Key<?> key = key(context);
		GameRules.Value<?> value = context.getSource().getServer().getGameRules().getRule(key);
		context.getSource().sendSuccess(() -> Component.literal("Gamerule " + key.getId() + " is currently set to: " + value.serialize()), false);
		return value.getCommandResult();
	}

	private static int setRule(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		GameRules.Key<?> key = key(context);
		GameRules.Value<?> value = context.getSource().getServer().getGameRules().getRule(key);
		value.setFromArgument(StringArgumentType.getString(context, "value"), context.getSource().getServer());
		context.getSource().sendSuccess(() -> Component.literal("Gamerule " + key.getId() + " is now set to: " + value.serialize()), true);
		return value.getCommandResult();
	}
}

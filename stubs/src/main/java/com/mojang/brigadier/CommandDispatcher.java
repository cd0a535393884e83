// Stand-in for the host (brigadier): holds the command tree, parses a line and runs its command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import java.util.HashMap;
import java.util.Map;

/**
 * Unlike brigadier, which parses each matching branch, ranks the results and handles redirects and
 * forks, this dispatcher runs the first complete path, keeps only the last syntax error and drops
 * a leading slash.
 */
public class CommandDispatcher<S> {
	private final CommandNode<S> root = new CommandNode<>("", null, s -> true);

	public CommandNode<S> getRoot() {
		return root;
	}

	public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
		LiteralCommandNode<S> node = command.build();
		root.addChild(node);
		return node;
	}

	public int execute(String input, S source) throws CommandSyntaxException {
		StringReader reader = new StringReader(input.startsWith("/") ? input.substring(1) : input);
		Map<String, Object> arguments = new HashMap<>();
		CommandSyntaxException[] error = new CommandSyntaxException[1];
		Command<S> command = walk(root, reader, source, arguments, error);
		if (command == null)
			throw error[0] != null ? error[0] : new CommandSyntaxException("Unknown or incomplete command: " + input);
		return command.run(new CommandContext<>(source, input, arguments));
	}

	/** Depth-first: the first path of children that consumes the whole line and ends on a command. */
	private Command<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments, CommandSyntaxException[] error) {
		for (CommandNode<S> child : node.getChildren()) {
			if (!child.canUse(source))
				continue;
			int start = reader.getCursor();
			Map<String, Object> tried = new HashMap<>(arguments);
			try {
				if (child.parse(reader, tried)) {
					if (!reader.canRead() && child.getCommand() != null) {
						arguments.putAll(tried);
						return child.getCommand();
					}
					if (reader.canRead() && reader.peek() == ' ') {
						reader.skip();
						Command<S> found = walk(child, reader, source, tried, error);
						if (found != null) {
							arguments.putAll(tried);
							return found;
						}
					} else if (reader.canRead()) {
						error[0] = new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
					}
				}
			} catch (CommandSyntaxException e) {
				error[0] = e;
			}
			reader.setCursor(start);
		}
		return null;
	}
}

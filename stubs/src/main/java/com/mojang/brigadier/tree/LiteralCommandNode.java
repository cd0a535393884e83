// Stand-in for the host (brigadier): a node matched by a fixed word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import java.util.Map;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
	public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
		super(literal, command, requirement);
	}

	public String getLiteral() {
		return getName();
	}

	@Override
	public boolean parse(StringReader reader, Map<String, Object> arguments) {
		int start = reader.getCursor();
		// A literal with characters outside the unquoted set never matches here; brigadier
		// compares the text itself.
		String word = reader.readUnquotedString();
		if (word.equals(getLiteral()))
			return true;
		reader.setCursor(start);
		return false;
	}
}

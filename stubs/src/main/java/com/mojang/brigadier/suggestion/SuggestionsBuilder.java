// Stand-in for the host (brigadier): collects completions that start with the typed text.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
	private final String remaining;
	private final List<String> result = new ArrayList<>();

	public SuggestionsBuilder(String remaining) {
		this.remaining = remaining;
	}

	public SuggestionsBuilder suggest(String text) {
		// Unlike here, brigadier never filters by prefix, only skipping exact matches.
		if (text.toLowerCase().startsWith(remaining.toLowerCase()))
			result.add(text);
		return this;
	}

	public CompletableFuture<Suggestions> buildFuture() {
		return CompletableFuture.completedFuture(new Suggestions(List.copyOf(result)));
	}
}

// Stand-in for the host (Minecraft 1.21.1): helpers that offer fixed completions.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Offers every string whatever has been typed, while Minecraft keeps only those matching the
 * remaining input.
 */
public interface SharedSuggestionProvider {
	static CompletableFuture<Suggestions> suggest(Iterable<String> strings, SuggestionsBuilder builder) {
		for (String s : strings)
			builder.suggest(s);
		return builder.buildFuture();
	}

	static CompletableFuture<Suggestions> suggest(String[] strings, SuggestionsBuilder builder) {
		return suggest(List.of(strings), builder);
	}
}

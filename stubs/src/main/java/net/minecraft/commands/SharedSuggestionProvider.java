// Stand-in for Minecraft's SharedSuggestionProvider: helpers that offer matching completions.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface SharedSuggestionProvider {
    /** Whether the candidate starts with the typed text, or its part after a ':' or '_' does. */
    static boolean matchesSubStr(String typed, String candidate) {
        if (candidate.startsWith(typed)) return true;
        for (int i = 0; i < candidate.length(); i++) {
            char c = candidate.charAt(i);
            if ((c == ':' || c == '_' || c == '.' || c == '/') && candidate.startsWith(typed, i + 1)) return true;
        }
        return false;
    }

    static CompletableFuture<Suggestions> suggest(Iterable<String> values, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String value : values) if (matchesSubStr(typed, value.toLowerCase(Locale.ROOT))) builder.suggest(value);
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(Stream<String> values, SuggestionsBuilder builder) {
        return suggest(values::iterator, builder);
    }

    static CompletableFuture<Suggestions> suggest(String[] values, SuggestionsBuilder builder) {
        return suggest(Stream.of(values), builder);
    }
}

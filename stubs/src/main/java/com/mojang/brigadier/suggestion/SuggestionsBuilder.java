// Stand-in for Mojang brigadier's SuggestionsBuilder: collects completions for the word being typed.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String remaining;
    private final List<String> suggestions = new ArrayList<>();

    // remaining: the partly typed word being completed (may be empty).
    public SuggestionsBuilder(String remaining) {
        this.remaining = remaining;
    }

    // A text equal to what is already typed completes nothing and is skipped.
    public SuggestionsBuilder suggest(String text) {
        if (!text.equals(remaining)) {
            suggestions.add(text);
        }
        return this;
    }

    // Sorted without case and without duplicates.
    public Suggestions build() {
        TreeSet<String> sorted = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        sorted.addAll(suggestions);
        return new Suggestions(new ArrayList<>(sorted));
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }
}

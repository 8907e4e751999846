// Stand-in of the Brigadier API for this project (see README): only what the mod calls.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(List.of());
    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) {
        this.list = list;
    }

    public List<Suggestion> getList() {
        return list;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(EMPTY);
    }

    /** Without duplicates, sorted by text ignoring case, as the game lists them. */
    public static Suggestions create(List<Suggestion> suggestions) {
        // Brigadier's create also takes the command text and widens all suggestions to one shared
        // range first. This stub keeps each start as given.
        Map<String, Suggestion> unique = new LinkedHashMap<>();
        for (Suggestion s : suggestions) {
            unique.putIfAbsent(s.getStart() + ":" + s.getText(), s);
        }
        List<Suggestion> sorted = new ArrayList<>(unique.values());
        sorted.sort((a, b) -> a.getText().compareToIgnoreCase(b.getText()));
        return new Suggestions(sorted);
    }

    public static Suggestions merge(List<Suggestions> all) {
        List<Suggestion> joined = new ArrayList<>();
        for (Suggestions s : all) {
            joined.addAll(s.getList());
        }
        return create(joined);
    }
}

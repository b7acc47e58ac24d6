// Stand-in for Brigadier's Suggestions: only what DeepIn calls.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** The completions offered, in order. */
public class Suggestions {
    private final List<Suggestion> list;

    Suggestions(List<Suggestion> list) {
        this.list = List.copyOf(list);
    }

    public List<Suggestion> getList() {
        return list;
    }
}

// Stand-in for Brigadier's Suggestion: only what DeepIn calls.
package com.mojang.brigadier.suggestion;

/** One completion text. */
public class Suggestion {
    private final String text;

    Suggestion(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}

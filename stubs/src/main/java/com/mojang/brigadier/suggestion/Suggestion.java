// Stand-in of the Brigadier API for this project (see README): only what the mod calls.
package com.mojang.brigadier.suggestion;

/** One completion: text that replaces the input from its start position to the cursor. */
public class Suggestion {
    private final int start;
    private final String text;

    public Suggestion(int start, String text) {
        this.start = start;
        this.text = text;
    }

    public int getStart() {
        return start;
    }

    public String getText() {
        return text;
    }

    /** The input with this suggestion applied at its start. */
    public String apply(String input) {
        // Drops all text after start; Brigadier keeps input past the range end.
        return input.substring(0, Math.min(start, input.length())) + text;
    }
}

// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.minecraft.util;

/**
 * A line of text laid out for drawing (what {@code Font.split} returns). The stand-in keeps it as
 * plain text.
 */
@FunctionalInterface
public interface FormattedCharSequence {
    /** Stand-in accessor: the plain text of the sequence. */
    String getString();

    /**
     * Takes no style, unlike the game's forward(String, Style).
     */
    static FormattedCharSequence forward(String text) {
        return () -> text;
    }
}

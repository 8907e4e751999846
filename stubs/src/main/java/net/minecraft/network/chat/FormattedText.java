// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.minecraft.network.chat;

/** Text that can be measured and drawn. */
public interface FormattedText {
    /** The plain text. */
    String getString();
}

// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.minecraft.network.chat;

import java.util.Objects;

import com.mojang.brigadier.Message;

/** A chat or screen text: literal or translated contents followed by sibling components. */
public interface Component extends Message, FormattedText {
    /** The plain text, translations resolved, siblings included. */
    @Override
    String getString();

    MutableComponent copy();

    static MutableComponent empty() {
        return new MutableComponent(null, "", new Object[0]);
    }

    /** As in the game, a null text throws. */
    static MutableComponent literal(String text) {
        return new MutableComponent(null, Objects.requireNonNull(text), new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(key, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, null, args);
    }
}

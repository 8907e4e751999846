// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

/** A registry whose {@code get} and {@code getKey} fall back to a default entry. */
public interface DefaultedRegistry<T> extends Registry<T> {
    ResourceLocation getDefaultKey();
}

// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.minecraft.core;

/** Access to registry entries. */
public interface HolderLookup<T> {
    /** Access to the registries (passed to recipes; the stand-in's has no members). */
    interface Provider {
    }
}

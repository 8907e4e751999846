// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.minecraft;

/** Thrown by {@link net.minecraft.resources.ResourceLocation#parse} for an invalid id. */
public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) {
        super(message);
    }
}

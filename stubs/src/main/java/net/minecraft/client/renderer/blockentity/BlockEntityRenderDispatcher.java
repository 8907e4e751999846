// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.minecraft.client.renderer.blockentity;

/** Renders block entities; nothing to render in the stand-in. */
public class BlockEntityRenderDispatcher {
}

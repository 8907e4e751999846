// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.minecraft.client.renderer.texture;

/** A texture known to the texture manager; there is no GPU in the stand-in. */
public abstract class AbstractTexture implements AutoCloseable {
    public void setFilter(boolean blur, boolean mipmap) {
    }

    @Override
    public void close() {
    }
}

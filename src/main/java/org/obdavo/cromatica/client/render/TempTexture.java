/*
 * Turns PNG bytes into a texture the renderer can bind. fromPng decodes the image, registers it as
 * a dynamic texture under a new location and returns a handle carrying that location. The texture
 * stays in the texture manager until close releases it.
 */
package org.obdavo.cromatica.client.render;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

import org.obdavo.cromatica.Cromatica;

/**
 * A texture built from PNG bytes for an editor preview; each one gets its own location and must
 * be closed when the preview goes away.
 */
public final class TempTexture {

    /**
     * It is atomic so fromPng can run on any thread. incrementAndGet starts at 1, giving temp/1,
     * temp/2 and so on, so no location is reused within a run.
     */
    private static final AtomicInteger COUNTER = new AtomicInteger();

    private final ResourceLocation location;

    private TempTexture(ResourceLocation location) {
        this.location = location;
    }

    public static TempTexture fromPng(byte[] png) throws IOException {
        // Bytes that are not a readable image throw IOException here, before any location is taken
        // or registered.
        NativeImage image = NativeImage.read(new ByteArrayInputStream(png));
        ResourceLocation location = ResourceLocation.fromNamespaceAndPath(
                Cromatica.MODID, "temp/" + COUNTER.incrementAndGet());
        Minecraft.getInstance().getTextureManager().register(location, new DynamicTexture(image));
        return new TempTexture(location);
    }

    public ResourceLocation location() {
        return location;
    }

    public void close() {
        Minecraft.getInstance().getTextureManager().release(location);
    }
}

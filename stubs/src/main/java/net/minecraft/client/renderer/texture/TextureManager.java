// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.NativeImage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.resources.ResourceLocation;

/**
 * Textures by location: registered dynamic ones, and {@code assets/<namespace>/<path>} images from
 * the classpath, loaded on first use. A missing or broken image is logged once and then stands in
 * as an empty texture, as the game shows its missing texture.
 */
public class TextureManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(TextureManager.class);
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

    public void register(ResourceLocation path, AbstractTexture texture) {
        AbstractTexture old = byPath.put(path, texture);
        if (old != null && old != texture) {
            old.close();
        }
    }

    public AbstractTexture getTexture(ResourceLocation path) {
        AbstractTexture texture = byPath.get(path);
        if (texture == null) {
            texture = load(path);
            byPath.put(path, texture);
        }
        return texture;
    }

    private static AbstractTexture load(ResourceLocation path) {
        String resource = "assets/" + path.getNamespace() + "/" + path.getPath();
        try (InputStream in = TextureManager.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new IOException("not found on the classpath: " + resource);
            }
            return new DynamicTexture(NativeImage.read(in));
        } catch (IOException e) {
            LOGGER.warn("Failed to load texture: {} ({})", path, e.getMessage());
            return new DynamicTexture(new NativeImage(16, 16, false));
        }
    }

    public void release(ResourceLocation path) {
        AbstractTexture texture = byPath.remove(path);
        if (texture != null) {
            texture.close();
        }
    }
}

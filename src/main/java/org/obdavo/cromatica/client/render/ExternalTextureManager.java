package org.obdavo.cromatica.client.render;

import net.minecraft.resources.ResourceLocation;

import org.obdavo.cromatica.data.assets.ImageKind;

/**
 * Helper de texturas del álbum respaldado por {@link ClientImages}
 * (tipo {@link ImageKind#ALBUM}).
 */
public class ExternalTextureManager {

    /**
     * Returns null when no album image with that file name is loaded.
     */
    public static ResourceLocation get(String fileName) {
        return ClientImages.get(ImageKind.ALBUM, fileName);
    }

    /**
     * Never returns null unless the fallback is null.
     */
    public static ResourceLocation getOrCreateTexture(String fileName, ResourceLocation fallback) {
        ResourceLocation tex = get(fileName);
        return tex != null ? tex : fallback;
    }
}

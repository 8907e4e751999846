package org.obdavo.cromatica.client.render;

import net.minecraft.resources.ResourceLocation;

import org.obdavo.cromatica.data.assets.ImageKind;

/** Fachada sobre {@link ClientImages}: fondos de carta y del reverso, resueltos por id contra el servidor. */
public final class CardBackgroundTextures {

    /**
     * Static facade only, not instantiable.
     */
    private CardBackgroundTextures() {}

    /** Textura del fondo del anverso, o {@code null} si ese id cae al patron por defecto. */
    public static ResourceLocation get(String backgroundId) {
        return ClientImages.get(ImageKind.CARD, backgroundId);
    }

    /** Textura del reverso, o {@code null} si ese id no esta subido (se cae al reverso del item). */
    public static ResourceLocation getBack(String backId) {
        return ClientImages.get(ImageKind.BACK, backId);
    }

    /** Libera las texturas (al desconectar). */
    public static void clearCache() {
        ClientImages.clearAll();
    }
}

/*
 * Lists the four customizable image kinds, each carrying a lookup key, a storage folder name, a
 * template size and a maximum accepted size. It also has static helpers that parse a kind key and
 * check image ids. fromKey turns user text into a kind, ignoring case. normalizeId trims the id
 * and drops a ".png" ending before the id is tested with isSafeId, for reading existing files, or
 * with isValidNewId, for creating new ones. isDefault treats an empty id or "default" as a request
 * for the built-in texture.
 */
package org.obdavo.cromatica.data.assets;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Tipos de imagen personalizable. Las imagenes se guardan en
 * config/cromatica/&lt;carpeta&gt;.
 */
public enum ImageKind {

    /**
     * CARD and BACK share a 320x440 template and a 1024x1536 limit; a folder can differ from its
     * key, e.g. CARD is stored under "fondos".
     */
    CARD("card", "fondos", 320, 440, 1024, 1536),
    BACK("back", "backs", 320, 440, 1024, 1536),
    PACK("pack", "packs", 192, 256, 768, 1024),
    ALBUM("album", "album", 800, 600, 1600, 1200);

    /**
     * NEW_ID only allows lowercase letters, digits and underscore, up to 48 characters, so every
     * id valid for a new file also passes SAFE_ID.
     */
    private static final Pattern SAFE_ID = Pattern.compile("[A-Za-z0-9_\\-]{1,64}");
    private static final Pattern NEW_ID = Pattern.compile("[a-z0-9_]{1,48}");

    private final String key;
    private final String folder;
    private final int templateWidth;
    private final int templateHeight;
    private final int maxWidth;
    private final int maxHeight;

    ImageKind(String key, String folder, int templateWidth, int templateHeight,
              int maxWidth, int maxHeight) {
        this.key = key;
        this.folder = folder;
        this.templateWidth = templateWidth;
        this.templateHeight = templateHeight;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public String key() {
        return key;
    }

    public String folder() {
        return folder;
    }

    public int templateWidth() {
        return templateWidth;
    }

    public int templateHeight() {
        return templateHeight;
    }

    /**
     * Dimensiones maximas aceptadas al validar una imagen.
     */
    public int maxWidth() {
        return maxWidth;
    }

    public int maxHeight() {
        return maxHeight;
    }

    public static ImageKind fromKey(String key) {
        if (key == null) {
            return null;
        }
        for (ImageKind kind : values()) {
            // Keys are lowercase and the argument is lowercased, so "Card" finds CARD; no match
            // gives null rather than an exception.
            if (kind.key.equals(key.toLowerCase(Locale.ROOT))) {
                return kind;
            }
        }
        return null;
    }

    /** Recorta espacios y quita la extension .png si la tiene. */
    public static String normalizeId(String id) {
        if (id == null) {
            return "";
        }
        String trimmed = id.trim();
        // The check ignores case, so "Logo.PNG" becomes "Logo"; only one ending is removed, and
        // "a.png.png" becomes "a.png", which then fails isSafeId because of the dot.
        if (trimmed.toLowerCase(Locale.ROOT).endsWith(".png")) {
            trimmed = trimmed.substring(0, trimmed.length() - 4);
        }
        return trimmed;
    }

    /** Permitido para leer imagenes ya existentes. */
    public static boolean isSafeId(String id) {
        // Dots and slashes are not allowed, so an id such as "../x" is rejected and a valid id is
        // always a plain file name.
        return id != null && SAFE_ID.matcher(id).matches();
    }

    /** Exigido al crear un ARCHIVO nuevo (sin mayusculas). */
    public static boolean isValidNewId(String id) {
        return id != null && NEW_ID.matcher(id).matches();
    }

    /** Vacio o "default" significan "usa la textura por defecto". */
    public static boolean isDefault(String id) {
        // Unlike isSafeId, a null id counts here, as default.
        return id == null || id.isBlank() || id.equalsIgnoreCase("default");
    }
}

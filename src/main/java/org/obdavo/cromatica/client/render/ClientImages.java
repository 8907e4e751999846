package org.obdavo.cromatica.client.render;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

import org.obdavo.cromatica.Cromatica;
import org.obdavo.cromatica.data.assets.ImageKind;
import org.obdavo.cromatica.network.ClientboundImageDataPayload;
import org.obdavo.cromatica.network.ServerboundImageRequestPayload;

/**
 * Imagenes subidas, por id. El servidor manda la imagen a medida que alguna pantalla la pide; acá
 * se arma su textura del lado del cliente, se guarda y se reusa. Si nadie la pide, no llega ninguna
 * imagen recién subida.
 */
public final class ClientImages {

    /**
     * Mutable per-image state; all access is expected on the client main thread since the map is
     * not synchronized.
     */
    private static final class Entry {
        ResourceLocation location; // textura lista para usar
        byte[] bytes; // los bytes PNG, para exportar
        boolean missing; // el servidor avisó que ese id no existe
        boolean pending; // ya pedido, esperando la respuesta
        // acumulador mientras llegan las partes del envio
        ByteArrayOutputStream partial;
        /**
         * Index expected for the next chunk of the transfer in progress.
         */
        int nextIndex;
    }

    /** Clave "kind/id" -> su entrada. */
    private static final Map<String, Entry> CACHE = new HashMap<>();

    private ClientImages() {}

    /**
     * Kind is part of the key so the same id under different kinds stays separate.
     */
    private static String key(ImageKind kind, String id) {
        return kind.key() + "/" + id;
    }

    /**
     * La textura de esa imagen, o {@code null} mientras se descarga (y ahi queda el patron por
     * defecto). Al primer uso la pide al servidor; cuando llega, la siguiente llamada ya la devuelve.
     */
    public static ResourceLocation get(ImageKind kind, String rawId) {
        String id = ImageKind.normalizeId(rawId);
        // Default or unsafe ids are never requested from the server and get no cache entry.
        if (ImageKind.isDefault(id) || !ImageKind.isSafeId(id)) {
            return null; // el patron por defecto, se pinta en codigo
        }
        Entry entry = CACHE.get(key(kind, id));
        if (entry == null) {
            // si no hay conexion (menu del mundo) queda el patron y se pide cuando entres
            if (Minecraft.getInstance().getConnection() == null) {
                return null;
            }
            entry = new Entry();
            CACHE.put(key(kind, id), entry);
            // The entry is stored before the request, so repeated calls while waiting do not send
            // duplicate requests.
            request(kind, id, entry);
        }
        return entry.location;
    }

    /**
     * Los bytes PNG de esa imagen, o {@code null} si todavía no llegaron o no existe. Pide la imagen
     * si hace falta (igual que {@link #get}).
     */
    public static byte[] getBytes(ImageKind kind, String rawId) {
        get(kind, rawId); // asegura el pedido y la entrada
        // The same normalization as get is applied so the lookup hits the same key.
        Entry entry = CACHE.get(key(kind, ImageKind.normalizeId(rawId)));
        return entry == null ? null : entry.bytes;
    }

    private static void request(ImageKind kind, String id, Entry entry) {
        entry.pending = true;
        entry.missing = false;
        // Missing is reset so a re-request after an update can succeed.
        PacketDistributor.sendToServer(new ServerboundImageRequestPayload(kind.key(), id));
    }

    /** Llego una parte de la respuesta. Cuando completa la ultima se decodifica y registra. */
    public static void onChunk(ClientboundImageDataPayload payload) {
        ImageKind kind = ImageKind.fromKey(payload.kind());
        if (kind == null) return;
        String id = payload.id();
        // Chunks for ids never requested still create an entry, which is then filled.
        Entry entry = CACHE.computeIfAbsent(key(kind, id), k -> new Entry());

        // A total of zero is the server's reply that the id does not exist.
        if (payload.total() == 0) {
            entry.missing = true;
            entry.pending = false;
            // An image shown before is dropped, so the default pattern is drawn in its place.
            if (entry.location != null) Minecraft.getInstance().getTextureManager().release(entry.location);
            entry.location = null;
            entry.bytes = null;
            return;
        }

        // una parte 0 arranca un envio nuevo; si vino desordenado se descarta
        if (payload.index() == 0 || entry.partial == null) {
            entry.partial = new ByteArrayOutputStream();
            entry.nextIndex = 0;
        }
        // An out-of-order or skipped part drops the whole entry; the next get call creates it
        // again and re-requests.
        if (payload.index() != entry.nextIndex) {
            entry.partial = null;
            entry.pending = false;
            CACHE.remove(key(kind, id));
            return;
        }
        entry.partial.writeBytes(payload.data());
        entry.nextIndex++;

        // The last part has index total - 1; only then are the bytes decoded.
        if (payload.index() == payload.total() - 1) {
            byte[] all = entry.partial.toByteArray();
            entry.partial = null;
            entry.pending = false;
            register(kind, id, entry, all);
        }
    }

    /**
     * The texture name is stable per id, so re-registering replaces the old texture after the
     * previous one is released.
     */
    private static void register(ImageKind kind, String id, Entry entry, byte[] png) {
        try {
            NativeImage image = NativeImage.read(new ByteArrayInputStream(png));
            DynamicTexture texture = new DynamicTexture(image);
            ResourceLocation location = ResourceLocation.fromNamespaceAndPath(Cromatica.MODID, "dyn/" + kind.key() + "/" + safe(id));
            if (entry.location != null) {
                Minecraft.getInstance().getTextureManager().release(entry.location);
            }
            Minecraft.getInstance().getTextureManager().register(location, texture);
            entry.location = location;
            entry.bytes = png;
            entry.missing = false;
        } catch (Exception e) {
            Cromatica.LOGGER.error("No se pudo decodificar la imagen {}/{}", kind.key(), id, e);
            entry.missing = true;
        }
    }

    /**
     * El servidor avisó que esa imagen cambió: se vuelve a pedir. Si nadie la está mostrando, no se
     * descarga nada (la próxima vez que se pida irá al día sola).
     */
    public static void invalidate(String kindKey, String id) {
        ImageKind kind = ImageKind.fromKey(kindKey);
        if (kind == null) return;
        Entry entry = CACHE.get(key(kind, id));
        // Ids never shown have no entry and are not fetched; their next get requests the current
        // version.
        if (entry != null && Minecraft.getInstance().getConnection() != null) {
            request(kind, id, entry);
        }
    }

    /** Libera todo (al desconectar). */
    public static void clearAll() {
        // Textures are released before the map is cleared so their GPU memory is freed.
        for (Entry entry : CACHE.values()) {
            if (entry.location != null) {
                Minecraft.getInstance().getTextureManager().release(entry.location);
            }
        }
        CACHE.clear();
    }

    /** Nombre de textura valido (el id puede traer caracteres raros, y dos ids no deben colisionar). */
    private static String safe(String id) {
        // Lowercases and replaces characters not allowed in resource paths; the hash suffix keeps
        // ids that map to the same cleaned text apart, for example "A b" and "a_b" both clean to
        // "a_b".
        String lower = id.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]", "_");
        return lower + "_" + Integer.toHexString(id.hashCode());
    }
}

package org.obdavo.cromatica.client.screen.editor;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.network.PacketDistributor;

import org.obdavo.cromatica.data.assets.ImageKind;
import org.obdavo.cromatica.data.series.Series;
import org.obdavo.cromatica.network.ClientboundEditorInfoPayload;
import org.obdavo.cromatica.network.ServerboundEditorActionPayload;
import org.obdavo.cromatica.network.ServerboundImageChunkPayload;

/**
 * Estado del editor en cliente. Guarda los permisos/limites que manda el servidor
 * y actua de puente para las peticiones y los mensajes de estado.
 */
public final class EditorClient {

    /**
     * Implemented by editor screens that must redraw when the server sends new data.
     */
    public interface Refreshable {
        /** Se llama cuando llegan datos frescos del servidor. */
        void onEditorDataChanged();
    }

    private static boolean admin;
    /**
     * Defaults used until the first info payload arrives from the server.
     */
    private static int maxCards = 150;
    private static int maxPacks = 10;
    private static int maxImageBytes = 1_500_000;
    private static int seriesSlotsLeft = 0;
    private static boolean canEditSources = false;
    private static Map<String, List<String>> assets = new HashMap<>();

    private static String status = "";
    private static boolean statusOk = true;
    private static long statusUntil = 0;

    private EditorClient() {
    }

    /** Respuesta al abrir (o refrescar) el editor. */
    public static void onInfo(ClientboundEditorInfoPayload payload) {
        admin = payload.admin();
        maxCards = payload.maxCards();
        maxPacks = payload.maxPacks();
        maxImageBytes = payload.maxImageBytes();
        seriesSlotsLeft = payload.seriesSlotsLeft();
        canEditSources = payload.canEditSources();
        // Copies the received map, so later changes made through this class don't touch the
        // payload's own map.
        assets = new HashMap<>(payload.assets());
        // With open set, this shows a fresh list screen; otherwise only the open screen is told,
        // and only if it implements Refreshable.
        if (payload.open()) {
            Minecraft.getInstance().setScreen(new SeriesListScreen());
        } else {
            notifyRefresh();
        }
    }

    /** Cambio una serie: refrescar la pantalla abierta. */
    public static void onSeriesChanged() {
        notifyRefresh();
    }

    private static void notifyRefresh() {
        Screen screen = Minecraft.getInstance().screen;
        if (screen instanceof Refreshable refreshable) {
            refreshable.onEditorDataChanged();
        }
    }

    public static boolean isAdmin() {
        return admin;
    }

    public static int maxCards() {
        return maxCards;
    }

    public static int maxPacks() {
        return maxPacks;
    }

    public static int maxImageBytes() {
        return maxImageBytes;
    }

    public static boolean canEditSources() {
        return canEditSources;
    }

    public static int seriesSlotsLeft() {
        return seriesSlotsLeft;
    }

    /** Ids de textura subidos para ese tipo de imagen. */
    public static List<String> assets(ImageKind kind) {
        return assets.getOrDefault(kind.key(), List.of());
    }

    /** Solo el dueno, o un admin, puede modificar o borrar una serie. */
    public static boolean canEdit(Series series) {
        if (admin) {
            return true;
        }
        Minecraft mc = Minecraft.getInstance();
        // Without a player, or for a series with an empty owner, only an admin can edit. The owner
        // is compared as a UUID string.
        return mc.player != null
                && !series.getOwner().isEmpty()
                && series.getOwner().equals(mc.player.getUUID().toString());
    }

    public static void setStatus(boolean ok, String message) {
        status = message;
        statusOk = ok;
        // The message stays visible for seven seconds from now; a newer call replaces it and
        // restarts the timer.
        statusUntil = System.currentTimeMillis() + 7000;
    }

    /** Dibuja la ultima linea de estado (ok/error) si aun es reciente. */
    public static void renderStatus(GuiGraphics g, Font font, int x, int y) {
        // An empty message or an expired one draws nothing.
        if (status.isEmpty() || System.currentTimeMillis() > statusUntil) {
            return;
        }
        g.drawString(font, status, x, y, statusOk ? 0xFF55FF55 : 0xFFFF5555, true);
    }

    /** Manda una accion al servidor; avisa si la peticion es demasiado larga. */
    public static boolean send(String action, JsonObject json) {
        String payload = json.toString();
        // Counts characters of the serialized JSON, not bytes. On failure nothing is sent and the
        // status line explains why.
        if (payload.length() > ServerboundEditorActionPayload.MAX_JSON_CHARS) {
            setStatus(false, "Demasiado texto en la peticion (maximo 8000 caracteres). "
                    + "Acorta la descripcion.");
            return false;
        }
        PacketDistributor.sendToServer(new ServerboundEditorActionPayload(action, payload));
        return true;
    }

    /** Sube un PNG al servidor troceado; avisa si pesa mas de lo permitido. */
    public static boolean uploadImage(ImageKind kind, String id, byte[] png) {
        // Checked before any chunk goes out, so an oversized image sends nothing and returns false
        // for the caller to keep its state.
        if (png.length > maxImageBytes) {
            setStatus(false, "La imagen pesa " + (png.length / 1024) + " KB y el servidor "
                    + "acepta maximo " + (maxImageBytes / 1024) + " KB. Usa menos detalle o "
                    + "menos colores.");
            return false;
        }
        int chunkSize = ServerboundImageChunkPayload.CHUNK_SIZE;
        // Ceiling division; a 60000-byte PNG gives 3 chunks of up to 28000 bytes. An empty array
        // still sends one chunk with total 1.
        int total = Math.max(1, (png.length + chunkSize - 1) / chunkSize);
        for (int i = 0; i < total; i++) {
            byte[] part = Arrays.copyOfRange(png,
                    i * chunkSize, Math.min(png.length, (i + 1) * chunkSize));
            PacketDistributor.sendToServer(
                    new ServerboundImageChunkPayload(kind.key(), id, i, total, part));
        }
        return true;
    }

    /** Selector estandar: "default" (la del mod) seguido de las subidas. */
    public static List<String> choices(ImageKind kind) {
        List<String> list = new ArrayList<>();
        // The "default" entry always comes first, so index 0 is never an uploaded id.
        list.add("default");
        list.addAll(assets(kind));
        return list;
    }
}

/*
 * Client-side handlers for server payloads. Each one defers its work to the client main thread
 * through enqueueWork, then forwards the payload to the matching client state: series data and the
 * editor, the image cache, the editor status, or a newly opened screen.
 */
package org.obdavo.cromatica.client;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.obdavo.cromatica.client.render.ClientImages;
import org.obdavo.cromatica.client.screen.MasterAlbumScreen;
import org.obdavo.cromatica.client.screen.editor.EditorClient;
import org.obdavo.cromatica.data.series.SeriesManager;
import org.obdavo.cromatica.network.ClientboundEditorInfoPayload;
import org.obdavo.cromatica.network.ClientboundEditorResultPayload;
import org.obdavo.cromatica.network.ClientboundImageDataPayload;
import org.obdavo.cromatica.network.ClientboundImageUpdatedPayload;
import org.obdavo.cromatica.network.ClientboundOpenMasterAlbumPayload;
import org.obdavo.cromatica.network.ClientboundSeriesSyncPayload;

public final class ClientNetHandlers {

    private ClientNetHandlers() {}

    public static void handleSeriesSync(ClientboundSeriesSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Remote series JSON is applied only when no integrated server is running, that is,
            // when connected to a separate server.
            if (Minecraft.getInstance().getSingleplayerServer() == null) {
                SeriesManager.applyRemote(payload.namespace(), payload.json());
            }
            // The editor is notified in every case, including singleplayer.
            EditorClient.onSeriesChanged();
        });
    }

    public static void handleImageData(ClientboundImageDataPayload payload, IPayloadContext context) {
        // ClientImages appends chunks in index order, drops the transfer if one arrives out of
        // order, and builds the texture after the last one.
        context.enqueueWork(() -> ClientImages.onChunk(payload));
    }

    public static void handleImageUpdated(ClientboundImageUpdatedPayload payload, IPayloadContext context) {
        // Re-requests only images already in the cache. Any other image is fetched on its next
        // use.
        context.enqueueWork(() -> ClientImages.invalidate(payload.kind(), payload.id()));
    }

    public static void handleEditorInfo(ClientboundEditorInfoPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> EditorClient.onInfo(payload));
    }

    public static void handleEditorResult(ClientboundEditorResultPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> EditorClient.setStatus(payload.ok(), payload.message()));
    }

    public static void handleOpenMasterAlbum(ClientboundOpenMasterAlbumPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> Minecraft.getInstance().setScreen(new MasterAlbumScreen()));
    }
}

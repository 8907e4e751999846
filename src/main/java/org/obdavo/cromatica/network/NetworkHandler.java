/*
 * Registers the mod's network payloads during the payload registration event. Each line ties a
 * payload type to the stream codec that writes and reads it and to the method run when it arrives.
 * Seven payloads go from server to client, handled by the client classes, and four go from client
 * to server, handled by ServerNetHandlers.
 */
package org.obdavo.cromatica.network;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.obdavo.cromatica.client.ClientAlbumHandler;
import org.obdavo.cromatica.client.ClientNetHandlers;

/**
 * Registers every payload of the mod with its codec and the handler of the receiving side.
 */
public final class NetworkHandler {

    private NetworkHandler() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        // Every payload here is registered under this one version string, which NeoForge compares
        // with the other side's when the connection is set up.
        PayloadRegistrar registrar = event.registrar("1");

        // Servidor -> cliente
        registrar.playToClient(ClientboundAlbumSyncPayload.TYPE, ClientboundAlbumSyncPayload.STREAM_CODEC,
                ClientAlbumHandler::handleAlbumSync);
        registrar.playToClient(ClientboundSeriesSyncPayload.TYPE, ClientboundSeriesSyncPayload.STREAM_CODEC,
                ClientNetHandlers::handleSeriesSync);
        // The tests build this payload from kind, name, part index, part count and bytes, and feed
        // it to ClientImages.onChunk, which joins the parts in index order.
        registrar.playToClient(ClientboundImageDataPayload.TYPE, ClientboundImageDataPayload.STREAM_CODEC,
                ClientNetHandlers::handleImageData);
        registrar.playToClient(ClientboundImageUpdatedPayload.TYPE, ClientboundImageUpdatedPayload.STREAM_CODEC,
                ClientNetHandlers::handleImageUpdated);
        registrar.playToClient(ClientboundEditorInfoPayload.TYPE, ClientboundEditorInfoPayload.STREAM_CODEC,
                ClientNetHandlers::handleEditorInfo);
        registrar.playToClient(ClientboundEditorResultPayload.TYPE, ClientboundEditorResultPayload.STREAM_CODEC,
                ClientNetHandlers::handleEditorResult);
        // MasterAlbumItem.use sends this from the server after a right-click, so the client can
        // show the series list.
        registrar.playToClient(ClientboundOpenMasterAlbumPayload.TYPE, ClientboundOpenMasterAlbumPayload.STREAM_CODEC,
                ClientNetHandlers::handleOpenMasterAlbum);

        // Cliente -> servidor
        registrar.playToServer(ServerboundEditorActionPayload.TYPE, ServerboundEditorActionPayload.STREAM_CODEC,
                ServerNetHandlers::handleAction);
        // The tests show that the server opens nothing for this request unless the sender carries
        // a master album.
        registrar.playToServer(ServerboundOpenAlbumPayload.TYPE, ServerboundOpenAlbumPayload.STREAM_CODEC,
                ServerNetHandlers::handleOpenAlbum);
        registrar.playToServer(ServerboundImageChunkPayload.TYPE, ServerboundImageChunkPayload.STREAM_CODEC,
                ServerNetHandlers::handleImageChunk);
        registrar.playToServer(ServerboundImageRequestPayload.TYPE, ServerboundImageRequestPayload.STREAM_CODEC,
                ServerNetHandlers::handleImageRequest);
    }
}

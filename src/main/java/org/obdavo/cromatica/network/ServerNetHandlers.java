/*
 * Server-side receivers for the four serverbound payloads. Each handler defers its work with
 * enqueueWork, so it runs on the main server thread rather than the network thread, and ignores
 * senders that are not a ServerPlayer. Editor actions and uploaded image chunks are handed to
 * EditorService and album requests to AlbumOpener. Image requests are answered directly by reading
 * ImageStore and streaming the bytes back as ClientboundImageDataPayload chunks.
 */
package org.obdavo.cromatica.network;

import java.util.Arrays;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.obdavo.cromatica.data.album.AlbumOpener;
import org.obdavo.cromatica.data.assets.ImageKind;
import org.obdavo.cromatica.data.assets.ImageStore;
import org.obdavo.cromatica.data.edit.EditorService;
import org.obdavo.cromatica.registry.ModItems;

public final class ServerNetHandlers {
    private ServerNetHandlers() {}

    public static void handleAction(ServerboundEditorActionPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player sender = context.player();
            if (!(sender instanceof ServerPlayer player)) {
                return;
            }
            EditorService.handleAction(player, payload.action(), payload.json());
        });
    }

    public static void handleOpenAlbum(ServerboundOpenAlbumPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player sender = context.player();
            if (!(sender instanceof ServerPlayer player)) {
                return;
            }
            // Solo se abre si el jugador lleva el Álbum Maestro en el inventario.
            if (player.getInventory().contains(st -> st.is(ModItems.MASTER_ALBUM.get()))) {
                AlbumOpener.open(player, payload.series());
            }
        });
    }

    public static void handleImageChunk(ServerboundImageChunkPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player sender = context.player();
            if (!(sender instanceof ServerPlayer player)) {
                return;
            }
            EditorService.handleImageChunk(player, payload.kind(), payload.id(),
                    payload.index(), payload.total(), payload.data());
        });
    }

    public static void handleImageRequest(ServerboundImageRequestPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player sender = context.player();
            if (!(sender instanceof ServerPlayer player)) {
                return;
            }
            ImageKind kind = ImageKind.fromKey(payload.kind());
            // An unknown kind key gets no reply at all, unlike a missing image below.
            if (kind == null) {
                return;
            }
            byte[] data = ImageStore.read(kind, payload.id());
            if (data == null || data.length == 0) {
                // A missing or empty image is answered with one packet of index 0, total 0 and no
                // bytes, so the requester still gets a reply.
                PacketDistributor.sendToPlayer(player, new ClientboundImageDataPayload(
                        payload.kind(), payload.id(), 0, 0, new byte[0]));
                return;
            }
            int chunkSize = ClientboundImageDataPayload.CHUNK_SIZE;
            // Ceiling division: a 2,500-byte image with a chunk size of 1,000 gives total 3, sent
            // as slices 0-999, 1000-1999 and 2000-2499, the last clipped by Math.min.
            int total = (data.length + chunkSize - 1) / chunkSize;
            for (int i = 0; i < total; i++) {
                int from = i * chunkSize;
                int to = Math.min(data.length, from + chunkSize);
                byte[] slice = Arrays.copyOfRange(data, from, to);
                PacketDistributor.sendToPlayer(player, new ClientboundImageDataPayload(
                        payload.kind(), payload.id(), i, total, slice));
            }
        });
    }
}

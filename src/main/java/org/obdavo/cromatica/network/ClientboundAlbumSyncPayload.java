/*
 * Carries a player's obtained cards from server to client as a map from card id to the set of
 * variants held, plus one series namespace.
 */
package org.obdavo.cromatica.network;

import io.netty.buffer.ByteBuf;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import org.obdavo.cromatica.data.card.Variant;

public record ClientboundAlbumSyncPayload(Map<ResourceLocation, Set<Variant>> obtainedCards,
                                          String initialSeriesNamespace) implements CustomPacketPayload {
    /**
     * The payload is registered under the cromatica:album_sync id.
     */
    public static final Type<ClientboundAlbumSyncPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("cromatica", "album_sync"));

    /**
     * On the wire this is the map size, then each id with its variant set, then the namespace as
     * UTF-8 text. The linked map and set keep the decoded entries in the order they were written.
     */
    public static final StreamCodec<ByteBuf, ClientboundAlbumSyncPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.map(
                    LinkedHashMap::new,
                    ResourceLocation.STREAM_CODEC,
                    ByteBufCodecs.collection(LinkedHashSet::new, Variant.STREAM_CODEC)),
            ClientboundAlbumSyncPayload::obtainedCards,
            ByteBufCodecs.STRING_UTF8,
            ClientboundAlbumSyncPayload::initialSeriesNamespace,
            ClientboundAlbumSyncPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

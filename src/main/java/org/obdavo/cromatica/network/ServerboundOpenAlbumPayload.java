/*
 * Single-field serverbound packet naming a series; ServerNetHandlers.handleOpenAlbum receives it
 * and passes the name to AlbumOpener after an inventory check.
 */
package org.obdavo.cromatica.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

// El cliente pide al servidor que le abra el album de una serie.
public record ServerboundOpenAlbumPayload(String series) implements CustomPacketPayload {
    public static final Type<ServerboundOpenAlbumPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("cromatica", "open_album"));

    @SuppressWarnings("null")
    public static final StreamCodec<FriendlyByteBuf, ServerboundOpenAlbumPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeUtf(p.series, 64),
            buf -> new ServerboundOpenAlbumPayload(buf.readUtf(64))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

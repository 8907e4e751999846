/*
 * Uploads one slice of an image from client to server, identified by kind and id, with index and
 * total telling the receiver where the slice fits.
 */
package org.obdavo.cromatica.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

// Subida de imagenes en trozos; el lector admite algo de margen sobre CHUNK_SIZE.
public record ServerboundImageChunkPayload(String kind, String id, int index, int total, byte[] data) implements CustomPacketPayload {
    public static final int CHUNK_SIZE = 28_000;

    public static final Type<ServerboundImageChunkPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("cromatica", "image_chunk"));

    @SuppressWarnings("null")
    public static final StreamCodec<FriendlyByteBuf, ServerboundImageChunkPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeUtf(p.kind, 16);
                buf.writeUtf(p.id, 64);
                buf.writeVarInt(p.index);
                buf.writeVarInt(p.total);
                buf.writeByteArray(p.data);
            },
            buf -> new ServerboundImageChunkPayload(buf.readUtf(16), buf.readUtf(64), buf.readVarInt(), buf.readVarInt(), buf.readByteArray(CHUNK_SIZE + 512))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

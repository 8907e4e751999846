/*
 * Serializes one image chunk: its kind (up to 16 characters), its id (up to 64), its index, its
 * total and its bytes.
 */
package org.obdavo.cromatica.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server→client chunked image reply. Images arrive as {@code total} payloads
 * reassembled by {@code index}.
 */
public record ClientboundImageDataPayload(String kind, String id, int index, int total, byte[] data)
        implements CustomPacketPayload {
    /**
     * The reader accepts up to CHUNK_SIZE plus 1024 bytes, so a longer array fails to decode.
     */
    public static final int CHUNK_SIZE = 200_000;

    public static final Type<ClientboundImageDataPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("cromatica", "image_data"));

    public static final StreamCodec<FriendlyByteBuf, ClientboundImageDataPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeUtf(p.kind, 16); buf.writeUtf(p.id, 64);
                buf.writeVarInt(p.index); buf.writeVarInt(p.total);
                // The byte array is written with a length prefix, so the reader knows where the
                // chunk ends.
                buf.writeByteArray(p.data);
            },
            buf -> new ClientboundImageDataPayload(buf.readUtf(16), buf.readUtf(64),
                    buf.readVarInt(), buf.readVarInt(), buf.readByteArray(CHUNK_SIZE + 1024)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

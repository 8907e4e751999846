/*
 * Asks for an image by kind key and id; the server answers with ClientboundImageDataPayload
 * chunks, or a single empty one when nothing is stored.
 */
package org.obdavo.cromatica.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

// El cliente pide al servidor que le envie los bytes de una imagen existente.
public record ServerboundImageRequestPayload(String kind, String id) implements CustomPacketPayload {
    public static final Type<ServerboundImageRequestPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("cromatica", "image_request"));

    @SuppressWarnings("null")
    public static final StreamCodec<FriendlyByteBuf, ServerboundImageRequestPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // Kind is limited to 16 characters and id to 64, the same limits the chunk upload
                // payload uses for these fields.
                buf.writeUtf(p.kind, 16);
                buf.writeUtf(p.id, 64);
            },
            buf -> new ServerboundImageRequestPayload(buf.readUtf(16), buf.readUtf(64))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

/*
 * Names a changed image by its kind and id, with the kind up to 16 characters and the id up to 64.
 */
package org.obdavo.cromatica.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server→client notice that an image changed. */
public record ClientboundImageUpdatedPayload(String kind, String id) implements CustomPacketPayload {
    public static final Type<ClientboundImageUpdatedPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("cromatica", "image_updated"));

    /**
     * These limits match the image data payload, so a kind and id pair from one payload fits the
     * other.
     */
    public static final StreamCodec<FriendlyByteBuf, ClientboundImageUpdatedPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeUtf(p.kind, 16); buf.writeUtf(p.id, 64); },
            buf -> new ClientboundImageUpdatedPayload(buf.readUtf(16), buf.readUtf(64)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

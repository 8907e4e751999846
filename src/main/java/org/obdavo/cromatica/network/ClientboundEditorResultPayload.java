/*
 * Sends a success flag and a message from server to client, with the message capped at 400
 * characters.
 */
package org.obdavo.cromatica.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server→client write confirmation / error. */
public record ClientboundEditorResultPayload(boolean ok, String message) implements CustomPacketPayload {
    public static final Type<ClientboundEditorResultPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("cromatica", "editor_result"));

    /**
     * Writing a message longer than 400 characters throws, and the reader rejects longer input
     * with the same cap.
     */
    public static final StreamCodec<FriendlyByteBuf, ClientboundEditorResultPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeBoolean(p.ok); buf.writeUtf(p.message, 400); },
            buf -> new ClientboundEditorResultPayload(buf.readBoolean(), buf.readUtf(400)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

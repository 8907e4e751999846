/*
 * Sends one series to the client as a namespace of up to 64 characters and JSON text of up to
 * MAX_JSON_CHARS.
 */
package org.obdavo.cromatica.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server→client: one series' definition as JSON. */
public record ClientboundSeriesSyncPayload(String namespace, String json) implements CustomPacketPayload {
    // Maximum JSON length accepted by the stream codec.
    public static final int MAX_JSON_CHARS = 600_000;

    public static final Type<ClientboundSeriesSyncPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("cromatica", "series_sync"));

    /**
     * Both sides use the same limits: writing a longer string throws, and a longer incoming string
     * is rejected on read.
     */
    public static final StreamCodec<FriendlyByteBuf, ClientboundSeriesSyncPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeUtf(p.namespace, 64); buf.writeUtf(p.json, MAX_JSON_CHARS); },
            buf -> new ClientboundSeriesSyncPayload(buf.readUtf(64), buf.readUtf(MAX_JSON_CHARS)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

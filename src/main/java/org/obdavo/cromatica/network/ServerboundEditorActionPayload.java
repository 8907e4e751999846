/*
 * Carries an editor action name and its JSON argument from client to server, where
 * ServerNetHandlers passes both to EditorService.
 */
package org.obdavo.cromatica.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundEditorActionPayload(String action, String json) implements CustomPacketPayload {
    // Tope del payload JSON.
    public static final int MAX_JSON_CHARS = 8000;

    public static final Type<ServerboundEditorActionPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("cromatica", "editor_action"));

    @SuppressWarnings("null")
    public static final StreamCodec<FriendlyByteBuf, ServerboundEditorActionPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // Writer and reader use the same order and limits: action up to 32 characters,
                // JSON up to MAX_JSON_CHARS; a longer string fails encoding or decoding instead of
                // being truncated.
                buf.writeUtf(p.action, 32);
                buf.writeUtf(p.json, MAX_JSON_CHARS);
            },
            buf -> new ServerboundEditorActionPayload(buf.readUtf(32), buf.readUtf(MAX_JSON_CHARS))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

/*
 * Sends an editor status snapshot from server to client, hand-encoded. The flags and limits go
 * first as fixed fields, then a map from asset kind to a list of ids. The encoder and decoder must
 * read and write fields in exactly the same sequence.
 */
package org.obdavo.cromatica.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server→client editor session data: open and admin flags, limits, remaining
 * series slots, asset id lists per kind and whether sources may be edited.
 */
public record ClientboundEditorInfoPayload(boolean open, boolean admin, int maxCards, int maxPacks,
                                           int maxImageBytes, int seriesSlotsLeft,
                                           Map<String, List<String>> assets,
                                           boolean canEditSources) implements CustomPacketPayload {
    public static final Type<ClientboundEditorInfoPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("cromatica", "editor_info"));

    /**
     * The wire order differs from the record order: canEditSources is written after the four ints
     * and before the assets map.
     */
    public static final StreamCodec<FriendlyByteBuf, ClientboundEditorInfoPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeBoolean(p.open); buf.writeBoolean(p.admin);
                buf.writeVarInt(p.maxCards); buf.writeVarInt(p.maxPacks);
                buf.writeVarInt(p.maxImageBytes); buf.writeVarInt(p.seriesSlotsLeft);
                buf.writeBoolean(p.canEditSources);
                // The map is written as a kind count, then for each kind its key, its id count and
                // its ids.
                buf.writeVarInt(p.assets.size());
                for (var e : p.assets.entrySet()) {
                    // Kinds are capped at 16 characters and ids at 64; writeUtf throws on longer
                    // strings, and readUtf enforces the same caps.
                    buf.writeUtf(e.getKey(), 16);
                    buf.writeVarInt(e.getValue().size());
                    for (String id : e.getValue()) buf.writeUtf(id, 64);
                }
            },
            buf -> {
                boolean open = buf.readBoolean(); boolean admin = buf.readBoolean();
                int maxCards = buf.readVarInt(); int maxPacks = buf.readVarInt();
                int maxImageBytes = buf.readVarInt(); int slots = buf.readVarInt();
                boolean canSources = buf.readBoolean();
                int kinds = buf.readVarInt();
                // The LinkedHashMap keeps the kinds in the order the server wrote them.
                Map<String, List<String>> assets = new LinkedHashMap<>();
                for (int i = 0; i < kinds; i++) {
                    String key = buf.readUtf(16);
                    int count = buf.readVarInt();
                    List<String> ids = new ArrayList<>();
                    for (int j = 0; j < count; j++) ids.add(buf.readUtf(64));
                    assets.put(key, ids);
                }
                // The arguments go back into record order: slots fills seriesSlotsLeft and
                // canSources is the last field.
                return new ClientboundEditorInfoPayload(open, admin, maxCards, maxPacks,
                        maxImageBytes, slots, assets, canSources);
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

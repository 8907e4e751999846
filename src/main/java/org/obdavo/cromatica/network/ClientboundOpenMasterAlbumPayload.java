/*
 * A payload with no fields, so its registered type alone identifies the message.
 */
package org.obdavo.cromatica.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ClientboundOpenMasterAlbumPayload() implements CustomPacketPayload {
    public static final Type<ClientboundOpenMasterAlbumPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("cromatica", "open_master_album"));

    /**
     * The encoder writes nothing and the decoder reads nothing, so the packet body is empty.
     */
    public static final StreamCodec<FriendlyByteBuf, ClientboundOpenMasterAlbumPayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> {}, buf -> new ClientboundOpenMasterAlbumPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

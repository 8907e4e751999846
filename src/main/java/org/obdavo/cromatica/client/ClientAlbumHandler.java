/*
 * Turns an album sync packet into an open AlbumScreen showing the obtained cards.
 */
package org.obdavo.cromatica.client;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.obdavo.cromatica.client.screen.AlbumScreen;
import org.obdavo.cromatica.network.ClientboundAlbumSyncPayload;

public final class ClientAlbumHandler {

    private ClientAlbumHandler() {}

    public static void handleAlbumSync(ClientboundAlbumSyncPayload payload, IPayloadContext context) {
        // An empty namespace in the payload means no initial tab and becomes null.
        String initialTab = payload.initialSeriesNamespace().isEmpty() ? null : payload.initialSeriesNamespace();
        // Switching screens is deferred to the client main thread.
        context.enqueueWork(() -> Minecraft.getInstance().setScreen(new AlbumScreen(payload.obtainedCards(), initialTab)));
    }
}

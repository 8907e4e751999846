/*
 * Listens on the client game bus only, as the annotation limits it to the client side. On each
 * logging-out event it empties the card background texture cache and then the entity render cache,
 * so images and entities are fetched or built anew after the next login.
 */
package org.obdavo.cromatica.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

import org.obdavo.cromatica.Cromatica;
import org.obdavo.cromatica.client.render.CardBackgroundTextures;
import org.obdavo.cromatica.client.render.EntityRenderCache;

/** Client game bus subscriber: drops the client caches when the local player disconnects. */
@EventBusSubscriber(modid = Cromatica.MODID, value = Dist.CLIENT)
public class ClientEvents {

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        CardBackgroundTextures.clearCache();
        EntityRenderCache.clear();
    }
}

/*
 * Hooks server lifecycle and player connection events: default series are installed and all series
 * loaded before the server starts, each joining player receives the full series set, and a leaving
 * player's editor state is dropped through EditorService.
 */
package org.obdavo.cromatica.network;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

import org.obdavo.cromatica.data.edit.EditorService;
import org.obdavo.cromatica.data.series.DefaultSeriesInstaller;
import org.obdavo.cromatica.data.series.SeriesManager;

@EventBusSubscriber(modid = "cromatica")
public class ServerEvents {

    // Install missing default series, then load all series before the server starts.
    @SubscribeEvent
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        DefaultSeriesInstaller.installMissingDefaults();
        SeriesManager.loadAll();
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // The instanceof check limits these handlers to server-side players, so packet sending and
        // editor cleanup only run for ServerPlayer instances.
        if (event.getEntity() instanceof ServerPlayer player) {
            SeriesSync.sendAll(player);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            EditorService.forget(player);
        }
    }
}

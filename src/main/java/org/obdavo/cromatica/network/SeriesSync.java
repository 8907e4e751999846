/*
 * Turns loaded series into clientbound sync packets and sends them, either every series to one
 * player or one or all series to every online player. Each send goes through build, which reads
 * the series from SeriesManager and drops it when its network JSON is over the payload's character
 * limit, so callers skip oversized series rather than send them.
 */
package org.obdavo.cromatica.network;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.obdavo.cromatica.Cromatica;
import org.obdavo.cromatica.data.series.Series;
import org.obdavo.cromatica.data.series.SeriesManager;

public final class SeriesSync {
    private SeriesSync() {}

    // Build the packet for a series or null if it is too large to send.
    // El JSON no debe superar el limite de sincronizacion; lo logueamos si se pasa.
    private static ClientboundSeriesSyncPayload build(String namespace) {
        Series s = SeriesManager.getSeries(namespace);
        if (s == null) {
            // A namespace with no series still produces a packet, carrying an empty JSON string
            // instead of series data.
            return new ClientboundSeriesSyncPayload(namespace, "");
        }
        String json = SeriesManager.toNetworkJson(s);
        if (json.length() > ClientboundSeriesSyncPayload.MAX_JSON_CHARS) {
            Cromatica.LOGGER.error("La serie '{}' es demasiado grande para sincronizar ({} caracteres).", namespace, json.length());
            return null;
        }
        return new ClientboundSeriesSyncPayload(namespace, json);
    }

    /**
     * Sends one packet per series namespace to this player only; oversized series are skipped
     * after build logs them.
     */
    public static void sendAll(ServerPlayer player) {
        for (String ns : SeriesManager.getAllSeries().keySet()) {
            ClientboundSeriesSyncPayload payload = build(ns);
            if (payload != null) {
                PacketDistributor.sendToPlayer(player, payload);
            }
        }
    }

    public static void broadcast(MinecraftServer server, String namespace) {
        if (server == null) {
            return;
        }
        ClientboundSeriesSyncPayload payload = build(namespace);
        if (payload != null) {
            PacketDistributor.sendToAllPlayers(payload);
        }
    }

    public static void broadcastAll(MinecraftServer server) {
        if (server == null) {
            return;
        }
        for (String ns : SeriesManager.getAllSeries().keySet()) {
            broadcast(server, ns);
        }
    }
}

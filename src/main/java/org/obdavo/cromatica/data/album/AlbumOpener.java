package org.obdavo.cromatica.data.album;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.obdavo.cromatica.data.series.SeriesManager;
import org.obdavo.cromatica.network.ClientboundAlbumSyncPayload;

/**
 * Comprobacion de acceso al album y apertura para el cliente.
 */
public final class AlbumOpener {

    public enum Result {
        /** Todo correcto: se envio la sincronizacion del album. */
        OK,
        /** El servidor no tiene ninguna serie creada. */
        NO_SERIES,
        /** Se pidio una serie concreta que no existe. */
        UNKNOWN_SERIES
    }

    private AlbumOpener() {}

    /**
     * @param requestedSeries serie concreta a abrir, o {@code null}/vacio
     *                        para abrir la vista general (todas las series)
     */
    public static Result open(ServerPlayer player, String requestedSeries) {
        // Checked first, so an empty server reports NO_SERIES even when a specific series was
        // requested.
        if (SeriesManager.getAllSeries().isEmpty()) {
            return Result.NO_SERIES;
        }
        // Null and empty both mean the overview, and neither is looked up as a series id.
        if (requestedSeries != null && !requestedSeries.isEmpty()
                && SeriesManager.getSeries(requestedSeries) == null) {
            return Result.UNKNOWN_SERIES;
        }
        PlayerAlbumData data = AlbumManager.getData(player);
        // Null becomes "" so the payload always carries a non-null initial series.
        String initial = requestedSeries != null ? requestedSeries : "";
        PacketDistributor.sendToPlayer(player,
            new ClientboundAlbumSyncPayload(data.getAllObtained(), initial));
        return Result.OK;
    }
}

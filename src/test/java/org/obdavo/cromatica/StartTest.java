/*
 * Boots a fresh game directory and checks the first start from end to end. It confirms that the
 * default series files and images are written to the config folder, that the vanilla series loads
 * with at least five cards, that a joining player is sent the series as JSON, and that the reload
 * command reports one series.
 */
package org.obdavo.cromatica;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.obdavo.cromatica.data.series.Series;
import org.obdavo.cromatica.data.series.SeriesManager;
import org.obdavo.cromatica.network.ClientboundSeriesSyncPayload;

class StartTest {

    @Test
    void freshGameInstallsLoadsAndSyncsTheVanillaSeries() throws Exception {
        // TestGame.boot empties config before the first start, so these files can only come from
        // the game's own first-start install.
        TestGame.boot();
        assertTrue(Files.exists(TestGame.configDir().resolve("series/vanilla/cards.json")));
        assertTrue(Files.exists(TestGame.configDir().resolve("fondos/plains.png")));
        assertTrue(Files.exists(TestGame.configDir().resolve("album/portadaserievanilla.png")));

        Series vanilla = SeriesManager.getSeries("vanilla");
        assertTrue(vanilla.size() >= 5);

        // A player who logs in gets every series.
        ServerPlayer alex = Main.player("Alex");
        // Takes the first series sync payload recorded for the joining player; orElseThrow fails
        // the test if none was sent.
        ClientboundSeriesSyncPayload sync = (ClientboundSeriesSyncPayload) alex.receivedPayloads().stream()
                .filter(p -> p instanceof ClientboundSeriesSyncPayload).findFirst().orElseThrow();
        // On a fresh start vanilla is the only series, as the reload count below also shows, so
        // the first sync payload belongs to it.
        assertEquals("vanilla", sync.namespace());
        assertFalse(sync.json().isEmpty());

        assertTrue(TestGame.run("/cromatica reload").contains("1 serie"));
    }
}

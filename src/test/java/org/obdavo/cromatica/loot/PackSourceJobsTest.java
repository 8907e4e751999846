/*
 * Checks that pack sources read from a series file really reach the game: a mob source makes a
 * killed zombie drop packs, a chest source adds packs to a rolled chest table, and a source saved
 * through the editor payload changes the next roll. Each test boots the shared game, writes a
 * series.json, runs "/cromatica reload" and then filters the launcher output for the expected item
 * lines.
 */
package org.obdavo.cromatica.loot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.obdavo.cromatica.TestGame;
import org.obdavo.cromatica.network.ServerboundEditorActionPayload;

/** Packs dropped by a killed mob and found in a rolled chest, from the live series. */
class PackSourceJobsTest {

    /**
     * Writes config/series/<namespace>/series.json, creating the folders first and replacing any
     * file a previous test left there.
     */
    private static void writeSeries(String namespace, String json) throws IOException {
        Path dir = TestGame.configDir().resolve("series").resolve(namespace);
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("series.json"), json);
    }

    /** The launcher's lines that start with that prefix and name that item. */
    private static List<String> lines(String out, String prefix, String item) {
        // A line counts only if it has the prefix and ends with " x <item>", so drops of other
        // items in the same output are ignored.
        return out.lines().filter(l -> l.startsWith(prefix) && l.endsWith(" x " + item)).toList();
    }

    @Test
    void zombieKilledByThePlayerDropsThePacksOfAMobSource() throws IOException {
        TestGame.boot();
        writeSeries("horde", """
                {"packs": [{"id": "horde", "name": "Horde Pack", "rarity": "rare", "sources": [
                  {"type": "mob", "target": "minecraft:zombie", "chance": 1, "min": 20, "max": 20}]}]}""");
        TestGame.run("/cromatica reload");
        // With chance 1 and min = max = 20, exactly 20 packs drop, and they arrive as one stack of
        // 16 and one of 4.
        assertEquals(List.of("dropped: 16 x Horde Pack", "dropped: 4 x Horde Pack"),
                lines(TestGame.run("kill minecraft:zombie"), "dropped: ", "Horde Pack"));
        // The target names only minecraft:zombie, so a pig drops no packs.
        assertEquals(List.of(), lines(TestGame.run("kill minecraft:pig"), "dropped: ", "Horde Pack"));
    }

    @Test
    void chestTableRolledThroughTheGlobalLootModifierContainsThePacksOfAChestSource() throws IOException {
        TestGame.boot();
        writeSeries("hoard", """
                {"default_sources": {"Mythic": [{"type": "chest", "target": "*", "chance": 1, "min": 3, "max": 3}]}}""");
        TestGame.run("/cromatica reload");
        assertEquals(List.of("loot: 3 x Hoard Mythic Pack"),
                lines(TestGame.run("loot minecraft:chests/simple_dungeon"), "loot: ", "Hoard Mythic Pack"));
        // An entity loot table is not a chest table, so the "*" chest target does not reach it.
        assertEquals(List.of(), lines(TestGame.run("loot minecraft:entities/zombie"), "loot: ", "Hoard Mythic Pack"));
    }

    @Test
    void sourceSavedWithTheEditorTakesEffectAtOnce() throws IOException {
        TestGame.boot();
        writeSeries("relics", """
                {"packs": [{"id": "relic", "name": "Relic Pack", "rarity": "common"}]}""");
        TestGame.run("/cromatica reload");
        String table = "loot minecraft:chests/desert_pyramid";
        // Before the save the pack has no source at all, so the table yields no packs.
        assertEquals(List.of(), lines(TestGame.run(table), "loot: ", "Relic Pack"));

        // max is left out here, and the next assertion still expects exactly 2 packs.
        PacketDistributor.sendToServer(new ServerboundEditorActionPayload("save_sources", """
                {"ns": "relics", "pack": "relic", "sources": [
                  {"type": "chest", "target": "minecraft:chests/desert_*", "chance": 1, "min": 2}]}"""));
        // No reload runs between the save and this roll, so the editor save must take effect by
        // itself.
        assertEquals(List.of("loot: 2 x Relic Pack"), lines(TestGame.run(table), "loot: ", "Relic Pack"));
    }
}

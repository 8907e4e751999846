/*
 * Runs the mod's admin commands end to end through TestGame.run, which executes one typed line and
 * returns the console text it produced. Each test then checks three effects: the JSON files under
 * the config series folder, the in-memory state in SeriesManager, and the
 * ClientboundSeriesSyncPayload objects that a logged-in remote player recorded. A line that starts
 * with "suggest " returns completions on its first output line instead of running the command. A
 * leading "@Name " runs the line as that player, whose name then prefixes the output. Most tests
 * create series under their own names, so they can share one booted game without disturbing each
 * other.
 */
package org.obdavo.cromatica.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.obdavo.cromatica.TestGame;
import org.obdavo.cromatica.data.card.Card;
import org.obdavo.cromatica.data.series.Series;
import org.obdavo.cromatica.data.series.SeriesManager;
import org.obdavo.cromatica.network.ClientboundSeriesSyncPayload;
import org.obdavo.cromatica.registry.ModDataComponents;

/** The admin commands typed as the launcher types them; Alex is a remote client that records what it is sent. */
class CommandJobsTest {
    /**
     * Each series is a subfolder named by its lower-cased id, holding cards.json, categories.json
     * and series.json; for example, "create Alpha" writes to the alpha folder.
     */
    private static final Path SERIES = TestGame.configDir().resolve("series");

    private static String run(String line) {
        return TestGame.run(line);
    }

    /**
     * With an empty player prefix the line runs as the console operator, whose output is tagged
     * [Dev].
     */
    private static List<String> suggest(String partial) {
        return suggest("", partial);
    }

    /**
     * TestGame prints suggestions space-separated on the first output line, so everything from the
     * first newline on is dropped; the output must contain a newline. An empty first line gives
     * List.of() rather than the single empty string that split would return. Because the line is
     * split on spaces, a quoted suggestion containing a space would come back in pieces, so such
     * cases inspect the raw output instead.
     */
    private static List<String> suggest(String player, String partial) {
        String out = run(player + "suggest " + partial);
        String first = out.substring(0, out.indexOf('\n'));
        return first.isEmpty() ? List.of() : List.of(first.split(" "));
    }

    private static String read(String series, String file) throws IOException {
        return Files.readString(SERIES.resolve(series).resolve(file));
    }

    /**
     * Elements come back in file order, which is the order the cards were appended in.
     */
    private static JsonArray cards(String series) throws IOException {
        return JsonParser.parseString(read(series, "cards.json")).getAsJsonArray();
    }

    /** Alex, logged in, with the payloads received so far forgotten. */
    private static ServerPlayer alex() {
        // Booting first means the player exists even when this is the first call of the run.
        TestGame.boot();
        ServerPlayer alex = Main.player("Alex");
        // After this, synced sees only syncs caused by later commands, so tests call this after
        // any setup whose syncs they want to ignore.
        alex.receivedPayloads().clear();
        return alex;
    }

    /** The JSON of the last sync of that series that reached the player's client, or null. */
    private static String synced(ServerPlayer player, String namespace) {
        // Every matching payload overwrites json, so the last sync wins; null means no sync of
        // that namespace arrived since the payloads were cleared.
        String json = null;
        for (Object p : player.receivedPayloads()) {
            if (p instanceof ClientboundSeriesSyncPayload sync && sync.namespace().equals(namespace)) json = sync.json();
        }
        return json;
    }

    @Test
    void seriesCreateMakesTheFolderLoadsAndSyncsIt() throws IOException {
        // Taken before the create, so the sync that the create sends is recorded.
        ServerPlayer alex = alex();
        assertTrue(run("/card series create Alpha").contains("[Dev] ¡Serie 'Alpha' creada con éxito!"));
        // A series created by command starts with an empty category list.
        assertEquals("[]", read("alpha", "categories.json").strip());
        assertNotNull(SeriesManager.getSeries("alpha"));
        assertNotNull(synced(alex, "alpha"));

        // The id is compared case-insensitively, so ALPHA collides with the existing alpha folder.
        assertTrue(run("/card series create ALPHA").contains("[Dev] La serie 'ALPHA' ya existe."));
    }

    @Test
    void categoryAddAppendsReloadsAndSyncs() throws IOException {
        // The player is fetched after the create, so only the sync from the category add is
        // recorded.
        run("/card series create beta");
        ServerPlayer alex = alex();
        assertTrue(run("/card category add Beta \"Fire Type\"").contains("Categoría 'Fire Type' agregada con éxito a la serie Beta!"));
        // The category keeps the case it was typed in, even though the series was addressed as
        // Beta.
        assertEquals(List.of("Fire Type"), SeriesManager.getSeries("beta").getCategories());
        assertTrue(synced(alex, "beta").contains("Fire Type"));
        // Offered quoted, as the string argument reads it.
        assertTrue(run("suggest /card new beta c n d rare ").startsWith("\"Fire Type\"\n"));

        // A name already listed, in any case, and a missing series are refused with nothing written.
        assertTrue(run("/card category add beta \"FIRE type\"").contains("La categoría 'FIRE type' ya existe en la serie beta."));
        assertTrue(run("/card category add nobeta Fire").contains("La serie 'nobeta' no existe."));
        // The array still has exactly one entry, which shows the case-insensitive duplicate was
        // not appended.
        assertEquals(1, JsonParser.parseString(read("beta", "categories.json")).getAsJsonArray().size());
        assertFalse(Files.exists(SERIES.resolve("nobeta")));
    }

    @Test
    void cardNewAppendsWithTheNextNumberAndReachesTheClient() throws IOException {
        run("/card series create Gamma");
        run("/card category add gamma Mobs");
        ServerPlayer alex = alex();
        // Series, rarity and category are all matched regardless of case: Gamma, RARE and mobs are
        // accepted although the category was added as Mobs.
        assertTrue(run("/card new Gamma c1 \"Fire Cat\" \"A hot cat\" RARE mobs").contains("[Dev] ¡Carta 'Fire Cat' agregada con éxito!"));
        // The optional trailing arguments are background, subject type and subject id, in that
        // order.
        assertTrue(run("/card new gamma c2 Zombie \"Brains\" common Mobs plains entity \"minecraft:zombie\"").contains("agregada"));

        JsonObject c1 = cards("gamma").get(0).getAsJsonObject(), c2 = cards("gamma").get(1).getAsJsonObject();
        // The series part of the id is lower-cased, rarity too; the category is kept as typed.
        assertEquals("gamma:c1", c1.get("card_id").getAsString());
        assertEquals("rare", c1.get("rarity").getAsString());
        // The collection number is the 1-based position in the series, padded to three digits: the
        // first card gets 001 and the second 002.
        assertEquals("001", c1.get("collection_number").getAsString());
        assertEquals("mobs", c1.get("category").getAsString());
        // Without the optional arguments the appearance holds only these defaults and no subject
        // keys.
        assertEquals("{\"background\":\"default\",\"back\":\"default\",\"variant\":\"iron\"}", c1.get("appearance").toString());
        assertEquals("002", c2.get("collection_number").getAsString());
        JsonObject look = c2.getAsJsonObject("appearance");
        assertEquals("plains", look.get("background").getAsString());
        assertEquals("entity", look.get("subject_type").getAsString());

        // In memory the subject id is a resource location, so it prints back with its namespace.
        Card zombie = SeriesManager.getSeries("gamma").getCard(ResourceLocation.parse("gamma:c2")).orElseThrow();
        assertEquals("minecraft:zombie", zombie.appearance().subjectId().toString());
        assertTrue(synced(alex, "gamma").contains("gamma:c2"));
    }

    @Test
    void cardNewValidatesInTheCodesOrderAndWritesNothingOnFailure() throws IOException {
        run("/card series create delta");
        run("/card category add delta Mobs");
        run("/card new delta d1 One \"first\" common Mobs");
        // Each line has its fault and the ones checked after it: only the first is reported.
        String[][] cases = {
                {"nodelta d2 n d bogus Nope", "Rareza invalida. Opciones validas: common, uncommon, rare, mythic, legendary, secret, event"},
                {"nodelta d2 n d rare Nope", "La serie 'nodelta' no existe. Créala primero con /card series create."},
                {"delta d1 n d rare Nope sky item \"minecraft:nothing\"", "La categoría 'Nope' no está registrada. Agrégala con /card category add."},
                {"delta d1 n d rare mobs default thing \"minecraft:dirt\"", "El id 'minecraft:dirt' no corresponde a ningún thing válido en Minecraft."},
                {"delta d1 n d rare mobs default item \"minecraft:nothing\"", "El id 'minecraft:nothing' no corresponde a ningún item válido en Minecraft."},
                {"delta d1 n d rare mobs", "Ya existe una carta con card_id 'delta:d1'."},
        };
        // Read top to bottom, the table gives the check order: rarity, series, category, subject
        // type, subject id, then duplicate card id. For example, the first line fails on rarity,
        // series and category at once, yet only the rarity message appears, and no line may add a
        // card.
        for (String[] c : cases) {
            String out = run("/card new " + c[0]);
            assertTrue(out.contains("[Dev] " + c[1]), c[0] + " -> " + out);
            assertFalse(out.contains("agregada"), out);
        }
        // A missing background only warns, before the subject is checked.
        String out = run("/card new delta d2 n d rare mobs sky block \"minecraft:nothing\"");
        // The (?s) flag lets .* cross newlines, and placing the warning before the id error in the
        // pattern proves the background is checked first; the card is still refused.
        assertTrue(out.matches("(?s).*El archivo 'sky.png' no existe en config/cromatica/fondos/.*El id 'minecraft:nothing'.*"), out);
        // Only d1 from setup is stored, so none of the refused lines wrote anything.
        assertEquals(1, cards("delta").size());
        // An unquoted id without a namespace is accepted for a block; the missing-background
        // warning alone does not stop the card.
        assertTrue(run("/card new delta d2 n d rare mobs sky block dirt").contains("¡Carta 'n' agregada con éxito!"));
        // d2 gets 002 because exactly one card existed before it.
        assertEquals("002", cards("delta").get(1).getAsJsonObject().get("collection_number").getAsString());
        // Refusals on a missing series never create its folder.
        assertFalse(Files.exists(SERIES.resolve("nodelta")));
    }

    @Test
    void reloadReadsEverySeriesFromDiskAndSyncs() throws IOException {
        run("/card series create epsilon");
        // hand-edited, with a trailing comma each
        Files.writeString(SERIES.resolve("epsilon/cards.json"), "[{\"card_id\":\"epsilon:e1\",\"name\":\"E\",\"rarity\":\"common\"},]");
        // Reload must accept these lenient files, trailing commas included.
        Files.writeString(SERIES.resolve("epsilon/categories.json"), "[\"Mobs\",]");
        // A folder with no files at all still counts as a series.
        Files.createDirectories(SERIES.resolve("zeta"));
        ServerPlayer alex = alex();
        long folders;
        // The count covers every directory under the series root, including those left by other
        // tests, so the expected number matches whatever exists when reload runs.
        try (Stream<Path> dirs = Files.list(SERIES)) {
            folders = dirs.filter(Files::isDirectory).count();
        }
        assertTrue(run("/cromatica reload").contains("[Dev] Cromatica recargo " + folders + " serie(s)."));
        // The hand-edited card was loaded despite the trailing comma.
        assertEquals(1, SeriesManager.getSeries("epsilon").size());
        assertNotNull(SeriesManager.getSeries("zeta"));
        assertTrue(synced(alex, "epsilon").contains("epsilon:e1"));
        // Even an empty series is synced to the client.
        assertNotNull(synced(alex, "zeta"));
    }

    /**
     * Sums stack sizes across every inventory slot whose pack-series and pack-definition
     * components both match. Calling equals on the known strings means a stack lacking either
     * component simply doesn't match.
     */
    private static int packs(ServerPlayer player, String series, String pack) {
        int count = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (series.equals(stack.get(ModDataComponents.PACK_SERIES.get())) && pack.equals(stack.get(ModDataComponents.PACK_DEF.get()))) {
                count += stack.getCount();
            }
        }
        return count;
    }

    @Test
    void packGiveHandsOutDefinedPacks() throws IOException {
        run("/card series create eta");
        // Overwrites the metadata with one pack definition; the reload below is what loads it into
        // memory.
        Files.writeString(SERIES.resolve("eta/series.json"), "{\"packs\":[{\"id\":\"basic\",\"name\":\"Basic Pack\"}]}");
        run("/cromatica reload");
        ServerPlayer alex = alex();
        // The message uses the pack's display name from series.json, not its id.
        assertTrue(run("/cromatica pack give Alex eta basic 3").contains("[Dev] Entregados 3 sobre(s) 'Basic Pack' a Alex."));
        // Without a count one pack is given, so 3 + 1 = 4 in total.
        run("/cromatica pack give Alex eta basic");
        assertEquals(4, packs(alex, "eta", "basic"));

        // Series ids are matched as typed here (Eta fails). The count must be in 1..64, as the
        // integer-argument messages show, and an unknown player is refused.
        String[][] refused = {
                {"Alex eta gold", "No existe el sobre 'gold' en la serie 'eta'."},
                {"Alex Eta basic", "No existe el sobre 'basic' en la serie 'Eta'."},
                {"Alex eta basic 65", "Integer must not be more than 64, found 65"},
                {"Alex eta basic 0", "Integer must not be less than 1, found 0"},
                {"Nobody eta basic", "No player was found"},
        };
        for (String[] r : refused) {
            assertTrue(run("/cromatica pack give " + r[0]).contains("[Dev] " + r[1]), r[0]);
        }
        // The total is still 4, so no refused line gave anything.
        assertEquals(4, packs(alex, "eta", "basic"));
    }

    @Test
    void albumConfigSetsCoverAndBackgroundSavesAndSyncs() throws IOException {
        run("/card series create theta");
        ServerPlayer alex = alex();
        // The .png extension is stripped, and the bare name is what gets stored and reported.
        assertTrue(run("/cromatica album config theta cover portadaserievanilla.png")
                .contains("[Dev] Successfully set cover image for series 'theta' to: portadaserievanilla"));
        // The extension check ignores case (.PNG passes), and quoting allows a space in the name.
        assertTrue(run("/cromatica album config theta background \"My Page.PNG\"")
                .contains("[Dev] Successfully set background image for series 'theta' to: My Page"));
        JsonObject meta = JsonParser.parseString(read("theta", "series.json")).getAsJsonObject();
        assertEquals("portadaserievanilla", meta.get("cover").getAsString());
        assertEquals("My Page", meta.get("background").getAsString());
        assertEquals("My Page", SeriesManager.getSeries("theta").getBackgroundImage());
        // The sync carries the new background, so the client sees the change without a reload.
        assertTrue(synced(alex, "theta").contains("\"background\":\"My Page\""));

        // Any extension other than .png is refused, and nothing is written.
        assertTrue(run("/cromatica album config theta cover page.jpg").contains("[Dev] The image file in 'config/cromatica/album' must be a .png file."));
        // Loaded series are looked up as typed.
        assertTrue(run("/cromatica album config Theta cover x.png").contains("[Dev] Unknown series: Theta"));
        // The file equals the earlier snapshot, so neither refusal touched it.
        assertEquals(meta, JsonParser.parseString(read("theta", "series.json")));
    }

    @Test
    void theConfigWordAlwaysLeadsToAlbumConfig() {
        // The command path lets a series be called config; the editor rejects that id.
        run("/card series create config");
        // The first config is the subcommand and the second is the series argument.
        assertTrue(run("/cromatica album config config cover portadaserievanilla.png").contains("cover image for series 'config'"));
        assertEquals("portadaserievanilla", SeriesManager.getSeries("config").getCoverImage());
        // Alone, "config" is the unfinished config command, not the album of the series "config".
        assertTrue(run("/cromatica album config").contains("[Dev] Unknown or incomplete command, see below for error"));
        // The incomplete command opened no screen either.
        assertNull(Minecraft.getInstance().screen);
        // The series config is still offered as the argument after the subcommand.
        assertTrue(suggest("/cromatica album config ").contains("config"));
    }

    @Test
    void onlyLevelTwoMayUseTheAdminCommands() throws IOException {
        // A snapshot, compared at the end to prove that none of the refused lines wrote to the
        // file.
        String before = read("vanilla", "categories.json");
        // For a player without level two, the whole /card root is unknown, while /cromatica exists
        // but hides its admin branches, which is why the two groups give different errors.
        String[][] lines = {
                {"/card series create iota", "Unknown or incomplete command, see below for error"},
                {"/card category add vanilla Extra", "Unknown or incomplete command, see below for error"},
                {"/card new vanilla x n d rare Mobs", "Unknown or incomplete command, see below for error"},
                {"/cromatica reload", "Incorrect argument for command"},
                {"/cromatica pack give Steve vanilla basic", "Incorrect argument for command"},
                {"/cromatica album config vanilla cover x.png", "Incorrect argument for command"},
        };
        for (String[] l : lines) {
            // Output lines are tagged with the name of the player who ran the command.
            assertTrue(run("@Steve " + l[0]).contains("[Steve] " + l[1]), l[0]);
        }
        assertFalse(Files.exists(SERIES.resolve("iota")));
        assertEquals(before, read("vanilla", "categories.json"));
        assertTrue(Main.player("Steve").getInventory().isEmpty());
        // The /card root is not even offered to the player.
        assertFalse(suggest("@Steve ", "/").contains("card"));
        // Only the player-level branches remain visible, in this order.
        assertEquals(List.of("album", "editor"), suggest("@Steve ", "/cromatica "));
        // The admin config branch is hidden under album, so nothing completes.
        assertEquals(List.of(), suggest("@Steve ", "/cromatica album con"));
    }

    @Test
    void suggestionsFollowWhatIsTyped() throws IOException {
        run("/card series create kappa");
        run("/card category add kappa Fish");
        Files.writeString(SERIES.resolve("kappa/series.json"), "{\"packs\":[{\"id\":\"starter\"}]}");
        // Loads only kappa, so its new pack is known while the lambda folder made below stays
        // unloaded.
        SeriesManager.reload("kappa");
        // A folder not loaded yet: /card offers folders, /cromatica loaded series.
        Files.createDirectories(SERIES.resolve("lambda"));
        assertEquals(List.of("lambda"), suggest("/card new la"));
        // Dev here is the target-player argument; pack give offers only loaded series, so lambda
        // is absent.
        assertEquals(List.of(), suggest("/cromatica pack give Dev la"));
        assertEquals(List.of("kappa"), suggest("/cromatica album config ka"));
        // Quoted name and description arguments are consumed normally before the rarity completes.
        assertEquals(List.of("legendary"), suggest("/card new kappa c \"n\" \"d\" le"));
        // The category is offered in its stored case.
        assertEquals(List.of("Fish"), suggest("/card new kappa c n d rare "));
        assertEquals(List.of("plains"), suggest("/card new kappa c n d rare Fish pla"));
        // All three subject types are offered, in alphabetical order.
        assertEquals(List.of("block", "entity", "item"), suggest("/card new kappa c n d rare Fish plains "));
        // A quoted prefix gets quoted suggestions, and entity ids are offered for entity.
        assertTrue(suggest("/card new kappa c n d rare Fish plains entity \"minecraft:zo").contains("\"minecraft:zombie\""));
        // Item completions do not include entity ids.
        assertFalse(suggest("/card new kappa c n d rare Fish plains item minecraft:").contains("minecraft:zombie"));
        // Cover completions are file names from the album folder, extension included.
        assertEquals(List.of("portadaserievanilla.png"), suggest("/cromatica album config kappa cover po"));
        // Pack completions are the pack ids read from series.json.
        assertEquals(List.of("starter"), suggest("/cromatica pack give Dev kappa "));
    }
}

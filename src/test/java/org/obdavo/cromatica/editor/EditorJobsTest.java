/*
 * Drives the in-game editor as a player at the client would: TestGame.run accepts lines such as
 * "click <label>", "type <text>" and "key <name>", and prints the open screen's widgets in
 * brackets. send posts a ServerboundEditorActionPayload directly, so a test can set up series or
 * cards without clicking through the screens. Results are checked in the series JSON files,
 * through drawn text for status lines that are not widgets, and in the sync payloads a player
 * received.
 */
package org.obdavo.cromatica.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.stream.Collectors;

import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.obdavo.cromatica.TestGame;
import org.obdavo.cromatica.network.ClientboundSeriesSyncPayload;
import org.obdavo.cromatica.network.ServerboundEditorActionPayload;

/** The editor's jobs, as the player at the client clicks and types through its screens. */
class EditorJobsTest {

    /**
     * Boots if needed and runs the lines in order; only the last line's output is returned, so
     * earlier lines count only through their effects.
     */
    private static String run(String... lines) {
        TestGame.boot();
        String out = "";
        for (String line : lines) out = TestGame.run(line);
        return out;
    }

    private static void send(String action, String json) {
        TestGame.boot();
        // Single quotes become double quotes, so JSON literals stay readable in Java; this also
        // means a value cannot contain an apostrophe.
        PacketDistributor.sendToServer(new ServerboundEditorActionPayload(action, json.replace('\'', '"')));
    }

    /** A file of config/cromatica/series/ as compact JSON, with single quotes. */
    private static String file(String path) throws IOException {
        // Reparsing and reprinting gives compact JSON without whitespace, so assertions can match
        // fixed substrings whatever the file's layout.
        return JsonParser.parseString(Files.readString(TestGame.configDir().resolve("series/" + path))).toString()
                .replace('"', '\'');
    }

    /** The texts the open screen draws in one frame, the status line among them. */
    private static String drawn() {
        Minecraft mc = Minecraft.getInstance();
        GuiGraphics g = new GuiGraphics(mc, new MultiBufferSource.BufferSource());
        // Renders one frame with the mouse placed outside the screen; the texts are joined with |
        // for substring checks.
        mc.screen.render(g, -1, -1, 0f);
        return g.drawnTexts().stream().map(GuiGraphics.DrawnText::text).collect(Collectors.joining("|"));
    }

    @Test
    void seriesCreatedFromTheListIsWrittenAndListed() throws IOException {
        assertTrue(run("/cromatica editor").contains("screen: SeriesListScreen"));
        // The click on the id field focuses it, and the following type fills it; the same pattern
        // is used for every text field.
        String out = run("click id", "type mine", "click nombre", "type My Cards", "click Crear");
        assertTrue(out.contains("[My Cards  (mine)  - 0 cartas]"), out);
        // A series made in the editor starts with one General category, unlike the empty list the
        // create command writes.
        assertEquals("['General']", file("mine/categories.json"));

        run("click id", "type vanilla", "click Crear");
        // The duplicate-id refusal appears only as drawn status text, not among the widgets.
        assertTrue(drawn().contains("Ya existe una serie con id 'vanilla'."));
    }

    @Test
    void seriesInfoIsSavedAndDeletingRemovesItEverywhere() throws IOException {
        send("create_series", "{'ns': 'info'}");
        ServerPlayer alex = Main.player("Alex");
        // The name field already holds info, so typing -2 gives info-2. Each Columns click raises
        // the value by one (3 to 4, then 4 to 5), and the rows click raises 2 to 3.
        run("/cromatica editor", "click info  (info)  - 0 cartas", "click nombre", "type -2",
                "click Columnas: 3", "click Columnas: 4", "click Filas: 2", "click Guardar");
        assertTrue(file("info/series.json").contains("'display_name':'info-2'"));
        assertTrue(file("info/series.json").contains("'cols':5,'rows':3"));

        // Deleting needs two clicks: the first only relabels the button to ask for confirmation.
        assertTrue(run("click Eliminar serie").contains("[Seguro? Clic de nuevo]"));
        assertFalse(run("click Seguro? Clic de nuevo").contains("(info)"));
        assertFalse(Files.exists(TestGame.configDir().resolve("series/info")));
        // The last payload the player received is a sync of the namespace with empty JSON, which
        // is how the deletion reaches clients.
        assertEquals(new ClientboundSeriesSyncPayload("info", ""), alex.receivedPayloads().get(alex.receivedPayloads().size() - 1));
    }

    @Test
    void cardWithAPickedAndPlacedSubjectIsSavedThenDeleted() throws IOException {
        send("create_series", "{'ns': 'cards'}");
        // The rarity click moves common to uncommon, which is the rarity saved below.
        run("/cromatica editor", "click cards  (cards)  - 0 cartas", "click Cartas", "click + Nueva carta  (0/2000)",
                "click id", "type zed", "click nombre", "type Zed", "click Rareza: common", "click Modelo: ninguno",
                "click Elegir", "click buscar", "type zombie", "click 150 45", "click Posicionar modelo");
        assertTrue(run("click Escala: 1.00", "click Aplicar").contains("[minecraft:zombie=minecraft:zombie]"));
        // Card rows read as number, name, rarity and category; the card took the General category
        // by default.
        assertTrue(run("click Guardar").contains("[#001  Zed  [uncommon]  General]"));

        String card = file("cards/cards.json");
        // The bare id zed is stored with the series prefix, and the description defaults to empty.
        assertTrue(card.startsWith("[{'card_id':'cards:zed','name':'Zed','description':'','rarity':'uncommon',"), card);
        assertTrue(card.contains("'subject_type':'entity','subject_id':'minecraft:zombie',"
                + "'subject_transform':{'x':0.0,'y':0.0,'scale':3.0"), card);

        run("click #001  Zed  [uncommon]  General", "click Eliminar");
        assertEquals("[]", file("cards/cards.json"));
    }

    @Test
    void packWithAFixedCardGetsAMobSourceKeptOnSaveThenIsDeleted() throws IOException {
        send("create_series", "{'ns': 'packs'}");
        // A card created directly, so the pack below has a card to fix.
        send("save_card", "{'ns': 'packs', 'card': {'card_id': 'zed', 'name': 'Zed', 'rarity': 'common'}}");
        run("/cromatica editor", "click packs  (packs)  - 1 cartas", "click Sobres", "click + Nuevo sobre  (0/200)",
                "click id", "type starter", "click Cartas fijas: 0  (elegir)", "click [  ] #001  Zed  [common]",
                "click Aceptar (1)", "click -", "click Guardar");
        // The fixed card is stored by full id; the - click lowered the filler count, which is
        // saved as 4.
        assertTrue(file("packs/series.json").contains("'fixed':['packs:zed'],'filler_count':4"));

        // Two backspaces clear the old probability and typing 50 is stored as chance 0.5. Toggling
        // the player-only button from NO stores true.
        run("click starter  [common]  ESPECIAL  obtencion: 0", "click Obtencion (mob / cofre)...",
                "click + Nueva regla  (0/8)", "click Elegir entidad (cualquier mod)", "click buscar", "type zombie",
                "click 150 45", "click prob", "key backspace", "key backspace", "type 50",
                "click Solo si lo mata un jugador: NO", "click Aceptar", "click Guardar obtencion");
        String source = "'sources':[{'type':'mob','target':'minecraft:zombie','chance':0.5,'min':1,'max':1,'player_only':true}]";
        assertTrue(file("packs/series.json").contains(source));
        // Saving the pack again from its own screen keeps the sources saved earlier.
        run("click Volver", "click Guardar");
        assertTrue(file("packs/series.json").contains(source));

        // The row label now counts one source rule.
        run("click starter  [common]  ESPECIAL  obtencion: 1", "click Eliminar");
        assertTrue(file("packs/series.json").contains("'packs':[]"));
    }

    @Test
    void defaultPacksOfARarityGetAChestPreset() throws IOException {
        send("create_series", "{'ns': 'loot'}");
        // Clicking the type button switches a rule from mob to chest, and the preset sets the
        // target to every chest loot table.
        run("/cromatica editor", "click loot  (loot)  - 0 cartas", "click Sobres", "click Obtencion de sobres normales...",
                "click Sobre rare  -  0 regla(s) de obtencion", "click + Nueva regla  (0/8)",
                "click Tipo: Lo suelta un mob", "click Preset: Todos los cofres", "click Aceptar", "click Guardar obtencion");
        // Rules for default packs are stored under default_sources, keyed by rarity, with chance
        // 0.1 and player_only false.
        assertTrue(file("loot/series.json").contains("'default_sources':{'rare':[{'type':'chest',"
                + "'target':'minecraft:chests/*','chance':0.1,'min':1,'max':1,'player_only':false}]}"));
        assertTrue(run("click Volver").contains("[Sobre rare  -  1 regla(s) de obtencion]"));
    }

    @Test
    void nonOperatorAtTheClientListsOnlyTheirSeriesAndCannotSetSources() throws IOException {
        send("create_series", "{'ns': 'devs'}");
        // Logging the operator out leaves the non-operator as the player at the client.
        run("@Dev logout");
        try {
            String out = run("@Bob /cromatica editor", "@Bob click id", "@Bob type bobs", "@Bob click Crear");
            assertTrue(out.contains("[bobs  (bobs)  - 0 cartas] [<"), out);
            // A player may create three series, so two slots remain after this one.
            assertTrue(drawn().contains("Nueva serie (te quedan 2)"));
            assertTrue(file("bobs/series.json").contains("'owner_name':'Bob'"));
            // A non-operator's pack limit is 10, against 200 for an operator.
            out = run("@Bob click bobs  (bobs)  - 0 cartas", "@Bob click Sobres", "@Bob click + Nuevo sobre  (0/10)",
                    "@Bob click id", "@Bob type p", "@Bob click Guardar", "@Bob click p  [common]  obtencion: 0",
                    "@Bob click Obtencion (mob / cofre)...");
            // Source editing is shown but inactive for a non-operator while player sources are
            // disallowed.
            assertTrue(out.contains("[+ Nueva regla  (0/8) (inactive)] [Guardar obtencion (inactive)]"), out);
            assertTrue(drawn().contains("Solo los administradores pueden cambiar la obtencion en este servidor."));
        } finally {
            // The operator is logged back in even when an assertion fails, so later tests find it
            // at the client.
            run("@Bob logout");
            Main.login("Dev", true);
        }
    }
}

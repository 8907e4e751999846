package org.obdavo.cromatica.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.stream.Collectors;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.obdavo.cromatica.TestGame;
import org.obdavo.cromatica.data.series.SeriesManager;
import org.obdavo.cromatica.network.ClientboundSeriesSyncPayload;
import org.obdavo.cromatica.network.ServerboundEditorActionPayload;

/** The editor's jobs, as the local operator clicks and types through its screens. */
class EditorJobsTest {

    private static String run(String... lines) {
        TestGame.boot();
        String out = "";
        for (String line : lines) out = TestGame.run(line);
        return out;
    }

    private static void send(String action, String json) {
        TestGame.boot();
        PacketDistributor.sendToServer(new ServerboundEditorActionPayload(action, json));
    }

    private static JsonElement file(String path) throws IOException {
        return JsonParser.parseString(Files.readString(TestGame.configDir().resolve("series/" + path)));
    }

    private static JsonObject pack(String ns) throws IOException {
        return file(ns + "/series.json").getAsJsonObject().getAsJsonArray("packs").get(0).getAsJsonObject();
    }

    /** The texts the open screen draws in one frame, the status line among them. */
    private static String drawn() {
        Minecraft mc = Minecraft.getInstance();
        GuiGraphics g = new GuiGraphics(mc, new MultiBufferSource.BufferSource());
        mc.screen.render(g, -1, -1, 0f);
        return g.drawnTexts().stream().map(GuiGraphics.DrawnText::text).collect(Collectors.joining("|"));
    }

    @Test
    void seriesCreatedFromTheListIsWrittenAndListed() throws IOException {
        assertTrue(run("/cromatica editor").contains("screen: SeriesListScreen"));
        String out = run("click id", "type mine", "click nombre", "type My Cards", "click Crear");
        assertTrue(out.contains("[My Cards  (mine)  - 0 cartas]"), out);
        JsonObject meta = file("mine/series.json").getAsJsonObject();
        assertEquals(TestGame.dev().getUUID().toString(), meta.get("owner").getAsString());
        assertEquals("[\"General\"]", file("mine/categories.json").toString());

        run("click id", "type vanilla", "click Crear");
        assertTrue(drawn().contains("Ya existe una serie con id 'vanilla'."));
    }

    @Test
    void seriesInfoIsSavedAndDeletingRemovesItEverywhere() throws IOException {
        send("create_series", "{\"ns\": \"info\"}");
        ServerPlayer alex = Main.player("Alex");
        run("/cromatica editor", "click info  (info)  - 0 cartas", "click nombre", "type -2",
                "click Columnas: 3", "click Columnas: 4", "click Filas: 2", "click Guardar");
        JsonObject meta = file("info/series.json").getAsJsonObject();
        assertEquals("info-2", meta.get("display_name").getAsString());
        assertEquals(5, meta.get("cols").getAsInt());
        assertEquals(3, meta.get("rows").getAsInt());

        assertTrue(run("click Eliminar serie").contains("[Seguro? Clic de nuevo]"));
        assertTrue(Files.exists(TestGame.configDir().resolve("series/info")));
        String out = run("click Seguro? Clic de nuevo");
        assertFalse(out.contains("(info)"), out);
        assertFalse(Files.exists(TestGame.configDir().resolve("series/info")));
        assertNull(SeriesManager.getSeries("info"));
        ClientboundSeriesSyncPayload last = (ClientboundSeriesSyncPayload) alex.receivedPayloads()
                .get(alex.receivedPayloads().size() - 1);
        assertEquals("info", last.namespace());
        assertEquals("", last.json());
    }

    @Test
    void cardWithAPickedAndPlacedSubjectIsSavedThenDeleted() throws IOException {
        send("create_series", "{\"ns\": \"cards\"}");
        run("/cromatica editor", "click cards  (cards)  - 0 cartas", "click Cartas", "click + Nueva carta  (0/2000)",
                "click id", "type zed", "click nombre", "type Zed", "click Rareza: common", "click Modelo: ninguno",
                "click Elegir", "click buscar", "type zombie", "click 150 45");
        assertTrue(run("click Posicionar modelo").contains("screen: SubjectPlacementScreen"));
        assertTrue(run("click Escala: 1.00", "click Aplicar").contains("[minecraft:zombie=minecraft:zombie]"));
        assertTrue(run("click Guardar").contains("[#001  Zed  [uncommon]  General]"));

        JsonObject card = file("cards/cards.json").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("cards:zed", card.get("card_id").getAsString());
        JsonObject look = card.getAsJsonObject("appearance");
        assertEquals("entity", look.get("subject_type").getAsString());
        assertEquals("minecraft:zombie", look.get("subject_id").getAsString());
        assertEquals(3.05, look.getAsJsonObject("subject_transform").get("scale").getAsDouble(), 0.1);
        assertEquals(1, SeriesManager.getSeries("cards").size());

        run("click #001  Zed  [uncommon]  General", "click Eliminar");
        assertEquals("[]", file("cards/cards.json").toString());
    }

    @Test
    void packWithAFixedCardGetsAMobSourceKeptOnSaveThenIsDeleted() throws IOException {
        send("create_series", "{\"ns\": \"packs\"}");
        send("save_card", "{\"ns\": \"packs\", \"card\": {\"card_id\": \"zed\", \"name\": \"Zed\", \"rarity\": \"common\"}}");
        run("/cromatica editor", "click packs  (packs)  - 1 cartas", "click Sobres", "click + Nuevo sobre  (0/200)",
                "click id", "type starter", "click nombre", "type Starter", "click Cartas fijas: 0  (elegir)",
                "click [  ] #001  Zed  [common]", "click Aceptar (1)", "click -", "click Guardar");
        assertEquals("[\"packs:zed\"]", pack("packs").get("fixed").toString());
        assertEquals(4, pack("packs").get("filler_count").getAsInt());

        run("click Starter  [common]  ESPECIAL  obtencion: 0", "click Obtencion (mob / cofre)...",
                "click + Nueva regla  (0/8)", "click Elegir entidad (cualquier mod)", "click buscar", "type zombie",
                "click 150 45", "click prob", "key backspace", "key backspace", "type 50",
                "click Solo si lo mata un jugador: NO", "click Aceptar", "click Guardar obtencion");
        String source = "[{\"type\":\"mob\",\"target\":\"minecraft:zombie\",\"chance\":0.5,\"min\":1,\"max\":1,"
                + "\"player_only\":true}]";
        assertEquals(source, pack("packs").get("sources").toString());
        run("click Volver", "click Guardar");
        assertEquals(source, pack("packs").get("sources").toString());

        run("click Starter  [common]  ESPECIAL  obtencion: 1", "click Eliminar");
        assertEquals("[]", file("packs/series.json").getAsJsonObject().get("packs").toString());
    }

    @Test
    void defaultPacksOfARarityGetAChestPreset() throws IOException {
        send("create_series", "{\"ns\": \"loot\"}");
        run("/cromatica editor", "click loot  (loot)  - 0 cartas", "click Sobres", "click Obtencion de sobres normales...",
                "click Sobre rare  -  0 regla(s) de obtencion", "click + Nueva regla  (0/8)",
                "click Tipo: Lo suelta un mob", "click Preset: Todos los cofres", "click Aceptar", "click Guardar obtencion");
        assertEquals("[{\"type\":\"chest\",\"target\":\"minecraft:chests/*\",\"chance\":0.1,\"min\":1,\"max\":1,"
                + "\"player_only\":false}]",
                file("loot/series.json").getAsJsonObject().getAsJsonObject("default_sources").get("rare").toString());
        assertTrue(run("click Volver").contains("[Sobre rare  -  1 regla(s) de obtencion]"));
    }

    @Test
    void nonOperatorAtTheClientListsOnlyTheirSeriesAndCannotSetSources() throws IOException {
        send("create_series", "{\"ns\": \"devs\"}");
        run("@Dev logout");
        try {
            String out = run("@Bob /cromatica editor", "@Bob click id", "@Bob type bobs", "@Bob click Crear");
            assertTrue(out.contains("[bobs  (bobs)  - 0 cartas] [<"), out);
            assertTrue(drawn().contains("Nueva serie (te quedan 2)"));
            assertEquals("Bob", file("bobs/series.json").getAsJsonObject().get("owner_name").getAsString());
            out = run("@Bob click bobs  (bobs)  - 0 cartas", "@Bob click Sobres", "@Bob click + Nuevo sobre  (0/10)",
                    "@Bob click id", "@Bob type p", "@Bob click Guardar", "@Bob click p  [common]  obtencion: 0",
                    "@Bob click Obtencion (mob / cofre)...");
            assertTrue(out.contains("[+ Nueva regla  (0/8) (inactive)] [Guardar obtencion (inactive)]"), out);
            assertTrue(drawn().contains("Solo los administradores pueden cambiar la obtencion en este servidor."));
        } finally {
            run("@Bob logout");
            Main.login("Dev", true);
        }
    }
}

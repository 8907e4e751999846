package org.obdavo.cromatica.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.obdavo.cromatica.TestGame;
import org.obdavo.cromatica.config.CromaticaConfig;
import org.obdavo.cromatica.data.edit.EditorService;
import org.obdavo.cromatica.data.series.PackDef;
import org.obdavo.cromatica.data.series.PackSource;
import org.obdavo.cromatica.data.series.Series;
import org.obdavo.cromatica.data.series.SeriesManager;
import org.obdavo.cromatica.network.ClientboundEditorInfoPayload;
import org.obdavo.cromatica.network.ClientboundEditorResultPayload;

/** The rules of EditorService: permissions, ownership, limits, validation and clamping. */
class EditorRulesTest {

    private static ServerPlayer op;
    private static ServerPlayer alex;

    @BeforeAll
    static void boot() {
        TestGame.boot();
        op = Main.login("Op", true);
        alex = Main.player("Alex");
    }

    @AfterEach
    void defaults() {
        CromaticaConfig.ALLOW_PLAYER_CREATION.set(true);
        CromaticaConfig.ALLOW_PLAYER_SOURCES.set(false);
        CromaticaConfig.EDITOR_OP_LEVEL.set(2);
        CromaticaConfig.MAX_CARDS_PER_SERIES.set(150);
        CromaticaConfig.MAX_PACKS_PER_SERIES.set(10);
    }

    /** Runs an editor action as that player; its reply, "ok: ..." or "no: ...". */
    private static String act(ServerPlayer player, String action, String json) {
        player.receivedPayloads().clear();
        EditorService.handleAction(player, action, json);
        return player.receivedPayloads().stream().filter(p -> p instanceof ClientboundEditorResultPayload)
                .map(p -> (ClientboundEditorResultPayload) p).map(r -> (r.ok() ? "ok: " : "no: ") + r.message())
                .reduce((a, b) -> b).orElse("");
    }

    private static String sources(String ns, String pack, String sources) {
        return act(op, "save_sources", "{\"ns\": \"" + ns + "\", \"pack\": \"" + pack + "\", \"sources\": " + sources + "}");
    }

    private static ClientboundEditorInfoPayload info(ServerPlayer player) {
        return (ClientboundEditorInfoPayload) player.receivedPayloads().stream()
                .filter(p -> p instanceof ClientboundEditorInfoPayload).reduce((a, b) -> b).orElseThrow();
    }

    @Test
    void editorIsForOperatorsOrEveryoneWhilePlayerCreationIsAllowed() {
        ServerPlayer dana = Main.player("Dana");
        assertFalse(TestGame.run("@Dana /cromatica editor").contains("No tienes permiso"));
        ClientboundEditorInfoPayload info = info(dana);
        assertTrue(info.open() && !info.admin() && !info.canEditSources());
        assertEquals(3, info.seriesSlotsLeft());
        assertEquals(List.of(150, 10), List.of(info.maxCards(), info.maxPacks()));

        CromaticaConfig.ALLOW_PLAYER_CREATION.set(false);
        assertTrue(TestGame.run("@Dana /cromatica editor")
                .contains("[Dana] No tienes permiso para usar el editor de Cromatica en este servidor."));
        assertEquals("no: No tienes permiso para usar el editor de Cromatica.", act(dana, "refresh", ""));
        assertEquals("ok: Serie 'opsonly' creada.", act(op, "create_series", "{\"ns\": \"opsonly\"}"));
        assertEquals(999, info(op).seriesSlotsLeft());

        CromaticaConfig.EDITOR_OP_LEVEL.set(0);
        act(dana, "refresh", "");
        assertTrue(info(dana).admin() && info(dana).canEditSources());
    }

    @Test
    void strangersEditNoSeriesButTheirOwnAndAdminsEditAll() {
        assertEquals("ok: Serie 'mine' creada.", act(alex, "create_series", "{\"ns\": \"mine\", \"display_name\": \"Mine\"}"));
        act(op, "create_series", "{\"ns\": \"theirs\"}");
        String rename = "{\"ns\": \"%s\", \"display_name\": \"X\"}";
        assertEquals("no: No eres el dueno de la serie 'theirs'.", act(alex, "update_series", rename.formatted("theirs")));
        assertEquals("no: No eres el dueno de la serie 'vanilla'.", act(alex, "delete_pack", "{\"ns\": \"vanilla\", \"id\": \"x\"}"));
        assertEquals("no: La serie 'nope' no existe.", act(alex, "update_series", rename.formatted("nope")));
        assertEquals("ok: Serie actualizada.", act(alex, "update_series", rename.formatted("mine")));
        assertEquals("ok: Serie actualizada.", act(op, "update_series", rename.formatted("mine")));
        CromaticaConfig.ALLOW_PLAYER_CREATION.set(false);
        assertEquals("no: No tienes permiso para usar el editor de Cromatica.", act(alex, "update_series", rename.formatted("mine")));
    }

    @Test
    void seriesIdsAreCheckedAndPlayersHaveALimit() {
        String invalid = "no: Id de serie invalido: usa 2-24 caracteres a-z, 0-9 o _ (no 'config').";
        for (String ns : List.of("a", "bad-id", "config", "x".repeat(25))) {
            assertEquals(invalid, act(op, "create_series", "{\"ns\": \"" + ns + "\"}"), ns);
        }
        assertEquals("no: Ya existe una serie con id 'vanilla'.", act(op, "create_series", "{\"ns\": \"VANILLA\"}"));
        assertEquals("no: El nombre es demasiado largo (maximo 32 caracteres).",
                act(op, "create_series", "{\"ns\": \"long\", \"display_name\": \"" + "n".repeat(33) + "\"}"));
        ServerPlayer cleo = Main.player("Cleo");
        for (String ns : List.of("c1", "c2", "c3")) act(cleo, "create_series", "{\"ns\": \"" + ns + "\"}");
        assertEquals("c1", SeriesManager.getSeries("c1").getDisplayName());
        assertEquals(0, info(cleo).seriesSlotsLeft());
        assertEquals("no: Alcanzaste el maximo de series que puedes crear (3).", act(cleo, "create_series", "{\"ns\": \"c4\"}"));
    }

    @Test
    void gridFillerAndSourcesAreClamped() {
        act(op, "create_series", "{\"ns\": \"clamp\"}");
        act(op, "update_series", "{\"ns\": \"clamp\", \"cols\": 9, \"rows\": 0}");
        Series series = SeriesManager.getSeries("clamp");
        assertEquals(List.of(5, 1), List.of(series.getCols(), series.getRows()));

        act(op, "save_pack", "{\"ns\": \"clamp\", \"pack\": {\"id\": \"Big\", \"filler_count\": 99}}");
        act(op, "save_pack", "{\"ns\": \"clamp\", \"pack\": {\"id\": \"none\", \"filler_count\": -5}}");
        assertEquals(30, series.getPacks().get("big").fillerCount());
        assertEquals(0, series.getPacks().get("none").fillerCount());

        assertEquals("ok: Obtencion del sobre guardada (1 reglas).", sources("clamp", "big",
                "[{\"type\": \"mob\", \"target\": \"\", \"chance\": 2, \"min\": 0, \"max\": -1, \"player_only\": true}]"));
        assertEquals(new PackSource("mob", "*", 1.0, 1, 1, true), series.getSources("big").get(0));
        assertEquals("no: Maximo 8 formas de obtencion por sobre.", sources("clamp", "big", "[{},{},{},{},{},{},{},{},{}]"));
        assertEquals("no: Tipo de obtencion invalido (usa mob o chest).", sources("clamp", "big", "[{\"type\": \"boat\"}]"));
        assertEquals("no: Objetivo invalido: 'Bad Target'.", sources("clamp", "big", "[{\"type\": \"chest\", \"target\": \"Bad Target\"}]"));
        assertEquals(1, series.getSources("big").size());
    }

    @Test
    void rarityKeysPacksAndTheirFixedCardsMustExist() {
        act(op, "create_series", "{\"ns\": \"keys\"}");
        Series series = SeriesManager.getSeries("keys");
        assertEquals("ok: Obtencion del sobre guardada (1 reglas).", sources("keys", "@RARE", "[{\"type\": \"chest\"}]"));
        assertEquals(1, series.getSources("@rare").size());
        assertEquals("ok: Obtencion del sobre guardada (0 reglas).", sources("keys", "@rare", "[]"));
        assertFalse(series.getDefaultSources().containsKey("rare"));
        assertEquals("no: Rareza desconocida: 'bogus'", sources("keys", "@bogus", "[]"));
        assertEquals("no: El sobre no existe.", sources("keys", "missing", "[]"));

        act(op, "save_card", "{\"ns\": \"keys\", \"card\": {\"card_id\": \"one\", \"name\": \"One\", \"rarity\": \"common\"}}");
        String pack = "{\"ns\": \"keys\", \"pack\": {\"id\": \"%s\", \"fixed\": [%s]}}";
        assertEquals("ok: Sobre 'fix' guardado.", act(op, "save_pack", pack.formatted("fix", "\"keys:one\", \"keys:one\"")));
        assertEquals(List.of("keys:one"), series.getPacks().get("fix").fixedCards());
        assertEquals("no: La carta fija 'keys:two' no existe en esta serie.", act(op, "save_pack", pack.formatted("fix", "\"keys:two\"")));
        assertEquals("no: La carta fija 'vanilla:zombie' no existe en esta serie.",
                act(op, "save_pack", pack.formatted("fix", "\"vanilla:zombie\"")));
        assertEquals("no: Id de sobre invalido: usa 1-32 caracteres a-z, 0-9 o _.", act(op, "save_pack", pack.formatted("a b", "")));
        assertEquals("no: El sobre no existe.", act(op, "delete_pack", "{\"ns\": \"keys\", \"id\": \"nope\"}"));

        act(alex, "create_series", "{\"ns\": \"alexpacks\"}");
        CromaticaConfig.MAX_PACKS_PER_SERIES.set(1);
        pack = pack.replace("keys", "alexpacks");
        assertEquals("ok: Sobre 'p1' guardado.", act(alex, "save_pack", pack.formatted("p1", "")));
        assertEquals("ok: Sobre 'p1' guardado.", act(alex, "save_pack", pack.formatted("p1", "")));
        assertEquals("no: Esta serie ya tiene el maximo de sobres (1).", act(alex, "save_pack", pack.formatted("p2", "")));
        assertEquals("no: En este servidor solo los administradores pueden definir como se obtienen los sobres.",
                act(alex, "save_sources", "{\"ns\": \"alexpacks\", \"pack\": \"p1\", \"sources\": [{\"type\": \"chest\"}]}"));
        CromaticaConfig.ALLOW_PLAYER_SOURCES.set(true);
        assertEquals("ok: Obtencion del sobre guardada (1 reglas).",
                act(alex, "save_sources", "{\"ns\": \"alexpacks\", \"pack\": \"p1\", \"sources\": [{\"type\": \"chest\"}]}"));
        PackDef p1 = SeriesManager.getSeries("alexpacks").getPacks().get("p1");
        act(alex, "save_pack", pack.formatted("p1", ""));
        assertEquals(p1.sources(), SeriesManager.getSeries("alexpacks").getPacks().get("p1").sources());
    }

    @Test
    void cardsNeedANameAnIdOfTheirSeriesAndAKnownSubject() {
        act(alex, "create_series", "{\"ns\": \"deck\"}");
        String card = "{\"ns\": \"deck\", \"card\": {\"card_id\": \"%s\", \"name\": \"%s\", \"rarity\": \"rare\"%s}}";
        assertEquals("ok: Carta 'A' guardada.", act(alex, "save_card", card.formatted("a", "A", "")));
        assertEquals("ok: Carta 'B' guardada.", act(alex, "save_card", card.formatted("deck:b", "B", "")));
        Series deck = SeriesManager.getSeries("deck");
        assertEquals(List.of("001", "002"), deck.getAllCards().stream().map(c -> c.collectionNumber()).toList());
        assertEquals("no: La carta necesita un nombre.", act(alex, "save_card", card.formatted("c", " ", "")));
        assertEquals("no: El card_id debe pertenecer a la serie 'deck'.", act(alex, "save_card", card.formatted("vanilla:c", "C", "")));
        assertEquals("no: Id de carta invalido: usa 1-32 caracteres a-z, 0-9 o _.", act(alex, "save_card", card.formatted("c-c", "C", "")));
        assertEquals("no: El id 'minecraft:nothing' no es un entity valido.", act(alex, "save_card", card.formatted("c", "C",
                ", \"appearance\": {\"subject_type\": \"entity\", \"subject_id\": \"minecraft:nothing\"}")));
        assertEquals("ok: Carta 'C' guardada.", act(alex, "save_card", card.formatted("c", "C",
                ", \"appearance\": {\"subject_type\": \"item\", \"subject_id\": \"minecraft:diamond\"}")));

        CromaticaConfig.MAX_CARDS_PER_SERIES.set(3);
        assertEquals("no: Esta serie ya tiene el maximo de cartas (3).", act(alex, "save_card", card.formatted("d", "D", "")));
        assertEquals("ok: Carta 'A2' guardada.", act(alex, "save_card", card.formatted("a", "A2", "")));
        assertEquals("ok: Carta eliminada.", act(alex, "delete_card", "{\"card_id\": \"deck:a\"}"));
        assertEquals("no: La carta no existe.", act(alex, "delete_card", "{\"card_id\": \"deck:a\"}"));
        assertEquals("no: No eres el dueno de la serie 'vanilla'.", act(alex, "delete_card", "{\"card_id\": \"vanilla:zombie\"}"));
    }
}

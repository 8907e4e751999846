/*
 * Exercises EditorService.handleAction directly, acting as an operator and as plain players, and
 * reads the last ClientboundEditorResultPayload or ClientboundEditorInfoPayload each player
 * received. The tests check who may open the editor and edit which series, which inputs are
 * refused and with what message, and how out-of-range values are clamped or normalised before they
 * are stored. CromaticaConfig values are changed inside tests and reset after each one, while the
 * players and the loaded series persist for the whole class.
 */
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
        // The true flag logs this player in as an operator; ok and no below use it for admin
        // actions.
        op = Main.login("Op", true);
        alex = Main.player("Alex");
    }

    @AfterEach
    void defaults() {
        // Restores the settings every test starts from: players may create series but not define
        // sources, the editor needs level 2, and a series holds at most 150 cards and 10 packs.
        CromaticaConfig.ALLOW_PLAYER_CREATION.set(true);
        CromaticaConfig.ALLOW_PLAYER_SOURCES.set(false);
        CromaticaConfig.EDITOR_OP_LEVEL.set(2);
        CromaticaConfig.MAX_CARDS_PER_SERIES.set(150);
        CromaticaConfig.MAX_PACKS_PER_SERIES.set(10);
    }

    /** The reply to an editor action (JSON with single quotes) of that player. */
    private static String act(ServerPlayer player, String action, String json) {
        // Clearing first means only replies to this action are counted.
        player.receivedPayloads().clear();
        EditorService.handleAction(player, action, json.replace('\'', '"'));
        // The last result wins, formatted as "ok: " or "no: " plus its message; an empty string
        // means no result arrived.
        return player.receivedPayloads().stream().filter(p -> p instanceof ClientboundEditorResultPayload)
                .map(p -> (ClientboundEditorResultPayload) p).map(r -> (r.ok() ? "ok: " : "no: ") + r.message())
                .reduce((a, b) -> b).orElse("");
    }

    private static void ok(ServerPlayer player, String action, String json) {
        assertTrue(act(player, action, json).startsWith("ok: "));
    }

    private static void no(String message, ServerPlayer player, String action, String json) {
        assertEquals("no: " + message, act(player, action, json));
    }

    private static String sources(String ns, String pack, String sources) {
        return "{'ns': '" + ns + "', 'pack': '" + pack + "', 'sources': " + sources + "}";
    }

    private static ClientboundEditorInfoPayload info(ServerPlayer player) {
        // The most recent info payload; orElseThrow fails the test if none was sent.
        return (ClientboundEditorInfoPayload) player.receivedPayloads().stream()
                .filter(p -> p instanceof ClientboundEditorInfoPayload).reduce((a, b) -> b).orElseThrow();
    }

    @Test
    void editorIsForOperatorsOrEveryoneWhilePlayerCreationIsAllowed() {
        ServerPlayer dana = Main.player("Dana");
        TestGame.run("@Dana /cromatica editor");
        ClientboundEditorInfoPayload info = info(dana);
        // A non-operator may open the editor while player creation is allowed, but is neither
        // admin nor allowed to edit sources.
        assertTrue(info.open() && !info.admin() && !info.canEditSources());
        assertEquals(3, info.seriesSlotsLeft());

        CromaticaConfig.ALLOW_PLAYER_CREATION.set(false);
        // With creation disallowed, both the command and direct actions refuse a non-operator, but
        // operators are unaffected.
        assertTrue(TestGame.run("@Dana /cromatica editor")
                .contains("[Dana] No tienes permiso para usar el editor de Cromatica en este servidor."));
        no("No tienes permiso para usar el editor de Cromatica.", dana, "refresh", "");
        ok(op, "create_series", "{'ns': 'opsonly'}");

        // Level 0 makes every player an admin; refresh resends the info to show it.
        CromaticaConfig.EDITOR_OP_LEVEL.set(0);
        act(dana, "refresh", "");
        assertTrue(info(dana).admin() && info(dana).canEditSources());
    }

    @Test
    void strangersEditNoSeriesButTheirOwnAndAdminsEditAll() {
        ok(alex, "create_series", "{'ns': 'mine'}");
        act(op, "create_series", "{'ns': 'theirs'}");
        String rename = "{'ns': '%s', 'display_name': 'X'}";
        // Players are refused on others' series and on the shipped vanilla series, while the
        // operator may edit a player's series.
        no("No eres el dueno de la serie 'theirs'.", alex, "update_series", rename.formatted("theirs"));
        no("No eres el dueno de la serie 'vanilla'.", alex, "delete_series", "{'ns': 'vanilla'}");
        ok(op, "update_series", rename.formatted("mine"));
        CromaticaConfig.ALLOW_PLAYER_CREATION.set(false);
        // Disallowing creation also blocks a player from editing a series they own.
        no("No tienes permiso para usar el editor de Cromatica.", alex, "update_series", rename.formatted("mine"));
    }

    @Test
    void seriesIdsAreCheckedAndPlayersHaveALimit() {
        // Rejected ids: one character, a dash, the reserved word config, and 25 characters, one
        // over the 24 limit.
        for (String ns : List.of("a", "bad-id", "config", "x".repeat(25))) {
            no("Id de serie invalido: usa 2-24 caracteres a-z, 0-9 o _ (no 'config').", op, "create_series", "{'ns': '" + ns + "'}");
        }
        ServerPlayer cleo = Main.player("Cleo");
        // Three creations use up the player's slots; the fourth is refused with the limit in the
        // message.
        for (String ns : List.of("c1", "c2", "c3")) act(cleo, "create_series", "{'ns': '" + ns + "'}");
        assertEquals(0, info(cleo).seriesSlotsLeft());
        no("Alcanzaste el maximo de series que puedes crear (3).", cleo, "create_series", "{'ns': 'c4'}");
    }

    @Test
    void gridFillerAndSourcesAreClamped() {
        act(op, "create_series", "{'ns': 'clamp'}");
        // Columns are clamped to 5 and rows to 1, as the read-back of 9 and 0 shows.
        act(op, "update_series", "{'ns': 'clamp', 'cols': 9, 'rows': 0}");
        Series series = SeriesManager.getSeries("clamp");
        assertEquals(List.of(5, 1), List.of(series.getCols(), series.getRows()));

        // Pack ids are lower-cased (Big is stored as big), and the filler count is clamped into
        // 0..30: 99 gives 30 and -5 gives 0.
        act(op, "save_pack", "{'ns': 'clamp', 'pack': {'id': 'Big', 'filler_count': 99}}");
        act(op, "save_pack", "{'ns': 'clamp', 'pack': {'id': 'none', 'filler_count': -5}}");
        assertEquals(List.of(30, 0), List.of(series.getPacks().get("big").fillerCount(), series.getPacks().get("none").fillerCount()));

        // The empty target becomes *, and chance 2 is capped at 1.0. min 0 is raised to 1 and max
        // -1 to 1, as the stored PackSource shows.
        assertEquals("ok: Obtencion del sobre guardada (1 reglas).", act(op, "save_sources", sources("clamp", "big",
                "[{'type': 'mob', 'target': '', 'chance': 2, 'min': 0, 'max': -1, 'player_only': true}]")));
        assertEquals(List.of(new PackSource("mob", "*", 1.0, 1, 1, true)), series.getSources("big"));
        // Nine rules exceed the limit of eight, and nothing is saved.
        no("Maximo 8 formas de obtencion por sobre.", op, "save_sources", sources("clamp", "big", "[{},{},{},{},{},{},{},{},{}]"));
        no("Tipo de obtencion invalido (usa mob o chest).", op, "save_sources", sources("clamp", "big", "[{'type': 'boat'}]"));
        no("Objetivo invalido: 'Bad Target'.", op, "save_sources", sources("clamp", "big", "[{'type': 'chest', 'target': 'Bad Target'}]"));
    }

    @Test
    void rarityKeysPacksAndTheirFixedCardsMustExist() {
        act(op, "create_series", "{'ns': 'keys'}");
        Series series = SeriesManager.getSeries("keys");
        // A key of @ plus a rarity addresses that rarity's default sources, and the rarity is
        // matched regardless of case.
        assertEquals("ok: Obtencion del sobre guardada (1 reglas).", act(op, "save_sources", sources("keys", "@RARE", "[{'type': 'chest'}]")));
        assertEquals(1, series.getSources("@rare").size());
        // Saving an empty list removes the rarity's entry instead of storing an empty one.
        act(op, "save_sources", sources("keys", "@rare", "[]"));
        assertFalse(series.getDefaultSources().containsKey("rare"));
        no("Rareza desconocida: 'bogus'", op, "save_sources", sources("keys", "@bogus", "[]"));
        no("El sobre no existe.", op, "save_sources", sources("keys", "missing", "[]"));

        act(op, "save_card", "{'ns': 'keys', 'card': {'card_id': 'one', 'name': 'One', 'rarity': 'common'}}");
        String pack = "{'ns': 'keys', 'pack': {'id': '%s', 'fixed': [%s]}}";
        // Duplicate fixed ids are collapsed to one.
        ok(op, "save_pack", pack.formatted("fix", "'keys:one', 'keys:one'"));
        assertEquals(List.of("keys:one"), series.getPacks().get("fix").fixedCards());
        // A fixed card must belong to the pack's own series.
        no("La carta fija 'vanilla:zombie' no existe en esta serie.", op, "save_pack", pack.formatted("fix", "'vanilla:zombie'"));

        act(alex, "create_series", "{'ns': 'alexpacks'}");
        CromaticaConfig.MAX_PACKS_PER_SERIES.set(1);
        pack = pack.replace("keys", "alexpacks");
        // Re-saving an existing pack passes at the limit of one; only a new id is refused.
        ok(alex, "save_pack", pack.formatted("p1", ""));
        ok(alex, "save_pack", pack.formatted("p1", ""));
        no("Esta serie ya tiene el maximo de sobres (1).", alex, "save_pack", pack.formatted("p2", ""));
        // Players need ALLOW_PLAYER_SOURCES to save sources, even on their own series.
        no("En este servidor solo los administradores pueden definir como se obtienen los sobres.", alex, "save_sources", sources("alexpacks", "p1", "[]"));
        CromaticaConfig.ALLOW_PLAYER_SOURCES.set(true);
        assertEquals("ok: Obtencion del sobre guardada (0 reglas).", act(alex, "save_sources", sources("alexpacks", "p1", "[]")));
    }

    @Test
    void cardsNeedANameAnIdOfTheirSeriesAndAKnownSubject() {
        act(alex, "create_series", "{'ns': 'deck'}");
        String card = "{'ns': 'deck', 'card': {'card_id': '%s', 'name': '%s', 'rarity': 'rare'%s}}";
        // A bare id is prefixed with the series, and an already prefixed id in the same series is
        // accepted.
        ok(alex, "save_card", card.formatted("a", "A", ""));
        ok(alex, "save_card", card.formatted("deck:b", "B", ""));
        Series deck = SeriesManager.getSeries("deck");
        // Collection numbers follow save order.
        assertEquals(List.of("001", "002"), deck.getAllCards().stream().map(c -> c.collectionNumber()).toList());
        // A name of only whitespace counts as missing.
        no("La carta necesita un nombre.", alex, "save_card", card.formatted("c", " ", ""));
        no("El card_id debe pertenecer a la serie 'deck'.", alex, "save_card", card.formatted("vanilla:c", "C", ""));
        String subject = ", 'appearance': {'subject_type': '%s', 'subject_id': '%s'}";
        no("El id 'minecraft:nothing' no es un entity valido.", alex, "save_card", card.formatted("c", "C", subject.formatted("entity", "minecraft:nothing")));
        ok(alex, "save_card", card.formatted("c", "C", subject.formatted("item", "minecraft:diamond")));

        CromaticaConfig.MAX_CARDS_PER_SERIES.set(3);
        // Cards a, b and c fill the limit of 3, so a new card is refused.
        no("Esta serie ya tiene el maximo de cartas (3).", alex, "save_card", card.formatted("d", "D", ""));
        // Updating an existing card is still allowed at the limit.
        ok(alex, "save_card", card.formatted("a", "A2", ""));
        ok(alex, "delete_card", "{'card_id': 'deck:a'}");
        // A second delete of the same card is refused because it is gone.
        no("La carta no existe.", alex, "delete_card", "{'card_id': 'deck:a'}");
    }
}

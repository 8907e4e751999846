/*
 * Builds one NeoForge config spec holding the in-game editor's permission and limit settings under
 * an "editor" section. Everything is created in a static initializer, so SPEC and every typed
 * value handle are set together when the class loads. Other code reads a setting through its
 * handle once the spec has been loaded, and the private constructor leaves the class as a holder
 * of constants only.
 */
package org.obdavo.cromatica.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Configuracion del editor ingame de series/cartas/reversos/sobres.
 */
public final class CromaticaConfig {

    /**
     * Assigned last, after pop, so the built spec contains every value defined inside the "editor"
     * group.
     */
    public static final ModConfigSpec SPEC;

    // --- Editor ---
    public static final ModConfigSpec.BooleanValue ALLOW_PLAYER_CREATION;
    /**
     * The 0 to 4 range matches the vanilla permission levels; the default of 2 is the usual
     * operator level.
     */
    public static final ModConfigSpec.IntValue EDITOR_OP_LEVEL;
    public static final ModConfigSpec.IntValue MAX_SERIES_PER_PLAYER;
    public static final ModConfigSpec.IntValue MAX_CARDS_PER_SERIES;
    public static final ModConfigSpec.IntValue MAX_PACKS_PER_SERIES;
    public static final ModConfigSpec.IntValue MAX_IMAGE_BYTES;
    public static final ModConfigSpec.BooleanValue ALLOW_PLAYER_SOURCES;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // push and the later pop must pair: values defined between them are stored under the
        // "editor" key, e.g. editor.opLevel.
        b.comment("Editor ingame de series, cartas, reversos y sobres").push("editor");

        ALLOW_PLAYER_CREATION = b.comment(
                "Si es true, cualquier jugador puede crear y editar SUS PROPIAS series.",
                "Si es false, solo los jugadores con nivel de permiso >= opLevel usan el editor.")
            .define("allowPlayerCreation", true);
        EDITOR_OP_LEVEL = b.comment(
                "Nivel de permiso que cuenta como 'administrador' del editor.",
                "Los administradores editan TODAS las series y no tienen limites.")
            .defineInRange("opLevel", 2, 0, 4);
        MAX_SERIES_PER_PLAYER = b.comment("Maximo de series que puede crear un jugador no administrador.")
            .defineInRange("maxSeriesPerPlayer", 3, 1, 100);
        MAX_CARDS_PER_SERIES = b.comment("Maximo de cartas por serie (solo aplica a jugadores no administradores).")
            .defineInRange("maxCardsPerSeries", 150, 1, 2000);
        MAX_PACKS_PER_SERIES = b.comment("Maximo de sobres definidos por serie (solo aplica a no administradores).")
            .defineInRange("maxPacksPerSeries", 10, 1, 200);
        // Range 10,000 to 4,000,000 bytes, default 1,500,000; ImageStore.read separately refuses
        // any file above 8,388,608 bytes, whatever this value is.
        MAX_IMAGE_BYTES = b.comment("Tamano maximo en bytes de cada PNG subido desde el editor.")
            .defineInRange("maxImageBytes", 1_500_000, 10_000, 4_000_000);
        // Defaults to false, so only administrators can set pack sources unless this is turned on.
        ALLOW_PLAYER_SOURCES = b.comment(
                "Si es true, los duenos de una serie (no administradores) tambien pueden definir",
                "como se obtienen sus sobres (drop de mobs / cofres). Por defecto solo administradores,",
                "porque afecta al loot de TODO el servidor.")
            .define("allowPlayerPackSources", false);

        b.pop();

        SPEC = b.build();
    }

    private CromaticaConfig() {}
}

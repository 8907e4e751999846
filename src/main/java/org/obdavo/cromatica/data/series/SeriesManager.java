/*
 * Loads, saves and exchanges card series, each kept as a folder under config/cromatica/series
 * whose folder name becomes the series namespace. loadAll and reload read series.json,
 * categories.json and cards.json through readJson, merge them into one SeriesJson snapshot, and
 * let fromSnapshot build the Series that goes into the shared static SERIES map. The reverse path
 * (toSnapshot, toMetaJson, toCardJson) feeds both toNetworkJson and the save methods, which write
 * pretty-printed files through writeAtomic. applyRemote puts a snapshot received as a string into
 * the same map without touching disk, so every registry method reads or changes that one map.
 */
package org.obdavo.cromatica.data.series;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;

import org.obdavo.cromatica.Cromatica;
import org.obdavo.cromatica.data.card.Card;
import org.obdavo.cromatica.data.card.CardAppearance;
import org.obdavo.cromatica.data.card.Rarity;
import org.obdavo.cromatica.data.card.SubjectTransform;
import org.obdavo.cromatica.data.card.SubjectType;
import org.obdavo.cromatica.data.card.Variant;
import org.obdavo.cromatica.data.card.json.AppearanceJsonModel;
import org.obdavo.cromatica.data.card.json.CardJsonModel;

/**
 * Registro central de las series cargables. Las series viven como carpetas
 * editables en el config del modpack.
 */
public final class SeriesManager {

    /**
     * Lenient parser for hand-edited files and network strings; toNetworkJson also serializes with
     * it, giving compact single-line output.
     */
    private static final Gson GSON = new GsonBuilder().setLenient().create();
    /**
     * Used only by the save methods, so files on disk stay readable for manual editing.
     */
    private static final Gson PRETTY = new GsonBuilder().setPrettyPrinting().create();

    /** Conserva el orden de insercion; loadAll inserta por nombre de carpeta. */
    private static final Map<String, Series> SERIES = new LinkedHashMap<>();

    /**
     * Only static members exist, so the class is never instantiated.
     */
    private SeriesManager() {
    }

    /** Raiz de todas las series: config/cromatica/series/<serie>/. */
    public static Path seriesRoot() {
        // Resolved on each call from the game's config directory, so nothing here caches the path.
        return FMLPaths.CONFIGDIR.get().resolve("cromatica").resolve("series");
    }

    /** Lee el directorio y publica todas las series encontradas. Seguro ante fallos. */
    public static void loadAll() {
        // Cleared first, so a missing root or a listing error leaves only what this call managed
        // to read, never series from an earlier load.
        SERIES.clear();
        Path root = seriesRoot();
        if (!Files.isDirectory(root)) {
            Cromatica.LOGGER.warn("No se encontro el directorio de series en {}. No se cargara ninguna serie.", root);
            return;
        }
        // Only direct subfolders are considered; loose files in the root are ignored.
        try (Stream<Path> dirs = Files.list(root)) {
            dirs.filter(Files::isDirectory)
                    .sorted(Comparator.comparing(p -> p.getFileName().toString()))
                    .forEach(dir -> {
                        // Folders are sorted by name before reading, and because SERIES keeps
                        // insertion order, getAllSeries iterates alphabetically after a full load.
                        Series series = readSeries(dir);
                        if (series != null) {
                            SERIES.put(series.getNamespace(), series);
                        }
                    });
        } catch (IOException e) {
            // Series already read before the listing failed stay in the registry.
            Cromatica.LOGGER.error("Error al listar el directorio de series: {}", root, e);
        }
        Cromatica.LOGGER.info("Cromatica cargo {} serie(s).", SERIES.size());
    }

    /** Recarga una unica serie del disco (se quita del registro si ya no existe). */
    public static Series reload(String namespace) {
        // The namespace is used directly as the folder name, matching how loadAll keys entries.
        Path dir = seriesRoot().resolve(namespace);
        if (!Files.isDirectory(dir)) {
            // A folder that no longer exists drops the series from memory and reports null to the
            // caller.
            SERIES.remove(namespace);
            return null;
        }
        Series series = readSeries(dir);
        if (series != null) {
            // A series reloaded this way keeps its old position in the LinkedHashMap if it was
            // already present, otherwise it is appended at the end.
            SERIES.put(namespace, series);
        } else {
            SERIES.remove(namespace);
        }
        return series;
    }

    /* ------------------------------------------------------------------ */
    /*  Lectura desde disco                                               */
    /* ------------------------------------------------------------------ */

    private static Series readSeries(Path dir) {
        String namespace = dir.getFileName().toString();
        // A missing or unreadable series.json is not fatal: an empty SeriesJson is used, so the
        // series falls back to all the defaults in fromSnapshot.
        SeriesJson snapshot = readJson(dir.resolve("series.json"), SeriesJson.class);
        if (snapshot == null) {
            snapshot = new SeriesJson();
        }
        // categories.json y cards.json, si existen, sustituyen a lo del manifiesto.
        String[] categories = readJson(dir.resolve("categories.json"), String[].class);
        if (categories != null) {
            // A present categories.json replaces the manifest list entirely rather than merging
            // with it; cards.json below works the same way.
            snapshot.categories = Arrays.asList(categories);
        }
        CardJsonModel[] cards = readJson(dir.resolve("cards.json"), CardJsonModel[].class);
        if (cards != null) {
            snapshot.cards = Arrays.asList(cards);
        }
        Series series = fromSnapshot(namespace, snapshot);
        Cromatica.LOGGER.info("Serie '{}' cargada con {} carta(s).", namespace, series.size());
        return series;
    }

    /**
     * Returns null both when the file is absent and when reading or parsing fails, so callers
     * cannot tell the two apart and treat both as "use the other source".
     */
    private static <T> T readJson(Path path, Class<T> type) {
        if (!Files.isRegularFile(path)) {
            return null;
        }
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, type);
        } catch (Exception e) {
            // Only the message is logged, without the stack trace, and any exception type is
            // swallowed here.
            Cromatica.LOGGER.error("No se pudo leer {}: {}", path, e.getMessage());
            return null;
        }
    }

    /* ------------------------------------------------------------------ */
    /*  SeriesJson <-> Series                                             */
    /* ------------------------------------------------------------------ */

    public static Series fromSnapshot(String namespace, SeriesJson raw) {
        // Builds a Series from a snapshot; invalid packs, default sources and cards are each
        // logged and skipped one at a time, so one bad entry never discards the whole series.
        Series series = new Series(namespace);
        series.setDisplayName(raw.display_name);
        series.setOwner(raw.owner);
        series.setOwnerName(raw.owner_name);
        if (raw.cover != null) series.setCoverImage(raw.cover);
        if (raw.background != null) series.setBackgroundImage(raw.background);
        if (raw.back != null) series.setDefaultBack(raw.back);
        // Missing grid sizes default to 3 columns by 2 rows, so a snapshot with only cols=4 gives
        // a 4x2 grid.
        series.setGrid(raw.cols != null ? raw.cols : 3, raw.rows != null ? raw.rows : 2);

        if (raw.categories != null) {
            for (String category : raw.categories) {
                series.addCategory(category);
            }
        }
        if (raw.packs != null) {
            for (SeriesJson.PackJson pack : raw.packs) {
                try {
                    // Packs without a usable id are dropped silently, since the id is the map key.
                    if (pack.id == null || pack.id.isBlank()) {
                        continue;
                    }
                    series.getPacks().put(pack.id, new PackDef(
                            pack.id,
                            orDefault(pack.name, pack.id),
                            orDefault(pack.style, "default"),
                            Rarity.fromJsonKey(orDefault(pack.rarity, "common")),
                            pack.fixed,
                            pack.filler_count == null ? 0 : pack.filler_count,
                            Rarity.fromJsonKey(orDefault(pack.filler_rarity, "common")),
                            sourcesFromJson(pack.sources)));
                } catch (Exception e) {
                    Cromatica.LOGGER.error("Sobre invalido en la serie '{}': {}", namespace, e.getMessage());
                }
            }
        }
        if (raw.default_sources != null) {
            for (Map.Entry<String, List<SeriesJson.SourceJson>> entry : raw.default_sources.entrySet()) {
                try {
                    // Result discarded: the call only checks the key, so a key that makes it throw
                    // is caught below and the whole entry is skipped.
                    Rarity.fromJsonKey(entry.getKey());
                    // Keys are stored lower-cased with the root locale, so "Rare" and "rare" end
                    // up under the same key "rare".
                    series.getDefaultSources().put(entry.getKey().toLowerCase(Locale.ROOT),
                            sourcesFromJson(entry.getValue()));
                } catch (Exception e) {
                    Cromatica.LOGGER.error("Obtencion invalida en la serie '{}': {}", namespace, e.getMessage());
                }
            }
        }
        if (raw.cards != null) {
            for (CardJsonModel cardJson : raw.cards) {
                try {
                    Card card = toCard(namespace, cardJson);
                    series.addCard(card);
                    // Each card's category is registered as well, so a category used by a card
                    // still appears even when categories.json omits it.
                    series.addCategory(card.category());
                } catch (Exception e) {
                    Cromatica.LOGGER.error("Carta invalida en la serie '{}': {}", namespace, e.getMessage());
                }
            }
        }
        return series;
    }

    /**
     * Full snapshot: metadata plus the category list and every card, the same shape fromSnapshot
     * reads back.
     */
    public static SeriesJson toSnapshot(Series series) {
        SeriesJson raw = toMetaJson(series);
        raw.categories = new ArrayList<>(series.getCategories());
        raw.cards = new ArrayList<>();
        for (Card card : series.getAllCards()) {
            raw.cards.add(toCardJson(card));
        }
        return raw;
    }

    /**
     * Everything except categories and cards, which is exactly what series.json holds on disk.
     */
    private static SeriesJson toMetaJson(Series series) {
        SeriesJson raw = new SeriesJson();
        raw.display_name = series.getDisplayName();
        raw.owner = series.getOwner();
        raw.owner_name = series.getOwnerName();
        raw.cover = series.getCoverImage();
        raw.background = series.getBackgroundImage();
        raw.back = series.getDefaultBack();
        raw.cols = series.getCols();
        raw.rows = series.getRows();
        raw.packs = new ArrayList<>();
        for (PackDef pack : series.getPacks().values()) {
            SeriesJson.PackJson packJson = new SeriesJson.PackJson();
            packJson.id = pack.id();
            packJson.name = pack.name();
            packJson.style = pack.style();
            packJson.rarity = pack.rarity().getJsonKey();
            // Fixed cards and filler settings are written only for special packs; ordinary packs
            // leave those fields null in the JSON.
            if (pack.isSpecial()) {
                packJson.fixed = new ArrayList<>(pack.fixedCards());
                packJson.filler_count = pack.fillerCount();
                packJson.filler_rarity = pack.fillerRarity().getJsonKey();
            }
            packJson.sources = sourcesToJson(pack.sources());
            raw.packs.add(packJson);
        }
        raw.default_sources = new LinkedHashMap<>();
        for (Map.Entry<String, List<PackSource>> entry : series.getDefaultSources().entrySet()) {
            // Rarities whose source list is empty are left out so the file has no empty arrays.
            if (!entry.getValue().isEmpty()) {
                raw.default_sources.put(entry.getKey(), sourcesToJson(entry.getValue()));
            }
        }
        return raw;
    }

    private static List<PackSource> sourcesFromJson(List<SeriesJson.SourceJson> raws) {
        List<PackSource> sources = new ArrayList<>();
        if (raws == null) {
            return sources;
        }
        for (SeriesJson.SourceJson raw : raws) {
            // Null elements, for example from a trailing comma accepted by the lenient parser, are
            // skipped.
            if (raw == null) {
                continue;
            }
            // Each missing field gets a default: a source {} becomes type "chest", target "*",
            // chance 0.1, min 1, max 1, not player-only, and is then passed through sanitized.
            sources.add(new PackSource(
                    orDefault(raw.type, "chest"),
                    orDefault(raw.target, "*"),
                    raw.chance == null ? 0.1 : raw.chance,
                    raw.min == null ? 1 : raw.min,
                    raw.max == null ? 1 : raw.max,
                    raw.player_only != null && raw.player_only).sanitized());
        }
        return sources;
    }

    /**
     * Copies every field as is, with no defaults applied, so what was read and sanitized is
     * written back unchanged.
     */
    private static List<SeriesJson.SourceJson> sourcesToJson(List<PackSource> sources) {
        List<SeriesJson.SourceJson> raws = new ArrayList<>();
        for (PackSource source : sources) {
            SeriesJson.SourceJson raw = new SeriesJson.SourceJson();
            raw.type = source.type();
            raw.target = source.target();
            raw.chance = source.chance();
            raw.min = source.min();
            raw.max = source.max();
            raw.player_only = source.playerOnly();
            raws.add(raw);
        }
        return raws;
    }

    /* ------------------------------------------------------------------ */
    /*  Transferencia de red                                              */
    /* ------------------------------------------------------------------ */

    /** Snapshot JSON completo, listo para viajar en un paquete de red. */
    public static String toNetworkJson(Series series) {
        // Produces the same snapshot that applyRemote expects on the receiving side.
        return GSON.toJson(toSnapshot(series));
    }

    /** Aplica (o quita) en memoria una serie recibida del servidor. No toca el disco. */
    public static void applyRemote(String namespace, String json) {
        // A null or empty payload means the sender no longer has this series, so it is removed
        // locally.
        if (json == null || json.isEmpty()) {
            SERIES.remove(namespace);
            return;
        }
        try {
            // Any failure while parsing or converting leaves the previously applied entry for this
            // namespace untouched.
            SeriesJson raw = GSON.fromJson(json, SeriesJson.class);
            SERIES.put(namespace, fromSnapshot(namespace, raw));
        } catch (Exception e) {
            Cromatica.LOGGER.error("Snapshot de serie '{}' invalido: {}", namespace, e.getMessage());
        }
    }

    /* ------------------------------------------------------------------ */
    /*  Escritura a disco                                                 */
    /* ------------------------------------------------------------------ */

    public static void saveMeta(Series series) throws IOException {
        // Writes only series.json; categories and cards are saved separately so an edit touches
        // just the file it changed.
        Path dir = seriesRoot().resolve(series.getNamespace());
        writeAtomic(dir.resolve("series.json"), PRETTY.toJson(toMetaJson(series)));
    }

    public static void saveCategories(Series series) throws IOException {
        Path dir = seriesRoot().resolve(series.getNamespace());
        writeAtomic(dir.resolve("categories.json"), PRETTY.toJson(series.getCategories()));
    }

    public static void saveCards(Series series) throws IOException {
        // Cards are written in the order getAllCards returns them.
        Path dir = seriesRoot().resolve(series.getNamespace());
        List<CardJsonModel> cards = new ArrayList<>();
        for (Card card : series.getAllCards()) {
            cards.add(toCardJson(card));
        }
        writeAtomic(dir.resolve("cards.json"), PRETTY.toJson(cards));
    }

    public static void saveAll(Series series) throws IOException {
        // Files are written one after another; if one throws, the later files are not written and
        // disk may mix new and old data.
        saveMeta(series);
        saveCategories(series);
        saveCards(series);
    }

    /** Publica una serie en el manager, sustituyendo la del mismo namespace. */
    public static void register(Series series) {
        // Memory only: nothing is written to disk here, so callers that want persistence must also
        // call a save method.
        SERIES.put(series.getNamespace(), series);
    }

    public static void remove(String namespace) {
        SERIES.remove(namespace);
    }

    private static void writeAtomic(Path file, String content) throws IOException {
        // Creates the series folder on first save, so a new series needs no folder prepared by
        // hand.
        Files.createDirectories(file.getParent());
        // Content goes to a sibling .tmp file first and replaces the target only once fully
        // written, so a failed write leaves the previous file in place.
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        Files.writeString(tmp, content, StandardCharsets.UTF_8);
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
    }

    /* ------------------------------------------------------------------ */
    /*  CardJsonModel <-> Card                                            */
    /* ------------------------------------------------------------------ */

    public static CardJsonModel toCardJson(Card card) {
        CardJsonModel raw = new CardJsonModel();
        // The id is stored in its "namespace:path" string form, which toCard parses back.
        raw.card_id = card.cardId().toString();
        raw.name = card.name();
        raw.description = card.description();
        raw.rarity = card.rarity().getJsonKey();
        raw.collection_number = card.collectionNumber();
        raw.category = card.category();

        AppearanceJsonModel appearance = new AppearanceJsonModel();
        appearance.background = card.appearance().background();
        appearance.back = card.appearance().back();
        appearance.variant = card.appearance().variant().getJsonKey();
        // Subject fields are written only when the appearance has a subject, matching
        // toAppearance, where both are either set or absent.
        if (card.appearance().hasSubject()) {
            appearance.subject_type = card.appearance().subjectType().getJsonKey();
            appearance.subject_id = card.appearance().subjectId().toString();
        }
        // Solo se escriben banderas/transform no triviales: cards.json queda limpio.
        if (!card.appearance().textOverlay()) {
            // Only false is written; a missing text_overlay reads back as true in toAppearance, so
            // true round-trips without appearing in the file.
            appearance.text_overlay = false;
        }
        SubjectTransform t = card.appearance().subjectTransform();
        // A transform equal to DEFAULT is omitted, and toTransform returns DEFAULT for a missing
        // one, so the round trip keeps it.
        if (t != null && !t.equals(SubjectTransform.DEFAULT)) {
            AppearanceJsonModel.SubjectTransformJson tj =
                    new AppearanceJsonModel.SubjectTransformJson();
            tj.x = t.x();
            tj.y = t.y();
            tj.scale = t.scale();
            tj.yaw = t.yaw();
            tj.pitch = t.pitch();
            tj.crop = t.crop();
            appearance.subject_transform = tj;
        }
        raw.appearance = appearance;
        return raw;
    }

    public static Card toCard(String seriesNamespace, CardJsonModel raw) {
        // Throwing here rejects the whole card; fromSnapshot catches it and logs the card as
        // invalid.
        if (raw.card_id == null || raw.card_id.isBlank()) {
            throw new IllegalArgumentException("card_id es obligatorio");
        }
        // parse throws on a malformed id, which also ends up in fromSnapshot's catch.
        ResourceLocation cardId = ResourceLocation.parse(raw.card_id);
        // A mismatch is only warned about, so a card with id "other:x" inside folder "mine" still
        // loads under its own id.
        if (!cardId.getNamespace().equals(seriesNamespace)) {
            // Se respeta el card_id, pero dejamos constancia del desajuste.
            Cromatica.LOGGER.warn("El card_id '{}' no coincide con la carpeta de su serie '{}'.",
                    raw.card_id, seriesNamespace);
        }
        if (raw.name == null || raw.name.isBlank()) {
            throw new IllegalArgumentException("name es obligatorio para " + raw.card_id);
        }
        Rarity rarity = Rarity.fromJsonKey(raw.rarity);
        CardAppearance appearance = toAppearance(raw);
        // Optional text fields fall back to empty description, collection number "000" and
        // category "Uncategorized"; blank strings count as missing.
        return new Card(
                cardId,
                raw.name,
                orDefault(raw.description, ""),
                rarity,
                orDefault(raw.collection_number, "000"),
                appearance,
                orDefault(raw.category, "Uncategorized"));
    }

    private static CardAppearance toAppearance(CardJsonModel raw) {
        if (raw.appearance == null) {
            // No appearance block gives default background and back with the IRON variant, through
            // the constructor without subject or transform.
            return new CardAppearance("default", "default", Variant.IRON);
        }
        Variant variant = raw.appearance.variant == null
                ? Variant.IRON
                : Variant.fromJsonKey(raw.appearance.variant);

        // Modelo 3D opcional: un tipo conocido exige un id valido; si no, se degrada
        // a sin asignar (con warning) antes que hacer fallar la carta entera.
        SubjectType subjectType = null;
        ResourceLocation subjectId = null;
        String rawType = raw.appearance.subject_type;
        if (rawType != null && !rawType.isBlank()) {
            try {
                // An unknown subject type is logged and treated as no subject instead of failing
                // the card.
                subjectType = SubjectType.fromJsonKey(rawType);
            } catch (IllegalArgumentException e) {
                Cromatica.LOGGER.warn("Carta '{}': {}", raw.card_id, e.getMessage());
            }
            if (subjectType != null) {
                String rawId = raw.appearance.subject_id;
                if (rawId == null || rawId.isBlank()) {
                    Cromatica.LOGGER.warn("Carta '{}' declara subject_type '{}' pero no subject_id. "
                            + "No se mostrara modelo.", raw.card_id, rawType);
                    // Resetting the type keeps the rule that subjectType and subjectId are either
                    // both set or both null.
                    subjectType = null;
                } else {
                    // tryParse returns null instead of throwing, so a bad id such as "Bad Id!"
                    // only downgrades the card to no model.
                    subjectId = ResourceLocation.tryParse(rawId);
                    if (subjectId == null) {
                        Cromatica.LOGGER.warn("Carta '{}': subject_id invalido '{}' "
                                + "(formato esperado: namespace:id).", raw.card_id, rawId);
                        subjectType = null;
                    }
                }
            }
        }
        // Background and back default to "default"; text overlay is on unless explicitly false.
        return new CardAppearance(
                orDefault(raw.appearance.background, "default"),
                orDefault(raw.appearance.back, "default"),
                variant,
                subjectType,
                subjectId,
                raw.appearance.text_overlay == null || raw.appearance.text_overlay,
                toTransform(raw.appearance.subject_transform));
    }

    /**
     * Missing transform fields default to position 0,0, scale 1, no rotation and no crop, and the
     * result is then clamped.
     */
    private static SubjectTransform toTransform(AppearanceJsonModel.SubjectTransformJson raw) {
        if (raw == null) {
            return SubjectTransform.DEFAULT;
        }
        return new SubjectTransform(
                raw.x == null ? 0f : raw.x,
                raw.y == null ? 0f : raw.y,
                raw.scale == null ? 1f : raw.scale,
                raw.yaw == null ? 0f : raw.yaw,
                raw.pitch == null ? 0f : raw.pitch,
                raw.crop != null && raw.crop).clamped();
    }

    private static String orDefault(String value, String fallback) {
        // Blank counts as missing: "  " and null both yield the fallback.
        return (value != null && !value.isBlank()) ? value : fallback;
    }

    /* ------------------------------------------------------------------ */
    /*  Acceso                                                            */
    /* ------------------------------------------------------------------ */

    public static Map<String, Series> getAllSeries() {
        // Returns the live registry map itself, so changes made through it change the registry.
        return SERIES;
    }

    public static Series getSeries(String namespace) {
        // Null when no series is registered under that namespace.
        return SERIES.get(namespace);
    }
}

/*
 * Server-side handler for the in-game editor: it checks permissions, validates client JSON and
 * image chunks, changes the in-memory Series held by SeriesManager, writes the change to disk and
 * then broadcasts it. handleAction parses the JSON payload and dispatches by action name to one
 * private method per operation. Each of those resolves the target series through editableSeries,
 * validates every field, mutates, saves, calls SeriesSync.broadcast and finally answers the sender
 * with reply. Validation failures are thrown as IllegalArgumentException and turned into an error
 * reply by handleAction. Image uploads arrive separately through handleImageChunk, which collects
 * ordered chunks per player in the static UPLOADS map until the last chunk triggers finishUpload.
 */
package org.obdavo.cromatica.data.edit;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.obdavo.cromatica.Cromatica;
import org.obdavo.cromatica.config.CromaticaConfig;
import org.obdavo.cromatica.data.assets.ImageKind;
import org.obdavo.cromatica.data.assets.ImageStore;
import org.obdavo.cromatica.data.card.Card;
import org.obdavo.cromatica.data.card.Rarity;
import org.obdavo.cromatica.data.card.SubjectType;
import org.obdavo.cromatica.data.card.json.AppearanceJsonModel;
import org.obdavo.cromatica.data.card.json.CardJsonModel;
import org.obdavo.cromatica.data.series.PackDef;
import org.obdavo.cromatica.data.series.PackSource;
import org.obdavo.cromatica.data.series.Series;
import org.obdavo.cromatica.data.series.SeriesManager;
import org.obdavo.cromatica.network.ClientboundEditorInfoPayload;
import org.obdavo.cromatica.network.ClientboundEditorResultPayload;
import org.obdavo.cromatica.network.ClientboundImageUpdatedPayload;
import org.obdavo.cromatica.network.SeriesSync;

/**
 * Servicio del editor in-game (server side). Toda accion que muta series, cartas,
 * sobres o imagenes pasa por aqui:
 * <ul>
 *   <li>Permiso: operador (nivel {@code editor_op_level}) o, si
 *       {@code allow_player_creation} esta activo, el dueno de la serie (y cualquiera
 *       si se permite crear series).</li>
 *   <li>Toda entrada del cliente se valida (longitudes, ids, rangos, tipos) antes de
 *       tocar disco o memoria.</li>
 *   <li>Tras cada mutacion se guarda en disco y se sincroniza.</li>
 * </ul>
 */
public final class EditorService {

    /**
     * Shared Gson, used only by saveCard to map the card JSON onto CardJsonModel.
     */
    private static final Gson GSON = new Gson();
    /**
     * Series ids are 2 to 24 lowercase letters, digits or underscores, checked after lowercasing
     * in createSeries; 'config' is rejected separately there.
     */
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9_]{2,24}");
    /**
     * Cap on the raw length of a pack's fixed card array, checked before duplicates are removed.
     */
    private static final int MAX_FIXED_CARDS = 30;
    /**
     * Upper bound that savePack clamps filler_count to; values below zero become 0.
     */
    private static final int MAX_FILLER = 30;
    /** Id local de una carta/sobre dentro de su serie. */
    private static final Pattern LOCAL_ID = Pattern.compile("[a-z0-9_]{1,32}");
    /** Subidas de imagen en curso, por jugador y clave ({@code kind/id}). */
    private static final Map<UUID, Map<String, PendingUpload>> UPLOADS = new HashMap<>();

    /**
     * Collects one image upload: bytes holds the chunks appended so far and nextIndex the chunk
     * index expected next, so a gap or a repeated chunk is detected.
     */
    private static final class PendingUpload {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int nextIndex = 0;
    }

    /**
     * Holds only static members and is never instantiated.
     */
    private EditorService() {
    }

    // ---- permisos ---------------------------------------------------------------

    /** Administrador (operador con el nivel configurado). */
    public static boolean isAdmin(ServerPlayer player) {
        // The other permission checks build on this one; an admin passes every ownership and limit
        // check in this class.
        return player.hasPermissions(CromaticaConfig.EDITOR_OP_LEVEL.get());
    }

    /** Puede abrir el editor (algo puede gestionar). */
    public static boolean canOpenEditor(ServerPlayer player) {
        // Only gates entry: with allow_player_creation on, any player passes here, and ownership
        // of a given series is enforced later by canEdit.
        return isAdmin(player) || CromaticaConfig.ALLOW_PLAYER_CREATION.get();
    }

    /** Puede editar ESTA serie concreta. */
    public static boolean canEdit(ServerPlayer player, Series series) {
        if (isAdmin(player)) {
            return true;
        }
        // A series with an empty owner string is editable only by admins; otherwise the stored
        // owner must equal the player's UUID text exactly.
        return CromaticaConfig.ALLOW_PLAYER_CREATION.get()
                && !series.getOwner().isEmpty()
                && series.getOwner().equals(player.getUUID().toString());
    }

    /** Series que posee este jugador. */
    private static int ownedCount(ServerPlayer player) {
        // Counts by scanning every loaded series on each call.
        int count = 0;
        for (Series series : SeriesManager.getAllSeries().values()) {
            if (series.getOwner().equals(player.getUUID().toString())) {
                count++;
            }
        }
        return count;
    }

    /** Series que aun puede crear respetando {@code max_series_per_player} (admin: ilimitado). */
    private static int seriesSlotsLeft(ServerPlayer player) {
        // Admins get 999 whatever they own; others get the config limit minus owned series,
        // floored at 0, e.g. a limit of 3 with 5 owned gives 0, not -2.
        return isAdmin(player) ? 999 : Math.max(0, CromaticaConfig.MAX_SERIES_PER_PLAYER.get() - ownedCount(player));
    }

    // ---- canales ----------------------------------------------------------------

    /** Manda al jugador los ids de las imagenes disponibles y los limites del editor. */
    public static void sendInfo(ServerPlayer player, boolean open) {
        // LinkedHashMap keeps the image kinds in ImageKind.values() order for the client.
        Map<String, List<String>> assets = new LinkedHashMap<>();
        for (ImageKind kind : ImageKind.values()) {
            assets.put(kind.key(), ImageStore.list(kind));
        }
        // Admins are sent fixed card and pack limits of 2000 and 200 instead of the config values;
        // open is passed through unchanged, and every call in this class passes false.
        PacketDistributor.sendToPlayer(player, new ClientboundEditorInfoPayload(
                open,
                isAdmin(player),
                isAdmin(player) ? 2000 : CromaticaConfig.MAX_CARDS_PER_SERIES.get(),
                isAdmin(player) ? 200 : CromaticaConfig.MAX_PACKS_PER_SERIES.get(),
                CromaticaConfig.MAX_IMAGE_BYTES.get(),
                seriesSlotsLeft(player),
                assets,
                canEditSources(player)));
    }

    /** Definir como se obtienen los sobres: admin o {@code allow_player_sources}. */
    public static boolean canEditSources(ServerPlayer player) {
        // Checked again inside saveSources after ownership, so an owner without this right is
        // still refused there.
        return isAdmin(player) || CromaticaConfig.ALLOW_PLAYER_SOURCES.get();
    }

    private static void reply(ServerPlayer player, boolean ok, String message) {
        // Every action and upload answers its sender through this one payload, with ok false
        // carrying the error text.
        PacketDistributor.sendToPlayer(player, new ClientboundEditorResultPayload(ok, message));
    }

    // ---- acciones ---------------------------------------------------------------

    public static void handleAction(ServerPlayer player, String action, String json) {
        // Checked before the JSON is parsed, so refused players never reach any mutation.
        if (!canOpenEditor(player)) {
            reply(player, false, "No tienes permiso para usar el editor de Cromatica.");
            return;
        }
        try {
            // A null or blank payload becomes an empty object, so refresh needs no body; a JSON
            // value that is not an object makes getAsJsonObject throw IllegalStateException, which
            // is reported below.
            JsonObject data = json == null || json.isBlank() ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
            switch (action) {
                case "refresh" -> sendInfo(player, false);
                case "create_series" -> createSeries(player, data);
                case "update_series" -> updateSeries(player, data);
                case "delete_series" -> deleteSeries(player, data);
                case "save_card" -> saveCard(player, data);
                case "delete_card" -> deleteCard(player, data);
                case "save_pack" -> savePack(player, data);
                case "delete_pack" -> deletePack(player, data);
                case "save_sources" -> saveSources(player, data);
                default -> reply(player, false, "Accion desconocida: " + action);
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            // Validation errors from the handlers carry player-facing messages, so their text is
            // sent back as is.
            reply(player, false, e.getMessage());
        } catch (Exception e) {
            // Anything else, such as an IOException from saving or malformed JSON, is logged with
            // its stack trace and the player gets only a generic message.
            Cromatica.LOGGER.error("Error en la accion del editor '{}' de {}", action, player.getName().getString(), e);
            reply(player, false, "Error interno al ejecutar la accion (revisa el log del servidor).");
        }
    }

    // ---- helpers ----------------------------------------------------------------

    private static String str(JsonObject o, String key) {
        // Returns null for both a missing key and an explicit JSON null; other values go through
        // getAsString, so a number arrives as its text.
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Series editableSeries(ServerPlayer player, String namespace) {
        // A null namespace is reported as a missing series; both failures throw, so callers never
        // receive null.
        Series series = namespace == null ? null : SeriesManager.getSeries(namespace);
        if (series == null) {
            throw new IllegalArgumentException("La serie '" + namespace + "' no existe.");
        }
        if (!canEdit(player, series)) {
            throw new IllegalArgumentException("No eres el dueno de la serie '" + namespace + "'.");
        }
        return series;
    }

    private static String cleanText(String value, int maxLength, String what) {
        // Null counts as empty and the limit is measured after stripping surrounding whitespace,
        // so padding cannot push a value over the limit.
        String s = value == null ? "" : value.strip();
        if (s.length() > maxLength) {
            throw new IllegalArgumentException(what + " es demasiado largo (maximo " + maxLength + " caracteres).");
        }
        return s;
    }

    // ---- series -----------------------------------------------------------------

    private static void createSeries(ServerPlayer player, JsonObject data) throws IOException {
        // Lowercased before matching, so 'MySet' becomes 'myset'; a missing ns becomes empty and
        // fails the pattern.
        String namespace = str(data, "ns") == null ? "" : str(data, "ns").toLowerCase(Locale.ROOT);
        if (!NAMESPACE.matcher(namespace).matches() || namespace.equals("config")) {
            throw new IllegalArgumentException("Id de serie invalido: usa 2-24 caracteres a-z, 0-9 o _ (no 'config').");
        }
        // Also checks the folder on disk, so a directory whose series is not loaded still blocks
        // reuse of the id.
        if (SeriesManager.getSeries(namespace) != null
                || Files.exists(SeriesManager.seriesRoot().resolve(namespace))) {
            throw new IllegalArgumentException("Ya existe una serie con id '" + namespace + "'.");
        }
        // Checked after id validation, so a bad id is reported before the quota.
        if (seriesSlotsLeft(player) <= 0) {
            throw new IllegalArgumentException("Alcanzaste el maximo de series que puedes crear ("
                    + CromaticaConfig.MAX_SERIES_PER_PLAYER.get() + ").");
        }
        Series series = new Series(namespace);
        // An empty or all-whitespace display name falls back to the namespace.
        series.setDisplayName(cleanText(str(data, "display_name"), 32, "El nombre"));
        if (series.getDisplayName().isEmpty()) {
            series.setDisplayName(namespace);
        }
        series.setOwner(player.getUUID().toString());
        series.setOwnerName(player.getGameProfile().getName());
        series.setCoverImage("default");
        series.setBackgroundImage("default");
        // Seccion base para que las cartas tengan donde caer.
        series.addCategory("General");
        // Written to disk before registering, so if saveAll throws, the series never appears in
        // memory or on clients.
        SeriesManager.saveAll(series);
        SeriesManager.register(series);
        // Broadcast, then refresh the creator's info so the remaining slot count they see goes
        // down.
        SeriesSync.broadcast(player.getServer(), namespace);
        sendInfo(player, false);
        reply(player, true, "Serie '" + namespace + "' creada.");
    }

    private static void updateSeries(ServerPlayer player, JsonObject data) throws IOException {
        Series series = editableSeries(player, str(data, "ns"));
        // Each property changes only when its key is present, so a partial payload leaves the
        // others untouched.
        if (data.has("display_name")) {
            String name = cleanText(str(data, "display_name"), 32, "El nombre");
            series.setDisplayName(name.isEmpty() ? series.getNamespace() : name);
        }
        if (data.has("cover")) {
            series.setCoverImage(checkImageRef(str(data, "cover")));
        }
        if (data.has("background")) {
            series.setBackgroundImage(checkImageRef(str(data, "background")));
        }
        if (data.has("back")) {
            series.setDefaultBack(checkImageRef(str(data, "back")));
        }
        // Either grid dimension may be sent alone and the other keeps its current value, e.g. cols
        // 6 on a 5x4 grid gives setGrid(6, 4).
        if (data.has("cols") || data.has("rows")) {
            int cols = data.has("cols") ? data.get("cols").getAsInt() : series.getCols();
            int rows = data.has("rows") ? data.get("rows").getAsInt() : series.getRows();
            series.setGrid(cols, rows);
        }
        // Only the metadata is saved here; cards and categories are not rewritten.
        SeriesManager.saveMeta(series);
        SeriesSync.broadcast(player.getServer(), series.getNamespace());
        reply(player, true, "Serie actualizada.");
    }

    /** Una referencia de imagen enviada por el editor debe ser {@code default} u otro id seguro. */
    private static String checkImageRef(String id) {
        // The default check runs on the raw value before normalizeId; any other value must pass
        // isSafeId after normalization or the whole action is rejected.
        if (ImageKind.isDefault(id)) {
            return "default";
        }
        String clean = ImageKind.normalizeId(id);
        if (!ImageKind.isSafeId(clean)) {
            throw new IllegalArgumentException("Id de imagen invalido: " + id);
        }
        return clean;
    }

    private static void deleteSeries(ServerPlayer player, JsonObject data) throws IOException {
        Series series = editableSeries(player, str(data, "ns"));
        String namespace = series.getNamespace();
        Path dir = SeriesManager.seriesRoot().resolve(namespace);
        // The folder is deleted before the series is dropped from SeriesManager; if a delete
        // throws, the IOException aborts and the series stays registered.
        if (Files.isDirectory(dir)) {
            try (Stream<Path> walk = Files.walk(dir)) {
                // Files.walk lists a directory before its contents; reverse order puts children
                // first, so each directory is already empty when its own delete runs.
                for (Path path : (Iterable<Path>) walk.sorted(Comparator.reverseOrder())::iterator) {
                    Files.deleteIfExists(path);
                }
            }
        }
        // Broadcast after removal so clients learn the namespace is gone, and sendInfo returns a
        // creation slot to the owner.
        SeriesManager.remove(namespace);
        SeriesSync.broadcast(player.getServer(), namespace);
        sendInfo(player, false);
        // Las imagenes se conservan (cualquier otra serie podria usarlas).
        reply(player, true, "Serie '" + namespace + "' eliminada. Las imagenes se conservan por si otras series las usan.");
    }

    // ---- cartas -----------------------------------------------------------------

    private static void saveCard(ServerPlayer player, JsonObject data) throws IOException {
        Series series = editableSeries(player, str(data, "ns"));
        String namespace = series.getNamespace();
        // Maps the nested card object onto the model; a missing card key gives null and is
        // rejected below.
        CardJsonModel raw = GSON.fromJson(data.get("card"), CardJsonModel.class);
        if (raw == null) {
            throw new IllegalArgumentException("Falta la carta.");
        }
        // El id local se fuerza a la serie que se edita (no se puede suplantar otra).
        String localId = raw.card_id == null ? "" : raw.card_id.toLowerCase(Locale.ROOT).trim();
        // A prefixed id must name this series: for ns 'myset', 'MySet:Dragon' lowercases to
        // 'myset:dragon' and keeps 'dragon', while 'other:dragon' is refused; an unprefixed id is
        // taken as the local part.
        if (localId.contains(":")) {
            String[] parts = localId.split(":", 2);
            if (!parts[0].equals(namespace)) {
                throw new IllegalArgumentException("El card_id debe pertenecer a la serie '" + namespace + "'.");
            }
            localId = parts[1];
        }
        if (!LOCAL_ID.matcher(localId).matches()) {
            throw new IllegalArgumentException("Id de carta invalido: usa 1-32 caracteres a-z, 0-9 o _.");
        }
        // The stored id is rebuilt from this series' namespace plus the pattern-checked local
        // part, so the parse below sees only validated text.
        raw.card_id = namespace + ":" + localId;
        ResourceLocation cardId = ResourceLocation.parse(raw.card_id);

        // Each text field is stripped and length-checked; an empty category becomes General, the
        // same section createSeries adds.
        raw.name = cleanText(raw.name, 40, "El nombre");
        if (raw.name.isEmpty()) {
            throw new IllegalArgumentException("La carta necesita un nombre.");
        }
        raw.description = cleanText(raw.description, 600, "La descripcion");
        raw.category = cleanText(raw.category, 32, "La categoria");
        if (raw.category.isEmpty()) {
            raw.category = "General";
        }
        raw.collection_number = cleanText(raw.collection_number, 6, "El numero");
        // New means no card with this id exists yet; the card cap applies only to new cards, so
        // existing ones can still be edited at the limit.
        boolean isNew = series.getCard(cardId).isEmpty();
        if (isNew && !isAdmin(player) && series.size() >= CromaticaConfig.MAX_CARDS_PER_SERIES.get()) {
            throw new IllegalArgumentException("Esta serie ya tiene el maximo de cartas ("
                    + CromaticaConfig.MAX_CARDS_PER_SERIES.get() + ").");
        }
        // Cartas nuevas reciben el siguiente numero; las existentes conservan el suyo.
        if (raw.collection_number.isEmpty()) {
            // Zero-padded to three digits, e.g. 7 becomes '007'; an edited card sent with a blank
            // number keeps its stored one.
            raw.collection_number = isNew ? String.format("%03d", nextCollectionNumber(series))
                    : series.getCard(cardId).get().collectionNumber();
        }

        if (raw.appearance == null) {
            raw.appearance = new AppearanceJsonModel();
        }
        // Both image references go through checkImageRef, so an invalid id rejects the whole card.
        raw.appearance.background = checkImageRef(raw.appearance.background);
        raw.appearance.back = checkImageRef(raw.appearance.back);
        // A missing or blank variant defaults to iron.
        if (raw.appearance.variant == null || raw.appearance.variant.isBlank()) {
            raw.appearance.variant = "iron";
        }
        // Sujeto: metemos solo ids que existan de verdad en el registro de Minecraft
        // (asi el catalogo del jugador nunca puede reventar el render).
        String subjectType = raw.appearance.subject_type;
        // A blank or 'none' type clears both subject fields together, so no half-set subject is
        // stored.
        if (subjectType == null || subjectType.isBlank() || subjectType.equalsIgnoreCase("none")) {
            raw.appearance.subject_type = null;
            raw.appearance.subject_id = null;
        } else {
            SubjectType type = SubjectType.fromJsonKey(subjectType);
            // tryParse yields null for unparseable text instead of throwing, and a null id fails
            // the exists test, giving the same error as an unknown id.
            ResourceLocation subject = raw.appearance.subject_id == null ? null
                    : ResourceLocation.tryParse(raw.appearance.subject_id.trim());
            // The registry is chosen by subject type; the switch covers ITEM, BLOCK and ENTITY.
            boolean exists = subject != null && switch (type) {
                case ITEM -> BuiltInRegistries.ITEM.containsKey(subject);
                case BLOCK -> BuiltInRegistries.BLOCK.containsKey(subject);
                case ENTITY -> BuiltInRegistries.ENTITY_TYPE.containsKey(subject);
            };
            if (!exists) {
                throw new IllegalArgumentException("El id '" + raw.appearance.subject_id
                        + "' no es un " + type.getJsonKey() + " valido.");
            }
        }

        // The validated model is converted and stored in memory first, then its category is
        // registered, and both files are saved before broadcasting.
        Card card = SeriesManager.toCard(namespace, raw);
        series.putCard(card);
        series.addCategory(card.category());
        SeriesManager.saveCards(series);
        SeriesManager.saveCategories(series);
        SeriesSync.broadcast(player.getServer(), namespace);
        reply(player, true, "Carta '" + card.name() + "' guardada.");
    }

    private static int nextCollectionNumber(Series series) {
        // Takes the highest collection number that parses as an integer, skipping the rest, and
        // the card count, then adds one: numbers 001, 005 and abc with 3 cards give max(5, 3) + 1
        // = 6.
        int max = 0;
        for (Card card : series.getAllCards()) {
            try {
                max = Math.max(max, Integer.parseInt(card.collectionNumber().trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return Math.max(max, series.size()) + 1;
    }

    private static void deleteCard(ServerPlayer player, JsonObject data) throws IOException {
        // Here the id arrives fully qualified and its namespace picks the series, so ownership is
        // checked against the card's own namespace.
        ResourceLocation cardId = ResourceLocation.tryParse(str(data, "card_id") == null ? "" : str(data, "card_id"));
        if (cardId == null) {
            throw new IllegalArgumentException("card_id invalido.");
        }
        Series series = editableSeries(player, cardId.getNamespace());
        // removeCard reports whether anything was removed; a miss is an error and nothing is
        // saved.
        if (!series.removeCard(cardId)) {
            throw new IllegalArgumentException("La carta no existe.");
        }
        // Only the cards file is rewritten; categories are not pruned here.
        SeriesManager.saveCards(series);
        SeriesSync.broadcast(player.getServer(), series.getNamespace());
        reply(player, true, "Carta eliminada.");
    }

    // ---- sobres -----------------------------------------------------------------

    private static void savePack(ServerPlayer player, JsonObject data) throws IOException {
        Series series = editableSeries(player, str(data, "ns"));
        // getAsJsonObject returns null for a missing key, which is reported as a missing pack.
        JsonObject pack = data.getAsJsonObject("pack");
        if (pack == null) {
            throw new IllegalArgumentException("Falta el sobre.");
        }
        // Pack ids are lowercased and trimmed like card ids but stay local: a namespace prefix
        // fails the pattern.
        String id = str(pack, "id") == null ? "" : str(pack, "id").toLowerCase(Locale.ROOT).trim();
        if (!LOCAL_ID.matcher(id).matches()) {
            throw new IllegalArgumentException("Id de sobre invalido: usa 1-32 caracteres a-z, 0-9 o _.");
        }
        String name = cleanText(str(pack, "name"), 32, "El nombre del sobre");
        if (name.isEmpty()) {
            name = id;
        }
        // Missing rarity keys default to common, and the style must pass checkImageRef.
        Rarity rarity = Rarity.fromJsonKey(str(pack, "rarity") == null ? "common" : str(pack, "rarity"));
        String style = checkImageRef(str(pack, "style"));
        // The pack cap applies only when adding a new id, so existing packs can be saved again at
        // the limit.
        boolean isNew = !series.getPacks().containsKey(id);
        if (isNew && !isAdmin(player) && series.getPacks().size() >= CromaticaConfig.MAX_PACKS_PER_SERIES.get()) {
            throw new IllegalArgumentException("Esta serie ya tiene el maximo de sobres ("
                    + CromaticaConfig.MAX_PACKS_PER_SERIES.get() + ").");
        }

        List<String> fixed = new ArrayList<>();
        // A fixed value that is not an array is ignored and gives no fixed cards.
        JsonArray fixedArr = pack.has("fixed") && pack.get("fixed").isJsonArray() ? pack.getAsJsonArray("fixed") : null;
        if (fixedArr != null) {
            // The cap counts raw entries, before duplicates are dropped.
            if (fixedArr.size() > MAX_FIXED_CARDS) {
                throw new IllegalArgumentException("Un sobre especial admite como maximo " + MAX_FIXED_CARDS + " cartas fijas.");
            }
            for (JsonElement el : fixedArr) {
                // Entries must be full ids of cards in this series; duplicates are kept once in
                // first-seen order, e.g. [myset:a, myset:a, myset:b] becomes [myset:a, myset:b].
                ResourceLocation cardId = ResourceLocation.tryParse(el.getAsString());
                if (cardId == null || series.getCard(cardId).isEmpty()) {
                    throw new IllegalArgumentException("La carta fija '" + el.getAsString() + "' no existe en esta serie.");
                }
                if (!fixed.contains(cardId.toString())) {
                    fixed.add(cardId.toString());
                }
            }
        }
        // filler_count is clamped to 0..MAX_FILLER, e.g. 50 becomes 30 and -3 becomes 0; an absent
        // value means 0.
        int fillerCount = pack.has("filler_count")
                ? Math.max(0, Math.min(MAX_FILLER, pack.get("filler_count").getAsInt())) : 0;
        Rarity fillerRarity = Rarity.fromJsonKey(str(pack, "filler_rarity") == null ? "common" : str(pack, "filler_rarity"));

        // Conserva las fuentes que ya tuviese (se editan aparte).
        PackDef old = series.getPacks().get(id);
        // The pack is replaced whole, but the sources of the previous definition carry over
        // because saveSources edits them; a new pack starts with none.
        series.getPacks().put(id, new PackDef(id, name, style, rarity, fixed, fillerCount, fillerRarity,
                old == null ? List.of() : old.sources()));
        SeriesManager.saveMeta(series);
        SeriesSync.broadcast(player.getServer(), series.getNamespace());
        reply(player, true, "Sobre '" + name + "' guardado.");
    }

    private static void saveSources(ServerPlayer player, JsonObject data) throws IOException {
        Series series = editableSeries(player, str(data, "ns"));
        // Ownership is checked first, so a non-owner gets the ownership error and an owner lacking
        // source rights gets this one.
        if (!canEditSources(player)) {
            throw new IllegalArgumentException("En este servidor solo los administradores pueden definir como se obtienen los sobres.");
        }
        // A key starting with @ addresses the default sources for a rarity; any other key names a
        // pack id.
        String key = str(data, "pack") == null ? "" : str(data, "pack").toLowerCase(Locale.ROOT).trim();
        // A missing or non-array sources value means an empty list, which clears the rules.
        JsonArray arr = data.has("sources") && data.get("sources").isJsonArray() ? data.getAsJsonArray("sources") : new JsonArray();
        if (arr.size() > PackSource.MAX_PER_PACK) {
            throw new IllegalArgumentException("Maximo 8 formas de obtencion por sobre.");
        }
        List<PackSource> list = new ArrayList<>();
        for (JsonElement el : arr) {
            JsonObject o = el.getAsJsonObject();
            String type = str(o, "type");
            // Only mob and chest are accepted, compared case-sensitively.
            if (!"mob".equals(type) && !"chest".equals(type)) {
                throw new IllegalArgumentException("Tipo de obtencion invalido (usa mob o chest).");
            }
            // An empty target becomes the wildcard *.
            String target = cleanText(str(o, "target"), 100, "El objetivo");
            if (target.isEmpty()) {
                target = "*";
            }
            // Los comodines ('*') son validos, pero el resto debe ser un id parseable.
            if (!target.equals("*") && !target.replace("*", "").isEmpty()
                    && ResourceLocation.tryParse(target.endsWith("*") ? target.substring(0, target.length() - 1) + "x" : target) == null) {
                // Reached when the target is not made only of stars and does not parse; a single
                // trailing star is swapped for x first, so minecraft:zombie* is checked as
                // minecraft:zombiex, while a star elsewhere stays in the checked text.
                throw new IllegalArgumentException("Objetivo invalido: '" + target + "'.");
            }
            // Defaults are chance 0.1, min 1 and max equal to min; each rule then passes through
            // sanitized before being kept.
            double chance = o.has("chance") ? o.get("chance").getAsDouble() : 0.1;
            int min = o.has("min") ? o.get("min").getAsInt() : 1;
            int max = o.has("max") ? o.get("max").getAsInt() : min;
            boolean playerOnly = o.has("player_only") && o.get("player_only").getAsBoolean();
            list.add(new PackSource(type, target, chance, min, max, playerOnly).sanitized());
        }
        if (key.startsWith("@")) {
            // Regla general de una rareza.
            String rarityKey = key.substring(1);
            Rarity.fromJsonKey(rarityKey); // valida
            // An empty list removes the rarity's default entry instead of storing an empty rule
            // list.
            if (list.isEmpty()) {
                series.getDefaultSources().remove(rarityKey);
            } else {
                series.getDefaultSources().put(rarityKey, list);
            }
        } else {
            // For a pack key the pack must already exist, and withSources replaces only its
            // sources.
            PackDef def = series.getPacks().get(key);
            if (def == null) {
                throw new IllegalArgumentException("El sobre no existe.");
            }
            series.getPacks().put(key, def.withSources(list));
        }
        // Both branches change only metadata, so saveMeta alone persists them.
        SeriesManager.saveMeta(series);
        SeriesSync.broadcast(player.getServer(), series.getNamespace());
        reply(player, true, "Obtencion del sobre guardada (" + list.size() + " reglas).");
    }

    private static void deletePack(ServerPlayer player, JsonObject data) throws IOException {
        Series series = editableSeries(player, str(data, "ns"));
        String id = str(data, "id");
        // The id is used exactly as sent, without lowercasing or trimming, so it must match the
        // stored key.
        if (id == null || series.getPacks().remove(id) == null) {
            throw new IllegalArgumentException("El sobre no existe.");
        }
        SeriesManager.saveMeta(series);
        SeriesSync.broadcast(player.getServer(), series.getNamespace());
        reply(player, true, "Sobre eliminado.");
    }

    // ---- imagenes ---------------------------------------------------------------

    public static void handleImageChunk(ServerPlayer player, String kindKey, String id,
                                        int index, int total, byte[] data) {
        // Refused players are dropped with no reply.
        if (!canOpenEditor(player)) {
            return;
        }
        ImageKind kind = ImageKind.fromKey(kindKey);
        int maxBytes = CromaticaConfig.MAX_IMAGE_BYTES.get();
        // Largest accepted chunk count, derived from the byte limit: a limit of 100000 bytes gives
        // 100000 / 20000 + 2 = 7.
        int maxChunks = maxBytes / 20000 + 2;
        // Rejects an unknown kind, an id that isValidNewId refuses, and any index or total outside
        // 0 <= index < total <= maxChunks.
        if (kind == null || !ImageKind.isValidNewId(id) || total < 1 || total > maxChunks || index < 0 || index >= total) {
            reply(player, false, "Subida de imagen invalida.");
            return;
        }
        // Buffers are kept per player and per kind/id key, so one player can run several uploads
        // and players never share a buffer.
        Map<String, PendingUpload> mine = UPLOADS.computeIfAbsent(player.getUUID(), k -> new HashMap<>());
        String key = kind.key() + "/" + id;
        // Chunk 0 always starts a fresh buffer, discarding any unfinished upload under the same
        // key.
        if (index == 0) {
            mine.put(key, new PendingUpload());
        }
        PendingUpload upload = mine.get(key);
        // A chunk with no open upload, or whose index is not the one expected next, cancels the
        // upload; the client must restart from chunk 0.
        if (upload == null || upload.nextIndex != index) {
            mine.remove(key);
            reply(player, false, "La subida de la imagen llego desordenada; intentalo de nuevo.");
            return;
        }
        upload.bytes.writeBytes(data);
        upload.nextIndex++;
        // Size is checked after each append, so an oversized image is dropped as soon as the total
        // passes the limit.
        if (upload.bytes.size() > maxBytes) {
            mine.remove(key);
            reply(player, false, "La imagen supera el maximo de " + (maxBytes / 1024) + " KB.");
            return;
        }
        // total is not stored, so completion is decided by whichever chunk carries index total -
        // 1.
        if (index == total - 1) {
            // Removed before finishUpload, so the buffer is released even if validation or writing
            // fails.
            mine.remove(key);
            finishUpload(player, kind, id, upload.bytes.toByteArray());
        }
    }

    private static void finishUpload(ServerPlayer player, ImageKind kind, String id, byte[] png) {
        // validate returns an error message or null; any message is passed to the player as the
        // reason.
        String error = ImageStore.validate(kind, png, CromaticaConfig.MAX_IMAGE_BYTES.get());
        if (error != null) {
            reply(player, false, error);
            return;
        }
        // El id de la imagen debe llevar por prefijo el id de una serie que este
        // jugador posea (ej. {@code miserie_icon}; el mas largo gana, asi "aa" no
        // secuestra imagenes de "aaventuras"). Admin sin restriccion.
        if (!isAdmin(player)) {
            // Picks the series with the longest namespace that, followed by an underscore,
            // prefixes the id: with series aa and aa_b, id aa_b_icon matches both and aa_b wins,
            // so only the owner of aa_b may write it.
            Series owner = null;
            for (Series series : SeriesManager.getAllSeries().values()) {
                if (id.startsWith(series.getNamespace() + "_")
                        && (owner == null || series.getNamespace().length() > owner.getNamespace().length())) {
                    owner = series;
                }
            }
            // No matching series, or one the player cannot edit, refuses the write.
            if (owner == null || !canEdit(player, owner)) {
                reply(player, false, "El id de la imagen debe empezar con el id de una serie tuya (ej. miserie_" + id + ").");
                return;
            }
        }
        try {
            // A write failure is logged and reported, and no clients are notified.
            ImageStore.write(kind, id, png);
        } catch (IOException e) {
            Cromatica.LOGGER.error("No se pudo guardar la imagen {}/{}", kind.key(), id, e);
            reply(player, false, "No se pudo guardar la imagen en el servidor.");
            return;
        }
        // A todos los clientes, no solo a quien edita.
        PacketDistributor.sendToAllPlayers(new ClientboundImageUpdatedPayload(kind.key(), id));
        // After every client has been told the image changed, sendInfo refreshes the uploader's
        // image id lists.
        sendInfo(player, false);
        reply(player, true, "Imagen '" + id + "' guardada (" + (png.length / 1024) + " KB).");
    }

    /** Limpia el estado de subida del jugador. */
    public static void forget(ServerPlayer player) {
        // Drops every pending upload for the player; a later chunk with a non-zero index then
        // fails as out of order.
        UPLOADS.remove(player.getUUID());
    }
}

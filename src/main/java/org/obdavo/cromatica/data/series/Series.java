package org.obdavo.cromatica.data.series;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

import org.obdavo.cromatica.data.card.Card;
import org.obdavo.cromatica.data.card.Rarity;

/**
 * Serie coleccionable ya cargada en memoria.
 *
 * <p>Cada serie tiene un namespace; sus cartas se indexan por su
 * {@code cardId} completo (namespace + path).</p>
 */
public class Series {
    private final String namespace;
    /**
     * LinkedHashMap preserves insertion order, which getAllCards and getCardsByRarity rely on to
     * give a stable, declaration-ordered listing.
     */
    private final Map<ResourceLocation, Card> cardsById = new LinkedHashMap<>();
    private final List<String> categories = new ArrayList<>();
    private final Map<String, PackDef> packs = new LinkedHashMap<>();
    /** Drops por defecto de la serie, por clave. */
    private final Map<String, List<PackSource>> defaultSources = new LinkedHashMap<>();
    private String displayName = "";
    /** Linea de credito de autoria. */
    private String owner = "";
    /** Nombre de cuenta del dueño. */
    private String ownerName = "";
    /** Imagen de portada del album. */
    private String coverImage = "portadaserievanilla.png";
    /** Imagen de fondo de la vista de cartas. */
    private String backgroundImage = "fondoserievanilla.png";
    /** Dorso por defecto de la serie. */
    private String defaultBack = "default";
    /** Columnas y filas del grid de cartas: 1..5 x 1..3. */
    private int cols = 3;
    private int rows = 2;

    public Series(String namespace) {
        this.namespace = namespace;
    }

    public String getNamespace() {
        return namespace;
    }

    /** Nombre legible de la serie, o "" si no hay. */
    public String getDisplayName() {
        // A value made only of whitespace reads back as "", even though the setter stores it
        // unchanged.
        return displayName == null || displayName.isBlank() ? "" : displayName;
    }

    /** Asigna el nombre legible; null pasa a "". */
    public void setDisplayName(String displayName) {
        this.displayName = displayName == null ? "" : displayName;
    }

    /** Linea de credito de autoria, o "". */
    public String getOwner() {
        return owner;
    }

    /** Asigna la linea de credito; null pasa a "". */
    public void setOwner(String owner) {
        this.owner = owner == null ? "" : owner;
    }

    /** Nombre de cuenta del dueño, o "" si no hay. */
    public String getOwnerName() {
        return ownerName;
    }

    /** Asigna el nombre de cuenta del dueño; null pasa a "". */
    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName == null ? "" : ownerName;
    }

    /** Portada del album. */
    public String getCoverImage() {
        return coverImage;
    }

    /** Asigna la portada del album. */
    public void setCoverImage(String coverImage) {
        // Unlike the other setters, this accepts null without substituting a value.
        this.coverImage = coverImage;
    }

    /** Imagen de fondo de la vista de cartas. */
    public String getBackgroundImage() {
        return backgroundImage;
    }

    /** Asigna el fondo de la vista de cartas. */
    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    /** Dorso por defecto de la serie. */
    public String getDefaultBack() {
        return defaultBack;
    }

    /** Asigna el dorso por defecto. Vacio → "default". */
    public void setDefaultBack(String defaultBack) {
        // A blank back also falls back to "default", so the series always has a usable back id.
        this.defaultBack = defaultBack == null || defaultBack.isBlank() ? "default" : defaultBack;
    }

    /** Columnas del grid de cartas (1..5). */
    public int getCols() {
        return cols;
    }

    /** Filas del grid de cartas (1..3). */
    public int getRows() {
        return rows;
    }

    /** Asigna el grid, acotado a 1..5 x 1..3. */
    public void setGrid(int cols, int rows) {
        // Clamped on write, so cols and rows always stay within what SeriesLayout supports.
        this.cols = Math.max(1, Math.min(SeriesLayout.MAX_COLS, cols));
        this.rows = Math.max(1, Math.min(SeriesLayout.MAX_ROWS, rows));
    }

    /** Layout del grid a partir del {@code cols}/{@code rows} de esta serie. */
    public SeriesLayout getLayout() {
        return SeriesLayout.of(cols, rows);
    }

    /** Categorias de la serie. */
    public List<String> getCategories() {
        // Returns the live list, so changes made through it skip addCategory's de-duplication.
        return categories;
    }

    /** Anade una categoria si no existe ya (sin distinguir mayusculas) y no esta vacia. */
    public void addCategory(String category) {
        if (category == null || category.isBlank()) {
            return;
        }
        for (String existing : categories) {
            if (existing.equalsIgnoreCase(category)) {
                return;
            }
        }
        categories.add(category);
    }

    /** Tipos de sobre declarados por la serie, en orden de declaracion. */
    public Map<String, PackDef> getPacks() {
        // The live map is returned, so callers can add or replace packs directly.
        return packs;
    }

    /** Busca un sobre por su clave, o vacio si no existe. */
    public Optional<PackDef> getPack(String id) {
        return Optional.ofNullable(id == null ? null : packs.get(id));
    }

    /** Drops por defecto de la serie. */
    public Map<String, List<PackSource>> getDefaultSources() {
        return defaultSources;
    }

    /**
     * Lista de origenes de un sobre. Si la clave empieza por {@code @}
     * devuelve la lista por defecto con el resto de la clave. Vacia si no hay.
     */
    public List<PackSource> getSources(String packKey) {
        if (packKey != null && packKey.startsWith("@")) {
            // "@mobs" reads defaultSources under "mobs". An unknown key gives an immutable empty
            // list.
            return defaultSources.getOrDefault(packKey.substring(1), List.of());
        }
        PackDef pack = packKey == null ? null : packs.get(packKey);
        return pack == null ? List.of() : pack.sources();
    }

    /** Anade una carta, detectando colisiones de card_id. */
    public void addCard(Card card) {
        // Used for loading, where a repeated id is a data error. putCard is the overwrite path and
        // skips this check.
        if (cardsById.containsKey(card.cardId())) {
            throw new IllegalStateException(
                    "card_id duplicado dentro de la serie: " + card.cardId());
        }
        cardsById.put(card.cardId(), card);
    }

    /** Crea o sustituye una carta. */
    public void putCard(Card card) {
        cardsById.put(card.cardId(), card);
    }

    /** Elimina una carta; true si existia. */
    public boolean removeCard(ResourceLocation cardId) {
        return cardsById.remove(cardId) != null;
    }

    /** Busca una carta por id, o vacio si no existe. */
    public Optional<Card> getCard(ResourceLocation cardId) {
        return Optional.ofNullable(cardsById.get(cardId));
    }

    /** Todas las cartas de la serie, en orden de insercion. */
    public Collection<Card> getAllCards() {
        return cardsById.values();
    }

    /** Filtra las cartas de una rareza concreta. */
    public List<Card> getCardsByRarity(Rarity rarity) {
        // A fresh list on every call, with a full scan each time, so callers in loops pay O(n) per
        // call.
        List<Card> result = new ArrayList<>();
        for (Card card : cardsById.values()) {
            if (card.rarity() == rarity) {
                result.add(card);
            }
        }
        return result;
    }

    public int size() {
        return cardsById.size();
    }
}

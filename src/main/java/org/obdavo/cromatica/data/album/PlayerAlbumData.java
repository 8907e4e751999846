/*
 * Holds one player's album as an insertion-ordered map from card id to the set of variants
 * obtained. CODEC saves it as a map of id to variant list and rebuilds sets on load. markObtained
 * is the method that reports whether a variant is new, and getObtainedCount counts distinct cards,
 * not variants.
 */
package org.obdavo.cromatica.data.album;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.obdavo.cromatica.data.card.Variant;

public class PlayerAlbumData {

    public static final Codec<PlayerAlbumData> CODEC = Codec.unboundedMap(
        ResourceLocation.CODEC,
        Codec.list(Variant.CODEC)
    ).xmap(
        map -> {
            Map<ResourceLocation, Set<Variant>> converted = new LinkedHashMap<>();
            // Turning each saved list into a LinkedHashSet drops repeated variants while keeping
            // their first-seen order.
            map.forEach((k, v) -> converted.put(k, new LinkedHashSet<>(v)));
            return new PlayerAlbumData(converted);
        },
        data -> {
            Map<ResourceLocation, List<Variant>> converted = new LinkedHashMap<>();
            data.cards.forEach((k, v) -> converted.put(k, new ArrayList<>(v)));
            return converted;
        }
    );

    private final Map<ResourceLocation, Set<Variant>> cards;

    public PlayerAlbumData() {
        this.cards = new LinkedHashMap<>();
    }

    private PlayerAlbumData(Map<ResourceLocation, Set<Variant>> initial) {
        // Copies the decoded map into a new map instead of keeping the one passed in.
        this.cards = new LinkedHashMap<>(initial);
    }

    public boolean hasCard(ResourceLocation cardId) {
        return cards.containsKey(cardId);
    }

    public Set<Variant> getUnlockedVariants(ResourceLocation cardId) {
        // An unknown card yields an immutable empty set, so callers must not add to the result.
        return cards.getOrDefault(cardId, Collections.emptySet());
    }

    /** Devuelve true si esta variante de la carta no se habia obtenido antes. */
    public boolean markObtained(ResourceLocation cardId, Variant variant) {
        // E.g. the first call for card X with variant V creates the set and add returns true; a
        // second identical call returns false.
        Set<Variant> unlocked = cards.computeIfAbsent(cardId, k -> new LinkedHashSet<>());
        return unlocked.add(variant);
    }

    public void setDisplayedVariant(ResourceLocation cardId, Variant variant) {
        cards.computeIfAbsent(cardId, k -> new LinkedHashSet<>()).add(variant);
    }

    public int getObtainedCount() {
        // One card with three variants counts as 1.
        return cards.size();
    }

    public Map<ResourceLocation, Set<Variant>> getAllObtained() {
        // Only the outer map is read-only; the variant sets inside are the live ones.
        return Collections.unmodifiableMap(cards);
    }
}

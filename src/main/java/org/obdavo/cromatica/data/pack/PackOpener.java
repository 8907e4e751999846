package org.obdavo.cromatica.data.pack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

import org.obdavo.cromatica.data.card.Card;
import org.obdavo.cromatica.data.card.Rarity;
import org.obdavo.cromatica.data.series.PackDef;
import org.obdavo.cromatica.data.series.Series;

/**
 * Logica pura de apertura de sobres. No conoce al jugador ni toca el mundo:
 * solo recibe datos y devuelve cartas.
 */
public final class PackOpener {

    /** Cartas extra (aparte de la garantizada) que trae cada sobre. */
    private static final int EXTRA_CARDS_PER_PACK = 5;

    /** Peso de aparicion de cada rareza estandar en los slots aleatorios. */
    private static final Map<Rarity, Integer> STANDARD_WEIGHTS = Map.of(
            Rarity.COMMON, 50,
            Rarity.UNCOMMON, 25,
            Rarity.RARE, 15,
            Rarity.MYTHIC, 7,
            Rarity.LEGENDARY, 3
    );

    private PackOpener() {
    }

    /**
     * Abre un sobre de rareza dada sobre una serie concreta.
     * <ul>
     *     <li>Garantiza 1 carta de la rareza del sobre.</li>
     *     <li>Si el sobre es de rareza estandar, anade {@link #EXTRA_CARDS_PER_PACK}
     *         cartas aleatorias ponderadas por los pesos de {@link #STANDARD_WEIGHTS}.</li>
     *     <li>Si el sobre es de SECRET o EVENT no hay pesos: los slots extra salen
     *         tambien de la misma rareza.</li>
     * </ul>
     * Si una rareza no tiene cartas se deja el slot vacio y se devuelven menos
     * cartas de lo esperado.
     *
     * @param series serie ya cargada en memoria
     * @param packRarity rareza del sobre
     * @param random fuente de aleatoriedad
     * @return lista de cartas conseguidas (orden: primero la garantizada, luego los extra)
     */
    public static List<Card> open(Series series, Rarity packRarity, RandomSource random) {
        List<Card> result = new ArrayList<>();

        // A pack whose rarity has no cards yields no guaranteed card, so the result can be shorter
        // than six cards.
        Card guaranteed = pickRandomFrom(series.getCardsByRarity(packRarity), random);
        if (guaranteed != null) {
            result.add(guaranteed);
        }

        // SECRET and EVENT have no entry in STANDARD_WEIGHTS, so their extra slots draw from the
        // pack's own rarity instead.
        boolean restrictedPool = !packRarity.isStandard();
        for (int i = 0; i < EXTRA_CARDS_PER_PACK; i++) {
            Card extra = restrictedPool
                    ? pickRandomFrom(series.getCardsByRarity(packRarity), random)
                    : pickWeightedStandardCard(series, random);
            if (extra != null) {
                result.add(extra);
            }
        }
        return result;
    }

    /**
     * Abre un sobre especial: cartas fijas + relleno aleatorio.
     *
     * <ul>
     *     <li>Las cartas fijas que existan en la serie salen todas siempre.</li>
     *     <li>El relleno reparte {@code fillerCount} cartas al azar de la
     *         rareza {@code fillerRarity}.</li>
     * </ul>
     *
     * @param series serie ya cargada en memoria
     * @param def definicion del sobre especial
     * @param random fuente de aleatoriedad
     * @return cartas conseguidas (fijas primero, luego el relleno)
     */
    public static List<Card> openSpecial(Series series, PackDef def, RandomSource random) {
        List<Card> result = new ArrayList<>();
        for (String id : def.fixedCards()) {
            // Malformed ids are skipped silently, and so are ids absent from the series; a special
            // pack can then give fewer fixed cards than declared.
            ResourceLocation key = ResourceLocation.tryParse(id);
            if (key == null) continue;
            series.getCard(key).ifPresent(result::add);
        }
        // The pool is fetched once, outside the loop. Cards can repeat because each slot draws
        // independently.
        List<Card> pool = series.getCardsByRarity(def.fillerRarity());
        for (int i = 0; i < def.fillerCount(); i++) {
            Card filler = pickRandomFrom(pool, random);
            if (filler != null) result.add(filler);
        }
        return result;
    }

    /** Elige una carta de una rareza estandar segun los pesos, saltando rarezas vacias. */
    private static Card pickWeightedStandardCard(Series series, RandomSource random) {
        int totalWeight = 0;
        List<Map.Entry<Rarity, Integer>> available = new ArrayList<>();
        for (var entry : STANDARD_WEIGHTS.entrySet()) {
            // Empty rarities are left out of the total, so their weight is spread across the
            // others. Example: with no LEGENDARY cards the total is 97, not 100.
            if (!series.getCardsByRarity(entry.getKey()).isEmpty()) {
                available.add(entry);
                totalWeight += entry.getValue();
            }
        }
        if (available.isEmpty()) {
            return null;
        }

        // nextInt needs a positive bound; the isEmpty check guarantees totalWeight is at least 3.
        int roll = random.nextInt(totalWeight);
        int cursor = 0;
        for (var entry : available) {
            cursor += entry.getValue();
            // Cumulative walk. With all rarities present and in the order of the weights table,
            // roll 0..49 picks COMMON and 50..74 picks UNCOMMON. Map.of iteration order is
            // unspecified, but that only changes which roll maps to which rarity, not the
            // probabilities.
            if (roll < cursor) {
                return pickRandomFrom(series.getCardsByRarity(entry.getKey()), random);
            }
        }
        // No deberia llegar aqui, pero se devuelve una carta de la ultima rareza disponible
        return pickRandomFrom(series.getCardsByRarity(available.get(available.size() - 1).getKey()), random);
    }

    /**
     * Returns null on an empty list; every caller checks for null before adding.
     */
    private static Card pickRandomFrom(List<Card> cards, RandomSource random) {
        if (cards.isEmpty()) {
            return null;
        }
        return cards.get(random.nextInt(cards.size()));
    }
}

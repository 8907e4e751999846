/*
 * Checks statistically how PackOpener picks the rarities of a pack's cards and how CardStacks
 * picks a card's variant. Seeded RandomSource values make each run repeatable, and shares over
 * 4000 packs or 8000 cards are compared with expected weights within small tolerances. Series are
 * built in memory with one card per rarity given, so each test decides which rarities have cards.
 * Opened packs are checked to have six cards with the pack's rarity first, or fewer when the
 * pack's own rarity is empty.
 */
package org.obdavo.cromatica.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

import org.junit.jupiter.api.Test;
import org.obdavo.cromatica.TestGame;
import org.obdavo.cromatica.data.card.Card;
import org.obdavo.cromatica.data.card.CardAppearance;
import org.obdavo.cromatica.data.card.Rarity;
import org.obdavo.cromatica.data.card.Variant;
import org.obdavo.cromatica.data.pack.PackOpener;
import org.obdavo.cromatica.data.series.Series;

/** The weighted rolls behind opening a pack, with seeded random sources. */
class PackRollRulesTest {

    /**
     * Packs opened per share test; with five extras each, that is 20000 extra cards sampled.
     */
    private static final int PACKS = 4000;

    @Test
    void extraSlotsFollowTheRarityWeightsAndSkipEmptyRarities() {
        // One card of every rarity that extras draw from, COMMON twice.
        Series all = series(Rarity.COMMON, Rarity.COMMON, Rarity.UNCOMMON, Rarity.RARE, Rarity.MYTHIC, Rarity.LEGENDARY);
        // A RARE pack, so the guaranteed first card is rare and only the five extras are counted.
        Map<Rarity, Double> share = extraShares(all, Rarity.RARE);
        // The expected shares follow weights 50, 25, 15, 7 and 3, which sum to 100.
        assertEquals(0.50, share.get(Rarity.COMMON), 0.03);
        assertEquals(0.25, share.get(Rarity.UNCOMMON), 0.03);
        assertEquals(0.15, share.get(Rarity.RARE), 0.03);
        assertEquals(0.07, share.get(Rarity.MYTHIC), 0.02);
        assertEquals(0.03, share.get(Rarity.LEGENDARY), 0.02);

        // Only COMMON (50) and LEGENDARY (3) have cards: the weight of the rest is spread over them.
        Series sparse = series(Rarity.COMMON, Rarity.LEGENDARY);
        share = extraShares(sparse, Rarity.LEGENDARY);
        // No share appears for a rarity without cards.
        assertEquals(Set.of(Rarity.COMMON, Rarity.LEGENDARY), share.keySet());
        // Only 50 + 3 = 53 of the weight remains, so LEGENDARY gets 3 / 53, about 0.057.
        assertEquals(3.0 / 53, share.get(Rarity.LEGENDARY), 0.015);

        // A pack whose own rarity is empty still gives its five extra cards.
        List<Card> noGuarantee = PackOpener.open(sparse, Rarity.RARE, RandomSource.create(7));
        // Five cards, the extras only, and none of them RARE.
        assertEquals(5, noGuarantee.size());
        assertTrue(noGuarantee.stream().noneMatch(c -> c.rarity() == Rarity.RARE));
    }

    @Test
    void secretAndEventPacksDrawOnlyTheirOwnRarity() {
        Series series = series(Rarity.COMMON, Rarity.UNCOMMON, Rarity.SECRET);
        // A SECRET pack gives six SECRET cards even though the series also has common and uncommon
        // cards.
        List<Card> secret = PackOpener.open(series, Rarity.SECRET, RandomSource.create(3));
        assertEquals(6, secret.size());
        assertTrue(secret.stream().allMatch(c -> c.rarity() == Rarity.SECRET));
        // With no EVENT card in the series, the pack opens to an empty list.
        assertEquals(List.of(), PackOpener.open(series, Rarity.EVENT, RandomSource.create(3)));
    }

    @Test
    void cardVariantsAreRolledByTheirWeights() {
        TestGame.boot();
        // One seeded source for all rolls, so the sequence continues rather than repeating.
        RandomSource random = RandomSource.create(11);
        Map<Variant, Integer> rolled = new EnumMap<>(Variant.class);
        ResourceLocation id = ResourceLocation.parse("t:card");
        // PACKS * 2 = 8000 rolls.
        for (int i = 0; i < PACKS * 2; i++) {
            rolled.merge(CardItem.getVariant(CardStacks.createRandomVariant(id, random)), 1, Integer::sum);
        }
        // Expected shares for the variants, in the order of the array below.
        double[] expected = {0.50, 0.30, 0.12, 0.06, 0.02};
        Variant[] order = {Variant.COPPER, Variant.IRON, Variant.GOLD, Variant.DIAMOND, Variant.NETHERITE};
        for (int i = 0; i < order.length; i++) {
            // getOrDefault turns a variant that was never rolled into a failed comparison rather
            // than a NullPointerException.
            assertEquals(expected[i], rolled.getOrDefault(order[i], 0) / (double) (PACKS * 2), 0.02, order[i].name());
        }
    }

    /** Opens packs of that rarity; the guaranteed first card is of it, the shares are of the extra cards. */
    private static Map<Rarity, Double> extraShares(Series series, Rarity packRarity) {
        // One seeded source for all packs, so each pack draws from further along the same
        // sequence.
        RandomSource random = RandomSource.create(42);
        Map<Rarity, Double> share = new EnumMap<>(Rarity.class);
        for (int i = 0; i < PACKS; i++) {
            List<Card> cards = PackOpener.open(series, packRarity, random);
            assertEquals(6, cards.size());
            assertEquals(packRarity, cards.get(0).rarity());
            // Each extra card adds 1 / (PACKS * 5) = 1 / 20000, so the shares sum to 1.
            for (Card extra : cards.subList(1, 6)) share.merge(extra.rarity(), 1.0 / (PACKS * 5), Double::sum);
        }
        return share;
    }

    private static Series series(Rarity... rarities) {
        Series series = new Series("t");
        for (int i = 0; i < rarities.length; i++) {
            // Card i gets the id t:ci, the name "Card i", the given rarity and the number i as a
            // string; appearance and variant are the same for all.
            series.addCard(new Card(ResourceLocation.fromNamespaceAndPath("t", "c" + i), "Card " + i, "",
                    rarities[i], String.valueOf(i), new CardAppearance("plains", "default", Variant.IRON), ""));
        }
        return series;
    }
}

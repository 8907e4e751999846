/*
 * Builds card item stacks by setting the card id and variant components, with the variant either
 * given by the caller or rolled by weight.
 */
package org.obdavo.cromatica.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

import org.obdavo.cromatica.data.card.Variant;
import org.obdavo.cromatica.registry.ModDataComponents;
import org.obdavo.cromatica.registry.ModItems;

/**
 * Factory for card ItemStacks, centralising how variants are rolled.
 */
public final class CardStacks {
    private CardStacks() {}

    // Variant drop weights; sum = 100.
    private static final Map<Variant, Integer> VARIANT_WEIGHTS = new LinkedHashMap<>();
    static {
        // LinkedHashMap keeps this insertion order, and the cumulative roll walks it in that
        // order. Reordering changes which roll values map to which variant, though not the odds.
        VARIANT_WEIGHTS.put(Variant.COPPER, 50);
        VARIANT_WEIGHTS.put(Variant.IRON, 30);
        VARIANT_WEIGHTS.put(Variant.GOLD, 12);
        VARIANT_WEIGHTS.put(Variant.DIAMOND, 6);
        VARIANT_WEIGHTS.put(Variant.NETHERITE, 2);
    }

    /** Builds a card stack with an explicit variant. */
    public static ItemStack create(ResourceLocation cardId, Variant variant) {
        ItemStack stack = new ItemStack(ModItems.CARD.get());
        stack.set(ModDataComponents.CARD_ID.get(), cardId);
        stack.set(ModDataComponents.CARD_VARIANT.get(), variant);
        return stack;
    }

    /** Builds a card stack weight-rolled from the variant distribution. */
    public static ItemStack createRandomVariant(ResourceLocation cardId, RandomSource random) {
        return create(cardId, rollRandomVariant(random));
    }

    private static Variant rollRandomVariant(RandomSource random) {
        // The total is summed on each call, so changing a weight needs no other edit; it must stay
        // positive for nextInt.
        int total = VARIANT_WEIGHTS.values().stream().mapToInt(i -> i).sum();
        int roll = random.nextInt(total);
        int cumulative = 0;
        for (Map.Entry<Variant, Integer> entry : VARIANT_WEIGHTS.entrySet()) {
            // With weights 50, 30, 12, 6 and 2, rolls 0–49 give COPPER, 50–79 IRON, 80–91 GOLD,
            // 92–97 DIAMOND and 98–99 NETHERITE.
            cumulative += entry.getValue();
            if (roll < cumulative) return entry.getKey();
        }
        // Unreachable while the roll stays below the summed total; it only satisfies the compiler.
        return Variant.COPPER;
    }
}

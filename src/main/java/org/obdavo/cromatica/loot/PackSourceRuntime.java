/*
 * Walks every loaded series and tests each pack source against one id, emitting stacks for the
 * sources that pass. It checks both the per-rarity default lists and the per-pack lists. The mob
 * flag separates entity-drop sources from loot-table sources, so each caller only sees its own
 * kind.
 */
package org.obdavo.cromatica.loot;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

import org.obdavo.cromatica.data.card.Rarity;
import org.obdavo.cromatica.data.series.PackDef;
import org.obdavo.cromatica.data.series.PackSource;
import org.obdavo.cromatica.data.series.Series;
import org.obdavo.cromatica.data.series.SeriesManager;
import org.obdavo.cromatica.item.PackStacks;

/**
 * Rolls every pack source (per-rarity default sources and per-pack
 * sources) against an entity or loot-table id, handing matching stacks
 * to a consumer. Shared by the entity-drop and loot-table hooks so both
 * stay in sync.
 */
public final class PackSourceRuntime {
    /**
     * This is the largest count in one emitted stack; larger amounts are split, so 40 becomes 16,
     * 16 and 8.
     */
    private static final int STACK_LIMIT = 16;

    private PackSourceRuntime() {}

    public static void roll(boolean mob, String id, boolean playerKill, RandomSource random,
                            Consumer<ItemStack> out) {
        for (Series series : SeriesManager.getAllSeries().values()) {
            for (Map.Entry<String, List<PackSource>> e : series.getDefaultSources().entrySet()) {
                Rarity rarity = parseRarity(e.getKey());
                // A default-source key that is not a rarity is skipped instead of failing the
                // whole roll.
                if (rarity == null) continue;
                // The supplier means a stack is only built once a source has passed every check.
                apply(e.getValue(), mob, id, playerKill, random, out, () -> PackStacks.create(series.getNamespace(), rarity));
            }
            for (PackDef def : series.getPacks().values()) {
                apply(def.sources(), mob, id, playerKill, random, out, () -> PackStacks.create(series.getNamespace(), def));
            }
        }
    }

    /**
     * Returns null when fromJsonKey rejects the key with IllegalArgumentException.
     */
    private static Rarity parseRarity(String key) {
        try {
            return Rarity.fromJsonKey(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static void apply(List<PackSource> sources, boolean mob, String id, boolean playerKill,
                              RandomSource random, Consumer<ItemStack> out, Supplier<ItemStack> factory) {
        for (PackSource source : sources) {
            if (source.isMob() != mob || !source.matches(id)) continue;
            // A wildcard table source only fires for ids containing ":chests/".
            if (!mob && source.target().equals("*") && !id.contains(":chests/")) continue;
            if (mob && source.playerOnly() && !playerKill) continue;
            // nextDouble is in [0, 1), so a chance of 0 never passes and a chance of 1 always
            // does.
            if (random.nextDouble() >= source.chance()) continue;
            // The amount is uniform over min to max inclusive; for example, min 2 and max 5 give 2
            // + nextInt(4), which is 2 to 5. If min is at or above max, the amount is exactly min.
            int amount = source.min() >= source.max() ? source.min()
                    : source.min() + random.nextInt(source.max() - source.min() + 1);
            // An amount of zero or less emits nothing.
            while (amount > 0) {
                int n = Math.min(amount, STACK_LIMIT);
                ItemStack stack = factory.get();
                stack.setCount(n);
                out.accept(stack);
                amount -= n;
            }
        }
    }
}

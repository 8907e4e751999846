package org.obdavo.cromatica.item;

import net.minecraft.world.item.ItemStack;

import org.obdavo.cromatica.data.card.Rarity;
import org.obdavo.cromatica.data.series.PackDef;
import org.obdavo.cromatica.registry.ModDataComponents;
import org.obdavo.cromatica.registry.ModItems;

/**
 * Factory for pack ItemStacks.
 */
public final class PackStacks {
    private PackStacks() {}

    /** Builds a pack stack for a plain rarity. */
    public static ItemStack create(String seriesNamespace, Rarity rarity) {
        ItemStack stack = new ItemStack(ModItems.PACK.get());
        stack.set(ModDataComponents.PACK_SERIES.get(), seriesNamespace);
        stack.set(ModDataComponents.PACK_RARITY.get(), rarity);
        return stack;
    }

    /** Builds a pack stack from a full PackDef (stores rarity + def ID). */
    public static ItemStack create(String seriesNamespace, PackDef def) {
        // The rarity is copied from the definition so name and tooltip still work if the
        // definition later fails to resolve.
        ItemStack stack = create(seriesNamespace, def.rarity());
        stack.set(ModDataComponents.PACK_DEF.get(), def.id());
        return stack;
    }
}

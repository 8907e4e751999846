// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.minecraft.server;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/** Loads the vanilla blocks, entity types and items into the built-in registries. */
public class Bootstrap {
    private static boolean isBootstrapped;

    public static void bootStrap() {
        if (isBootstrapped) return;
        isBootstrapped = true;
        // Reading a field of each class runs its static initialiser, which registers its entries.
        Object[] loaded = {Blocks.AIR, EntityType.ITEM, Items.AIR};
    }
}

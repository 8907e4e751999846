// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.neoforged.neoforge.common.loot;

import com.mojang.serialization.MapCodec;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

public interface IGlobalLootModifier {
    /** Changes the loot rolled from a table; returns the (possibly same) list. */
    ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    /** The codec registered under NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS. */
    MapCodec<? extends IGlobalLootModifier> codec();
}

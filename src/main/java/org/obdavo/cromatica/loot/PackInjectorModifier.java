package org.obdavo.cromatica.loot;

import com.mojang.serialization.MapCodec;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;

/**
 * Global loot modifier that adds pack items into ordinary loot tables,
 * mirroring the entity-drop path. Non-mob pack sources are matched against
 * the id of the table being generated; a {@code "*"} target only applies to
 * chest tables.
 */
public final class PackInjectorModifier implements IGlobalLootModifier {
    /**
     * One shared instance, since the modifier carries no configuration of its own.
     */
    public static final PackInjectorModifier INSTANCE = new PackInjectorModifier();
    /**
     * The codec reads no fields and always returns the single instance.
     */
    public static final MapCodec<PackInjectorModifier> CODEC = MapCodec.unit(() -> INSTANCE);

    private PackInjectorModifier() {}

    @Override
    public ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // Loot generated without a level, or on the client, is passed through unchanged.
        if (context.getLevel() == null || context.getLevel().isClientSide) return generatedLoot;
        ResourceLocation tableId = context.getQueriedLootTableId();
        // Tables with no queried id cannot match any source, so nothing is added.
        if (tableId == null) return generatedLoot;
        // Loot-table rolls never count as player kills, so player-only settings play no part here.
        PackSourceRuntime.roll(false, tableId.toString(), false, context.getRandom(), generatedLoot::add);
        return generatedLoot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}

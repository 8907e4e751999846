package org.obdavo.cromatica.registry;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.obdavo.cromatica.data.card.Rarity;
import org.obdavo.cromatica.data.card.Variant;

/**
 * Item data components of cards and packs; all are saved with the stack and synced to clients.
 */
public class ModDataComponents {

    public static final DeferredRegister<DataComponentType<?>> DATA_COMPONENT_TYPES =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "cromatica");

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ResourceLocation>> CARD_ID =
            DATA_COMPONENT_TYPES.register("card_id", () -> DataComponentType.<ResourceLocation>builder()
                    .persistent(ResourceLocation.CODEC)
                    .networkSynchronized(ResourceLocation.STREAM_CODEC)
                    .build());

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Variant>> CARD_VARIANT =
            DATA_COMPONENT_TYPES.register("card_variant", () -> DataComponentType.<Variant>builder()
                    .persistent(Variant.CODEC)
                    .networkSynchronized(Variant.STREAM_CODEC)
                    .build());

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> PACK_SERIES =
            DATA_COMPONENT_TYPES.register("pack_series", () -> DataComponentType.<String>builder()
                    .persistent(Codec.STRING)
                    .networkSynchronized(ByteBufCodecs.STRING_UTF8)
                    .build());

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Rarity>> PACK_RARITY =
            DATA_COMPONENT_TYPES.register("pack_rarity", () -> DataComponentType.<Rarity>builder()
                    .persistent(Rarity.CODEC)
                    .networkSynchronized(Rarity.STREAM_CODEC)
                    .build());

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> PACK_DEF =
            DATA_COMPONENT_TYPES.register("pack_def", () -> DataComponentType.<String>builder()
                    .persistent(Codec.STRING)
                    .networkSynchronized(ByteBufCodecs.STRING_UTF8)
                    .build());
}

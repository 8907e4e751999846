/*
 * Declares the item data components that mark a stack as a particular card or pack: card id and
 * variant for cards, and series, rarity and a definition string for packs. Each one goes through a
 * single helper that builds the component type with a codec for saving and a stream codec for
 * syncing. The helper holds each type in one deferred register.
 */
package org.obdavo.cromatica.registry;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.obdavo.cromatica.data.card.Rarity;
import org.obdavo.cromatica.data.card.Variant;

/**
 * Item data components of cards and packs; all are saved with the stack and synced to clients.
 */
public class ModDataComponents {

    /**
     * The holders below resolve only after this register is attached to the mod event bus and
     * registration has run; reading one earlier throws.
     */
    public static final DeferredRegister<DataComponentType<?>> DATA_COMPONENT_TYPES =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "cromatica");

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ResourceLocation>> CARD_ID =
            register("card_id", ResourceLocation.CODEC, ResourceLocation.STREAM_CODEC);

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Variant>> CARD_VARIANT =
            register("card_variant", Variant.CODEC, Variant.STREAM_CODEC);

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> PACK_SERIES =
            register("pack_series", Codec.STRING, ByteBufCodecs.STRING_UTF8);

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Rarity>> PACK_RARITY =
            register("pack_rarity", Rarity.CODEC, Rarity.STREAM_CODEC);

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> PACK_DEF =
            register("pack_def", Codec.STRING, ByteBufCodecs.STRING_UTF8);

    private static <T> DeferredHolder<DataComponentType<?>, DataComponentType<T>> register(
            String name, Codec<T> codec, StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
        // The supplier runs when the registry fires, not at class load. persistent makes the value
        // save with the stack, and networkSynchronized sends it to clients using the given stream
        // codec.
        return DATA_COMPONENT_TYPES.register(name, () -> DataComponentType.<T>builder()
                .persistent(codec)
                .networkSynchronized(streamCodec)
                .build());
    }
}

/*
 * Registers the codec of the pack-injector loot modifier so that loot modifier data can be decoded
 * into PackInjectorModifier instances.
 */
package org.obdavo.cromatica.registry;

import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.obdavo.cromatica.loot.PackInjectorModifier;

/**
 * Registers the {@code MapCodec} of the {@linkplain PackInjectorModifier pack-injector} global
 * loot modifier under {@link NeoForgeRegistries.Keys#GLOBAL_LOOT_MODIFIER_SERIALIZERS}.
 */
public final class ModLootModifiers {

    public static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> SERIALIZERS =
            DeferredRegister.create(
                    NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS,
                    "cromatica"
            );

    /**
     * Loot modifier JSON names this entry as cromatica:pack_injector in its type field. The
     * returned Supplier resolves only after the register has been attached to the mod event bus.
     */
    public static final Supplier<MapCodec<? extends IGlobalLootModifier>> PACK_INJECTOR =
            SERIALIZERS.register("pack_injector", () -> PackInjectorModifier.CODEC);

    private ModLootModifiers() {}
}

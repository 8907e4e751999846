/*
 * Registers the serializer behind CardToPackRecipe, which that recipe's getSerializer returns.
 */
package org.obdavo.cromatica.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.obdavo.cromatica.recipe.CardToPackRecipe;

public class ModRecipes {

    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "cromatica");

    public static final DeferredHolder<RecipeSerializer<?>, SimpleCraftingRecipeSerializer<CardToPackRecipe>> CARD_TO_PACK_SERIALIZER =
            RECIPE_SERIALIZERS.register("card_to_pack",
                    () -> new SimpleCraftingRecipeSerializer<>(CardToPackRecipe::new));
}

// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** Serializer of a recipe made only from its crafting book category. */
public class SimpleCraftingRecipeSerializer<T extends CraftingRecipe> implements RecipeSerializer<T> {
    private final MapCodec<T> codec;
    private final StreamCodec<RegistryFriendlyByteBuf, T> streamCodec;

    public SimpleCraftingRecipeSerializer(Factory<T> factory) {
        // The stand-in's recipes are always in the MISC book category; a "category" field is ignored.
        this.codec = MapCodec.unit(() -> factory.create(CraftingBookCategory.MISC));
        // The category goes as its name in text, where Minecraft sends its numeric id.
        this.streamCodec = StreamCodec.of(
                (buf, recipe) -> buf.writeUtf(recipe.category().name(), 16),
                buf -> factory.create(CraftingBookCategory.valueOf(buf.readUtf(16))));
    }

    @Override
    public MapCodec<T> codec() {
        return codec;
    }

    @Override
    public StreamCodec<RegistryFriendlyByteBuf, T> streamCodec() {
        return streamCodec;
    }

    @FunctionalInterface
    public interface Factory<T extends CraftingRecipe> {
        T create(CraftingBookCategory category);
    }
}

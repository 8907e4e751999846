/*
 * Turns nine copies of one card into a pack of the matching namespace and rarity. matches accepts
 * the grid only if every occupied slot holds a card of one shared id and exactly nine slots are
 * filled. assemble then reads the first card and builds the pack from it.
 */
package org.obdavo.cromatica.recipe;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

import org.obdavo.cromatica.data.card.Card;
import org.obdavo.cromatica.item.CardItem;
import org.obdavo.cromatica.item.PackStacks;
import org.obdavo.cromatica.registry.ModRecipes;

public class CardToPackRecipe extends CustomRecipe {

    private static final int REQUIRED_CARDS = 9;

    public CardToPackRecipe(CraftingBookCategory category) {
        super(category);
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        ResourceLocation sharedCardId = null;
        int filledSlots = 0;
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) continue;
            ResourceLocation cardId = CardItem.getCardId(stack);
            // Any item that is not a card rejects the whole grid at once.
            if (cardId == null) return false;
            if (sharedCardId == null) sharedCardId = cardId;
            else if (!sharedCardId.equals(cardId)) return false;
            filledSlots++;
        }
        // Eight copies of one card count 8 and fail; nine copies count 9 and match.
        return filledSlots == REQUIRED_CARDS;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) continue;
            Card card = CardItem.resolveCard(stack);
            // matches has already shown that all the cards share one id, so reading the first is
            // enough; if it cannot be resolved, the loop breaks and there is no output.
            if (card != null) return PackStacks.create(card.namespace(), card.rarity());
            break;
        }
        return ItemStack.EMPTY;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // A 2x2 grid gives 4, so only a 3x3 grid can hold the nine cards.
        return width * height >= REQUIRED_CARDS;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.CARD_TO_PACK_SERIALIZER.get();
    }
}

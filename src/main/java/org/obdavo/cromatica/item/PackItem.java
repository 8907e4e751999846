/*
 * A pack item stores a series namespace, a rarity and an optional pack definition id as data
 * components. Name and tooltip come from the definition when it resolves, and are otherwise built
 * from namespace and rarity. Opening happens on the server: PackOpener draws cards by the special
 * definition or by plain rarity. One pack is consumed only if at least one card came out. Each
 * card is then given with its own rolled variant and recorded in the album.
 */
package org.obdavo.cromatica.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.obdavo.cromatica.data.album.AlbumManager;
import org.obdavo.cromatica.data.card.Card;
import org.obdavo.cromatica.data.card.Rarity;
import org.obdavo.cromatica.data.card.Variant;
import org.obdavo.cromatica.data.pack.PackOpener;
import org.obdavo.cromatica.data.series.PackDef;
import org.obdavo.cromatica.data.series.Series;
import org.obdavo.cromatica.data.series.SeriesManager;
import org.obdavo.cromatica.registry.ModDataComponents;
import org.obdavo.cromatica.util.TextUtil;

/**
 * A booster pack.
 * Series namespace, rarity and an optional pack definition id live in item data components.
 * Name and contents come from the PackDef definition when one is set.
 */
public class PackItem extends Item {
    public PackItem(Properties properties) {
        super(properties);
    }

    public static String getSeriesNamespace(ItemStack stack) {
        // Null for a stack without this component, as with getRarity.
        return stack.get(ModDataComponents.PACK_SERIES.get());
    }

    public static Rarity getRarity(ItemStack stack) {
        return stack.get(ModDataComponents.PACK_RARITY.get());
    }

    public static PackDef getDef(ItemStack stack) {
        String id = stack.get(ModDataComponents.PACK_DEF.get());
        String namespace = getSeriesNamespace(stack);
        // A definition needs both its id and the series namespace, since it is looked up inside
        // that series.
        if (id == null || namespace == null) return null;

        Series series = SeriesManager.getSeries(namespace);
        if (series == null) return null;

        return series.getPack(id).orElse(null);
    }

    public static String resolveStyleId(ItemStack stack) {
        PackDef def = getDef(stack);
        // Packs without a resolvable definition use the "default" style.
        return def == null ? "default" : def.style();
    }

    @Override
    public Component getName(ItemStack stack) {
        String series = getSeriesNamespace(stack);
        Rarity rarity = getRarity(stack);
        // A stack missing series or rarity shows the registered name even if a definition id is
        // set.
        if (series == null || rarity == null) return super.getName(stack);

        PackDef def = getDef(stack);
        if (def != null) {
            return Component.literal(def.name());
        }

        // Fallback for packs without a definition.
        return Component.empty()
                .append(Component.literal(TextUtil.capitalize(series) + " "))
                .append(Component.translatable("rarity.cromatica." + rarity.getJsonKey()))
                .append(Component.literal(" Pack"));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        String series = getSeriesNamespace(stack);
        Rarity rarity = getRarity(stack);
        if (series == null || rarity == null) {
            tooltip.add(Component.translatable("item.cromatica.pack.unknown")
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
            return;
        }

        PackDef def = getDef(stack);
        // Special definitions list the fixed card count, filler count and filler rarity.
        // Non-special definitions and packs without one show the generic guarantees line.
        if (def != null && def.isSpecial()) {
            tooltip.add(Component.translatable(
                    "item.cromatica.pack.special",
                    def.fixedCards().size(),
                    def.fillerCount(),
                    Component.translatable("rarity.cromatica." + def.fillerRarity().getJsonKey())
            ).withStyle(ChatFormatting.GRAY));
        } else {
            tooltip.add(Component.translatable("item.cromatica.pack.guarantees")
                    .withStyle(ChatFormatting.GRAY));
        }

        tooltip.add(Component.translatable("item.cromatica.pack.series", TextUtil.capitalize(series))
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client only reports consume; cards are drawn on the server.
        if (level.isClientSide) return InteractionResultHolder.consume(stack);

        String namespace = getSeriesNamespace(stack);
        Rarity rarity = getRarity(stack);
        // Fails silently, keeping the pack, when either component is missing.
        if (namespace == null || rarity == null) {
            return InteractionResultHolder.fail(stack);
        }

        Series series = SeriesManager.getSeries(namespace);
        if (series == null) {
            player.displayClientMessage(Component.translatable(
                    "message.cromatica.pack.series_missing",
                    TextUtil.capitalize(namespace)
            ).withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }

        // A definition that is not special takes the same rarity-based path as a pack without one.
        PackDef def = getDef(stack);
        List<Card> opened = def != null && def.isSpecial()
                ? PackOpener.openSpecial(series, def, level.getRandom())
                : PackOpener.open(series, rarity, level.getRandom());

        // Nothing is consumed when the draw returns no cards.
        if (opened.isEmpty()) {
            player.displayClientMessage(Component.translatable("message.cromatica.pack.empty")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }

        stack.shrink(1);
        ServerPlayer serverPlayer = (ServerPlayer) player;

        for (Card card : opened) {
            // Each card gets an independent variant roll, so duplicates in one pack can differ in
            // variant.
            ItemStack cardStack = CardStacks.createRandomVariant(card.cardId(), level.getRandom());
            // Read the variant before the inventory insert empties the stack
            Variant variant = CardItem.getVariant(cardStack);
            if (!player.getInventory().add(cardStack)) {
                player.drop(cardStack, false);
            }
            // The card is recorded whether it went into the inventory or was dropped.
            AlbumManager.recordCard(serverPlayer, card, variant);
        }

        // A null player argument makes the sound play for all nearby players, the opener included.
        level.playSound(null, player.blockPosition(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 1.0F, 1.0F);
        return InteractionResultHolder.success(stack);
    }
}

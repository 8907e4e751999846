/*
 * A card item stores only a card id and an optional variant as data components. Its name, tooltip
 * and use all resolve the Card definition through SeriesManager, using the id's namespace as the
 * series key. resolveCard yields null when the id, series or card is missing, and each caller here
 * has a fallback for that case. Shift+right-click on the server records the held variant in the
 * player's album and consumes one card, unless that variant is already unlocked.
 */
package org.obdavo.cromatica.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.obdavo.cromatica.data.album.AlbumManager;
import org.obdavo.cromatica.data.album.PlayerAlbumData;
import org.obdavo.cromatica.data.card.Card;
import org.obdavo.cromatica.data.card.Rarity;
import org.obdavo.cromatica.data.card.Variant;
import org.obdavo.cromatica.data.series.Series;
import org.obdavo.cromatica.data.series.SeriesManager;
import org.obdavo.cromatica.registry.ModAttachments;
import org.obdavo.cromatica.registry.ModDataComponents;

/**
 * A single trading card.
 * The card ID and variant are stored as item data components; name, rarity
 * and description come from the
 * {@link Card} definition.
 */
public class CardItem extends Item {

    public CardItem(Properties properties) {
        super(properties);
    }

    // --- Data component accessors ---

    public static ResourceLocation getCardId(ItemStack stack) {
        // Null for a stack without the card id component.
        return stack.get(ModDataComponents.CARD_ID.get());
    }

    /**
     * Resolution order is the stored variant, then the definition's appearance variant, then IRON
     * when the card cannot be resolved.
     */
    public static Variant getVariant(ItemStack stack) {
        Variant stored = stack.get(ModDataComponents.CARD_VARIANT.get());
        if (stored != null) return stored;

        Card card = resolveCard(stack);
        return card != null ? card.appearance().variant() : Variant.IRON;
    }

    /** Resolves the backing {@link Card} definition. Returns null if the series or card is missing. */
    public static Card resolveCard(ItemStack stack) {
        ResourceLocation cardId = getCardId(stack);
        if (cardId == null) return null;

        // The id's namespace picks the series; an id "ns:path" looks up series "ns".
        Series series = SeriesManager.getSeries(cardId.getNamespace());
        if (series == null) return null;

        // An absent card in an existing series also yields null.
        return series.getCard(cardId).orElse(null);
    }

    /** Resolves the back id used by this card, falling back to the series default. */
    public static String resolveBackId(ItemStack stack) {
        // Without a resolvable card, the method returns "default" without consulting any series.
        Card card = resolveCard(stack);
        if (card == null) {
            return "default";
        }

        String backId = card.appearance().back();
        // A null or blank value, or "default" in any letter case, falls through to the series
        // default.
        if (backId != null
                && !backId.isBlank()
                && !backId.equalsIgnoreCase("default")) {
            return backId;
        }

        // The series is looked up by the card's namespace; the method returns "default" if that
        // series is absent.
        Series series = SeriesManager.getSeries(card.namespace());
        return series == null ? "default" : series.getDefaultBack();
    }

    @Override
    public Component getName(ItemStack stack) {
        Card card = resolveCard(stack);
        // An unresolvable card shows the item's registered name.
        return card != null ? Component.literal(card.name()) : super.getName(stack);
    }

    // --- Shift + right-click: unlock the held variant in the album ---

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // pass leaves a plain right-click to other handling.
        if (!player.isShiftKeyDown()) {
            return InteractionResultHolder.pass(stack);
        }

        // The client reports success without changes; the album is only changed on the server.
        if (level.isClientSide) {
            return InteractionResultHolder.success(stack);
        }

        // An unresolvable card fails and is kept.
        Card card = resolveCard(stack);
        if (card == null) {
            return InteractionResultHolder.fail(stack);
        }

        // The cast relies on server-side players being ServerPlayer instances.
        ServerPlayer serverPlayer = (ServerPlayer) player;
        PlayerAlbumData data = AlbumManager.getData(serverPlayer);
        Variant heldVariant = getVariant(stack);

        // Only the exact variant blocks the unlock. Example: a GOLD copy of a card unlocked only
        // in IRON still proceeds and adds GOLD.
        if (data.hasCard(card.cardId()) && data.getUnlockedVariants(card.cardId()).contains(heldVariant)) {
            player.displayClientMessage(
                    Component.literal("This variant is already unlocked in your album.")
                            .withStyle(ChatFormatting.GRAY),
                    true
            );
            return InteractionResultHolder.fail(stack);
        }

        // The album object is changed and then stored back on the player's attachment.
        data.markObtained(card.cardId(), heldVariant);
        serverPlayer.setData(ModAttachments.ALBUM_DATA.get(), data);
        // Each successful unlock consumes exactly one card from the held stack.
        stack.shrink(1);

        player.displayClientMessage(
                Component.literal("Album updated: Unlocked ").withStyle(ChatFormatting.GREEN)
                        .append(Component.literal(card.name()).withStyle(ChatFormatting.GOLD))
                        .append(Component.literal(" in " + heldVariant.getJsonKey() + " quality!")
                                .withStyle(ChatFormatting.GREEN)),
                false
        );
        return InteractionResultHolder.success(stack);
    }

    // --- Tooltip ---

    @Override
    public void appendHoverText(
            ItemStack stack,
            TooltipContext context,
            List<Component> tooltip,
            TooltipFlag flag
    ) {
        Card card = resolveCard(stack);
        if (card == null) {
            tooltip.add(Component.translatable("item.cromatica.card.unknown")
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
            return;
        }

        // Description
        if (!card.description().isBlank()) {
            tooltip.add(Component.literal(card.description())
                    .withStyle(ChatFormatting.ITALIC, ChatFormatting.DARK_GRAY));
        }
        tooltip.add(Component.empty());

        // Rarity, variant, category, number
        tooltip.add(rarityLabel(card.rarity()));
        // Goes through getVariant, so a stack without a stored variant shows the definition's
        // variant, or IRON.
        tooltip.add(variantLabel(getVariant(stack)));
        tooltip.add(Component.literal(card.category()).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("#" + card.collectionNumber())
                .withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.empty());

        // Hints
        tooltip.add(Component.literal("Shift + Right-Click: update album showcase")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.literal("Craft 9 identical cards for a matching pack")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }

    // --- Formatting helpers ---

    private Component rarityLabel(Rarity rarity) {
        // The switch expression must cover every Rarity constant, so a new constant needs a colour
        // here before the code compiles.
        ChatFormatting color = switch (rarity) {
            case COMMON    -> ChatFormatting.GRAY;
            case UNCOMMON  -> ChatFormatting.GREEN;
            case RARE      -> ChatFormatting.BLUE;
            case MYTHIC    -> ChatFormatting.LIGHT_PURPLE;
            case LEGENDARY -> ChatFormatting.GOLD;
            case SECRET    -> ChatFormatting.DARK_PURPLE;
            case EVENT     -> ChatFormatting.AQUA;
        };
        // The translation key is built from the rarity's JSON key.
        return Component.translatable("rarity.cromatica." + rarity.getJsonKey()).withStyle(color);
    }

    private Component variantLabel(Variant variant) {
        // Like rarityLabel, the switch must cover every Variant constant.
        ChatFormatting color = switch (variant) {
            case COPPER    -> ChatFormatting.RED;
            case IRON      -> ChatFormatting.WHITE;
            case GOLD      -> ChatFormatting.YELLOW;
            case DIAMOND   -> ChatFormatting.AQUA;
            case NETHERITE -> ChatFormatting.DARK_GRAY;
        };
        return Component.translatable("variant.cromatica." + variant.getJsonKey()).withStyle(color);
    }
}

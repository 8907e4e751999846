/*
 * Records a drawn card in the player's album attachment and tells the player in chat whether it
 * was new or a duplicate. getData reads the attachment, and recordCard updates it through
 * markObtained, stores it back with setData and then sends the message.
 */
package org.obdavo.cromatica.data.album;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.obdavo.cromatica.data.card.Card;
import org.obdavo.cromatica.data.card.Variant;
import org.obdavo.cromatica.registry.ModAttachments;

public final class AlbumManager {

    private AlbumManager() {}

    public static PlayerAlbumData getData(ServerPlayer player) {
        return player.getData(ModAttachments.ALBUM_DATA.get());
    }

    public static void recordCard(ServerPlayer player, Card card, Variant variant) {
        PlayerAlbumData data = getData(player);
        boolean isNew = data.markObtained(card.cardId(), variant);
        // Stores the updated data object back on the player after the change.
        player.setData(ModAttachments.ALBUM_DATA.get(), data);

        // Newness is per variant: an already owned card drawn in a variant not yet held still
        // counts as new.
        if (isNew) {
            player.displayClientMessage(
                Component.literal("New card added to your album: ")
                    .withStyle(ChatFormatting.GREEN)
                    .append(Component.literal(card.name()).withStyle(ChatFormatting.GOLD)),
                false);
        } else {
            player.displayClientMessage(
                Component.literal("Duplicate card: ")
                    .withStyle(ChatFormatting.DARK_GRAY)
                    .append(Component.literal(card.name()).withStyle(ChatFormatting.GRAY)),
                false);
        }
    }
}

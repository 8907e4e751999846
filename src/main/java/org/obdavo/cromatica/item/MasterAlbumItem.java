package org.obdavo.cromatica.item;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

import org.obdavo.cromatica.network.ClientboundOpenMasterAlbumPayload;

/**
 * The master album: right-click asks the player's client to open the list of every series.
 */
public class MasterAlbumItem extends Item {

    public MasterAlbumItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // The client only swings the hand; the server decides and sends the open signal.
        if (level.isClientSide) {
            return InteractionResultHolder.success(stack);
        }

        // The cast holds because this line runs only on the server side, where the player is a
        // ServerPlayer.
        PacketDistributor.sendToPlayer((ServerPlayer) player, new ClientboundOpenMasterAlbumPayload());
        // Success on both sides keeps the swing consistent. The stack is returned unchanged and
        // nothing is consumed.
        return InteractionResultHolder.success(stack);
    }
}

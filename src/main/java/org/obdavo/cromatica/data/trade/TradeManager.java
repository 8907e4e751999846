/*
 * Runs two-player trade sessions on the server. An invite is stored until the invited player
 * invites back. At that point one shared session is registered under both UUIDs and each player
 * gets a trade menu. resolveTrade ends a session by swapping the two offers and handing back the
 * ready items, while cancelSession hands each side back its own items. Both set the resolved flag
 * first, so a repeated call does nothing, and both drop the session from the map. Logging out
 * cancels the leaving player's session. The two static maps are shared by every caller.
 */
package org.obdavo.cromatica.data.trade;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.obdavo.cromatica.data.album.AlbumManager;
import org.obdavo.cromatica.data.card.Card;
import org.obdavo.cromatica.data.card.Variant;
import org.obdavo.cromatica.item.CardItem;
import org.obdavo.cromatica.menu.TradeMenu;

/**
 * Server-side trade session lifecycle, invites and completion.
 */
@EventBusSubscriber(modid = "cromatica")
public final class TradeManager {
    private TradeManager() {}

    /**
     * Keyed by the invited player's UUID, valued by the inviter's UUID. A player holds at most one
     * pending invite, so a newer invite to the same target replaces the older one.
     */
    private static final Map<UUID, UUID> pendingInvites = new HashMap<>();
    /**
     * Both participants map to the same TradeSession object, so a lookup by either UUID finds it.
     * Both entries are removed together in endSession.
     */
    private static final Map<UUID, TradeSession> activeSessions = new HashMap<>();

    // --- Session lookups ---

    public static boolean hasActiveSession(UUID playerUuid) { return activeSessions.containsKey(playerUuid); }
    public static TradeSession getSession(UUID playerUuid) { return activeSessions.get(playerUuid); }

    // --- Invite flow ---

    /** Accepts if the target already invited the initiator, otherwise records an invite. Returns true when a session starts. */
    public static boolean requestOrAccept(ServerPlayer initiator, ServerPlayer target) {
        UUID initiatorUuid = initiator.getUUID();
        UUID targetUuid = target.getUUID();

        // A session starts only on a mutual request. Example: when A invites B, the map stores
        // B→A. When B then invites A, the lookup under B finds A and the session opens.
        UUID pendingFromTarget = pendingInvites.get(initiatorUuid);
        if (pendingFromTarget != null && pendingFromTarget.equals(targetUuid)) {
            // Consumes the invite so it cannot start a second session.
            pendingInvites.remove(initiatorUuid);
            startSession(initiator, target);
            return true;
        }
        // Overwrites any invite the target already held from another player. The initiator's own
        // pending entry is left as it was.
        pendingInvites.put(targetUuid, initiatorUuid);
        return false;
    }

    private static void startSession(ServerPlayer initiator, ServerPlayer target) {
        TradeSession session = new TradeSession(initiator.getUUID(), target.getUUID());
        // The session is registered under both UUIDs before the menus open, so a lookup by either
        // player succeeds while the menus are open.
        activeSessions.put(initiator.getUUID(), session);
        activeSessions.put(target.getUUID(), session);
        // The initiator, who becomes player1 in the session, is passed true; the target is passed
        // false.
        initiator.openMenu(TradeMenu.provider(session, true));
        target.openMenu(TradeMenu.provider(session, false));
    }

    // --- Session completion ---

    public static void resolveTrade(TradeSession session, ServerPlayer player1, ServerPlayer player2) {
        // Once the session is resolved or cancelled, later calls return at once, so items cannot
        // be handed out twice.
        if (session.isResolved()) return;
        session.markResolved();
        // player1 receives player2's offer and player2 receives player1's.
        giveOffer(session.offer2, player1);
        giveOffer(session.offer1, player2);
        // Ready tokens are the players' own items, so each goes back to whoever placed it.
        returnOffer(session.ready1, player1);
        returnOffer(session.ready2, player2);
        // If closing a menu leads back to cancelSession, the resolved flag already set makes that
        // call return early.
        endSession(session);
        player1.closeContainer();
        player2.closeContainer();
    }

    /**
     * Moves each nonempty stack to the receiver and records each resolvable card in the receiver's
     * album with its variant. A card that cannot be resolved is still handed over but is not
     * recorded.
     */
    private static void giveOffer(SimpleContainer offer, ServerPlayer receiver) {
        for (int i = 0; i < offer.getContainerSize(); i++) {
            ItemStack stack = offer.getItem(i);
            if (stack.isEmpty()) continue;
            // Read the card before the inventory insert empties the stack
            Card card = CardItem.resolveCard(stack);
            Variant variant = CardItem.getVariant(stack);
            // add returns false when the stack did not fully fit; whatever is left in it is
            // dropped by the player.
            if (!receiver.getInventory().add(stack)) {
                receiver.drop(stack, false);
            }
            if (card != null) {
                AlbumManager.recordCard(receiver, card, variant);
            }
        }
        // Empties every slot afterwards, so no stack still held in the container can be handed out
        // again.
        offer.clearContent();
    }

    /**
     * Returns each offer and ready item to the player who placed it. A null player gets nothing,
     * and that player's items stay in the session's containers.
     */
    public static void cancelSession(TradeSession session, ServerPlayer player1, ServerPlayer player2) {
        if (session.isResolved()) return;
        session.markResolved();
        returnOffer(session.offer1, player1);
        returnOffer(session.offer2, player2);
        returnOffer(session.ready1, player1);
        returnOffer(session.ready2, player2);
        endSession(session);
    }

    /**
     * Gives back an offer or a ready token. owner may be null when that player is offline; their
     * items are then left in place and only the online side gets items back.
     */
    private static void returnOffer(SimpleContainer offer, ServerPlayer owner) {
        if (owner == null) return;
        for (int i = 0; i < offer.getContainerSize(); i++) {
            ItemStack stack = offer.getItem(i);
            // Empty slots are skipped. A failed insert drops the remainder.
            if (!stack.isEmpty() && !owner.getInventory().add(stack)) {
                owner.drop(stack, false);
            }
        }
        offer.clearContent();
    }

    private static void endSession(TradeSession session) {
        activeSessions.remove(session.player1);
        activeSessions.remove(session.player2);
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only server players carry sessions; any other entity is ignored.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        TradeSession session = activeSessions.get(player.getUUID());
        if (session == null) return;
        // When getServer is null, both players are null. cancelSession then only marks the session
        // resolved and removes it, returning no items.
        MinecraftServer server = player.getServer();
        // Each participant is looked up by UUID; one not found in the player list yields null.
        ServerPlayer p1 = server != null ? server.getPlayerList().getPlayer(session.player1) : null;
        ServerPlayer p2 = server != null ? server.getPlayerList().getPlayer(session.player2) : null;
        cancelSession(session, p1, p2);
    }
}

package org.obdavo.cromatica.menu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.obdavo.cromatica.data.trade.TradeManager;
import org.obdavo.cromatica.data.trade.TradeSession;
import org.obdavo.cromatica.item.CardItem;
import org.obdavo.cromatica.registry.ModMenuTypes;

/**
 * Server-authoritative card trade. The cards each player offers are stored in
 * {@link TradeSession} containers, five slots per side.
 *
 * <p>Slot layout:
 * <ul>
 *   <li>0–4   — your offer cards (slot index 0..4)
 *   <li>5–9   — their offer cards (slot index 0..4)
 *   <li>10    — your readiness token
 *   <li>11    — their readiness token
 *   <li>12–38 — your main inventory slots (rows 0–2)
 *   <li>39–47 — your hotbar
 * </ul>
 */
public class TradeMenu extends AbstractContainerMenu {
    /**
     * Slot pitch in pixels, matching the hotbar and inventory spacing.
     */
    private static final int SLOT_SIZE = 18;
    private static final int GRID_LEFT = 8;
    private static final int GRID_TOP = 18;

    private final TradeSession session;
    private final Player owner;

    public TradeMenu(int windowId, Inventory playerInventory) {
        // Client-side / receive-side constructor: we don't have a session, so build
        // a placement-only menu off the local player's UUID as a dummy partner.
        this(windowId, playerInventory, new TradeSession(playerInventory.player.getUUID(), playerInventory.player.getUUID()), true);
    }

    public TradeMenu(int windowId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        // The buffer carries nothing the menu reads, so it falls back to the placeholder session.
        this(windowId, playerInventory);
    }

    /** Server / open-menu constructor where we already have the session and which side we're on. */
    public TradeMenu(int windowId, Inventory playerInventory, TradeSession session, boolean viewerIsPlayer1) {
        super(ModMenuTypes.TRADE_MENU.get(), windowId);
        this.session = session;
        this.owner = playerInventory.player;

        // Viewer side decides which half of the session counts as mine; the two clients see
        // mirrored layouts.
        SimpleContainer mine = viewerIsPlayer1 ? session.offer1 : session.offer2;
        SimpleContainer theirs = viewerIsPlayer1 ? session.offer2 : session.offer1;
        SimpleContainer myReady = viewerIsPlayer1 ? session.ready1 : session.ready2;
        SimpleContainer theirReady = viewerIsPlayer1 ? session.ready2 : session.ready1;
        // The session's containers only tell their listeners, so a ready token reaches slotsChanged
        // through these.
        myReady.addListener(this::slotsChanged);
        theirReady.addListener(this::slotsChanged);

        // Added first so slots 0 to 4 map to the viewer's offer indexes 0 to 4.
        for (int i = 0; i < TradeSession.OFFER_SIZE; i++) {
            int x = GRID_LEFT + (1 + i) * SLOT_SIZE;
            int y = GRID_TOP + 18;
            addSlot(new CardOnlySlot(mine, i, x, y, true));
        }
        for (int i = 0; i < TradeSession.OFFER_SIZE; i++) {
            int x = GRID_LEFT + (1 + i) * SLOT_SIZE;
            int y = GRID_TOP + 54;
            // The partner's offer is shown but locked for editing in this menu.
            addSlot(new CardOnlySlot(theirs, i, x, y, false));
        }
        addSlot(new Slot(myReady, 0, GRID_LEFT, 108));
        // The partner's readiness token is display-only.
        addSlot(new Slot(theirReady, 0, GRID_LEFT + 144, 108) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }
            @Override public boolean mayPickup(Player player) { return false; }
        });

        int invTop = 140;
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // Player inventory index 9 onward holds the three main rows; indexes 0 to 8 are
                // the hotbar.
                addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * SLOT_SIZE, invTop + row * SLOT_SIZE));
            }
        }
        for (int col = 0; col < 9; ++col) {
            addSlot(new Slot(playerInventory, col, 8 + col * SLOT_SIZE, invTop + 54 + 4));
        }
    }

    public static MenuProvider provider(TradeSession session, boolean forPlayer1) {
        return new MenuProvider() {
            @Override public Component getDisplayName() { return Component.literal("Card Trade"); }
            @Override public AbstractContainerMenu createMenu(int windowId, Inventory inv, Player player) {
                return new TradeMenu(windowId, inv, session, forPlayer1);
            }
        };
    }

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        // Trades only resolve on the server.
        if (owner.level().isClientSide()) return;
        // Once resolved, later slot changes never trigger a second resolution.
        if (session.isResolved() || !session.bothReady()) return;
        MinecraftServer server = owner.level().getServer();
        if (server == null) return;
        ServerPlayer p1 = server.getPlayerList().getPlayer(session.player1);
        ServerPlayer p2 = server.getPlayerList().getPlayer(session.player2);
        // Both players must be online before items move; otherwise the trade stays open.
        if (p1 == null || p2 == null) return;
        TradeManager.resolveTrade(session, p1, p2);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-click does nothing, so cards only reach the grid by hand placement.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu closes for both viewers once the session resolves.
        return !session.isResolved();
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (player.level().isClientSide()) return;
        // If this session is still tracked by TradeManager when the player closes the
        // menu, the trade wasn't finalized: cancel it and close the other player's menu.
        TradeSession current = TradeManager.getSession(player.getUUID());
        // A null session means the trade was already finalized or cancelled, so closing needs no
        // cleanup.
        if (current == null) return;
        MinecraftServer server = player.level().getServer();
        // Either player may be offline; cancellation is still run with a null in place.
        ServerPlayer p1 = server != null ? server.getPlayerList().getPlayer(current.player1) : null;
        ServerPlayer p2 = server != null ? server.getPlayerList().getPlayer(current.player2) : null;
        TradeManager.cancelSession(current, p1, p2);
        ServerPlayer other = player.getUUID().equals(current.player1) ? p2 : p1;
        // Closing the other menu calls removed again, where the session lookup then returns null.
        if (other != null && other != player) {
            other.closeContainer();
        }
    }

    /** Slot that accepts only card items. Pass {@code allowEdit=false} to lock down the partner's grid. */
    private static class CardOnlySlot extends Slot {
        private final boolean allowEdit;
        CardOnlySlot(Container container, int index, int x, int y, boolean allowEdit) {
            super(container, index, x, y);
            this.allowEdit = allowEdit;
        }
        @Override
        public boolean mayPlace(ItemStack stack) {
            // Edit permission is checked first, so the partner's grid rejects even cards.
            return allowEdit && stack.getItem() instanceof CardItem;
        }
        @Override
        public boolean mayPickup(Player player) {
            return allowEdit;
        }
    }
}

/*
 * Drives card trading end to end: invites through /tradecard, the TradeMenu slot rules, finishing
 * a trade once both ready slots are filled, and cancelling by closing the menu, logging out or
 * calling TradeManager directly. A line starting with "@Name" runs as that player, and lines such
 * as "slot 39" act on the menu slots listed in the class comment. Each test starts with empty
 * inventories and ends by closing both menus, which cancels any session still open.
 */
package org.obdavo.cromatica.trade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.obdavo.cromatica.TestGame;
import org.obdavo.cromatica.data.album.AlbumManager;
import org.obdavo.cromatica.data.card.Variant;
import org.obdavo.cromatica.data.trade.TradeManager;
import org.obdavo.cromatica.data.trade.TradeSession;
import org.obdavo.cromatica.item.CardStacks;
import org.obdavo.cromatica.menu.TradeMenu;
import org.obdavo.cromatica.registry.ModDataComponents;
import org.obdavo.cromatica.registry.ModItems;

/** Menu slots: 0-4 own offer, 5-9 partner's, 10 own ready, 11 partner's, 39-47 the hotbar. */
class TradeTest {

    /**
     * The test game's own player; alex is a second player obtained from Main.player.
     */
    private ServerPlayer dev;
    private ServerPlayer alex;

    @BeforeEach
    void players() {
        dev = TestGame.dev();
        alex = Main.player("Alex");
        // Cleared inventories mean cards() and hasToken see only what the test itself placed.
        dev.getInventory().clearContent();
        alex.getInventory().clearContent();
    }

    /** Whatever a test left open is closed (and so cancelled) before the next. */
    @AfterEach
    void close() {
        // Closing cancels any session still open, so no trade leaks into the next test.
        dev.closeContainer();
        alex.closeContainer();
    }

    private static ItemStack card(String id) {
        // Every test card is an IRON card in the "vanilla" namespace; id() later keeps only the
        // path, for example "zombie".
        return CardStacks.create(ResourceLocation.fromNamespaceAndPath("vanilla", id), Variant.IRON);
    }

    private static ItemStack token() {
        // The master album serves as the ready token in these tests.
        return new ItemStack(ModItems.MASTER_ALBUM.get());
    }

    private static String id(ItemStack stack) {
        ResourceLocation id = stack.get(ModDataComponents.CARD_ID.get());
        // Stacks without a card id give null, which is how cards() skips tokens and other items.
        return id == null ? null : id.getPath();
    }

    /** The card ids in the player's inventory, in slot order. */
    private static List<String> cards(ServerPlayer player) {
        List<String> ids = new ArrayList<>();
        // Walks every inventory slot, so the order of the result follows slot order.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty() && id(stack) != null) ids.add(id(stack));
        }
        return ids;
    }

    private static boolean hasToken(ServerPlayer player) {
        return player.getInventory().contains(stack -> stack.is(ModItems.MASTER_ALBUM.get()));
    }

    private static void run(String... lines) {
        for (String line : lines) TestGame.run(line);
    }

    private static void assertClosed(ServerPlayer... players) {
        for (ServerPlayer p : players) {
            // A closed trade leaves neither player with an open menu or an active session.
            assertNull(p.containerMenu);
            assertFalse(TradeManager.hasActiveSession(p.getUUID()));
        }
        // The client screen must be closed as well.
        assertNull(Minecraft.getInstance().screen);
    }

    @Test
    void inviteThenAcceptOpensTheTradeMenuForBoth() {
        // Alex invites Dev; the output carries one message for each player, prefixed with that
        // player's name.
        String invite = TestGame.run("@Alex /tradecard Dev");
        assertTrue(invite.contains("[Dev] Alex wants to trade with you. Run /tradecard Alex to accept."), invite);
        assertTrue(invite.contains("[Alex] Trade request sent to Dev. They must run /tradecard Alex to accept."), invite);
        // An invite alone starts no session.
        assertFalse(TradeManager.hasActiveSession(alex.getUUID()));

        String accept = TestGame.run("/tradecard Alex");
        assertTrue(accept.contains("[Dev] Trade started with Alex!"), accept);
        // Accepting also opens the client-side TradeScreen.
        assertTrue(accept.contains("screen: TradeScreen \"Card Trade\""), accept);
        assertInstanceOf(TradeMenu.class, alex.containerMenu);
        // Both players map to the same session object.
        assertSame(TradeManager.getSession(dev.getUUID()), TradeManager.getSession(alex.getUUID()));
    }

    @Test
    void bothReadyTokensSwapTheOffersIntoInventoriesAndAlbums() {
        dev.getInventory().setItem(0, card("zombie"));
        dev.getInventory().setItem(1, card("pig"));
        dev.getInventory().setItem(2, token());
        alex.getInventory().setItem(0, card("creeper"));
        alex.getInventory().setItem(1, token());
        // Hotbar slot 39 holds inventory slot 0, so "slot 39" then "slot 0" moves the zombie into
        // offer slot 0, and 40/1 moves the pig; Alex offers the creeper the same way; dev puts his
        // token (slot 41) into his ready slot 10, and Alex picks up his token and keeps holding
        // it.
        run("@Alex /tradecard Dev", "/tradecard Alex",
                "slot 39", "slot 0", "slot 40", "slot 1", "@Alex slot 39", "@Alex slot 0",
                "slot 41", "slot 10", "@Alex slot 40");
        // Only dev is ready at this point.
        assertTrue(TradeManager.hasActiveSession(dev.getUUID()), "one ready token is not enough");

        // Alex drops his token into his own ready slot 10, which completes the trade.
        String done = TestGame.run("@Alex slot 10");
        assertTrue(done.contains("[Alex] slot 0: empty -> 1 x Zombie"), done);
        assertEquals(List.of("creeper"), cards(dev));
        assertEquals(List.of("zombie", "pig"), cards(alex));
        // Received cards are also recorded in each player's album.
        assertTrue(AlbumManager.getData(dev).hasCard(ResourceLocation.parse("vanilla:creeper")));
        assertTrue(AlbumManager.getData(alex).hasCard(ResourceLocation.parse("vanilla:pig")));
        assertTrue(hasToken(dev) && hasToken(alex), "each ready token goes back to its owner");
        assertClosed(dev, alex);
    }

    @Test
    void closingTheMenuCancelsAndReturnsTheOffers() {
        dev.getInventory().setItem(0, card("zombie"));
        alex.getInventory().setItem(0, card("creeper"));
        alex.getInventory().setItem(1, token());
        // Alex offers and readies, then dev's escape closes his menu, which must cancel the trade
        // for both players.
        run("@Alex /tradecard Dev", "/tradecard Alex", "slot 39", "slot 0",
                "@Alex slot 39", "@Alex slot 0", "@Alex slot 40", "@Alex slot 10", "key escape");
        // Each offer goes back to its owner, and Alex's ready token is refunded too.
        assertEquals(List.of("zombie"), cards(dev));
        assertEquals(List.of("creeper"), cards(alex));
        assertTrue(hasToken(alex), "the ready token comes back");
        assertClosed(dev, alex);
    }

    @Test
    void loggingOutCancelsAndClosesThePartnersMenu() {
        ServerPlayer steve = Main.player("Steve");
        dev.getInventory().setItem(0, card("zombie"));
        steve.getInventory().setItem(0, card("creeper"));
        // Both players offer a card, but neither is ready.
        run("@Steve /tradecard Dev", "/tradecard Steve", "slot 39", "slot 0", "@Steve slot 39", "@Steve slot 0");
        // An offered card leaves its owner's inventory while the trade is open.
        assertTrue(cards(steve).isEmpty());

        // Steve's logout must cancel the trade, return both cards and close dev's menu.
        run("@Steve logout");
        assertEquals(List.of("zombie"), cards(dev));
        assertEquals(List.of("creeper"), cards(steve));
        assertClosed(dev, steve);
    }

    @Test
    void refusalsAndANewerInviteReplacingAnOlderOne() {
        assertTrue(TestGame.run("/tradecard Dev").contains("[Dev] You can't trade with yourself."));

        // Bob invites first, then Alex's invite replaces Bob's.
        run("@Bob /tradecard Dev", "@Alex /tradecard Dev");
        // Bob's invite was replaced by Alex's, so answering Bob only invites him.
        assertTrue(TestGame.run("/tradecard Bob").contains("[Dev] Trade request sent to Bob."));
        assertFalse(TradeManager.hasActiveSession(dev.getUUID()));
        assertTrue(TestGame.run("/tradecard Alex").contains("[Dev] Trade started with Alex!"));

        // A player already in a session can neither be invited nor start another trade.
        assertTrue(TestGame.run("@Bob /tradecard Alex").contains("[Bob] Alex is already in a trade."));
        assertTrue(TestGame.run("/tradecard Bob").contains("[Dev] You are already in a trade."));
    }

    @Test
    void slotsTakeOnlyOwnCardsAndTheOwnReadyToken() {
        dev.getInventory().setItem(0, token());
        dev.getInventory().setItem(1, card("zombie"));
        alex.getInventory().setItem(0, card("creeper"));
        // Alex offers the creeper so that dev's partner slot 5 has something in it.
        run("@Alex /tradecard Dev", "/tradecard Alex", "@Alex slot 39", "@Alex slot 0");
        AbstractContainerMenu menu = dev.containerMenu;

        // Dev picks up the token and tries his offer slot 0, the partner's offer slot 5 and the
        // partner's ready slot 11; all three refuse it, so he keeps holding it.
        run("slot 39", "slot 0", "slot 5", "slot 11");
        assertTrue(menu.getSlot(0).getItem().isEmpty(), "a non-card is no offer");
        assertTrue(menu.getSlot(11).getItem().isEmpty(), "the partner's ready slot is locked");
        assertEquals("creeper", id(menu.getSlot(5).getItem()));
        // The token goes back to the hotbar and dev picks up the zombie; the partner's offer slot
        // refuses the card as well.
        run("slot 39", "slot 40", "slot 5");
        assertEquals("zombie", id(menu.getCarried()),
                "the partner's offer takes no card either");
        // With the zombie put back, an empty-handed click on slot 5 must not take the partner's
        // creeper.
        run("slot 40", "slot 5");
        assertTrue(menu.getCarried().isEmpty(), "the partner's offer can't be picked up");

        // The token is accepted in dev's own ready slot, but with only one side ready the session
        // stays open.
        run("slot 39", "slot 10");
        assertFalse(menu.getSlot(10).getItem().isEmpty(), "any item is a ready token");
        assertTrue(TradeManager.hasActiveSession(dev.getUUID()));
    }

    @Test
    void aSessionPaysOutOrRefundsOnlyOnce() {
        // Builds a session directly, without any command; offer1 belongs to the first player
        // given, here dev.
        TradeSession traded = new TradeSession(dev.getUUID(), alex.getUUID());
        traded.offer1.setItem(0, card("zombie"));
        // The first resolve pays the zombie to alex; the later resolve and cancel do nothing, so
        // the pig put in afterwards reaches neither player.
        TradeManager.resolveTrade(traded, dev, alex);
        traded.offer1.setItem(0, card("pig"));
        TradeManager.resolveTrade(traded, dev, alex);
        TradeManager.cancelSession(traded, dev, alex);
        assertEquals(List.of("zombie"), cards(alex));
        assertTrue(cards(dev).isEmpty());

        TradeSession cancelled = new TradeSession(dev.getUUID(), alex.getUUID());
        cancelled.offer1.setItem(0, card("blaze"));
        // The cancel refunds the first blaze to dev; the second blaze, added after it, is neither
        // traded nor refunded.
        TradeManager.cancelSession(cancelled, dev, alex);
        cancelled.offer1.setItem(0, card("blaze"));
        TradeManager.resolveTrade(cancelled, dev, alex);
        TradeManager.cancelSession(cancelled, dev, alex);
        assertEquals(List.of("blaze"), cards(dev));
        assertEquals(List.of("zombie"), cards(alex));
    }
}

/*
 * Drives the album screens through launcher lines the way a player would: opening by command and
 * by master album, turning spreads, flipping an owned card into its inspection and backing out.
 * The launcher prints each screen's labels, with card names given as "Name"@x,y, so the tests find
 * and click cards by their drawn text. A small paged series set up once gives predictable page
 * breaks. The layout test checks that every grid size fits the page.
 */
package org.obdavo.cromatica.album;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.obdavo.cromatica.TestGame;
import org.obdavo.cromatica.client.screen.AlbumScreen;
import org.obdavo.cromatica.client.screen.CardInspectionScreen;
import org.obdavo.cromatica.client.screen.MasterAlbumScreen;
import org.obdavo.cromatica.data.album.AlbumManager;
import org.obdavo.cromatica.data.album.AlbumOpener;
import org.obdavo.cromatica.data.card.Card;
import org.obdavo.cromatica.data.card.CardAppearance;
import org.obdavo.cromatica.data.card.Rarity;
import org.obdavo.cromatica.data.card.Variant;
import org.obdavo.cromatica.data.series.Series;
import org.obdavo.cromatica.data.series.SeriesLayout;
import org.obdavo.cromatica.data.series.SeriesManager;
import org.obdavo.cromatica.network.ServerboundOpenAlbumPayload;
import org.obdavo.cromatica.registry.ModItems;

/** The album jobs as the player plays them: command, master album, pages, flip to inspection. */
class AlbumScreensTest {

    /**
     * Runs once before all tests in the class, so the paged series and the render delay are shared
     * by every test.
     */
    @BeforeAll
    static void boot() {
        TestGame.boot();
        Main.renderMillis = 20; // a frame after each line: the launcher prints its texts and finds labels on it
        Series paged = new Series("paged");
        paged.setDisplayName("Paged Series");
        paged.setGrid(2, 1); // two cards a page
        // Six cards, c1 to c6, numbered 001 to 006. The first five are in category A and c6 is in
        // B, so with two cards a page the pages hold c1 c2, c3 c4, c5, c6.
        for (int i = 1; i <= 6; i++) {
            paged.addCard(new Card(ResourceLocation.fromNamespaceAndPath("paged", "c" + i), "C" + i, "",
                    Rarity.COMMON, "00" + i, new CardAppearance("default", "default", Variant.COPPER),
                    i <= 5 ? "A" : "B"));
        }
        SeriesManager.register(paged);
    }

    @Test
    void commandOpensTheAlbumOnItsSeriesAndRefusesBadRequests() {
        ServerPlayer dev = TestGame.dev();
        TestGame.run("/cromatica album paged");
        assertInstanceOf(AlbumScreen.class, Minecraft.getInstance().screen);
        // The first click on > turns from the cover to the first spread, where the series' display
        // name shows.
        assertTrue(TestGame.run("click >").contains("\"Paged Series\""));
        TestGame.run("key escape");

        TestGame.run("/cromatica album");
        assertTrue(TestGame.run("click >").contains("\"Vanilla\""), "no series named: vanilla first");
        TestGame.run("key escape");

        assertTrue(TestGame.run("/cromatica album nope").contains("Unknown series: nope"));
        // A line prefixed with @ and a player name runs for that player, and its output is tagged
        // with the name; here the argument is refused as incorrect.
        assertTrue(TestGame.run("@Alex /cromatica album config").contains("[Alex] Incorrect argument"));
        assertEquals(AlbumOpener.Result.UNKNOWN_SERIES, AlbumOpener.open(dev, "nope"));
        // An empty name is accepted and falls back to the default series, as the bare command
        // above does.
        assertEquals(AlbumOpener.Result.OK, AlbumOpener.open(dev, ""));

        // Takes a snapshot before removing anything so the removals do not disturb the iteration,
        // and restores the series in finally so later tests still have them all.
        Map<String, Series> all = Map.copyOf(SeriesManager.getAllSeries());
        all.keySet().forEach(SeriesManager::remove);
        try {
            // Clears the screen so that the null check below shows no screen was opened.
            Minecraft.getInstance().setScreen(null);
            assertTrue(TestGame.run("/cromatica album").contains("No series loaded."));
            assertEquals(AlbumOpener.Result.NO_SERIES, AlbumOpener.open(dev, "vanilla"));
            assertEquals(null, Minecraft.getInstance().screen);
        } finally {
            all.values().forEach(SeriesManager::register);
        }
    }

    @Test
    void masterAlbumListsTheSeriesAndOpensOneOnlyForItsCarrier() {
        ServerPlayer dev = TestGame.dev();
        Minecraft.getInstance().setScreen(null);
        PacketDistributor.sendToServer(new ServerboundOpenAlbumPayload("vanilla"));
        assertEquals(null, Minecraft.getInstance().screen, "no master album carried");

        dev.getInventory().setItem(3, new ItemStack(ModItems.MASTER_ALBUM.get()));
        // Selects hotbar slot 3, where the album was just put, so that use right-clicks with it.
        TestGame.run("select 3");
        String list = TestGame.run("use");
        // Each series gets a button labelled with its display name and a bracketed number, and the
        // click below must match that label exactly, double space included.
        assertTrue(list.contains("screen: MasterAlbumScreen \"Master Album\"") && list.contains("[Vanilla  (9)]"), list);
        TestGame.run("click Vanilla  (9)");
        assertInstanceOf(AlbumScreen.class, Minecraft.getInstance().screen);
    }

    @Test
    void ownedCardFlipsIntoItsInspectionWithOnlyUnlockedVariants() {
        ServerPlayer dev = TestGame.dev();
        ResourceLocation pig = ResourceLocation.parse("vanilla:pig");
        // Gold and iron are owned, and every other variant of the card stays locked.
        AlbumManager.getData(dev).markObtained(pig, Variant.GOLD);
        AlbumManager.getData(dev).markObtained(pig, Variant.IRON);

        TestGame.run("/cromatica album vanilla");
        String spread = TestGame.run("click >");
        assertTrue(spread.contains("\"Pig\"") && spread.contains("\"???\""), spread);
        // Pulls the coordinates that follow "Pig"@ out of the spread text. For "Pig"@150,210, at
        // is ["150","210"] and the click goes to 150,190.
        String[] at = spread.replaceAll("(?s).*\"Pig\"@(\\d+),(\\d+).*", "$1 $2").split(" ");
        // the name is drawn under the card: click the card above it
        String clickPig = "click " + at[0] + " " + (Integer.parseInt(at[1]) - 20);
        TestGame.run(clickPig);
        assertInstanceOf(AlbumScreen.class, Minecraft.getInstance().screen, "flip still running");
        Screen album = Minecraft.getInstance().screen;
        album.init(Minecraft.getInstance(), album.width, album.height); // the window is resized mid-flip
        // Clicking again after the re-init must still end in the inspection, so the flip has to
        // survive a resize.
        TestGame.run(clickPig);
        // Draws enough frames for the flip animation to finish and the inspection screen to open.
        Main.renderFrames(450);

        CardInspectionScreen inspection = assertInstanceOf(CardInspectionScreen.class, Minecraft.getInstance().screen);
        List<String> active = inspection.children().stream().filter(w -> w.active)
                .map(AbstractWidget::getMessage).map(m -> m.getString()).toList();
        // Only the owned iron and gold are enabled, in that order, and they are shown by their
        // short button labels.
        assertEquals(List.of("IR", "GO"), active);
        // There are five widgets in all, so three are present but disabled.
        assertEquals(5, inspection.children().size());

        assertTrue(TestGame.run("key escape").contains("\"Pig\""), "back on the same spread");
    }

    @Test
    void cardWithoutAppearanceOrCategoryShowsItsTooltipAndOpensItsInspection() {
        Series bare = new Series("bare");
        ResourceLocation plain = ResourceLocation.fromNamespaceAndPath("bare", "plain");
        // With a null appearance and a null category, the album still has to draw, hover and
        // inspect this card.
        bare.addCard(new Card(plain, "Plain", "", Rarity.COMMON, "001", null, null));
        SeriesManager.register(bare);
        AlbumManager.getData(TestGame.dev()).markObtained(plain, Variant.IRON);

        try {
            TestGame.run("/cromatica album bare");
            String[] at = TestGame.run("click >").replaceAll("(?s).*\"Plain\"@(\\d+),(\\d+).*", "$1 $2").split(" ");
            int x = Integer.parseInt(at[0]), y = Integer.parseInt(at[1]) - 20;
            Minecraft mc = Minecraft.getInstance();
            // Rendering with the mouse over the card runs the hover path and draws its tooltip,
            // with no appearance to read from.
            mc.screen.render(new GuiGraphics(mc, new MultiBufferSource.BufferSource()), x, y, 0f); // hovered: its tooltip
            TestGame.run("click " + x + " " + y);
            assertInstanceOf(CardInspectionScreen.class, mc.screen);
            TestGame.run("key escape");
        } finally {
            SeriesManager.remove("bare"); // the server could not sync such a card to a client logging in
        }
    }

    @Test
    void pagesFollowTheSeriesGridOneCategoryAfterAnother() {
        TestGame.run("/cromatica album paged");
        // A: c1 c2 | c3 c4 ; c5 | B: c6
        String first = TestGame.run("click >"), second = TestGame.run("click >");
        // The first spread shows four card numbers: c1 and c2 on one page, c3 and c4 on the other.
        assertEquals(4, count(first, "\"#00"));
        assertTrue(first.contains("\"#004\"") && !first.contains("\"#005\""));
        // On the second spread, c5 sits alone and ends category A, and B starts on the next page
        // with c6, giving two numbers and the B heading.
        assertEquals(2, count(second, "\"#00"));
        assertTrue(second.contains("\"#005\"") && second.contains("\"B\"") && second.contains("\"#006\""));
        assertFalse(second.contains("[>]"), "last spread");
        assertTrue(TestGame.run("click <").contains("\"#001\""));
        // Going back past the first spread reaches the cover, whose only buttons are > and X.
        assertTrue(TestGame.run("click <").contains("screen: AlbumScreen \"Album\" [>] [X]"), "cover");
    }

    @Test
    void everyGridIsClampedAndItsSlotsStayApartInsideThePage() {
        // Nine columns and zero rows clamp to the same layout as five columns by one row.
        assertEquals(SeriesLayout.of(5, 1), SeriesLayout.of(9, 0));
        // Pins the full record for a 3 by 2 grid, so any change in the layout maths shows up here.
        assertEquals(new SeriesLayout(3, 2, 132, 184, 66, 46, 100, 120), SeriesLayout.of(3, 2));
        // For every grid from 1x1 to 5x3, the first slot starts at or beyond 100,120 and the last
        // slot ends within 628,534. Neighbouring slots must not overlap across or down.
        for (int cols = 1; cols <= 5; cols++) for (int rows = 1; rows <= 3; rows++) {
            SeriesLayout l = SeriesLayout.of(cols, rows);
            int last = l.cardsPerPage() - 1;
            assertTrue(l.slotX(0) >= 100 && l.slotY(0) >= 120 && l.slotW() > 0, l.toString());
            assertTrue(l.slotX(last) + l.slotW() <= 628 && l.slotY(last) + l.slotH() <= 534, l.toString());
            assertTrue(cols == 1 || l.slotX(1) >= l.slotX(0) + l.slotW(), l.toString());
            // Slot index cols is the first slot of the second row, so it must start below the
            // bottom edge of the first slot.
            assertTrue(rows == 1 || l.slotY(cols) >= l.slotY(0) + l.slotH(), l.toString());
        }
    }

    /**
     * Counts occurrences as pieces minus one, and the -1 limit keeps trailing empty pieces. For
     * a"#00b"#00 the split gives a, b and an empty string, so the count is 2.
     */
    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}

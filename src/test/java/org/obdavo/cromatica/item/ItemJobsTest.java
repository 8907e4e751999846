/*
 * Exercises packs and cards as a player uses them: the creative tab, opening rarity packs and a
 * special pack, sneak-using a card to unlock its variant, crafting nine identical cards into a
 * pack, tooltips, and packs that are refused. A single dev player serves every test. It is booted
 * once with a vanilla series.json that adds a special "starter" pack, and each test starts with an
 * empty inventory, slot 0 selected and a fresh album. Commands go through TestGame.run and its
 * printed output. Helpers read the cards in the inventory, count card entities lying in the level
 * and craft grids directly.
 */
package org.obdavo.cromatica.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.CraftingInput;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.obdavo.cromatica.TestGame;
import org.obdavo.cromatica.data.album.AlbumManager;
import org.obdavo.cromatica.data.album.PlayerAlbumData;
import org.obdavo.cromatica.data.card.Rarity;
import org.obdavo.cromatica.data.card.Variant;
import org.obdavo.cromatica.data.series.PackDef;
import org.obdavo.cromatica.data.series.SeriesManager;
import org.obdavo.cromatica.registry.ModAttachments;
import org.obdavo.cromatica.registry.ModItems;

/** Packs and cards as a player uses them through the launcher. */
class ItemJobsTest {

    private static ServerPlayer dev;

    @BeforeAll
    static void bootWithASpecialPack() throws Exception {
        TestGame.boot();
        // The fixed list mixes an existing card, a missing one and a malformed id, so the tests
        // can show which ones are skipped; two mythic cards fill the rest.
        Files.writeString(TestGame.configDir().resolve("series/vanilla/series.json"), """
                {"packs": [{"id": "starter", "name": "Starter Pack", "rarity": "rare",
                  "fixed": ["vanilla:diamond", "vanilla:missing", "not an id!"],
                  "filler_count": 2, "filler_rarity": "mythic"}]}""");
        // Reloads so the series.json just written is in force before any test runs.
        TestGame.run("/cromatica reload");
        dev = TestGame.dev();
    }

    @BeforeEach
    void emptyInventoryAndAlbum() {
        dev.getInventory().clearContent();
        // Items from creative land in slot 0, and "use" acts on the selected slot, so the two must
        // match.
        dev.getInventory().selected = 0;
        // A fresh album keeps earlier tests' unlocks from turning new cards into duplicates.
        dev.setData(ModAttachments.ALBUM_DATA.get(), new PlayerAlbumData());
    }

    @Test
    void creativeTabListsAlbumPacksAndCardsAndARarityPackOpensIntoTheAlbum() {
        // Each line of the creative output reads "index: count x name", and the index is what
        // "creative N" takes.
        List<String> tab = TestGame.run("creative").lines().toList();
        assertEquals(List.of("0: 1 x Master Album", "1: 1 x Vanilla Common Pack", "2: 1 x Vanilla Uncommon Pack",
                "3: 1 x Vanilla Rare Pack", "4: 1 x Vanilla Mythic Pack", "5: 1 x Vanilla Legendary Pack",
                "6: 1 x Starter Pack", "7: 1 x Zombie", "8: 1 x Pig"), tab.subList(0, 9));
        // Nine entries are named above; the tab holds 16 in all.
        assertEquals(7 + 9, tab.size());
        // Entry 8 is the Pig card, which arrives in slot 0.
        TestGame.run("creative 8");
        assertEquals(Variant.COPPER, CardItem.getVariant(dev.getInventory().getItem(0)), "each card in its own variant");

        dev.getInventory().clearContent();
        // Entry 1 is the Vanilla Common Pack.
        TestGame.run("creative 1");
        String out = TestGame.run("use");
        assertTrue(out.contains("sound: minecraft:entity.item.pickup"), out);
        // Each opened card prints either a new-card or a duplicate message, so the count of those
        // lines is the number of cards given.
        long recorded = out.lines().filter(l -> l.startsWith("[Dev] New card added to your album: ")
                || l.startsWith("[Dev] Duplicate card: ")).count();
        // Six cards: the guaranteed one plus the five extras.
        assertEquals(6, recorded, out);
        List<ItemStack> cards = cards();
        assertEquals(6, cards.stream().mapToInt(ItemStack::getCount).sum());
        // The common pack guarantees at least one common card.
        assertTrue(cards.stream().anyMatch(s -> CardItem.resolveCard(s).rarity() == Rarity.COMMON));
        PlayerAlbumData album = AlbumManager.getData(dev);
        // Every card given has its variant unlocked in the album.
        for (ItemStack card : cards) {
            assertTrue(album.getUnlockedVariants(CardItem.getCardId(card)).contains(CardItem.getVariant(card)));
        }
        assertFalse(dev.getInventory().contains(s -> s.is(ModItems.PACK.get())), "the pack is used up");
    }

    @Test
    void specialPackFromSeriesJsonGivesItsFixedCardsAndFiller() {
        TestGame.run("/cromatica pack give Dev vanilla starter");
        // The tooltip counts all three fixed entries, even the two that opening skips.
        assertEquals(List.of("tooltip: Starter Pack", "tooltip: Special pack: 3 fixed cards + 2 Mythic",
                "tooltip: Series: Vanilla"), TestGame.run("tooltip").lines().toList());
        TestGame.run("use");
        // vanilla:missing and the malformed id are skipped; Blaze is the only mythic card.
        assertEquals(1, count("vanilla:diamond"));
        assertEquals(2, count("vanilla:blaze"));
        // 1 diamond + 2 blaze = 3 cards in all, so the missing and malformed ids gave nothing.
        assertEquals(3, cards().stream().mapToInt(ItemStack::getCount).sum());
    }

    @Test
    void sneakUseUnlocksTheHeldVariantOnceAndPlainUseDoesNothing() {
        TestGame.run("creative 7");
        // The two Zombie cards stack into slot 0 as a count of 2.
        TestGame.run("creative 7");
        // Plain use neither consumes the card nor records anything.
        TestGame.run("use");
        assertEquals(2, dev.getInventory().getItem(0).getCount());
        assertTrue(AlbumManager.getData(dev).getAllObtained().isEmpty());

        // Sneak use consumes one card and unlocks the iron variant that the creative Zombie card
        // carries.
        assertTrue(TestGame.run("use sneaking").contains("[Dev] Album updated: Unlocked Zombie in iron quality!"));
        assertEquals(1, dev.getInventory().getItem(0).getCount());
        assertEquals(Set.of(Variant.IRON),
                AlbumManager.getData(dev).getUnlockedVariants(ResourceLocation.parse("vanilla:zombie")));

        // The same variant again is refused, and the card is kept.
        assertTrue(TestGame.run("use sneaking").contains("[Dev] This variant is already unlocked in your album."));
        assertEquals(1, dev.getInventory().getItem(0).getCount());
    }

    @Test
    void nineIdenticalCardsCraftIntoAPackAndNothingElseDoes() {
        // Nine of creative entry 14 give a Vanilla Mythic Pack.
        for (int i = 0; i < 9; i++) TestGame.run("creative 14");
        // The crafted pack lands in slot 0.
        TestGame.run("craft");
        ItemStack pack = dev.getInventory().getItem(0);
        assertEquals("Vanilla Mythic Pack", pack.getHoverName().getString());
        assertEquals("vanilla", PackItem.getSeriesNamespace(pack));
        assertEquals(Rarity.MYTHIC, PackItem.getRarity(pack));

        ItemStack zombie = CardStacks.create(ResourceLocation.parse("vanilla:zombie"), Variant.IRON);
        ItemStack pig = CardStacks.create(ResourceLocation.parse("vanilla:pig"), Variant.IRON);
        ItemStack gold = CardStacks.create(ResourceLocation.parse("vanilla:zombie"), Variant.GOLD);
        // Variants of one card count as identical; a bigger grid works with exactly nine.
        assertEquals(Rarity.COMMON, PackItem.getRarity(craft(5, 2, zombie, 8, gold)));
        // Eight cards and an empty cell make no pack.
        assertTrue(craft(3, 3, zombie, 8, ItemStack.EMPTY).isEmpty(), "eight");
        // Ten identical cards are one too many.
        assertTrue(craft(5, 2, zombie, 9, zombie).isEmpty(), "ten");
        // Mixing a different card in breaks the recipe.
        assertTrue(craft(3, 3, zombie, 8, pig).isEmpty(), "mixed");
        // A non-card item in the grid breaks it too.
        assertTrue(craft(5, 2, zombie, 9, new ItemStack(Items.DIAMOND)).isEmpty(), "a non-card");
    }

    @Test
    void namesAndTooltipsOfCardsAndPacksKnownOrNot() {
        // Only the first seven lines are compared.
        assertEquals(List.of("Blaze", "Guardian of nether fortresses.", "", "Mythic", "Gold", "Mobs", "#008"),
                tooltip(CardStacks.create(ResourceLocation.parse("vanilla:blaze"), Variant.GOLD)).subList(0, 7));
        assertEquals(List.of("Card", "Unknown card"),
                tooltip(CardStacks.create(ResourceLocation.parse("vanilla:missing"), Variant.GOLD)));
        // A pack stack with no series or rarity data is shown as unknown.
        assertEquals(List.of("Pack", "Unknown pack"), tooltip(new ItemStack(ModItems.PACK.get())));
        // A definition that is gone falls back to the "<Series> <Rarity> Pack" name.
        assertEquals(List.of("Vanilla Rare Pack", "Guarantees one card of its rarity, plus five more",
                "Series: Vanilla"), tooltip(PackStacks.create("vanilla", new PackDef("gone", "Gone", "default", Rarity.RARE))));
    }

    @Test
    void packOfAMissingSeriesOrWithoutCardsIsRefusedAndKept() {
        // No series "gone" exists, so the pack is refused and kept.
        assertEquals("[Dev] The series Gone no longer exists.", refusal(PackStacks.create("gone", Rarity.COMMON)));
        // The vanilla series has no SECRET cards, so this pack has nothing to give.
        assertEquals("[Dev] This pack has no cards to give.", refusal(PackStacks.create("vanilla", Rarity.SECRET)));
    }

    @Test
    void cardsThatDoNotFitAreDroppedAtThePlayer() {
        // Slots 1 to 35 are filled with full stacks of dirt, so the only slot left free is where
        // the used pack was.
        for (int i = 1; i < 36; i++) dev.getInventory().setItem(i, new ItemStack(Items.DIRT, 64));
        dev.getInventory().setItem(0, PackStacks.create("vanilla", Rarity.COMMON).copyWithCount(2));
        // Cards from earlier tests may still lie in the shared level, so only the difference
        // counts.
        int before = droppedCards();
        TestGame.run("use");
        // One of the two packs is used and one stays in slot 0, so none of the six cards fits and
        // all are dropped.
        assertEquals(1, dev.getInventory().getItem(0).getCount());
        assertEquals(List.of(), cards());
        assertEquals(6, droppedCards() - before);
    }

    @Test
    void aNewVariantOfAnOwnedCardCountsAsNew() {
        var blaze = SeriesManager.getSeries("vanilla").getCard(ResourceLocation.parse("vanilla:blaze")).orElseThrow();
        // Cleared first so only the three messages from the records below are compared.
        dev.receivedMessages().clear();
        AlbumManager.recordCard(dev, blaze, Variant.IRON);
        // A second variant of a card already owned counts as new.
        AlbumManager.recordCard(dev, blaze, Variant.GOLD);
        // The iron variant again is the only duplicate.
        AlbumManager.recordCard(dev, blaze, Variant.IRON);
        assertEquals(List.of("New card added to your album: Blaze", "New card added to your album: Blaze",
                "Duplicate card: Blaze"), dev.receivedMessages().stream().map(Component::getString).toList());
        // Cleared again so these messages do not remain on the shared player.
        dev.receivedMessages().clear();
    }

    /**
     * Puts the pack in slot 0, uses it, checks that the pack was not consumed and returns the
     * printed refusal.
     */
    private static String refusal(ItemStack pack) {
        dev.getInventory().setItem(0, pack);
        String out = TestGame.run("use").strip();
        assertEquals(1, dev.getInventory().getItem(0).getCount());
        return out;
    }

    /**
     * Fills a width x height grid with empty stacks, copies card into the first cards cells and
     * last into the next one. cards must stay below width * height or set throws. Copies keep the
     * grid's stacks separate from the caller's.
     */
    private static ItemStack craft(int width, int height, ItemStack card, int cards, ItemStack last) {
        List<ItemStack> grid = new ArrayList<>(Collections.nCopies(width * height, ItemStack.EMPTY));
        for (int i = 0; i < cards; i++) grid.set(i, card.copy());
        grid.set(cards, last.copy());
        return TestGame.boot().craft(CraftingInput.of(width, height, grid));
    }

    /**
     * Renders the stack's tooltip for the dev player as plain strings, name first.
     */
    private static List<String> tooltip(ItemStack stack) {
        return stack.getTooltipLines(Item.TooltipContext.EMPTY, dev, TooltipFlag.NORMAL).stream()
                .map(Component::getString).toList();
    }

    /**
     * Checks every slot of the inventory container and keeps the card stacks themselves, not
     * copies.
     */
    private static List<ItemStack> cards() {
        List<ItemStack> cards = new ArrayList<>();
        for (int i = 0; i < dev.getInventory().getContainerSize(); i++) {
            if (dev.getInventory().getItem(i).is(ModItems.CARD.get())) cards.add(dev.getInventory().getItem(i));
        }
        return cards;
    }

    /**
     * Sums stack counts rather than counting stacks, since equal cards stack.
     */
    private static int count(String cardId) {
        return cards().stream().filter(s -> CardItem.getCardId(s).toString().equals(cardId))
                .mapToInt(ItemStack::getCount).sum();
    }

    /**
     * Sums the stack counts of every card item entity in the dev player's level, not just those
     * near the player.
     */
    private static int droppedCards() {
        int dropped = 0;
        for (Entity entity : ((ServerLevel) dev.level()).getAllEntities()) {
            if (entity instanceof ItemEntity item && item.getItem().is(ModItems.CARD.get())) dropped += item.getItem().getCount();
        }
        return dropped;
    }
}

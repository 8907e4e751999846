/*
 * Checks that a player's album survives logout, login and death. It also checks that leaving
 * clears the client's entity and image caches, so both are rebuilt. A second test checks that the
 * album codec keeps card and variant order and drops repeated variants when parsing JSON.
 */
package org.obdavo.cromatica.album;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;
import org.obdavo.cromatica.TestGame;
import org.obdavo.cromatica.client.render.ClientImages;
import org.obdavo.cromatica.client.render.EntityRenderCache;
import org.obdavo.cromatica.data.album.AlbumManager;
import org.obdavo.cromatica.data.album.PlayerAlbumData;
import org.obdavo.cromatica.data.assets.ImageKind;
import org.obdavo.cromatica.data.card.Variant;
import org.obdavo.cromatica.item.CardStacks;

/** The album is saved with the player; the client's caches go when the local player leaves. */
class AlbumSavedTest {

    /**
     * This is the card id; the entity drawn for it is looked up below as minecraft:pig, a
     * different location.
     */
    private static final ResourceLocation PIG = ResourceLocation.parse("vanilla:pig");

    @Test
    void albumIsKeptAcrossLogoutAndLoginAndClientCachesAreDropped() {
        ServerPlayer dev = TestGame.dev();
        for (Variant v : List.of(Variant.GOLD, Variant.COPPER)) {
            // Slot 0 is refilled on each pass, GOLD then COPPER, and each sneaking use must unlock
            // that variant.
            dev.getInventory().setItem(0, CardStacks.create(PIG, v));
            assertTrue(TestGame.run("use sneaking").contains("Album updated: Unlocked Pig"));
        }
        // Map.copyOf copies the top-level map before logout; the variant sets inside are shared,
        // not copied.
        Map<ResourceLocation, Set<Variant>> before = Map.copyOf(AlbumManager.getData(dev).getAllObtained());
        Entity pig = EntityRenderCache.getOrCreateEntity(ResourceLocation.parse("minecraft:pig"));
        ResourceLocation plains = ClientImages.get(ImageKind.CARD, "plains");
        Object texture = Minecraft.getInstance().getTextureManager().getTexture(plains);
        // Before logout, the cache returns the same entity on every call.
        assertSame(pig, EntityRenderCache.getOrCreateEntity(ResourceLocation.parse("minecraft:pig")));

        // The checks after login rely on the local player's logout having emptied the client
        // caches.
        Main.logout(dev);
        ServerPlayer back = Main.login("Dev", true);

        assertEquals(before, AlbumManager.getData(back).getAllObtained());
        // Set.of compares as a set, so both variants must come back in any order.
        assertEquals(Set.of(Variant.GOLD, Variant.COPPER), AlbumManager.getData(back).getUnlockedVariants(PIG));
        Main.renderMillis = 20; // a frame after each line, to see the album's texts
        TestGame.run("/cromatica album vanilla");
        assertTrue(Main.run("click >").contains("\"Pig\""), "the album shows the saved card");
        // A different instance shows that the entity cache was emptied and the entity was built
        // again.
        assertNotSame(pig, EntityRenderCache.getOrCreateEntity(ResourceLocation.parse("minecraft:pig")));
        assertNotNull(ClientImages.get(ImageKind.CARD, "plains"));
        // The location is the same but the texture object is new, so the image was dropped and
        // fetched again.
        assertNotSame(texture, Minecraft.getInstance().getTextureManager().getTexture(plains), "fetched anew");

        // Respawning replaces the ServerPlayer, so the album is read again through TestGame.dev().
        TestGame.run("respawn");
        assertEquals(before, AlbumManager.getData(TestGame.dev()).getAllObtained(), "kept through death");
    }

    @Test
    void codecKeepsCardsAndVariantsInOrderAndCollapsesDuplicates() {
        PlayerAlbumData data = PlayerAlbumData.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(
                "{\"vanilla:pig\":[\"iron\",\"gold\",\"iron\"],\"vanilla:zombie\":[\"copper\"]}")).getOrThrow();
        // Two cards are obtained, and each counts once however many variants it has.
        assertEquals(2, data.getObtainedCount());
        // The repeated iron collapses while first-seen order is kept: iron, then gold.
        assertEquals(List.of(Variant.IRON, Variant.GOLD), List.copyOf(data.getUnlockedVariants(PIG)));
        // Encoding writes the collapsed lists in the same order, so a parse followed by an encode
        // is stable once duplicates are gone.
        assertEquals("{\"vanilla:pig\":[\"iron\",\"gold\"],\"vanilla:zombie\":[\"copper\"]}",
                PlayerAlbumData.CODEC.encodeStart(JsonOps.INSTANCE, data).getOrThrow().toString());
    }
}

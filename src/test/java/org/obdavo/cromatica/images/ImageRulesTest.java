/*
 * Checks the rules under image uploads and downloads: ImageStore.validate per image kind, the id
 * helpers on ImageKind, chunked uploads through ServerboundImageChunkPayload and
 * EditorService.handleImageChunk, the rule that an image id must start with one of the uploader's
 * series, and the client cache in ClientImages. Refusals are read either from the texts the open
 * screen draws, through Kit.screenTexts, or from the last ClientboundEditorResultPayload a player
 * received. Test PNGs are real 16x16 images whose IHDR width and height are rewritten, so
 * dimension limits can be driven without building large images.
 */
package org.obdavo.cromatica.images;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.obdavo.cromatica.TestGame;
import org.obdavo.cromatica.client.render.ClientImages;
import org.obdavo.cromatica.client.screen.editor.EditorClient;
import org.obdavo.cromatica.data.assets.ImageKind;
import org.obdavo.cromatica.data.assets.ImageStore;
import org.obdavo.cromatica.data.edit.EditorService;
import org.obdavo.cromatica.network.ClientboundEditorResultPayload;
import org.obdavo.cromatica.network.ClientboundImageDataPayload;
import org.obdavo.cromatica.network.ServerboundImageChunkPayload;

/** The rules under uploads and downloads: PNG checks, image ids, chunks, ownership, the client cache. */
class ImageRulesTest {

    /** A 16x16 PNG whose header then claims width x height. */
    private static byte[] png(int width, int height, int argb) throws Exception {
        // The pixel data always stays 16x16; only the header's claim changes below.
        byte[] png = Kit.png(16, 16, (x, y) -> argb);
        for (int i = 0; i < 4; i++) {
            // A PNG starts with an 8-byte signature, a 4-byte chunk length and the 4-byte type
            // "IHDR", so width sits at bytes 16..19 and height at 20..23, big-endian. For i = 0
            // the shift is 24 and writes the top byte: width 769 = 0x301 becomes 00 00 03 01.
            png[16 + i] = (byte) (width >>> (24 - 8 * i));
            png[20 + i] = (byte) (height >>> (24 - 8 * i));
        }
        return png;
    }

    /**
     * Columns are kind, claimed width, claimed height, byte limit and expected refusal; an empty
     * refusal reaches the test as null, meaning the image is accepted. The limits in the messages
     * are 1024x1536 for cards, 768x1024 for packs and 1600x1200 for albums, and the 40-byte limit
     * shows as 0 KB just like the small PNG itself.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "card  | 16   | 16   | 1000000 | ",
        "card  | 1024 | 1536 | 1000000 | ",
        "pack  | 769  | 16   | 1000000 | Dimensiones invalidas (769x16). Maximo 768x1024.",
        "album | 1600 | 7    | 1000000 | Dimensiones invalidas (1600x7). Maximo 1600x1200.",
        "card  | 16   | 16   | 40      | La imagen pesa 0 KB; el maximo es 0 KB.",
        "card  | -1   | 16   | 1000000 | Dimensiones invalidas (-1x16). Maximo 1024x1536.",
        "card  | 0    | 0    | 1000000 | El archivo no es un PNG valido.", // signature broken below
        "card  | 1    | 1    | 1000000 | El PNG no tiene cabecera IHDR."}) // first chunk renamed below
    void validateChecksSignatureHeaderSizeAndDimensionsPerKind(String kind, int w, int h, int max, String refusal)
            throws Exception {
        // The rows with width 0 and 1 also act as markers that pick a byte to corrupt.
        byte[] data = png(w, h, 0xFF00FF00);
        // Byte 1 is the second byte of the standard PNG signature, so the file no longer reads as
        // a PNG.
        if (w == 0) data[1] = 'X';
        // Byte 12 is the first letter of the first chunk's type, so that chunk is no longer IHDR.
        if (w == 1) data[12] = 'X';
        assertEquals(refusal, ImageStore.validate(ImageKind.fromKey(kind), data, max));
        // Whatever the row, a file cut to 32 bytes is refused as not a valid PNG.
        assertEquals("El archivo no es un PNG valido.", ImageStore.validate(ImageKind.CARD, Arrays.copyOf(data, 32), max));
    }

    @Test
    void imageKindsAndIds() {
        // Keys match regardless of case, and an unknown key gives null rather than throwing.
        assertEquals(ImageKind.ALBUM, ImageKind.fromKey("ALBUM"));
        assertNull(ImageKind.fromKey("fondos"));
        // Normalising trims spaces and drops a ".png" ending in any case, but keeps the letter
        // case of the name.
        assertEquals("Foo", ImageKind.normalizeId("  Foo.PNG "));
        assertTrue(ImageKind.isSafeId("Old-Name_1"));
        // Safe ids accept capitals and hyphens but refuse dots, slashes and a 65-character id.
        assertFalse(ImageKind.isSafeId("../x") || ImageKind.isSafeId("a.b") || ImageKind.isSafeId("x".repeat(65)));
        assertTrue(ImageKind.isValidNewId("my_set_2"));
        // New ids are stricter than safe ids: the capitals and hyphen of "Old-Name" are refused,
        // and so is a 49-character id.
        assertFalse(ImageKind.isValidNewId("Old-Name") || ImageKind.isValidNewId("x".repeat(49)));
        // A blank id and "DEFAULT" in any case both count as the default image.
        assertTrue(ImageKind.isDefault(" ") && ImageKind.isDefault("DEFAULT") && !ImageKind.isDefault("plains"));
    }

    private static void send(String id, int index, int total, byte[] data) {
        // Goes through the client-to-server payload, so the server's reply reaches the editor's
        // status line; the kind is always card.
        PacketDistributor.sendToServer(new ServerboundImageChunkPayload("card", id, index, total, data));
    }

    @Test
    void chunksMustComeInOrderWithinTheSizeAndRefusalsReachTheStatusLine() throws Exception {
        // Opens the editor so that refusals have a status line to appear on.
        Kit.run("/cromatica editor");
        byte[] image = png(16, 16, 0xFF123456);
        send("up", 0, 3, image);
        send("up", 2, 3, image); // part 1 never came
        assertTrue(Kit.screenTexts().contains("La subida de la imagen llego desordenada; intentalo de nuevo."));
        // A well-formed single-chunk upload whose id carries a capital letter gets the generic
        // refusal.
        send("Up", 0, 1, image);
        assertTrue(Kit.screenTexts().contains("Subida de imagen invalida."));
        // Called straight on the server with one byte over the 1_500_000 limit, and as chunk 0 of
        // 2, so it is refused before the rest arrives. The message rounds down: 1_500_000 / 1024 =
        // 1464.8, shown as 1464 KB.
        EditorService.handleImageChunk(TestGame.dev(), "card", "up", 0, 2, new byte[1_500_001]);
        assertTrue(Kit.screenTexts().contains("La imagen supera el maximo de 1464 KB."));
        // A 4x4 card is refused while 16x16 passes the CSV rows, so cards have a minimum size too.
        send("up", 0, 1, png(4, 4, 0));
        assertTrue(Kit.screenTexts().contains("Dimensiones invalidas (4x4). Maximo 1024x1536."));
        // None of the refused uploads left a file under the id.
        assertFalse(Files.exists(ImageStore.file(ImageKind.CARD, "up")));

        Random random = new Random(7);
        // Random opaque pixels compress badly, so the PNG is large enough to need several chunks;
        // the seed keeps the bytes the same on each run.
        byte[] noise = Kit.png(200, 200, (x, y) -> random.nextInt() | 0xFF000000); // several chunks
        // The client helper splits and sends the image, and the server must rebuild exactly the
        // same bytes.
        assertTrue(EditorClient.uploadImage(ImageKind.CARD, "up", noise));
        assertArrayEquals(noise, Files.readAllBytes(ImageStore.file(ImageKind.CARD, "up")));
        // The size in the message is the byte length divided by 1024, rounded down.
        assertTrue(Kit.screenTexts().contains("Imagen 'up' guardada (" + noise.length / 1024 + " KB)."));
    }

    /**
     * Sends the image as one complete chunk for the given player and returns the newest editor
     * result that player received; get throws if the player never received one.
     */
    private static String upload(ServerPlayer player, String id, byte[] png) {
        EditorService.handleImageChunk(player, "card", id, 0, 1, png);
        var replies = player.receivedPayloads().stream().filter(p -> p instanceof ClientboundEditorResultPayload).toList();
        return ((ClientboundEditorResultPayload) replies.get(replies.size() - 1)).message();
    }

    @Test
    void aPlayersImageIdsStartWithTheirOwnSeriesAndTheClientsFetchWhatTheyShow() throws Exception {
        TestGame.boot();
        ServerPlayer alex = Main.player("Alex");
        ServerPlayer bob = Main.player("Bob");
        EditorService.handleAction(alex, "create_series", "{\"ns\":\"alexs\"}");
        // Bob's namespace "alexs_b" starts with Alex's "alexs", which sets up the prefix case
        // below.
        EditorService.handleAction(bob, "create_series", "{\"ns\":\"alexs_b\"}");
        String refused = "El id de la imagen debe empezar con el id de una serie tuya (ej. miserie_";
        assertTrue(upload(alex, "vanilla_art", png(16, 16, 0)).startsWith(refused));
        assertTrue(upload(alex, "alexs_b_art", png(16, 16, 0)).startsWith(refused)); // the longest prefix is Bob's
        assertTrue(upload(alex, "nobody_art", png(16, 16, 0)).startsWith(refused));
        // alexs_art matches only Alex's own series, so it is saved.
        assertTrue(upload(alex, "alexs_art", png(16, 16, 0xFFFF0000)).startsWith("Imagen 'alexs_art' guardada"));

        // The local client shows Alex's image, and a missing one.
        ResourceLocation shown = ClientImages.get(ImageKind.CARD, "alexs_art.png");
        // The lookup accepts the ".png" ending because ids are normalised.
        assertNotNull(shown);
        // Not uploaded yet, so there is nothing to show.
        assertNull(ClientImages.get(ImageKind.CARD, "alexs_late"));
        assertNull(ClientImages.get(ImageKind.CARD, "default"));
        // An unsafe id gets null rather than a path outside the image folder.
        assertNull(ClientImages.get(ImageKind.CARD, "../alexs_art"));

        // Alex changes his image and adds the missing one: both are fetched again where shown.
        byte[] blue = png(16, 16, 0xFF0000FF);
        // Replacing an existing image and adding the missing one both count as changes that shown
        // images must fetch again.
        upload(alex, "alexs_art", blue);
        upload(alex, "alexs_late", blue);
        // The client now holds the new blue bytes, not the earlier red ones.
        assertArrayEquals(blue, ClientImages.getBytes(ImageKind.CARD, "alexs_art"));
        DynamicTexture texture = (DynamicTexture) Minecraft.getInstance().getTextureManager()
                .getTexture(ClientImages.get(ImageKind.CARD, "alexs_art"));
        // Any pixel of the uniform 16x16 image shows the new colour, in ABGR order.
        assertEquals(Kit.abgr(0xFF0000FF), texture.getPixels().getPixelRGBA(3, 3));
        assertNotNull(ClientImages.get(ImageKind.CARD, "alexs_late"));

        // A reply out of order is dropped whole, and the next look asks again.
        ClientImages.onChunk(new ClientboundImageDataPayload("card", "forest", 1, 2, new byte[] {1}));
        // forest is an existing card image; the client still ends up with its whole file, so the
        // stray chunk left nothing behind.
        assertArrayEquals(Files.readAllBytes(ImageStore.file(ImageKind.CARD, "forest")),
                ClientImages.getBytes(ImageKind.CARD, "forest"));
    }
}

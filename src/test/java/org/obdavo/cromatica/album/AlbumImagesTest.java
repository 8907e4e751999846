/*
 * Covers images from the server store through to item rendering, and how the client joins image
 * parts. The first test stores a large back image, makes it the vanilla default back, and draws a
 * card and a pack through a recording buffer source. It then checks that the card's texture holds
 * the whole image. The second test feeds parts to ClientImages by hand to check out-of-order,
 * skipped and empty transfers.
 */
package org.obdavo.cromatica.album;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.obdavo.cromatica.TestGame;
import org.obdavo.cromatica.client.render.ClientImages;
import org.obdavo.cromatica.data.assets.ImageKind;
import org.obdavo.cromatica.data.assets.ImageStore;
import org.obdavo.cromatica.data.card.Rarity;
import org.obdavo.cromatica.data.card.Variant;
import org.obdavo.cromatica.data.series.SeriesManager;
import org.obdavo.cromatica.item.CardStacks;
import org.obdavo.cromatica.item.PackStacks;
import org.obdavo.cromatica.network.ClientboundImageDataPayload;

/** Uploaded images reaching the card and pack item renderer, and how the client puts them together. */
class AlbumImagesTest {

    /** Notes the render type of every quad drawn. */
    private static final class Drawn extends MultiBufferSource.BufferSource {
        final List<String> types = new ArrayList<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            // Records each buffer request's render type in order, so the test can pick out each
            // draw by its index.
            types.add(renderType.toString());
            return this;
        }
    }

    private static byte[] png(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // The fixed seed gives the same bytes on every run. Random noise leaves PNG compression
        // little to remove, so the file size grows with the pixel count.
        Random random = new Random(7);
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) image.setRGB(x, y, random.nextInt());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    @Test
    void uploadedBackIsFetchedInChunksAndDrawnOnCardItems() throws Exception {
        TestGame.boot();
        byte[] back = png(400, 440); // noise: several 200 KB chunks
        // Confirms that the noise really kept the file large enough to need several parts.
        assertTrue(back.length > 400_000);
        ImageStore.write(ImageKind.BACK, "myback", back);
        SeriesManager.getSeries("vanilla").setDefaultBack("myback");

        Minecraft mc = Minecraft.getInstance();
        Drawn drawn = new Drawn();
        GuiGraphics graphics = new GuiGraphics(mc, drawn);
        // Entries 0 and 1 are the first frame's card and pack, and entries 2 and 3 are the second
        // frame's. Only the second frame is checked, once the back has had a frame to arrive.
        for (int frame = 0; frame < 2; frame++) {
            graphics.renderItem(CardStacks.create(ResourceLocation.parse("vanilla:pig"), Variant.COPPER), 0, 0);
            graphics.renderItem(PackStacks.create("vanilla", Rarity.COMMON), 20, 0);
        }

        String card = drawn.types.get(2);
        assertTrue(card.startsWith("entity_cutout_no_cull[cromatica:dyn/back/myback_"), card);
        assertEquals("entity_cutout_no_cull[cromatica:textures/item/pack.png]", drawn.types.get(3));
        // Cuts the location out of the type's text:
        // entity_cutout_no_cull[cromatica:dyn/back/myback_x] gives cromatica:dyn/back/myback_x,
        // with the closing bracket dropped.
        ResourceLocation texture = ResourceLocation.parse(card.substring(card.indexOf('[') + 1, card.length() - 1));
        DynamicTexture dynamic = (DynamicTexture) mc.getTextureManager().getTexture(texture);
        // A width of 400 shows that the texture was decoded from the full joined image, not from a
        // single part.
        assertEquals(400, dynamic.getPixels().getWidth());
        // The client's cached bytes equal the stored file, so the parts were joined in order with
        // none lost.
        assertArrayEquals(back, ClientImages.getBytes(ImageKind.BACK, "myback"));
    }

    @Test
    void chunksAreJoinedInOrderAndAReplyOfNoPartsMeansMissing() throws Exception {
        TestGame.boot();
        byte[] image = png(16, 16);
        // Splits one PNG into two parts at byte 40. Each payload below carries kind, name, part
        // index, total parts and bytes.
        byte[] a = Arrays.copyOfRange(image, 0, 40), b = Arrays.copyOfRange(image, 40, image.length);

        // A part out of order drops what came so far; a new transfer from part 0 is then taken whole.
        ClientImages.onChunk(new ClientboundImageDataPayload("card", "split", 1, 2, b));
        ClientImages.onChunk(new ClientboundImageDataPayload("card", "split", 0, 2, a));
        // Completes the transfer begun on the line above: parts 0 and 1 joined give back the whole
        // PNG.
        ClientImages.onChunk(new ClientboundImageDataPayload("card", "split", 1, 2, b));
        assertArrayEquals(image, ClientImages.getBytes(ImageKind.CARD, "split"));

        // A skipped part drops the entry: the next use asks the server again, which has no such image.
        ClientImages.onChunk(new ClientboundImageDataPayload("card", "skipped", 0, 3, a));
        ClientImages.onChunk(new ClientboundImageDataPayload("card", "skipped", 2, 3, b));
        // Only now does the server hold the image, so getBytes below can succeed only by asking
        // the server again.
        ImageStore.write(ImageKind.CARD, "skipped", image);
        assertArrayEquals(image, ClientImages.getBytes(ImageKind.CARD, "skipped"));

        // Total 0: the image is missing, and is not asked for again until the server says it changed.
        ClientImages.onChunk(new ClientboundImageDataPayload("card", "late", 0, 0, new byte[0]));
        ImageStore.write(ImageKind.CARD, "late", image);
        // The missing mark left by the empty reply still holds, even though the server now has the
        // image.
        assertNull(ClientImages.get(ImageKind.CARD, "late"));
        ClientImages.invalidate("card", "late");
        // Clearing the mark lets this get ask again and obtain a location.
        assertNotNull(ClientImages.get(ImageKind.CARD, "late"));
    }
}

/*
 * Walks three player jobs with images through the editor using launcher lines, then checks the
 * result on disk, in the series data and, for card art, on the client. Drawn card art and an
 * imported PNG pass through the pixel editor's Aplicar before Guardar saves the card or pack. A
 * picked album cover instead returns straight to the series editor. Saved files are found through
 * ImageStore.file by kind and id and read back with Kit.pixel, which gives ARGB.
 */
package org.obdavo.cromatica.images;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.obdavo.cromatica.TestGame;
import org.obdavo.cromatica.client.render.ClientImages;
import org.obdavo.cromatica.data.assets.ImageKind;
import org.obdavo.cromatica.data.assets.ImageStore;
import org.obdavo.cromatica.data.series.Series;
import org.obdavo.cromatica.data.series.SeriesManager;

/** The players' jobs with images: draw and apply, pick an existing one, import a file. */
class ImageJobsTest {

    @Test
    void cardArtDrawnInThePixelEditorIsUploadedSavedOnTheCardAndShownOnTheClient() throws Exception {
        // Lines starting with "~" click the widget whose label starts with that text, so labels
        // that carry counts still match.
        Kit.run("/cromatica editor", "~vanilla", "click Cartas", "~+ Nueva carta", "click Dibujar / importar arte",
                "click 20 220", "click Relleno", "click 300 100", // white swatch, fill the whole canvas
                "click 38 220", "click Lapiz", "drag 240 60 300 60", // orange stroke across row 100
                "click Aplicar", "click id", "type art1", "click nombre", "type Art", "click Guardar");

        // The image id joins the series namespace and the card id with an underscore: "vanilla"
        // and "art1" give vanilla_art1.
        Path file = ImageStore.file(ImageKind.CARD, "vanilla_art1");
        byte[] png = Files.readAllBytes(file);
        // A null refusal means the saved file passes the same PNG, size and dimension checks as an
        // upload, here with 1_500_000 bytes as the limit.
        assertNull(ImageStore.validate(ImageKind.CARD, png, 1_500_000));
        // (5, 5) lies off the stroke and keeps the fill colour, while (100, 100) lies on the
        // stroke.
        assertEquals(0xFFF9FFFE, Kit.pixel(png, 5, 5));
        assertEquals(0xFFF9801D, Kit.pixel(png, 100, 100));
        assertEquals("vanilla_art1", SeriesManager.getSeries("vanilla")
                .getCard(ResourceLocation.parse("vanilla:art1")).orElseThrow().appearance().background());

        // A renderer showing the card gets the image from the server as a texture.
        ResourceLocation texture = ClientImages.get(ImageKind.CARD, "vanilla_art1");
        // The cast fails the test if anything other than a DynamicTexture is registered at that
        // location.
        DynamicTexture dynamic = (DynamicTexture) Minecraft.getInstance().getTextureManager().getTexture(texture);
        // Texture pixels are read in ABGR order, so the expected ARGB colour is swapped first:
        // 0xFFF9801D becomes 0xFF1D80F9.
        assertEquals(Kit.abgr(0xFFF9801D), dynamic.getPixels().getPixelRGBA(100, 100));
    }

    @Test
    void aPickedAlbumCoverIsSavedOnTheSeries() {
        Kit.run("/cromatica editor", "~vanilla", "click Imagenes", "click Elegir portada existente...");
        Series vanilla = SeriesManager.getSeries("vanilla");
        // Kept so the last assertion can show that picking changed the cover, rather than finding
        // it already set.
        String before = vanilla.getCoverImage();
        // The second cell is portadaserievanilla; the picker goes back to the series editor.
        assertTrue(Kit.run("click 180 80").contains("screen: SeriesEditorScreen"));
        assertEquals("portadaserievanilla", vanilla.getCoverImage());
        assertNotEquals(before, vanilla.getCoverImage());
    }

    @Test
    void aFileFromTheImportFolderIsLoadedIntoTheCanvasOfAPackStyle() throws Exception {
        Path dir = TestGame.configDir().resolve("import");
        Files.createDirectories(dir);
        // Left half red and right half blue, so a stretch can be told apart from a fit that adds
        // bands or a crop.
        Files.write(dir.resolve("halves.png"), Kit.png(32, 44, (x, y) -> x < 16 ? 0xFFFF0000 : 0xFF0000FF));

        Kit.run("/cromatica editor", "~vanilla", "click Sobres", "~+ Nuevo sobre", "click id", "type imp",
                "click Dibujar / importar estilo", "click Importar", "click halves.png", "click Aplicar", "click Guardar");

        Path file = ImageStore.file(ImageKind.PACK, "vanilla_pack_imp");
        // Stretching 32 columns to 192 scales by 6, so column 10 comes from near source column 1
        // (red) and column 180 from near column 30 (blue).
        assertEquals(0xFFFF0000, Kit.pixel(file, 10, 10)); // stretched from 32x44 to 192x256
        assertEquals(0xFF0000FF, Kit.pixel(file, 180, 250));
        // The pack's style holds the id vanilla_pack_imp under which the import was saved.
        assertEquals("vanilla_pack_imp", SeriesManager.getSeries("vanilla").getPacks().get("imp").style());
    }
}

package org.obdavo.cromatica.images;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.obdavo.cromatica.TestGame;
import org.obdavo.cromatica.client.screen.editor.PixelEditorScreen;

/**
 * The pixel editor's tools and imports on a pack style (192x256, shown at zoom 166/256 from
 * x 230.25, y 22): screen (237, 29) is pixel (10, 10).
 */
class PixelEditorTest {
    private byte[] applied;

    @BeforeEach
    void open() {
        TestGame.boot();
        // The callback keeps the applied PNG, and returns true when there is one.
        Minecraft.getInstance().setScreen(new PixelEditorScreen(null, PixelEditorScreen.Template.PACK, null, null,
                png -> (applied = png) != null));
    }

    /** Applies the canvas (the editor closes) and returns pixel (x, y) of the PNG, and then others. */
    private int pixel(int x, int y) throws Exception {
        // Applies only while the editor is still open; later calls read other pixels from the same
        // applied PNG.
        if (Minecraft.getInstance().screen != null) Kit.run("click Aplicar");
        return Kit.pixel(applied, x, y);
    }

    @Test
    void pencilUndoRedoPickerSlidersFillAndEraser() throws Exception {
        // Nothing is drawn yet, so the applied pixel is fully transparent.
        assertEquals(0, pixel(10, 10)); // packs start transparent
        open();
        Kit.run("click 237 29", "click Deshacer");
        assertEquals(0, pixel(10, 10));
        open();
        Kit.run("click 237 29", "click Deshacer", "click Rehacer");
        assertEquals(0xFF000000, pixel(10, 10));

        open();
        // Picking a swatch first means the eyedropper's hex value can only come from the canvas
        // pixel.
        Kit.run("click 237 29", "click 20 220", "click Gotero");
        assertTrue(Kit.run("click 237 29").contains("[Hex=000000]"));
        // Half alpha from its slider, then a fill of the transparent region around the black pixel.
        assertTrue(Kit.run("click A: 255").contains("[A: 128]"));
        Kit.run("click Relleno", "click 300 150");
        // 0x80000000 is black at alpha 128; the fill stops at the opaque black pixel, which stays
        // as it was.
        assertEquals(0x80000000, pixel(150, 200));
        assertEquals(0xFF000000, pixel(10, 10));
        open();
        // The fill blackens the fresh canvas, then the eraser drag covers about pixels 2 to 45 of
        // row 10, leaving row 50 black.
        Kit.run("click Relleno", "click 300 150", "click Borrador", "drag 232 29 260 29");
        assertEquals(0, pixel(10, 10));
        assertEquals(0xFF000000, pixel(10, 50));
    }

    @Test
    void droppedAndImportedFilesFollowTheFitModeAndRefusalsReachTheStatusLine() throws Exception {
        Path wide = Path.of("wide.png");
        Files.write(wide, Kit.png(64, 16, (x, y) -> 0xFFFF0000));
        // Contain: 64x16 grows to 192x48 in the middle, transparent bands above and below.
        Kit.run("click Ajuste: Estirar", "drop wide.png");
        assertEquals(0xFFFF0000, pixel(96, 128));
        assertEquals(0, pixel(96, 50));
        open();
        // A second click switches to cover: scaled 16x to 1024x256, the image fills every row and
        // the sides are cropped.
        Kit.run("click Ajuste: Estirar", "click Ajuste: Contener", "drop wide.png"); // cover: crops the sides
        assertEquals(0xFFFF0000, pixel(96, 5));

        open();
        Files.writeString(Path.of("notes.txt"), "hi");
        // Only .png files are accepted by name.
        Kit.run("drop notes.txt");
        assertTrue(Kit.screenTexts().contains("Arrastra un archivo .png."));
        Path dir = TestGame.configDir().resolve("import");
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("broken.png"), "not a png");
        // A .png name whose bytes do not decode as a PNG is refused with its own message.
        Kit.run("click Importar", "click broken.png");
        assertTrue(Kit.screenTexts().contains("No se pudo leer 'broken.png' como PNG."));
    }
}

package org.obdavo.cromatica.images;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.IntBinaryOperator;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;

import org.obdavo.cromatica.TestGame;

/** Launcher lines, PNG bytes and the texts of a rendered frame, for the image tests. */
final class Kit {
    private Kit() {}

    static String run(String... lines) {
        String out = "";
        for (String line : lines) {
            // A "~" line becomes a click on the first widget label starting with the rest of the
            // line.
            out = TestGame.run(line.startsWith("~") ? "click " + label(line.substring(1)) : line);
            // Stops at the first line whose output reports an error, keeping that output for the
            // failure message.
            if (out.contains("error:")) throw new AssertionError(line + "\n" + out);
        }
        // Only the output of the last line is returned.
        return out;
    }

    /** The label of the open screen's widget that starts with this text (counts change). */
    static String label(String start) {
        // The first matching widget wins; no match fails the test instead of clicking nothing.
        return Minecraft.getInstance().screen.children().stream().map(w -> w.getMessage().getString())
                .filter(s -> s.startsWith(start)).findFirst().orElseThrow(() -> new AssertionError("no " + start));
    }

    /** A PNG whose pixel (x, y) is argb.applyAsInt(x, y). */
    static byte[] png(int w, int h, IntBinaryOperator argb) throws IOException {
        try (NativeImage image = new NativeImage(w, h, false)) {
            // NativeImage takes pixels in ABGR order, so each ARGB value is converted first.
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) image.setPixelRGBA(x, y, abgr(argb.applyAsInt(x, y)));
            return image.asByteArray();
        }
    }

    static int abgr(int argb) {
        // Swaps the red and blue bytes and keeps alpha and green, e.g. 0xFFF9801D becomes
        // 0xFF1D80F9. Applying it twice gives the input back, so it converts in both directions.
        return (argb & 0xFF00FF00) | ((argb >> 16) & 0xFF) | ((argb & 0xFF) << 16);
    }

    /** The ARGB pixel of a PNG. */
    static int pixel(byte[] png, int x, int y) throws IOException {
        try (NativeImage image = NativeImage.read(new ByteArrayInputStream(png))) {
            return abgr(image.getPixelRGBA(x, y));
        }
    }

    static int pixel(Path file, int x, int y) throws IOException {
        return pixel(Files.readAllBytes(file), x, y);
    }

    /** The texts the open screen draws in one frame (its status line among them). */
    static List<String> screenTexts() {
        GuiGraphics g = new GuiGraphics(Minecraft.getInstance(), new MultiBufferSource.BufferSource());
        // Renders with the mouse at (-1, -1) so no widget is hovered during the frame.
        Minecraft.getInstance().screen.render(g, -1, -1, 0f);
        return g.drawnTexts().stream().map(GuiGraphics.DrawnText::text).toList();
    }
}

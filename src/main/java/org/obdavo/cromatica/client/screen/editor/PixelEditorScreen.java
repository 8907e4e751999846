/*
 * Runs a zoomable pixel editor over a canvas whose size comes from the chosen template's image
 * kind. Mouse handlers turn screen positions into pixel indices and call the drawing primitives,
 * which write both an ARGB int buffer and the NativeImage behind a registered dynamic texture. A
 * dirty flag defers the GPU upload to the next render. Undo and redo keep whole-buffer copies,
 * pushed before each committed change. Widgets are rebuilt through init whenever a tool or toggle
 * changes, and import mode swaps the editing panel for a paged list of PNG files from the config
 * folder.
 */
package org.obdavo.cromatica.client.screen.editor;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;

import org.obdavo.cromatica.data.assets.ImageKind;
import org.obdavo.cromatica.data.series.SeriesLayout;

/**
 * Pixel editor for the template images. Pencil, eraser, flood fill, picker,
 * line and rectangle tools work on an ARGB buffer that is mirrored into a
 * nearest-filtered dynamic texture and shown zoomed. Undo stores raw pixel
 * snapshots.
 *
 * Apply exports the canvas as PNG bytes and hands them to the callback; the
 * editor closes when the callback accepts them.
 */
public class PixelEditorScreen extends Screen {
    /**
     * Width of the left tool panel painted in renderBackground; the view starts at 164, leaving a
     * 4-pixel gap.
     */
    private static final int PANEL_W = 160;

    /** What is being edited; determines kind, size and layout hints. */
    public enum Template {
        COVER(ImageKind.ALBUM, "Portada"),
        PAGE(ImageKind.ALBUM, "Pagina del album"),
        CARD(ImageKind.CARD, "Arte de carta"),
        BACK(ImageKind.BACK, "Reverso"),
        PACK(ImageKind.PACK, "Sobre");

        /**
         * Supplies templateWidth and templateHeight for the canvas and picks the starting
         * background, which is transparent only for PACK.
         */
        final ImageKind kind;
        /**
         * Shown in the screen title and the header line.
         */
        final String label;

        Template(ImageKind kind, String label) {
            this.kind = kind;
            this.label = label;
        }
    }

    /**
     * Order matters: init lays the tools out two per row in declaration order.
     */
    private enum Tool {
        PENCIL("Lapiz"), ERASER("Borrador"), FILL("Relleno"), PICKER("Gotero"), LINE("Linea"), RECT("Rect.");

        final String label;

        Tool(String label) {
            this.label = label;
        }
    }

    /**
     * The Ajuste button cycles through these in declaration order, wrapping after COVER.
     */
    private enum FitMode {
        STRETCH("Estirar"), FIT("Contener"), COVER("Cubrir");

        final String label;

        FitMode(String label) {
            this.label = label;
        }
    }

    /** Fixed palette, ARGB. Picking a swatch keeps the current alpha. */
    private static final int[] PALETTE = {
            0xFFF9FFFE, 0xFFF9801D, 0xFFC74EBD, 0xFF3AB3DA,
            0xFFFED83D, 0xFF80C71F, 0xFFF38BAA, 0xFF474F52,
            0xFF9D9D97, 0xFF169C9C, 0xFF8932B8, 0xFF3C44AA,
            0xFF835432, 0xFF5E7C16, 0xFFB02E26, 0xFF1D1D21};
    /**
     * Top of the two 8-wide swatch rows; the mouseClicked hit-test, the swatch drawing and the
     * status text below them all derive from this value.
     */
    private static final int PALETTE_Y = 214;

    /**
     * Static and incremented per constructor call, so each editor registers its texture under a
     * distinct location; it never decreases.
     */
    private static int canvasCounter = 0;
    private final Screen parent;
    private final Template template;
    private final SeriesLayout layout;
    private final Predicate<byte[]> onApply;
    private final int w;
    private final int h;
    /**
     * Working copy in ARGB, row-major with index y*w+x; undo, export and flood fill read it, and
     * image is kept as its mirror.
     */
    private final int[] px;
    /**
     * Mirror of px in NativeImage's packed layout, uploaded through texture when dirty.
     */
    private NativeImage image;
    private DynamicTexture texture;
    private ResourceLocation textureLoc;
    /**
     * True whenever image differs from what was last uploaded; starts true so the first render
     * uploads the initial canvas.
     */
    private boolean dirty = true;
    /**
     * Newest snapshot at the head via push, so removeLast drops the oldest when trimming.
     */
    private final ArrayDeque<int[]> undo = new ArrayDeque<>();
    private final ArrayDeque<int[]> redo = new ArrayDeque<>();
    // Tools / color / brush.
    private Tool tool = Tool.PENCIL;
    /**
     * Side length of the square stamp in pixels, kept within 1..16 by the - and + buttons.
     */
    private int brush = 1;
    /**
     * Current ARGB colour; opaque black at start.
     */
    private int color = 0xFF000000;
    // View.
    private float zoom = 1f;
    /**
     * Screen position of the image's top-left corner; together with zoom it maps pixels to screen
     * through sx/sy and back through pixelX/pixelY.
     */
    private float panX;
    private float panY;
    /**
     * Set after the first init, so later rebuilds and resizes keep the user's pan and zoom instead
     * of refitting.
     */
    private boolean viewReady = false;
    private boolean panning = false;
    private boolean drawing = false;
    /**
     * Previous stroke point for pencil and eraser, so each drag event joins to it with a line.
     */
    private int lastX = -1;
    private int lastY = -1;
    /**
     * Anchor pixel for line and rectangle, set on press and read by the preview and by the commit
     * on release.
     */
    private int startX = -1;
    private int startY = -1;
    /**
     * Hovered pixel, recomputed every frame in renderBackground; it may lie outside 0..w-1 and
     * 0..h-1.
     */
    private int hoverX = -1;
    private int hoverY = -1;
    // Guides / import.
    private boolean showHints = true;
    private boolean showGrid = true;
    /**
     * Whether file imports sample bilinearly instead of nearest; the initial image in the
     * constructor ignores it.
     */
    private boolean smooth = true;
    private FitMode fit = FitMode.STRETCH;
    private boolean importMode = false;
    /**
     * Zero-based page of the import list; clamped again in initImportWidgets.
     */
    private int importPage = 0;
    private final ChannelSlider[] sliders = new ChannelSlider[4];
    private EditBox hexBox;
    /**
     * Re-entrancy guard: while setColor updates the widgets, the slider and hex callbacks ignore
     * the changes this causes.
     */
    private boolean updatingUi = false;

    public PixelEditorScreen(Screen parent, Template template, byte[] initialPng, SeriesLayout layout,
                             Predicate<byte[]> onApply) {
        super(Component.literal("Editor: " + template.label));
        this.parent = parent;
        this.template = template;
        // A null layout falls back to SeriesLayout.of(3, 2); layout is read only by the PAGE
        // hints.
        this.layout = layout == null ? SeriesLayout.of(3, 2) : layout;
        this.onApply = onApply;
        this.w = template.kind.templateWidth();
        this.h = template.kind.templateHeight();
        // Buffer size follows the template kind, not the initial PNG; any initial image is
        // resampled to it.
        this.px = new int[w * h];
        // The final true asks NativeImage for zeroed memory, so the texture is defined even before
        // writeAll runs.
        this.image = new NativeImage(NativeImage.Format.RGBA, w, h, true);
        this.texture = new DynamicTexture(image);
        texture.setFilter(false, false); // nearest: honest pixels at any zoom.
        // Each editor instance gets its own texture id.
        this.textureLoc = ResourceLocation.fromNamespaceAndPath("cromatica", "editor/canvas_" + canvasCounter++);
        // This registration is balanced by the release in removed().
        Minecraft.getInstance().getTextureManager().register(textureLoc, texture);
        // Packs start transparent; everything else starts on a dark base tone.
        int background = template.kind == ImageKind.PACK ? 0x00000000 : 0xFF23232B;
        Arrays.fill(px, background);
        // Open on the current image of this slot when there is one.
        if (initialPng != null) {
            try {
                // No undo snapshot and plain stretch with nearest sampling: the starting image
                // fills the canvas exactly, and undo cannot return to the blank background.
                importPixels(initialPng, false, FitMode.STRETCH, false);
            } catch (IOException ignored) {
                // Unreadable current image: start blank.
                EditorClient.setStatus(false, "No se pudo abrir la imagen actual; empiezas en blanco.");
            }
        }
        // Pushes the buffer, blank or imported, into the image so the first upload matches px.
        writeAll();
    }

    /**
     * The buffer stores ARGB (convenient for palettes and sliders), but
     * NativeImage stores components packed as ABGR. Without this swap every
     * red comes out blue. Alpha and green never move, so the swap is an
     * involution.
     */
    private static int swapRb(int c) {
        // Example: 0xFF112233 becomes 0xFF332211, and applying the swap again restores the input.
        return (c & 0xFF00FF00) | ((c >> 16) & 0xFF) | ((c & 0xFF) << 16);
    }

    // Pixel primitives ------------------------------------------------

    /**
     * Copies the whole buffer into the image (start, undo/redo, import);
     * strokes use the single-pixel path.
     */
    private void writeAll() {
        // Costs w*h setPixelRGBA calls, so it is kept for whole-buffer changes.
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setPixelRGBA(x, y, swapRb(px[y * w + x]));
            }
        }
        dirty = true;
    }

    /** Stamps a single buffer pixel and mirrors it into the texture. */
    private void plot(int x, int y, int argb) {
        // Out-of-range coordinates are dropped silently, which lets stamps, lines and rectangles
        // run past the edges without their own checks.
        if (x < 0 || y < 0 || x >= w || y >= h) {
            return;
        }
        int i = y * w + x;
        // Unchanged pixels return early, so strokes over an area already in the colour do not mark
        // the texture dirty.
        if (px[i] == argb) {
            return;
        }
        px[i] = argb;
        image.setPixelRGBA(x, y, swapRb(argb));
        dirty = true;
    }

    /** Stamps a brush-sized square centered on (cx, cy). */
    private void stamp(int cx, int cy, int argb) {
        // For odd brush sizes the square is centred; for even ones the extra column and row fall
        // right and below. Example: brush 4 gives half 1, covering cx-1..cx+2.
        int half = (brush - 1) / 2;
        for (int dy = 0; dy < brush; dy++) {
            for (int dx = 0; dx < brush; dx++) {
                plot(cx - half + dx, cy - half + dy, argb);
            }
        }
    }

    /** Image-space line stamping every step along Bresenham. */
    private void line(int x0, int y0, int x1, int y1, int argb) {
        int dx = Math.abs(x1 - x0);
        int dy = -Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1;
        int sy = y0 < y1 ? 1 : -1;
        // err tracks the distance from the ideal line, and each step moves in x, y or both. Trace
        // (0,0) to (3,1): dx 3, dy -1, err 2, stamping (0,0), (1,0), (2,1), (3,1). Both endpoints
        // are stamped, and plot does the clipping.
        int err = dx + dy;
        while (true) {
            stamp(x0, y0, argb);
            if (x0 == x1 && y0 == y1) {
                break;
            }
            int e2 = 2 * err;
            if (e2 >= dy) {
                err += dy;
                x0 += sx;
            }
            if (e2 <= dx) {
                err += dx;
                y0 += sy;
            }
        }
    }

    /**
     * Outline only, from opposite corners given in either order; each edge is a brush-wide line,
     * and corners stamped twice are skipped by plot.
     */
    private void rect(int x0, int y0, int x1, int y1, int argb) {
        line(x0, y0, x1, y0, argb);
        line(x1, y0, x1, y1, argb);
        line(x1, y1, x0, y1, argb);
        line(x0, y1, x0, y0, argb);
    }

    /** Exact-match flood fill (image-bounded, stack-based: no recursion). */
    private void floodFill(int x, int y, int fill) {
        if (x < 0 || y < 0 || x >= w || y >= h) {
            return;
        }
        // Only pixels exactly equal to the seed colour, alpha included, are reached, through
        // 4-neighbour steps.
        int target = px[y * w + x];
        // Filling with the seed's own colour would leave matching pixels matching, so neighbours
        // would be pushed again and again; returning here avoids that.
        if (target == fill) {
            return;
        }
        // Each index is pushed at most once, since it is recoloured before the push and stops
        // matching target, so w*h slots always suffice.
        int[] stack = new int[w * h];
        int sp = 0;
        stack[sp++] = y * w + x;
        plot(x, y, fill); // marked when pushed, so nothing enters twice.
        while (sp > 0) {
            int idx = stack[--sp];
            // Column and row are recovered from the flat index; the edge checks keep idx-1 and
            // idx+1 from wrapping onto the neighbouring row.
            int cx = idx % w;
            int cy = idx / w;
            if (cx > 0 && px[idx - 1] == target) { plot(cx - 1, cy, fill); stack[sp++] = idx - 1; }
            if (cx < w - 1 && px[idx + 1] == target) { plot(cx + 1, cy, fill); stack[sp++] = idx + 1; }
            if (cy > 0 && px[idx - w] == target) { plot(cx, cy - 1, fill); stack[sp++] = idx - w; }
            if (cy < h - 1 && px[idx + w] == target) { plot(cx, cy + 1, fill); stack[sp++] = idx + w; }
        }
    }

    // Undo ------------------------------------------------------------

    /** Snapshot BEFORE the change. 15 deep; each one is w*h ints. */
    private void pushUndo() {
        // clone copies the whole buffer, so later strokes do not alter the snapshot.
        undo.push(px.clone());
        while (undo.size() > 15) {
            undo.removeLast();
        }
        // Any new change invalidates the redo branch.
        redo.clear();
    }

    private void doUndo() {
        if (undo.isEmpty()) {
            return;
        }
        // The current state goes onto redo before being overwritten, so redo can return to it; the
        // undo head is then popped into px.
        redo.push(px.clone());
        System.arraycopy(undo.pop(), 0, px, 0, px.length);
        writeAll();
    }

    private void doRedo() {
        if (redo.isEmpty()) {
            return;
        }
        // Mirror of doUndo: the current state is saved onto undo first, so a redo can itself be
        // undone.
        undo.push(px.clone());
        System.arraycopy(redo.pop(), 0, px, 0, px.length);
        writeAll();
    }

    // Import ----------------------------------------------------------

    /**
     * Decodes {@code png} and resolves it onto the w*h buffer with the chosen
     * fit mode: stretch, contain (letterbox transparent) or cover (center
     * crop).
     */
    private void importPixels(byte[] png, boolean withUndo, FitMode mode, boolean smoothScale) throws IOException {
        // NativeImage.read throws IOException for data it cannot decode; px is untouched until the
        // scaled result is ready.
        NativeImage src = NativeImage.read(new ByteArrayInputStream(png));
        int sw = src.getWidth();
        int sh = src.getHeight();
        int[] srcPx = new int[sw * sh];
        for (int y = 0; y < sh; y++) {
            for (int x = 0; x < sw; x++) {
                // Converted to ARGB here so scale and sampleBilinear work in the same layout as
                // px.
                srcPx[y * sw + x] = swapRb(src.getPixelRGBA(x, y));
            }
        }
        // Closed right after copying; only srcPx is used from here on.
        src.close();
        int[] out = scale(srcPx, sw, sh, mode, smoothScale);
        // The snapshot is taken after decoding and scaling, so an import that fails earlier leaves
        // undo and redo as they were.
        if (withUndo) {
            pushUndo();
        }
        // out is exactly w*h long, so the whole buffer is replaced, margins included.
        System.arraycopy(out, 0, px, 0, out.length);
        writeAll();
        if (withUndo) {
            EditorClient.setStatus(true, "Imagen importada (" + sw + "x" + sh + " -> " + w + "x" + h + ").");
        }
    }

    /** Maps a sw*sh ARGB buffer onto w*h with the given mode and filter. */
    private int[] scale(int[] src, int sw, int sh, FitMode mode, boolean bilinear) {
        int[] out = new int[w * h];
        float s; // target pixels per source pixel (<1 shrinks).
        switch (mode) {
            case FIT:
                // FIT takes the smaller ratio so the whole source fits; COVER takes the larger so
                // both axes are filled and the overflow is cropped.
                s = Math.min((float) w / sw, (float) h / sh);
                break;
            case COVER:
                s = Math.max((float) w / sw, (float) h / sh);
                break;
            default:
                s = 0f; // stretch: per-axis scales, see below.
        }
        // Offsets centre the scaled source; in STRETCH mode s is 0 and they go unused. Example:
        // target 100x50, source 200x200 with FIT gives s 0.25, ox 25, oy 0, so columns 0..24 and
        // 75..99 map outside the source and stay transparent.
        float ox = (w - sw * s) / 2f;
        float oy = (h - sh * s) / 2f;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float u;
                float v;
                if (mode == FitMode.STRETCH) {
                    // Samples at pixel centres: for a source twice as wide, column x maps to u =
                    // 2x + 1, the border between source pixels 2x and 2x+1, so nearest picks 2x+1
                    // and bilinear averages the pair.
                    u = (x + 0.5f) / w * sw;
                    v = (y + 0.5f) / h * sh;
                } else {
                    u = (x + 0.5f - ox) / s;
                    v = (y + 0.5f - oy) / s;
                }
                if (u < 0 || v < 0 || u >= sw || v >= sh) {
                    out[y * w + x] = 0; // outside (fit): transparent.
                    continue;
                }
                // u and v are non-negative here, so the int cast equals floor for nearest
                // sampling.
                out[y * w + x] = bilinear ? sampleBilinear(src, sw, sh, u, v)
                        : src[(int) v * sw + (int) u];
            }
        }
        return out;
    }

    /** 2x2 interpolation, each ARGB channel separately. */
    private static int sampleBilinear(int[] src, int sw, int sh, float u, float v) {
        // A half-pixel shift puts texel centres at integers. Example: u 1.5 gives fu 1.0, x0 1, tx
        // 0, returning source pixel 1 unchanged.
        float fu = u - 0.5f;
        float fv = v - 0.5f;
        int x0 = (int) Math.floor(fu);
        int y0 = (int) Math.floor(fv);
        float tx = fu - x0;
        float ty = fv - y0;
        // Neighbours are clamped into the image, so samples at the edges repeat the border pixel
        // instead of reading past it.
        int x1 = Math.min(sw - 1, Math.max(0, x0 + 1));
        int y1 = Math.min(sh - 1, Math.max(0, y0 + 1));
        x0 = Math.min(sw - 1, Math.max(0, x0));
        y0 = Math.min(sh - 1, Math.max(0, y0));
        int c00 = src[y0 * sw + x0];
        int c10 = src[y0 * sw + x1];
        int c01 = src[y1 * sw + x0];
        int c11 = src[y1 * sw + x1];
        int result = 0;
        // Four passes cover bits 0-7 up to 24-31, blending blue, green, red and alpha alike and
        // placing each result back in its own byte.
        for (int shift = 0; shift <= 24; shift += 8) {
            float a = ((c00 >>> shift) & 0xFF) * (1 - tx) + ((c10 >>> shift) & 0xFF) * tx;
            float b = ((c01 >>> shift) & 0xFF) * (1 - tx) + ((c11 >>> shift) & 0xFF) * tx;
            int value = Math.round(a * (1 - ty) + b * ty);
            result |= (value & 0xFF) << shift;
        }
        return result;
    }

    private static Path importDir() {
        // Resolved fresh on every call from the loader's config directory.
        return FMLPaths.CONFIGDIR.get().resolve("cromatica").resolve("import");
    }

    private List<Path> listImportFiles() {
        List<Path> files = new ArrayList<>();
        Path dir = importDir();
        try {
            Files.createDirectories(dir); // first contact: leave a folder to drop into.
            try (Stream<Path> stream = Files.list(dir)) {
                // Keeps regular files ending in .png in any letter case, sorted by lowercase name
                // so the order stays stable across page rebuilds.
                stream.filter(p -> Files.isRegularFile(p)
                                && p.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".png"))
                        .sorted(Comparator.comparing(p -> p.getFileName().toString().toLowerCase(Locale.ROOT)))
                        .forEach(files::add);
            }
        } catch (IOException ignored) {
            // panel without listing: the folder path is always on screen.
        }
        // An IOException from creating or listing the folder leaves this list empty instead of
        // failing the screen.
        return files;
    }

    /**
     * Used by list buttons and drops; the import takes an undo snapshot and uses the current fit
     * and smooth settings.
     */
    private void importFile(Path file) {
        try {
            importPixels(Files.readAllBytes(file), true, fit, smooth);
        } catch (IOException | RuntimeException e) {
            EditorClient.setStatus(false, "No se pudo leer '" + file.getFileName() + "' como PNG.");
        }
        // Import mode is left on success and failure alike, and the rebuild restores the editing
        // panel.
        importMode = false;
        rebuildWidgets();
    }

    /**
     * Drag and drop: takes the first .png in the drop, resolved with the
     * current mode.
     */
    public void onFilesDrop(List<Path> paths) {
        // Names not ending in .png are skipped; after the first match the rest of the drop is
        // ignored.
        for (Path path : paths) {
            if (path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".png")) {
                importFile(path);
                return;
            }
        }
        EditorClient.setStatus(false, "Arrastra un archivo .png.");
    }

    // Colour ----------------------------------------------------------

    private void setColor(int argb, boolean fromHex) {
        // fromHex marks a change typed into the hex box, which must not have its text rewritten
        // while the user edits it.
        this.color = argb;
        // Raised around the widget updates so the sliders' and hex box's own callbacks do not call
        // back into setColor.
        updatingUi = true;
        for (ChannelSlider slider : sliders) {
            // Sliders are null before the first init and while import mode is open.
            if (slider != null) {
                slider.sync();
            }
        }
        if (!fromHex && hexBox != null) {
            // Only RGB goes into the box; alpha is shown by the A slider.
            hexBox.setValue(String.format("%06X", argb & 0xFFFFFF));
        }
        updatingUi = false;
    }

    private int channel(int index) {
        switch (index) {
            // Indices follow the slider order R, G, B, A; index 3 and any other value read alpha.
            case 0: return (color >> 16) & 0xFF;
            case 1: return (color >> 8) & 0xFF;
            case 2: return color & 0xFF;
            default: return (color >>> 24) & 0xFF;
        }
    }

    private void setChannel(int index, int value) {
        // Rebuilds the colour from all four channels with one replaced. Example: 0x80FF0000 with
        // setChannel(1, 0x40) yields 0x80FF4000.
        int a = channel(3), r = channel(0), g = channel(1), b = channel(2);
        switch (index) {
            case 0: r = value; break;
            case 1: g = value; break;
            case 2: b = value; break;
            default: a = value; break;
        }
        // false because the change came from a slider, so the hex box must be refreshed.
        setColor((a << 24) | (r << 16) | (g << 8) | b, false);
    }

    private class ChannelSlider extends AbstractSliderButton {
        private static final String[] NAMES = {"R", "G", "B", "A"};
        private final int index;

        ChannelSlider(int x, int y, int width, int height, int index) {
            // Slider values run 0..1; the starting position comes from the current colour.
            super(x, y, width, height, Component.empty(), channel(index) / 255.0);
            this.index = index;
            updateMessage();
        }

        void sync() {
            // Assigns the field directly, so the knob follows the colour without going through
            // applyValue.
            this.value = channel(index) / 255.0;
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            // Example: value 0.5 shows 128, since Math.round(127.5) is 128.
            setMessage(Component.literal(NAMES[index] + ": " + (int) Math.round(value * 255)));
        }

        @Override
        protected void applyValue() {
            if (!updatingUi) {
                // Skipped while setColor is syncing widgets, so only user drags change the colour.
                setChannel(index, (int) Math.round(value * 255));
            }
        }
    }

    // Layout ----------------------------------------------------------

    private int viewX() {
        // Placed just right of the 160-pixel panel.
        return 164;
    }

    private int viewY() {
        return 22;
    }

    private int viewW() {
        // Leaves 6 pixels on the right.
        return width - viewX() - 6;
    }

    private int viewH() {
        // Leaves 52 pixels below for the two button rows placed at height-46 and height-24.
        return height - viewY() - 52;
    }

    private void fitView() {
        // Largest zoom at which the whole image fits, floored at 0.05, then centred. Example: a
        // 400x300 view and a 200x100 image give zx 2, zy 3, zoom 2, panX 164 and panY 22 + 50 =
        // 72.
        float zx = (float) viewW() / w;
        float zy = (float) viewH() / h;
        zoom = Math.max(0.05f, Math.min(zx, zy));
        panX = viewX() + (viewW() - w * zoom) / 2f;
        panY = viewY() + (viewH() - h * zoom) / 2f;
    }

    @Override
    protected void init() {
        super.init();
        // Widgets are recreated on each init, so references from the previous build are dropped
        // first and setColor never syncs detached sliders.
        for (int i = 0; i < sliders.length; i++) {
            sliders[i] = null;
        }
        hexBox = null;
        if (!viewReady) {
            fitView();
            viewReady = true;
        }
        // Import mode replaces the whole editing panel; no tool, slider or row buttons exist while
        // it is open.
        if (importMode) {
            initImportWidgets();
            return;
        }
        // Left panel: tools, brush thickness, channels, hex.
        Tool[] tools = Tool.values();
        for (int i = 0; i < tools.length; i++) {
            final Tool t = tools[i];
            // Two columns 76 pixels apart and rows 22 pixels apart; the six tools fill three rows
            // from y 18 to 62.
            int bx = 6 + (i % 2) * 76;
            int by = 18 + (i / 2) * 22;
            // Each tool change rebuilds widgets so the '> ' marker moves to the selected tool.
            addRenderableWidget(Button.builder(Component.literal((t == tool ? "> " : "") + t.label), b -> {
                tool = t;
                rebuildWidgets();
            }).bounds(bx, by, 72, 20).build());
        }
        addRenderableWidget(Button.builder(Component.literal("-"), b -> {
            brush = Math.max(1, brush - 1);
            rebuildWidgets();
        }).bounds(6, 86, 24, 18).build());
        Button brushInfo = addRenderableWidget(Button.builder(Component.literal("Grosor: " + brush), b -> {
        }).bounds(34, 86, 88, 18).build());
        // Inactive button used as a label for the brush size between - and +.
        brushInfo.active = false;
        addRenderableWidget(Button.builder(Component.literal("+"), b -> {
            brush = Math.min(16, brush + 1);
            rebuildWidgets();
        }).bounds(126, 86, 24, 18).build());
        for (int i = 0; i < 4; i++) {
            // Slider i edits channel i, stacked 16 pixels apart from y 108.
            sliders[i] = new ChannelSlider(6, 108 + i * 16, 148, 14, i);
            addRenderableWidget(sliders[i]);
        }
        hexBox = new EditBox(font, 6, 174, 70, 16, Component.literal("Hex"));
        hexBox.setMaxLength(6);
        // The filter rejects non-hex characters and the max length caps input at six digits.
        hexBox.setFilter(s -> s.matches("[0-9a-fA-F]*"));
        hexBox.setValue(String.format("%06X", color & 0xFFFFFF));
        hexBox.setResponder(text -> {
            // Partial entries are ignored until all six digits are typed; the current alpha is
            // kept.
            if (!updatingUi && text.length() == 6) {
                setColor((color & 0xFF000000) | Integer.parseInt(text, 16), true);
            }
        });
        addRenderableWidget(hexBox);
        // Bottom rows: actions and navigation.
        int bx0 = viewX();
        int avail = width - bx0 - 6;
        int row1 = height - 46;
        int row2 = height - 24;
        // Toggle actions flip their flag and rebuild so each label shows the new state.
        addRow(new String[]{"Deshacer", "Rehacer", "Ajustar", "Hints: " + (showHints ? "Si" : "No"),
                        "Rejilla: " + (showGrid ? "Si" : "No")},
                new Runnable[]{this::doUndo, this::doRedo, this::fitView, () -> {
                    showHints = !showHints;
                    rebuildWidgets();
                }, () -> {
                    showGrid = !showGrid;
                    rebuildWidgets();
                }}, bx0, row1, avail);
        addRow(new String[]{"Importar", "Ajuste: " + fit.label, "Suave: " + (smooth ? "Si" : "No"),
                        "Aplicar", "Cancelar"},
                new Runnable[]{() -> {
                    importMode = true;
                    importPage = 0;
                    rebuildWidgets();
                }, () -> {
                    // Cycles STRETCH, FIT, COVER and back to STRETCH.
                    fit = FitMode.values()[(fit.ordinal() + 1) % FitMode.values().length];
                    rebuildWidgets();
                }, () -> {
                    smooth = !smooth;
                    rebuildWidgets();
                }, this::apply, this::onClose}, bx0, row2, avail);
    }

    private void addRow(String[] labels, Runnable[] actions, int x, int y, int avail) {
        int gap = 4;
        // Splits avail into equal widths with 4-pixel gaps, leaving any remainder at the right.
        // Example: avail 400 with five labels gives bw 76 and buttons at x, x+80 up to x+320.
        int bw = (avail - gap * (labels.length - 1)) / labels.length;
        for (int i = 0; i < labels.length; i++) {
            // Copied into a local because the changing loop index cannot be captured by the
            // lambda.
            Runnable action = actions[i];
            addRenderableWidget(Button.builder(Component.literal(labels[i]), b -> action.run())
                    .bounds(x + i * (bw + gap), y, bw, 20).build());
        }
    }

    private void initImportWidgets() {
        List<Path> files = listImportFiles();
        int perPage = 8;
        // Ceiling division with at least one page. Example: 17 files give 3 pages, the last
        // holding one file.
        int pages = Math.max(1, (files.size() + perPage - 1) / perPage);
        importPage = Math.max(0, Math.min(importPage, pages - 1)); // survives folder changes between clicks.
        int panelW = 280;
        int x = (width - panelW) / 2;
        // Same geometry as renderImportPanel, so the buttons land inside the drawn panel.
        int top = Math.max(30, (height - 230) / 2);
        int y = top + 34;
        for (int i = 0; i < perPage; i++) {
            int idx = importPage * perPage + i;
            if (idx >= files.size()) {
                break;
            }
            Path file = files.get(idx);
            addRenderableWidget(Button.builder(Component.literal(file.getFileName().toString()),
                    b -> importFile(file)).bounds(x, y + i * 20, panelW, 18).build());
        }
        int by = y + perPage * 20 + 4;
        Button prev = addRenderableWidget(Button.builder(Component.literal("<"), b -> {
            importPage--;
            rebuildWidgets();
        }).bounds(x, by, 40, 18).build());
        // Prev and next are disabled at the ends, so importPage stays in range between rebuilds.
        prev.active = importPage > 0;
        Button next = addRenderableWidget(Button.builder(Component.literal(">"), b -> {
            importPage++;
            rebuildWidgets();
        }).bounds(x + panelW - 40, by, 40, 18).build());
        next.active = importPage < pages - 1;
        addRenderableWidget(Button.builder(Component.literal("Cerrar"), b -> {
            importMode = false;
            rebuildWidgets();
        }).bounds(x + 60, by, panelW - 120, 18).build());
    }

    private void apply() {
        try {
            // An encoding failure keeps the editor open and shows a status message.
            byte[] png = exportPng();
            // Return to the parent only when the callback accepts the bytes.
            if (onApply.test(png)) {
                Minecraft.getInstance().setScreen(parent);
            }
        } catch (IOException e) {
            EditorClient.setStatus(false, "No se pudo convertir el dibujo a PNG.");
        }
    }

    private byte[] exportPng() throws IOException {
        // Every pixel is written below, so the memory need not be zeroed; ARGB is swapped back to
        // NativeImage order.
        NativeImage out = new NativeImage(NativeImage.Format.RGBA, w, h, false);
        try {
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    out.setPixelRGBA(x, y, swapRb(px[y * w + x]));
                }
            }
            // The finally closes the image whether encoding succeeds or throws.
            return out.asByteArray();
        } finally {
            out.close();
        }
    }

    @Override
    public void onClose() {
        // Cancel and Escape both return to the parent without calling the callback.
        Minecraft.getInstance().setScreen(parent);
    }

    @Override
    public void removed() {
        // Releases the texture registered by the constructor when the screen is taken down.
        Minecraft.getInstance().getTextureManager().release(textureLoc);
        super.removed();
    }

    @Override
    public boolean isPauseScreen() {
        // Not a pause screen, so the game keeps running while the editor is open.
        return false;
    }

    // Input -----------------------------------------------------------

    private int pixelX(double mx) {
        // floor instead of a cast, so positions just left of or above the image give -1; a cast
        // would truncate -0.5 to 0 and hit the first column.
        return (int) Math.floor((mx - panX) / zoom);
    }

    private int pixelY(double my) {
        return (int) Math.floor((my - panY) / zoom);
    }

    private boolean inView(double mx, double my) {
        // Half-open rectangle matching the scissor area in renderCanvas.
        return mx >= viewX() && my >= viewY() && mx < viewX() + viewW() && my < viewY() + viewH();
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Widgets get the click first, so buttons, sliders and the hex box are never painted
        // through.
        if (super.mouseClicked(mx, my, button)) {
            return true;
        }
        if (importMode) {
            return false; // the panel is modal: only its widgets respond.
        }
        // Palette swatches.
        if (button == 0 && my >= PALETTE_Y && my < PALETTE_Y + 36 && mx >= 6 && mx < 6 + 8 * 18) {
            // 18-pixel pitch over 16-pixel swatches, so a click on a 2-pixel gap selects the
            // swatch left of or above it. Example: mx 26 and my PALETTE_Y+20 give col 1, row 1,
            // index 9.
            int col = (int) ((mx - 6) / 18);
            int row = (int) ((my - PALETTE_Y) / 18);
            int idx = row * 8 + col;
            if (idx >= 0 && idx < PALETTE.length) {
                // Only RGB comes from the swatch; the current alpha is kept.
                setColor((color & 0xFF000000) | (PALETTE[idx] & 0xFFFFFF), false);
                return true;
            }
        }
        if (!inView(mx, my)) {
            return false;
        }
        // Drops focus from any widget, such as the hex box, once the canvas is clicked.
        setFocused(null);
        // Right or middle button pans, left uses the tool, and any other button is not handled.
        if (button == 1 || button == 2) {
            panning = true;
            return true;
        }
        if (button != 0) {
            return false;
        }
        int ix = pixelX(mx);
        int iy = pixelY(my);
        if (ix < 0 || iy < 0 || ix >= w || iy >= h) {
            return true; // outside the image: nothing to hit, but owned.
        }
        switch (tool) {
            case PENCIL:
                // One snapshot before the first stamp, so the whole stroke, later drag segments
                // included, undoes as a single step.
                pushUndo();
                stamp(ix, iy, color);
                drawing = true;
                lastX = ix;
                lastY = iy;
                break;
            case ERASER:
                pushUndo();
                stamp(ix, iy, 0x00000000);
                drawing = true;
                lastX = ix;
                lastY = iy;
                break;
            case FILL:
                pushUndo();
                // One snapshot per fill.
                floodFill(ix, iy, color);
                break;
            case PICKER:
                // Takes the exact ARGB, alpha included.
                setColor(px[iy * w + ix], false);
                break;
            case LINE:
            case RECT:
                // Nothing is drawn on press: the shape is previewed while dragging and committed
                // on release.
                drawing = true;
                startX = ix;
                startY = iy;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (super.mouseDragged(mx, my, button, dx, dy)) {
            return true;
        }
        if (panning) {
            // dx and dy are screen-space deltas, so the image follows the mouse one-to-one at any
            // zoom.
            panX += (float) dx;
            panY += (float) dy;
            return true;
        }
        if (drawing && button == 0) {
            int ix = pixelX(mx);
            int iy = pixelY(my);
            // Line and rectangle only consume the drag; their end point comes from the hover on
            // render and from the release position.
            if (tool == Tool.PENCIL || tool == Tool.ERASER) {
                // Connected stroke: no gaps when the mouse outruns the frame rate.
                line(lastX, lastY, ix, iy, tool == Tool.ERASER ? 0x00000000 : color);
                // The point may fall outside the image; plot clips, and the next segment still
                // starts from here.
                lastX = ix;
                lastY = iy;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (panning && (button == 1 || button == 2)) {
            panning = false;
        }
        if (drawing && button == 0) {
            drawing = false;
            if (tool == Tool.LINE || tool == Tool.RECT) {
                // The snapshot goes at COMMIT: the live preview is not a change.
                int ix = pixelX(mx);
                int iy = pixelY(my);
                pushUndo();
                if (tool == Tool.LINE) {
                    // Endpoints outside the canvas are allowed; the line and outline are clipped
                    // pixel by pixel.
                    line(startX, startY, ix, iy, color);
                } else {
                    rect(startX, startY, ix, iy, color);
                }
            }
        }
        // Always passed on to the superclass after the canvas logic, so widget drags such as
        // sliders also finish.
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        if (!importMode && inView(mx, my) && scrollY != 0) {
            float old = zoom;
            // Each notch multiplies zoom by 1.25 or 0.8, clamped to 0.05..48.
            zoom = Math.max(0.05f, Math.min(48f, zoom * (scrollY > 0 ? 1.25f : 0.8f)));
            // Zoom toward the cursor: the image point under it stays put.
            panX = (float) (mx - (mx - panX) * (zoom / old));
            // Example: panX 100, mouse x 200, zoom 2 to 2.5 gives panX 200 - 100*1.25 = 75; the
            // image x under the cursor stays (200-100)/2 = (200-75)/2.5 = 50.
            panY = (float) (my - (my - panY) * (zoom / old));
            return true;
        }
        return super.mouseScrolled(mx, my, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Focused widgets and the superclass's keys, such as Escape, are handled first.
        if (super.keyPressed(key, scan, mods)) {
            return true;
        }
        if (hasControlDown()) {
            if (key == InputConstants.KEY_Z) {
                // Ctrl+Shift+Z and Ctrl+Y both redo; plain Ctrl+Z undoes.
                if (hasShiftDown()) {
                    doRedo();
                } else {
                    doUndo();
                }
                return true;
            }
            if (key == InputConstants.KEY_Y) {
                doRedo();
                return true;
            }
        }
        return false;
    }

    // Render ----------------------------------------------------------

    /** Screen coordinate of an image-space coordinate. */
    private int sx(float cx) {
        // Rounding puts the shared edge of neighbouring pixels on one screen column, so their
        // fills meet without gaps or overlaps.
        return Math.round(panX + cx * zoom);
    }

    private int sy(float cy) {
        return Math.round(panY + cy * zoom);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, 0xFF14141A);
        g.fill(0, 0, PANEL_W, height, 0xFF1E1E26);
        // Header.
        g.drawString(font, template.label + " " + w + "x" + h, 6, 6, 0xFFFFFFFF, true);
        // Import mode draws only the header and its own panel; the canvas is not rendered.
        if (importMode) {
            renderImportPanel(g);
            return;
        }
        // Hover is refreshed here every frame, before renderCanvas uses it for the preview and
        // cursor.
        hoverX = pixelX(mouseX);
        hoverY = pixelY(mouseY);
        renderCanvas(g, mouseX, mouseY);
        // View frame.
        int vx = viewX();
        int vy = viewY();
        g.fill(vx - 1, vy - 1, vx + viewW() + 1, vy, 0xFF555566);
        g.fill(vx - 1, vy + viewH(), vx + viewW() + 1, vy + viewH() + 1, 0xFF555566);
        g.fill(vx - 1, vy, vx, vy + viewH(), 0xFF555566);
        g.fill(vx + viewW(), vy, vx + viewW() + 1, vy + viewH(), 0xFF555566);
        // Current-color chip and palette swatches.
        g.fill(80, 174, 154, 190, 0xFFFFFFFF);
        g.fill(81, 175, 153, 189, 0xFF444444);
        // Drawn over a grey base so a translucent colour shows how it blends.
        g.fill(81, 175, 153, 189, color);
        for (int i = 0; i < PALETTE.length; i++) {
            // Same 8-column, 18-pixel layout that mouseClicked uses for hit-testing.
            int x = 6 + (i % 8) * 18;
            int y = PALETTE_Y + (i / 8) * 18;
            g.fill(x, y, x + 16, y + 16, 0xFF000000);
            g.fill(x + 1, y + 1, x + 15, y + 15, PALETTE[i]);
        }
        // Status line: hovered pixel and zoom.
        String coords = hoverX < 0 || hoverY < 0 || hoverX >= w || hoverY >= h
                ? "X:- Y:-" : "X:" + hoverX + " Y:" + hoverY;
        g.drawString(font, coords + "  Zoom " + Math.round(zoom * 100) + "%", 6, PALETTE_Y + 40, 0xFFAAAAAA, false);
        g.drawString(font, "Rueda: zoom  Clic der.: mover", 6, PALETTE_Y + 52, 0xFF777788, false);
        g.drawString(font, "Ctrl+Z / Ctrl+Y: deshacer", 6, PALETTE_Y + 63, 0xFF777788, false);
        EditorClient.renderStatus(g, font, viewX(), height - 58);
    }

    private void renderCanvas(GuiGraphics g, int mouseX, int mouseY) {
        int vx = viewX();
        int vy = viewY();
        int vw = viewW();
        int vh = viewH();
        // Everything below is clipped to the view, so a panned or zoomed image never covers the
        // panels.
        g.enableScissor(vx, vy, vx + vw, vy + vh);
        // Transparency checkerboard for the part of the image that is visible.
        int cx0 = Math.max(vx, sx(0));
        int cy0 = Math.max(vy, sy(0));
        int cx1 = Math.min(vx + vw, sx(w));
        int cy1 = Math.min(vy + vh, sy(h));
        for (int ty = cy0; ty < cy1; ty += 8) {
            for (int tx = cx0; tx < cx1; tx += 8) {
                // Tiles are counted from the clipped corner, so the pattern stays fixed on screen
                // while panning.
                boolean light = (((tx - cx0) / 8) + ((ty - cy0) / 8)) % 2 == 0;
                g.fill(tx, ty, Math.min(tx + 8, cx1), Math.min(ty + 8, cy1),
                        light ? 0xFF8A8A8A : 0xFF6A6A6A);
            }
        }
        // Uploads at most once per frame, however many pixels changed since the last one.
        if (dirty) {
            texture.upload();
            dirty = false;
        }
        // The canvas, using the screen pose scaled by the zoom.
        g.pose().pushPose();
        g.pose().translate(panX, panY, 0);
        g.pose().scale(zoom, zoom, 1f);
        // Blits the full w*h texture at 1:1 inside the scaled pose, so each image pixel covers
        // zoom screen pixels.
        g.blit(textureLoc, 0, 0, 0f, 0f, w, h, w, h);
        g.pose().popPose();
        // Grid (only when pixels are large enough to draw and to see).
        if (showGrid && zoom >= 6) {
            // Lines are drawn only for visible columns and rows, from the first visible index to
            // one past the last, clamped to 0..w and 0..h.
            int firstX = Math.max(0, pixelX(vx));
            int lastXp = Math.min(w, pixelX(vx + vw) + 1);
            int firstY = Math.max(0, pixelY(vy));
            int lastYp = Math.min(h, pixelY(vy + vh) + 1);
            for (int x = firstX; x <= lastXp; x++) {
                g.fill(sx(x), cy0, sx(x) + 1, cy1, 0x33000000);
            }
            for (int y = firstY; y <= lastYp; y++) {
                g.fill(cx0, sy(y), cx1, sy(y) + 1, 0x33000000);
            }
        }
        // Image border, always visible so the frame is unmistakable.
        g.fill(sx(0) - 1, sy(0) - 1, sx(w) + 1, sy(0), 0xFFFFFFFF);
        g.fill(sx(0) - 1, sy(h), sx(w) + 1, sy(h) + 1, 0xFFFFFFFF);
        g.fill(sx(0) - 1, sy(0), sx(0), sy(h), 0xFFFFFFFF);
        g.fill(sx(w), sy(0), sx(w) + 1, sy(h), 0xFFFFFFFF);
        // Template guides over the actual canvas.
        if (showHints) {
            renderHints(g);
        }
        // Live preview for shape tools: drawn from the anchor to the cursor.
        if (drawing && (tool == Tool.LINE || tool == Tool.RECT) && startX >= 0) {
            // The preview end is clamped into the canvas, while the commit on release uses the raw
            // position.
            int ex = Math.max(0, Math.min(w - 1, hoverX));
            int ey = Math.max(0, Math.min(h - 1, hoverY));
            // The line preview uses the colour with alpha forced to 0xAA.
            int preview = (color & 0x00FFFFFF) | 0xAA000000;
            if (tool == Tool.RECT) {
                int x0 = Math.min(startX, ex);
                // +1 makes the range include the end pixel, so the box covers both corner pixels.
                int x1 = Math.max(startX, ex) + 1;
                int y0 = Math.min(startY, ey);
                int y1 = Math.max(startY, ey) + 1;
                g.fill(sx(x0), sy(y0), sx(x1), sy(y1), 0x33FFFFFF);
            } else {
                // Steps along the longer axis, rounding the other, and marks one image pixel per
                // step regardless of brush size.
                int steps = Math.max(Math.abs(ex - startX), Math.abs(ey - startY));
                for (int i = 0; i <= steps; i++) {
                    float t = steps == 0 ? 0 : (float) i / steps;
                    int lx = Math.round(startX + (ex - startX) * t);
                    int ly = Math.round(startY + (ey - startY) * t);
                    // Each cell is at least one screen pixel wide and tall so the preview stays
                    // visible when zoomed out.
                    g.fill(sx(lx), sy(ly), Math.max(sx(lx) + 1, sx(lx + 1)), Math.max(sy(ly) + 1, sy(ly + 1)), preview);
                }
            }
        }
        // Cursor: outline of the brush footprint on the hovered pixel.
        if (inView(mouseX, mouseY) && hoverX >= 0 && hoverY >= 0 && hoverX < w && hoverY < h
                && (tool == Tool.PENCIL || tool == Tool.ERASER || tool == Tool.LINE || tool == Tool.RECT)) {
            // Same offset as stamp, so the outline matches the pixels a click would cover.
            int half = (brush - 1) / 2;
            int x0 = sx(hoverX - half);
            int y0 = sy(hoverY - half);
            int x1 = sx(hoverX - half + brush);
            int y1 = sy(hoverY - half + brush);
            g.fill(x0, y0, x1, y0 + 1, 0xFFFFFF00);
            g.fill(x0, y1 - 1, x1, y1, 0xFFFFFF00);
            g.fill(x0, y0, x0 + 1, y1, 0xFFFFFF00);
            g.fill(x1 - 1, y0, x1, y1, 0xFFFFFF00);
        }
        g.disableScissor();
    }

    // Template hints: reserved zones (red), text zones (amber) and art zones
    // (green), drawn ON the image in its own coordinates.

    private void hintRect(GuiGraphics g, float x, float y, float rw, float rh, int fill, int border, String label) {
        int x0 = sx(x);
        int y0 = sy(y);
        int x1 = sx(x + rw);
        int y1 = sy(y + rh);
        g.fill(x0, y0, x1, y1, fill);
        g.fill(x0, y0, x1, y0 + 1, border);
        g.fill(x0, y1 - 1, x1, y1, border);
        g.fill(x0, y0, x0 + 1, y1, border);
        g.fill(x1 - 1, y0, x1, y1, border);
        // Label only when the box has room: wider than the text plus 6 and taller than 12 screen
        // pixels.
        if (label != null && x1 - x0 > font.width(label) + 6 && y1 - y0 > 12) {
            g.drawString(font, label, x0 + 3, y0 + 3, 0xFFFFFFFF, true);
        }
    }

    private void renderHints(GuiGraphics g) {
        // Fills use low alpha so the art shows through; borders are opaque.
        int green = 0x3300FF88, greenB = 0xFF00FF88;
        int amber = 0x33FFAA00, amberB = 0xFFFFAA00;
        int red = 0x44FF3333, redB = 0xFFFF5555;
        switch (template) {
            case COVER:
                hintRect(g, 756, 30, 24, 24, red, redB, "X");
                hintRect(g, 728, 555, 52, 26, red, redB, ">");
                break;
            case PAGE:
                // Card slot boxes come from the layout, one per card on the page.
                for (int i = 0; i < layout.cardsPerPage(); i++) {
                    hintRect(g, layout.slotX(i), layout.slotY(i), layout.slotW(), layout.slotH(),
                            green, greenB, "Carta " + (i + 1));
                }
                hintRect(g, 150, 28, 500, 44, amber, amberB, "Titulo y categoria");
                hintRect(g, 728, 555, 52, 26, red, redB, "< (pag. izq.)");
                hintRect(g, 20, 555, 52, 26, red, redB,  "> (pag. der.)");
                break;
            case CARD:
                hintRect(g, 40, 16, 240, 32, amber, amberB, "Nombre");
                hintRect(g, 24, 56, 272, 340, green, greenB, "Zona del modelo 3D / arte");
                hintRect(g, 20, 404, 70, 24, amber, amberB, "#N");
                hintRect(g, 190, 410, 110, 22, amber, amberB, "Rareza");
                break;
            case BACK:
            case PACK:
                // A zero fill draws nothing inside; only the frame 12 pixels in from each edge is
                // visible.
                hintRect(g, 12, 12, w - 24, h - 24, 0, greenB, null); // inset frame, for reference.
                break;
            default:
                break;
        }
    }

    private void renderImportPanel(GuiGraphics g) {
        int panelW = 280;
        int x = (width - panelW) / 2;
        int top = Math.max(30, (height - 230) / 2);
        // Panel geometry matches initImportWidgets, so its buttons sit inside this background.
        g.fill(x - 10, top - 6, x + panelW + 10, top + 232, 0xFF23232B);
        g.drawString(font, "Importar PNG", x, top + 2, 0xFFFFFFFF, true);
        g.drawString(font, "Arrastra un .png a la ventana, o elige uno de config/cromatica/import/",
                x, top + 14, 0xFF9999AA, false);
        // Reads the folder on every frame to decide whether to show the empty notice.
        if (listImportFiles().isEmpty()) {
            g.drawString(font, "(la carpeta esta vacia)", x, top + 40, 0xFF777788, false);
        }
        EditorClient.renderStatus(g, font, x, top + 222);
    }
}

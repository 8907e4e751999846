/*
 * Shows a paged grid of image previews for one image kind; clicking a cell hands its id to the
 * callback and returns to the parent screen. `init` refills the id list from the uploads in
 * `EditorClient`, optionally putting "default" first, and sizes the grid from the current screen
 * size. The page buttons change `page` and call `rebuildWidgets`, which runs `init` again.
 * `indexAt` and `render` both place cells with `cellX`/`cellY`, so the hit test and the drawn
 * cells always match.
 */
package org.obdavo.cromatica.client.screen.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.obdavo.cromatica.client.render.ClientImages;
import org.obdavo.cromatica.data.assets.ImageKind;

/**
 * Selector visual de imagenes: cuadricula de previews paginada.
 */
public class ImagePickerScreen extends Screen {

    private final Screen parent;
    private final ImageKind kind;
    private final String current;
    private final boolean includeDefault;
    private final Consumer<String> onPick;

    /**
     * Refilled on every `init`, so each page change or resize picks up the latest uploads sent by
     * the server.
     */
    private final List<String> ids = new ArrayList<>();
    private int cellW;
    private int cellH;
    private int cols;
    private int rows;
    private int page = 0;

    public ImagePickerScreen(Screen parent, ImageKind kind, String title, String current,
                             boolean includeDefault, Consumer<String> onPick) {
        super(Component.literal(title));
        this.parent = parent;
        this.kind = kind;
        // A null current value becomes an empty string, so the `equals` test in `render` never
        // compares against null and simply marks no cell as selected.
        this.current = current == null ? "" : current;
        this.includeDefault = includeDefault;
        this.onPick = onPick;
    }

    @Override
    protected void init() {
        super.init();
        ids.clear();
        if (includeDefault) {
            ids.add("default");
        }
        ids.addAll(EditorClient.assets(kind));

        // Album previews use wider, shorter cells; every other kind uses tall cells.
        boolean wide = kind == ImageKind.ALBUM;
        cellW = wide ? 112 : 70;
        cellH = wide ? 96 : 104;
        // Columns and rows are how many cells plus their 6 px gap fit, with at least one of each.
        // For example, a non-album grid on a 320x240 screen gets (300)/(76) = 3 columns and
        // (160)/(110) = 1 row.
        cols = Math.max(1, (width - 20) / (cellW + 6));
        rows = Math.max(1, (height - 80) / (cellH + 6));

        int perPage = cols * rows;
        // Ceiling division with a minimum of one page, so an empty list still has page 0. The
        // clamp keeps `page` in range after a resize shrinks the page count. For example, 7 ids at
        // 3 per page give (7+2)/3 = 3 pages.
        int pages = Math.max(1, (ids.size() + perPage - 1) / perPage);
        page = Math.max(0, Math.min(page, pages - 1));

        Button prev = addRenderableWidget(Button.builder(Component.literal("<"), b -> {
            page--;
            rebuildWidgets();
        }).bounds(10, height - 26, 30, 20).build());
        prev.active = page > 0;

        Button next = addRenderableWidget(Button.builder(Component.literal(">"), b -> {
            page++;
            rebuildWidgets();
        }).bounds(44, height - 26, 30, 20).build());
        next.active = page < pages - 1;

        addRenderableWidget(Button.builder(Component.literal("Cancelar"), b -> onClose())
                .bounds(80, height - 26, 80, 20).build());
    }

    /**
     * `slot` is the position within the current page, not the index into `ids`. For example, with
     * 3 columns, slot 4 is column 1, at x = 10 + 76 = 86.
     */
    private int cellX(int slot) {
        return 10 + (slot % cols) * (cellW + 6);
    }

    private int cellY(int slot) {
        return 36 + (slot / cols) * (cellH + 6);
    }

    /**
     * Returns the absolute index into `ids`, or -1 when the point is in no filled cell. The loop
     * stops at the first empty slot on the last page.
     */
    private int indexAt(double mx, double my) {
        int perPage = cols * rows;
        for (int i = 0; i < perPage; i++) {
            int idx = page * perPage + i;
            if (idx >= ids.size()) {
                break;
            }
            int x = cellX(i);
            int y = cellY(i);
            if (mx >= x && mx < x + cellW && my >= y && my < y + cellH) {
                return idx;
            }
        }
        return -1;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Widgets get the click first, so pressing the page or cancel buttons is never read as
        // picking a cell.
        if (super.mouseClicked(mx, my, button)) {
            return true;
        }
        int idx = indexAt(mx, my);
        if (idx >= 0) {
            // The callback runs before the parent is shown again, so the parent's widgets, rebuilt
            // when it is set as the screen, already show the new id.
            onPick.accept(ids.get(idx));
            Minecraft.getInstance().setScreen(parent);
            return true;
        }
        return false;
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().setScreen(parent);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawString(font, title, 10, 14, 0xFFFFFFFF, true);

        if (ids.isEmpty()) {
            g.drawString(font, "No hay imagenes disponibles todavia.", 10, 40, 0xFF999999, false);
        }

        int perPage = cols * rows;
        int hover = indexAt(mouseX, mouseY);
        // The bottom 12 px of each cell are kept free for the id label.
        int imgH = cellH - 12;

        for (int i = 0; i < perPage; i++) {
            int idx = page * perPage + i;
            if (idx >= ids.size()) {
                break;
            }
            String id = ids.get(idx);
            int x = cellX(i);
            int y = cellY(i);

            boolean selected = id.equals(current);
            // The border colour puts the selected cell ahead of the hovered one.
            g.fill(x - 1, y - 1, x + cellW + 1, y + cellH + 1,
                    selected ? 0xFF55FF55 : (idx == hover ? 0xFFFFFFFF : 0xFF444455));
            g.fill(x, y, x + cellW, y + cellH, 0xFF1E1E26);

            ResourceLocation tex = ClientImages.get(kind, id);
            if (tex != null) {
                // Source region and texture size are both 16x16, so the whole texture is stretched
                // to fill the cell.
                g.blit(tex, x + 2, y + 2, cellW - 4, imgH - 2,
                        0.0F, 0.0F, 16, 16, 16, 16);
            } else {
                // A null texture means no image is available yet; "default" gets its own
                // placeholder text.
                g.drawCenteredString(font, "default".equals(id) ? "(del mod)" : "...",
                        x + cellW / 2, y + imgH / 2 - 4, 0xFF888888);
            }
            String label = font.plainSubstrByWidth(id, cellW - 2);
            g.drawString(font, label, x + 2, y + cellH - 10, 0xFFCCCCCC, false);
        }

        if (hover >= 0) {
            g.renderTooltip(font, Component.literal(ids.get(hover)), mouseX, mouseY);
        }
    }
}

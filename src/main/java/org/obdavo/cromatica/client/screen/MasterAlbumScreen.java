/*
 * Lists every series from SeriesManager as a paged column of buttons. A press sends the series'
 * namespace to the server, and this screen does nothing further with the reply. The page field
 * survives rebuildWidgets, which runs init again, so the arrow buttons change page and then
 * rebuild.
 */
package org.obdavo.cromatica.client.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

import org.obdavo.cromatica.data.series.Series;
import org.obdavo.cromatica.data.series.SeriesManager;
import org.obdavo.cromatica.network.ServerboundOpenAlbumPayload;
import org.obdavo.cromatica.util.TextUtil;

/** Master album: lists all series and asks the server to open the chosen series' album. */
public class MasterAlbumScreen extends Screen {

    private static final int ROW_W = 220;
    private static final int ROW_H = 22;

    private final List<Series> all = new ArrayList<>();
    private int page = 0;

    public MasterAlbumScreen() {
        super(Component.translatable("screen.cromatica.master_album"));
    }

    @Override
    protected void init() {
        super.init();
        all.clear();
        // Reloaded on every init, so a rebuild picks up the current set of series.
        all.addAll(SeriesManager.getAllSeries().values());

        // Rows fill the height left after about 90 px of header and footer, e.g. height 250 gives
        // 160 / 22 = 7 rows, and 15 series give 3 pages.
        int perPage = Math.max(1, (height - 90) / ROW_H);
        int pages = Math.max(1, (all.size() + perPage - 1) / perPage);
        // Clamped in case the series count shrank or a resize lowered the rows per page.
        page = Math.max(0, Math.min(page, pages - 1));

        int x = (width - ROW_W) / 2;
        for (int i = 0; i < perPage; i++) {
            int idx = page * perPage + i;
            if (idx >= all.size()) break;
            Series s = all.get(idx);
            // An empty display name falls back to the capitalized namespace.
            String name = s.getDisplayName().isEmpty() ? TextUtil.capitalize(s.getNamespace()) : s.getDisplayName();
            addRenderableWidget(Button.builder(
                            Component.literal(name + "  (" + s.size() + ")"),
                            b -> PacketDistributor.sendToServer(
                                    new ServerboundOpenAlbumPayload(s.getNamespace())))
                    .bounds(x, 40 + i * ROW_H, ROW_W, 20).build());
        }

        int y = height - 30;
        // The arrows are disabled at the first and last page, so clicks keep page within range.
        addRenderableWidget(Button.builder(Component.literal("<"), b -> { page--; rebuildWidgets(); })
                .bounds(x, y, 40, 20).build()).active = page > 0;
        addRenderableWidget(Button.builder(Component.translatable("gui.close"), b -> onClose())
                .bounds(x + 50, y, 120, 20).build());
        addRenderableWidget(Button.builder(Component.literal(">"), b -> { page++; rebuildWidgets(); })
                .bounds(x + ROW_W - 40, y, 40, 20).build()).active = page < pages - 1;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, title, width / 2, 20, 0xFFFFFFFF);
        if (all.isEmpty()) {
            g.drawCenteredString(font, Component.translatable("screen.cromatica.album.no_series"), width / 2, height / 2, 0xFFAAAAAA);
        }
    }

    @Override
    public boolean isPauseScreen() { return false; }
}

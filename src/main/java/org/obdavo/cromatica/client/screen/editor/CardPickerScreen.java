/*
 * Shows a paged checklist of every card in one series. The selection is kept as card-id strings,
 * starting from the list passed in. Toggling a row, paging and clearing change state and then
 * rebuild, which re-runs init to redraw the marks, the page and the count. Aceptar hands a copy of
 * the selection to the callback and returns to the parent. Cancelar returns without calling the
 * callback.
 */
package org.obdavo.cromatica.client.screen.editor;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.obdavo.cromatica.data.card.Card;
import org.obdavo.cromatica.data.series.Series;
import org.obdavo.cromatica.data.series.SeriesManager;

/** Multi-checklist of cards in one series, for fixed-card pool sources. */
public class CardPickerScreen extends Screen {

    private final Screen parent;
    private final String ns;
    /**
     * The LinkedHashSet removes duplicates and keeps the initial ids first, followed by ids in the
     * order they were ticked. Ids from the initial list with no matching card get no row but still
     * count in the Aceptar total.
     */
    private final Set<String> selected;
    private final Consumer<List<String>> onDone;
    /**
     * Kept across rebuilds and clamped in init.
     */
    private int page = 0;

    public CardPickerScreen(Screen parent, String ns, List<String> current, Consumer<List<String>> onDone) {
        super(Component.literal("Elegir cartas fijas del sobre"));
        this.parent = parent;
        this.ns = ns;
        this.selected = new LinkedHashSet<>(current);
        this.onDone = onDone;
    }

    @Override
    protected void init() {
        super.init();
        Series series = SeriesManager.getSeries(ns);
        List<Card> cards = series == null ? List.of() : new ArrayList<>(series.getAllCards());
        // Each row takes 22 pixels, and 80 pixels are reserved for the header and footer, with at
        // least 3 rows. A height of 300 gives (300−80)/22 = 10 rows.
        int perPage = Math.max(3, (height - 80) / 22);
        // Ceiling division with a minimum of one page. 23 cards at 10 per page give 3 pages.
        int pages = Math.max(1, (cards.size() + perPage - 1) / perPage);
        // Clamping keeps the page in range after a resize changes perPage or the card list
        // shrinks.
        page = Math.max(0, Math.min(page, pages - 1));
        for (int i = 0; i < perPage; i++) {
            int idx = page * perPage + i;
            if (idx >= cards.size()) {
                break;
            }
            Card card = cards.get(idx);
            String id = card.cardId().toString();
            String mark = selected.contains(id) ? "[x] " : "[  ] ";
            addRenderableWidget(Button.builder(Component.literal(mark + "#" + card.collectionNumber() + "  "
                    + card.name() + "  [" + card.rarity().getJsonKey() + "]"), b -> {
                // remove returns false when the id was absent, and then the id is added, so a
                // click toggles it.
                if (!selected.remove(id)) {
                    selected.add(id);
                }
                rebuildWidgets();
            }).bounds(10, 36 + i * 22, 300, 20).build());
        }
        // The navigation row sits below the last row slot even when the page has fewer cards.
        int y = 36 + perPage * 22 + 4;
        addRenderableWidget(Button.builder(Component.literal("<"), b -> {
            page--;
            rebuildWidgets();
        }).bounds(10, y, 40, 18).build()).active = page > 0;
        addRenderableWidget(Button.builder(Component.literal(">"), b -> {
            page++;
            rebuildWidgets();
        }).bounds(270, y, 40, 18).build()).active = page < pages - 1;

        addRenderableWidget(Button.builder(Component.literal("Aceptar (" + selected.size() + ")"), b -> {
            onDone.accept(new ArrayList<>(selected));
            Minecraft.getInstance().setScreen(parent);
        }).bounds(10, height - 26, 100, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Quitar todas"), b -> {
            selected.clear();
            rebuildWidgets();
        }).bounds(114, height - 26, 90, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Cancelar"), b -> onClose()).bounds(208, height - 26, 80, 20).build());
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().setScreen(parent);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawString(font, title, 10, 14, 0xFFFFFFFF, true);
    }
}

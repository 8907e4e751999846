/*
 * Lists the series the player may edit, sorted by namespace and paged, with a form to create a new
 * one. Each `init` builds the list again from `SeriesManager`. The page and both form texts are
 * kept in fields, so rebuilds from paging or editor data changes keep them. Picking a series opens
 * `SeriesEditorScreen` with this screen as its parent. `render` repeats the layout arithmetic so
 * its labels line up with the widgets.
 */
package org.obdavo.cromatica.client.screen.editor;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.obdavo.cromatica.data.series.Series;
import org.obdavo.cromatica.data.series.SeriesManager;

/**
 * Lista de las series que el jugador puede editar, con un formulario para crear una nueva.
 */
public class SeriesListScreen extends Screen implements EditorClient.Refreshable {

    /**
     * The form texts are kept here, updated by the box responders, so typed input survives
     * rebuilds.
     */
    private int page = 0;
    private String nsText = "";
    private String nameText = "";

    public SeriesListScreen() {
        super(Component.literal("Editor de Cromatica"));
    }

    /**
     * Filters all series by `EditorClient.canEdit` and sorts them by namespace. It is called from
     * `init` and on every rendered frame.
     */
    private List<Series> editable() {
        List<Series> list = new ArrayList<>();
        for (Series series : SeriesManager.getAllSeries().values()) {
            if (EditorClient.canEdit(series)) list.add(series);
        }
        list.sort(Comparator.comparing(Series::getNamespace));
        return list;
    }

    private int perPage() {
        // Reserves 150 pixels for the title, pager, form and close button, with at least 3 rows.
        // For example, height 260 gives 110 / 22 = 5 rows.
        return Math.max(3, (height - 150) / 22);
    }

    @Override
    protected void init() {
        super.init();
        List<Series> list = editable();
        int perPage = perPage();
        // Ceiling division with a minimum of 1, so an empty list still has one page.
        int pages = Math.max(1, (list.size() + perPage - 1) / perPage);
        // Clamps the page in case the list shrank or `perPage` changed since the last build.
        page = Math.max(0, Math.min(page, pages - 1));

        // Left edge of a 300-pixel column centred on the screen.
        int x = width / 2 - 150;
        for (int i = 0; i < perPage; i++) {
            int idx = page * perPage + i;
            if (idx >= list.size()) break;
            Series series = list.get(idx);
            // Falls back to the namespace when the display name is empty.
            String title = (series.getDisplayName().isEmpty() ? series.getNamespace() : series.getDisplayName())
                    + "  (" + series.getNamespace() + ")  - " + series.size() + " cartas";
            addRenderableWidget(Button.builder(Component.literal(title), b ->
                    Minecraft.getInstance().setScreen(new SeriesEditorScreen(this, series.getNamespace())))
                    .bounds(x, 40 + i * 22, 300, 20).build());
        }

        // Paginador
        int navY = 40 + perPage * 22;
        Button prev = addRenderableWidget(Button.builder(Component.literal("<"), b -> { page--; rebuildWidgets(); })
                .bounds(x, navY, 40, 18).build());
        prev.active = page > 0;
        Button next = addRenderableWidget(Button.builder(Component.literal(">"), b -> { page++; rebuildWidgets(); })
                .bounds(x + 260, navY, 40, 18).build());
        next.active = page < pages - 1;

        // Formulario de serie nueva
        int formY = navY + 40;
        EditBox nsBox = new EditBox(font, x, formY, 110, 18, Component.literal("id"));
        nsBox.setMaxLength(24);
        nsBox.setHint(Component.literal("id (a-z, 0-9, _)"));
        nsBox.setFilter(s -> s.matches("[a-z0-9_]*"));
        nsBox.setValue(nsText);
        nsBox.setResponder(s -> nsText = s);
        addRenderableWidget(nsBox);

        EditBox nameBox = new EditBox(font, x + 114, formY, 110, 18, Component.literal("nombre"));
        nameBox.setMaxLength(32);
        nameBox.setHint(Component.literal("nombre visible"));
        nameBox.setValue(nameText);
        nameBox.setResponder(s -> nameText = s);
        addRenderableWidget(nameBox);

        Button create = Button.builder(Component.literal("Crear"), b -> {
            JsonObject obj = new JsonObject();
            obj.addProperty("ns", nsText);
            obj.addProperty("display_name", nameText);
            // The form is cleared only when `send` reports true; otherwise the typed values stay
            // for another attempt.
            if (EditorClient.send("create_series", obj)) {
                nsText = "";
                nameText = "";
                rebuildWidgets();
            }
        }).bounds(x + 228, formY, 72, 18).build();
        // When no series slots are left the create button is disabled.
        create.active = EditorClient.seriesSlotsLeft() > 0;
        addRenderableWidget(create);

        addRenderableWidget(Button.builder(Component.literal("Cerrar"), b -> onClose())
                .bounds(width / 2 - 40, height - 26, 80, 20).build());
    }

    @Override
    public void onEditorDataChanged() {
        rebuildWidgets();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, "Tus series", width / 2, 14, 0xFFFFFFFF);
        if (editable().isEmpty()) {
            g.drawCenteredString(font, "Aun no tienes series. Crea una abajo.", width / 2, 60, 0xFF999999);
        }
        // Must match the `formY` computed in `init`, or the label will not sit above the form
        // fields.
        int formY = 40 + perPage() * 22 + 40;
        // The remaining slot count is shown only to players who are not admins.
        g.drawString(font, "Nueva serie"
                + (EditorClient.isAdmin() ? "" : " (te quedan " + EditorClient.seriesSlotsLeft() + ")"),
                width / 2 - 150, formY - 12, 0xFFAAAAAA, false);
        EditorClient.renderStatus(g, font, width / 2 - 150, height - 40);
    }
}

/*
 * A tabbed editor for one series, identified by its namespace `ns`, with tabs for info, cards,
 * packs and images. Each `init` adds the tab buttons and the Back button, then only the widgets of
 * the current tab. Buttons, pagers and toggles change fields and call `rebuildWidgets`, so the new
 * state shows on the next build. Info-tab edits live in local fields that are loaded once in the
 * constructor and sent as one "update_series" message on save. Image uploads and pickers instead
 * send partial "update_series" messages at once. The `Series` is read from `SeriesManager` on
 * every use, and if it is gone the screen returns to its parent.
 */
package org.obdavo.cromatica.client.screen.editor;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.obdavo.cromatica.client.render.ClientImages;
import org.obdavo.cromatica.data.assets.ImageKind;
import org.obdavo.cromatica.data.card.Card;
import org.obdavo.cromatica.data.series.PackDef;
import org.obdavo.cromatica.data.series.Series;
import org.obdavo.cromatica.data.series.SeriesLayout;
import org.obdavo.cromatica.data.series.SeriesManager;

/**
 * Editor de una serie por pestañas: datos de la serie, cartas, sobres e imágenes.
 */
public class SeriesEditorScreen extends Screen implements EditorClient.Refreshable {

    private final Screen parent;
    /**
     * Namespace of the edited series: the key for every `SeriesManager` lookup and the "ns"
     * property of every message this screen sends.
     */
    private final String ns;

    private enum Tab {
        INFO("Info"),
        CARDS("Cartas"),
        PACKS("Sobres"),
        IMAGES("Imagenes");

        final String label;

        Tab(String label) {
            this.label = label;
        }
    }

    /**
     * Kept in a field because `rebuildWidgets` runs `init` again, which reads it to choose which
     * tab's widgets to build.
     */
    private Tab tab = Tab.INFO;

    /**
     * Pending Info-tab values, copied from the series once at construction. They survive rebuilds
     * and reach the server only through the save button. If the series was missing at construction
     * they keep their defaults, but `init` then leaves the screen.
     */
    private String nameText;
    private int cols;
    private int rows;
    private String backChoice;

    /**
     * Arms the two-click delete. It is cleared when switching tabs, so a confirmation never
     * carries over from another tab.
     */
    private boolean confirmDelete = false;

    public SeriesEditorScreen(Screen parent, String ns) {
        super(Component.literal("Serie " + ns));
        this.parent = parent;
        this.ns = ns;
        Series series = SeriesManager.getSeries(ns);
        // With no series these fields stay null or 0. This is harmless because `init` returns to
        // the parent before using them.
        if (series != null) {
            this.nameText = series.getDisplayName();
            this.cols = series.getCols();
            this.rows = series.getRows();
            this.backChoice = series.getDefaultBack();
        }
    }

    /**
     * Looked up fresh on each call, so the screen sees the series as it stands after server
     * updates, including its removal.
     */
    private Series series() {
        return SeriesManager.getSeries(ns);
    }

    @Override
    protected void init() {
        super.init();
        Series series = series();
        // The series can vanish, for example after deletion. Returning at once avoids building
        // widgets for a missing series.
        if (series == null) {
            Minecraft.getInstance().setScreen(parent);
            return;
        }

        // Pestañas
        Tab[] tabs = Tab.values();
        for (int i = 0; i < tabs.length; i++) {
            Tab t = tabs[i];
            // Switching tabs resets `page` because one page index is shared by the card and pack
            // lists. It also resets the delete confirmation.
            Button button = Button.builder(Component.literal(t.label), b -> {
                tab = t;
                page = 0;
                confirmDelete = false;
                rebuildWidgets();
            }).bounds(10 + i * 84, 8, 80, 20).build();
            // The current tab's button is disabled to mark which tab is open.
            button.active = t != tab;
            addRenderableWidget(button);
        }

        addRenderableWidget(Button.builder(Component.literal("Volver"), b -> onClose())
                .bounds(10, height - 26, 80, 20).build());

        switch (tab) {
            case INFO:
                initInfo(series);
                break;
            case CARDS:
                initCards(series);
                break;
            case PACKS:
                initPacks(series);
                break;
            case IMAGES:
                initImages(series);
                break;
            default:
                break;
        }
    }

    // --- Info ---

    private void initInfo(Series series) {
        EditBox nameBox = new EditBox(font, 10, 52, 200, 18, Component.literal("nombre"));
        nameBox.setMaxLength(32);
        nameBox.setValue(nameText);
        // Keeps `nameText` current on every keystroke, so rebuilds caused by the other Info
        // buttons restore the typed name through `setValue`.
        nameBox.setResponder(s -> nameText = s);
        addRenderableWidget(nameBox);

        // Layout de la página
        addRenderableWidget(Button.builder(Component.literal("Columnas: " + cols), b -> {
            // Cycles through 1..MAX_COLS: below the maximum it adds one, and at the maximum the
            // modulo gives 0, so it wraps to 1.
            cols = cols % SeriesLayout.MAX_COLS + 1;
            rebuildWidgets();
        }).bounds(10, 90, 98, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Filas: " + rows), b -> {
            // Same wrap-around cycle as the columns, over 1..MAX_ROWS.
            rows = rows % SeriesLayout.MAX_ROWS + 1;
            rebuildWidgets();
        }).bounds(112, 90, 98, 20).build());

        // Reverso por defecto de la serie
        addRenderableWidget(Button.builder(Component.literal("Reverso: " + backChoice + "  (elegir)"), b ->
                Minecraft.getInstance().setScreen(new ImagePickerScreen(this, ImageKind.BACK, "Reverso de la serie",
                        backChoice, true, id -> backChoice = id)))
                .bounds(10, 118, 200, 20).build());

        // Guardar
        addRenderableWidget(Button.builder(Component.literal("Guardar"), b -> {
            // Saving sends all four Info values together. Nothing is changed locally; the updated
            // series comes back through the editor data refresh.
            JsonObject obj = new JsonObject();
            obj.addProperty("ns", ns);
            obj.addProperty("display_name", nameText);
            obj.addProperty("cols", cols);
            obj.addProperty("rows", rows);
            obj.addProperty("back", backChoice);
            EditorClient.send("update_series", obj);
        }).bounds(10, 146, 98, 20).build());

        // Borrar (con confirmación)
        addRenderableWidget(Button.builder(Component.literal(confirmDelete ? "Seguro? Clic de nuevo" : "Eliminar serie"), b -> {
            // The first click only arms the confirmation and relabels the button. The second click
            // sends "delete_series" and returns to the parent without waiting for the server's
            // answer.
            if (!confirmDelete) {
                confirmDelete = true;
                rebuildWidgets();
            } else {
                JsonObject obj = new JsonObject();
                obj.addProperty("ns", ns);
                EditorClient.send("delete_series", obj);
                Minecraft.getInstance().setScreen(parent);
            }
        }).bounds(112, 146, 98, 20).build());
    }

    // --- Cartas y sobres ---

    private int page = 0;

    /**
     * Number of 22-pixel rows that fit once 110 pixels are reserved for the header and pager, with
     * at least 3. For example, height 240 gives 130 / 22 = 5 rows.
     */
    private int perPage() {
        return Math.max(3, (height - 110) / 22);
    }

    private void initCards(Series series) {
        Button add = Button.builder(Component.literal("+ Nueva carta  (" + series.size() + "/" + EditorClient.maxCards() + ")"), b ->
                Minecraft.getInstance().setScreen(new CardEditorScreen(this, ns, null)))
                .bounds(10, 36, 200, 20).build();
        // At the card limit the button stays visible, with its count, but disabled.
        add.active = series.size() < EditorClient.maxCards();
        addRenderableWidget(add);

        // Copied into a list so that entries can be reached by index for paging.
        List<Card> cards = new ArrayList<>(series.getAllCards());
        int perPage = perPage();
        // Ceiling division with a minimum of 1. For example, 12 cards at 5 per page give (12 + 4)
        // / 5 = 3 pages, and an empty list still gives one page.
        int pages = Math.max(1, (cards.size() + perPage - 1) / perPage);
        // Clamps the page because the list may have shrunk, or `perPage` changed with the window
        // height, since the page was last set.
        page = Math.max(0, Math.min(page, pages - 1));
        for (int i = 0; i < perPage; i++) {
            int idx = page * perPage + i;
            if (idx >= cards.size()) break;
            Card card = cards.get(idx);
            addRenderableWidget(Button.builder(Component.literal("#" + card.collectionNumber() + "  "
                            + card.name() + "  [" + card.rarity().getJsonKey() + "]  " + card.category()), b ->
                            Minecraft.getInstance().setScreen(new CardEditorScreen(this, ns, card)))
                    .bounds(10, 62 + i * 22, 300, 20).build());
        }
        // The pager sits below the last possible row slot, so it stays in the same place even when
        // the page is only partly filled.
        addPager(pages, 62 + perPage * 22);
    }

    private void initPacks(Series series) {
        Button add = Button.builder(Component.literal("+ Nuevo sobre  (" + series.getPacks().size() + "/" + EditorClient.maxPacks() + ")"), b ->
                Minecraft.getInstance().setScreen(new PackEditorScreen(this, ns, null)))
                .bounds(10, 36, 200, 20).build();
        // At the pack limit the new-pack button is disabled, the same way as for cards.
        add.active = series.getPacks().size() < EditorClient.maxPacks();
        addRenderableWidget(add);

        addRenderableWidget(Button.builder(Component.literal("Obtencion de sobres normales..."), b ->
                Minecraft.getInstance().setScreen(new DefaultPacksScreen(this, ns)))
                .bounds(214, 36, 180, 20).build());

        // Packs are listed in the order the `getPacks` map yields its values.
        List<PackDef> packs = new ArrayList<>(series.getPacks().values());
        int perPage = perPage();
        int pages = Math.max(1, (packs.size() + perPage - 1) / perPage);
        page = Math.max(0, Math.min(page, pages - 1));
        for (int i = 0; i < perPage; i++) {
            int idx = page * perPage + i;
            if (idx >= packs.size()) break;
            PackDef pack = packs.get(idx);
            addRenderableWidget(Button.builder(Component.literal(pack.name() + "  [" + pack.rarity().getJsonKey()
                            + "]  " + (pack.isSpecial() ? "ESPECIAL  " : "") + "obtencion: " + pack.sources().size()), b ->
                            Minecraft.getInstance().setScreen(new PackEditorScreen(this, ns, pack)))
                    .bounds(10, 62 + i * 22, 300, 20).build());
        }
        addPager(pages, 62 + perPage * 22);
    }

    /**
     * The arrows only move `page` and rebuild, and `init` clamps the result. Each arrow is
     * disabled at its end of the range.
     */
    private void addPager(int pages, int y) {
        Button prev = addRenderableWidget(Button.builder(Component.literal("<"), b -> { page--; rebuildWidgets(); })
                .bounds(10, y, 40, 18).build());
        prev.active = page > 0;
        Button next = addRenderableWidget(Button.builder(Component.literal(">"), b -> { page++; rebuildWidgets(); })
                .bounds(270, y, 40, 18).build());
        next.active = page < pages - 1;
    }

    // --- Imágenes ---

    private String suffix = "";
    /**
     * Applies only to new card-back images. It decides whether a successful upload also becomes
     * the series' default back.
     */
    private boolean applyAsDefaultBack = true;

    private void initImages(Series series) {
        // Portada y fondo de página del álbum
        addRenderableWidget(Button.builder(Component.literal("Portada del album (800x600)"), b ->
                editAlbumImage(series, true)).bounds(10, 40, 230, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Fondo de pagina (800x600) con hints"), b ->
                editAlbumImage(series, false)).bounds(10, 64, 230, 20).build());

        // Nuevas plantillas: su id es <serie>_<nombre>.
        EditBox suffixBox = new EditBox(font, 10, 108, 230, 18, Component.literal("nombre"));
        suffixBox.setMaxLength(40);
        // The filter rejects any edit that would leave characters other than a-z, 0-9 and
        // underscore. The field can still be empty, which `editNamedImage` checks.
        suffixBox.setFilter(s -> s.matches("[a-z0-9_]*"));
        suffixBox.setHint(Component.literal("nombre de la imagen (a-z, 0-9, _)"));
        suffixBox.setValue(suffix);
        suffixBox.setResponder(s -> suffix = s);
        addRenderableWidget(suffixBox);

        addRenderableWidget(Button.builder(Component.literal("Nuevo reverso de carta"), b ->
                editNamedImage(series, PixelEditorScreen.Template.BACK)).bounds(10, 130, 230, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Usarlo como reverso de la serie: "
                + (applyAsDefaultBack ? "Si" : "No")), b -> {
            applyAsDefaultBack = !applyAsDefaultBack;
            rebuildWidgets();
        }).bounds(10, 154, 230, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Nuevo estilo de sobre"), b ->
                editNamedImage(series, PixelEditorScreen.Template.PACK)).bounds(10, 178, 230, 20).build());

        // Portada y fondo se pueden elegir de los ya subidos.
        addRenderableWidget(Button.builder(Component.literal("Elegir portada existente..."), b ->
                pickAlbumImage(series, true)).bounds(10, 208, 230, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Elegir fondo de pagina existente..."), b ->
                pickAlbumImage(series, false)).bounds(10, 232, 230, 20).build());
    }

    /**
     * Sends only the "cover" or "background" key with the id chosen in the picker, leaving the
     * other series properties out of the message.
     */
    private void pickAlbumImage(Series series, boolean cover) {
        String current = cover ? series.getCoverImage() : series.getBackgroundImage();
        Minecraft.getInstance().setScreen(new ImagePickerScreen(this, ImageKind.ALBUM,
                cover ? "Elegir portada" : "Elegir fondo de pagina", current, false, id -> {
            JsonObject obj = new JsonObject();
            obj.addProperty("ns", ns);
            obj.addProperty(cover ? "cover" : "background", id);
            EditorClient.send("update_series", obj);
        }));
    }

    /**
     * The new image always gets the fixed id `<ns>_cover` or `<ns>_page`, so editing again
     * overwrites the same id. The current image is loaded as the starting canvas.
     */
    private void editAlbumImage(Series series, boolean cover) {
        String current = cover ? series.getCoverImage() : series.getBackgroundImage();
        byte[] initial = null;
        // A default image gives no starting bytes, so the editor opens with `initial` left null. A
        // custom image must already be cached by `ClientImages`; if it is not, the method only
        // shows a status asking the user to retry and returns.
        if (!ImageKind.isDefault(current)) {
            initial = ClientImages.getBytes(ImageKind.ALBUM, current);
            if (initial == null) {
                EditorClient.setStatus(true, "Descargando la imagen actual... vuelve a pulsar en un momento.");
                return;
            }
        }
        final String newId = ns + (cover ? "_cover" : "_page");
        PixelEditorScreen.Template template = cover ? PixelEditorScreen.Template.COVER : PixelEditorScreen.Template.PAGE;
        Minecraft.getInstance().setScreen(new PixelEditorScreen(this, template, initial, series.getLayout(), png -> {
            // Returns false when the upload fails, before any series update is sent. On success
            // the series is pointed at the new id.
            if (!EditorClient.uploadImage(ImageKind.ALBUM, newId, png)) return false;
            JsonObject obj = new JsonObject();
            obj.addProperty("ns", ns);
            obj.addProperty(cover ? "cover" : "background", newId);
            EditorClient.send("update_series", obj);
            return true;
        }));
    }

    private void editNamedImage(Series series, PixelEditorScreen.Template template) {
        // Needs 1 to 40 allowed characters; the input filter alone lets an empty name through. For
        // example, "" is refused, and "gold_1" gives the id "<ns>_gold_1".
        if (!suffix.matches("[a-z0-9_]{1,40}")) {
            EditorClient.setStatus(false, "Escribe un nombre para la imagen (a-z, 0-9, _).");
            return;
        }
        final String newId = ns + "_" + suffix;
        // The template decides the image kind, and so whether the back-image rule below applies.
        final ImageKind kind = template.kind;
        Minecraft.getInstance().setScreen(new PixelEditorScreen(this, template, null, series.getLayout(), png -> {
            if (!EditorClient.uploadImage(kind, newId, png)) return false;
            // Only back images can become the series default. `backChoice` is also updated so the
            // Info tab shows the new back, and the change is sent at once rather than waiting for
            // a save.
            if (kind == ImageKind.BACK && applyAsDefaultBack) {
                backChoice = newId;
                JsonObject obj = new JsonObject();
                obj.addProperty("ns", ns);
                obj.addProperty("back", newId);
                EditorClient.send("update_series", obj);
            }
            return true;
        }));
    }

    @Override
    public void onEditorDataChanged() {
        // The Info tab is not rebuilt on data changes; its widgets show the local pending fields.
        if (tab != Tab.INFO) rebuildWidgets();
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().setScreen(parent);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        Series series = series();
        // Draws nothing further when the series is gone; the next `init` handles leaving the
        // screen.
        if (series == null) return;

        if (tab == Tab.INFO) {
            g.drawString(font, "Nombre visible", 10, 42, 0xFFAAAAAA, false);
            g.drawString(font, "Distribucion de las paginas", 10, 80, 0xFFAAAAAA, false);
            // An empty owner name is shown as "servidor".
            String owner = series.getOwnerName().isEmpty() ? "servidor" : series.getOwnerName();
            g.drawString(font, "Id: " + ns + "   Dueno: " + owner + "   Cartas: " + series.size(), 10, 176, 0xFF777788, false);

            renderLayoutPreview(g, 250, 52);
        } else if (tab == Tab.IMAGES) {
            g.drawString(font, "Se guardan en el servidor (config/cromatica/...).", 260, 44, 0xFF777788, false);
            g.drawString(font, "Ids: " + ns + "_<nombre>. Reversos y estilos", 260, 58, 0xFF777788, false);
            g.drawString(font, "se pueden usar desde cualquier serie.", 260, 70, 0xFF777788, false);
            g.drawString(font, "Nombre de la imagen nueva", 10, 98, 0xFFAAAAAA, false);
        }
        // The shared editor status line is drawn on every tab.
        EditorClient.renderStatus(g, font, 100, height - 20);
    }

    /** Esquema a escala de la página: los slots que ocupará cada carta. */
    private void renderLayoutPreview(GuiGraphics g, int x, int y) {
        // A quarter scale maps the 800x600 page onto the 200x150 preview box.
        float scale = 0.25F; // 200x150 para una página de 800x600
        g.fill(x - 2, y - 2, x + 202, y + 152, 0xFF555566);
        g.fill(x, y, x + 200, y + 150, 0xFF2A2A33);
        // Built from the pending `cols` and `rows`, so the preview shows unsaved choices as soon
        // as the buttons change them.
        SeriesLayout layout = SeriesLayout.of(cols, rows);
        for (int i = 0; i < layout.cardsPerPage(); i++) {
            // Each slot's page coordinates are scaled by a quarter and rounded; for example, an x
            // of 410 maps to 103 pixels from the box edge.
            int sx = x + Math.round(layout.slotX(i) * scale);
            int sy = y + Math.round(layout.slotY(i) * scale);
            int sw = Math.round(layout.slotW() * scale);
            int sh = Math.round(layout.slotH() * scale);
            g.fill(sx, sy, sx + sw, sy + sh, 0xFF55AA77);
        }
        g.drawString(font, cols * rows + " cartas por pagina", x, y + 158, 0xFFAAAAAA, false);
    }
}

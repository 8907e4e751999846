/*
 * Builds a two-column form that creates a new card or edits an existing one in the series
 * namespace ns. Every form value lives in an instance field, and each widget writes back to its
 * field, so rebuildWidgets can re-run init to refresh button labels without losing input. Choosing
 * a back, a subject, a placement or art opens a child screen, which returns here and reports its
 * result through a callback that sets those fields. Art drawn in the editor stays as PNG bytes and
 * a temporary preview texture until save uploads it. Save then sends the whole card as JSON
 * through EditorClient.
 */
package org.obdavo.cromatica.client.screen.editor;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.obdavo.cromatica.client.render.CardSubjectRenderer;
import org.obdavo.cromatica.client.render.CardSubjectResolver;
import org.obdavo.cromatica.client.render.ClientImages;
import org.obdavo.cromatica.client.render.TempTexture;
import org.obdavo.cromatica.data.assets.ImageKind;
import org.obdavo.cromatica.data.card.Card;
import org.obdavo.cromatica.data.card.CardAppearance;
import org.obdavo.cromatica.data.card.Rarity;
import org.obdavo.cromatica.data.card.SubjectTransform;
import org.obdavo.cromatica.data.card.SubjectType;
import org.obdavo.cromatica.data.card.Variant;
import org.obdavo.cromatica.data.series.Series;
import org.obdavo.cromatica.data.series.SeriesManager;

/** Creates or edits a card, including its appearance. */
public class CardEditorScreen extends Screen {

    private final Screen parent;
    private final String ns;
    /**
     * Null means create mode. It decides the title, the defaults, whether the id box is editable
     * and whether the delete button is active.
     */
    private final Card existing;

    // Form state
    private String idText;
    private String nameText;
    private String descText;
    private String numberText;
    private String categoryText;
    private Rarity rarity;
    private Variant variant;
    private SubjectType subjectType;
    private String subjectId;
    private String backId;
    private String artId;           // server image id, unless a freshly drawn PNG is pending
    private boolean textOverlay;
    private SubjectTransform transform;

    private byte[] pendingArt;      // drawn/imported PNG awaiting server upload
    /**
     * Built lazily from pendingArt in renderPreview. Every path that replaces or discards
     * pendingArt calls closePreview, so the next frame rebuilds the texture from the current
     * bytes.
     */
    private TempTexture previewTexture;

    public CardEditorScreen(Screen parent, String ns, Card existing) {
        super(Component.literal(existing == null ? "Nueva carta" : "Editar carta"));
        this.parent = parent;
        this.ns = ns;
        this.existing = existing;
        if (existing == null) {
            idText = "";
            nameText = "";
            descText = "";
            numberText = "";
            Series series = SeriesManager.getSeries(ns);
            // A new card takes the series' first category, or "General" when the series is missing
            // or has no categories.
            categoryText = series == null || series.getCategories().isEmpty() ? "General" : series.getCategories().get(0);
            rarity = Rarity.COMMON;
            variant = Variant.IRON;
            subjectType = null;
            subjectId = "";
            backId = "default";
            artId = "default";
            textOverlay = true;
            transform = SubjectTransform.DEFAULT;
        } else {
            idText = existing.cardId().getPath();
            nameText = existing.name();
            descText = existing.description();
            numberText = existing.collectionNumber();
            categoryText = existing.category();
            rarity = existing.rarity();
            variant = existing.appearance().variant();
            subjectType = existing.appearance().subjectType();
            // The subject id is held as text for the edit box. A null subject becomes an empty
            // string so later trim and parse calls have a value.
            subjectId = existing.appearance().subjectId() == null ? "" : existing.appearance().subjectId().toString();
            backId = existing.appearance().back();
            artId = existing.appearance().background();
            textOverlay = existing.appearance().textOverlay();
            transform = existing.appearance().subjectTransform();
        }
    }

    @Override
    protected void init() {
        super.init();
        // c1 and c2 are the x positions of the left and right columns, each colW wide. The preview
        // drawn in render sits further right, at x=350.
        int c1 = 10;
        int c2 = 176;
        int colW = 156;

        // Each responder copies the typed text into its field on every change. A rebuild therefore
        // refills the boxes from the fields and keeps what was typed.
        EditBox idBox = box(c1, 40, colW, "id", 32, idText, s -> idText = s);
        // The filter rejects any edit that would leave characters outside a-z, 0-9 and _. It still
        // allows an empty id, which save rejects.
        idBox.setFilter(s -> s.matches("[a-z0-9_]*"));
        // The id can only be typed in create mode. For an existing card it stays the path of the
        // card's id.
        idBox.setEditable(existing == null);
        box(c1, 68, colW, "nombre", 40, nameText, s -> nameText = s);
        box(c1, 96, colW, "numero", 6, numberText, s -> numberText = s).setHint(Component.literal("auto"));
        EditBox cat = box(c1, 124, colW - 30, "categoria", 32, categoryText, s -> categoryText = s);
        addRenderableWidget(Button.builder(Component.literal("v"), b -> {
            Series series = SeriesManager.getSeries(ns);
            if (series != null && !series.getCategories().isEmpty()) {
                List<String> cats = series.getCategories();
                // indexOf returns -1 when the current text is not in the list, so (−1+1) % size
                // picks the first category. With [a, b, c] and current "c", idx is 2 and (2+1) % 3
                // = 0 gives "a".
                int idx = cats.indexOf(categoryText);
                categoryText = cats.get((idx + 1) % cats.size());
                cat.setValue(categoryText);
            }
        }).bounds(c1 + colW - 26, 124, 26, 18).build());
        box(c1, 152, colW, "descripcion", 600, descText, s -> descText = s);

        // The label is fixed when the button is built, so the click handler rebuilds the widgets
        // to show the new rarity. Rarities cycle in declaration order and wrap to the first.
        addRenderableWidget(Button.builder(Component.literal("Rareza: " + rarity.getJsonKey()), b -> {
            Rarity[] all = Rarity.values();
            rarity = all[(rarity.ordinal() + 1) % all.length];
            rebuildWidgets();
        }).bounds(c1, 176, colW, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Variante: " + variant.getJsonKey()), b -> {
            Variant[] all = Variant.values();
            variant = all[(variant.ordinal() + 1) % all.length];
            rebuildWidgets();
        }).bounds(c1, 200, colW, 20).build());

        // Right column: appearance
        addRenderableWidget(Button.builder(Component.literal("Reverso: " + backId + "  (elegir)"),
                b -> Minecraft.getInstance().setScreen(new ImagePickerScreen(this, ImageKind.BACK, "Elegir reverso", backId, true,
                        id -> backId = id))).bounds(c2, 40, colW, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Modelo: " +
                (subjectType == null ? "ninguno" : subjectType.getJsonKey())), b -> {
            // Cycles none → ENTITY → ITEM → BLOCK → none. Any other type also falls back to none.
            if (subjectType == null) {
                subjectType = SubjectType.ENTITY;
            } else if (subjectType == SubjectType.ENTITY) {
                subjectType = SubjectType.ITEM;
            } else if (subjectType == SubjectType.ITEM) {
                subjectType = SubjectType.BLOCK;
            } else {
                subjectType = null;
            }
            rebuildWidgets();
        }).bounds(c2, 64, colW, 20).build());
        EditBox subject = box(c2, 90, colW - 62, "minecraft:zombie", 80, subjectId, s -> subjectId = s);
        subject.setHint(Component.literal("minecraft:zombie"));
        // With no subject type, the id box, the Elegir button and the placement button are
        // disabled, since subjectLocation would return null anyway.
        subject.setEditable(subjectType != null);
        Button pick = Button.builder(Component.literal("Elegir"), b -> Minecraft.getInstance().setScreen(
                new RegistryPickerScreen(this, subjectType, subjectId, id -> subjectId = id)))
                .bounds(c2 + colW - 58, 90, 58, 18).build();
        pick.active = subjectType != null;
        addRenderableWidget(pick);
        Button place = Button.builder(Component.literal("Posicionar modelo"), b -> openPlacement())
                .bounds(c2, 114, colW, 20).build();
        place.active = subjectType != null;
        addRenderableWidget(place);

        addRenderableWidget(Button.builder(Component.literal("Texto del juego: " + (textOverlay ? "Si" : "No")), b -> {
            textOverlay = !textOverlay;
            rebuildWidgets();
        }).bounds(c2, 138, colW, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Dibujar / importar arte"), b -> openArtEditor())
                .bounds(c2, 162, colW, 20).build());
        // Picking an existing server image discards any pending drawn art and its texture, so both
        // preview and save use artId again.
        addRenderableWidget(Button.builder(Component.literal("Elegir arte existente"), b -> Minecraft.getInstance().setScreen(
                new ImagePickerScreen(this, ImageKind.CARD, "Elegir arte de carta", artId, false, id -> {
                    artId = id;
                    pendingArt = null;
                    closePreview();
                }))).bounds(c2, 210, colW, 20).build());
        Button clear = Button.builder(Component.literal("Quitar arte"), b -> {
            pendingArt = null;
            artId = "default";
            closePreview();
            rebuildWidgets();
        }).bounds(c2, 186, colW, 20).build();
        // This is recomputed on each rebuild, which is why the clear action itself calls
        // rebuildWidgets.
        clear.active = pendingArt != null || !ImageKind.isDefault(artId);
        addRenderableWidget(clear);

        // Footer
        addRenderableWidget(Button.builder(Component.literal("Guardar"), b -> save()).bounds(c1, height - 26, 70, 20).build());
        // Only active in edit mode, so existing is non-null here. Unlike save, this returns to the
        // parent without checking what send returns.
        Button delete = Button.builder(Component.literal("Eliminar"), b -> {
            JsonObject json = new JsonObject();
            json.addProperty("card_id", existing.cardId().toString());
            EditorClient.send("delete_card", json);
            onClose();
        }).bounds(c1 + 74, height - 26, 70, 20).build();
        delete.active = existing != null;
        addRenderableWidget(delete);
        addRenderableWidget(Button.builder(Component.literal("Cancelar"), b -> onClose()).bounds(c1 + 148, height - 26, 70, 20).build());
    }

    /**
     * Creates an 18-pixel-high edit box with a length limit and writes null values as empty. It
     * registers the box and returns it for extra setup. The label is only the widget's message;
     * the visible captions are drawn in render.
     */
    private EditBox box(int x, int y, int w, String label, int max, String value, Consumer<String> onChange) {
        EditBox box = new EditBox(font, x, y, w, 18, Component.literal(label));
        box.setMaxLength(max);
        box.setValue(value == null ? "" : value);
        box.setResponder(onChange);
        addRenderableWidget(box);
        return box;
    }

    /**
     * Returns an id only when a type is chosen, the trimmed text parses as a ResourceLocation, and
     * CardSubjectResolver reports that it exists for that type. Otherwise it returns null, so the
     * placement button refuses and the preview simply shows no model.
     */
    private ResourceLocation subjectLocation() {
        if (subjectType == null) {
            return null;
        }
        ResourceLocation id = ResourceLocation.tryParse(subjectId == null ? "" : subjectId.trim());
        return id != null && CardSubjectResolver.exists(subjectType, id) ? id : null;
    }

    private void openPlacement() {
        ResourceLocation id = subjectLocation();
        if (id == null) {
            EditorClient.setStatus(false, "Elige primero un id valido (ej. minecraft:zombie) o usa el boton Elegir.");
            return;
        }
        // The placement screen receives the current transform and either the pending bytes or the
        // art id, and the callback stores the adjusted transform.
        Minecraft.getInstance().setScreen(new SubjectPlacementScreen(this, subjectType, id, transform,
                artId, pendingArt, t -> transform = t));
    }

    private void openArtEditor() {
        byte[] initial = pendingArt;
        // The editor starts from pending art if there is any, otherwise from the cached bytes of
        // the current server art. Default art starts from null. If the bytes are not cached yet,
        // the status line asks the user to press again and nothing opens.
        if (initial == null && !ImageKind.isDefault(artId)) {
            initial = ClientImages.getBytes(ImageKind.CARD, artId);
            if (initial == null) {
                EditorClient.setStatus(true, "Descargando el arte actual... vuelve a pulsar en un momento.");
                return;
            }
        }
        Minecraft.getInstance().setScreen(new PixelEditorScreen(this, PixelEditorScreen.Template.CARD, initial, null, png -> {
            // The old preview texture is dropped so the next frame shows the new drawing.
            pendingArt = png;
            closePreview();
            return true;
        }));
    }

    private void save() {
        // Requires 1–32 allowed characters, which also catches the empty id that the input filter
        // lets through.
        if (!idText.matches("[a-z0-9_]{1,32}")) {
            EditorClient.setStatus(false, "El id de la carta debe tener 1-32 caracteres a-z, 0-9 o _.");
            return;
        }
        String background = artId;
        if (pendingArt != null) {
            // Pending art is uploaded under ns_id, e.g. ns "base" and id "zombie" give
            // "base_zombie", which becomes the background. If the upload fails, save stops and the
            // screen stays open.
            background = ns + "_" + idText;
            if (!EditorClient.uploadImage(ImageKind.CARD, background, pendingArt)) {
                return;
            }
        }
        JsonObject appearance = new JsonObject();
        appearance.addProperty("background", background);
        appearance.addProperty("back", backId);
        appearance.addProperty("variant", variant.getJsonKey());
        appearance.addProperty("text_overlay", textOverlay);
        // The subject fields and transform are sent only when a type is chosen. subjectId is sent
        // as typed, without the existence check subjectLocation applies.
        if (subjectType != null) {
            appearance.addProperty("subject_type", subjectType.getJsonKey());
            appearance.addProperty("subject_id", subjectId);
            JsonObject tj = new JsonObject();
            tj.addProperty("x", transform.x());
            tj.addProperty("y", transform.y());
            tj.addProperty("scale", transform.scale());
            tj.addProperty("yaw", transform.yaw());
            tj.addProperty("pitch", transform.pitch());
            tj.addProperty("crop", transform.crop());
            appearance.add("subject_transform", tj);
        }
        JsonObject card = new JsonObject();
        // The full card id is ns:id, e.g. "base:zombie". The collection number may be empty.
        card.addProperty("card_id", ns + ":" + idText);
        card.addProperty("name", nameText);
        card.addProperty("description", descText);
        card.addProperty("rarity", rarity.getJsonKey());
        card.addProperty("collection_number", numberText);
        card.addProperty("category", categoryText);
        card.add("appearance", appearance);
        JsonObject json = new JsonObject();
        json.addProperty("ns", ns);
        json.add("card", card);
        // The screen returns to the parent only when send reports success. Otherwise the form
        // stays open with its values.
        if (EditorClient.send("save_card", json)) {
            onClose();
        }
    }

    /**
     * Closes the texture and clears the reference, so renderPreview recreates it from pendingArt.
     * Calling it with no texture does nothing.
     */
    private void closePreview() {
        if (previewTexture != null) {
            previewTexture.close();
            previewTexture = null;
        }
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().setScreen(parent);
    }

    @Override
    public void removed() {
        // Minecraft calls removed whenever another screen replaces this one, including child
        // pickers. The texture is freed then and rebuilt on the first frame after returning.
        closePreview();
        super.removed();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawString(font, title.getString() + "  (serie " + ns + ")", 10, 14, 0xFFFFFFFF, true);
        String[] labels = {"Id", "Nombre", "Numero", "Categoria", "Descripcion"};
        // Each caption sits 10 pixels above its edit box, at y 40, 68, 96, 124 and 152.
        int[] ys = {30, 58, 86, 114, 142};
        for (int i = 0; i < labels.length; i++) {
            g.drawString(font, labels[i], 10, ys[i], 0xFFAAAAAA, false);
        }
        g.drawString(font, "Id del modelo / item", 176, 80, 0xFFAAAAAA, false);
        renderPreview(g);
        EditorClient.renderStatus(g, font, 10, height - 40);
    }

    /**
     * Draws a 160×220 mock card at x=350 only when the screen is at least 520 wide. Layers go from
     * frame, to art or a dark fill, to the subject model, to the optional text.
     */
    private void renderPreview(GuiGraphics g) {
        int cw = 160;
        int ch = 220;
        int x = 350;
        int y = 40;
        if (x + cw + 10 > width) {
            return;
        }
        g.fill(x - 4, y - 4, x + cw + 4, y + ch + 4, 0xFF9D9D97);
        ResourceLocation art = null;
        if (pendingArt != null) {
            if (previewTexture == null) {
                try {
                    previewTexture = TempTexture.fromPng(pendingArt);
                } catch (IOException ignored) {
                    // If the PNG cannot be decoded, the pending bytes are dropped so decoding is
                    // not retried every frame. This frame shows the dark fill, and later frames
                    // use artId.
                    pendingArt = null;
                }
            }
            if (previewTexture != null) {
                art = previewTexture.location();
            }
        } else {
            art = ClientImages.get(ImageKind.CARD, artId);
        }
        if (art != null) {
            // A 16×16 region on a 16×16 texture size covers the whole texture, so the full image
            // is stretched over the card area.
            g.blit(art, x, y, cw, ch, 0.0F, 0.0F, 16, 16, 16, 16);
        } else {
            g.fill(x, y, x + cw, y + ch, 0xFF2B2B2B);
        }
        ResourceLocation subject = subjectLocation();
        if (subject != null) {
            // The temporary appearance carries the unsaved variant, type, subject, overlay flag
            // and transform, with "default" for background and back.
            CardSubjectRenderer.render(g, new CardAppearance("default", "default", variant, subjectType, subject,
                    textOverlay, transform), x, y, cw, ch, false, 0, 0);
        }
        if (textOverlay) {
            String name = nameText.isEmpty() ? "(sin nombre)" : nameText;
            // Centres the name: x + (160 − textWidth) / 2.
            g.drawString(font, name, x + (cw - font.width(name)) / 2, y + 12, 0xFFFFFF, true);
            g.drawString(font, "#" + (numberText.isEmpty() ? "auto" : numberText), x + 10, y + ch - 14, 0xAAAAAA, true);
            String rar = rarity.getJsonKey();
            g.drawString(font, rar, x + cw - font.width(rar) - 10, y + ch - 14, 0xFFFFAA00, true);
        }
        g.drawCenteredString(font, "Vista previa", x + cw / 2, y + ch + 8, 0xFF888899);
    }
}

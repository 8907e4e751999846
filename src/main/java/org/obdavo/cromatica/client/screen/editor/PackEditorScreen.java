/*
 * Form for creating or editing one pack in the namespace `ns`. The form values live in instance
 * fields rather than in the widgets, so they survive `rebuildWidgets`, which every cycle or count
 * button triggers, and they survive visits to the image picker, card picker, pixel editor and
 * sources screens, whose callbacks write back into those fields. `save` turns the fields into JSON
 * and sends "save_pack" through `EditorClient.send`; the delete button sends "delete_pack". The id
 * can only be typed for a new pack, and the sources and delete buttons are active only when
 * editing an existing one.
 */
package org.obdavo.cromatica.client.screen.editor;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.obdavo.cromatica.client.render.ClientImages;
import org.obdavo.cromatica.client.render.TempTexture;
import org.obdavo.cromatica.data.assets.ImageKind;
import org.obdavo.cromatica.data.card.Rarity;
import org.obdavo.cromatica.data.series.PackDef;

/** Alta/edicion de un sobre. */
public class PackEditorScreen extends Screen {

    private final Screen parent;
    private final String ns;
    /**
     * Null means the screen is creating a new pack.
     */
    private final PackDef existing;

    /**
     * Working copies of the form; the edit box responders write here, so text typed before a
     * rebuild is restored by `setValue` in the next `init`.
     */
    private String idText;
    private String nameText;
    private Rarity rarity;
    private String style;
    private List<String> fixed;
    private int fillerCount;
    private Rarity fillerRarity;

    /** Textura temporal del previo; se libera al cerrar la pantalla. */
    private TempTexture preview;
    private String previewFor = "";

    public PackEditorScreen(Screen parent, String ns, PackDef existing) {
        super(Component.literal(existing == null ? "Nuevo sobre" : "Editar sobre"));
        this.parent = parent;
        this.ns = ns;
        this.existing = existing;
        this.idText = existing == null ? "" : existing.id();
        this.nameText = existing == null ? "" : existing.name();
        this.rarity = existing == null ? Rarity.COMMON : existing.rarity();
        this.style = existing == null ? "default" : existing.style();
        // A new list is made, so adding or removing fixed cards never touches the list held by the
        // existing `PackDef`.
        this.fixed = existing == null ? new ArrayList<>() : new ArrayList<>(existing.fixedCards());
        this.fillerCount = existing == null ? 5 : existing.fillerCount();
        this.fillerRarity = existing == null ? Rarity.COMMON : existing.fillerRarity();
    }

    @Override
    protected void init() {
        super.init();
        int x = 10;

        EditBox idBox = new EditBox(font, x, 40, 160, 18, Component.literal("id"));
        idBox.setMaxLength(32);
        // Rejects any edit that would add a character outside lowercase letters, digits and
        // underscore; an empty value is still allowed here.
        idBox.setFilter(s -> s.matches("[a-z0-9_]*"));
        idBox.setValue(idText);
        // Locked when editing, because the id is what `save` and delete send to identify the pack.
        idBox.setEditable(existing == null);
        idBox.setResponder(s -> idText = s);
        addRenderableWidget(idBox);

        EditBox nameBox = new EditBox(font, x, 76, 160, 18, Component.literal("nombre"));
        nameBox.setMaxLength(32);
        nameBox.setValue(nameText);
        nameBox.setResponder(s -> nameText = s);
        addRenderableWidget(nameBox);

        addRenderableWidget(Button.builder(Component.literal("Rareza: " + rarity.getJsonKey()), b -> {
            Rarity[] all = Rarity.values();
            // Cycles through the rarities in declared order and wraps to the first; the rebuild
            // refreshes the button label.
            rarity = all[(rarity.ordinal() + 1) % all.length];
            rebuildWidgets();
        }).bounds(x, 102, 160, 20).build());

        // The picker's callback only assigns `style`; the label shows the new value when this
        // screen is set again and re-initialised.
        addRenderableWidget(Button.builder(Component.literal("Estilo: " + style + "  (elegir)"),
                b -> Minecraft.getInstance().setScreen(new ImagePickerScreen(this, ImageKind.PACK,
                        "Elegir estilo de sobre", style, true, id -> style = id)))
                .bounds(x, 126, 160, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Dibujar / importar estilo"),
                b -> openStyleEditor()).bounds(x, 150, 160, 20).build());

        int c2 = 270;
        // The picker gets the current list, and its callback replaces `fixed` with the list it
        // returns.
        addRenderableWidget(Button.builder(Component.literal("Cartas fijas: "
                        + fixed.size() + "  (elegir)"),
                b -> Minecraft.getInstance().setScreen(
                        new CardPickerScreen(this, ns, fixed, list -> fixed = list)))
                .bounds(c2, 40, 150, 20).build());

        addRenderableWidget(Button.builder(Component.literal("-"), b -> {
            // The filler count is kept between 0 and 30.
            fillerCount = Math.max(0, fillerCount - 1);
            rebuildWidgets();
        }).bounds(c2, 76, 20, 20).build());
        addRenderableWidget(Button.builder(Component.literal("+"), b -> {
            fillerCount = Math.min(30, fillerCount + 1);
            rebuildWidgets();
        }).bounds(c2 + 24, 76, 20, 20).build());
        addRenderableWidget(Button.builder(Component.literal(
                "Relleno: rareza " + fillerRarity.getJsonKey()), b -> {
            Rarity[] all = Rarity.values();
            fillerRarity = all[(fillerRarity.ordinal() + 1) % all.length];
            rebuildWidgets();
        }).bounds(c2, 100, 150, 20).build());

        Button sources = Button.builder(Component.literal("Obtencion (mob / cofre)..."),
                b -> {
                    // Sources are configured per saved pack id, so the button stays inactive until
                    // the pack exists.
                    if (existing != null) {
                        Minecraft.getInstance().setScreen(new PackSourcesScreen(
                                this, ns, existing.id(), existing.name()));
                    }
                }).bounds(c2, 140, 150, 20).build();
        sources.active = existing != null;
        addRenderableWidget(sources);

        addRenderableWidget(Button.builder(Component.literal("Guardar"), b -> save())
                .bounds(x, height - 26, 70, 20).build());
        Button delete = Button.builder(Component.literal("Eliminar"), b -> {
            JsonObject json = new JsonObject();
            json.addProperty("ns", ns);
            json.addProperty("id", existing.id());
            EditorClient.send("delete_pack", json);
            // The screen closes whatever `send` returns.
            onClose();
        }).bounds(x + 74, height - 26, 70, 20).build();
        delete.active = existing != null;
        addRenderableWidget(delete);
        addRenderableWidget(Button.builder(Component.literal("Cancelar"), b -> onClose())
                .bounds(x + 148, height - 26, 70, 20).build());
    }

    private void openStyleEditor() {
        // Requires 1 to 32 valid characters, because the uploaded image id is built from this id.
        // For example, namespace "abc" and id "fire" give "abc_pack_fire".
        if (!idText.matches("[a-z0-9_]{1,32}")) {
            EditorClient.setStatus(false, "Escribe primero el id del sobre (a-z, 0-9, _).");
            return;
        }
        String styleId = ns + "_pack_" + idText;
        // A custom style is opened from its cached PNG bytes; null means those bytes have not been
        // downloaded yet, while a default style starts blank.
        byte[] initial = ImageKind.isDefault(style) ? null : ClientImages.getBytes(ImageKind.PACK, style);
        if (!ImageKind.isDefault(style) && initial == null) {
            // Shown in the OK colour, since the user only has to wait for the download and press
            // again.
            EditorClient.setStatus(true, "Descargando el estilo actual... vuelve a pulsar en un momento.");
            return;
        }
        Minecraft.getInstance().setScreen(new PixelEditorScreen(this, PixelEditorScreen.Template.PACK,
                initial, null, png -> {
                    if (!EditorClient.uploadImage(ImageKind.PACK, styleId, png)) {
                        return false;
                    }
                    style = styleId;
                    return true;
                }));
    }

    /**
     * Builds {ns, pack: {id, name, rarity, style, fixed, filler_count, filler_rarity}}; the id is
     * not checked on the client here.
     */
    private void save() {
        JsonObject pack = new JsonObject();
        pack.addProperty("id", idText);
        pack.addProperty("name", nameText);
        pack.addProperty("rarity", rarity.getJsonKey());
        pack.addProperty("style", style);
        JsonArray fixedArr = new JsonArray();
        for (String id : fixed) {
            fixedArr.add(id);
        }
        pack.add("fixed", fixedArr);
        pack.addProperty("filler_count", fillerCount);
        pack.addProperty("filler_rarity", fillerRarity.getJsonKey());

        JsonObject json = new JsonObject();
        json.addProperty("ns", ns);
        json.add("pack", pack);
        // If the request is too long, the screen stays open and `send` has already shown the
        // error.
        if (EditorClient.send("save_pack", json)) {
            onClose();
        }
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().setScreen(parent);
    }

    @Override
    public void removed() {
        // Frees the temporary preview texture whenever this screen is replaced, including when a
        // sub-screen opens.
        if (preview != null) {
            preview.close();
            preview = null;
        }
        super.removed();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawString(font, title, 10, 14, 0xFFFFFFFF, true);
        g.drawString(font, "Id del sobre", 10, 30, 0xFFAAAAAA, false);
        g.drawString(font, "Nombre visible", 10, 66, 0xFFAAAAAA, false);

        // Previo del estilo
        int px = 184;
        int py = 40;
        // A 2 px frame around the 72x96 preview area.
        g.fill(px - 2, py - 2, px + 74, py + 98, 0xFF444455);
        ResourceLocation tex = ClientImages.get(ImageKind.PACK, style);
        if (tex != null) {
            // Stretches the whole texture into 72x96, the same way as in the picker.
            g.blit(tex, px, py, 72, 96, 0.0F, 0.0F, 16, 16, 16, 16);
        } else {
            g.fill(px, py, px + 72, py + 96, 0xFF2A2A33);
            // With no texture, a default style shows the mod-texture note; any other style is
            // still being downloaded.
            g.drawCenteredString(font,
                    ImageKind.isDefault(style) ? "(textura del mod)" : "descargando...",
                    px + 36, py + 44, 0xFF999999);
        }

        int c2 = 270;
        g.drawString(font, "SOBRE ESPECIAL", c2, 28, 0xFFFFD866, false);
        g.drawString(font, "Cartas de relleno: " + fillerCount, c2, 66, 0xFFAAAAAA, false);
        g.drawString(font, fixed.isEmpty() ? "Sin cartas fijas = sobre normal"
                : "Salen todas las fijas + relleno", c2, 124, 0xFF888888, false);
        if (existing == null) {
            g.drawString(font, "Guarda el sobre para configurar su obtencion", c2, 164,
                    0xFF888888, false);
        }
        // Drawn just above the bottom buttons, so save and upload errors stay visible here.
        EditorClient.renderStatus(g, font, 10, height - 40);
    }
}

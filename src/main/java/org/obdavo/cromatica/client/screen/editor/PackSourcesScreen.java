/*
 * Shows and edits the pack-source rules of one pack in one series. The rules are copied from
 * SeriesManager into a local list, and every change made in PackSourceEditScreen reaches only that
 * list, through a callback. Rows are rebuilt by init each time the screen is shown again. Nothing
 * is sent until save serializes the whole list at once as JSON.
 */
package org.obdavo.cromatica.client.screen.editor;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.obdavo.cromatica.data.series.PackSource;
import org.obdavo.cromatica.data.series.Series;
import org.obdavo.cromatica.data.series.SeriesManager;

/**
 * Lista de reglas de obtencion de un sobre. Cada regla: mob (con probabilidad y
 * cantidad min-max) o cofre. "Guardar obtencion" envia TODAS las reglas juntas al servidor.
 */
public class PackSourcesScreen extends Screen {

    private final Screen parent;
    private final String ns;
    private final String packKey;
    private final String packLabel;
    /**
     * Working copy: edits here leave the series untouched until save.
     */
    private final List<PackSource> rules = new ArrayList<>();

    public PackSourcesScreen(Screen parent, String ns, String packKey, String packLabel) {
        super(Component.literal("Obtencion: " + packLabel));
        this.parent = parent;
        this.ns = ns;
        this.packKey = packKey;
        this.packLabel = packLabel;

        // An unknown series leaves the list empty rather than failing.
        Series series = SeriesManager.getSeries(ns);
        if (series != null) {
            rules.addAll(series.getSources(packKey));
        }
    }

    @Override
    protected void init() {
        super.init();
        // Without the edit permission every button except Volver is inactive, and render explains
        // why.
        boolean allowed = EditorClient.canEditSources();

        Button add = Button.builder(Component.literal("+ Nueva regla  (" + rules.size() + "/8)"),
                b -> Minecraft.getInstance().setScreen(
                        new PackSourceEditScreen(this, null, rule -> rules.add(rule))))
                .bounds(10, 36, 200, 20).build();
        // Adding stops once the list holds PackSource.MAX_PER_PACK rules.
        add.active = allowed && rules.size() < PackSource.MAX_PER_PACK;
        addRenderableWidget(add);

        for (int i = 0; i < rules.size(); i++) {
            // idx is captured per row; it stays valid because returning here re-runs init, which
            // rebuilds all rows with fresh indices.
            int idx = i;
            PackSource r = rules.get(i);
            Button row = Button.builder(Component.literal(describe(r)), b -> {
                PackSourceEditScreen screen = new PackSourceEditScreen(this, r, rule -> {
                    // Null comes from the delete button and removes the row; any other rule
                    // replaces it in place.
                    if (rule == null) rules.remove(idx);
                    else rules.set(idx, rule);
                });
                Minecraft.getInstance().setScreen(screen);
            }).bounds(10, 62 + i * 22, 380, 20).build();
            row.active = allowed;
            addRenderableWidget(row);
        }

        Button save = Button.builder(Component.literal("Guardar obtencion"), b -> save())
                .bounds(10, height - 26, 120, 20).build();
        save.active = allowed;
        addRenderableWidget(save);

        addRenderableWidget(Button.builder(Component.literal("Volver"), b -> onClose())
                .bounds(134, height - 26, 80, 20).build());
    }

    /** Texto humano de una regla, p.ej. "Mob zombie  5.0%  x1-2" / "Cofre minecraft:chests/*  10.0%  x1". */
    static String describe(PackSource r) {
        // A "*" target is shown as a word, and the player-only mark appears only on mob rules.
        String where = r.isMob()
                ? "Mob " + (r.target().equals("*") ? "(cualquiera)" : r.target())
                        + (r.playerOnly() ? " [solo jugador]" : "")
                : "Cofre " + (r.target().equals("*") ? "(todos)" : r.target());
        // Equal amounts print once: min 1 and max 1 give "x1", min 1 and max 2 give "x1-2".
        String qty = r.min() == r.max() ? "x" + r.min() : "x" + r.min() + "-" + r.max();
        // The fraction becomes a percent with one decimal: 0.123 times 1000 is 123, and divided by
        // 10 it gives 12.3.
        return where + "  " + (Math.round(r.chance() * 1000.0) / 10.0) + "%  " + qty;
    }

    private void save() {
        JsonArray arr = new JsonArray();
        for (PackSource r : rules) {
            JsonObject o = new JsonObject();
            o.addProperty("type", r.type());
            o.addProperty("target", r.target());
            o.addProperty("chance", r.chance());
            o.addProperty("min", r.min());
            o.addProperty("max", r.max());
            o.addProperty("player_only", r.playerOnly());
            arr.add(o);
        }
        JsonObject json = new JsonObject();
        json.addProperty("ns", ns);
        json.addProperty("pack", packKey);
        json.add("sources", arr);
        // The whole list goes out under "save_sources" together with the series and pack keys;
        // with no rules the array is simply empty.
        EditorClient.send("save_sources", json);
    }

    @Override
    public void onClose() {
        // Returns without saving, so unsaved changes are not sent.
        Minecraft.getInstance().setScreen(parent);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawString(font, title, 10, 14, 0xFFFFFFFF, true);

        // The permission hint takes precedence over the empty-list hint, so at most one of them is
        // drawn.
        if (!EditorClient.canEditSources()) {
            g.drawString(font, "Solo los administradores pueden cambiar la obtencion en este servidor.",
                    220, 42, 0xFFFFAA55, false);
        } else if (rules.isEmpty()) {
            g.drawString(font, "Sin reglas: este sobre solo se obtiene por comando / creativo / crafteo.",
                    10, 66, 0xFF999999, false);
        }

        EditorClient.renderStatus(g, font, 10, height - 40);
    }
}

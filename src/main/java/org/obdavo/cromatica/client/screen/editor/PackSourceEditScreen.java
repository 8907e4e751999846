/*
 * Edits one pack-source rule, either a mob drop or a chest loot table, and hands it back to the
 * caller through a callback. Each input box copies its text into a string field through a
 * responder, so the fields, not the widgets, hold the state. Toggle buttons change a field and
 * call rebuildWidgets, so init recreates every widget with fresh labels from those fields. Accept
 * parses the texts, passes the built rule to the callback and returns to the parent screen; delete
 * passes null instead.
 */
package org.obdavo.cromatica.client.screen.editor;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.obdavo.cromatica.data.card.SubjectType;
import org.obdavo.cromatica.data.series.PackSource;

/**
 * Crea o edita una regla de obtencion. Con tipo mob se elige la entidad desde el
 * buscador (de cualquier mod); con tipo cofre se elige una loot table (preset o
 * escrita a mano). El tipo cofre aplica a cualquier loot table -> cofres de mods funcionan.
 */
public class PackSourceEditScreen extends Screen {

    /** Presets de cofres vanilla. */
    private static final String[][] CHEST_PRESETS = {
            {"Todos los cofres", "*"},
            {"Cofres vanilla (minecraft:chests/*)", "minecraft:chests/*"},
            {"Mazmorra", "minecraft:chests/simple_dungeon"},
            {"Mina abandonada", "minecraft:chests/abandoned_mineshaft"},
            {"Fortaleza", "minecraft:chests/stronghold_corridor"},
            {"Piramide del desierto", "minecraft:chests/desert_pyramid"},
            {"Templo de la jungla", "minecraft:chests/jungle_temple"},
            {"Tesoro enterrado", "minecraft:chests/buried_treasure"},
            {"Fortaleza del Nether", "minecraft:chests/nether_bridge"},
            {"Ciudad antigua", "minecraft:chests/ancient_city"},
            {"Camara de prueba", "minecraft:chests/trial_chambers/*"},
            {"Aldea (todas)", "minecraft:chests/village/*"},
    };

    /**
     * Screen restored by onClose, whether the edit ends by accept, delete or cancel.
     */
    private final Screen parent;
    /**
     * Null when creating a new rule; that selects the defaults below and leaves the delete button
     * inactive.
     */
    private final PackSource existing;
    /**
     * Receives the edited rule, or null when the user deletes it.
     */
    private final Consumer<PackSource> callback;

    private String type;
    private String target;
    /**
     * Chance as typed, in percent, while PackSource holds a fraction; accept divides by 100.
     */
    private String chanceText;
    private String minText;
    private String maxText;
    private boolean playerOnly;
    /**
     * Index into CHEST_PRESETS; it starts at 0 and is not matched against the target of an
     * existing rule.
     */
    private int presetIdx = 0;

    public PackSourceEditScreen(Screen parent, PackSource existing, Consumer<PackSource> callback) {
        super(Component.literal(existing == null ? "Nueva regla de obtencion" : "Editar regla de obtencion"));
        this.parent = parent;
        this.existing = existing;
        this.callback = callback;

        // New rules default to any mob, a 10% chance and exactly one pack; the chance is shown as
        // a percent, so 0.10 becomes "10".
        this.type = existing == null ? "mob" : existing.type();
        this.target = existing == null ? "*" : existing.target();
        double chance = existing == null ? 0.10 : existing.chance();
        this.chanceText = trim(chance * 100.0);
        this.minText = String.valueOf(existing == null ? 1 : existing.min());
        this.maxText = String.valueOf(existing == null ? 1 : existing.max());
        this.playerOnly = existing != null && existing.playerOnly();
    }

    /**
     * Rounds to two decimals and drops the ".0" of a whole number: 10.0 gives "10", while 7.25
     * becomes 725, stays 725 after rounding and gives "7.25".
     */
    private static String trim(double v) {
        double r = Math.round(v * 100.0) / 100.0;
        return r == Math.floor(r) ? String.valueOf((long) r) : String.valueOf(r);
    }

    private boolean isMob() {
        return "mob".equals(type);
    }

    @Override
    protected void init() {
        super.init();
        int x = 10;

        // Tipo (mob <-> cofre)
        addRenderableWidget(Button.builder(
                Component.literal("Tipo: " + (isMob() ? "Lo suelta un mob" : "Aparece en cofres")),
                b -> {
                    // Switching type resets the target to "*", since an entity id is not a loot
                    // table and the other way round; rebuildWidgets is needed because the button
                    // labels and the type-specific buttons are fixed when built.
                    type = isMob() ? "chest" : "mob";
                    target = "*";
                    rebuildWidgets();
                }).bounds(x, 36, 220, 20).build());

        // Objetivo (id / loot table / *).
        EditBox targetBox = new EditBox(font, x, 76, 220, 18, Component.literal("objetivo"));
        targetBox.setMaxLength(100);
        targetBox.setValue(target);
        // Each keystroke updates target, so a rebuild triggered by another button keeps the typed
        // text instead of losing it.
        targetBox.setResponder(s -> target = s);
        addRenderableWidget(targetBox);

        if (isMob()) {
            // The picker starts from the current target and writes the chosen id back into target,
            // which the target box shows the next time init runs.
            addRenderableWidget(Button.builder(
                    Component.literal("Elegir entidad (cualquier mod)"),
                    b -> Minecraft.getInstance().setScreen(new RegistryPickerScreen(
                            this, SubjectType.ENTITY, target, id -> target = id)))
                    .bounds(x, 98, 220, 20).build());
            // Resets to the wildcard and rebuilds so the target box shows "*".
            addRenderableWidget(Button.builder(Component.literal("Cualquier mob"), b -> {
                target = "*";
                rebuildWidgets();
            }).bounds(x, 120, 220, 20).build());
            addRenderableWidget(Button.builder(
                    Component.literal("Solo si lo mata un jugador: " + (playerOnly ? "SI" : "NO")),
                    b -> {
                        // This flag has no button in chest mode, yet accept still passes its
                        // current value into the rule.
                        playerOnly = !playerOnly;
                        rebuildWidgets();
                    }).bounds(x, 142, 220, 20).build());
        } else {
            addRenderableWidget(Button.builder(
                    Component.literal("Preset: " + CHEST_PRESETS[presetIdx][0]),
                    b -> {
                        presetIdx = (presetIdx + 1) % CHEST_PRESETS.length;
                        target = CHEST_PRESETS[presetIdx][1];
                        rebuildWidgets();
                    }).bounds(x, 98, 220, 20).build());
        }

        // Probabilidad (%)
        int c2 = 250;
        EditBox chanceBox = new EditBox(font, c2, 52, 60, 18, Component.literal("prob"));
        chanceBox.setMaxLength(6);
        // Only digits and dots get through, but several dots still can, so "1.2.3" passes here and
        // fails parsing in accept.
        chanceBox.setFilter(s -> s.matches("[0-9.]*"));
        chanceBox.setValue(chanceText);
        chanceBox.setResponder(s -> chanceText = s);
        addRenderableWidget(chanceBox);

        EditBox minBox = new EditBox(font, c2, 92, 40, 18, Component.literal("min"));
        // Two digits limit the amounts to 0 through 99, so parseInt in accept cannot overflow.
        minBox.setMaxLength(2);
        minBox.setFilter(s -> s.matches("[0-9]*"));
        minBox.setValue(minText);
        minBox.setResponder(s -> minText = s);
        addRenderableWidget(minBox);

        EditBox maxBox = new EditBox(font, c2 + 60, 92, 40, 18, Component.literal("max"));
        maxBox.setMaxLength(2);
        maxBox.setFilter(s -> s.matches("[0-9]*"));
        maxBox.setValue(maxText);
        maxBox.setResponder(s -> maxText = s);
        addRenderableWidget(maxBox);

        // Aceptar / borrar / cancelar
        addRenderableWidget(Button.builder(Component.literal("Aceptar"), b -> accept())
                .bounds(x, height - 26, 70, 20).build());

        // Null tells the caller to remove the rule.
        Button delete = Button.builder(Component.literal("Eliminar"), b -> {
            callback.accept(null);
            onClose();
        }).bounds(x + 74, height - 26, 70, 20).build();
        // A new rule has nothing to remove.
        delete.active = existing != null;
        addRenderableWidget(delete);

        addRenderableWidget(Button.builder(Component.literal("Cancelar"), b -> onClose())
                .bounds(x + 148, height - 26, 70, 20).build());
    }

    private void accept() {
        double chance;
        int min;
        int max;
        try {
            // Empty fields fall back: chance to 0, min to 1, max to min. Typing "5" gives a chance
            // of 0.05.
            chance = Double.parseDouble(chanceText.isEmpty() ? "0" : chanceText) / 100.0;
            min = Integer.parseInt(minText.isEmpty() ? "1" : minText);
            max = Integer.parseInt(maxText.isEmpty() ? String.valueOf(min) : maxText);
        } catch (NumberFormatException e) {
            // Bad numbers keep the screen open with the typed values so the user can correct them.
            EditorClient.setStatus(false, "Numeros invalidos en probabilidad / cantidad.");
            return;
        }
        // The rule passes through sanitized() before the caller receives it, and only then does
        // the screen close.
        callback.accept(new PackSource(type, target, chance, min, max, playerOnly).sanitized());
        onClose();
    }

    @Override
    public void onClose() {
        // Goes back to the parent rather than closing all screens; Minecraft runs the parent's
        // init again, which lets it show the updated rule.
        Minecraft.getInstance().setScreen(parent);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawString(font, title, 10, 14, 0xFFFFFFFF, true);

        // Labels are drawn every frame after the widgets, at fixed positions that match the boxes
        // laid out in init.
        g.drawString(font, isMob() ? "Id de entidad (o * = cualquiera)" : "Loot table (o prefijo* / *)",
                10, 66, 0xFFAAAAAA, false);
        g.drawString(font, "Probabilidad (%)", 250, 42, 0xFFAAAAAA, false);
        g.drawString(font, "Cantidad: min / max", 250, 82, 0xFFAAAAAA, false);

        if (!isMob()) {
            g.drawString(font, "Se aplica a cualquier loot table (cofres de mods incluidos).",
                    10, 126, 0xFF888888, false);
            g.drawString(font, "Ejemplo: minecraft:chests/*   o   mimod:chests/boss",
                    10, 138, 0xFF888888, false);
        }

        // The status line sits above the bottom button row, which is where the message from a
        // failed accept appears.
        EditorClient.renderStatus(g, font, 10, height - 40);
    }
}

package org.obdavo.cromatica.client.screen.editor;

import java.io.IOException;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.obdavo.cromatica.client.render.CardSubjectRenderer;
import org.obdavo.cromatica.client.render.ClientImages;
import org.obdavo.cromatica.client.render.TempTexture;
import org.obdavo.cromatica.data.assets.ImageKind;
import org.obdavo.cromatica.data.card.CardAppearance;
import org.obdavo.cromatica.data.card.SubjectTransform;
import org.obdavo.cromatica.data.card.SubjectType;
import org.obdavo.cromatica.data.card.Variant;

/**
 * Full-screen editor for placing the card subject. The card is laid out in portrait proportions
 * and follows the window size. Drag the subject on the card to move it, scroll to resize,
 * and — for entities — right-drag to spin it (yaw/pitch). The sliders adjust the same values
 * precisely; a drawn box shows the clip frame and a crosshair marks its center.
 *
 * <p>The transform is held locally while editing and only committed via {@code onApply} when the
 * user presses Aplicar, so Cancelar (or Escape) leaves the original untouched.
 */
public class SubjectPlacementScreen extends Screen {

    private final Screen parent;
    private final SubjectType type;
    private final ResourceLocation subjectId;
    private final String artId;
    private final byte[] pendingArt;
    private final Consumer<SubjectTransform> onApply;

    private float x, y, scale, yaw, pitch;
    private boolean crop;

    private TempTexture artTexture;

    private int dragButton = -1;
    /** Slider widgets, indexed by field: 0 scale, 1 x, 2 y, 3 yaw, 4 pitch. */
    private final RangeSlider[] sliders = new RangeSlider[5];

    public SubjectPlacementScreen(Screen parent, SubjectType type, ResourceLocation subjectId,
                                  SubjectTransform initial, String artId, byte[] pendingArt,
                                  Consumer<SubjectTransform> onApply) {
        super(Component.literal("Colocar " + (type == SubjectType.ENTITY ? "entidad" : "item")));
        this.parent = parent;
        this.type = type;
        this.subjectId = subjectId;
        this.artId = artId;
        this.pendingArt = pendingArt;
        this.onApply = onApply;
        SubjectTransform t = initial == null ? SubjectTransform.DEFAULT : initial;
        this.x = t.x();
        this.y = t.y();
        this.scale = t.scale();
        this.yaw = t.yaw();
        this.pitch = t.pitch();
        this.crop = t.crop();
    }

    /** Snapshot of the current (uncommitted) placement. */
    private SubjectTransform current() {
        // clamped() is applied on every snapshot, so the preview and the committed value share the
        // same limits.
        return new SubjectTransform(x, y, scale, yaw, pitch, crop).clamped();
    }

    // ----- Layout: the card fills the window in portrait proportions -----------------------------

    private float scaleFactor() {
        // Fit the 160x220 card into the window leaving 50px of height and 220px of width for the
        // title, help line and control column; the smaller ratio wins, limited to 0.5..2.5. E.g. a
        // 600x400 window gives min(1.59, 2.38) = 1.59.
        float byHeight = (height - 50) / 220f;
        float byWidth = (width - 220) / 160f;
        return Math.max(0.5f, Math.min(2.5f, Math.min(byHeight, byWidth)));
    }

    private int cardW() { return Math.round(160 * scaleFactor()); }

    private int cardH() { return Math.round(220 * scaleFactor()); }

    private int cardX() { return 10; }

    private int cardY() { return 22; }

    /** Card pixels per card unit — same for both axes (portrait 160 wide x 220 tall). */
    private float unitSize() { return cardW() / 160f; }

    /**
     * A slider that maps a field onto its real [min, max] range, showing {@code label: value}.
     * Carries no state of its own: it reads and writes the owning screen's fields on real input;
     * programmatic changes (dragging or scrolling on the card) call {@link #sync()} instead, which
     * moves the thumb without re-firing {@link #applyValue()}.
     */
    private class RangeSlider extends AbstractSliderButton {
        private final String label;
        private final float min, max;
        private final Supplier<Float> getter;
        private final Consumer<Float> setter;

        RangeSlider(int px, int py, int w, String label, float min, float max,
                    Supplier<Float> getter, Consumer<Float> setter) {
            super(px, py, w, 18, Component.empty(),
                    (getter.get() - min) / (max - min)); // value is normalized 0..1 internally
            this.label = label;
            this.min = min;
            this.max = max;
            this.getter = getter;
            this.setter = setter;
            this.updateMessage();
        }

        /** Re-read the field and move the thumb to match (programmatic changes). */
        void sync() {
            // Clamp because card dragging and the rotation wrap can leave a field outside what the
            // thumb can show; writing value directly here skips applyValue, so the field is not
            // written back.
            this.value = Math.max(0.0, Math.min(1.0, (getter.get() - min) / (max - min)));
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            float real = min + (float) this.value * (max - min);
            this.setMessage(Component.literal(label + ": " + String.format("%.2f", real)));
        }

        @Override
        protected void applyValue() { // real user input only
            setter.accept(min + (float) this.value * (max - min));
        }
    }

    @Override
    protected void init() {
        super.init();
        int px = cardX() + cardW() + 14;
        int w = Math.min(170, width - px - 8);
        int py = 24;

        // The card is the focus, controls live in a column to its right.
        sliders[0] = new RangeSlider(px, py, w, "Escala", SubjectTransform.MIN_SCALE, SubjectTransform.MAX_SCALE, () -> scale, v -> scale = v);
        sliders[1] = new RangeSlider(px, py + 22, w, "X", -SubjectTransform.MAX_OFFSET, SubjectTransform.MAX_OFFSET, () -> x, v -> x = v);
        sliders[2] = new RangeSlider(px, py + 44, w, "Y", -SubjectTransform.MAX_OFFSET, SubjectTransform.MAX_OFFSET, () -> y, v -> y = v);
        sliders[3] = new RangeSlider(px, py + 66, w, "Giro", -180, 180, () -> yaw, v -> yaw = v);
        sliders[4] = new RangeSlider(px, py + 88, w, "Inclinacion", -90, 90, () -> pitch, v -> pitch = v);
        for (int i = 0; i < sliders.length; i++) {
            addRenderableWidget(sliders[i]);
            // Rotation sliders are still built and added for items so indices 3 and 4 always
            // exist; they are just made inactive.
            if (type != SubjectType.ENTITY && i >= 3) sliders[i].active = false; // items: no rotation
        }

        addRenderableWidget(Button.builder(
                Component.literal("Recortar al marco: " + (crop ? "Si" : "No")), b -> {
                    crop = !crop;
                    // Rebuilding recreates every widget, which refreshes the toggle's label and
                    // the slider thumbs from the current fields.
                    rebuildWidgets();
                }).bounds(px, py + 116, w, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Restablecer"), b -> {
                    // These values mirror an identity placement; the local fields are the only
                    // state, so rebuilding picks them up.
                    x = 0f; y = 0f; scale = 1f; yaw = 0f; pitch = 0f; crop = false;
                    rebuildWidgets();
                }).bounds(px, py + 140, w, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Aplicar"), b -> {
                    // The clamped snapshot is committed before returning to the parent; Cancel and
                    // Escape skip this.
                    onApply.accept(current());
                    Minecraft.getInstance().setScreen(parent);
                }).bounds(px, height - 50, w / 2 - 2, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Cancelar"), b -> onClose())
                .bounds(px + w / 2 + 2, height - 50, w / 2 - 2, 20).build());
    }

    private void syncSliders() {
        for (RangeSlider s : sliders) {
            if (s != null) s.sync();
        }
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().setScreen(parent); // Cancelar / Escape: discard local edits.
    }

    @Override
    public void removed() {
        // The temporary texture is released whenever the screen is removed, including on rebuilds,
        // and recreated lazily by artLocation.
        if (artTexture != null) {
            artTexture.close();
            artTexture = null;
        }
        super.removed();
    }

    private boolean overCard(double mx, double my) {
        return mx >= cardX() && my >= cardY() && mx < cardX() + cardW() && my < cardY() + cardH();
    }

    // ----- Canvas interaction: drag to move, scroll to resize, right-drag to spin ----------------

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Widgets get the click first, so pressing a slider that overlaps nothing on the card
        // never starts a card drag.
        if (super.mouseClicked(mx, my, button)) return true;
        // Only left (move) and right (spin) start a drag; the button is remembered so mouseDragged
        // ignores other buttons.
        if (overCard(mx, my) && (button == 0 || button == 1)) {
            dragButton = button;
            setFocused(null); // release any focused slider while dragging on the card
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        // A slider being dragged consumes the event first, so card dragging and slider dragging
        // never run together.
        if (super.mouseDragged(mx, my, button, dx, dy)) return true;
        if (dragButton == 0 && button == 0) {
            // Drag deltas are in screen pixels; dividing by unitSize converts them to card units,
            // so the subject tracks the cursor at any window size.
            x += (float) (dx / unitSize());
            y += (float) (dy / unitSize());
            clampPosition();
            syncSliders();
            return true;
        }
        // Right-drag spins only entities; for items it falls through and returns false.
        if (dragButton == 1 && button == 1 && type == SubjectType.ENTITY) {
            yaw += (float) dx * 0.8f;
            // Vertical drag is inverted for pitch so dragging up tilts up; pitch is clamped to
            // -90..90 to match its slider rather than wrapped.
            pitch -= (float) dy * 0.5f;
            // Wrap yaw into [-180, 180): shift by 180, take a non-negative modulo 360, shift back.
            // Java's % keeps the sign of the dividend, so the extra +360 is needed for negative
            // values; e.g. yaw 190 becomes 10 % 360 = 10, minus 180 gives -170.
            yaw = ((yaw + 180f) % 360f + 360f) % 360f - 180f;
            pitch = Math.max(-90f, Math.min(90f, pitch));
            syncSliders();
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // Only the button that started the drag ends it; releasing another button leaves the drag
        // active.
        if (button == dragButton) dragButton = -1;
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        if (overCard(mx, my) && scrollY != 0) {
            // Scrolling multiplies scale by 1.1 or 0.9 per notch, so steps are proportional;
            // clamped to the slider's 0.1..6 range.
            scale = Math.max(SubjectTransform.MIN_SCALE, Math.min(SubjectTransform.MAX_SCALE, scale * (scrollY > 0 ? 1.1f : 0.9f)));
            syncSliders();
            return true;
        }
        return super.mouseScrolled(mx, my, scrollX, scrollY);
    }

    private void clampPosition() {
        x = Math.max(-SubjectTransform.MAX_OFFSET, Math.min(SubjectTransform.MAX_OFFSET, x));
        y = Math.max(-SubjectTransform.MAX_OFFSET, Math.min(SubjectTransform.MAX_OFFSET, y));
    }

    // ----- Rendering: card, subject, clip frame, center marker -----------------------------------

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick); // widgets (sliders + buttons)

        graphics.drawString(font, this.title + ": " + subjectId, 10, 8, 0xFFFFFFFF, true);

        int cx = cardX();
        int cy = cardY();
        int cw = cardW();
        int ch = cardH();
        float unit = unitSize();

        // Card frame and art backdrop.
        graphics.fill(cx - 3, cy - 3, cx + cw + 3, cy + ch + 3, 0xFF9D9D97);
        ResourceLocation art = artLocation();
        if (art != null) {
            // The art is drawn as a full 16x16 source stretched over the whole card rectangle.
            graphics.blit(art, cx, cy, cw, ch, 0f, 0f, 16, 16, 16, 16);
        } else {
            graphics.fill(cx, cy, cx + cw, cy + ch, 0xFF2B2B2B);
        }

        // Subject: drawn by the same renderer as the real card.
        CardAppearance preview = new CardAppearance("default", "default", Variant.IRON,
                type, subjectId, true, current());
        CardSubjectRenderer.render(graphics, preview, cx, cy, cw, ch, false, mouseX, mouseY);

        // Clip frame.
        int bx1 = cx + Math.round(CardSubjectRenderer.BOX_MARGIN_X * unit);
        int bx2 = cx + cw - Math.round(CardSubjectRenderer.BOX_MARGIN_X * unit);
        int by1 = cy + Math.round(CardSubjectRenderer.BOX_TOP * unit);
        int by2 = cy + ch - Math.round(CardSubjectRenderer.BOX_BOTTOM_MARGIN * unit);
        outline(graphics, bx1, by1, bx2, by2, 0xCCFFFF55);
        // Outlines of the card's overlay areas (top and bottom corners).
        outline(graphics, cx + Math.round(30 * unit), cy + Math.round(6 * unit),
                cx + cw - Math.round(30 * unit), cy + Math.round(24 * unit), 0x88FFAA00);
        outline(graphics, cx + Math.round(8 * unit), cy + ch - Math.round(18 * unit),
                cx + Math.round(50 * unit), cy + ch - Math.round(4 * unit), 0x88FFAA00);
        outline(graphics, cx + cw - Math.round(60 * unit), cy + ch - Math.round(18 * unit),
                cx + cw - Math.round(6 * unit), cy + ch - Math.round(4 * unit), 0x88FFAA00);

        // Crosshair at the center of the clip frame.
        int centerX = (bx1 + bx2) / 2;
        int centerY = (by1 + by2) / 2;
        graphics.fill(centerX - 3, centerY, centerX + 4, centerY + 1, 0x88FFFFFF);
        graphics.fill(centerX, centerY - 3, centerX + 1, centerY + 4, 0x88FFFFFF);

        String help = type == SubjectType.ENTITY
                ? "Clic izq. arrastrar: mover   Rueda: tamano   Clic der.: girar"
                : "Clic izq. arrastrar: mover   Rueda: tamano";
        graphics.drawString(font, help, 10, height - 16, 0xFF888899, false);
    }

    /**
     * Draws a 1px hollow rectangle; the right and bottom edges lie just inside x2 and y2.
     */
    private static void outline(GuiGraphics graphics, int x1, int y1, int x2, int y2, int color) {
        graphics.fill(x1, y1, x2, y1 + 1, color);
        graphics.fill(x1, y2 - 1, x2, y2, color);
        graphics.fill(x1, y1, x1 + 1, y2, color);
        graphics.fill(x2 - 1, y1, x2, y2, color);
    }

    private ResourceLocation artLocation() {
        if (pendingArt != null) {
            // The PNG is decoded at most once per screen lifetime; a decode failure returns null,
            // so rendering falls back to a plain fill and retries on the next frame.
            if (artTexture == null) {
                try {
                    artTexture = TempTexture.fromPng(pendingArt);
                } catch (IOException e) {
                    return null;
                }
            }
            return artTexture.location();
        }
        return ClientImages.get(ImageKind.CARD, artId);
    }
}

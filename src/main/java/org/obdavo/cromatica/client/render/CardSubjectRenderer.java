package org.obdavo.cromatica.client.render;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.obdavo.cromatica.data.card.CardAppearance;
import org.obdavo.cromatica.data.card.SubjectTransform;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Dibuja el "sujeto" de la carta: una ventana real del juego donde se ve el item, el bloque o el
 * mob, encuadrado en el recuadro de la carta y con su rotacion propia.
 */
public final class CardSubjectRenderer {

    /**
     * Margenes de la ventana del sujeto dentro de la carta, en unidades de una carta de 160 px de
     * ancho (se escalan con el ancho real).
     */
    public static final int BOX_MARGIN_X = 12;
    /**
     * Example: on a 320 px wide card u = 2, so the box is inset 24 px at the sides, 56 px from the
     * top and 44 px from the bottom.
     */
    public static final int BOX_TOP = 28;
    public static final int BOX_BOTTOM_MARGIN = 22;

    private CardSubjectRenderer() {}

    /**
     * Dibuja el sujeto si la carta tiene uno. La caja ({@code cardX/Y/W/H}) es el rect de la carta,
     * en pixeles absolutos de pantalla; la ventana del sujeto se ubica dentro con los margenes de
     * arriba. Las coordenadas {@code mouseX/Y} son de pantalla y solo las usa el seguimiento del
     * mouse. No hace nada sin sujeto.
     */
    public static void render(GuiGraphics g, CardAppearance appearance, int cardX, int cardY, int cardW, int cardH, boolean followMouse, int mouseX, int mouseY) {
        if (appearance == null || !appearance.hasSubject()) return;
        if (!CardSubjectResolver.exists(appearance.subjectType(), appearance.subjectId())) {
            return;
        }

        // The transform is clamped before use so stored offsets, scale and rotations stay within
        // its allowed range.
        SubjectTransform t = appearance.subjectTransform().clamped();
        float u = cardW / 160f;
        int x1 = cardX + Math.round(BOX_MARGIN_X * u);
        int x2 = cardX + cardW - Math.round(BOX_MARGIN_X * u);
        int y1 = cardY + Math.round(BOX_TOP * u);
        int y2 = cardY + cardH - Math.round(BOX_BOTTOM_MARGIN * u);
        // Stored offsets are in 160 px card units and scaled like the margins.
        float dx = t.x() * u;
        float dy = t.y() * u;
        float cx = (x1 + x2) / 2f + dx;
        float cy = (y1 + y2) / 2f + dy;

        // With crop the subject is clipped to the subject window; without it, it may overflow into
        // the card but never outside the card.
        if (t.crop()) {
            g.enableScissor(x1, y1, x2, y2);
        } else {
            g.enableScissor(cardX, cardY, cardX + cardW, cardY + cardH);
        }
        // Scissor is always disabled in finally so a render failure does not leave clipping active
        // for the rest of the screen.
        try {
            switch (appearance.subjectType()) {
                case ENTITY -> renderEntity(g, appearance.subjectId(), t, u, x1, y1, x2, y2, cx, cy, dx, dy, followMouse, mouseX, mouseY);
                case ITEM -> renderItem(g, new ItemStack(BuiltInRegistries.ITEM.get(appearance.subjectId())), t, x2 - x1, cx, cy);
                // Blocks are drawn through their item form; a block without an item yields an
                // empty stack, which renderItem skips.
                case BLOCK -> renderItem(g, new ItemStack(BuiltInRegistries.BLOCK.get(appearance.subjectId()).asItem()), t, x2 - x1, cx, cy);
            }
        } finally {
            g.disableScissor();
        }
    }

    /** Item en grande, con el stack ya resuelto, centrado en (cx, cy). */
    private static void renderItem(GuiGraphics g, ItemStack stack, SubjectTransform t, int boxW, float cx, float cy) {
        if (stack.isEmpty() || stack.getItem() == Items.AIR) {
            return;
        }
        // Los items de inventario se dibujan en 16x16 px; el factor apunta a llenar el recuadro.
        float s = boxW / 16f * 0.8f * t.scale();
        g.pose().pushPose();
        g.pose().translate(cx, cy, 0);
        g.pose().scale(s, s, 1f);
        // Offset by -8 so the 16x16 item is centered on the translated point.
        g.renderItem(stack, -8, -8);
        g.pose().popPose();
    }

    /** Mob en grande con la misma matematica de encuadre que el inventario. */
    private static void renderEntity(GuiGraphics g, ResourceLocation id, SubjectTransform t, float u, int x1, int y1, int x2, int y2, float cx, float cy, float dx, float dy, boolean followMouse, int mouseX, int mouseY) {
        // Entities come from a shared cache, so any state changed here is visible to other renders
        // and must be restored.
        Entity entity = EntityRenderCache.getOrCreateEntity(id);
        if (!(entity instanceof LivingEntity living)) {
            return;
        }

        // Tamano acotado: un mob alto no se sale del recuadro y uno chico se agranda hasta un tope.
        float bbHeight = Math.max(living.getBbHeight(), 0.3f);
        float baseSize = Mth.clamp(62.4f / bbHeight, 15f, 60f);
        float size = baseSize * u * t.scale();

        // Sin rotacion propia y con seguimiento activo: el mob mira al cursor.
        if (!t.hasRotation() && followMouse) {
            // The follow-mouse box is shifted by the same offsets as the center; size is kept at
            // least 1.
            InventoryScreen.renderEntityInInventoryFollowsMouse(g, x1 + Math.round(dx), y1 + Math.round(dy), x2 + Math.round(dx), y2 + Math.round(dy),
                    Math.max(1, Math.round(size)), 1f, mouseX, mouseY, living);
            return;
        }

        // Rotacion fija: nada mira al cursor y una carta identica se ve siempre igual. Ponemos al mob
        // con la cara al frente y el cuerpo sin girar, y la postura sale de las rotaciones guardadas
        // (yaw y pitch); al terminar se restauran los valores originales.
        float bodyRot = living.yBodyRot;
        float yRot = living.getYRot();
        float xRot = living.getXRot();
        float headRot = living.yHeadRot;
        float headRotO = living.yHeadRotO;

        living.yBodyRot = 180f;
        living.setYRot(180f);
        living.setXRot(0f);
        living.yHeadRot = 180f;
        living.yHeadRotO = 180f;

        // Como en el inventario: giro de 180 grados en Z y luego el yaw y el pitch guardados.
        Quaternionf pose = new Quaternionf().rotateZ((float) Math.PI)
                .rotateY((float) Math.toRadians(t.yaw()))
                .rotateX((float) Math.toRadians(t.pitch()));
        // Raises the model so its middle sits on the center point, with a sixteenth of a block
        // extra.
        Vector3f translate = new Vector3f(0f, living.getBbHeight() / 2f + 0.0625f, 0f);

        // Restoring in finally keeps the cached entity's pose intact even if rendering throws.
        try {
            InventoryScreen.renderEntityInInventory(g, cx, cy, size, translate, pose, null, living);
        } finally {
            living.yBodyRot = bodyRot;
            living.setYRot(yRot);
            living.setXRot(xRot);
            living.yHeadRot = headRot;
            living.yHeadRotO = headRotO;
        }
    }

    /** Existe un item con ese id. */
    public static boolean hasItem(ResourceLocation id) {
        // An unknown id resolves to air in the item registry, so air means not found.
        return BuiltInRegistries.ITEM.get(id) != Items.AIR;
    }
}

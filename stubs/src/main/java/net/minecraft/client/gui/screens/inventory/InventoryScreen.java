// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.minecraft.client.gui.screens.inventory;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

/** Only the entity drawing helpers the mod calls; they draw nothing in the stand-in. */
public class InventoryScreen {
    private InventoryScreen() {
    }

    public static void renderEntityInInventoryFollowsMouse(GuiGraphics graphics, int x1, int y1, int x2, int y2,
            int scale, float yOffset, float mouseX, float mouseY, LivingEntity entity) {
    }

    public static void renderEntityInInventory(GuiGraphics graphics, float x, float y, float scale,
            Vector3f translate, Quaternionf pose, Quaternionf cameraOrientation, LivingEntity entity) {
    }
}

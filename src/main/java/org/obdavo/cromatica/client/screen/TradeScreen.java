package org.obdavo.cromatica.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

import org.obdavo.cromatica.menu.TradeMenu;

/**
 * Trade window: both offers, both readiness tokens and the player's inventory, laid out as the
 * slots of {@link TradeMenu}. Everything shown is read from the menu's slots.
 */
public class TradeScreen extends AbstractContainerScreen<TradeMenu> {

    /** Slot 10 is the viewer's readiness token, slot 11 the partner's. */
    private static final int MY_READY = 10;
    private static final int THEIR_READY = 11;

    public TradeScreen(TradeMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // Window size in GUI pixels. The inventory label at y 129 sits below the readiness labels
        // drawn at y 113.
        this.imageWidth = 176;
        this.imageHeight = 222;
        this.inventoryLabelY = 129;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
        // Un marco oscuro por cada slot del menú
        for (Slot slot : menu.slots) {
            // Slot coordinates are relative to the window and mark the 16x16 item area.
            // Subtracting 1 and filling 18 pixels leaves a one-pixel frame on every side.
            int x = leftPos + slot.x - 1;
            int y = topPos + slot.y - 1;
            g.fill(x, y, x + 18, y + 18, 0xFF8B8B8B);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        super.renderLabels(g, mouseX, mouseY);
        g.drawString(font, Component.literal("Your offer"), 8, 26, 0xFF404040, false);
        g.drawString(font, Component.literal("Their offer"), 8, 62, 0xFF404040, false);
        g.drawString(font, readyLabel(MY_READY), 28, 113, 0xFF404040, false);
        g.drawString(font, readyLabel(THEIR_READY), 96, 113, 0xFF404040, false);
    }

    /**
     * Ready only means the token slot is non-empty. The item in it is not inspected.
     */
    private Component readyLabel(int slotIndex) {
        return Component.literal(menu.getSlot(slotIndex).hasItem() ? "Ready" : "Not ready");
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // Drawn after super.render so that tooltips lie over the slots and labels.
        renderTooltip(g, mouseX, mouseY);
    }
}

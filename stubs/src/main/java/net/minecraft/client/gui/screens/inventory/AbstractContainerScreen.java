// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

/** A screen showing a menu's slots in a centred image; a click on a slot goes to slotClicked. */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY;
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int leftPos;
    protected int topPos;
    protected Slot hoveredSlot;
    private boolean closed;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatable("container.inventory");
        this.inventoryLabelY = imageHeight - 94;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Only the labels are drawn over the background here. The game also draws each slot's
        // item, the highlight on the hovered slot and the stack carried on the cursor.
        super.render(graphics, mouseX, mouseY, partialTick);
        hoveredSlot = findSlot(mouseX, mouseY);
        graphics.pose().pushPose();
        graphics.pose().translate(leftPos, topPos, 0);
        renderLabels(graphics, mouseX, mouseY);
        graphics.pose().popPose();
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        renderBg(graphics, partialTick, mouseX, mouseY);
    }

    protected abstract void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, titleLabelX, titleLabelY, 0x404040, false);
        graphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0x404040, false);
    }

    /**
     * Empty here, while the game shows the tooltip of the item in the hovered slot.
     */
    protected void renderTooltip(GuiGraphics graphics, int x, int y) {
    }

    private Slot findSlot(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            double x = mouseX - leftPos;
            double y = mouseY - topPos;
            if (x >= slot.x - 1 && x < slot.x + 17 && y >= slot.y - 1 && y < slot.y + 17) {
                return slot;
            }
        }
        return null;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        Slot slot = findSlot(mouseX, mouseY);
        if (slot != null && (button == 0 || button == 1)) {
            slotClicked(slot, slot.index, button, hasShiftDown() ? ClickType.QUICK_MOVE : ClickType.PICKUP);
            return true;
        }
        return false;
    }

    /** Hook for the host: performs the click on the server's menu. */
    /** The click is performed on the server's menu, then this menu is synced from it. */
    protected void slotClicked(Slot slot, int slotId, int mouseButton, ClickType type) {
        ServerPlayer server = serverPlayer();
        // The game sends the click to whatever server it plays on. Here it reaches only the
        // integrated server, and it is dropped when that player has no menu open or has a menu
        // with another container id.
        if (server == null || server.containerMenu == null || server.containerMenu.containerId != menu.containerId) return;
        server.containerMenu.clicked(slotId, mouseButton, type, server);
        server.syncClientMenu();
    }

    /** Stand-in only: a left click on the menu's slot of that number. */
    public void clickSlot(int slotId) {
        slotClicked(menu.getSlot(slotId), slotId, 0, ClickType.PICKUP);
    }

    private ServerPlayer serverPlayer() {
        MinecraftServer server = minecraft.getSingleplayerServer();
        return server == null || minecraft.player == null ? null
                : server.getPlayerList().getPlayer(minecraft.player.getUUID());
    }

    @Override
    public T getMenu() {
        return menu;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void removed() {
        if (closed) return;
        closed = true;
        // In the game, onClose tells the server and puts the player's own inventory menu back in
        // containerMenu. Here removed does the closing and leaves containerMenu null.
        if (minecraft.player != null) {
            menu.removed(minecraft.player);
            minecraft.player.containerMenu = null;
        }
        // Closing the screen closes the menu on the server too.
        ServerPlayer server = serverPlayer();
        if (server != null && server.containerMenu != null && server.containerMenu.containerId == menu.containerId) {
            server.closeContainer();
        }
    }
}

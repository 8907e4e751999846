// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private final List<Component> receivedMessages = new ArrayList<>();
    private final List<CustomPacketPayload> receivedPayloads = new ArrayList<>();
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, null, 0.0F, profile);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    protected int getPermissionLevel() {
        return server.getProfilePermissions(getGameProfile());
    }

    @Override
    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    /** The message reaches the player's chat (overlay: the action bar). */
    public void sendSystemMessage(Component message, boolean overlay) {
        receivedMessages.add(message);
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        sendSystemMessage(message, overlay);
    }

    /** Stand-in only: every chat and action-bar message this player received, oldest first. */
    public List<Component> receivedMessages() {
        return receivedMessages;
    }

    /** Stand-in only: payloads sent to this player when it is not the local client's player. */
    public List<CustomPacketPayload> receivedPayloads() {
        return receivedPayloads;
    }

    /** Closes any open menu, then opens the provider's menu on this side. */
    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        Minecraft mc = Minecraft.getInstance();
        if (isLocal()) {
            MenuScreens.create(menu.getType(), mc, containerCounter, provider.getDisplayName());
            syncClientMenu();
        }
        return OptionalInt.of(containerCounter);
    }

    /** NeoForge: the writer adds extra data for the client's menu; the stand-in does not send it yet. */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        return openMenu(provider);
    }

    public void closeContainer() {
        AbstractContainerMenu menu = containerMenu;
        // The game sets the inventory menu back here, never null; this stub leaves null.
        containerMenu = null;
        if (menu == null) return;
        menu.removed(this);
        Minecraft mc = Minecraft.getInstance();
        if (isLocal() && mc.screen instanceof AbstractContainerScreen<?> screen
                && screen.getMenu().containerId == menu.containerId) {
            mc.setScreen(null);
        }
    }

    /** The server tick's menu part: a menu no longer valid closes; the stand-in then syncs the client's menu. */
    public void tick() {
        if (containerMenu != null && !containerMenu.stillValid(this)) closeContainer();
        syncClientMenu();
    }

    /** Stand-in only: whether this is the player of the host's one client. */
    public boolean isLocal() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && mc.player.getUUID().equals(getUUID());
    }

    /** Stand-in only: copies this menu's slots and carried stack to the local client's menu. */
    public void syncClientMenu() {
        Minecraft mc = Minecraft.getInstance();
        if (!isLocal() || containerMenu == null || mc.player.containerMenu == null
                || mc.player.containerMenu.containerId != containerMenu.containerId) return;
        AbstractContainerMenu client = mc.player.containerMenu;
        for (int i = 0; i < containerMenu.slots.size() && i < client.slots.size(); i++) {
            client.getSlot(i).set(containerMenu.getSlot(i).getItem().copy());
        }
        client.setCarried(containerMenu.getCarried().copy());
    }
}

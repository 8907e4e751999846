// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.MinecraftServer;

/**
 * The client. The host sets {@link #player} and {@link #level} when the local player joins, and the
 * integrated server; screens are sized to a fixed GUI of 427x240 (a 1280x720 window at scale 3).
 */
public class Minecraft {
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Font font = new Font();
    private final TextureManager textureManager = new TextureManager();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();
    private MinecraftServer singleplayerServer;

    public static Minecraft getInstance() {
        // Creates the client on the first call, unlike the game, where getInstance only returns
        // the one built at startup.
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    /** Removes the open screen and opens the given one (or none), sized to the GUI. */
    public void setScreen(Screen newScreen) {
        Screen old = screen;
        if (old != null && newScreen != old) {
            old.removed();
        }
        screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    /** The connection to the server, or null when not connected. */
    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /** Stand-in hook: the host sets the integrated server when it starts. */
    public void setSingleplayerServer(MinecraftServer server) {
        this.singleplayerServer = server;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }
}

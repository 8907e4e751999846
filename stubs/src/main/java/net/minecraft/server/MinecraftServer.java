// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

/** The server: its player list and a single level. */
public class MinecraftServer {
    private final PlayerList playerList = new PlayerList(this);
    private final ServerLevel overworld = new ServerLevel(this);

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public int getOperatorUserPermissionLevel() {
        return 4;
    }

    /** An operator's permission level, or 0. */
    public int getProfilePermissions(GameProfile profile) {
        return playerList.isOp(profile) ? getOperatorUserPermissionLevel() : 0;
    }
}

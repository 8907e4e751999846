// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

/** The client's connection to the server, present while connected. */
public class ClientPacketListener {
    private final GameProfile localGameProfile;

    public ClientPacketListener(GameProfile localGameProfile) {
        this.localGameProfile = localGameProfile;
    }

    public GameProfile getLocalGameProfile() {
        return localGameProfile;
    }
}

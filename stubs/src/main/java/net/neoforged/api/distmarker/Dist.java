// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}

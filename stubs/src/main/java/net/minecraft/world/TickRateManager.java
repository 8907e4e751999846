// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.minecraft.world;

public class TickRateManager {
    /** The stand-in never freezes or steps the game. */
    public boolean runsNormally() {
        return true;
    }
}

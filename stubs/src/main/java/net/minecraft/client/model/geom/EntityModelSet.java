// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.minecraft.client.model.geom;

/** The baked entity models; empty in the stand-in. */
public class EntityModelSet {
}

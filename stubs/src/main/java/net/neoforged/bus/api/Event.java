// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.neoforged.bus.api;

public abstract class Event {
}

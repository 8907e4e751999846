// Stand-in of the Minecraft game API for this project (see README): only what the mod calls.
package net.minecraft.commands;

/** Stand-in: the registry access commands are built with; the mod's commands need none of it. */
public interface CommandBuildContext {
}

// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.neoforged.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    /** The game directory: the working directory. */
    GAMEDIR,
    /** {@code config/} under the game directory. */
    CONFIGDIR;

    private static Path gameDir = Paths.get("").toAbsolutePath();

    public Path get() {
        return this == GAMEDIR ? gameDir : gameDir.resolve("config");
    }
}

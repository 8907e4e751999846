// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.neoforged.fml.config;

public final class ModConfig {
    private ModConfig() {}

    public enum Type {
        COMMON, CLIENT, SERVER;

        /** The config file's name, as in {@code <modid>-common.toml}. */
        public String extension() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }
}

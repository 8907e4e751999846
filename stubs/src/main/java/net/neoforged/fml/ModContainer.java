// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.neoforged.fml;

import java.util.EnumMap;
import java.util.Map;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;
    private final Map<ModConfig.Type, ModConfigSpec> configs = new EnumMap<>(ModConfig.Type.class);

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public String getModId() {
        return modId;
    }

    /** Records the spec; the loader fills it from {@code config/<modid>-<type>.toml} in the config phase. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        configs.put(type, spec);
    }

    /** Stand-in: the configs registered so far, for the loader. */
    public Map<ModConfig.Type, ModConfigSpec> getConfigs() {
        return configs;
    }
}

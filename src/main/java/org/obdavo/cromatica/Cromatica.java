/*
 * Mod entry point. The constructor registers the common config and every deferred register on the
 * mod event bus, then adds two listeners: one for network payload registration and one for common
 * setup. The common setup step loads the card series data.
 */
package org.obdavo.cromatica;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

import org.obdavo.cromatica.config.CromaticaConfig;
import org.obdavo.cromatica.data.series.DefaultSeriesInstaller;
import org.obdavo.cromatica.data.series.SeriesManager;
import org.obdavo.cromatica.network.NetworkHandler;
import org.obdavo.cromatica.registry.ModAttachments;
import org.obdavo.cromatica.registry.ModCreativeTabs;
import org.obdavo.cromatica.registry.ModDataComponents;
import org.obdavo.cromatica.registry.ModItems;
import org.obdavo.cromatica.registry.ModLootModifiers;
import org.obdavo.cromatica.registry.ModMenuTypes;
import org.obdavo.cromatica.registry.ModRecipes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(Cromatica.MODID)
public class Cromatica {

    public static final String MODID = "cromatica";
    public static final Logger LOGGER = LoggerFactory.getLogger(Cromatica.class);

    public Cromatica(IEventBus modEventBus, ModContainer modContainer) {

        // Registrar config
        modContainer.registerConfig(ModConfig.Type.COMMON, CromaticaConfig.SPEC);

        // Registrar deferred registers
        ModItems.ITEMS.register(modEventBus);
        ModCreativeTabs.CREATIVE_TABS.register(modEventBus);
        ModDataComponents.DATA_COMPONENT_TYPES.register(modEventBus);
        ModAttachments.ATTACHMENT_TYPES.register(modEventBus);
        ModRecipes.RECIPE_SERIALIZERS.register(modEventBus);
        ModMenuTypes.MENU_TYPES.register(modEventBus);

        // Loot modifier serializers must be on the bus before registration runs, like the
        // registers above.
        ModLootModifiers.SERIALIZERS.register(modEventBus);

        // Registrar red de paquetes
        modEventBus.addListener(NetworkHandler::register);

        // Setup comun
        modEventBus.addListener(this::commonSetup);

        LOGGER.info("Cromatica mod inicializado");
    }

    /**
     * enqueueWork defers both tasks to the main thread after parallel mod setup instead of running
     * them inside this event. They are queued in the order written here.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(SeriesManager::loadAll);
        // Installs any default series that are absent and then loads again, so series written by
        // the installer are part of the loaded set.
        event.enqueueWork(() -> {
            DefaultSeriesInstaller.installMissingDefaults();
            SeriesManager.loadAll();
        });
    }
}

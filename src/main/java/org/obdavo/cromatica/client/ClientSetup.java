/*
 * Client-only mod-bus subscriber that wires presentation. It binds the trade menu type to
 * TradeScreen and gives card and pack items a custom item renderer in place of a baked model.
 */
package org.obdavo.cromatica.client;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import org.obdavo.cromatica.Cromatica;
import org.obdavo.cromatica.client.render.CardPackItemRenderer;
import org.obdavo.cromatica.client.screen.TradeScreen;
import org.obdavo.cromatica.menu.TradeMenu;
import org.obdavo.cromatica.registry.ModItems;
import org.obdavo.cromatica.registry.ModMenuTypes;

@EventBusSubscriber(modid = Cromatica.MODID, value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public class ClientSetup {

    @SubscribeEvent
    public static void onRegisterMenuScreens(RegisterMenuScreensEvent event) {
        // The factory receives the menu opened by the server, the player inventory and the title.
        // It builds a TradeScreen over them each time that menu type opens on the client.
        event.register(ModMenuTypes.TRADE_MENU.get(),
            (TradeMenu menu, Inventory inv, Component title) ->
                new TradeScreen(menu, inv, title));
    }

    @SubscribeEvent
    public static void onRegisterClientExtensions(RegisterClientExtensionsEvent event) {
        // One extension object serves both CARD and PACK items. getCustomRenderer returns the
        // shared lazily built renderer, which chooses the texture per stack type.
        event.registerItem(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return CardPackItemRenderer.get();
            }
        }, ModItems.CARD.get(), ModItems.PACK.get());
    }
}

/*
 * Registers the trade menu type that opens TradeMenu on both sides.
 */
package org.obdavo.cromatica.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.obdavo.cromatica.menu.TradeMenu;

public class ModMenuTypes {

    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(Registries.MENU, "cromatica");

    public static final DeferredHolder<MenuType<?>, MenuType<TradeMenu>> TRADE_MENU =
            MENU_TYPES.register("trade_menu",
                    () -> IMenuTypeExtension.create(TradeMenu::new));
}

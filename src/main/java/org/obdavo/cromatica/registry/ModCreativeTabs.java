/*
 * Builds the single Cromatica creative tab from the loaded series. It shows the master album
 * first. Then, for each series, it shows one pack of each of the five base rarities, every pack
 * defined for that series, and every one of its cards in its own variant.
 */
package org.obdavo.cromatica.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.obdavo.cromatica.data.card.Card;
import org.obdavo.cromatica.data.card.Rarity;
import org.obdavo.cromatica.data.series.PackDef;
import org.obdavo.cromatica.data.series.Series;
import org.obdavo.cromatica.data.series.SeriesManager;
import org.obdavo.cromatica.item.CardStacks;
import org.obdavo.cromatica.item.PackStacks;

public class ModCreativeTabs {

    /**
     * Rareté obligatoire pour chaque série : un pack de chaque rareté dans l'ordre croissant.
     */
    private static final Rarity[] OBLIGATORY_PACK_RARITIES = {
            Rarity.COMMON, Rarity.UNCOMMON, Rarity.RARE, Rarity.MYTHIC, Rarity.LEGENDARY,
    };

    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "cromatica");

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> CROMATICA_TAB =
            CREATIVE_TABS.register("cromatica_tab", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.cromatica"))
                    .icon(() -> new ItemStack(ModItems.PACK.get()))
                    .displayItems((params, output) -> {
                        output.accept(ModItems.MASTER_ALBUM.get());

                        for (Series series : SeriesManager.getAllSeries().values()) {
                            // Un pack de chaque rareté par série
                            for (Rarity rarity : OBLIGATORY_PACK_RARITIES) {
                                // For example, a series with 3 pack definitions and 20 cards adds
                                // 5 + 3 + 20 = 28 entries.
                                output.accept(PackStacks.create(series.getNamespace(), rarity));
                            }
                            // Tous les packs définis pour la série
                            for (PackDef def : series.getPacks().values()) {
                                // This overload of PackStacks.create takes a whole PackDef instead
                                // of a rarity.
                                output.accept(PackStacks.create(series.getNamespace(), def));
                            }
                            // Toutes les cartes
                            for (Card card : series.getAllCards()) {
                                // Each card appears once, in the variant of its own appearance.
                                output.accept(CardStacks.create(card.cardId(), card.appearance().variant()));
                            }
                        }
                    })
                    .build());
}

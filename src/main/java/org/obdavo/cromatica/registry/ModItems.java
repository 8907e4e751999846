/*
 * Registers the three Cromatica items (card, pack and master album). Each is built by passing its
 * Item.Properties to the item class's constructor.
 */
package org.obdavo.cromatica.registry;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.obdavo.cromatica.item.CardItem;
import org.obdavo.cromatica.item.MasterAlbumItem;
import org.obdavo.cromatica.item.PackItem;

public class ModItems {

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("cromatica");

    /**
     * Stack limits differ per item: 64 cards, 16 packs, and a single master album per slot.
     */
    public static final DeferredItem<CardItem> CARD = ITEMS.registerItem(
            "card",
            CardItem::new,
            new Item.Properties().stacksTo(64)
    );

    public static final DeferredItem<PackItem> PACK = ITEMS.registerItem(
            "pack",
            PackItem::new,
            new Item.Properties().stacksTo(16)
    );

    /**
     * stacksTo(1) makes each album take a slot of its own.
     */
    public static final DeferredItem<MasterAlbumItem> MASTER_ALBUM = ITEMS.registerItem(
            "master_album",
            MasterAlbumItem::new,
            new Item.Properties().stacksTo(1)
    );
}

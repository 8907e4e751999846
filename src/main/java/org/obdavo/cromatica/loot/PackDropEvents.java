/*
 * Adds pack items to the drops of a dying mob on the server. It calls the shared pack-source roll
 * with the mob's entity type id and whether the damage source's entity is a player.
 */
package org.obdavo.cromatica.loot;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

@EventBusSubscriber(modid = "cromatica")
public final class PackDropEvents {
    private PackDropEvents() {}

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        LivingEntity entity = event.getEntity();
        // Client worlds and dying players get no pack drops.
        if (entity.level().isClientSide || entity instanceof Player) return;
        // Pack sources match against this namespaced registry key string.
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();
        boolean playerKill = event.getSource().getEntity() instanceof Player;
        // Each stack that passes the roll is spawned at the mob's position and added to the drop
        // list.
        PackSourceRuntime.roll(true, id, playerKill, entity.getRandom(), stack -> {
            ItemEntity drop = new ItemEntity(entity.level(), entity.getX(), entity.getY(), entity.getZ(), stack);
            drop.setDefaultPickUpDelay();
            event.getDrops().add(drop);
        });
    }
}

/*
 * Keeps one client-side entity per entity type id, created in the current client level and reused
 * on later calls until clear empties the map. Living entities are made silent with no
 * invulnerability time, and mobs get their AI turned off.
 */
package org.obdavo.cromatica.client.render;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class EntityRenderCache {
    private static final Map<ResourceLocation, Entity> CACHE = new HashMap<>();
    
    public static Entity getOrCreateEntity(ResourceLocation id) {
        if (id == null) return null;
        ClientLevel level = Minecraft.getInstance().level;
        // With no client level loaded, nothing is created or cached.
        if (level == null) return null;

        // When the lambda returns null, computeIfAbsent stores nothing, so an unknown id is looked
        // up again on each call.
        return CACHE.computeIfAbsent(id, rl -> {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(rl);
            // The registry answers an unknown id with its default type, so that id gives no entity.
            if (type == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(rl)) return null;
            Entity entity = type.create(level);
            if (entity instanceof LivingEntity livingEntity) {
                // Para evitar sonidos / efectos molestos
                livingEntity.setSilent(true);
                livingEntity.invulnerableTime = 0;

                // The tick count follows the level's game time only while its tick rate runs
                // normally; otherwise it is 1.
                livingEntity.tickCount = level.tickRateManager().runsNormally() ? (int) level.getGameTime() : 1;
                if (livingEntity instanceof Mob mob) mob.setNoAi(true);
            }
            return entity;
        });
    }


    /**
     * Each id then gets a new entity from the level current at its next call.
     */
    public static void clear() {
        CACHE.clear();
    }

}

// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/** Damage types are not modelled: a source is its direct and its causing entity. */
public class DamageSource {
    private final Entity directEntity;
    private final Entity causingEntity;

    /** Stand-in: the game's constructor also takes the damage type; sources come from {@link DamageSources}. */
    DamageSource(Entity directEntity, Entity causingEntity) {
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    /** The entity responsible, such as the player who struck the blow. */
    public Entity getEntity() {
        return causingEntity;
    }
}

// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

public abstract class LivingEntity extends Entity {
    public float yBodyRot;
    public float yHeadRot;
    public float yHeadRotO;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Dies on the server: its drops (it has no loot of its own here) go through
     * {@link LivingDropsEvent} and are spawned in its level.
     */
    public void die(DamageSource source) {
        if (level().isClientSide) return;
        List<ItemEntity> drops = new ArrayList<>();
        // Drops spawn even if the event is cancelled, unlike the game.
        NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, source.getEntity() instanceof Player));
        drops.forEach(level()::addFreshEntity);
    }
}

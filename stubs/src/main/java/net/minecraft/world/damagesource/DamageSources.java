// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** A level's damage sources; damage types are not modelled. */
public class DamageSources {
    public DamageSource playerAttack(Player player) {
        return new DamageSource(player, player);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource(mob, mob);
    }

    public DamageSource generic() {
        return new DamageSource(null, null);
    }
}

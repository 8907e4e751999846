// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A few vanilla types; the vanilla mobs are plain {@link Mob}s here. */
public class EntityType<T extends Entity> {
    public static final EntityType<ItemEntity> ITEM =
            register("item", (t, l) -> new ItemEntity(l, 0, 0, 0, ItemStack.EMPTY), MobCategory.MISC, true, 0.25F);
    public static final EntityType<Player> PLAYER = register("player", (t, l) -> null, MobCategory.MISC, false, 1.8F);
    public static final EntityType<Mob> ZOMBIE = mob("zombie", MobCategory.MONSTER, 1.95F);
    public static final EntityType<Mob> SKELETON = mob("skeleton", MobCategory.MONSTER, 1.99F);
    public static final EntityType<Mob> CREEPER = mob("creeper", MobCategory.MONSTER, 1.7F);
    public static final EntityType<Mob> SPIDER = mob("spider", MobCategory.MONSTER, 0.9F);
    public static final EntityType<Mob> PIG = mob("pig", MobCategory.CREATURE, 0.9F);
    public static final EntityType<Mob> COW = mob("cow", MobCategory.CREATURE, 1.4F);
    public static final EntityType<Mob> SHEEP = mob("sheep", MobCategory.CREATURE, 1.3F);
    public static final EntityType<Mob> CHICKEN = mob("chicken", MobCategory.CREATURE, 0.7F);
    public static final EntityType<Mob> BLAZE = mob("blaze", MobCategory.MONSTER, 1.8F);
    public static final EntityType<Mob> ENDER_DRAGON = mob("ender_dragon", MobCategory.MONSTER, 8.0F);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final boolean canSummon;
    private final float height;

    private EntityType(EntityFactory<T> factory, MobCategory category, boolean canSummon, float height) {
        this.factory = factory;
        this.category = category;
        this.canSummon = canSummon;
        this.height = height;
    }

    private static EntityType<Mob> mob(String id, MobCategory category, float height) {
        return register(id, (t, l) -> new Mob(t, l) { }, category, true, height);
    }

    private static <T extends Entity> EntityType<T> register(String id, EntityFactory<T> factory,
                                                             MobCategory category, boolean canSummon, float height) {
        EntityType<T> type = new EntityType<>(factory, category, canSummon, height);
        Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(id), type);
        return type;
    }

    public T create(Level level) {
        // Always calls the factory, whereas the game's create returns null when the type's feature
        // flags are not enabled in the level.
        return factory.create(this, level);
    }

    public MobCategory getCategory() {
        return category;
    }

    public boolean canSummon() {
        return canSummon;
    }

    public float getHeight() {
        return height;
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return id == null ? "entity.unregistered" : "entity." + id.getNamespace() + "." + id.getPath();
    }

    public Component getDescription() {
        return Item.nameOf(getDescriptionId());
    }

    @Override
    public String toString() {
        return getDescriptionId();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}

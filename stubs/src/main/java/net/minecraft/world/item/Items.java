// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** A short list of vanilla items, registered when this class loads. */
public class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item STONE = block("stone", Blocks.STONE);
    public static final Item DIRT = block("dirt", Blocks.DIRT);
    public static final Item GRASS_BLOCK = block("grass_block", Blocks.GRASS_BLOCK);
    public static final Item OAK_LOG = block("oak_log", Blocks.OAK_LOG);
    public static final Item DIAMOND = item("diamond");
    public static final Item EMERALD = item("emerald");
    public static final Item IRON_INGOT = item("iron_ingot");
    public static final Item GOLD_INGOT = item("gold_ingot");
    public static final Item STICK = item("stick");
    public static final Item PAPER = item("paper");
    public static final Item BOOK = item("book");
    /**
     * Apple and bread get no food properties here, unlike in the game.
     */
    public static final Item APPLE = item("apple");
    public static final Item BREAD = item("bread");
    /**
     * The game's sword also has durability and attack attributes; here it only stacks to one.
     */
    public static final Item DIAMOND_SWORD = register("diamond_sword", new Item(new Item.Properties().stacksTo(1)));
    public static final Item ZOMBIE_SPAWN_EGG = egg("zombie_spawn_egg", EntityType.ZOMBIE);
    public static final Item SKELETON_SPAWN_EGG = egg("skeleton_spawn_egg", EntityType.SKELETON);
    public static final Item CREEPER_SPAWN_EGG = egg("creeper_spawn_egg", EntityType.CREEPER);
    public static final Item SPIDER_SPAWN_EGG = egg("spider_spawn_egg", EntityType.SPIDER);
    public static final Item PIG_SPAWN_EGG = egg("pig_spawn_egg", EntityType.PIG);
    public static final Item COW_SPAWN_EGG = egg("cow_spawn_egg", EntityType.COW);
    public static final Item SHEEP_SPAWN_EGG = egg("sheep_spawn_egg", EntityType.SHEEP);
    public static final Item CHICKEN_SPAWN_EGG = egg("chicken_spawn_egg", EntityType.CHICKEN);

    private static Item item(String id) {
        return register(id, new Item(new Item.Properties()));
    }

    private static Item block(String id, Block block) {
        return register(id, new BlockItem(block, new Item.Properties()));
    }

    private static Item egg(String id, EntityType<? extends Mob> type) {
        // Both egg colours are fixed at zero here, while the game gives each egg its own pair.
        return register(id, new SpawnEggItem(type, 0, 0, new Item.Properties()));
    }

    private static Item register(String id, Item item) {
        Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), item);
        return item;
    }
}

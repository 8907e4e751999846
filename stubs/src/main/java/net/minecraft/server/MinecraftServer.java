// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.minecraft.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.MapCodec;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.storage.loot.LootContext;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** The server: its player list, a single level, its commands and the data it loaded. */
public class MinecraftServer {
    private final PlayerList playerList = new PlayerList(this);
    private final ServerLevel overworld = new ServerLevel(this);
    private final Commands commands = new Commands();
    private final List<Recipe<?>> recipes = new ArrayList<>();
    private final List<IGlobalLootModifier> lootModifiers = new ArrayList<>();

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Commands getCommands() {
        return commands;
    }

    public int getOperatorUserPermissionLevel() {
        // Fixed at 4 here; the game's dedicated server takes this from its op-permission-level
        // property.
        return 4;
    }

    /** An operator's permission level, or 0. */
    public int getProfilePermissions(GameProfile profile) {
        // Every op gets the operator level here, where the game returns the level saved in that
        // op's list entry.
        return playerList.isOp(profile) ? getOperatorUserPermissionLevel() : 0;
    }

    /**
     * Stand-in: loads the recipes of {@code data/<ns>/recipe/*.json} through their serializers and the
     * global loot modifiers that {@code data/neoforge/loot_modifiers/global_loot_modifiers.json} lists.
     */
    public void loadData() {
        for (String path : ModLoader.modResources("data")) {
            String[] parts = path.split("/");
            // Only files directly under recipe/ load here; the game also loads recipes from its
            // subfolders.
            if (parts.length == 4 && parts[2].equals("recipe") && path.endsWith(".json")) {
                JsonObject json = read(path).getAsJsonObject();
                RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(
                        ResourceLocation.parse(json.get("type").getAsString()));
                if (serializer == null) throw new IllegalStateException("Unknown recipe type in " + path);
                recipes.add(serializer.codec().decodeJson(json).getOrThrow());
            }
        }
        // Only the first global_loot_modifiers.json the class loader finds is read, where NeoForge
        // merges the lists of all mods.
        JsonElement global = read("data/neoforge/loot_modifiers/global_loot_modifiers.json");
        if (global == null) return;
        for (JsonElement entry : global.getAsJsonObject().getAsJsonArray("entries")) {
            ResourceLocation id = ResourceLocation.parse(entry.getAsString());
            JsonObject json = read("data/" + id.getNamespace() + "/loot_modifiers/" + id.getPath() + ".json").getAsJsonObject();
            MapCodec<? extends IGlobalLootModifier> codec = NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.get(
                    ResourceLocation.parse(json.get("type").getAsString()));
            if (codec == null) throw new IllegalStateException("Unknown loot modifier type for " + id);
            lootModifiers.add(codec.decodeJson(json).getOrThrow());
        }
    }

    private static JsonElement read(String path) {
        try (InputStream in = MinecraftServer.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + path, e);
        }
    }

    /** Stand-in: the result of the first loaded crafting recipe that matches the grid, or EMPTY. */
    public ItemStack craft(CraftingInput input) {
        for (Recipe<?> recipe : recipes) {
            if (recipe instanceof CraftingRecipe crafting && crafting.canCraftInDimensions(input.width(), input.height())
                    && crafting.matches(input, overworld)) {
                // Gets empty registries here, where the game passes the level's registry access.
                return crafting.assemble(input, RegistryAccess.EMPTY);
            }
        }
        return ItemStack.EMPTY;
    }

    /** Stand-in: rolls a loot table by id; its own entries are not modelled, the global loot modifiers apply. */
    public List<ItemStack> rollLoot(ResourceLocation tableId) {
        ObjectArrayList<ItemStack> loot = new ObjectArrayList<>();
        LootContext context = new LootContext(overworld, overworld.getRandom(), tableId);
        for (IGlobalLootModifier modifier : lootModifiers) {
            loot = modifier.apply(loot, context);
        }
        return loot;
    }
}

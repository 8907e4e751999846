/*
 * Tests the rules behind pack sources: how a target matches an id, how sanitized() clamps a
 * source, and how PackSourceRuntime.roll turns published sources into item stacks. publish
 * registers a series named "rules" with one pack per source, and roll calls the runtime directly,
 * while drops kills a real entity and collects the item entities that appear. RANDOM is a single
 * static generator shared by every test, so each roll result depends on the calls that came before
 * it.
 */
package org.obdavo.cromatica.loot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.obdavo.cromatica.TestGame;
import org.obdavo.cromatica.data.card.Rarity;
import org.obdavo.cromatica.data.series.PackDef;
import org.obdavo.cromatica.data.series.PackSource;
import org.obdavo.cromatica.data.series.Series;
import org.obdavo.cromatica.data.series.SeriesManager;
import org.obdavo.cromatica.registry.ModDataComponents;

/** The rules a pack source is rolled by, for mob drops and loot tables. */
class PackSourceRulesTest {
    /**
     * Fixed seed 7, so the statistical counts in the chance test come out the same on every run in
     * the same order.
     */
    private static final RandomSource RANDOM = RandomSource.create(7);

    /**
     * The last argument marks a source that only pays out when a player made the kill.
     */
    private static PackSource mob(String target, double chance, int min, int max, boolean playerOnly) {
        return new PackSource(PackSource.MOB, target, chance, min, max, playerOnly);
    }

    /**
     * Chest sources are always built with playerOnly false.
     */
    private static PackSource chest(String target, double chance, int min, int max) {
        return new PackSource(PackSource.CHEST, target, chance, min, max, false);
    }

    /** Publishes a series "rules" whose packs "p0", "p1"... each have one of these sources. */
    private static Series publish(PackSource... sources) {
        // Boots first, since registering needs the running game; each call registers a fresh
        // series under the same name "rules".
        TestGame.boot();
        Series series = new Series("rules");
        for (int i = 0; i < sources.length; i++) {
            // Pack i gets id "p<i>" and exactly one source, so a drop's PACK_DEF tells which
            // source produced it.
            series.getPacks().put("p" + i, new PackDef("p" + i, "P" + i, "default", Rarity.COMMON)
                    .withSources(List.of(sources[i])));
        }
        SeriesManager.register(series);
        return series;
    }

    private static List<ItemStack> roll(boolean mob, String id, boolean playerKill) {
        List<ItemStack> out = new ArrayList<>();
        // Stacks are collected through the sink callback in the order the runtime emits them.
        PackSourceRuntime.roll(mob, id, playerKill, RANDOM, out::add);
        return out;
    }

    private static List<Integer> counts(List<ItemStack> stacks) {
        return stacks.stream().map(ItemStack::getCount).toList();
    }

    /** The pack defs of the stacks a victim drops when it dies of that source. */
    private static List<String> drops(LivingEntity victim, DamageSource source) {
        // Snapshot of the entities before the death, so only item entities spawned by die() are
        // counted.
        List<Entity> before = new ArrayList<>();
        TestGame.boot().overworld().getAllEntities().forEach(before::add);
        victim.die(source);
        List<String> packs = new ArrayList<>();
        for (Entity e : TestGame.boot().overworld().getAllEntities()) {
            if (e instanceof ItemEntity drop && !before.contains(e)) {
                // Reads the pack id stored on the dropped stack, for example "p0".
                packs.add(drop.getItem().get(ModDataComponents.PACK_DEF.get()));
            }
        }
        return packs;
    }

    @ParameterizedTest
    @CsvSource({"*, minecraft:zombie, true", "minecraft:*, minecraft:zombie, true",
            "minecraft:*, other:zombie, false", "minecraft:zombie, minecraft:zombie, true",
            "minecraft:zombie, minecraft:zombie_villager, false", "minecraft:zomb, minecraft:zombie, false",
            "minecraft:chests/*, minecraft:chests/simple_dungeon, true", ", minecraft:zombie, false",
            "*, , false"})
    void targetMatchesAllAPrefixOrAnExactId(String target, String id, boolean matches) {
        // An empty CSV cell arrives as null, so the last two cases check that a missing target or
        // a missing id never matches; "minecraft:zomb" shows that a prefix needs a trailing "*".
        assertEquals(matches, mob(target, 1, 1, 1, false).matches(id));
    }

    @Test
    void sanitizedClampsChanceAndAmountsAndNormalizesTypeAndTarget() {
        // The unknown type "mobs" becomes a chest source, the target is trimmed, chance 2.5 is
        // clamped to 1.0, amounts 0 and 100 become 1 and 64, and playerOnly is dropped for a
        // chest.
        assertEquals(chest("minecraft:pig", 1.0, 1, 64),
                new PackSource("mobs", " minecraft:pig ", 2.5, 0, 100, true).sanitized());
        // A blank target becomes "*", a NaN chance becomes 0, a max below min (2 < 5) is raised to
        // min, and playerOnly is kept for a mob.
        assertEquals(mob("*", 0.0, 5, 5, true), mob("  ", Double.NaN, 5, 2, true).sanitized());
        // A null type and a null target become chest and "*", chance -1 becomes 0, min 70 is
        // clamped to 64, and max 3 is then raised to that min.
        assertEquals(chest("*", 0.0, 64, 64), new PackSource(null, null, -1, 70, 3, false).sanitized());
    }

    @Test
    void wildcardTableTargetsOnlyChestTablesAndMobAndChestSourcesStayApart() {
        publish(chest("*", 1, 1, 1), chest("minecraft:gameplay/*", 1, 2, 2), mob("*", 1, 3, 3, false));
        // Only the "*" chest source fires on a chest table; the mob source is not consulted for a
        // table roll.
        assertEquals(List.of(1), counts(roll(false, "minecraft:chests/simple_dungeon", false)));
        assertEquals(List.of(), counts(roll(false, "minecraft:entities/zombie", false)));
        assertEquals(List.of(2), counts(roll(false, "minecraft:gameplay/fishing", false)));
        assertEquals(List.of(3), counts(roll(true, "minecraft:zombie", true)));
    }

    @Test
    void playersNeverDropPacksAndPlayerOnlySourcesNeedAPlayerKiller() {
        // p0 drops from any mob kill, while p1 drops only from a zombie killed by a player.
        publish(mob("*", 1, 1, 1, false), mob("minecraft:zombie", 1, 1, 1, true));
        ServerPlayer dev = TestGame.dev();
        Mob zombie = EntityType.ZOMBIE.create(dev.level());
        Mob skeleton = EntityType.SKELETON.create(dev.level());
        assertEquals(List.of("p0", "p1"), drops(zombie, dev.damageSources().playerAttack(dev)));
        assertEquals(List.of("p0"), drops(zombie, dev.damageSources().mobAttack(skeleton)));
        assertEquals(List.of("p0"), drops(zombie, dev.damageSources().generic()));
        // A dying player drops no packs, even though the "*" mob source would match.
        assertEquals(List.of(), drops(dev, dev.damageSources().mobAttack(zombie)));
    }

    @Test
    void chanceDecidesEachRollAndAmountsSplitIntoStacksOfSixteen() {
        publish(chest("minecraft:chests/never", 0, 1, 1), chest("minecraft:chests/always", 1, 1, 1),
                chest("minecraft:chests/half", 0.5, 1, 1), chest("minecraft:chests/big", 1, 40, 40),
                chest("minecraft:chests/range", 1, 2, 5));
        // Over 400 rolls of a 0.5 chance about 200 stacks are expected; the 150 to 250 band leaves
        // room for chance.
        int half = 0;
        Set<Integer> amounts = new TreeSet<>();
        for (int i = 0; i < 400; i++) {
            assertEquals(List.of(), roll(false, "minecraft:chests/never", false));
            assertEquals(List.of(1), counts(roll(false, "minecraft:chests/always", false)));
            half += roll(false, "minecraft:chests/half", false).size();
            // After 400 rolls every amount from 2 to 5 has appeared, which shows that max is
            // inclusive.
            amounts.add(roll(false, "minecraft:chests/range", false).get(0).getCount());
        }
        assertTrue(half > 150 && half < 250, "half of the rolls: " + half);
        assertEquals(Set.of(2, 3, 4, 5), amounts);
        // 40 packs are split into full stacks of 16 and a remainder: 16, 16, 8.
        assertEquals(List.of(16, 16, 8), counts(roll(false, "minecraft:chests/big", false)));
    }

    @Test
    void defaultSourcesGiveRarityPacksAndUnknownRarityKeysAreSkipped() {
        Series series = publish();
        // The defaults are added after registering, and the roll below still sees them.
        series.getDefaultSources().put("rare", List.of(chest("*", 1, 1, 1)));
        // "shiny" is not a rarity, so this key gives nothing and only one stack comes out.
        series.getDefaultSources().put("shiny", List.of(chest("*", 1, 1, 1)));
        List<ItemStack> stacks = roll(false, "minecraft:chests/village", false);
        assertEquals(1, stacks.size());
        // The lowercase key "rare" maps to Rarity.RARE, and the stack is tagged with the series it
        // came from.
        assertEquals(Rarity.RARE, stacks.get(0).get(ModDataComponents.PACK_RARITY.get()));
        assertEquals("rules", stacks.get(0).get(ModDataComponents.PACK_SERIES.get()));
    }
}

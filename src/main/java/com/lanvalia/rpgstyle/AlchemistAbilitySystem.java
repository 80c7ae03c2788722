/*
 * Runs the alchemist's concoct ability on the server. tryUseConcoct throws an AlchemistBottle, and
 * when the bottle settles it calls land. land either records a plain ground zone or merges the
 * bottle with a plain zone already there into a timed reaction. tickLevel, given a level, expires
 * that level's zones, draws their particles and applies each reaction to the entities inside.
 * Zones per level and per-player regeneration counters live in two static maps shared by every
 * call; clearPlayer and clearLevel remove their entries. A passive part stores a deadline in
 * persistent data that scales energy regeneration, and the death of an entity with a non-empty
 * m_21220_ can reset nearby cooldowns.
 */
package com.lanvalia.rpgstyle;

import com.lanvalia.rpgstyle.network.ModNetwork;
import com.lanvalia.rpgstyle.network.SyncPlayerClassStatePacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class AlchemistAbilitySystem {
    /**
     * Cooldown key used with PlayerClassState; it is public so other code can read the same
     * cooldown.
     */
    public static final String CONCOCT_ID = "alchemist_concoct";

    /**
     * Persistent-data keys: the selected solution id, and the absolute level time up to which the
     * potion bonus to energy regeneration lasts.
     */
    private static final String SOLUTION_TAG = "AlchemistSolution";
    private static final String POTION_REGEN_UNTIL_TAG = "AlchemistPotionRegenUntil";
    private static final int POTION_REGEN_DURATION_TICKS = 100;
    private static final int CHEMICAL_RESIDUE_UNLOCK_LEVEL = 2;
    /**
     * Compared against a squared distance, so 64 means a radius of 8.
     */
    private static final double CHEMICAL_RESIDUE_RANGE_SQUARED = 64.0D;
    private static final int THROW_COOLDOWN = 60;
    /**
     * A reaction costs 25 energy and sets a 260-tick cooldown (shown as 13.0) in place of the
     * 60-tick throw cooldown.
     */
    private static final int REACTION_COOLDOWN = 260;
    private static final int REACTION_ENERGY = 25;
    /**
     * Lifetime of a plain zone, and also the length of the WATER_EARTH effects.
     */
    private static final int WATER_EARTH_LINGER_TICKS = 200;
    /**
     * Zones per level. A level's list is dropped once tickLevel finds it empty, or by clearLevel.
     */
    private static final Map<ServerLevel, List<Zone>> ZONES = new HashMap<>();
    /**
     * Per-player count of consecutive ticks spent in a FIRE_WATER zone; it restarts at 0 after
     * each 50.
     */
    private static final Map<UUID, Integer> REGEN_TICKS = new HashMap<>();

    private AlchemistAbilitySystem() {
    }

    /**
     * Unset or unknown ids fall back to FIRE through fromId.
     */
    public static AlchemistSolution getSelectedSolution(Player player) {
        return AlchemistSolution.fromId(player.getPersistentData().m_128461_(SOLUTION_TAG));
    }

    public static void onNewPotionEffect(ServerPlayer player) {
        if (PlayerClassState.getSelectedClass(player) == PlayerClass.ALCHEMIST) {
            // Stores a deadline rather than a countdown: at level time 1000 the tag becomes 1100,
            // and getEnergyRegenMultiplier compares it with the current time.
            player.getPersistentData().m_128356_(POTION_REGEN_UNTIL_TAG, player.m_9236_().m_46467_() + POTION_REGEN_DURATION_TICKS);
        }
    }

    /**
     * Non-alchemists always get 1.0. An alchemist whose deadline is 1100 gets 2.0 up to time 1099
     * and 1.0 from 1100 on, because the test is strict.
     */
    public static double getEnergyRegenMultiplier(Player player) {
        if (PlayerClassState.getSelectedClass(player) != PlayerClass.ALCHEMIST) {
            return 1.0D;
        }
        // This check wins over the potion bonus: at m_21223_ of 8 or less the rate is 0.5 when
        // m_21220_ is empty and 1.0 otherwise, even inside the bonus window.
        if (player.m_21223_() <= 8.0F) {
            return player.m_21220_().isEmpty() ? 0.5D : 1.0D;
        }
        return player.getPersistentData().m_128454_(POTION_REGEN_UNTIL_TAG) > player.m_9236_().m_46467_() ? 2.0D : 1.0D;
    }

    public static void clearPassiveState(Player player) {
        // Removes only the deadline tag; the selected solution stays.
        player.getPersistentData().m_128473_(POTION_REGEN_UNTIL_TAG);
    }

    public static void triggerChemicalResidue(LivingEntity dyingEntity) {
        // Does nothing outside a ServerLevel or when the dying entity's m_21220_ collection is
        // empty.
        if (!(dyingEntity.m_9236_() instanceof ServerLevel level) || dyingEntity.m_21220_().isEmpty()) {
            return;
        }
        // Nearby alchemists get their concoct cooldown reset when an affected entity dies
        for (ServerPlayer player : level.m_6907_()) {
            // Skips the dying entity itself, players failing m_6084_ or passing m_5833_,
            // non-alchemists, alchemists below level 2, anyone past the squared range, and players
            // whose cooldown is already 0, so no sync packet is sent for an unchanged state.
            if (player == dyingEntity || !player.m_6084_() || player.m_5833_()
                    || PlayerClassState.getSelectedClass(player) != PlayerClass.ALCHEMIST
                    || PlayerClassState.getClassLevel(player) < CHEMICAL_RESIDUE_UNLOCK_LEVEL
                    || player.m_20280_(dyingEntity) > CHEMICAL_RESIDUE_RANGE_SQUARED
                    || PlayerClassState.getCooldownTicks(player, CONCOCT_ID) == 0) {
                continue;
            }
            PlayerClassState.setCooldownTicks(player, CONCOCT_ID, 0);
            // The cooldown changed on the server, so the player's class state is pushed to them at
            // once.
            ModNetwork.sendToPlayer(player, SyncPlayerClassStatePacket.forPlayer(player));
        }
    }

    public static void tryUseConcoct(ServerPlayer player) {
        if (!player.m_6084_() || player.m_5833_() || PlayerClassState.getSelectedClass(player) != PlayerClass.ALCHEMIST) {
            return;
        }
        // When m_6144_ is true, the call only cycles FIRE, WATER, EARTH and back. This happens
        // before the cooldown check, so the solution can be switched while cooling down.
        if (player.m_6144_()) {
            player.getPersistentData().m_128359_(SOLUTION_TAG, getSelectedSolution(player).next().id());
            return;
        }
        int cooldown = PlayerClassState.getCooldownTicks(player, CONCOCT_ID);
        if (cooldown > 0) {
            // Shows the remaining ticks in seconds with one decimal: 50 ticks prints 2.5.
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_cooldown",
                    Component.m_237115_("skill.lanvalia.alchemist.concoct"),
                    String.format(Locale.ROOT, "%.1f", cooldown / 20.0D)), true);
            return;
        }
        AlchemistBottle bottle = new AlchemistBottle(player, getSelectedSolution(player));
        bottle.m_37251_(player, player.m_146909_(), player.m_146908_(), -20.0F, 0.52F, 0.0F);
        player.m_284548_().m_7967_(bottle);
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12437_, SoundSource.PLAYERS, 0.8F, 1.0F);
        // The 60-tick cooldown starts at the throw; a reaction on landing later replaces it with
        // 260.
        PlayerClassState.setCooldownTicks(player, CONCOCT_ID, THROW_COOLDOWN);
    }

    public static void land(ServerLevel level, ServerPlayer thrower, AlchemistSolution solution, Vec3 position) {
        List<Zone> zones = ZONES.computeIfAbsent(level, ignored -> new ArrayList<>());
        // Expired zones are pruned first so a bottle cannot react with a zone whose time is
        // already up.
        zones.removeIf(zone -> zone.expiresAt <= level.m_46467_());
        // Landing inside a plain zone combines both solutions into a reaction
        for (Zone first : new ArrayList<>(zones)) {
            // Reaction zones never combine again, so a bottle landing in one falls through and
            // makes a new plain zone on top. Only the first plain zone containing the point is
            // used.
            if (first.reaction != null || !first.contains(position)) {
                continue;
            }
            // Without 25 energy the bottle is lost: no zone is added and the 60-tick throw
            // cooldown stays.
            if (PlayerClassState.getCurrentEnergy(thrower) < REACTION_ENERGY) {
                thrower.m_5661_(Component.m_237110_("message.lanvalia.skill_not_enough_energy",
                        Component.m_237115_("skill.lanvalia.alchemist.concoct"), REACTION_ENERGY), true);
                return;
            }
            // The order of the two solutions does not matter, because combine sorts them.
            Reaction reaction = Reaction.combine(first.solution, solution);
            zones.remove(first);
            // The merged zone keeps the old center but takes the new thrower as owner and the new
            // solution. It lasts for the reaction's duration, e.g. 200 ticks for FIRE_FIRE.
            Zone combined = new Zone(thrower.m_20148_(), first.center, solution, reaction,
                    level.m_46467_() + reaction.durationTicks);
            zones.add(combined);
            PlayerClassState.setCurrentEnergy(thrower, PlayerClassState.getCurrentEnergy(thrower) - REACTION_ENERGY);
            PlayerClassState.setCooldownTicks(thrower, CONCOCT_ID, REACTION_COOLDOWN);
            // FIRE_FIRE also does one burst at creation; its later ticks only call m_20254_ in
            // tickLevel.
            if (reaction == Reaction.FIRE_FIRE) {
                explode(level, thrower, combined);
            }
            return;
        }
        // No plain zone matched, so this starts one that lasts 200 ticks.
        zones.add(new Zone(thrower.m_20148_(), position, solution, null, level.m_46467_() + WATER_EARTH_LINGER_TICKS));
    }

    /**
     * Plays a sound and one particle at the center, then calls m_6469_ for 6.0 on every occupant
     * of the 2.5 half-width square, with the thrower as both arguments of the damage source.
     */
    private static void explode(ServerLevel level, ServerPlayer thrower, Zone zone) {
        level.m_6263_(null, zone.center.f_82479_, zone.center.f_82480_, zone.center.f_82481_, SoundEvents.f_11913_,
                SoundSource.PLAYERS, 1.0F, 1.0F);
        level.m_8767_(ParticleTypes.f_123813_, zone.center.f_82479_, zone.center.f_82480_ + 0.3D, zone.center.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        for (Entity target : occupants(level, zone)) {
            target.m_6469_(level.m_269111_().m_269036_(thrower, thrower), 6.0F);
        }
    }

    /**
     * The player loop below also runs when the level has no zones, so each player's regeneration
     * counter there is cleared.
     */
    public static void tickLevel(ServerLevel level) {
        List<Zone> zones = ZONES.get(level);
        Set<UUID> regenerating = new HashSet<>();
        if (zones != null) {
            zones.removeIf(zone -> zone.expiresAt <= level.m_46467_());
            for (Zone zone : new ArrayList<>(zones)) {
                renderZone(level, zone);
                // Plain zones only draw particles; effects come only from reaction zones.
                if (zone.reaction == null) {
                    continue;
                }
                // Rebuilt each tick, this set becomes the zone's record of who was inside on the
                // previous tick.
                Set<UUID> contacts = new HashSet<>();
                for (Entity target : occupants(level, zone)) {
                    contacts.add(target.m_20148_());
                    switch (zone.reaction) {
                        case FIRE_FIRE -> target.m_20254_(5);
                        case FIRE_WATER -> {
                            // Only players are collected, and regeneration is applied after all
                            // zones are processed, so standing in two FIRE_WATER zones still
                            // counts once per tick.
                            if (target instanceof ServerPlayer) {
                                regenerating.add(target.m_20148_());
                            }
                        }
                        case FIRE_EARTH -> {
                            if (target instanceof LivingEntity living) {
                                // These are 2-tick effects from refresh, so they lapse within two
                                // ticks of leaving the zone.
                                refresh(living, MobEffects.f_19597_, 0);
                                refresh(living, LanvaLiaMod.VULNERABLE.get(), 0);
                            }
                        }
                        case WATER_WATER -> {
                            // Launch only entities that just entered the zone
                            if (!zone.contacts.contains(target.m_20148_())) {
                                // Keeps the horizontal components and sets the vertical one to
                                // 1.5. An entity that steps out and back in on a later tick is
                                // launched again.
                                Vec3 velocity = target.m_20184_();
                                target.m_20334_(velocity.f_82479_, 1.5D, velocity.f_82481_);
                                // Sets f_19864_; players also receive a
                                // ClientboundSetEntityMotionPacket over their own connection.
                                target.f_19864_ = true;
                                if (target instanceof ServerPlayer player) {
                                    player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(player));
                                }
                                level.m_8767_(ParticleTypes.f_123769_, target.m_20185_(), zone.center.f_82480_ + 0.1D,
                                        target.m_20189_(), 35, 0.65D, 0.12D, 0.65D, 0.1D);
                            }
                        }
                        case WATER_EARTH -> {
                            if (target instanceof Player player) {
                                // Unlike the other reactions these last 200 ticks, so they outlive
                                // leaving the zone; they are re-added each tick while inside, and
                                // the second uses amplifier 1.
                                player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, WATER_EARTH_LINGER_TICKS, 0, true, false, true));
                                player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, WATER_EARTH_LINGER_TICKS, 1, true, false, true));
                            }
                        }
                        case EARTH_EARTH -> {
                            if (target instanceof Player player) {
                                // Refreshed before the movement call so STONEBOUND is present when
                                // enforceStoneboundMovement tests for it.
                                refresh(player, MobEffects.f_19606_, 1);
                                refresh(player, LanvaLiaMod.STONEBOUND.get(), 0);
                                enforceStoneboundMovement(player);
                            }
                        }
                    }
                }
                // Replacing the set rather than merging it is what lets WATER_WATER tell new
                // arrivals from entities already inside.
                zone.contacts = contacts;
            }
            // An empty list is dropped so the map keeps no idle level.
            if (zones.isEmpty()) {
                ZONES.remove(level);
            }
        }
        for (ServerPlayer player : level.m_6907_()) {
            // Leaving every FIRE_WATER zone resets the counter.
            if (!regenerating.contains(player.m_20148_())) {
                REGEN_TICKS.remove(player.m_20148_());
                continue;
            }
            MobEffectInstance existing = player.m_21124_(MobEffects.f_19605_);
            // An f_19605_ instance with m_19564_ above 0 or m_19557_ above 2 is left untouched and
            // the counter is dropped. The 2-tick instance from refresh passes this test, so the
            // zone keeps renewing its own.
            if (existing != null && (existing.m_19564_() > 0 || existing.m_19557_() > 2)) {
                REGEN_TICKS.remove(player.m_20148_());
                continue;
            }
            refresh(player, MobEffects.f_19605_, 0);
            // Counts ticks inside: on the 50th, m_5634_(1.0F) runs and the count restarts at 0, so
            // 120 ticks inside give two calls with 20 carried.
            int ticks = REGEN_TICKS.getOrDefault(player.m_20148_(), 0) + 1;
            if (ticks >= 50) {
                player.m_5634_(1.0F);
                ticks = 0;
            }
            REGEN_TICKS.put(player.m_20148_(), ticks);
        }
    }

    private static void refresh(LivingEntity target, MobEffect effect, int amplifier) {
        // A length of 2 means the effect lapses unless it is reapplied on the next tick.
        target.m_7292_(new MobEffectInstance(effect, 2, amplifier, true, false, true));
    }

    public static void enforceStoneboundMovement(LivingEntity entity) {
        // Does nothing without STONEBOUND; with it, velocity is zeroed and m_6858_(false) is
        // called on every call.
        if (entity.m_21023_(LanvaLiaMod.STONEBOUND.get())) {
            entity.m_20256_(Vec3.f_82478_);
            entity.m_6858_(false);
        }
    }

    private static List<Entity> occupants(ServerLevel level, Zone zone) {
        // The box narrows the search to the zone's square and vertical band. The predicate repeats
        // the exact contains test on each entity's position and excludes bottles, so a flying
        // AlchemistBottle is never affected.
        double half = zone.halfWidth();
        return level.m_6249_((Entity) null, new AABB(zone.center.f_82479_ - half, zone.center.f_82480_ - 0.25D,
                zone.center.f_82481_ - half, zone.center.f_82479_ + half, zone.center.f_82480_ + 0.6D, zone.center.f_82481_ + half),
                entity -> entity.m_6084_() && !entity.m_5833_() && zone.contains(entity.m_20182_())
                        && !(entity instanceof AlchemistBottle));
    }

    private static void renderZone(ServerLevel level, Zone zone) {
        // Draws only on every fourth level tick.
        if (level.m_46467_() % 4L != 0L) {
            return;
        }
        // Plain zones use their solution colour twice; reaction zones alternate two colours
        // between even and odd particles.
        int firstColor = zone.reaction == null ? zone.solution.color() : zone.reaction.firstColor;
        int secondColor = zone.reaction == null ? firstColor : zone.reaction.secondColor;
        double half = zone.halfWidth();
        // Draws 16 particles for plain zones and 32 for reactions, placed randomly within the
        // square and 0.08 to 0.23 above the center.
        for (int index = 0; index < (zone.reaction == null ? 16 : 32); index++) {
            double x = zone.center.f_82479_ + (level.f_46441_.m_188500_() * 2.0D - 1.0D) * half;
            double z = zone.center.f_82481_ + (level.f_46441_.m_188500_() * 2.0D - 1.0D) * half;
            level.m_8767_(dust(index % 2 == 0 ? firstColor : secondColor), x,
                    zone.center.f_82480_ + 0.08D + level.f_46441_.m_188500_() * 0.15D, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    private static DustParticleOptions dust(int color) {
        // Splits 0xRRGGBB into 0 to 1 channels: 0xF58228 gives about 0.961, 0.510 and 0.157, at
        // scale 1.0.
        return new DustParticleOptions(new Vector3f(((color >> 16) & 255) / 255.0F,
                ((color >> 8) & 255) / 255.0F, (color & 255) / 255.0F), 1.0F);
    }

    public static void clearPlayer(ServerPlayer player) {
        // Removes the player's deadline tag, the zones they own in any level, their regeneration
        // counter, and every AlchemistBottle whose owner they are in every level.
        clearPassiveState(player);
        for (List<Zone> zones : ZONES.values()) {
            // Lists emptied here stay in ZONES until tickLevel or clearLevel removes them.
            zones.removeIf(zone -> zone.ownerId.equals(player.m_20148_()));
        }
        REGEN_TICKS.remove(player.m_20148_());
        for (ServerLevel level : player.f_8924_.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (entity instanceof AlchemistBottle bottle && bottle.m_19749_() == player) {
                    bottle.m_146870_();
                }
            }
        }
    }

    public static void clearLevel(ServerLevel level) {
        // Drops the level's zones and the counters of the players currently in it.
        ZONES.remove(level);
        for (ServerPlayer player : level.m_6907_()) {
            REGEN_TICKS.remove(player.m_20148_());
        }
    }

    /**
     * One ground area. A plain zone has a null reaction and a reaction zone has one; only contacts
     * changes after construction.
     */
    private static final class Zone {
        private final UUID ownerId;
        private final Vec3 center;
        private final AlchemistSolution solution;
        private final Reaction reaction;
        private final long expiresAt;
        /**
         * Starts empty, so on the first tick every occupant counts as newly entered.
         */
        private Set<UUID> contacts = Set.of();

        private Zone(UUID ownerId, Vec3 center, AlchemistSolution solution, Reaction reaction, long expiresAt) {
            this.ownerId = ownerId;
            this.center = center;
            this.solution = solution;
            this.reaction = reaction;
            this.expiresAt = expiresAt;
        }

        private double halfWidth() {
            // Plain zones use 1.5, so a 3 by 3 square; reaction zones use their own value.
            return this.reaction == null ? 1.5D : this.reaction.halfWidth;
        }

        private boolean contains(Vec3 point) {
            // With center (0,64,0) and half-width 1.5, the point (1.5,64.6,-1.5) is inside, but
            // (1.6,64,0) and (0,63.7,0) are not.
            return Math.abs(point.f_82479_ - this.center.f_82479_) <= halfWidth()
                    && Math.abs(point.f_82481_ - this.center.f_82481_) <= halfWidth()
                    && point.f_82480_ >= this.center.f_82480_ - 0.25D && point.f_82480_ <= this.center.f_82480_ + 0.6D;
        }
    }

    /**
     * Each reaction fixes its half-width, its lifetime in seconds and two particle colours.
     */
    private enum Reaction {
        FIRE_FIRE(2.5D, 10, 0xF58228, 0xF58228), FIRE_WATER(1.5D, 10, 0x358BDF, 0xFFFFFF),
        FIRE_EARTH(2.5D, 12, 0x926039, 0xF58228), WATER_WATER(2.5D, 4, 0x358BDF, 0x358BDF),
        WATER_EARTH(1.5D, 8, 0x926039, 0x358BDF), EARTH_EARTH(1.5D, 8, 0x926039, 0xB89672);
        private final double halfWidth;
        private final int durationTicks;
        private final int firstColor;
        private final int secondColor;
        Reaction(double halfWidth, int seconds, int firstColor, int secondColor) {
            this.halfWidth = halfWidth;
            // Seconds become ticks at 20 per second: 8 becomes 160.
            this.durationTicks = seconds * 20;
            this.firstColor = firstColor;
            this.secondColor = secondColor;
        }

        private static Reaction combine(AlchemistSolution first, AlchemistSolution second) {
            // Sorting by ordinal (FIRE, WATER, EARTH) lets six cases cover all nine ordered pairs.
            // After the swap, WATER pairs only with WATER or EARTH, and EARTH only with EARTH.
            if (first.ordinal() > second.ordinal()) {
                return combine(second, first);
            }
            return switch (first) {
                case FIRE -> switch (second) {
                    case FIRE -> FIRE_FIRE;
                    case WATER -> FIRE_WATER;
                    case EARTH -> FIRE_EARTH;
                };
                case WATER -> second == AlchemistSolution.WATER ? WATER_WATER : WATER_EARTH;
                case EARTH -> EARTH_EARTH;
            };
        }
    }
}

/*
 * Runs the two-step hunter tripwire ability on the server and keeps the live wires. The first use
 * spends 20 energy, records a stake on the block being looked at and opens a 140-tick window. A
 * second use inside that window sets the other stake and, if the spacing and line of sight allow,
 * adds an arming wire to the list for that level. tickLevel must be called once per tick for each
 * level. It renews the placement slowdown, drops stale wires and springs any wire that an entity
 * crosses. State lives in two static maps that clearPlayer and clearLevel prune.
 */
package com.lanvalia.rpgstyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Vector3f;

public final class HunterTripwireAbilitySystem {
    public static final String TRIPWIRE_ID = "hunter_tripwire";
    /**
     * Tick counts assume 20 ticks per second: 140 ticks gives a 7-second window to place the
     * second stake.
     */
    private static final int PLACEMENT_TICKS = 7 * 20;
    /**
     * A new wire ignores entities for 20 ticks after it is placed.
     */
    private static final int ARMING_TICKS = 20;
    /**
     * A wire lives 1800 ticks, 90 seconds, unless it springs or its owner no longer qualifies.
     */
    private static final int WIRE_TICKS = 90 * 20;
    private static final DustParticleOptions STAKE = new DustParticleOptions(new Vector3f(0.5f, 0.31f, 0.12f), 1.0f);
    private static final DustParticleOptions CORD = new DustParticleOptions(new Vector3f(0.78f, 0.80f, 0.75f), 0.65f);
    /**
     * Holds at most one pending first stake per player UUID, because a later put replaces the
     * earlier one.
     */
    private static final Map<UUID, Placement> PLACEMENTS = new HashMap<>();
    /**
     * Keeps one wire list per level. Empty lists are removed by tickLevel and clearPlayer, so a
     * missing key means there are no wires.
     */
    private static final Map<ServerLevel, List<Tripwire>> WIRES = new HashMap<>();

    private HunterTripwireAbilitySystem() {
    }

    /**
     * Returns the ticks left in the player's placement window, or 0. As a side effect it discards
     * the placement once it no longer applies. For example, expiresAt 1140 at tick 1000 gives 140.
     */
    public static int getPlacementTicks(Player player) {
        if (player.m_9236_().m_5776_()) {
            return 0;
        }
        Placement placement = PLACEMENTS.get(player.m_20148_());
        if (placement == null) {
            return 0;
        }
        // Removes the placement lazily when the player has changed level, is not alive, fails the
        // m_5833_ check, left the hunter class, or the window has run out.
        if (player.m_9236_() != placement.level
                || !player.m_6084_()
                || player.m_5833_()
                || PlayerClassState.getSelectedClass(player) != PlayerClass.HUNTER
                || placement.level.m_46467_() >= placement.expiresAt) {
            PLACEMENTS.remove(player.m_20148_());
            return 0;
        }
        return (int) (placement.expiresAt - placement.level.m_46467_());
    }

    public static boolean isPlacing(Player player) {
        return getPlacementTicks(player) > 0;
    }

    /**
     * Counts across every level's list. Expired wires can stay in a list until their level next
     * ticks, so the tick comparison keeps them out of the count.
     */
    public static int getActiveWireCount(Player player) {
        if (player.m_9236_().m_5776_()) {
            return 0;
        }

        int count = 0;
        for (var entry : WIRES.entrySet()) {
            for (Tripwire wire : entry.getValue()) {
                if (wire.ownerId.equals(player.m_20148_()) && wire.expiresAt > entry.getKey().m_46467_()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Handles both stages through one entry point. Cooldown and energy apply only to the first
     * press, while the wire limit and a valid stake block apply to both presses.
     */
    public static void tryUse(ServerPlayer player) {
        if (!player.m_6084_()
                || player.m_5833_()
                || PlayerClassState.getSelectedClass(player) != PlayerClass.HUNTER) {
            return;
        }

        boolean placing = isPlacing(player);
        Component skill = Component.m_237115_("skill.lanvalia.hunter.tripwire");
        int cooldown = PlayerClassState.getCooldownTicks(player, TRIPWIRE_ID);
        // The cooldown is shown in seconds to one decimal place; for example, 50 ticks shows as
        // 2.5.
        if (!placing && cooldown > 0) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_cooldown",
                    skill, String.format(Locale.ROOT, "%.1f", cooldown / 20.0)), true);
            return;
        }

        // This check also runs during placement, so a wire that arms elsewhere in the meantime can
        // still block the second stake.
        if (getActiveWireCount(player) >= getMaxActiveWireCount(player)) {
            message(player, "limit", getMaxActiveWireCount(player));
            return;
        }

        if (!placing && PlayerClassState.getCurrentEnergy(player) < 20) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_not_enough_energy",
                    skill, 20), true);
            return;
        }

        Vec3 stake = lookStake(player);
        if (stake == null) {
            message(player, "no_block");
            return;
        }

        // First stage: store the stake, charge the energy and return. Cooldown starts only once a
        // wire is actually laid.
        if (!placing) {
            Placement placement = new Placement(player.m_284548_(), player.m_20148_(), stake,
                    player.m_284548_().m_46467_() + PLACEMENT_TICKS);
            PLACEMENTS.put(player.m_20148_(), placement);
            PlayerClassState.setCurrentEnergy(player, PlayerClassState.getCurrentEnergy(player) - 20);
            player.m_5810_();
            refreshPlacementSlow(player);
            renderStake(player.m_284548_(), stake);
            message(player, "started");
            return;
        }

        // This is never null here, because the isPlacing call above only returns true while an
        // entry exists.
        Placement placement = PLACEMENTS.get(player.m_20148_());
        // Squared distance between the two stakes
        double distance = placement.stake.m_82557_(stake);
        // Spacing must be between 0.5 and 6 blocks. The tiny slack above 36 lets stakes exactly 6
        // blocks apart pass despite floating-point error.
        if (distance > 36.000001 || distance < 0.25) {
            message(player, "distance");
            return;
        }

        // Line of sight is tested at wire height rather than at the stakes, so only blocks the
        // cord itself would cross reject the placement.
        Vec3 start = wirePoint(placement.stake);
        Vec3 end = wirePoint(stake);
        BlockHitResult blocked = player.m_284548_().m_45547_(new ClipContext(start, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (blocked.m_6662_() != HitResult.Type.MISS) {
            message(player, "blocked");
            return;
        }

        // The wire arms 20 ticks from now and ends 1800 ticks from now. Clearing the placement
        // then ends the slowdown window, and a 100-tick cooldown starts.
        WIRES.computeIfAbsent(player.m_284548_(), ignored -> new ArrayList<>())
                .add(new Tripwire(player.m_20148_(), placement.stake, stake,
                        player.m_284548_().m_46467_() + ARMING_TICKS,
                        player.m_284548_().m_46467_() + WIRE_TICKS));
        PLACEMENTS.remove(player.m_20148_());
        PlayerClassState.setCooldownTicks(player, TRIPWIRE_ID, 100);
        renderStake(player.m_284548_(), stake);
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12522_,
                SoundSource.PLAYERS, 0.8f, 1.0f);
    }

    /**
     * Returns the centre of the block face the player is looking at, or null when the look ray
     * within block reach misses a block or the block has an empty collision shape. For example, a
     * full block at (10,64,-3) gives (10.5,65.015,-2.5).
     */
    private static Vec3 lookStake(ServerPlayer player) {
        Vec3 eye = player.m_146892_();
        BlockHitResult block = player.m_284548_().m_45547_(new ClipContext(eye,
                eye.m_82549_(player.m_20154_().m_82490_(player.getBlockReach())),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (block.m_6662_() != HitResult.Type.BLOCK) {
            return null;
        }

        VoxelShape shape = player.m_284548_().m_8055_(block.m_82425_())
                .m_60812_(player.m_284548_(), block.m_82425_());
        if (shape.m_83281_()) {
            return null;
        }
        // The extra 0.015 above the shape's top keeps the stake and its particles just above the
        // surface.
        return new Vec3(block.m_82425_().m_123341_() + 0.5,
                block.m_82425_().m_123342_() + shape.m_83297_(Direction.Axis.Y) + 0.015,
                block.m_82425_().m_123343_() + 0.5);
    }

    /**
     * Keeps an amplifier-1 f_19597_ effect alive using 2-tick instances, reapplied on every tick
     * of the window.
     */
    private static void refreshPlacementSlow(ServerPlayer player) {
        MobEffectInstance current = player.m_21124_(MobEffects.f_19597_);
        // && binds tighter than ||, so this reads: no effect, amplifier 0, or amplifier 1 with at
        // most 2 ticks left. Any stronger instance from elsewhere is left untouched.
        if (current == null || current.m_19564_() < 1 || current.m_19564_() == 1 && current.m_19557_() <= 2) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 2, 1, false, true, true));
        }
    }

    public static void tickLevel(ServerLevel level) {
        // Iterates over a copy because the removal below and the isPlacing call can both remove
        // entries from PLACEMENTS.
        for (Placement placement : new ArrayList<>(PLACEMENTS.values())) {
            if (placement.level != level) {
                continue;
            }
            // A placement whose owner is not a player in this level is dropped outright.
            if (!(level.m_46003_(placement.ownerId) instanceof ServerPlayer owner)) {
                PLACEMENTS.remove(placement.ownerId);
                continue;
            }
            if (!isPlacing(owner)) {
                continue;
            }
            owner.m_5810_();
            refreshPlacementSlow(owner);
            // Stake particles are sent every fourth tick, not every tick.
            if (level.m_46467_() % 4L == 0L) {
                renderStake(level, placement.stake);
            }
        }

        List<Tripwire> wires = WIRES.get(level);
        if (wires == null) {
            return;
        }

        // Iterates over a copy because wires are removed mid-loop. The contains check then skips
        // any wire already removed from the live list.
        for (Tripwire wire : new ArrayList<>(wires)) {
            if (!wires.contains(wire)) {
                continue;
            }
            // Removes the wire once it expires, or when its owner is no longer a live hunter
            // present in this level.
            if (level.m_46467_() >= wire.expiresAt
                    || !(level.m_46003_(wire.ownerId) instanceof ServerPlayer owner)
                    || !owner.m_6084_()
                    || PlayerClassState.getSelectedClass(owner) != PlayerClass.HUNTER) {
                wires.remove(wire);
                continue;
            }
            if (level.m_46467_() < wire.armedAt) {
                if (level.m_46467_() % 4L == 0L) {
                    renderWire(level, wire);
                }
                continue;
            }

            Vec3 start = wirePoint(wire.first);
            Vec3 end = wirePoint(wire.second);
            // The broad pass gathers living entities near the box spanning both ends. Each
            // candidate's own box, grown by 0.05, must then contain an endpoint or be clipped by
            // the segment. Only the first match springs the wire, and that match can be the owner.
            for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(start, end).m_82400_(0.08),
                    entity -> entity.m_6084_() && !entity.m_5833_())) {
                AABB bounds = target.m_20191_().m_82400_(0.05);
                if (!bounds.m_82390_(start) && !bounds.m_82390_(end)
                        && bounds.m_82371_(start, end).isEmpty()) {
                    continue;
                }
                wires.remove(wire);
                trigger(level, owner, target);
                break;
            }
            if (wires.contains(wire) && level.m_46467_() % 4L == 0L) {
                renderWire(level, wire);
            }
        }

        // Drops the level's entry so later lookups see no list at all.
        if (wires.isEmpty()) {
            WIRES.remove(level);
        }
    }

    /**
     * Springs a wire on the target. The owner earns subclass bonuses only when the target is
     * someone else. The target gets ENSNARED and VULNERABLE for 200 ticks, and nearby Enemy or
     * NeutralMob mobs get two effects for 160 ticks.
     */
    private static void trigger(ServerLevel level, ServerPlayer owner, LivingEntity target) {
        if (target != owner && isQuickAndPainlessActive(owner)) {
            owner.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 5 * 20, 1));
        }
        if (target != owner && isShroudedDomainActive(owner)) {
            ShroudedEffect.grant(owner);
        }
        target.m_7292_(new MobEffectInstance(LanvaLiaMod.ENSNARED.get(), 10 * 20));
        target.m_7292_(new MobEffectInstance(LanvaLiaMod.VULNERABLE.get(), 10 * 20));
        EnsnaredEffect.enforceMovement(target);
        // The box grown by 4 only pre-filters. The squared-distance check of 16 then keeps mobs
        // within 4 blocks, and a Mob target can include itself.
        for (Mob mob : level.m_6443_(Mob.class, target.m_20191_().m_82400_(4),
                entity -> entity.m_6084_()
                        && (entity instanceof Enemy || entity instanceof NeutralMob)
                        && entity.m_20280_(target) <= 16)) {
            mob.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8 * 20, 1));
            mob.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 8 * 20));
        }
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12524_, SoundSource.PLAYERS, 1.0f, 1.2f);
    }

    /**
     * Returns true and restores 20 energy when a live hunter kills an ensnared victim other than
     * themselves. With Quick and Painless active, every skill cooldown is cut by the ENSNARED
     * ticks left; for example, 120 ticks left cuts 120 ticks.
     */
    public static boolean tryRewardEnsnaredKill(ServerPlayer hunter, LivingEntity victim) {
        MobEffectInstance ensnared = victim.m_21124_(LanvaLiaMod.ENSNARED.get());
        if (hunter == victim
                || !hunter.m_6084_()
                || PlayerClassState.getSelectedClass(hunter) != PlayerClass.HUNTER
                || ensnared == null) {
            return false;
        }

        PlayerClassState.restoreEnergy(hunter, 20);
        if (isQuickAndPainlessActive(hunter)) {
            // When the ENSNARED effect has no end, Integer.MAX_VALUE is passed as the cut.
            int remaining = ensnared.m_267577_() ? Integer.MAX_VALUE
                    : Math.max(0, ensnared.m_19557_());
            PlayerClassState.reduceAllSkillCooldowns(hunter, remaining);
        }
        return true;
    }

    /**
     * The two augment checks differ only in the subclass id. Both test augment index 0 of the
     * hunter class.
     */
    private static boolean isQuickAndPainlessActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.HUNTER
                && PlayerClassState.getClassLevel(player) >= PlayerClassState.SUBCLASS_UNLOCK_LEVEL
                && "bloodhound".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.HUNTER, 0);
    }

    private static boolean isShroudedDomainActive(Player player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.HUNTER
                && PlayerClassState.getClassLevel(player) >= PlayerClassState.SUBCLASS_UNLOCK_LEVEL
                && "gloomstalker".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.HUNTER, 0);
    }

    /**
     * The limit is 3 wires with Shrouded Domain active and 2 otherwise, checked against
     * getActiveWireCount.
     */
    public static int getMaxActiveWireCount(Player player) {
        return isShroudedDomainActive(player) ? 3 : 2;
    }

    /**
     * The cord runs 0.25 above each stake point.
     */
    private static Vec3 wirePoint(Vec3 stake) {
        return stake.m_82520_(0, 0.25, 0);
    }

    /**
     * Draws seven particles rising from the stake to 0.6 above it, 0.1 apart.
     */
    private static void renderStake(ServerLevel level, Vec3 stake) {
        for (int index = 0; index <= 6; index++) {
            level.m_8767_(STAKE, stake.f_82479_, stake.f_82480_ + index * 0.1, stake.f_82481_, 1, 0, 0, 0, 0);
        }
    }

    /**
     * Takes the offset between the raw stakes, which equals the offset between the wire points
     * because both share the same lift. Steps are the length times 4 rounded up, at least 1, so a
     * 6-block wire draws 25 cord particles including both ends.
     */
    private static void renderWire(ServerLevel level, Tripwire wire) {
        renderStake(level, wire.first);
        renderStake(level, wire.second);
        Vec3 start = wirePoint(wire.first);
        Vec3 delta = wire.second.m_82546_(wire.first);
        int steps = Math.max(1, (int) Math.ceil(delta.m_82553_() * 4));
        for (int index = 0; index <= steps; index++) {
            Vec3 point = start.m_82549_(delta.m_82490_(index / (double) steps));
            level.m_8767_(CORD, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0, 0, 0, 0);
        }
    }

    /**
     * The suffix selects the translation key, for example "limit" gives
     * message.lanvalia.tripwire.limit.
     */
    private static void message(ServerPlayer player, String suffix, Object... args) {
        player.m_5661_(Component.m_237110_("message.lanvalia.tripwire." + suffix,
                args), true);
    }

    /**
     * Removes the player's pending stake and their wires in every level. It then drops any list
     * left empty so WIRES holds no empty entries.
     */
    public static void clearPlayer(ServerPlayer player) {
        PLACEMENTS.remove(player.m_20148_());
        WIRES.values().forEach(wires -> wires.removeIf(wire -> wire.ownerId.equals(player.m_20148_())));
        WIRES.entrySet().removeIf(entry -> entry.getValue().isEmpty());
    }

    /**
     * Discards all placements and wires tied to the level.
     */
    public static void clearLevel(ServerLevel level) {
        PLACEMENTS.values().removeIf(placement -> placement.level == level);
        WIRES.remove(level);
    }

    /**
     * Holds the first stake and the level tick at which the placement window closes.
     */
    private record Placement(ServerLevel level, UUID ownerId, Vec3 stake, long expiresAt) {
    }

    /**
     * armedAt and expiresAt are absolute level ticks compared with the level's current tick.
     */
    private record Tripwire(UUID ownerId, Vec3 first, Vec3 second, long armedAt, long expiresAt) {
    }
}

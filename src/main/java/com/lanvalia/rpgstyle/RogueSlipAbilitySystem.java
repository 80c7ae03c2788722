/*
 * Runs a short dash for rogues of level 8 and above; while the dash is active, isInvulnerable
 * returns true and passing through entities earns a reward. tryUseSlip validates the player and
 * records which entities already overlap them. It then stores a SlipState keyed by player id,
 * charges energy and cooldown, and sets horizontal velocity from yaw. Each tick, tickPlayer sweeps
 * the player's box from the last position to the current one to find entities passed through. The
 * first crossing restores energy and trims other rogue cooldowns, and the backstab variant also
 * marks each crossed living entity with QUARRY. activeState expires a slip after 20 ticks or when
 * the player fails the alive, class or level checks.
 */
package com.lanvalia.rpgstyle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class RogueSlipAbilitySystem {
    public static final String SLIP_ID = "rogue_slip";

    private static final int UNLOCK_LEVEL = 8;
    private static final int ENERGY_COST = 10;
    private static final int COOLDOWN_TICKS = 160;
    private static final int INVULNERABLE_TICKS = 20;
    /**
     * Energy returned and ticks removed from other rogue cooldowns, granted once per slip on the
     * first entity passed through.
     */
    private static final int PASS_THROUGH_ENERGY = 20;
    private static final int COOLDOWN_REDUCTION_TICKS = 100;
    /**
     * Horizontal dash speed on the ground and in the air; vertical velocity is kept as it was.
     */
    private static final double GROUND_DASH_SPEED = 1.35D;
    private static final double AIR_DASH_SPEED = 0.32D;
    /**
     * Holds at most one slip per player, so a new slip replaces the previous one.
     */
    private static final Map<UUID, SlipState> ACTIVE_SLIPS = new HashMap<>();

    private RogueSlipAbilitySystem() {
    }

    public static void tryUseSlip(ServerPlayer player) {
        if (!player.m_6084_() || player.m_5833_()
            || PlayerClassState.getSelectedClass(player) != PlayerClass.ROGUE) {
            return;
        }
        Component name = Component.m_237115_("skill.lanvalia.rogue.slip");
        if (PlayerClassState.getClassLevel(player) < UNLOCK_LEVEL) {
            player.m_5661_(
                Component.m_237110_("message.lanvalia.skill_locked", name), true
            );
            return;
        }
        // While flash step is active, the key drives flash step instead: any running slip is
        // discarded, and this skill's cooldown and energy are neither checked nor charged.
        if (RogueFlashStepAbilitySystem.isActive(player)) {
            ACTIVE_SLIPS.remove(player.m_20148_());
            RogueFlashStepAbilitySystem.tryUse(player);
            return;
        }
        int cooldown = PlayerClassState.getCooldownTicks(player, SLIP_ID);
        if (cooldown > 0) {
            player.m_5661_(
                Component.m_237110_(
                    "message.lanvalia.skill_cooldown",
                    name,
                    String.format(Locale.ROOT, "%.1f", cooldown / 20.0D)
                ),
                true
            );
            return;
        }
        if (PlayerClassState.getCurrentEnergy(player) < ENERGY_COST) {
            player.m_5661_(
                Component.m_237110_(
                    "message.lanvalia.skill_not_enough_energy",
                    name,
                    ENERGY_COST
                ),
                true
            );
            return;
        }

        // Entities overlapping at the start are recorded so that starting inside them does not
        // count as passing through.
        SlipState state = new SlipState(player);
        for (Entity entity : player.m_284548_().m_6249_(
            player,
            player.m_20191_(),
            RogueSlipAbilitySystem::canPassThrough
        )) {
            state.initialOverlaps.add(entity.m_20148_());
        }
        ACTIVE_SLIPS.put(player.m_20148_(), state);
        RogueFlashStepAbilitySystem.onNormalSlipUsed(player);
        PlayerClassState.setCurrentEnergy(
            player,
            PlayerClassState.getCurrentEnergy(player) - ENERGY_COST
        );
        PlayerClassState.setCooldownTicks(player, SLIP_ID, COOLDOWN_TICKS);

        // Dash direction comes from yaw in degrees: yaw 0 gives (0, speed) on x and z, and yaw 90
        // gives (-speed, 0).
        double yaw = Math.toRadians(player.m_146908_());
        double speed = player.m_20096_() ? GROUND_DASH_SPEED : AIR_DASH_SPEED;
        player.m_20334_(-Math.sin(yaw) * speed, player.m_20184_().f_82480_, Math.cos(yaw) * speed);
        player.f_19864_ = true;
        player.m_284548_().m_5594_(
            null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 0.5F, 1.6F
        );
    }

    /**
     * True for as long as activeState still returns a slip, which is at most 20 ticks after use.
     */
    public static boolean isInvulnerable(LivingEntity entity) {
        return entity instanceof ServerPlayer player && activeState(player) != null;
    }

    public static void tickPlayer(ServerPlayer player) {
        SlipState state = activeState(player);
        if (state == null) {
            return;
        }
        Vec3 current = player.m_20182_();
        Vec3 previous = state.previousPosition;
        // The previous position is updated before the early returns, so the next tick always
        // measures from this tick's position.
        state.previousPosition = current;
        // Once rewarded, a plain slip stops checking because nothing more can be gained, while a
        // backstab slip keeps going to mark more targets. Squared motion below 1.0E-8 counts as
        // standing still.
        if (state.rewarded && !state.backstab || previous.m_82557_(current) < 1.0E-8D) {
            return;
        }

        AABB currentBounds = player.m_20191_();
        // The current box joined with the box shifted back to the previous position, widened by
        // 0.01, covers everything touched during the move.
        AABB sweptBounds = currentBounds
            .m_82367_(currentBounds.m_82383_(previous.m_82546_(current)))
            .m_82400_(0.01D);
        for (Entity target : state.level.m_6249_(player, sweptBounds, RogueSlipAbilitySystem::canPassThrough)) {
            AABB bounds = target.m_20191_();
            double halfWidth = player.m_20205_() * 0.5D;
            // The target box is grown by half the player's width on each horizontal side and by
            // the player's height downward. Testing the player's position point against it then
            // matches testing the player's box against the target.
            AABB expanded = new AABB(
                bounds.f_82288_ - halfWidth,
                bounds.f_82289_ - player.m_20206_(),
                bounds.f_82290_ - halfWidth,
                bounds.f_82291_ + halfWidth,
                bounds.f_82292_,
                bounds.f_82293_ + halfWidth
            );
            boolean wasInside = expanded.m_82390_(previous);
            boolean inside = expanded.m_82390_(current);
            UUID id = target.m_20148_();
            // Each entity counts at most once per slip.
            if (state.crossed.contains(id)) {
                continue;
            }
            // Starting overlaps are ignored until the player is outside them; from then on they
            // can be crossed like any other entity.
            if (state.initialOverlaps.contains(id)) {
                if (!inside) {
                    state.initialOverlaps.remove(id);
                }
                continue;
            }
            if (!wasInside && inside) {
                state.entered.add(id);
            }

            // A crossing counts when the segment between ticks passed through the box with both
            // ends outside, as in a fast dash, or when the player left a box they entered during
            // this slip.
            boolean crossedBetweenTicks = !wasInside && !inside
                && expanded.m_82371_(previous, current).isPresent();
            boolean exitedAfterEntering = wasInside && !inside && state.entered.contains(id);
            if (!crossedBetweenTicks && !exitedAfterEntering) {
                continue;
            }

            state.crossed.add(id);
            if (state.backstab && target instanceof LivingEntity living) {
                living.m_7292_(new MobEffectInstance(LanvaLiaMod.QUARRY.get(), 60));
            }
            // The reward is given once per slip, even if several entities are crossed.
            if (!state.rewarded) {
                state.rewarded = true;
                PlayerClassState.restoreEnergy(player, PASS_THROUGH_ENERGY);
                ClassAbilitySystem.reduceOtherRogueCooldowns(player, COOLDOWN_REDUCTION_TICKS);
            }
        }
    }

    private static boolean canPassThrough(Entity entity) {
        return entity.m_6084_() && !entity.m_5833_() && entity.m_6087_();
    }

    /**
     * Expires a slip lazily: it removes the entry and returns null when the player fails the
     * checks, is in another level than where the slip began, is no longer a rogue, or the level's
     * time has reached expiresAt.
     */
    private static SlipState activeState(ServerPlayer player) {
        SlipState state = ACTIVE_SLIPS.get(player.m_20148_());
        if (state == null) {
            return null;
        }
        if (!player.m_6084_() || player.m_5833_() || player.m_9236_() != state.level
            || PlayerClassState.getSelectedClass(player) != PlayerClass.ROGUE
            || state.level.m_46467_() >= state.expiresAt) {
            ACTIVE_SLIPS.remove(player.m_20148_());
            return null;
        }
        return state;
    }

    public static void clearPlayer(ServerPlayer player) {
        ACTIVE_SLIPS.remove(player.m_20148_());
    }

    public static void clearLevel(ServerLevel level) {
        ACTIVE_SLIPS.values().removeIf(state -> state.level == level);
    }

    /**
     * Per-slip tracking. Entity ids move from initialOverlaps or entered into crossed, and crossed
     * ids are never checked again.
     */
    private static final class SlipState {
        private final ServerLevel level;
        private final long expiresAt;
        private final Set<UUID> initialOverlaps = new HashSet<>();
        private final Set<UUID> entered = new HashSet<>();
        private final Set<UUID> crossed = new HashSet<>();
        private final boolean backstab;
        private Vec3 previousPosition;
        private boolean rewarded;

        private SlipState(ServerPlayer player) {
            this.level = player.m_284548_();
            this.expiresAt = level.m_46467_() + INVULNERABLE_TICKS;
            this.previousPosition = player.m_20182_();
            // Backstab is fixed when the slip starts and needs the subclass unlock level, the
            // assassin subclass and rogue augment 4.
            this.backstab = PlayerClassState.getClassLevel(player) >= PlayerClassState.SUBCLASS_UNLOCK_LEVEL
                && "assassin".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.ROGUE, 4);
        }
    }
}

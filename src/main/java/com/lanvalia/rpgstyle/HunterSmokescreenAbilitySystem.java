/*
 * Manages smoke clouds that a HUNTER drops at a point: each is a box 2.5 to either side in x and z
 * and 3 tall, lasting 240 m_46467_ units. STATES keeps, per ServerLevel, the clouds and the
 * entities given a follow-range modifier. land adds a cloud. tickLevel prunes clouds, re-scans
 * occupants and redraws particles. refreshOccupants passes each past and present occupant to
 * tickEntity. tickEntity squeezes f_22277_ to FOLLOW_RANGE, applies f_19610_ to players in another
 * owner's cloud, and drops distant mob targets. clearEntity, clearPlayer and clearLevel undo this
 * state.
 */
package com.lanvalia.rpgstyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class HunterSmokescreenAbilitySystem {
    private static final UUID FOLLOW_RANGE_MODIFIER = UUID.fromString("071cb171-4fbc-455e-aa55-8fc84c660112");
    /**
     * A level has an entry only while it has clouds: land creates it with a cloud, tickLevel and
     * clearPlayer drop empty ones, and clearLevel removes it outright.
     */
    private static final Map<ServerLevel, SmokeState> STATES = new HashMap<>();

    /**
     * Distance checks compare squared distances against 6.25.
     */
    private static final double FOLLOW_RANGE = 2.5;

    private HunterSmokescreenAbilitySystem() {
    }

    public static void land(ServerLevel level, ServerPlayer owner, Vec3 point) {
        // Only m_6084_, the owner's level and the HUNTER class are checked here; class level and
        // subclass are not.
        if (!owner.m_6084_() || owner.m_9236_() != level || PlayerClassState.getSelectedClass(owner) != PlayerClass.HUNTER) {
            return;
        }
        SmokeState state = STATES.computeIfAbsent(level, ignored -> new SmokeState());
        // Each landing adds a separate cloud, even from the same owner. refreshOccupants runs at
        // once, so entities already standing there are affected before the next tickLevel.
        state.clouds.add(new Cloud(owner.m_20148_(), point, level.m_46467_() + 12L * 20L));
        refreshOccupants(level, state);
        render(level, point);
    }

    public static boolean isInSmoke(LivingEntity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        SmokeState state = STATES.get(level);
        // Expired clouds still in the list are harmless here because contains rejects any time at
        // or past expiresAt.
        return state != null && state.clouds.stream().anyMatch(cloud -> cloud.contains(entity.m_20182_(), level.m_46467_()));
    }

    public static void tickEntity(LivingEntity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Immune entities lose the modifier, leave affected and get none of the effects below.
        if (MobAggroCompat.isImmune(entity)) {
            clearEntity(entity);
            return;
        }
        SmokeState state = STATES.get(level);
        // state may be null, but every use below requires inSmoke, and isInSmoke returns true only
        // when an entry exists.
        boolean inSmoke = !entity.m_213877_() && entity.m_6084_() && !entity.m_5833_() && isInSmoke(entity);

        AttributeInstance followRange = entity.m_21051_(Attributes.f_22277_);
        if (followRange != null) {
            // The modifier is removed first, so m_22135_ reads the value without it, and then
            // re-added fresh. For example, 16 gets 2.5 / 16 - 1 = -0.84375, and MULTIPLY_TOTAL
            // turns 16 into 2.5. Values of 2.5 or less are left unmodified.
            followRange.m_22120_(FOLLOW_RANGE_MODIFIER);
            // Scale the follow range down so it ends up at FOLLOW_RANGE while inside the smoke.
            if (inSmoke && followRange.m_22135_() > FOLLOW_RANGE) {
                followRange.m_22118_(new AttributeModifier(
                        FOLLOW_RANGE_MODIFIER,
                        "lanvalia_smokescreen",
                        FOLLOW_RANGE / followRange.m_22135_() - 1.0,
                        AttributeModifier.Operation.MULTIPLY_TOTAL
                ));
                // Recording the entity lets refreshOccupants revisit it after it leaves, so the
                // modifier is removed then.
                state.affected.add(entity);
            }
        }

        if (!inSmoke) {
            return;
        }
        // Players inside someone else's cloud are blinded.
        if (entity instanceof ServerPlayer player && state.clouds.stream().anyMatch(cloud ->
                !cloud.owner.equals(player.m_20148_()) && cloud.contains(player.m_20182_(), level.m_46467_()))) {
            // The 20-tick effect is renewed on each call while inside, so it lapses soon after
            // leaving; standing only in one's own cloud gives none.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 20, 0, false, false, true));
        }
        if (entity instanceof Mob mob) {
            suppressDistantTargets(mob);
        }
    }

    /**
     * Uses the same clearing steps as HunterMysteriousPassiveSystem.tickMob, but with a fixed
     * limit: any target in m_5448_ or the two memories at a squared distance above 6.25 is
     * dropped.
     */
    private static void suppressDistantTargets(Mob mob) {
        boolean changed = false;
        if (mob.m_5448_() != null && mob.m_20280_(mob.m_5448_()) > FOLLOW_RANGE * FOLLOW_RANGE) {
            mob.m_6710_(null);
            changed = true;
        }
        var brain = mob.m_6274_();
        for (var memory : List.of(MemoryModuleType.f_26372_, MemoryModuleType.f_217782_)) {
            if (brain.m_21876_(memory, MemoryStatus.REGISTERED)
                    && brain.m_21952_(memory).filter(target ->
                            mob.m_20280_(target) > FOLLOW_RANGE * FOLLOW_RANGE).isPresent()) {
                brain.m_21936_(memory);
                changed = true;
            }
        }
        if (changed) {
            mob.m_21573_().m_26573_();
            brain.m_21936_(MemoryModuleType.f_26370_);
        }
    }

    /**
     * Prunes expired clouds before refreshOccupants, so entities in a cloud that just ended are
     * revisited through affected and lose their modifier.
     */
    public static void tickLevel(ServerLevel level) {
        SmokeState state = STATES.get(level);
        if (state == null) {
            return;
        }
        state.clouds.removeIf(cloud -> cloud.expiresAt <= level.m_46467_());
        refreshOccupants(level, state);
        if (state.clouds.isEmpty()) {
            STATES.remove(level);
            return;
        }
        // Expiry and occupancy run on every call, but particles are redrawn only when m_46467_ is
        // a multiple of 4.
        if (level.m_46467_() % 4L != 0L) {
            return;
        }
        for (Cloud cloud : state.clouds) {
            render(level, cloud.point);
        }
    }

    /**
     * Each live cloud's box, inflated by 0.001, is queried and then filtered by contains, the same
     * test isInSmoke uses.
     */
    private static void refreshOccupants(ServerLevel level, SmokeState state) {
        Set<LivingEntity> current = new HashSet<>();
        for (Cloud cloud : state.clouds) {
            if (cloud.expiresAt <= level.m_46467_()) {
                continue;
            }
            current.addAll(level.m_6443_(
                    LivingEntity.class,
                    cloud.bounds().m_82400_(0.001),
                    entity -> cloud.contains(entity.m_20182_(), level.m_46467_())
            ));
        }

        // Re-evaluate both previous and current occupants so leavers get their modifier removed.
        Set<LivingEntity> toUpdate = new HashSet<>(state.affected);
        // affected is emptied first because tickEntity re-adds each entity still in smoke;
        // entities now in another level are cleared instead of ticked.
        state.affected.clear();
        toUpdate.addAll(current);
        for (LivingEntity entity : toUpdate) {
            if (entity.m_9236_() != level) {
                clearEntity(entity);
            } else {
                tickEntity(entity);
            }
        }
    }

    /**
     * Emits 75 f_123755_ particles around a spot 1.5 above the cloud's base point.
     */
    private static void render(ServerLevel level, Vec3 point) {
        level.m_8767_(ParticleTypes.f_123755_,
                point.f_82479_, point.f_82480_ + 1.5, point.f_82481_, 75, 1.1, 0.6, 1.1, 0.003);
    }

    /**
     * Counts only unexpired clouds, so the result can be below the list size until tickLevel
     * prunes.
     */
    public static int getActiveCloudCount(ServerLevel level) {
        SmokeState state = STATES.get(level);
        return state == null ? 0 : (int) state.clouds.stream()
                .filter(cloud -> cloud.expiresAt > level.m_46467_())
                .count();
    }

    /**
     * Drops the entity from affected in every level, so no later refreshOccupants revisits it.
     */
    public static void clearEntity(LivingEntity entity) {
        AttributeInstance followRange = entity.m_21051_(Attributes.f_22277_);
        if (followRange != null) {
            followRange.m_22120_(FOLLOW_RANGE_MODIFIER);
        }
        for (SmokeState state : STATES.values()) {
            state.affected.remove(entity);
        }
    }

    /**
     * Removes the player's clouds in every level and refreshes occupants so they lose the
     * modifier, then drops levels left without clouds.
     */
    public static void clearPlayer(ServerPlayer player) {
        for (Map.Entry<ServerLevel, SmokeState> entry : STATES.entrySet()) {
            SmokeState state = entry.getValue();
            state.clouds.removeIf(cloud -> cloud.owner.equals(player.m_20148_()));
            refreshOccupants(entry.getKey(), state);
        }
        STATES.entrySet().removeIf(entry -> entry.getValue().clouds.isEmpty());
    }

    /**
     * Removes the modifier from each entity in affected without re-checking any cloud.
     */
    public static void clearLevel(ServerLevel level) {
        SmokeState state = STATES.remove(level);
        if (state == null) {
            return;
        }
        for (LivingEntity entity : state.affected) {
            AttributeInstance followRange = entity.m_21051_(Attributes.f_22277_);
            if (followRange != null) {
                followRange.m_22120_(FOLLOW_RANGE_MODIFIER);
            }
        }
    }

    /**
     * clouds can hold expired entries until the next tickLevel; affected holds only entities that
     * tickEntity actually modified.
     */
    private static final class SmokeState {
        private final List<Cloud> clouds = new ArrayList<>();
        private final Set<LivingEntity> affected = new HashSet<>();
    }

    private record Cloud(UUID owner, Vec3 point, long expiresAt) {
        /**
         * Query box for refreshOccupants, matching the limits that contains checks.
         */
        private AABB bounds() {
            return new AABB(point.f_82479_ - 2.5, point.f_82480_, point.f_82481_ - 2.5,
                    point.f_82479_ + 2.5, point.f_82480_ + 3.0, point.f_82481_ + 2.5);
        }

        /**
         * Tests a single position, not the entity's box. For example, an x offset of 2.5 from the
         * point is inside and 2.6 is outside, and a y up to 0.001 below the base still counts.
         */
        private boolean contains(Vec3 position, long now) {
            return now < expiresAt
                    && Math.abs(position.f_82479_ - point.f_82479_) <= 2.5
                    && Math.abs(position.f_82481_ - point.f_82481_) <= 2.5
                    && position.f_82480_ >= point.f_82480_ - 0.001
                    && position.f_82480_ <= point.f_82480_ + 3.0;
        }
    }
}

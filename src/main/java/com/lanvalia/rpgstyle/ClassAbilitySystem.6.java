package com.lanvalia.rpgstyle;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Class-ability system. Drives the per-tick behaviour of active fighter, druid, warlock and rogue
 * abilities: charges, whirlwind slashes, leaf dances, defensive and vengeance effects, and warlock
 * curse and ritual handling.
 */
public final class ClassAbilitySystem {
    /**
     * These maps are keyed by player UUID, and each entry lives only as long as its ability runs.
     */
    private static final Map<UUID, DruidLeafDanceState> ACTIVE_DRUID_LEAF_DANCES = new HashMap<>();
    private static final Map<UUID, FighterWhirlwindSlashState> ACTIVE_FIGHTER_WHIRLWIND_SLASHES = new HashMap<>();
    private static final List<DarkRitualZone> ACTIVE_DARK_RITUAL_ZONES = new ArrayList<>();
    private static final Map<UUID, FighterChargeState> ACTIVE_FIGHTER_CHARGES = new HashMap<>();
    private static final Map<UUID, WarlockDecayAttack> WARLOCK_DECAY_ATTACKS = new HashMap<>();

    public static void tryTriggerFighterRampageKill(ServerPlayer player) {
        if (!isFighterJuggernautRampageActive(player)) {
            return;
        }

        MobEffectInstance fury = player.m_21124_(LanvaLiaMod.FURY.get());
        if (fury == null) {
            return;
        }

        // Fury is extended by 40 ticks at its current amplifier. Without an existing Fury there is
        // nothing to extend.
        player.m_7292_(new MobEffectInstance(LanvaLiaMod.FURY.get(), fury.m_19557_() + 40, fury.m_19564_(), false, true, true));
    }

    public static boolean isFighterVengeancePrimed(Player player) {
        return player.getPersistentData().m_128471_("LanvaLiaFighterVengeancePrimed");
    }

    public static void resetFighterVengeance(ServerPlayer player) {
        player.getPersistentData().m_128473_("LanvaLiaFighterVengeanceDamageTaken");
        player.getPersistentData().m_128473_("LanvaLiaFighterVengeancePrimed");
    }

    public static void enforceFighterDefensiveStanceMovement(LivingEntity entity) {
        if (!(entity instanceof Player player) || !isFighterDefensiveStanceActive(player)) {
            return;
        }

        // While Unstoppable is active only the second call below still runs, and the player's
        // motion is left intact.
        if (player instanceof net.minecraft.server.level.ServerPlayer serverPlayer && isFighterJuggernautUnstoppableActive(serverPlayer)) {
            entity.m_6858_(false);
            return;
        }

        Vec3 movement = entity.m_20184_();
        // Horizontal motion and upward motion are removed, but any downward value is kept so the
        // player can still fall.
        entity.m_20334_(0.0D, Math.min(0.0D, movement.f_82480_), 0.0D);
        entity.m_6858_(false);
    }

    public static void enforceFighterWhirlwindSlashMovement(LivingEntity entity) {
        if (!(entity instanceof Player player) || !isFighterWhirlwindSlashActive(player)) {
            return;
        }

        // Cyclone lets the player keep moving during the slash.
        if (player instanceof net.minecraft.server.level.ServerPlayer serverPlayer && isFighterJuggernautCycloneActive(serverPlayer)) {
            return;
        }

        Vec3 movement = entity.m_20184_();
        entity.m_20334_(0.0D, Math.min(0.0D, movement.f_82480_), 0.0D);
        entity.m_6858_(false);
    }

    public static void enforceFighterRiposteMovement(LivingEntity entity) {
        if (!(entity instanceof ServerPlayer player) || !isFighterRiposteActive(player) || isFighterJuggernautHaymakerActive(player)) {
            return;
        }

        double anchorX = player.getPersistentData().m_128459_("LanvaLiaFighterRiposteX");
        double anchorY = player.getPersistentData().m_128459_("LanvaLiaFighterRiposteY");
        double anchorZ = player.getPersistentData().m_128459_("LanvaLiaFighterRiposteZ");
        // The player is snapped back only when they have drifted, which avoids a teleport on every
        // tick.
        if (player.m_20275_(anchorX, anchorY, anchorZ) > 0.0001D) {
            player.m_6021_(anchorX, anchorY, anchorZ);
        }

        Vec3 movement = player.m_20184_();
        player.m_20334_(0.0D, Math.min(0.0D, movement.f_82480_), 0.0D);
        player.m_6858_(false);
        player.f_19864_ = true;
    }

    public static float applyVulnerableDamageMultiplier(LivingEntity target, float incomingDamage) {
        if (incomingDamage <= 0.0F || !target.m_21023_(LanvaLiaMod.VULNERABLE.get())) {
            return incomingDamage;
        }

        // Vulnerable raises incoming damage by 20%, for example 10 becomes 12. Zero or negative
        // damage is returned unchanged.
        return incomingDamage * 1.2F;
    }

    public static float applyMarkedDamageMultiplier(LivingEntity target, float incomingDamage) {
        if (incomingDamage <= 0.0F || !target.m_21023_(LanvaLiaMod.MARKED.get())) {
            return incomingDamage;
        }

        // Marked raises incoming damage by 70%, for example 10 becomes 17.
        return incomingDamage * 1.7F;
    }

    public static void tryApplyWarlockDecay(ServerPlayer player, LivingEntity target, DamageSource source) {
        if (PlayerClassState.getSelectedClass(player) != PlayerClass.WARLOCK
                || PlayerClassState.getClassLevel(player) < 2
                || !target.m_6084_()) {
            return;
        }

        ServerLevel level = level(player);
        long gameTime = level.m_46467_();
        // With no direct entity the player's own UUID is used, so a projectile hit and a melee
        // swing in the same tick are grouped as separate attacks.
        UUID directEntityId = source.m_7640_() != null ? source.m_7640_().m_20148_() : player.m_20148_();
        WarlockDecayAttack attack = WARLOCK_DECAY_ATTACKS.get(player.m_20148_());

        // Hits from the same direct entity in the same tick count as one attack
        if (attack == null || attack.gameTime != gameTime || !attack.directEntityId.equals(directEntityId)) {
            attack = new WarlockDecayAttack(gameTime, directEntityId);
            WARLOCK_DECAY_ATTACKS.put(player.m_20148_(), attack);
        }

        // The set keeps insertion order and ignores repeats, so hitting one mob twice in the same
        // tick still counts as one target. Decay only starts once a second distinct target joins,
        // and each later hit reapplies it to every target already collected.
        attack.targetIds.add(target.m_20148_());
        if (attack.targetIds.size() < 2) {
            return;
        }

        for (UUID targetId : attack.targetIds) {
            LivingEntity affected = findLivingEntity(level, targetId);
            if (affected == null || !affected.m_6084_()) {
                continue;
            }

            // Decay lasts 100 ticks. Hexblade at level 12 or higher also applies a 120-tick
            // Vulnerable.
            affected.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 100, getWarlockDecayAmplifier(player), false, true, true));
            if (PlayerClassState.getClassLevel(player) >= 12
                    && "hexblade".equals(PlayerClassState.getSelectedSubclassId(player))) {
                affected.m_7292_(new MobEffectInstance(LanvaLiaMod.VULNERABLE.get(), 120, 0, false, true, true));
            }
        }
    }

    public static void handleWarlockDarkRitualDeath(LivingEntity entity, Entity killer) {
        if (!(entity.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        for (DarkRitualZone zone : ACTIVE_DARK_RITUAL_ZONES) {
            if (!zone.level.m_46472_().equals(serverLevel.m_46472_())) {
                continue;
            }

            if (!zone.registerSacrifice(entity)) {
                continue;
            }

            if (killer instanceof ServerPlayer player && zone.ownerId.equals(player.m_20148_()) && isWarlockHexbladeRitualDaggerActive(player)) {
                player.m_7292_(new MobEffectInstance(LanvaLiaMod.SURGE.get(), 160, 0, false, true, true));
            }
            // A death counts toward at most one zone: the first zone in the same dimension that
            // accepts it.
            break;
        }
    }

    public static void triggerWarlockHexplagueDeath(LivingEntity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        MobEffectInstance doomed = entity.m_21124_(LanvaLiaMod.DOOMED.get());
        CompoundTag data = entity.getPersistentData();
        if (doomed == null || !data.m_128403_("LanvaLiaWarlockHexplagueOwner")) {
            return;
        }

        ServerPlayer owner = serverLevel.m_7654_().m_6846_().m_11259_(data.m_128342_("LanvaLiaWarlockHexplagueOwner"));
        if (owner == null || !isWarlockAttritionistHexplagueActive(owner)) {
            return;
        }

        // Spread the curse to the two closest mobs
        List<Mob> nearbyMobs = entity.m_9236_().m_6443_(Mob.class, entity.m_20191_().m_82400_(8.0D),
                mob -> mob.m_6084_() && mob != entity && mob.m_20280_(entity) <= 64.0D);
        nearbyMobs.sort(Comparator.comparingDouble(mob -> mob.m_20280_(entity)));
        for (int index = 0; index < Math.min(2, nearbyMobs.size()); index++) {
            Mob target = nearbyMobs.get(index);
            // The owner tag is written only when the effect was actually applied, so a spread mob
            // can pass the curse on again when it dies.
            if (target.m_7292_(new MobEffectInstance(LanvaLiaMod.DOOMED.get(), 60, doomed.m_19564_(), false, true, true))) {
                target.getPersistentData().m_128362_("LanvaLiaWarlockHexplagueOwner", owner.m_20148_());
            }
        }
    }

    public static void triggerRogueCloakAndDagger(ServerPlayer player) {
        if (PlayerClassState.getSelectedClass(player) != PlayerClass.ROGUE || PlayerClassState.getClassLevel(player) < 2) {
            return;
        }

        MobEffectInstance current = player.m_21124_(LanvaLiaMod.CLOAK_AND_DAGGER.get());
        // The effect amplifier holds stacks minus one. For example, amplifier 1 means 2 stacks,
        // this call makes 3 stacks, and the new amplifier is 2. Stacks never exceed 3.
        int currentStacks = current == null ? 0 : current.m_19564_() + 1;
        int updatedStacks = Math.min(3, currentStacks + 1);
        // Adding a stack keeps the remaining duration rather than refreshing it. Only the first
        // stack starts the 400-tick timer.
        int duration = current == null ? 400 : current.m_19557_();
        player.m_7292_(new MobEffectInstance(LanvaLiaMod.CLOAK_AND_DAGGER.get(), duration, updatedStacks - 1, false, true, true));
    }

    public static void maximizeRogueCloakAndDagger(ServerPlayer player) {
        // Amplifier 2 is the 3-stack cap used in triggerRogueCloakAndDagger, with a full 400-tick
        // duration.
        player.m_147215_(new MobEffectInstance(LanvaLiaMod.CLOAK_AND_DAGGER.get(), 400, 2, false, true, true), player);
    }

    private static final class WarlockDecayAttack {
        private final long gameTime;
        private final UUID directEntityId;
        private final Set<UUID> targetIds = new LinkedHashSet<>();

        private WarlockDecayAttack(long gameTime, UUID directEntityId) {
            this.gameTime = gameTime;
            this.directEntityId = directEntityId;
        }
    }

    private static final class FighterChargeState {
        private Vec3 direction;
        private double remainingDistance;
        private int ticksActive;
        private int windupTicksRemaining;
        private final boolean bullsRushActive;
        private final double anchorX;
        private final double anchorY;
        private final double anchorZ;
        private final Set<UUID> hitEntities = new HashSet<>();
        private final Set<UUID> draggedEntities = new HashSet<>();

        private FighterChargeState(Vec3 direction, double remainingDistance, int ticksActive, int windupTicksRemaining, boolean bullsRushActive, double anchorX, double anchorY, double anchorZ) {
            this.direction = direction;
            this.remainingDistance = remainingDistance;
            this.ticksActive = ticksActive;
            this.windupTicksRemaining = windupTicksRemaining;
            this.bullsRushActive = bullsRushActive;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
            this.anchorZ = anchorZ;
        }
    }

    private static final class DruidLeafDanceState {
        private final boolean autumnVeilActive;
        private final boolean twisterActive;
        private final Set<UUID> healedEntityIds = new HashSet<>();
        private int ticksActive;

        private DruidLeafDanceState(boolean autumnVeilActive, boolean twisterActive) {
            this.autumnVeilActive = autumnVeilActive;
            this.twisterActive = twisterActive;
        }
    }

    private static final class FighterWhirlwindSlashState {
        private final double anchorX;
        private final double anchorY;
        private final double anchorZ;
        private final boolean cycloneActive;
        private final int maxTicks;
        private final float damageMultiplier;
        private int ticksActive;

        private FighterWhirlwindSlashState(double anchorX, double anchorY, double anchorZ, boolean cycloneActive, int maxTicks, float damageMultiplier) {
            this.anchorX = anchorX;
            this.anchorY = anchorY;
            this.anchorZ = anchorZ;
            this.cycloneActive = cycloneActive;
            this.maxTicks = maxTicks;
            this.damageMultiplier = damageMultiplier;
        }
    }

    public static void tickFighterCharge(ServerPlayer player) {
        FighterChargeState chargeState = ACTIVE_FIGHTER_CHARGES.get(player.m_20148_());
        if (chargeState == null) {
            // Without in-memory state there is nothing to drive, so any leftover stored flags for
            // the charge are cleared.
            clearFighterChargeState(player);
            return;
        }

        if (!isFighterChargeActive(player)) {
            ACTIVE_FIGHTER_CHARGES.remove(player.m_20148_());
            clearFighterChargeState(player);
            return;
        }

        if (PlayerClassState.getSelectedClass(player) != PlayerClass.FIGHTER || PlayerClassState.getClassLevel(player) < 5 || PlayerClassState.getCurrentEnergy(player) < 15) {
            stopFighterCharge(player);
            return;
        }

        if (chargeState.remainingDistance <= 0.0D) {
            stopFighterCharge(player);
            return;
        }

        // During windup the player is held at the anchor point
        if (chargeState.windupTicksRemaining > 0) {
            chargeState.windupTicksRemaining--;
            if (player.m_20275_(chargeState.anchorX, chargeState.anchorY, chargeState.anchorZ) > 0.0001D) {
                player.m_6021_(chargeState.anchorX, chargeState.anchorY, chargeState.anchorZ);
            }
            Vec3 movement = player.m_20184_();
            player.m_20334_(0.0D, Math.min(0.0D, movement.f_82480_), 0.0D);
            player.m_6858_(false);
            player.f_19864_ = true;
            // With Bull's Rush the direction is re-read as windup ends, so the player can still
            // aim while held at the anchor.
            if (chargeState.windupTicksRemaining == 0 && chargeState.bullsRushActive) {
                chargeState.direction = getHorizontalLook(player);
            }
            return;
        }

        chargeState.ticksActive++;
        // Movement lasts at most 10 ticks after windup. At up to 1.35 per tick this caps travel at
        // about 13.5 blocks, whatever distance remains.
        if (chargeState.ticksActive > 10) {
            stopFighterCharge(player);
            return;
        }

        Vec3 start = player.m_20182_();
        AABB startBounds = player.m_20191_();
        Vec3 movementStep = chargeState.direction.m_82490_(Math.min(1.35D, chargeState.remainingDistance));
        double preservedYVelocity = Math.min(0.0D, player.m_20184_().f_82480_);
        player.m_20334_(movementStep.f_82479_, preservedYVelocity, movementStep.f_82481_);
        player.m_6478_(MoverType.SELF, movementStep);

        Vec3 end = player.m_20182_();
        AABB sweepBounds = startBounds.m_82367_(player.m_20191_()).m_82400_(0.45D);
        for (LivingEntity target : player.m_9236_().m_6443_(LivingEntity.class, sweepBounds, entity -> entity.m_6084_() && entity != player)) {
            // Each entity is hit at most once per charge, even if it stays inside the sweep box on
            // later ticks.
            if (!chargeState.hitEntities.add(target.m_20148_())) {
                continue;
            }

            float damage = (float) (getHeldWeaponDamage(player) * 1.3F);
            if (!target.m_6469_(player.m_269291_().m_269075_(player), damage)) {
                continue;
            }

            // Bull's Rush targets are carried along with the charge instead of being knocked back.
            if (chargeState.bullsRushActive) {
                chargeState.draggedEntities.add(target.m_20148_());
            } else {
                target.m_147240_(2.4D, player.m_20185_() - target.m_20185_(), player.m_20189_() - target.m_20189_());
            }

            // Every landed hit costs 15 energy, the same minimum checked at the top of this
            // method. Returning here skips dragging and the distance update because the charge has
            // already stopped.
            int remainingEnergy = Math.max(0, PlayerClassState.getCurrentEnergy(player) - 15);
            PlayerClassState.setCurrentEnergy(player, remainingEnergy);
            if (remainingEnergy < 15) {
                player.f_19864_ = true;
                stopFighterCharge(player);
                return;
            }
        }

        if (chargeState.bullsRushActive && !chargeState.draggedEntities.isEmpty()) {
            Iterator<UUID> draggedIterator = chargeState.draggedEntities.iterator();
            while (draggedIterator.hasNext()) {
                UUID entityId = draggedIterator.next();
                Entity draggedEntity = level(player).m_8791_(entityId);
                if (!(draggedEntity instanceof LivingEntity draggedTarget) || !draggedTarget.m_6084_()) {
                    // Targets that are gone or dead are dropped so they are not looked up again on
                    // later ticks.
                    draggedIterator.remove();
                    continue;
                }

                draggedTarget.m_20334_(movementStep.f_82479_, Math.min(0.0D, draggedTarget.m_20184_().f_82480_), movementStep.f_82481_);
                draggedTarget.m_6478_(MoverType.SELF, movementStep);
                draggedTarget.f_19864_ = true;
            }
        }

        player.m_6858_(false);
        player.f_19864_ = true;

        double movedDistance = start.m_82554_(end);
        chargeState.remainingDistance = Math.max(0.0D, chargeState.remainingDistance - movedDistance);

        // A move that falls short of the requested step by more than 0.0001 is treated as blocked
        // by terrain. A move under 0.05 counts as stalled, and both end the charge.
        boolean collided = movedDistance + 0.0001D < movementStep.m_82553_();
        if (collided || movedDistance < 0.05D || chargeState.remainingDistance <= 0.0D) {
            stopFighterCharge(player);
        }
    }

    public static void tickFighterWhirlwindSlash(ServerPlayer player) {
        FighterWhirlwindSlashState whirlwindState = ACTIVE_FIGHTER_WHIRLWIND_SLASHES.get(player.m_20148_());
        if (whirlwindState == null) {
            clearFighterWhirlwindSlashState(player);
            return;
        }

        if (!isFighterWhirlwindSlashActive(player)) {
            ACTIVE_FIGHTER_WHIRLWIND_SLASHES.remove(player.m_20148_());
            clearFighterWhirlwindSlashState(player);
            return;
        }

        if (PlayerClassState.getSelectedClass(player) != PlayerClass.FIGHTER || PlayerClassState.getClassLevel(player) < 6 || !player.m_6084_()) {
            stopFighterWhirlwindSlash(player);
            return;
        }

        whirlwindState.ticksActive++;
        // maxTicks is fixed when the slash starts. The tick that goes past it stops the slash
        // before any damage is dealt.
        if (whirlwindState.ticksActive > whirlwindState.maxTicks) {
            stopFighterWhirlwindSlash(player);
            return;
        }

        if (!whirlwindState.cycloneActive && player.m_20275_(whirlwindState.anchorX, whirlwindState.anchorY, whirlwindState.anchorZ) > 0.0001D) {
            player.m_6021_(whirlwindState.anchorX, whirlwindState.anchorY, whirlwindState.anchorZ);
        }

        if (whirlwindState.cycloneActive) {
            // Cyclone reapplies a 5-tick effect every tick and skips the anchor, so the player can
            // move. The effect lapses shortly after the slash ends.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 5, 1, false, true, true));
        } else {
            Vec3 movement = player.m_20184_();
            player.m_20334_(0.0D, Math.min(0.0D, movement.f_82480_), 0.0D);
            player.m_6858_(false);
            pullWhirlwindSlashTargets(player, whirlwindState);
        }
        renderWhirlwindSlashParticles(level(player), player, whirlwindState.ticksActive);

        // Damage is dealt on the first tick and every 10 ticks after
        if ((whirlwindState.ticksActive - 1) % 10 == 0) {
            float damage = (float) (getHeldWeaponDamage(player) * whirlwindState.damageMultiplier);
            damageWhirlwindSlashTargets(player, whirlwindState, damage);
        }

        if (!whirlwindState.cycloneActive) {
            player.f_19864_ = true;
        }
    }

    public static void tickDruidLeafDance(ServerPlayer player) {
        DruidLeafDanceState leafDanceState = ACTIVE_DRUID_LEAF_DANCES.get(player.m_20148_());
        if (leafDanceState == null) {
            return;
        }

        // Leaf dance keeps no stored flags, so dropping the map entry is enough to end it.
        if (PlayerClassState.getSelectedClass(player) != PlayerClass.DRUID || PlayerClassState.getClassLevel(player) < 6 || !player.m_6084_()) {
            ACTIVE_DRUID_LEAF_DANCES.remove(player.m_20148_());
            return;
        }

        leafDanceState.ticksActive++;
        if (leafDanceState.ticksActive > 40) {
            ACTIVE_DRUID_LEAF_DANCES.remove(player.m_20148_());
            return;
        }

        // The step follows the full look vector including its vertical part. At 0.7 per tick over
        // at most 40 ticks, that is up to 28 blocks.
        Vec3 direction = player.m_20154_().m_82541_();
        Vec3 movementStep = direction.m_82490_(0.7D);
        player.m_20334_(movementStep.f_82479_, movementStep.f_82480_, movementStep.f_82481_);
        player.m_6478_(MoverType.SELF, movementStep);
        renderLeafDanceParticles(level(player), player, leafDanceState.ticksActive);

        // 4.0 is 2 squared, matching the 2-block box inflation around the player.
        double radiusSqr = 4.0D;
        List<LivingEntity> nearbyTargets = player.m_9236_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(2.0D),
                entity -> entity.m_6084_() && entity != player && entity.m_20280_(player) <= radiusSqr);
        // Twister moves nearby targets by the same step as the player, so they travel with the
        // dance.
        if (leafDanceState.twisterActive) {
            for (LivingEntity target : nearbyTargets) {
                target.m_20334_(movementStep.f_82479_, movementStep.f_82480_, movementStep.f_82481_);
                target.m_6478_(MoverType.SELF, movementStep);
                target.f_19864_ = true;
            }
        }

        // Autumn Veil heals once per newly touched entity instead of dealing damage
        if (leafDanceState.autumnVeilActive) {
            for (LivingEntity target : nearbyTargets) {
                if (leafDanceState.healedEntityIds.add(target.m_20148_())) {
                    player.m_5634_(2.0F);
                }
            }
        } else if (leafDanceState.ticksActive % 3 == 0) {
            // For example, a weapon damage of 7 gives 4 + 0.7 = 4.7 per hit, dealt every third
            // tick.
            float damage = 4.0F + (float) getHeldWeaponDamage(player) * 0.1F;
            for (LivingEntity target : nearbyTargets) {
                hurtWithDruidActiveSkill(player, target, damage);
            }
        }

        player.m_6858_(false);
        player.f_19864_ = true;
    }

    public static float applyFighterDefensiveStance(ServerPlayer player, float incomingDamage) {
        if (incomingDamage <= 0.0F || !isFighterDefensiveStanceActive(player) || isFighterSamuraiPatienceActive(player)) {
            return incomingDamage;
        }

        // Each hit taken in the stance costs 7 energy, and the damage itself is passed through
        // unchanged. The stance ends at 6 or less, once another hit can no longer be paid in full.
        int remainingEnergy = Math.max(0, PlayerClassState.getCurrentEnergy(player) - 7);
        PlayerClassState.setCurrentEnergy(player, remainingEnergy);
        if (remainingEnergy <= 6) {
            stopFighterDefensiveStance(player, true);
        }
        return incomingDamage;
    }

    public static void trackFighterVengeanceDamage(ServerPlayer player, float incomingDamage) {
        if (incomingDamage <= 0.0F || PlayerClassState.getSelectedClass(player) != PlayerClass.FIGHTER || PlayerClassState.getClassLevel(player) < 7) {
            return;
        }

        // Damage adds up across hits until resetFighterVengeance clears it. At 5 or more the
        // player is primed, and outgoing damage is multiplied by 1.5 until the reset.
        float updatedDamageTaken = player.getPersistentData().m_128457_("LanvaLiaFighterVengeanceDamageTaken") + incomingDamage;
        player.getPersistentData().m_128350_("LanvaLiaFighterVengeanceDamageTaken", updatedDamageTaken);
        if (updatedDamageTaken >= 5.0F) {
            player.getPersistentData().m_128379_("LanvaLiaFighterVengeancePrimed", true);
        }
    }

    public static float applyFighterVengeanceDamage(ServerPlayer player, float outgoingDamage) {
        if (outgoingDamage <= 0.0F || !isFighterVengeancePrimed(player)) {
            return outgoingDamage;
        }
        return outgoingDamage * 1.5F;
    }
}

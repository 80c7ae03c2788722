package com.lanvalia.rpgstyle;

import java.util.ArrayList;
import java.util.Comparator;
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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;

import org.joml.Vector3f;

public final class ClassAbilitySystem {
    /**
     * Dust colour is given as RGB in the 0 to 1 range, here a strong red, with particle scale 1.0.
     * The same instance is reused for every Sever particle.
     */
    private static final DustParticleOptions HUNTER_SEVER_PARTICLE = new DustParticleOptions(new Vector3f(0.92F, 0.2F,
            0.2F), 1.0F);

    /**
     * These collections are static, so they are shared by every player on the server. The maps are
     * keyed by player UUID, so each player has at most one charge and one whirlwind. Entries leave
     * the maps only through their stop methods.
     */
    private static final Map<UUID, FighterWhirlwindSlashState> ACTIVE_FIGHTER_WHIRLWIND_SLASHES = new HashMap<>();
    private static final List<MageProjectionDecoy> ACTIVE_MAGE_PROJECTION_DECOYS = new ArrayList<>();
    private static final List<RogueDeceiveDecoy> ACTIVE_ROGUE_DECEIVE_DECOYS = new ArrayList<>();
    private static final List<RogueShadowSubstitutionDecoy> ACTIVE_ROGUE_SHADOW_SUBSTITUTION_DECOYS = new ArrayList<>();
    private static final List<MageMagicMissile> ACTIVE_MAGE_MAGIC_MISSILES = new ArrayList<>();
    private static final Map<UUID, FighterChargeState> ACTIVE_FIGHTER_CHARGES = new HashMap<>();

    /**
     * Per-player charge progress. Both UUID sets ignore duplicates, so an entity is recorded at
     * most once per charge. Only direction can be replaced after construction; the anchor and the
     * Bull's Rush flag are fixed.
     */
    private static final class FighterChargeState {
        private Vec3 direction;
        private final boolean bullsRushActive;
        private final double anchorX;
        private final double anchorY;
        private final double anchorZ;
        private final Set<UUID> hitEntities = new HashSet<>();
        private final Set<UUID> draggedEntities = new HashSet<>();
        private int ticksActive;
        private int windupTicksRemaining;
        private double remainingDistance;

        private FighterChargeState(Vec3 direction, double remainingDistance, int ticksActive,
                int windupTicksRemaining, boolean bullsRushActive, double anchorX, double anchorY, double anchorZ) {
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

    private static final class FighterWhirlwindSlashState {
        private final double anchorX;
        private final double anchorY;
        private final double anchorZ;
        private final boolean cycloneActive;
        private final int maxTicks;
        private final float damageMultiplier;
        private int ticksActive;

        private FighterWhirlwindSlashState(double anchorX, double anchorY, double anchorZ, boolean cycloneActive,
                int maxTicks, float damageMultiplier) {
            this.anchorX = anchorX;
            this.anchorY = anchorY;
            this.anchorZ = anchorZ;
            this.cycloneActive = cycloneActive;
            this.maxTicks = maxTicks;
            this.damageMultiplier = damageMultiplier;
        }
    }

    private static void tryUseFighterHaymaker(ServerPlayer player) {
        LivingEntity target = findAimedTarget(player, 3.0D);
        // Haymaker only lands on a target that is already wounded.
        if (target == null || target.m_21223_() >= target.m_21233_()) {
            player.m_5661_(Component.m_237115_("message.lanvalia.haymaker_no_target"), true);
            return;
        }

        // The Vengeance and Riposte state is cleared before the hit lands, so any effect of that
        // hit starts from a reset state.
        resetFighterVengeance(player);
        clearFighterRiposteState(player);

        PlayerClassState.setCurrentEnergy(player, PlayerClassState.getCurrentEnergy(player) - 10);
        // Haymaker shares the "fighter_riposte" cooldown key: 200 ticks, or 10 s at the 20 ticks
        // per second used for the cooldown messages.
        PlayerClassState.setCooldownTicks(player, "fighter_riposte", 200);
        markFighterDisciplineActivity(player);

        // Damage is 2.2 times the held weapon damage, for example 7 becomes 15.4.
        float damage = (float) (getHeldWeaponDamage(player) * 2.2F);
        DamageSource source = player.m_269291_().m_269075_(player);
        target.m_6469_(source, damage);
        target.m_147240_(2.4D, player.m_20185_() - target.m_20185_(), player.m_20189_() - target.m_20189_());

        Vec3 motion = target.m_20184_();
        // Only the vertical component is raised, to at least 0.25. For example, -0.08 becomes 0.25
        // while 0.4 is kept; horizontal motion is untouched.
        target.m_20334_(motion.f_82479_, Math.max(motion.f_82480_, 0.25D), motion.f_82481_);
        target.f_19864_ = true;

        applyFrightenedAroundPlayer(player, 10.0D, 100);
    }

    private static void stopFighterDefensiveStance(ServerPlayer player, boolean applyCooldown) {
        if (!isFighterDefensiveStanceActive(player)) {
            return;
        }

        // This is read before the stance state is cleared, so the check sees the stance as it was.
        // When it is true, the cooldown applies even if the caller passed false.
        boolean shouldApplyCooldown = applyCooldown || isFighterSamuraiPatienceActive(player);
        clearFighterDefensiveStanceState(player);
        player.m_21195_(MobEffects.f_19606_);
        player.m_21195_(LanvaLiaMod.PATIENCE.get());
        if (shouldApplyCooldown) {
            PlayerClassState.setCooldownTicks(player, "fighter_defensive_stance", 200);
        }
    }

    private static void clearFighterDefensiveStanceState(ServerPlayer player) {
        player.getPersistentData().m_128473_("LanvaLiaFighterDefensiveStanceActive");
        player.getPersistentData().m_128473_("LanvaLiaFighterDefensiveStanceX");
        player.getPersistentData().m_128473_("LanvaLiaFighterDefensiveStanceY");
        player.getPersistentData().m_128473_("LanvaLiaFighterDefensiveStanceZ");
        clearFighterPatienceTarget(player);
    }

    private static void stopFighterCharge(ServerPlayer player) {
        // The entry is removed first, so a second stop call finds no state and skips the fling.
        FighterChargeState state = ACTIVE_FIGHTER_CHARGES.remove(player.m_20148_());
        if (state != null && state.bullsRushActive) {
            // Bull's Rush flings every dragged target onward in the charge direction.
            for (UUID targetId : state.draggedEntities) {
                Entity entity = level(player).m_8791_(targetId);
                // Dragged entities that can no longer be found or are not alive are skipped.
                if (entity instanceof LivingEntity target && target.m_6084_()) {
                    // This uses the charge direction, not the target's own motion. A direction of
                    // (1, 0, 0) gives an x speed of 2.8, and vertical speed is kept but raised to
                    // at least 0.35.
                    Vec3 motion = state.direction.m_82490_(2.8D);
                    target.m_20334_(motion.f_82479_, Math.max(target.m_20184_().f_82480_, 0.35D), motion.f_82481_);
                    target.f_19864_ = true;
                }
            }
        }
        clearFighterChargeState(player);
        Vec3 motion = player.m_20184_();
        // Horizontal motion is zeroed and upward motion dropped, while a fall already in progress
        // is kept. For example, y 0.4 becomes 0 and y -0.3 stays.
        player.m_20334_(0.0D, Math.min(0.0D, motion.f_82480_), 0.0D);
        player.f_19864_ = true;
    }

    private static void stopFighterWhirlwindSlash(ServerPlayer player) {
        // This is read before the whirlwind state is cleared, so the check runs against the state
        // as it was.
        boolean patientWhirlwind = isFighterSamuraiSpinjutsuActive(player);
        FighterWhirlwindSlashState state = ACTIVE_FIGHTER_WHIRLWIND_SLASHES.remove(player.m_20148_());
        clearFighterWhirlwindSlashState(player);
        // Only an active cyclone keeps its momentum. A missing state entry still stops the player.
        if (state == null || !state.cycloneActive) {
            Vec3 motion = player.m_20184_();
            player.m_20334_(0.0D, Math.min(0.0D, motion.f_82480_), 0.0D);
            player.f_19864_ = true;
        }
        if (patientWhirlwind && player.m_6084_()) {
            // Surge lasts 100 ticks at amplifier 0, and only a living player receives it.
            player.m_7292_(new MobEffectInstance(LanvaLiaMod.SURGE.get(), 100, 0, false, true, true));
        }
    }

    private static void clearFighterChargeState(ServerPlayer player) {
        player.getPersistentData().m_128473_("LanvaLiaFighterChargeActive");
    }

    private static void clearFighterWhirlwindSlashState(ServerPlayer player) {
        player.getPersistentData().m_128473_("LanvaLiaFighterWhirlwindSlashActive");
    }

    private static void clearFighterRiposteState(ServerPlayer player) {
        player.getPersistentData().m_128473_("LanvaLiaFighterRiposteActiveUntil");
        player.getPersistentData().m_128473_("LanvaLiaFighterRiposteX");
        player.getPersistentData().m_128473_("LanvaLiaFighterRiposteY");
        player.getPersistentData().m_128473_("LanvaLiaFighterRiposteZ");
    }

    public static void triggerFighterRiposte(ServerPlayer player, LivingEntity attacker) {
        if (!isFighterRiposteActive(player)) {
            return;
        }

        // This is read before the riposte state is cleared.
        boolean samuraiRiposte = isFighterSamuraiMasteryActive(player);
        // The riposte is consumed on any trigger, even when the attacker is null or the player,
        // since clearing comes before that check.
        clearFighterRiposteState(player);
        if (attacker == null || attacker == player) {
            return;
        }

        if (samuraiRiposte) {
            attacker.m_147240_(4.0D, player.m_20185_() - attacker.m_20185_(),
                    player.m_20189_() - attacker.m_20189_());
            Vec3 motion = attacker.m_20184_();
            attacker.m_20334_(motion.f_82479_, Math.max(motion.f_82480_, 0.3D), motion.f_82481_);
            attacker.f_19864_ = true;
            // The four mastery cooldowns are reset first; Riposte then gets its own 200-tick
            // cooldown, which the reset does not touch.
            resetFighterMasteryCooldowns(player);
            PlayerClassState.setCooldownTicks(player, "fighter_riposte", 200);
            player.m_5496_(SoundEvents.f_11871_, 0.8F, 1.8F);
            return;
        }

        // Without the Samurai mastery, the attacker is only Dazed for 20 ticks (1 s).
        attacker.m_7292_(new MobEffectInstance(LanvaLiaMod.DAZED.get(), 20, 0, false, true, true));
    }

    private static void resetFighterMasteryCooldowns(ServerPlayer player) {
        PlayerClassState.setCooldownTicks(player, "fighter_surge", 0);
        PlayerClassState.setCooldownTicks(player, "fighter_defensive_stance", 0);
        // The keys must match exactly, spelling included, the keys used wherever these cooldowns
        // are set.
        PlayerClassState.setCooldownTicks(player, "fighter_charrrge", 0);
        PlayerClassState.setCooldownTicks(player, "fighter_whirlwind_slash", 0);
    }

    private static void tryUseHunterSever(ServerPlayer player) {
        // The checks run in order: level, cooldown, energy, then Hidden Blade destination. Nothing
        // is spent or revealed until all of them pass.
        if (PlayerClassState.getClassLevel(player) < 6) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked",
                    new Object[] { Component.m_237115_("skill.lanvalia.hunter.sever") }), true);
            return;
        }

        int remainingCooldownTicks = PlayerClassState.getCooldownTicks(player, "hunter_sever");
        if (remainingCooldownTicks > 0) {
            // Ticks are turned into seconds, so 400 shows as "20.0". Locale.ROOT keeps the decimal
            // point the same whatever the server locale.
            float remainingSeconds = remainingCooldownTicks / 20.0F;
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_cooldown",
                    new Object[] { Component.m_237115_("skill.lanvalia.hunter.sever"),
                            String.format(Locale.ROOT, "%.1f", remainingSeconds) }),
                    true);
            return;
        }

        boolean augmentActive = HostageEffect.isAugmentActive(player);
        boolean hiddenBladeActive = isHunterGloomstalkerHiddenBladeActive(player);
        int severEnergyCost = 25;
        if (PlayerClassState.getCurrentEnergy(player) < severEnergyCost) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_not_enough_energy",
                    new Object[] { Component.m_237115_("skill.lanvalia.hunter.sever"), severEnergyCost }), true);
            return;
        }

        Vec3 hiddenBladeDestination = hiddenBladeActive ? findHunterHiddenBladeDestination(player) : null;
        if (hiddenBladeActive && hiddenBladeDestination == null) {
            player.m_5661_(Component.m_237115_("message.lanvalia.hidden_blade.blocked"), true);
            return;
        }

        ShroudedEffect.reveal(player);
        if (hiddenBladeActive) {
            Vec3 origin = player.m_20182_();
            player.m_8999_(player.m_284548_(), hiddenBladeDestination.f_82479_, hiddenBladeDestination.f_82480_,
                    hiddenBladeDestination.f_82481_, player.m_146908_(), player.m_146909_());
            player.m_20256_(Vec3.f_82478_);
            player.f_19864_ = true;
            player.f_19789_ = 0.0F;
            level(player).m_8767_(ParticleTypes.f_123759_, origin.f_82479_, origin.f_82480_ + 0.9D,
                    origin.f_82481_, 12, 0.2D, 0.4D, 0.2D, 0.03D);
            level(player).m_5594_(null, player.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 0.6F, 1.2F);
            // Ring of particles around the landing spot.
            for (int i = 0; i < 36; i++) {
                // The step is PI/18, or 10 degrees, so 36 points close a full circle of radius 2.
                double angle = i * Math.PI / 18.0D;
                level(player).m_8767_(HUNTER_SEVER_PARTICLE,
                        hiddenBladeDestination.f_82479_ + Math.cos(angle) * 2.0D,
                        hiddenBladeDestination.f_82480_ + 0.9D,
                        hiddenBladeDestination.f_82481_ + Math.sin(angle) * 2.0D,
                        1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        } else {
            renderHunterSeverParticles(level(player), player, HUNTER_SEVER_PARTICLE);
        }

        List<LivingEntity> targets = hiddenBladeActive
                ? findHunterHiddenBladeTargets(player)
                : findHunterSeverTargets(player);
        boolean frightenedTriggered = false;
        // The augment trades damage for ignoring the threshold: 1.0 times weapon damage instead of
        // 2.5.
        float damage = (float) (getHeldWeaponDamage(player) * (augmentActive ? 1.0F : 2.5F));
        // With the augment or Hidden Blade, the cost and the full 400-tick cooldown are set before
        // any hit. This lets each Hidden Blade kill below subtract from it.
        if (augmentActive || hiddenBladeActive) {
            PlayerClassState.setCurrentEnergy(player, PlayerClassState.getCurrentEnergy(player) - severEnergyCost);
            PlayerClassState.setCooldownTicks(player, "hunter_sever", 400);
        }

        for (LivingEntity target : targets) {
            boolean weakened = target.m_21023_(LanvaLiaMod.FATAL_OPENING.get());
            // Without the augment, only targets below the health threshold can be severed.
            double finishThreshold = weakened ? 0.45D : 0.3F;
            if (!augmentActive && target.m_21223_() > target.m_21233_() * finishThreshold) {
                continue;
            }

            // This is captured before the hit, so targets that were already dead do not count as
            // kills.
            boolean wasAlive = target.m_6084_();
            float pendingSeverDamage = damage;
            if (!augmentActive && weakened) {
                // Against a Fatal Opening target without the augment, the multiplier rises to
                // 3.25.
                pendingSeverDamage = (float) (getHeldWeaponDamage(player) * 3.25F);
            }
            DamageSource source = player.m_269291_().m_269075_(player);
            boolean hit = target.m_6469_(source, pendingSeverDamage);
            if (hit && augmentActive && target.m_6084_()) {
                // Hostage lasts 200 ticks and is only applied if the target survived the hit.
                target.m_7292_(new MobEffectInstance(LanvaLiaMod.HOSTAGE.get(), 200));
            }
            if (hit && wasAlive && !target.m_6084_()) {
                frightenedTriggered = true;
                if (hiddenBladeActive) {
                    int remaining = PlayerClassState.getCooldownTicks(player, "hunter_sever");
                    // Each Hidden Blade kill takes off 60 ticks, never going below 0. For example,
                    // 400 becomes 340, then 280.
                    PlayerClassState.setCooldownTicks(player, "hunter_sever", Math.max(0, remaining - 60));
                }
            }
        }

        // A plain Sever is charged after the loop, even when no target met the threshold.
        if (!augmentActive && !hiddenBladeActive) {
            PlayerClassState.setCurrentEnergy(player, PlayerClassState.getCurrentEnergy(player) - severEnergyCost);
            PlayerClassState.setCooldownTicks(player, "hunter_sever", 400);
        }

        if (!augmentActive && frightenedTriggered) {
            applyHunterSeverFrightened(player);
        }
    }

    private static void tryUseMageArcaneSpark(ServerPlayer player) {
        Component abilityName = Component.m_237115_("skill.lanvalia.mage.arcane_spark");
        if (PlayerClassState.getClassLevel(player) < 1) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked",
                    new Object[] { abilityName }), true);
            return;
        }

        int remainingCooldownTicks = PlayerClassState.getCooldownTicks(player, "mage_arcane_spark");
        if (remainingCooldownTicks > 0) {
            float remainingSeconds = remainingCooldownTicks / 20.0F;
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_cooldown",
                    new Object[] { abilityName, String.format(Locale.ROOT, "%.1f", remainingSeconds) }), true);
            return;
        }

        // The final cost comes from a base of 20 and is also handed to each missile.
        int energyCost = getMageSkillEnergyCost(player, 20);
        if (!canPayMageSkillEnergyCost(player, abilityName, energyCost)) {
            return;
        }

        if (isMageConjurerMagicMissilesActive(player)) {
            List<Mob> magicMissileTargets = findMageMagicMissileTargets(player);
            // No energy is spent when there is no target in range.
            if (magicMissileTargets.isEmpty()) {
                player.m_5661_(Component.m_237115_("message.lanvalia.magic_missiles_no_target"), true);
                return;
            }

            spendMageSkillEnergy(player, energyCost);
            // Missiles start 0.35 blocks ahead of the eye along the horizontal look.
            Vec3 start = player.m_146892_().m_82549_(getHorizontalLook(player).m_82490_(0.35D));
            for (Mob target : assignMageMagicMissileTargets(magicMissileTargets)) {
                ACTIVE_MAGE_MAGIC_MISSILES.add(new MageMagicMissile(level(player), player.m_20148_(),
                        target.m_20148_(), start, energyCost));
            }
            PlayerClassState.setCooldownTicks(player, "mage_arcane_spark", 200);
            return;
        }

        if (isMageBattlemageArcaneSlashActive(player)) {
            float slashDamage = (float) (getHeldWeaponDamage(player) * 1.2F);
            spendMageSkillEnergy(player, energyCost);
            spawnMageArcaneSlashParticles(level(player), player);
            for (LivingEntity target : findMageArcaneSlashTargets(player)) {
                DamageSource source = player.m_269291_().m_269075_(player);
                target.m_6469_(source, slashDamage);
                target.m_20254_(7);
                target.m_147240_(2.2D, player.m_20185_() - target.m_20185_(),
                        player.m_20189_() - target.m_20189_());
            }
            PlayerClassState.setCooldownTicks(player, "mage_arcane_spark", 200);
            return;
        }

        LivingEntity target = findAimedTarget(player, 3.0D);
        if (target == null) {
            player.m_5661_(Component.m_237115_("message.lanvalia.arcane_spark_no_target"), true);
            return;
        }

        int level = PlayerClassState.getClassLevel(player);
        // This uses integer division: level 1 gives 5 and level 5 gives 5 + 2 * 2 = 9. The power
        // multiplier is applied after that.
        float damage = 5.0F + (level / 2) * 2.0F;
        damage *= (float) PlayerClassState.getAbilityPowerMultiplier(player);
        spendMageSkillEnergy(player, energyCost);
        spawnArcaneSparkParticles(level(player), target);
        hurtWithMageSkill(player, target, damage, 0, energyCost);
        target.m_20254_(5);
        PlayerClassState.setCooldownTicks(player, "mage_arcane_spark", 200);
    }

    private static List<Mob> findMageMagicMissileTargets(ServerPlayer player) {
        // This is 12 squared. The box is inflated by 12, and the distance test trims its corners
        // to a sphere.
        double rangeSq = 144.0D;
        List<Mob> found = new ArrayList<>();
        for (Mob mob : player.m_9236_().m_6443_(Mob.class, player.m_20191_().m_82400_(12.0D),
                entity -> entity.m_6084_() && isHostileMob(entity) && entity.m_20280_(player) <= rangeSq)) {
            found.add(mob);
        }
        // Nearest targets first, at most four.
        found.sort(Comparator.comparingDouble(player::m_20280_));
        if (found.size() > 4) {
            return new ArrayList<>(found.subList(0, 4));
        }
        return found;
    }

    /**
     * The caller guarantees 1 to 4 targets; an empty list would divide by zero. With 3 targets the
     * shots are 2, 1, 1, and a single target takes all 4.
     */
    private static List<Mob> assignMageMagicMissileTargets(List<Mob> targets) {
        // Spreads the four missiles as evenly as possible, nearer targets taking the extra ones.
        List<Mob> assignedTargets = new ArrayList<>(4);
        int baseShots = 4 / targets.size();
        int remainder = 4 % targets.size();
        for (int targetIndex = 0; targetIndex < targets.size(); targetIndex++) {
            int shots = baseShots + (targetIndex < remainder ? 1 : 0);
            for (int shot = 0; shot < shots; shot++) {
                assignedTargets.add(targets.get(targetIndex));
            }
        }
        return assignedTargets;
    }

    private static void tryUseMageWink(ServerPlayer player) {
        Component abilityName = Component.m_237115_("skill.lanvalia.mage.wink");
        if (PlayerClassState.getClassLevel(player) < 3) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked",
                    new Object[] { abilityName }), true);
            return;
        }

        int remainingCooldownTicks = PlayerClassState.getCooldownTicks(player, "mage_wink");
        if (remainingCooldownTicks > 0) {
            float remainingSeconds = remainingCooldownTicks / 20.0F;
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_cooldown",
                    new Object[] { abilityName, String.format(Locale.ROOT, "%.1f", remainingSeconds) }), true);
            return;
        }

        int energyCost = getMageSkillEnergyCost(player, 10);
        if (!canPayMageSkillEnergyCost(player, abilityName, energyCost)) {
            return;
        }

        boolean projectionActive = isMageConjurerProjectionActive(player);
        Vec3 origin = player.m_20182_();
        // Projection doubles the range, from 5 to 10.
        Vec3 destination = findMageWinkDestination(player, projectionActive ? 10.0D : 5.0D);
        // Energy is spent only after a destination has been chosen.
        spendMageSkillEnergy(player, energyCost);
        player.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
        // Projection returns early, so Puffwink, the wink ticks and the aggro clearing never run
        // for it.
        if (projectionActive) {
            spawnMageProjectionDecoy(player, origin);
            PlayerClassState.setCooldownTicks(player, "mage_wink", 100);
            return;
        }
        if (isMageBattlemagePuffwinkActive(player)) {
            // This is 2 squared, matching the 2-block inflation of the landing box.
            double knockbackRadiusSq = 4.0D;
            AABB landingArea = player.m_20191_().m_82400_(2.0D);
            for (LivingEntity target : player.m_9236_().m_6443_(LivingEntity.class, landingArea,
                    entity -> entity.m_6084_() && entity != player && entity.m_20280_(player) <= knockbackRadiusSq)) {
                target.m_147240_(1.9D,
                        player.m_20185_() - target.m_20185_(),
                        player.m_20189_() - target.m_20189_());
            }
        }
        player.getPersistentData().m_128405_("LanvaLiaMageWinkTicks", 10);

        // Nearby hostile mobs lose track of the player after the wink.
        for (Mob mob : player.m_9236_().m_6443_(Mob.class, player.m_20191_().m_82400_(32.0D),
                entity -> entity.m_6084_() && isHostileMob(entity))) {
            clearHiddenAggro(mob, player);
        }

        // The cooldown is 100 ticks (5 s), the same as on the projection path.
        PlayerClassState.setCooldownTicks(player, "mage_wink", 100);
    }

    private static void spawnMageProjectionDecoy(ServerPlayer player, Vec3 originalPosition) {
        // Any earlier projection decoy of this player is cleared first, so each player has at most
        // one.
        clearMageProjectionDecoys(player.m_20148_(), false);

        FakePlayer decoy = createPlayerDecoy(player, originalPosition, true);
        ServerLevel level = player.m_284548_();
        ACTIVE_MAGE_PROJECTION_DECOYS.add(new MageProjectionDecoy(
                level,
                player.m_20148_(),
                decoy.m_20148_(),
                level.m_46467_() + 60L));
    }

    /**
     * Earlier decoys are not cleared here, so several Deceive decoys per player can coexist. Each
     * one keeps the horizontal look it had at spawn and expires after 100 ticks.
     */
    private static void spawnRogueDeceiveDecoy(ServerPlayer player) {
        FakePlayer decoy = createPlayerDecoy(player, player.m_20182_(), false);
        ServerLevel level = player.m_284548_();
        ACTIVE_ROGUE_DECEIVE_DECOYS.add(new RogueDeceiveDecoy(
                level,
                player.m_20148_(),
                decoy.m_20148_(),
                getHorizontalLook(player),
                level.m_46467_() + 100L));
    }

    private static void spawnRogueShadowSubstitutionDecoy(ServerPlayer player, Vec3 originalPosition) {
        // Only one substitution decoy per player is kept, and it lasts 200 ticks.
        clearRogueShadowSubstitutionDecoys(player.m_20148_(), false);

        FakePlayer decoy = createPlayerDecoy(player, originalPosition, true);
        ServerLevel level = player.m_284548_();
        ACTIVE_ROGUE_SHADOW_SUBSTITUTION_DECOYS.add(new RogueShadowSubstitutionDecoy(
                level,
                player.m_20148_(),
                decoy.m_20148_(),
                level.m_46467_() + 200L));
    }
}

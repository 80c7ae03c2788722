package com.lanvalia.rpgstyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

/**
 * Static per-server registries of live ability objects and per-player states, keyed or tagged by
 * the owner's UUID. Every entry for a player is purged in clearActiveSkillState.
 */
public final class ClassAbilitySystem {
    private static final List<EntangleWave> ACTIVE_WAVES = new ArrayList<>();
    private static final List<SappingRootProjectile> ACTIVE_SAPPING_ROOT_PROJECTILES = new ArrayList<>();
    private static final List<SappingRootZone> ACTIVE_SAPPING_ROOT_ZONES = new ArrayList<>();
    private static final List<RootsOfFuryZone> ACTIVE_ROOTS_OF_FURY_ZONES = new ArrayList<>();
    private static final List<ThornyBloomRing> ACTIVE_BLOOMS = new ArrayList<>();
    private static final List<NoxiousFumesCloud> ACTIVE_NOXIOUS_FUMES_CLOUDS = new ArrayList<>();
    private static final List<DruidDownpourZone> ACTIVE_DRUID_DOWNPOURS = new ArrayList<>();
    private static final Map<UUID, DruidLeafDanceState> ACTIVE_DRUID_LEAF_DANCES = new HashMap<>();
    private static final Map<UUID, FighterWhirlwindSlashState> ACTIVE_FIGHTER_WHIRLWIND_SLASHES = new HashMap<>();
    private static final List<MageMagicMissile> ACTIVE_MAGE_MAGIC_MISSILES = new ArrayList<>();
    private static final List<MageFireballProjectile> ACTIVE_MAGE_FIREBALL_PROJECTILES = new ArrayList<>();
    private static final List<MageMagmaFlareSplinterProjectile> ACTIVE_MAGE_MAGMA_FLARE_SPLINTERS = new ArrayList<>();
    private static final List<MageFireSurface> ACTIVE_MAGE_FIRE_SURFACES = new ArrayList<>();
    private static final List<MageMagmaFlareSurface> ACTIVE_MAGE_MAGMA_FLARE_SURFACES = new ArrayList<>();
    private static final List<MageInfusionSlash> ACTIVE_MAGE_INFUSION_SLASHES = new ArrayList<>();
    private static final List<MageNovaSphere> ACTIVE_MAGE_NOVAS = new ArrayList<>();
    private static final List<SpectralShield> ACTIVE_SPECTRAL_SHIELDS = new ArrayList<>();
    private static final List<FiendishHungerZone> ACTIVE_FIENDISH_HUNGER_ZONES = new ArrayList<>();
    private static final List<DarkRitualZone> ACTIVE_DARK_RITUAL_ZONES = new ArrayList<>();
    private static final List<MarkOfInsanityCatalyst> ACTIVE_MARK_OF_INSANITY_CATALYSTS = new ArrayList<>();
    private static final Map<UUID, RogueShadowSubstitutionState> ACTIVE_ROGUE_SHADOW_SUBSTITUTIONS = new HashMap<>();
    private static final Map<UUID, FighterChargeState> ACTIVE_FIGHTER_CHARGES = new HashMap<>();

    public static void triggerDruidBloomAndDoomSkillUse(ServerPlayer player, int energyBeforeUse) {
        // Only fires when energy before the cast was above 100, so a cast starting at exactly 100
        // adds no stack.
        if (energyBeforeUse <= 100 || !isDruidNaturesTempestBloomAndDoomUnlocked(player)) {
            return;
        }
        MobEffectInstance current = player.m_21124_((MobEffect)LanvaLiaMod.BLOOM_AND_DOOM.get());
        // The effect amplifier is zero-based, so stacks are amplifier + 1. No effect counts as 0
        // stacks.
        int currentStacks = current == null ? 0 : current.m_19564_() + 1;
        // Stacks are capped at 4. At 4 stacks another cast keeps the amplifier at 3 and only
        // reapplies the 200-tick (10 s) duration.
        int updatedStacks = Math.min(4, currentStacks + 1);
        player.m_7292_(new MobEffectInstance((MobEffect)LanvaLiaMod.BLOOM_AND_DOOM.get(), 200, updatedStacks - 1, false, true, true));
    }

    public static void triggerDruidBloomAndDoomNearbyHostileDeath(ServerPlayer player) {
        if (!isDruidNaturesTempestBloomAndDoomUnlocked(player)) {
            return;
        }
        MobEffectInstance bloomAndDoom = player.m_21124_((MobEffect)LanvaLiaMod.BLOOM_AND_DOOM.get());
        if (bloomAndDoom == null) {
            return;
        }
        // Restores 10 energy per stack, so 4 stacks restore 40.
        int levels = bloomAndDoom.m_19564_() + 1;
        PlayerClassState.restoreEnergy(player, levels * 10);
    }

    public static float applyRogueCloakAndDaggerDamage(ServerPlayer player, float incomingDamage) {
        MobEffectInstance current = player.m_21124_((MobEffect)LanvaLiaMod.CLOAK_AND_DAGGER.get());
        if (incomingDamage <= 0.0f || current == null) {
            return incomingDamage;
        }
        // Bonus is +10% per stack, capped at 3 stacks. For example, 10 damage at 3 stacks becomes
        // 13.
        int stacks = Math.min(3, current.m_19564_() + 1);
        return incomingDamage * (1.0f + stacks * 0.1f);
    }

    public static float applyRogueBreakFallDamage(ServerPlayer player, DamageSource source, float incomingDamage) {
        // Zero or negative damage and damage of any other type pass through unchanged. Otherwise a
        // level 7+ Rogue takes half.
        if (incomingDamage <= 0.0f
                || PlayerClassState.getSelectedClass(player) != PlayerClass.ROGUE
                || PlayerClassState.getClassLevel(player) < 7
                || !source.m_276093_(DamageTypes.f_268671_)) {
            return incomingDamage;
        }
        return incomingDamage * 0.5f;
    }

    public static void tryTriggerRoguePlayDirty(ServerPlayer player, LivingEntity target) {
        if (!isRogueAssassinPlayDirtyUnlocked(player) || !(target instanceof Mob mob)) {
            return;
        }
        // Only unhurt mobs that are not already targeting the player are affected.
        if (mob.m_21223_() < mob.m_21233_() || mob.m_5448_() == player) {
            return;
        }
        // Vulnerable lasts 240 ticks (12 s) at amplifier 0.
        mob.m_7292_(new MobEffectInstance((MobEffect)LanvaLiaMod.VULNERABLE.get(), 240, 0, false, true, true));
    }

    public static void markRogueWithoutATraceAttack(ServerPlayer player, LivingEntity target) {
        if (!isRogueAssassinWithoutATraceActive(player)) {
            return;
        }
        MobEffectInstance hidden = player.m_21124_((MobEffect)LanvaLiaMod.HIDDEN.get());
        if (hidden == null) {
            return;
        }
        // Remember the remaining Hidden duration so a kill on this tick can restore it.
        target.getPersistentData().m_128362_("LanvaLiaRogueWithoutATraceAttacker", player.m_20148_());
        // The attack tick must match the world game time in triggerRogueWithoutATraceKill, so only
        // a kill on the same tick restores Hidden.
        target.getPersistentData().m_128405_("LanvaLiaRogueWithoutATraceHiddenDuration", hidden.m_19557_());
        target.getPersistentData().m_128356_("LanvaLiaRogueWithoutATraceAttackTick", target.m_9236_().m_46467_());
    }

    public static void triggerRogueBlinkingBladeKill(ServerPlayer player, boolean meleeKill) {
        if (PlayerClassState.getSelectedClass(player) != PlayerClass.ROGUE
                || !"trickster".equals(PlayerClassState.getSelectedSubclassId(player))
                || PlayerClassState.getClassLevel(player) < 10) {
            return;
        }
        MobEffectInstance speed = player.m_21124_(MobEffects.f_19596_);
        // Amplifier 3 is the fourth level of the effect.
        boolean hadSpeedFour = speed != null && speed.m_19564_() >= 3;
        // Checked before this kill's own effect is applied below, so that effect cannot grant
        // Surge on the same kill.
        if (hadSpeedFour) {
            player.m_7292_(new MobEffectInstance((MobEffect)LanvaLiaMod.SURGE.get(), 160, 0, false, true, true));
        }
        // Only melee kills made below half of max health apply the 40-tick effect at amplifier 3.
        if (meleeKill && player.m_21223_() < player.m_21233_() * 0.5f) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 40, 3, false, true, true));
        }
    }

    public static void triggerRogueWithoutATraceKill(ServerPlayer player, LivingEntity slainEntity) {
        CompoundTag data = slainEntity.getPersistentData();
        // The mark must belong to this player and be from the current tick. Otherwise the stored
        // keys are left in place and ignored.
        if (!data.m_128403_("LanvaLiaRogueWithoutATraceAttacker")
                || !data.m_128342_("LanvaLiaRogueWithoutATraceAttacker").equals(player.m_20148_())
                || data.m_128454_("LanvaLiaRogueWithoutATraceAttackTick") != slainEntity.m_9236_().m_46467_()) {
            return;
        }
        int hiddenDuration = data.m_128451_("LanvaLiaRogueWithoutATraceHiddenDuration");
        // Keys are removed before the duration check, so one mark can never restore Hidden twice.
        data.m_128473_("LanvaLiaRogueWithoutATraceAttacker");
        data.m_128473_("LanvaLiaRogueWithoutATraceHiddenDuration");
        data.m_128473_("LanvaLiaRogueWithoutATraceAttackTick");
        if (hiddenDuration <= 0) {
            return;
        }
        player.m_7292_(new MobEffectInstance((MobEffect)LanvaLiaMod.HIDDEN.get(), hiddenDuration, 0, false, true, true));
        // The override lasts 40 ticks past the current game time.
        player.getPersistentData().m_128356_("LanvaLiaRogueWithoutATraceHiddenOverrideUntil", player.m_9236_().m_46467_() + 40L);
    }

    public static void markRogueOmnipresentShadowAttack(ServerPlayer player, LivingEntity target) {
        if (!player.getPersistentData().m_128471_("LanvaLiaRogueOmnipresentShadowReady")) {
            return;
        }
        // The ready flag is spent on the first marked attack, whether or not that target dies.
        player.getPersistentData().m_128473_("LanvaLiaRogueOmnipresentShadowReady");
        target.getPersistentData().m_128362_("LanvaLiaRogueOmnipresentShadowAttacker", player.m_20148_());
        target.getPersistentData().m_128356_("LanvaLiaRogueOmnipresentShadowAttackTick", target.m_9236_().m_46467_());
    }

    public static void triggerRogueOmnipresentShadowKill(ServerPlayer player, LivingEntity slainEntity) {
        CompoundTag data = slainEntity.getPersistentData();
        // Same rule as Without a Trace: the attacker must match and the kill must land on the tick
        // of the marking attack.
        if (!data.m_128403_("LanvaLiaRogueOmnipresentShadowAttacker")
                || !data.m_128342_("LanvaLiaRogueOmnipresentShadowAttacker").equals(player.m_20148_())
                || data.m_128454_("LanvaLiaRogueOmnipresentShadowAttackTick") != slainEntity.m_9236_().m_46467_()) {
            return;
        }
        data.m_128473_("LanvaLiaRogueOmnipresentShadowAttacker");
        data.m_128473_("LanvaLiaRogueOmnipresentShadowAttackTick");
        // A qualifying kill resets both cooldowns to 0 and restores 20 energy.
        PlayerClassState.setCooldownTicks(player, "rogue_hide", 0);
        PlayerClassState.setCooldownTicks(player, "rogue_shadowstep", 0);
        PlayerClassState.restoreEnergy(player, 20);
    }

    public static void consumeRogueCloakAndDagger(ServerPlayer player) {
        if (player.m_21023_((MobEffect)LanvaLiaMod.CLOAK_AND_DAGGER.get())) {
            player.m_21195_((MobEffect)LanvaLiaMod.CLOAK_AND_DAGGER.get());
        }
    }

    public static boolean canUseRogueHideWhileChased(ServerPlayer player) {
        // Deceive bypasses both the stack requirement and the chase check.
        if (isRogueTricksterDeceiveActive(player)) {
            return true;
        }
        MobEffectInstance current = player.m_21124_((MobEffect)LanvaLiaMod.CLOAK_AND_DAGGER.get());
        // Needs at least 3 Cloak and Dagger stacks and no chasing mob within 12 blocks.
        return current != null && current.m_19564_() + 1 >= 3 && !hasChasingMobWithinRange(player, 12.0);
    }

    private static int getRogueHideEnergyCost(ServerPlayer player) {
        MobEffectInstance current = player.m_21124_((MobEffect)LanvaLiaMod.CLOAK_AND_DAGGER.get());
        // Hide is free at 3 or more stacks and costs 15 otherwise.
        if (current != null && current.m_19564_() + 1 >= 3) {
            return 0;
        }
        return 15;
    }

    public static boolean isWarlockDarkServantActive(LivingEntity entity) {
        return entity.m_21023_((MobEffect)LanvaLiaMod.DARK_SERVANT.get());
    }

    public static int getWarlockVileLeechRegenerationAmplifier(LivingEntity entity) {
        // Amplifier 3 while Dark Servant is active, 1 otherwise.
        return ClassAbilitySystem.isWarlockDarkServantActive(entity) ? 3 : 1;
    }

    public static void triggerWarlockFieryReversal(ServerPlayer player) {
        // Arms only at or below 10 health, and the window lasts 60 ticks (3 s).
        if (!ClassAbilitySystem.isWarlockFieryReversalUnlocked(player) || player.m_21223_() > 10.0f) {
            return;
        }
        player.getPersistentData().m_128356_("LanvaLiaWarlockFieryReversalUntil", player.m_9236_().m_46467_() + 60L);
    }

    public static float applyWarlockFieryReversalAttack(ServerPlayer player, LivingEntity target, float damageAmount) {
        if (target == player || damageAmount <= 0.0f) {
            return damageAmount;
        }
        CompoundTag data = player.getPersistentData();
        // A missing key reads as 0, which counts as already expired.
        long expiresAt = data.m_128454_("LanvaLiaWarlockFieryReversalUntil");
        if (!ClassAbilitySystem.isWarlockFieryReversalUnlocked(player) || player.m_9236_().m_46467_() >= expiresAt) {
            // The window is cleared on expiry or when the class requirement fails, so a stale
            // timestamp is not kept.
            data.m_128473_("LanvaLiaWarlockFieryReversalUntil");
            return damageAmount;
        }
        // One use per window: the first qualifying attack consumes it.
        data.m_128473_("LanvaLiaWarlockFieryReversalUntil");
        boolean empowered = ClassAbilitySystem.isWarlockDarkServantActive(player);
        // Sets the target on fire for 8 seconds with Dark Servant, or 4 without. The damage bonus
        // follows the same switch, so 8 damage becomes 12 or 10.
        target.m_20254_(empowered ? 8 : 4);
        float bonusDamage = empowered ? 0.5f : 0.25f;
        return damageAmount * (1.0f + bonusDamage);
    }

    private static boolean isWarlockFieryReversalUnlocked(Player player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.WARLOCK
                && PlayerClassState.getClassLevel(player) >= 7;
    }

    /**
     * Full clear that also resets class resources.
     */
    public static void clearActiveSkillState(ServerPlayer player) {
        ClassAbilitySystem.clearActiveSkillState(player, true);
    }

    /**
     * Clears ability state but keeps resources, for picking a subclass again.
     */
    public static void clearActiveSkillStateForSubclassRepick(ServerPlayer player) {
        ClassAbilitySystem.clearActiveSkillState(player, false);
    }

    /**
     * Purges every owner-tagged effect, zone, projectile, decoy and stored flag for this player,
     * so nothing keeps ticking or fires after a class change. Only resetResources decides whether
     * PlayerClassState.resetActiveSkillState runs, and it runs last.
     */
    private static void clearActiveSkillState(ServerPlayer player, boolean resetResources) {
        AlchemistAbilitySystem.clearPlayer(player);
        RogueShivAbilitySystem.clearPlayer(player);
        RogueSlipAbilitySystem.clearPlayer(player);
        RogueFlashStepAbilitySystem.clearPlayer(player);
        HunterTripwireAbilitySystem.clearPlayer(player);
        HunterDiversionAbilitySystem.clearPlayer(player);
        HunterDisengageAbilitySystem.clearPlayer(player);
        HunterEvadeAbilitySystem.clearPlayer(player);
        ShroudedEffect.reveal(player);
        HunterObservantPassiveSystem.clearPlayer(player);
        HunterPrimeTargetPassiveSystem.clearPlayer(player);
        HunterFoulPlayPassiveSystem.clearPlayer(player);
        HunterInnatePassiveSystem.clearPlayer(player);
        clearRemovedHunterState(player);
        clearRemovedRogueSkills(player);
        ACTIVE_FIGHTER_CHARGES.remove(player.m_20148_());
        ACTIVE_FIGHTER_WHIRLWIND_SLASHES.remove(player.m_20148_());
        clearFighterWhirlwindSlashState(player);
        // List registries are filtered by ownerId. Map registries are removed directly by UUID.
        ACTIVE_WAVES.removeIf(wave -> wave.ownerId.equals(player.m_20148_()));
        ACTIVE_SAPPING_ROOT_PROJECTILES.removeIf(projectile -> projectile.ownerId.equals(player.m_20148_()));
        ACTIVE_SAPPING_ROOT_ZONES.removeIf(zone -> zone.ownerId.equals(player.m_20148_()));
        ACTIVE_ROOTS_OF_FURY_ZONES.removeIf(zone -> zone.ownerId.equals(player.m_20148_()));
        ACTIVE_DRUID_LEAF_DANCES.remove(player.m_20148_());
        ACTIVE_BLOOMS.removeIf(ring -> ring.ownerId.equals(player.m_20148_()));
        ACTIVE_DRUID_DOWNPOURS.removeIf(zone -> zone.ownerId.equals(player.m_20148_()));
        ACTIVE_NOXIOUS_FUMES_CLOUDS.removeIf(cloud -> cloud.ownerId.equals(player.m_20148_()));
        clearMageProjectionDecoys(player.m_20148_(), false);
        clearRogueDeceiveDecoys(player.m_20148_(), false);
        clearRogueShadowSubstitutionDecoys(player.m_20148_(), false);
        ACTIVE_MAGE_MAGIC_MISSILES.removeIf(missile -> missile.ownerId.equals(player.m_20148_()));
        ACTIVE_MAGE_INFUSION_SLASHES.removeIf(slash -> slash.ownerId.equals(player.m_20148_()));
        ACTIVE_MAGE_FIREBALL_PROJECTILES.removeIf(projectile -> projectile.ownerId.equals(player.m_20148_()));
        ACTIVE_MAGE_MAGMA_FLARE_SPLINTERS.removeIf(projectile -> projectile.ownerId.equals(player.m_20148_()));
        ACTIVE_MAGE_FIRE_SURFACES.removeIf(surface -> surface.ownerId.equals(player.m_20148_()));
        ACTIVE_MAGE_MAGMA_FLARE_SURFACES.removeIf(surface -> surface.ownerId.equals(player.m_20148_()));
        ACTIVE_MAGE_NOVAS.removeIf(nova -> nova.ownerId.equals(player.m_20148_()));
        ACTIVE_SPECTRAL_SHIELDS.removeIf(shield -> shield.ownerId.equals(player.m_20148_()));
        ACTIVE_FIENDISH_HUNGER_ZONES.removeIf(zone -> zone.ownerId.equals(player.m_20148_()));
        ACTIVE_DARK_RITUAL_ZONES.removeIf(zone -> zone.ownerId.equals(player.m_20148_()));
        ACTIVE_MARK_OF_INSANITY_CATALYSTS.removeIf(catalyst -> catalyst.ownerId.equals(player.m_20148_()));
        ACTIVE_ROGUE_SHADOW_SUBSTITUTIONS.remove(player.m_20148_());
        player.getPersistentData().m_128473_("LanvaLiaRogueOmnipresentShadowReady");
        player.getPersistentData().m_128473_("LanvaLiaRogueRendPrimed");
        player.getPersistentData().m_128473_("LanvaLiaRogueDeceiveHiddenOverrideUntil");
        player.getPersistentData().m_128473_("LanvaLiaWarlockFieryReversalUntil");
        player.getPersistentData().m_128473_("LanvaLiaWarlockCursedEdgeUntil");
        player.getPersistentData().m_128473_("LanvaLiaWarlockCursedEdgeAttacks");
        player.getPersistentData().m_128473_("LanvaLiaWarlockWarpedStrikeUntil");
        player.getPersistentData().m_128473_("LanvaLiaWarlockSoulSnatcherUntil");
        ClassAbilitySystem.stopWarlockSiphon(player, false);
        player.getPersistentData().m_128473_("LanvaLiaDruidSunbalmDuration");
        player.getPersistentData().m_128473_("LanvaLiaPaladinRestorativeFortitudeTarget");
        player.getPersistentData().m_128473_("LanvaLiaPaladinRestorativeFortitudeUntil");
        ClassAbilitySystem.clearDruidPiercingPetalsState(player);
        ClassAbilitySystem.clearFighterChargeState(player);
        ClassAbilitySystem.clearFighterDefensiveStanceState(player);
        ClassAbilitySystem.clearFighterRiposteState(player);
        ClassAbilitySystem.resetFighterVengeance(player);
        ClassAbilitySystem.clearMageElementalistState(player);
        ClassAbilitySystem.stopMageStarCaller(player, false);
        player.m_21195_((MobEffect)LanvaLiaMod.FURY.get());
        player.m_21195_((MobEffect)LanvaLiaMod.PATIENCE.get());
        player.m_21195_((MobEffect)LanvaLiaMod.SURGE.get());
        player.m_21195_((MobEffect)LanvaLiaMod.EVASIVE.get());
        player.m_21195_((MobEffect)LanvaLiaMod.HIDDEN.get());
        player.m_21195_((MobEffect)LanvaLiaMod.DARK_BLADE.get());
        player.m_21195_((MobEffect)LanvaLiaMod.LEECHING_CUTS.get());
        player.m_21195_((MobEffect)LanvaLiaMod.SERRATED_STABS.get());
        // The Hidden effect and its override timestamp are cleared together, so no override
        // outlives the removed effect.
        player.getPersistentData().m_128473_("LanvaLiaRogueWithoutATraceHiddenOverrideUntil");
        player.m_21195_(MobEffects.f_19597_);
        if (resetResources) {
            PlayerClassState.resetActiveSkillState(player);
        }
    }
}

package com.lanvalia.rpgstyle;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import org.slf4j.Logger;

/**
 * Server-side cleanup of hunter skill state. The tags, effects and cooldowns are reset here so
 * that entities and players do not keep hunter effects that no longer apply.
 */
public final class ClassAbilitySystem {
    /**
     * This is only used to remove an attack speed modifier with this id from living entities that
     * still carry it. Nothing in this class adds it.
     */
    private static final UUID RETIRED_HUNTER_FRENZY_MODIFIER = UUID.fromString("93d37c99-f4d7-4ffd-8c76-f8b7c56e051a");

    /**
     * Order matters here. The marked-effect checks and the tag test for non-living entities read
     * the LanvaLiaHunter tags, so they must run before the loop below deletes those tags.
     * Otherwise the tags would be gone and the effects would be left in place.
     */
    public static void clearRemovedHunterState(Entity entity) {
        // Only the server copy of the entity is changed; the client returns here without touching
        // anything.
        if (entity.m_9236_().m_5776_()) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        if (entity instanceof LivingEntity living) {
            clearRemovedHunterMarkedEffect(living, "LanvaLiaHunterUmbralSightUntil", MobEffects.f_19619_);
            clearRemovedHunterMarkedEffect(living, "LanvaLiaHunterBloodInWaterUntil", LanvaLiaMod.VULNERABLE.get());
            // Frenzy and Stalker are removed without any duration or level check, unlike the
            // marked effects above.
            living.m_21195_(LanvaLiaMod.FRENZY.get());
            living.m_21195_(LanvaLiaMod.STALKER.get());
            // Not every living entity has this attribute, so a null result just skips the modifier
            // removal.
            AttributeInstance attackSpeed = living.m_21051_(Attributes.f_22283_);
            if (attackSpeed != null) {
                attackSpeed.m_22120_(RETIRED_HUNTER_FRENZY_MODIFIER);
            }
        } else if (data.m_128441_("LanvaLiaHunterUmbralSightUntil")) {
            entity.m_146915_(false);
        }
        // The key set is copied first because keys are removed while looping. Removing them from
        // the live key set during iteration would fail.
        for (String key : new ArrayList<>(data.m_128431_())) {
            // Any key with this prefix is dropped, whatever skill wrote it. The two
            // frightened-source keys are the only exceptions and survive the wipe.
            if (key.startsWith("LanvaLiaHunter")
                    && !key.equals(HUNTER_FRIGHTENED_SOURCE_LEAST_TAG)
                    && !key.equals(HUNTER_FRIGHTENED_SOURCE_MOST_TAG)) {
                data.m_128473_(key);
            }
        }
        // Only these four cooldowns are reset. Other hunter cooldowns, such as the one for
        // HUNTER_SEVER_ID, keep their remaining ticks. A cooldown is written only when it is above
        // zero, so ready skills are left alone.
        if (entity instanceof Player player) {
            for (String cooldown : List.of("hunter_hindering_snare", "hunter_steady_aim", "hunter_predator", "hunter_primal_awareness")) {
                if (PlayerClassState.getCooldownTicks(player, cooldown) > 0) {
                    PlayerClassState.setCooldownTicks(player, cooldown, 0);
                }
            }
        }
    }

    // Removes the effect only while its tag is still running and the effect looks like the one the skill applied:
    // finite, level 0 and lasting no longer than the tag.
    private static void clearRemovedHunterMarkedEffect(LivingEntity target, String untilTag, MobEffect effect) {
        // With no tag there is no proof the skill applied the effect, so an effect from any other
        // source is kept.
        if (!target.getPersistentData().m_128441_(untilTag)) {
            return;
        }
        // The tag holds an absolute game tick. For example, a tag of 1000 read at game time 900
        // gives 100 ticks remaining, and a value of zero or less means the mark has already run
        // out.
        long remaining = target.getPersistentData().m_128454_(untilTag) - target.m_9236_().m_46467_();
        MobEffectInstance current = target.m_21124_(effect);
        // One extra tick of slack is allowed. With 100 ticks remaining, an effect of up to 101
        // ticks is still treated as the skill's own, while one of 102 ticks is kept.
        if (remaining > 0L && current != null && !current.m_267577_() && current.m_19564_() == 0 && current.m_19557_() <= remaining + 1L) {
            target.m_21195_(effect);
        }
    }
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Each class in this file lists five active skill ids, one per slot.
     */
    public static final int ACTIVE_SKILL_COUNT = 5;
    public static final String NO_KNOCKBACK_UNTIL_TAG = "LanvaLiaNoKnockbackUntil";
    private static final String DRUID_SUNBALM_DURATION_TAG = "LanvaLiaDruidSunbalmDuration";
    private static final String FIGHTER_CHARGE_ACTIVE_TAG = "LanvaLiaFighterChargeActive";
    private static final String FIGHTER_WHIRLWIND_SLASH_ACTIVE_TAG = "LanvaLiaFighterWhirlwindSlashActive";
    private static final String FIGHTER_DEFENSIVE_STANCE_ACTIVE_TAG = "LanvaLiaFighterDefensiveStanceActive";
    private static final String FIGHTER_DEFENSIVE_STANCE_X_TAG = "LanvaLiaFighterDefensiveStanceX";
    private static final String FIGHTER_DEFENSIVE_STANCE_Y_TAG = "LanvaLiaFighterDefensiveStanceY";
    private static final String FIGHTER_DEFENSIVE_STANCE_Z_TAG = "LanvaLiaFighterDefensiveStanceZ";
    private static final String FIGHTER_PATIENCE_TARGET_LEAST_TAG = "LanvaLiaFighterPatienceTargetLeast";
    private static final String FIGHTER_PATIENCE_TARGET_MOST_TAG = "LanvaLiaFighterPatienceTargetMost";
    private static final String FIGHTER_PATIENCE_GAZE_TICKS_TAG = "LanvaLiaFighterPatienceGazeTicks";
    private static final String FIGHTER_DISCIPLINE_LAST_ACTIVITY_TICK_TAG = "LanvaLiaFighterDisciplineLastActivityTick";
    private static final String FIGHTER_HONOR_ACTIVE_UNTIL_TAG = "LanvaLiaFighterHonorActiveUntil";
    private static final String FIGHTER_RIPOSTE_ACTIVE_UNTIL_TAG = "LanvaLiaFighterRiposteActiveUntil";
    private static final String FIGHTER_RIPOSTE_X_TAG = "LanvaLiaFighterRiposteX";
    private static final String FIGHTER_RIPOSTE_Y_TAG = "LanvaLiaFighterRiposteY";
    private static final String FIGHTER_RIPOSTE_Z_TAG = "LanvaLiaFighterRiposteZ";
    private static final String FIGHTER_VENGEANCE_DAMAGE_TAKEN_TAG = "LanvaLiaFighterVengeanceDamageTaken";
    private static final String FIGHTER_VENGEANCE_PRIMED_TAG = "LanvaLiaFighterVengeancePrimed";
    /**
     * These two hunter tags are explicitly excluded from the prefix wipe in
     * clearRemovedHunterState. A new hunter tag that must survive that cleanup needs the same
     * exclusion there.
     */
    private static final String HUNTER_FRIGHTENED_SOURCE_LEAST_TAG = "LanvaLiaHunterFrightenedSourceLeast";
    private static final String HUNTER_FRIGHTENED_SOURCE_MOST_TAG = "LanvaLiaHunterFrightenedSourceMost";
    /**
     * This tag is package-visible, unlike most tags here, so other classes in the package can read
     * it.
     */
    static final String REND_FRIGHTENED_UNTIL_TAG = "LanvaLiaRendFrightenedUntil";
    private static final String DISFIGURED_FRIGHTENED_UNTIL_TAG = "LanvaLiaDisfiguredFrightenedUntil";
    private static final String DISFIGURED_FEAR_X_TAG = "LanvaLiaDisfiguredFearX";
    private static final String DISFIGURED_FEAR_Z_TAG = "LanvaLiaDisfiguredFearZ";
    private static final String MAGE_WINK_TICKS_TAG = "LanvaLiaMageWinkTicks";
    private static final String MAGE_PROJECTION_AGGRO_OWNER_LEAST_TAG = "LanvaLiaMageProjectionAggroOwnerLeast";
    private static final String MAGE_PROJECTION_AGGRO_OWNER_MOST_TAG = "LanvaLiaMageProjectionAggroOwnerMost";
    private static final String MAGE_PROJECTION_AGGRO_UNTIL_TAG = "LanvaLiaMageProjectionAggroUntil";
    private static final String MAGE_ARCANE_FLOW_LAST_CAST_TICK_TAG = "LanvaLiaMageArcaneFlowLastCastTick";
    private static final String MAGE_ELEMENTALIST_TYPE_TAG = "LanvaLiaMageElementalistType";
    private static final String MAGE_ELEMENTALIST_UNTIL_TAG = "LanvaLiaMageElementalistUntil";
    private static final String MAGE_ACTIVE_SKILL_KILL_OWNER_LEAST_TAG = "LanvaLiaMageActiveSkillKillOwnerLeast";
    private static final String MAGE_ACTIVE_SKILL_KILL_OWNER_MOST_TAG = "LanvaLiaMageActiveSkillKillOwnerMost";
    private static final String MAGE_ACTIVE_SKILL_KILL_SLOT_TAG = "LanvaLiaMageActiveSkillKillSlot";
    private static final String MAGE_ACTIVE_SKILL_KILL_REFUND_TAG = "LanvaLiaMageActiveSkillKillRefund";
    private static final String MAGE_ACTIVE_SKILL_KILL_UNTIL_TAG = "LanvaLiaMageActiveSkillKillUntil";
    private static final String WARLOCK_INSANE_NEXT_SOUND_TICK_TAG = "LanvaLiaWarlockInsaneNextSoundTick";
    private static final String WARLOCK_FIERY_REVERSAL_UNTIL_TAG = "LanvaLiaWarlockFieryReversalUntil";
    private static final String WARLOCK_HEXPLAGUE_OWNER_TAG = "LanvaLiaWarlockHexplagueOwner";
    private static final String WARLOCK_CURSED_EDGE_UNTIL_TAG = "LanvaLiaWarlockCursedEdgeUntil";
    private static final String WARLOCK_CURSED_EDGE_ATTACKS_TAG = "LanvaLiaWarlockCursedEdgeAttacks";
    private static final String WARLOCK_WARPED_STRIKE_UNTIL_TAG = "LanvaLiaWarlockWarpedStrikeUntil";
    private static final String WARLOCK_TARGET_FORCED_TARGET_TAG = "LanvaLiaWarlockTargetForcedTarget";
    private static final String WARLOCK_SOUL_SNATCHER_UNTIL_TAG = "LanvaLiaWarlockSoulSnatcherUntil";
    private static final String HIDDEN_SYNC_ACTIVE_TAG = "LanvaLiaHiddenSyncActive";
    private static final String HIDDEN_SYNC_OBSCURITY_TAG = "LanvaLiaHiddenSyncObscurity";
    private static final String ROGUE_SHADOWSTEP_HIDDEN_OVERRIDE_UNTIL_TAG = "LanvaLiaRogueShadowstepHiddenOverrideUntil";
    private static final String ROGUE_OMNIPRESENT_SHADOW_READY_TAG = "LanvaLiaRogueOmnipresentShadowReady";
    private static final String ROGUE_OMNIPRESENT_SHADOW_ATTACKER_TAG = "LanvaLiaRogueOmnipresentShadowAttacker";
    private static final String ROGUE_OMNIPRESENT_SHADOW_ATTACK_TICK_TAG = "LanvaLiaRogueOmnipresentShadowAttackTick";
    private static final String ROGUE_WITHOUT_A_TRACE_HIDDEN_OVERRIDE_UNTIL_TAG = "LanvaLiaRogueWithoutATraceHiddenOverrideUntil";
    private static final String ROGUE_WITHOUT_A_TRACE_ATTACKER_TAG = "LanvaLiaRogueWithoutATraceAttacker";
    private static final String ROGUE_WITHOUT_A_TRACE_HIDDEN_DURATION_TAG = "LanvaLiaRogueWithoutATraceHiddenDuration";
    private static final String ROGUE_WITHOUT_A_TRACE_ATTACK_TICK_TAG = "LanvaLiaRogueWithoutATraceAttackTick";
    private static final String ROGUE_BLUR_ACTIVE_TAG = "LanvaLiaRogueBlurActive";
    private static final String ROGUE_BLUR_NEXT_PULSE_TICKS_TAG = "LanvaLiaRogueBlurNextPulseTicks";
    private static final String ROGUE_BLUR_ACTIVE_PULSE_TICKS_TAG = "LanvaLiaRogueBlurActivePulseTicks";
    private static final String ROGUE_BLUR_DRAIN_TICKS_TAG = "LanvaLiaRogueBlurDrainTicks";
    private static final String ROGUE_REND_PRIMED_TAG = "LanvaLiaRogueRendPrimed";
    private static final String ROGUE_DECEIVE_HIDDEN_OVERRIDE_UNTIL_TAG = "LanvaLiaRogueDeceiveHiddenOverrideUntil";
    private static final String DRUID_NATURES_GIFT_ENERGY_REGEN_UNTIL_TAG = "LanvaLiaDruidNaturesGiftEnergyRegenUntil";
    private static final String DRUID_HONEYSUCKLE_TICKS_TAG = "LanvaLiaDruidHoneysuckleTicks";
    private static final String DRUID_PIERCING_PETALS_UNTIL_TAG = "LanvaLiaDruidPiercingPetalsUntil";
    private static final String DRUID_PIERCING_PETALS_START_TICK_TAG = "LanvaLiaDruidPiercingPetalsStartTick";
    private static final String DRUID_PIERCING_PETALS_START_ANGLE_TAG = "LanvaLiaDruidPiercingPetalsStartAngle";
    private static final String DRUID_ACTIVE_SKILL_KILL_OWNER_LEAST_TAG = "LanvaLiaDruidActiveSkillKillOwnerLeast";
    private static final String DRUID_ACTIVE_SKILL_KILL_OWNER_MOST_TAG = "LanvaLiaDruidActiveSkillKillOwnerMost";
    private static final String DRUID_ACTIVE_SKILL_KILL_UNTIL_TAG = "LanvaLiaDruidActiveSkillKillUntil";
    private static final String PALADIN_TARGETED_RETRIBUTION_TARGET_TAG = "LanvaLiaPaladinTargetedRetributionTarget";
    private static final String PALADIN_TARGETED_RETRIBUTION_UNTIL_TAG = "LanvaLiaPaladinTargetedRetributionUntil";
    private static final String PALADIN_RESTORATIVE_FORTITUDE_TARGET_TAG = "LanvaLiaPaladinRestorativeFortitudeTarget";
    private static final String PALADIN_RESTORATIVE_FORTITUDE_UNTIL_TAG = "LanvaLiaPaladinRestorativeFortitudeUntil";
    private static final String DRUID_ENTANGLE_ID = "druid_entangle";
    private static final String DRUID_SAPPING_ROOT_ID = "druid_sapping_root";
    private static final String DRUID_ROOTS_OF_FURY_ID = "druid_roots_of_fury";
    private static final String DRUID_LEAF_DANCE_ID = "druid_leaf_dance";
    private static final String DRUID_DOWNPOUR_ID = "druid_downpour";
    private static final String FIGHTER_SURGE_ID = "fighter_surge";
    private static final String FIGHTER_CHARRRGE_ID = "fighter_charrrge";
    private static final String FIGHTER_DEFENSIVE_STANCE_ID = "fighter_defensive_stance";
    private static final String FIGHTER_WHIRLWIND_SLASH_ID = "fighter_whirlwind_slash";
    private static final String FIGHTER_RIPOSTE_ID = "fighter_riposte";
    private static final String HUNTER_SEVER_ID = "hunter_sever";
    private static final String MAGE_ARCANE_SPARK_ID = "mage_arcane_spark";
    private static final String MAGE_WINK_ID = "mage_wink";
    private static final String MAGE_FIREBALL_ID = "mage_fireball";
    private static final String MAGE_CHAIN_LIGHTNING_ID = "mage_chain_lightning";
    private static final String MAGE_NOVA_ID = "mage_nova";
    public static final String MAGE_STAR_CALLER_DAMAGE_TAG = "LanvaLiaMageStarCallerDamage";
    private static final String PALADIN_DEVOTIONAL_FORTITUDE_ID = "paladin_devotional_fortitude";
    private static final String PALADIN_SPECTRAL_SHIELD_ID = "paladin_spectral_shield";
    private static final String PALADIN_DIVINE_SMITE_ID = "paladin_divine_smite";
    private static final String PALADIN_RIGHTEOUS_COUNTERATTACK_ID = "paladin_righteous_counterattack";
    private static final String PALADIN_HERO_ID = "paladin_hero";
    private static final String ROGUE_HIDE_ID = "rogue_hide";
    private static final String ROGUE_SHOCK_POWDER_ID = "rogue_shock_powder";
    private static final String ROGUE_SHADOWSTEP_ID = "rogue_shadowstep";
    private static final String ROGUE_BLUR_ID = "rogue_blur";
    private static final String ROGUE_SERRATED_STABS_ID = "rogue_serrated_stabs";
    private static final String WARLOCK_CURSE_ID = "warlock_curse";
    private static final String WARLOCK_FIENDISH_HUNGER_ID = "warlock_fiendish_hunger";
    private static final String WARLOCK_MINDWARP_ID = "warlock_mindwarp";
    private static final String WARLOCK_DARK_RITUAL_ID = "warlock_dark_ritual";
    private static final String WARLOCK_SIPHON_ID = "warlock_siphon";
    private static final String WARLOCK_SIPHON_ACTIVE_TAG = "LanvaLiaWarlockSiphonActive";
    private static final String WARLOCK_SIPHON_NEXT_PULSE_TICK_TAG = "LanvaLiaWarlockSiphonNextPulseTick";
    private static final String WARLOCK_SIPHON_DRAIN_TICKS_TAG = "LanvaLiaWarlockSiphonDrainTicks";
    /**
     * Within each class the unlock levels are not in declaration order. For example, the fighter's
     * defensive stance unlocks at 3, before charrrge at 5.
     */
    private static final int DRUID_ENTANGLE_UNLOCK_LEVEL = 1;
    private static final int DRUID_SAPPING_ROOT_UNLOCK_LEVEL = 3;
    private static final int DRUID_ROOTS_OF_FURY_UNLOCK_LEVEL = 5;
    private static final int DRUID_LEAF_DANCE_UNLOCK_LEVEL = 6;
    private static final int DRUID_DOWNPOUR_UNLOCK_LEVEL = 8;
    private static final int FIGHTER_SURGE_UNLOCK_LEVEL = 1;
    private static final int FIGHTER_CHARRRGE_UNLOCK_LEVEL = 5;
    private static final int FIGHTER_DEFENSIVE_STANCE_UNLOCK_LEVEL = 3;
    private static final int FIGHTER_WHIRLWIND_SLASH_UNLOCK_LEVEL = 6;
    private static final int FIGHTER_RIPOSTE_UNLOCK_LEVEL = 8;
    /**
     * Ironclad and discipline share level 10, and challenge accepted and honor share level 12.
     */
    private static final int FIGHTER_IRONCLAD_UNLOCK_LEVEL = 10;
    private static final int FIGHTER_CHALLENGE_ACCEPTED_UNLOCK_LEVEL = 12;
    private static final int FIGHTER_DISCIPLINE_UNLOCK_LEVEL = 10;
    private static final int FIGHTER_HONOR_UNLOCK_LEVEL = 12;
    private static final int DRUID_PIERCING_PETALS_UNLOCK_LEVEL = 10;
    private static final int DRUID_BLOOM_AND_DOOM_UNLOCK_LEVEL = 12;
    private static final int MAGE_INFUSION_UNLOCK_LEVEL = 10;
    private static final int HUNTER_SEVER_UNLOCK_LEVEL = 6;
    private static final int MAGE_ARCANE_SPARK_UNLOCK_LEVEL = 1;
    private static final int MAGE_WINK_UNLOCK_LEVEL = 3;
    private static final int MAGE_FIREBALL_UNLOCK_LEVEL = 5;
    private static final int MAGE_CHAIN_LIGHTNING_UNLOCK_LEVEL = 6;
    private static final int MAGE_NOVA_UNLOCK_LEVEL = 8;
    private static final int PALADIN_DEVOTIONAL_FORTITUDE_UNLOCK_LEVEL = 1;
    private static final int PALADIN_SPECTRAL_SHIELD_UNLOCK_LEVEL = 3;
    private static final int PALADIN_DIVINE_SMITE_UNLOCK_LEVEL = 5;
    private static final int PALADIN_RIGHTEOUS_COUNTERATTACK_UNLOCK_LEVEL = 6;
    private static final int PALADIN_HERO_UNLOCK_LEVEL = 8;
    private static final int ROGUE_HIDE_UNLOCK_LEVEL = 1;
    private static final int ROGUE_SHADOWSTEP_UNLOCK_LEVEL = 5;
    private static final int WARLOCK_CURSE_UNLOCK_LEVEL = 1;
    private static final int WARLOCK_FIENDISH_HUNGER_UNLOCK_LEVEL = 3;
    private static final int WARLOCK_MINDWARP_UNLOCK_LEVEL = 5;
    private static final int WARLOCK_DARK_RITUAL_UNLOCK_LEVEL = 6;
    private static final int WARLOCK_SIPHON_UNLOCK_LEVEL = 8;
    private static final int WARLOCK_SOUL_SNATCHER_UNLOCK_LEVEL = 10;
    private static final int PLAYER_DECOY_RETARGET_INTERVAL_TICKS = 5;
    private static final int DRUID_ENTANGLE_ENERGY_COST = 30;
    /**
     * Durations and cooldowns are in game ticks, at 20 per second. 300 ticks is 15 seconds.
     */
    private static final int DRUID_ENTANGLE_COOLDOWN_TICKS = 300;
    private static final float DRUID_GASHING_VINES_BASE_DAMAGE = 7.0F;
    private static final float DRUID_GASHING_VINES_MAX_HEALTH_FRACTION = 0.20F;
    private static final float DRUID_GASHING_VINES_MAX_BONUS_DAMAGE = 15.0F;
    private static final int DRUID_GASHING_VINES_VULNERABLE_DURATION_TICKS = 240;
    private static final int DRUID_SAPPING_ROOT_ENERGY_COST = 35;
    private static final int DRUID_SAPPING_ROOT_COOLDOWN_TICKS = 480;
    private static final int DRUID_ROOTS_OF_FURY_ENERGY_COST = 35;
    private static final int DRUID_ROOTS_OF_FURY_COOLDOWN_TICKS = 500;
    /**
     * A 300-tick duration with a 30-tick pulse interval spans ten pulse intervals. The punching
     * stems interval of 60 spans five.
     */
    private static final int DRUID_ROOTS_OF_FURY_DURATION_TICKS = 300;
    private static final int DRUID_ROOTS_OF_FURY_PULSE_INTERVAL_TICKS = 30;
    private static final int DRUID_PUNCHING_STEMS_PULSE_INTERVAL_TICKS = 60;
    private static final double DRUID_ROOTS_OF_FURY_RADIUS = 8.0D;
    private static final float DRUID_ROOTS_OF_FURY_DAMAGE_FRACTION = 0.20F;
    private static final float DRUID_PUNCHING_STEMS_DAMAGE_MULTIPLIER = 2.0F;
    private static final double DRUID_PUNCHING_STEMS_VERTICAL_KNOCKBACK = 1.15D;
    private static final double DRUID_ROOTS_OF_FURY_PARTICLE_HEIGHT = 2.0D;
    private static final int DRUID_STUNNING_STALK_DURATION_TICKS = 80;
    private static final int DRUID_LEAF_DANCE_ENERGY_COST = 25;
    private static final int DRUID_LEAF_DANCE_COOLDOWN_TICKS = 400;
    /**
     * 40 ticks is two seconds. Damaging every 3 ticks gives at most 14 damage ticks in that
     * window, at ticks 0, 3 and so on up to 39.
     */
    private static final int DRUID_LEAF_DANCE_DURATION_TICKS = 40;
    private static final int DRUID_LEAF_DANCE_DAMAGE_INTERVAL_TICKS = 3;
    private static final double DRUID_LEAF_DANCE_SPEED_PER_TICK = 0.70D;
    private static final double DRUID_LEAF_DANCE_DAMAGE_RADIUS = 2.0D;
    private static final float DRUID_LEAF_DANCE_BASE_DAMAGE = 4.0F;
    private static final float DRUID_LEAF_DANCE_WEAPON_DAMAGE_MULTIPLIER = 0.10F;
    private static final float DRUID_AUTUMN_VEIL_HEAL_PER_TARGET = 2.0F;

}

package com.lanvalia.rpgstyle;

import com.lanvalia.rpgstyle.network.ModNetwork;
import com.lanvalia.rpgstyle.network.SyncHiddenPlayerStatePacket;
import com.lanvalia.rpgstyle.network.SyncPlayerDecoyProfilePacket;
import com.mojang.authlib.GameProfile;
import com.mojang.datafixers.util.Pair;
import com.mojang.logging.LogUtils;
import io.netty.channel.embedded.EmbeddedChannel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundRotateHeadPacket;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import org.joml.Vector3f;
import org.slf4j.Logger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/**
 * Server side of the class abilities: carries out each class's active skills, passives and
 * augments, keeps their per-player state, and ticks the zones, projectiles and decoys they leave
 * behind.
 */
public final class ClassAbilitySystem {
    /**
     * This is only used to remove an attack speed modifier with this id from living entities that
     * still carry it. Nothing in this class adds it.
     */
    private static final UUID RETIRED_HUNTER_FRENZY_MODIFIER = UUID.fromString("93d37c99-f4d7-4ffd-8c76-f8b7c56e051a");

    /**
     * Server-side cleanup of hunter skill state. The tags, effects and cooldowns are reset here so
     * that entities and players do not keep hunter effects that no longer apply.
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

    private static final int DRUID_DOWNPOUR_ENERGY_COST = 40;
    private static final int DRUID_DOWNPOUR_COOLDOWN_TICKS = 500;
    private static final int DRUID_DOWNPOUR_DURATION_TICKS = 100;
    /**
     * 100 ticks at one tick of damage every 5 gives 20 damage ticks per downpour.
     */
    private static final int DRUID_DOWNPOUR_DAMAGE_INTERVAL_TICKS = 5;
    private static final int DRUID_FLASH_FLOOD_LIGHTNING_INTERVAL_TICKS = 30;
    private static final double DRUID_DOWNPOUR_RADIUS = 2.0D;
    private static final double DRUID_DOWNPOUR_HEIGHT = 4.0D;
    private static final double DRUID_DOWNPOUR_CLOUD_Y_OFFSET = 2.6D;
    private static final double DRUID_FLASH_FLOOD_LIGHTNING_RADIUS = 5.0D;
    /**
     * At 0.08 the 5.0 cap is reached at a health value of 62.5.
     */
    private static final float DRUID_DOWNPOUR_DAMAGE_FRACTION = 0.08F;
    private static final float DRUID_DOWNPOUR_DAMAGE_CAP = 5.0F;
    private static final float DRUID_FLASH_FLOOD_LIGHTNING_BASE_DAMAGE = 10.0F;
    /**
     * A 0.25 fraction reaches the 20.0 bonus cap at a health value of 80, so any health above 80
     * adds the same 20.0 to the 10.0 base.
     */
    private static final float DRUID_FLASH_FLOOD_LIGHTNING_HEALTH_FRACTION = 0.25F;
    private static final float DRUID_FLASH_FLOOD_LIGHTNING_MAX_BONUS_DAMAGE = 20.0F;
    private static final int DRUID_DOWNPOUR_SLOWNESS_DURATION_TICKS = 10;
    private static final int DRUID_DOWNPOUR_SLOWNESS_AMPLIFIER = 0;
    private static final int DRUID_SUNSHOWER_RESISTANCE_DURATION_TICKS = 10;
    private static final int DRUID_SUNSHOWER_RESISTANCE_AMPLIFIER = 1;
    private static final int DRUID_MOONSHOWER_BLUR_DURATION_TICKS = 80;
    private static final int DRUID_SAPPING_ROOT_DURATION_TICKS = 100;
    private static final int DRUID_SAPPING_ROOT_DAMAGE_INTERVAL_TICKS = 30;
    private static final double DRUID_SAPPING_ROOT_HOSTILE_RANGE = 6.0D;
    private static final double DRUID_SAPPING_ROOT_HEAL_RANGE = 8.0D;
    private static final float DRUID_VILE_FLOWER_PLAYER_DAMAGE = 2.0F;
    private static final float DRUID_VILE_FLOWER_HOSTILE_DAMAGE_MULTIPLIER = 2.5F;
    /**
     * At 0.4 the 10.0 heal cap is reached at an input of 25.
     */
    private static final float DRUID_SAPPING_ROOT_HEAL_MULTIPLIER = 0.4F;
    private static final float DRUID_SAPPING_ROOT_MAX_HEAL = 10.0F;
    private static final int DRUID_SAPPING_ROOT_SLOWNESS_DURATION_TICKS = 6;
    private static final int DRUID_SAPPING_ROOT_SLOWNESS_AMPLIFIER = 3;
    private static final int DRUID_NATURES_GIFT_REGEN_DURATION_TICKS = 60;
    private static final int DRUID_NATURES_GIFT_REGEN_AMPLIFIER = 1;
    private static final double DRUID_SAPPING_ROOT_PROJECTILE_SPEED = 0.95D;
    private static final double DRUID_SAPPING_ROOT_PROJECTILE_GRAVITY = 0.14D;
    private static final int DRUID_SAPPING_ROOT_PROJECTILE_MAX_AGE = 30;
    private static final double DRUID_SAPPING_ROOT_TRAIL_STEP = 0.25D;
    /**
     * Unlock levels are declared out of level order; noxious fumes at 7 comes after honeysuckle at
     * 12.
     */
    private static final int DRUID_THORNY_BLOOM_UNLOCK_LEVEL = 2;
    private static final int DRUID_PHOTOVITALIZE_UNLOCK_LEVEL = 4;
    private static final int DRUID_HONEYSUCKLE_UNLOCK_LEVEL = 12;
    private static final int DRUID_NOXIOUS_FUMES_UNLOCK_LEVEL = 7;
    private static final double DRUID_THORNY_BLOOM_RANGE = 6.0D;
    private static final int DRUID_THORNY_BLOOM_DURATION_TICKS = 15;
    /**
     * 15 ticks at 0.4 per tick covers 6.0, exactly the bloom range above; change one of the three
     * and the others no longer agree.
     */
    private static final double DRUID_THORNY_BLOOM_SPEED_PER_TICK = 0.4D;
    private static final double DRUID_THORNY_BLOOM_HIT_THICKNESS = 0.65D;
    private static final int DRUID_THORNY_BLOOM_ENERGY_ON_KILL = 10;
    private static final float DRUID_THORNY_BLOOM_DAMAGE_MULTIPLIER = 0.5F;
    private static final int DRUID_SUNBALM_DURATION_TICKS = 900;
    private static final int DRUID_PHOTOVITALIZE_REQUIRED_SKY_LIGHT = 12;
    private static final int DRUID_HONEYSUCKLE_VULNERABLE_TRIGGER_TICKS = 60;
    private static final int DRUID_HONEYSUCKLE_VULNERABLE_DURATION_TICKS = 60;
    private static final double DRUID_HONEYSUCKLE_FLOWER_RANGE = 2.0D;
    private static final int DRUID_BLOOM_AND_DOOM_DURATION_TICKS = 200;
    private static final int DRUID_BLOOM_AND_DOOM_MAX_STACKS = 4;
    /**
     * At 10 energy per level, the 100 threshold equals ten levels' worth.
     */
    private static final int DRUID_BLOOM_AND_DOOM_TRIGGER_ENERGY_THRESHOLD = 100;
    private static final int DRUID_BLOOM_AND_DOOM_ENERGY_PER_LEVEL = 10;
    private static final double DRUID_BLOOM_AND_DOOM_DEATH_RANGE = 8.0D;
    private static final float DRUID_SUNBALM_HEAL_AMOUNT = 6.0F;
    private static final float DRUID_NOXIOUS_FUMES_HEALTH_THRESHOLD = 10.0F;
    private static final int DRUID_NOXIOUS_FUMES_DURATION_TICKS = 80;
    private static final int DRUID_NOXIOUS_FUMES_DAMAGE_INTERVAL_TICKS = 15;
    private static final float DRUID_NOXIOUS_FUMES_DAMAGE = 2.0F;
    private static final double DRUID_NOXIOUS_FUMES_RADIUS = 2.5D;
    private static final double DRUID_NOXIOUS_FUMES_HEIGHT = 3.0D;
    private static final int DRUID_NOXIOUS_FUMES_SLOWNESS_DURATION_TICKS = 80;
    private static final int DRUID_NOXIOUS_FUMES_SLOWNESS_AMPLIFIER = 0;
    private static final int FIGHTER_SURGE_ENERGY_COST = 30;
    private static final int FIGHTER_SURGE_COOLDOWN_TICKS = 240;
    private static final int FIGHTER_SURGE_DURATION_TICKS = 120;
    private static final int FIGHTER_PRECISION_DURATION_TICKS = 160;
    private static final int FIGHTER_RAMPAGE_FURY_DURATION_TICKS = 160;
    private static final int FIGHTER_RAMPAGE_FURY_KILL_BONUS_TICKS = 40;
    private static final int FIGHTER_WHIRLWIND_SLASH_ENERGY_COST = 35;
    private static final int FIGHTER_WHIRLWIND_SLASH_COOLDOWN_TICKS = 500;
    private static final int FIGHTER_WHIRLWIND_SLASH_DURATION_TICKS = 12;
    private static final int FIGHTER_WHIRLWIND_SLASH_HIT_INTERVAL_TICKS = 10;
    private static final int FIGHTER_CYCLONE_TOTAL_HITS = 4;
    /**
     * The 31 ticks span offsets 0 through 30, room for four hits spaced 10 ticks apart; 30 would
     * leave room for only three.
     */
    private static final int FIGHTER_CYCLONE_DURATION_TICKS = 31;
    private static final double FIGHTER_WHIRLWIND_SLASH_RADIUS = 6.0D;
    /**
     * The pull applies only between this 2.0 and the 6.0 outer radius; the minimum has to stay
     * below the radius or the band is empty.
     */
    private static final double FIGHTER_WHIRLWIND_SLASH_MIN_PULL_RADIUS = 2.0D;
    private static final double FIGHTER_WHIRLWIND_SLASH_PULL_SPEED = 0.85D;
    private static final float FIGHTER_WHIRLWIND_SLASH_DAMAGE_MULTIPLIER = 1.2F;
    private static final float FIGHTER_CYCLONE_DAMAGE_MULTIPLIER = 1.1F;
    private static final int FIGHTER_RIPOSTE_ENERGY_COST = 10;
    private static final int FIGHTER_RIPOSTE_COOLDOWN_TICKS = 200;
    private static final int FIGHTER_RIPOSTE_DURATION_TICKS = 20;
    private static final int FIGHTER_RIPOSTE_DAZED_TICKS = 20;
    private static final int FIGHTER_MASTERY_RIPOSTE_DURATION_TICKS = 10;
    /**
     * 1_200 is 1200; the underscore is only a digit separator.
     */
    private static final int FIGHTER_MASTERY_MISS_COOLDOWN_TICKS = 1_200;
    private static final double FIGHTER_MASTERY_KNOCKBACK = 4.0D;
    private static final double FIGHTER_MASTERY_VERTICAL_KNOCKBACK = 0.3D;
    /**
     * Unlike the float health thresholds in this class, this one is a double.
     */
    private static final double FIGHTER_CHALLENGE_ACCEPTED_MIN_TARGET_MAX_HEALTH = 60.0D;
    private static final int FIGHTER_CHALLENGE_ACCEPTED_ENERGY_RESTORE = 5;
    private static final double FIGHTER_HAYMAKER_RANGE = 3.0D;
    private static final float FIGHTER_HAYMAKER_DAMAGE_MULTIPLIER = 2.2F;
    private static final int FIGHTER_HAYMAKER_FRIGHTENED_DURATION_TICKS = 100;
    private static final double FIGHTER_HAYMAKER_KNOCKBACK = 2.4D;
    private static final double FIGHTER_HAYMAKER_VERTICAL_KNOCKBACK = 0.25D;
    /**
     * The minimum energy equals the cost of one hit, so the minimum always covers at least one
     * hit.
     */
    private static final int FIGHTER_CHARRRGE_MIN_ENERGY = 15;
    private static final int FIGHTER_CHARRRGE_ENERGY_PER_HIT = 15;
    private static final int FIGHTER_CHARRRGE_COOLDOWN_TICKS = 500;
    private static final int FIGHTER_CHARRRGE_MAX_TICKS = 10;
    private static final double FIGHTER_CHARRRGE_DISTANCE = 8.0D;
    private static final int FIGHTER_BULLS_RUSH_WINDUP_TICKS = 30;
    private static final double FIGHTER_BULLS_RUSH_BONUS_DISTANCE = 5.0D;
    private static final double FIGHTER_BULLS_RUSH_RELEASE_SPEED = 2.8D;
    private static final double FIGHTER_BULLS_RUSH_RELEASE_VERTICAL_SPEED = 0.35D;
    /**
     * 8.0 at 1.35 per tick takes about 5.9 ticks, and with the 5.0 bonus distance 13.0 takes about
     * 9.6 ticks, both inside the 10-tick maximum below. Raising either distance or lowering this
     * speed past that point leaves the 10-tick limit shorter than the travel time.
     */
    private static final double FIGHTER_CHARRRGE_SPEED_PER_TICK = 1.35D;
    private static final double FIGHTER_CHARRRGE_HITBOX_PADDING = 0.45D;
    private static final double FIGHTER_CHARRRGE_KNOCKBACK = 2.4D;
    private static final float FIGHTER_CHARRRGE_DAMAGE_MULTIPLIER = 1.3F;
    private static final double FIGHTER_CHARRRGE_MIN_PROGRESS = 0.05D;
    private static final double FIGHTER_FOCUS_SLASH_DISTANCE = 6.0D;
    private static final int FIGHTER_FOCUS_SLASH_KILL_COOLDOWN_TICKS = 20;
    private static final double FIGHTER_FOCUS_SLASH_TRAIL_STEP = 0.25D;
    private static final int FIGHTER_ADRENALINE_UNLOCK_LEVEL = 4;
    private static final float FIGHTER_ADRENALINE_HEALTH_THRESHOLD = 4.0F;
    private static final int FIGHTER_ADRENALINE_DURATION_TICKS = 160;
    private static final int DRUID_PIERCING_PETALS_DURATION_TICKS = 160;
    /**
     * 160 ticks at 30 per revolution is about 5.3 revolutions, so the effect ends partway through
     * a turn.
     */
    private static final int DRUID_PIERCING_PETALS_REVOLUTION_TICKS = 30;
    private static final int DRUID_ACTIVE_SKILL_KILL_CREDIT_TICKS = 2;
    private static final int MAGE_ACTIVE_SKILL_KILL_CREDIT_TICKS = 2;
    private static final int MAGE_ELEMENTALIST_UNLOCK_LEVEL = 10;
    private static final int MAGE_ELEMENTALIST_DURATION_TICKS = 240;
    private static final int MAGE_MANA_CYCLE_UNLOCK_LEVEL = 12;
    /**
     * Constants ending in SECONDS count whole seconds and those ending in TICKS count ticks; the
     * two units are not interchangeable.
     */
    private static final int MAGE_ELEMENTALIST_ATTACK_FIRE_SECONDS = 10;
    private static final int MAGE_ELEMENTALIST_STORM_SHOCKED_TICKS = 40;
    private static final int MAGE_ELEMENTALIST_CHAOS_INSANE_TICKS = 100;
    /**
     * These five codes are distinct ints from 0 to 4, with 0 meaning no element. A new element
     * needs a value not already taken here.
     */
    private static final int MAGE_ELEMENTALIST_NONE = 0;
    private static final int MAGE_ELEMENTALIST_ARCANE = 1;
    private static final int MAGE_ELEMENTALIST_FIRE = 2;
    private static final int MAGE_ELEMENTALIST_STORM = 3;
    private static final int MAGE_ELEMENTALIST_CHAOS = 4;
    private static final double MAGE_ELEMENTALIST_ORB_RADIUS = 0.85D;
    private static final double MAGE_ELEMENTALIST_ORB_HEIGHT = 0.45D;
    private static final double DRUID_PIERCING_PETALS_RADIUS = 0.95D;
    private static final int FIGHTER_VENGEANCE_UNLOCK_LEVEL = 7;
    private static final float FIGHTER_VENGEANCE_DAMAGE_THRESHOLD = 5.0F;
    private static final float FIGHTER_VENGEANCE_DAMAGE_MULTIPLIER = 1.5F;
    private static final int FIGHTER_DEFENSIVE_STANCE_MIN_ENERGY = 30;
    private static final int FIGHTER_DEFENSIVE_STANCE_DAMAGE_ENERGY_COST = 7;
    /**
     * Six is one less than the 7 charged per hit taken, so at this level the next charge can no
     * longer be paid in full.
     */
    private static final int FIGHTER_DEFENSIVE_STANCE_AUTO_END_ENERGY = 6;
    private static final int FIGHTER_DEFENSIVE_STANCE_COOLDOWN_TICKS = 200;
    private static final int FIGHTER_DEFENSIVE_STANCE_RESISTANCE_DURATION_TICKS = 5;
    private static final int FIGHTER_DEFENSIVE_STANCE_RESISTANCE_AMPLIFIER = 1;
    private static final int FIGHTER_PATIENCE_ENERGY_COST = 25;
    private static final int FIGHTER_PATIENCE_MARK_TIME_TICKS = 100;
    private static final int FIGHTER_PATIENCE_MARK_DURATION_TICKS = 300;
    private static final int FIGHTER_PATIENCE_GLOW_DURATION_TICKS = 2;
    private static final int FIGHTER_PATIENCE_STEALTH_DURATION_TICKS = 5;
    private static final double FIGHTER_PATIENCE_MARK_RANGE = 32.0D;
    private static final float FIGHTER_MARKED_DAMAGE_MULTIPLIER = 1.7F;
    private static final int FIGHTER_DISCIPLINE_IDLE_TICKS = 160;
    private static final int FIGHTER_DISCIPLINE_REGEN_DURATION_TICKS = 40;
    private static final int FIGHTER_DISCIPLINE_REGEN_AMPLIFIER = 0;
    private static final int FIGHTER_HONOR_DURATION_TICKS = 60;
    private static final int FIGHTER_HONOR_REGEN_AMPLIFIER = 1;
    private static final int FIGHTER_SPINJUTSU_DAZED_DURATION_TICKS = 60;
    private static final int FIGHTER_SPINJUTSU_SURGE_DURATION_TICKS = 100;
    private static final float FIGHTER_SPINJUTSU_DAMAGE_MULTIPLIER = 0.8F;
    private static final int HUNTER_SEVER_ENERGY_COST = 25;
    private static final int HUNTER_SEVER_COOLDOWN_TICKS = 400;
    private static final double HUNTER_SEVER_RANGE = 2.5D;
    private static final double HUNTER_HIDDEN_BLADE_TELEPORT_RANGE = 6.0D;
    private static final double HUNTER_HIDDEN_BLADE_STRIKE_RANGE = 2.0D;
    private static final int HUNTER_HIDDEN_BLADE_KILL_REFUND_TICKS = 60;
    /**
     * The lateral limit is half of the 2.5 forward range.
     */
    private static final double HUNTER_SEVER_MAX_LATERAL_RANGE = 1.25D;
    private static final float HUNTER_SEVER_DAMAGE_MULTIPLIER = 2.5F;
    private static final float HUNTER_SEVER_HEALTH_FRACTION = 0.30F;
    private static final double HUNTER_SEVER_FRIGHTENED_RANGE = 10.0D;
    private static final int HUNTER_SEVER_FRIGHTENED_DURATION_TICKS = 140;
    private static final double HUNTER_FRIGHTENED_FLEE_DISTANCE = 8.0D;
    private static final int MAGE_VOID_UNLOCK_LEVEL = 2;
    private static final float MAGE_VOID_HEALTH_THRESHOLD = 8.0F;
    private static final int MAGE_VOID_ENERGY_COST = 10;
    private static final float MAGE_VOID_DAMAGE_MULTIPLIER = 0.50F;
    private static final int MAGE_VOID_PARTICLE_INTERVAL_TICKS = 8;
    private static final int MAGE_ARCANE_FLOW_UNLOCK_LEVEL = 7;
    private static final int MAGE_ARCANE_FLOW_WINDOW_TICKS = 40;
    private static final int MAGE_ARCANE_SPARK_ENERGY_COST = 20;
    private static final int MAGE_ARCANE_SPARK_COOLDOWN_TICKS = 200;
    private static final int MAGE_ARCANE_SPARK_FIRE_SECONDS = 5;
    private static final double MAGE_ARCANE_SPARK_RANGE = 3.0D;
    private static final float MAGE_ARCANE_SPARK_BASE_DAMAGE = 5.0F;
    private static final float MAGE_ARCANE_SPARK_DAMAGE_PER_LEVEL = 2.0F;
    private static final int MAGE_MAGIC_MISSILE_COUNT = 4;
    private static final double MAGE_MAGIC_MISSILE_TARGET_RANGE = 12.0D;
    /**
     * At 0.85 per tick over 40 ticks a missile can cover 34.0, almost three times the 12.0
     * targeting range.
     */
    private static final double MAGE_MAGIC_MISSILE_SPEED = 0.85D;
    private static final int MAGE_MAGIC_MISSILE_MAX_AGE = 40;
    private static final float MAGE_MAGIC_MISSILE_DAMAGE = 7.0F;
    private static final double MAGE_ARCANE_SLASH_RANGE = 2.0D;
    private static final double MAGE_ARCANE_SLASH_LATERAL_RANGE = 1.0D;
    private static final float MAGE_ARCANE_SLASH_DAMAGE_MULTIPLIER = 1.20F;
    private static final int MAGE_ARCANE_SLASH_FIRE_SECONDS = 7;
    private static final double MAGE_ARCANE_SLASH_KNOCKBACK = 2.20D;
    private static final int MAGE_WINK_ENERGY_COST = 10;
    private static final int MAGE_WINK_COOLDOWN_TICKS = 100;
    private static final int MAGE_WINK_AGGRO_BREAK_TICKS = 10;
    private static final double MAGE_WINK_DISTANCE = 5.0D;
    private static final int MAGE_PROJECTION_DURATION_TICKS = 60;
    private static final int MAGE_PROJECTION_AGGRO_SUPPRESSION_TICKS = 15;
    private static final double MAGE_PROJECTION_DISTANCE = 10.0D;
    private static final double MAGE_PROJECTION_RETARGET_RANGE = 32.0D;
    private static final double MAGE_PUFFWINK_RADIUS = 2.0D;
    private static final double MAGE_PUFFWINK_KNOCKBACK = 1.9D;
    private static final double MAGE_HELLS_PULL_DISTANCE = 3.0D;
    private static final int MAGE_FIREBALL_ENERGY_COST = 45;
    private static final int MAGE_FIREBALL_COOLDOWN_TICKS = 520;
    private static final int MAGE_FIREBALL_FIRE_SECONDS = 5;
    private static final int MAGE_FIREBALL_SURFACE_DURATION_TICKS = 200;
    private static final int MAGE_FIREBALL_PROJECTILE_MAX_AGE = 40;
    private static final double MAGE_FIREBALL_RADIUS = 5.0D;
    private static final double MAGE_FIREBALL_PROJECTILE_SPEED = 0.95D;
    private static final double MAGE_FIREBALL_PROJECTILE_GRAVITY = 0.055D;
    private static final double MAGE_FIREBALL_TRAIL_STEP = 0.35D;
    private static final float MAGE_FIREBALL_BASE_DAMAGE = 12.0F;
    /**
     * At 0.15 the 15.0 bonus cap is reached at a health value of 100.
     */
    private static final float MAGE_FIREBALL_MAX_HEALTH_FRACTION = 0.15F;
    private static final float MAGE_FIREBALL_MAX_BONUS_DAMAGE = 15.0F;
    private static final double MAGE_FIREBALL_KNOCKBACK = 2.3D;
    private static final double MAGE_FIREBALL_SURFACE_HEIGHT = 1.35D;
    private static final double MAGE_MAGMA_FLARE_TARGET_RANGE = 8.0D;
    /**
     * At 0.25 the 15.0 cap is reached at a health value of 60; a splinter at 0.75 of that capped
     * value deals 11.25.
     */
    private static final float MAGE_MAGMA_FLARE_MAX_HEALTH_FRACTION = 0.25F;
    private static final float MAGE_MAGMA_FLARE_DAMAGE_CAP = 15.0F;
    private static final int MAGE_MAGMA_FLARE_FIRE_SECONDS = 10;
    private static final int MAGE_MAGMA_FLARE_SPLINTER_COUNT = 4;
    private static final double MAGE_MAGMA_FLARE_SPLINTER_TRAVEL_DISTANCE = 3.0D;
    /**
     * Stored as a double so that 3.0 / 10.0 stays fractional, 0.3 per tick; an int here would make
     * that division truncate to zero. The 20-tick max age is twice this flight time.
     */
    private static final double MAGE_MAGMA_FLARE_SPLINTER_FLIGHT_TICKS = 10.0D;
    private static final int MAGE_MAGMA_FLARE_SPLINTER_MAX_AGE = 20;
    private static final float MAGE_MAGMA_FLARE_SPLINTER_DAMAGE_FRACTION = 0.75F;
    private static final double MAGE_MAGMA_FLARE_SPLINTER_RADIUS = 2.25D;
    private static final double MAGE_MAGMA_FLARE_SPLINTER_SURFACE_HEIGHT = 0.9D;
    private static final int MAGE_CHAIN_LIGHTNING_ENERGY_COST = 30;
    private static final int MAGE_CHAIN_LIGHTNING_COOLDOWN_TICKS = 260;
    private static final int MAGE_CHAIN_LIGHTNING_MAX_AGE = 60;
    /**
     * At 1.45 per tick, 16.0 is covered in about 11 ticks, well under the 60-tick max age.
     */
    private static final double MAGE_CHAIN_LIGHTNING_MAX_DISTANCE = 16.0D;
    private static final double MAGE_CHAIN_LIGHTNING_SPEED = 1.45D;
    private static final double MAGE_CHAIN_LIGHTNING_TRAIL_STEP = 0.22D;
    private static final int MAGE_STATIC_BLAST_PROJECTILE_COUNT = 16;
    private static final double MAGE_CHAIN_LIGHTNING_BOUNCE_RANGE = 4.0D;
    /**
     * With a 1.0 step added per bounce and at most 5 bounces, the 4.0 base can climb no higher
     * than 9.0.
     */
    private static final int MAGE_CHAIN_LIGHTNING_MAX_BOUNCES = 5;
    private static final float MAGE_CHAIN_LIGHTNING_BASE_DAMAGE = 4.0F;
    private static final float MAGE_CHAIN_LIGHTNING_BOUNCE_DAMAGE_BONUS = 1.0F;
    private static final float MAGE_CHAIN_LIGHTNING_ARMOR_PAIR_DAMAGE = 3.0F;
    private static final int MAGE_ZAPPING_STRIKES_DURATION_TICKS = 200;
    private static final double MAGE_ZAPPING_STRIKES_BOUNCE_RANGE = 5.0D;
    private static final float MAGE_ZAPPING_STRIKES_INITIAL_WEAPON_DAMAGE_MULTIPLIER = 0.80F;

    private static final float MAGE_ZAPPING_STRIKES_WEAPON_DAMAGE_STEP = 0.10F;
    private static final double MAGE_INFUSION_RANGE = 8.0D;
    private static final int MAGE_INFUSION_DURATION_TICKS = 30;
    /**
     * Written as literals rather than as MAGE_INFUSION_RANGE / MAGE_INFUSION_DURATION_TICKS, so
     * changing either of those leaves this at about 0.267 per tick. 0.267 times 30 ticks covers
     * exactly the 8.0 range.
     */
    private static final double MAGE_INFUSION_SPEED_PER_TICK = 8.0D / 30.0D;
    /**
     * Over the 8.0 infusion range a 0.35 step gives about 23 points (8.0 / 0.35 ≈ 22.9). A smaller
     * step gives more points along the same distance.
     */
    private static final double MAGE_INFUSION_PARTICLE_STEP = 0.35D;
    /**
     * Measured from the centre line, so the lane is 1.8 across.
     */
    private static final double MAGE_INFUSION_HALF_WIDTH = 0.9D;
    private static final float MAGE_INFUSION_DAMAGE_MULTIPLIER = 0.80F;
    private static final int MAGE_NOVA_COOLDOWN_TICKS = 700;
    private static final int MAGE_STAR_CALLER_ENERGY_COST = 30;
    private static final double MAGE_STAR_CALLER_TARGET_RANGE = 10.0D;
    private static final float MAGE_STAR_CALLER_WEAPON_DAMAGE_MULTIPLIER = 1.0F;
    private static final double MAGE_CATACLYSM_SPAWN_DISTANCE = 10.0D;
    private static final double MAGE_CATACLYSM_SPAWN_HEIGHT = 4.0D;
    private static final double MAGE_CATACLYSM_INITIAL_DROP_SPEED = -0.18D;
    private static final int MAGE_NOVA_DURATION_TICKS = 100;
    /**
     * Shorter than MAGE_NOVA_DURATION_TICKS by 20 ticks (80 of 100).
     */
    private static final int MAGE_NOVA_EXPANSION_TICKS = 80;
    private static final int MAGE_NOVA_DAMAGE_INTERVAL_TICKS = 2;
    private static final double MAGE_NOVA_MAX_RADIUS = 10.0D;
    private static final float MAGE_NOVA_TICK_DAMAGE = 3.0F;
    private static final float MAGE_NOVA_FINAL_DAMAGE_PER_ENERGY = 0.005F;
    /**
     * At 0.005 per energy this cap is reached at 5000 energy (25.0 / 0.005).
     */
    private static final float MAGE_NOVA_FINAL_DAMAGE_CAP = 25.0F;
    private static final double MAGE_NOVA_KNOCKBACK = 4.5D;
    private static final double MAGE_NOVA_VERTICAL_KNOCKBACK = 0.45D;
    private static final int PALADIN_DEVOTIONAL_FORTITUDE_ENERGY_COST = 30;
    private static final int PALADIN_DEVOTIONAL_FORTITUDE_COOLDOWN_TICKS = 400;
    private static final int PALADIN_DEVOTIONAL_FORTITUDE_ALLY_DURATION_TICKS = 140;
    private static final int PALADIN_DEVOTIONAL_FORTITUDE_SELF_DURATION_TICKS = 100;
    private static final double PALADIN_DEVOTIONAL_FORTITUDE_RANGE = 5.0D;
    private static final float PALADIN_DEVOTIONAL_FORTITUDE_SELF_DAMAGE = 4.0F;
    private static final int PALADIN_RESTORATIVE_FORTITUDE_DURATION_TICKS = 80;
    private static final double PALADIN_RESTORATIVE_FORTITUDE_REFRESH_RANGE = 10.0D;
    private static final int PALADIN_SPECTRAL_SHIELD_ENERGY_COST = 25;
    private static final int PALADIN_SPECTRAL_SHIELD_COOLDOWN_TICKS = 400;
    private static final int PALADIN_SPECTRAL_SHIELD_MAX_HITS = 5;
    private static final int PALADIN_SPECTRAL_SHIELD_SLOWNESS_DURATION_TICKS = 5;
    private static final int PALADIN_SPECTRAL_SHIELD_SLOWNESS_AMPLIFIER = 3;
    private static final double PALADIN_SPECTRAL_SHIELD_FORWARD_OFFSET = 2.0D;
    /**
     * A half width of 1.65 makes the shield 3.3 across, alongside the 2.25 height and 0.45
     * thickness below.
     */
    private static final double PALADIN_SPECTRAL_SHIELD_HALF_WIDTH = 1.65D;
    private static final double PALADIN_SPECTRAL_SHIELD_HEIGHT = 2.25D;
    private static final double PALADIN_SPECTRAL_SHIELD_THICKNESS = 0.45D;
    private static final double PALADIN_SPECTRAL_SHIELD_BASE_Y_OFFSET = 0.05D;
    private static final double PALADIN_SPECTRAL_SHIELD_BOUNCE_SPEED = 0.75D;
    private static final int PALADIN_SPECTRAL_SHIELD_CONTACT_COOLDOWN_TICKS = 8;
    private static final int PALADIN_SPECTRAL_AEGIS_MAX_HITS = 10;
    private static final int PALADIN_SPECTRAL_AEGIS_SLOWNESS_AMPLIFIER = 1;
    /**
     * 5.3 across, two more than the 3.3 of the plain spectral shield.
     */
    private static final double PALADIN_SPECTRAL_AEGIS_HALF_WIDTH = 2.65D;
    private static final int PALADIN_SPECTRAL_FURY_MAX_HITS = 8;
    private static final float PALADIN_SPECTRAL_FURY_DAMAGE = 5.0F;
    private static final double PALADIN_SPECTRAL_FURY_KNOCKBACK = 2.2D;
    private static final double PALADIN_SPECTRAL_FURY_VERTICAL_KNOCKBACK = 0.35D;
    private static final int PALADIN_DIVINE_SMITE_ENERGY_COST = 40;
    private static final int PALADIN_DIVINE_SMITE_COOLDOWN_TICKS = 480;
    private static final double PALADIN_DIVINE_SMITE_TARGET_RANGE = 5.0D;
    private static final double PALADIN_DIVINE_SMITE_RADIUS = 4.0D;
    private static final float PALADIN_DIVINE_SMITE_BASE_DAMAGE = 10.0F;
    private static final float PALADIN_DIVINE_SMITE_WEAPON_DAMAGE_MULTIPLIER = 0.70F;
    private static final double PALADIN_DIVINE_SMITE_KNOCKBACK = 1.9D;
    private static final double PALADIN_THE_LIGHT_RADIUS = 6.0D;
    private static final float PALADIN_THE_LIGHT_HEAL_MULTIPLIER = 0.70F;
    private static final float PALADIN_DIVINE_WRATH_TARGET_BASE_DAMAGE = 12.0F;
    private static final float PALADIN_DIVINE_WRATH_TARGET_WEAPON_DAMAGE_MULTIPLIER = 1.20F;
    private static final float PALADIN_DIVINE_WRATH_SPLASH_BASE_DAMAGE = 8.0F;
    private static final float PALADIN_DIVINE_WRATH_SPLASH_WEAPON_DAMAGE_MULTIPLIER = 0.50F;
    private static final int PALADIN_RIGHTEOUS_COUNTERATTACK_ENERGY_COST = 35;
    private static final int PALADIN_RIGHTEOUS_COUNTERATTACK_COOLDOWN_TICKS = 400;
    private static final double PALADIN_RIGHTEOUS_COUNTERATTACK_FORWARD_OFFSET = 2.0D;
    private static final double PALADIN_RIGHTEOUS_COUNTERATTACK_RANGE = 3.0D;
    private static final double PALADIN_RIGHTEOUS_COUNTERATTACK_LATERAL_RANGE = 1.0D;
    private static final double PALADIN_ENRAGED_CLEAVE_LATERAL_RANGE = 3.0D;
    private static final double PALADIN_RIGHTEOUS_COUNTERATTACK_PLAYER_RADIUS = 6.0D;
    private static final double PALADIN_DEFENSIVE_FORCE_PLAYER_RADIUS = 8.0D;
    private static final float PALADIN_RIGHTEOUS_COUNTERATTACK_DAMAGE_PER_MISSING_PAIR = 2.0F;
    /**
     * At 2.0 per missing pair this cap is reached at 15 missing pairs (30.0 / 2.0).
     */
    private static final float PALADIN_RIGHTEOUS_COUNTERATTACK_MAX_DAMAGE = 30.0F;
    private static final double PALADIN_DEFENSIVE_FORCE_KNOCKBACK_PER_MISSING_PAIR = 2.0D;
    private static final int PALADIN_HERO_ENERGY_COST = 35;
    private static final int PALADIN_HERO_COOLDOWN_TICKS = 500;
    private static final double PALADIN_HERO_DASH_DISTANCE = 8.0D;
    private static final double PALADIN_HERO_LEAP_VELOCITY = 0.38D;
    private static final double PALADIN_HERO_DASH_VELOCITY = 0.92D;
    /**
     * At the 0.92 dash velocity, 14 ticks span 12.88, more than the 8.0
     * PALADIN_HERO_DASH_DISTANCE. Covering 8.0 at that speed takes about 8.7 ticks.
     */
    private static final int PALADIN_HERO_MAX_DASH_TICKS = 14;
    private static final double PALADIN_HERO_HITBOX_PADDING = 0.45D;
    private static final double PALADIN_HERO_ALLY_RADIUS = 6.0D;
    private static final float PALADIN_HERO_BASE_DAMAGE = 10.0F;
    private static final float PALADIN_HERO_DAMAGE_PER_PLAYER = 5.0F;
    private static final double PALADIN_PROTECTIVE_TACKLE_MOB_RADIUS = 6.0D;
    private static final int PALADIN_PROTECTIVE_TACKLE_RESISTANCE_TICKS_PER_MOB = 40;
    private static final int PALADIN_PROTECTIVE_TACKLE_RESISTANCE_AMPLIFIER = 2;
    private static final double PALADIN_SACRIFICE_RADIUS = 5.0D;
    private static final float PALADIN_SACRIFICE_SELF_DAMAGE_PER_MOB = 2.0F;
    /**
     * Unlock levels across the classes fall on the tiers 2, 7, 10 and 12.
     */
    private static final int PALADIN_ILLUMINATION_UNLOCK_LEVEL = 2;
    private static final double PALADIN_ILLUMINATION_RANGE = 32.0D;
    private static final int PALADIN_ILLUMINATION_TARGET_COUNT = 3;
    private static final int PALADIN_ILLUMINATION_DURATION_TICKS = 200;
    private static final float PALADIN_ILLUMINATION_VULNERABLE_MULTIPLIER = 1.20F;
    private static final int PALADIN_OATHBOUND_BLESSING_UNLOCK_LEVEL = 7;
    private static final int PALADIN_OATHBOUND_BLESSING_REGEN_TICKS = 240;
    private static final int PALADIN_OATHBOUND_BLESSING_REGEN_AMPLIFIER = 1;
    private static final int PALADIN_AVENGE_THE_FALLEN_UNLOCK_LEVEL = 10;
    private static final double PALADIN_AVENGE_THE_FALLEN_RANGE = 10.0D;
    private static final int PALADIN_AVENGE_THE_FALLEN_DURATION_TICKS = 160;
    private static final int PALADIN_AVENGE_THE_FALLEN_EFFECT_AMPLIFIER = 1;
    private static final int PALADIN_TARGETED_RETRIBUTION_UNLOCK_LEVEL = 12;
    private static final int PALADIN_TARGETED_RETRIBUTION_DURATION_TICKS = 60;
    private static final float PALADIN_TARGETED_RETRIBUTION_DAMAGE_MULTIPLIER = 1.50F;
    private static final int PALADIN_HIGHTENED_MORALE_UNLOCK_LEVEL = 10;
    private static final double PALADIN_HIGHTENED_MORALE_RANGE = 6.0D;
    private static final int PALADIN_HIGHTENED_MORALE_ALLY_REGEN_TICKS = 200;
    private static final int PALADIN_HIGHTENED_MORALE_SELF_REGEN_TICKS = 140;
    private static final int PALADIN_DEVOTED_UNLOCK_LEVEL = 12;
    private static final float PALADIN_DEVOTED_HEALTH_THRESHOLD = 10.0F;
    private static final double PALADIN_DEVOTED_RANGE = 10.0D;
    private static final float PALADIN_DEVOTED_HEAL_MULTIPLIER = 0.50F;
    private static final int ROGUE_CLOAK_AND_DAGGER_UNLOCK_LEVEL = 2;
    private static final int ROGUE_CLOAK_AND_DAGGER_DURATION_TICKS = 400;
    private static final int ROGUE_CLOAK_AND_DAGGER_MAX_STACKS = 3;
    /**
     * Three stacks at 0.10 each add up to 0.30 at most.
     */
    private static final float ROGUE_CLOAK_AND_DAGGER_DAMAGE_PER_STACK = 0.10F;
    private static final double ROGUE_CLOAK_AND_DAGGER_HIDE_OVERRIDE_RANGE = 12.0D;
    private static final int ROGUE_BREAK_FALL_UNLOCK_LEVEL = 7;
    private static final float ROGUE_BREAK_FALL_DAMAGE_MULTIPLIER = 0.50F;
    private static final int ROGUE_PLAY_DIRTY_UNLOCK_LEVEL = 10;
    private static final int ROGUE_PLAY_DIRTY_VULNERABLE_TICKS = 240;
    private static final int ROGUE_BLINKING_BLADE_UNLOCK_LEVEL = 10;
    private static final int ROGUE_BLINKING_BLADE_SPEED_TICKS = 40;
    private static final int ROGUE_BLINKING_BLADE_SPEED_AMPLIFIER = 3;
    private static final int ROGUE_BLINKING_BLADE_SURGE_TICKS = 160;
    private static final int ROGUE_LAST_TRICK_UNLOCK_LEVEL = 12;
    private static final float ROGUE_LAST_TRICK_HEALTH_THRESHOLD = 4.0F;
    private static final int ROGUE_ALACRITY_UNLOCK_LEVEL = 12;
    private static final int ROGUE_ALACRITY_SPEED_DURATION_TICKS = 5;
    private static final int ROGUE_ALACRITY_SPEED_AMPLIFIER = 1;
    private static final int ROGUE_WITHOUT_A_TRACE_OBSCURITY_TICKS = 40;
    private static final int ROGUE_HIDE_ENERGY_COST = 15;
    private static final int ROGUE_HIDE_COOLDOWN_TICKS = 300;
    /**
     * Integer.MAX_VALUE leaves no headroom: adding any positive tick count to it overflows int and
     * wraps to a negative number, so it cannot be summed with a current tick to form an end time.
     */
    private static final int ROGUE_HIDE_DURATION_TICKS = Integer.MAX_VALUE;
    private static final double ROGUE_HIDE_PLAYER_RANGE = 12.0D;
    private static final int ROGUE_DECEIVE_HIDDEN_DURATION_TICKS = 100;
    private static final double ROGUE_DECEIVE_MOVEMENT_SPEED = 0.18D;
    private static final double ROGUE_DECEIVE_RETARGET_RANGE = 64.0D;
    private static final int ROGUE_SHADOWSTEP_ENERGY_COST = 25;
    private static final int ROGUE_SHADOWSTEP_COOLDOWN_TICKS = 300;
    private static final int ROGUE_SHADOWSTEP_HIDDEN_OVERRIDE_TICKS = 20;
    private static final int ROGUE_SHADOW_SUBSTITUTION_WINDOW_TICKS = 100;
    private static final int ROGUE_SHADOW_SUBSTITUTION_HIDDEN_TICKS = 200;
    private static final int ROGUE_SHADOW_SUBSTITUTION_OBSCURITY_TICKS = 40;
    private static final double ROGUE_SHADOWSTEP_RANGE = 24.0D;
    private static final double ROGUE_OMNIPRESENT_SHADOW_RANGE = 32.0D;
    private static final int ROGUE_OMNIPRESENT_SHADOW_ENERGY_REWARD = 20;
    private static final double ROGUE_SHADOWSTEP_BEHIND_DISTANCE = 2.0D;
    private static final double ROGUE_SHADOWSTEP_SEARCH_RADIUS = 2.5D;
    private static final int WARLOCK_CURSE_ENERGY_COST = 20;
    private static final int WARLOCK_CURSE_COOLDOWN_TICKS = 360;
    private static final int WARLOCK_CURSE_DURATION_TICKS = 120;
    private static final int WARLOCK_HEXPLAGUE_DURATION_TICKS = 60;
    private static final double WARLOCK_HEXPLAGUE_SPREAD_RANGE = 8.0D;
    private static final int WARLOCK_HEXPLAGUE_SPREAD_TARGETS = 2;
    private static final double WARLOCK_CURSE_RANGE = 5.0D;
    private static final double WARLOCK_CURSE_SPREAD_RANGE = 10.0D;
    private static final float WARLOCK_CURSE_SELF_DAMAGE = 4.0F;
    private static final float WARLOCK_CURSE_SPREAD_DAMAGE_MULTIPLIER = 0.50F;
    private static final int WARLOCK_CURSED_EDGE_WINDOW_TICKS = 140;
    private static final int WARLOCK_CURSED_EDGE_ATTACKS = 2;
    private static final double WARLOCK_CURSED_EDGE_RANGE = 7.0D;
    private static final int WARLOCK_CURSED_EDGE_DOOMED_DURATION_TICKS = 120;
    private static final float WARLOCK_BLADES_FEAST_HEAL_MULTIPLIER = 0.25F;
    private static final int WARLOCK_WARPED_STRIKE_WINDOW_TICKS = 100;
    private static final int WARLOCK_WARPED_STRIKE_TARGET_DURATION_TICKS = 240;
    private static final double WARLOCK_WARPED_STRIKE_AGGRO_RANGE = 8.0D;
    private static final int WARLOCK_RITUAL_DAGGER_SURGE_DURATION_TICKS = 160;
    private static final int WARLOCK_LEECHING_CUTS_ENERGY_COST = 35;
    private static final int WARLOCK_LEECHING_CUTS_DURATION_TICKS = 300;
    private static final float WARLOCK_LEECHING_CUTS_DAMAGE_PER_HEALTH_PAIR = 0.10F;
    private static final float WARLOCK_LEECHING_CUTS_HEAL_MULTIPLIER = 0.33F;
    private static final int WARLOCK_SOUL_SNATCHER_DURATION_TICKS = 60;
    private static final int WARLOCK_FIENDISH_HUNGER_ENERGY_COST = 40;
    private static final int WARLOCK_FIENDISH_HUNGER_COOLDOWN_TICKS = 500;
    private static final int WARLOCK_FIENDISH_HUNGER_DURATION_TICKS = 240;
    private static final double WARLOCK_FIENDISH_HUNGER_RADIUS = 6.0D;
    private static final double WARLOCK_FIENDISH_HUNGER_CENTER_OFFSET = 8.0D;
    private static final int WARLOCK_FIENDISH_HUNGER_SLOWNESS_DURATION_TICKS = 30;
    private static final int WARLOCK_FIENDISH_HUNGER_SLOWNESS_AMPLIFIER = 1;
    private static final int WARLOCK_FIENDISH_HUNGER_BLINDNESS_DURATION_TICKS = 30;
    /**
     * The 240-tick duration holds four full 50-tick intervals (200 ticks), with 40 ticks left
     * over.
     */
    private static final int WARLOCK_FIENDISH_HUNGER_DAMAGE_INTERVAL_TICKS = 50;
    private static final float WARLOCK_FIENDISH_HUNGER_DAMAGE = 1.0F;
    private static final int WARLOCK_DARK_SICKNESS_DURATION_TICKS = 60;
    private static final int WARLOCK_DARK_SICKNESS_WEAKNESS_AMPLIFIER = 1;
    private static final double WARLOCK_FIENDISH_HUNGER_HEIGHT = 3.0D;
    private static final double WARLOCK_FIENDISH_HUNGER_EXIT_PADDING = 1.25D;
    private static final int WARLOCK_MINDWARP_ENERGY_COST = 25;
    private static final int WARLOCK_MINDWARP_COOLDOWN_TICKS = 360;
    private static final int WARLOCK_MINDWARP_DURATION_TICKS = 160;
    private static final double WARLOCK_MINDWARP_RANGE = 8.0D;
    private static final double WARLOCK_RESONANT_AGONY_RANGE = 6.0D;
    private static final int WARLOCK_RESONANT_AGONY_SHOCKED_DURATION_TICKS = 40;
    /**
     * MIN must stay at or below MAX, since the two bound one interval of 24 to 52 ticks.
     */
    private static final int WARLOCK_MINDWARP_PLAYER_SOUND_MIN_INTERVAL_TICKS = 24;
    private static final int WARLOCK_MINDWARP_PLAYER_SOUND_MAX_INTERVAL_TICKS = 52;
    private static final int WARLOCK_DARK_RITUAL_ENERGY_COST = 80;
    /**
     * The success cooldown of 3600 is four times the 900-tick failure cooldown.
     */
    private static final int WARLOCK_DARK_RITUAL_SUCCESS_COOLDOWN_TICKS = 3600;
    private static final int WARLOCK_DARK_RITUAL_FAILURE_COOLDOWN_TICKS = 900;
    private static final int WARLOCK_DARK_RITUAL_REQUIRED_SACRIFICES = 5;
    private static final int WARLOCK_DARK_RITUAL_TIMEOUT_TICKS = 500;
    private static final int WARLOCK_CURSED_PENTAGRAM_REQUIRED_SACRIFICES = 3;
    private static final int WARLOCK_CURSED_PENTAGRAM_TIMEOUT_TICKS = 300;
    private static final int WARLOCK_CURSED_PENTAGRAM_VULNERABLE_DURATION_TICKS = 2;
    private static final int WARLOCK_DARK_SERVANT_DURATION_TICKS = 2400;
    private static final double WARLOCK_DARK_RITUAL_RADIUS = 5.0D;
    private static final double WARLOCK_DARK_RITUAL_FAIL_DISTANCE = 40.0D;
    private static final double WARLOCK_DARK_RITUAL_HEIGHT = 3.5D;
    private static final double WARLOCK_SIPHON_RANGE = 7.0D;
    private static final double WARLOCK_SIPHON_BEAM_RADIUS = 0.30D;
    /**
     * Across the 7.0 siphon range a 0.25 step gives 28 points.
     */
    private static final double WARLOCK_SIPHON_PARTICLE_STEP = 0.25D;
    private static final int WARLOCK_SIPHON_DAMAGE_INTERVAL_TICKS = 30;
    private static final float WARLOCK_SIPHON_MISSING_HEALTH_MULTIPLIER = 1.5F;
    private static final float WARLOCK_SIPHON_HEAL_MULTIPLIER = 0.25F;
    private static final int WARLOCK_SIPHON_COOLDOWN_TICKS = 500;
    /**
     * Equal to WARLOCK_SIPHON_ENERGY_PER_SECOND, so the minimum matches one second's worth of the
     * named rate.
     */
    private static final int WARLOCK_SIPHON_MIN_ENERGY = 10;
    private static final int WARLOCK_SIPHON_ENERGY_PER_SECOND = 10;
    private static final int WARLOCK_SIPHON_DRAIN_INTERVAL_TICKS = 20;
    private static final int WARLOCK_MARK_OF_INSANITY_ENERGY_COST = 30;
    private static final double WARLOCK_MARK_OF_INSANITY_TARGET_RANGE = 10.0D;
    private static final double WARLOCK_MARK_OF_INSANITY_CATALYST_RANGE = 5.0D;
    private static final int WARLOCK_MARK_OF_INSANITY_CATALYST_DURATION_TICKS = 300;
    private static final int WARLOCK_MARK_OF_INSANITY_INSANE_DURATION_TICKS = 120;
    private static final int WARLOCK_DECAY_UNLOCK_LEVEL = 2;
    private static final int WARLOCK_DECAY_DURATION_TICKS = 100;
    private static final int WARLOCK_MULTI_HEX_UNLOCK_LEVEL = 12;
    private static final int WARLOCK_MULTI_HEX_DURATION_TICKS = 120;
    private static final int WARLOCK_FIERY_REVERSAL_UNLOCK_LEVEL = 7;
    private static final float WARLOCK_FIERY_REVERSAL_HEALTH_THRESHOLD = 10.0F;
    private static final int WARLOCK_FIERY_REVERSAL_WINDOW_TICKS = 60;
    private static final float WARLOCK_FIERY_REVERSAL_BONUS_DAMAGE = 0.25F;
    private static final int WARLOCK_FIERY_REVERSAL_FIRE_SECONDS = 4;
    private static final int DRUID_ENTANGLE_DURATION_TICKS = 60;
    private static final int DRUID_BURROWING_BUSH_SLOWNESS_AMPLIFIER = 1;
    private static final double DRUID_ENTANGLE_RANGE = 16.0D;
    /**
     * At 2.0 per tick the 16.0 entangle range is crossed in 8 ticks. With the 0.5 particle step
     * below, the same range holds 32 steps.
     */
    private static final double DRUID_ENTANGLE_SPEED_PER_TICK = 2.0D;
    private static final double DRUID_ENTANGLE_PARTICLE_STEP = 0.5D;
    private static final double DRUID_BURROWING_BUSH_TELEPORT_SEARCH_RADIUS = 4.0D;

    private static final DustParticleOptions DRUID_ENTANGLE_PARTICLE = new DustParticleOptions(new Vector3f(0.2F, 0.55F, 0.2F), 1.0F);
    private static final DustParticleOptions DRUID_LEAF_DANCE_PARTICLE = new DustParticleOptions(
            new Vector3f(0.34F, 0.82F, 0.34F), 1.0F
    );
    private static final DustParticleOptions DRUID_SAPPING_ROOT_GREEN_PARTICLE = new DustParticleOptions(new Vector3f(0.22F,
            0.68F, 0.28F), 1.0F);
    private static final DustParticleOptions DRUID_SAPPING_ROOT_PINK_PARTICLE = new DustParticleOptions(new Vector3f(0.91F, 0.44F, 0.70F), 1.0F);
    private static final DustParticleOptions DRUID_THORNY_BLOOM_PARTICLE = new DustParticleOptions(new Vector3f(0.24F,
            0.78F, 0.24F), 1.0F);
    private static final DustParticleOptions DRUID_NOXIOUS_FUMES_PARTICLE = new DustParticleOptions(new Vector3f(0.38F,
            0.88F, 0.34F), 1.0F);
    private static final DustParticleOptions DRUID_DOWNPOUR_CLOUD_PARTICLE = new DustParticleOptions(new Vector3f(0.62F,
            0.68F, 0.76F), 1.1F);
    /**
     * Dust colour is given as RGB in the 0 to 1 range, here a strong red, with particle scale 1.0.
     * The same instance is reused for every Sever particle.
     */
    private static final DustParticleOptions HUNTER_SEVER_PARTICLE = new DustParticleOptions(new Vector3f(0.92F, 0.2F,
            0.2F), 1.0F);
    private static final DustParticleOptions MAGE_VOID_PARTICLE = new DustParticleOptions(new Vector3f(0.08F, 0.04F,
            0.12F), 1.0F);
    /**
     * Dust colours are RGB in 0 to 1, followed by particle scale.
     */
    private static final DustParticleOptions MAGE_ARCANE_SPARK_PARTICLE = new DustParticleOptions(new Vector3f(0.7F, 0.25F, 0.85F), 1.0F);
    private static final DustParticleOptions MAGE_PROJECTION_PARTICLE = new DustParticleOptions(new Vector3f(0.82F,
            0.36F, 0.98F), 1.1F);
    private static final DustParticleOptions MAGE_MAGIC_MISSILE_PARTICLE = new DustParticleOptions(new Vector3f(0.76F,
            0.28F, 0.96F), 1.0F);
    private static final DustParticleOptions MAGE_ARCANE_SLASH_PARTICLE = new DustParticleOptions(new Vector3f(0.78F, 0.20F, 0.98F), 1.0F);
    private static final DustParticleOptions MAGE_CHAIN_LIGHTNING_PARTICLE = new DustParticleOptions(
            new Vector3f(0.48F, 0.88F, 1.0F), 1.0F
    );

    private static final DustParticleOptions MAGE_NOVA_PARTICLE = new DustParticleOptions(
            new Vector3f(0.72F, 0.18F, 0.96F), 1.0F
    );
    private static final DustParticleOptions MAGE_STAR_CALLER_PARTICLE = new DustParticleOptions(
            new Vector3f(0.96F, 0.88F, 0.36F), 1.0F
    );

    private static final DustParticleOptions MAGE_FIREBALL_PARTICLE = new DustParticleOptions(
            new Vector3f(0.95F, 0.48F, 0.10F), 1.2F
    );
    private static final DustParticleOptions MAGE_FIREBALL_CORE_PARTICLE = new DustParticleOptions(
            new Vector3f(0.98F, 0.68F, 0.20F), 1.0F
    );
    private static final DustParticleOptions MAGE_MAGMA_FLARE_PARTICLE = new DustParticleOptions(new Vector3f(0.98F, 0.40F, 0.08F), 1.1F);
    private static final DustParticleOptions MAGE_MAGMA_FLARE_CORE_PARTICLE = new DustParticleOptions(new Vector3f(1.0F, 0.72F, 0.20F), 0.9F);
    private static final DustParticleOptions MAGE_ELEMENTALIST_ARCANE_PARTICLE = new DustParticleOptions(new Vector3f(0.74F,
            0.34F, 0.96F), 0.95F);
	private static final DustParticleOptions MAGE_ELEMENTALIST_FIRE_PARTICLE =
		new DustParticleOptions(new Vector3f(1.0F, 0.46F, 0.10F), 1.0F);
    private static final DustParticleOptions MAGE_ELEMENTALIST_STORM_PARTICLE = new DustParticleOptions(new Vector3f(0.42F,
            0.92F, 1.0F), 0.95F);
    private static final DustParticleOptions MAGE_ELEMENTALIST_CHAOS_PARTICLE = new DustParticleOptions(new Vector3f(0.96F,
            0.96F, 0.96F), 0.9F);
    private static final DustParticleOptions WARLOCK_CURSE_PARTICLE = new DustParticleOptions(new Vector3f(0.62F, 0.20F, 0.85F), 1.0F);
    private static final DustParticleOptions WARLOCK_FIENDISH_HUNGER_PARTICLE = new DustParticleOptions(new Vector3f(0.12F,
            0.06F, 0.16F), 1.0F);
    private static final DustParticleOptions WARLOCK_MINDWARP_PARTICLE = new DustParticleOptions(new Vector3f(0.42F, 0.34F, 0.48F), 1.0F);
    private static final DustParticleOptions PALADIN_SPECTRAL_SHIELD_PARTICLE = new DustParticleOptions(new Vector3f(0.94F, 0.9F, 0.58F), 1.0F);
    private static final DustParticleOptions PALADIN_SPECTRAL_FURY_PARTICLE = new DustParticleOptions(new Vector3f(0.9F, 0.08F, 0.08F), 1.1F);
    private static final DustParticleOptions PALADIN_DIVINE_WRATH_PARTICLE = new DustParticleOptions(new Vector3f(0.96F,
            0.06F, 0.04F), 1.1F);

    private static final DustParticleOptions FIGHTER_WHIRLWIND_SLASH_PARTICLE = new DustParticleOptions(
            new Vector3f(0.82F, 0.84F, 0.88F), 1.0F
    );
    private static final DustParticleOptions FIGHTER_FOCUS_SLASH_PARTICLE = new DustParticleOptions(
            new Vector3f(0.96F, 0.96F, 0.98F), 1.0F
    );
    private static final DustParticleOptions ROGUE_SHADOWSTEP_PARTICLE = new DustParticleOptions(new Vector3f(0.02F,
            0.02F, 0.02F), 1.1F);
    private static final DustParticleOptions WARLOCK_DARK_RITUAL_RING_PARTICLE = new DustParticleOptions(new Vector3f(0.02F,
            0.02F, 0.02F), 1.15F);
    private static final DustParticleOptions WARLOCK_DARK_RITUAL_NUMBER_PARTICLE = new DustParticleOptions(new Vector3f(0.9F,
            0.08F, 0.08F), 1.0F);
    private static final DustParticleOptions WARLOCK_SIPHON_PARTICLE = new DustParticleOptions(new Vector3f(0.92F,
            0.05F, 0.05F), 0.9F);
    private static final SoundEvent[] WARLOCK_MINDWARP_PLAYER_SOUNDS = new SoundEvent[] {
        SoundEvents.f_11899_,
        SoundEvents.f_12432_,
        SoundEvents.f_12598_,
        SoundEvents.f_12423_,
        SoundEvents.f_12548_
    };
    private static final List<EntangleWave> ACTIVE_WAVES = new ArrayList<>();
    private static final List<SappingRootProjectile> ACTIVE_SAPPING_ROOT_PROJECTILES = new ArrayList<>();
    private static final List<SappingRootZone> ACTIVE_SAPPING_ROOT_ZONES = new ArrayList<>();
    private static final List<RootsOfFuryZone> ACTIVE_ROOTS_OF_FURY_ZONES = new ArrayList<>();
    /**
     * These lists are shared by all players and levels, and each entry carries its level and owner
     * UUID.
     */
    private static final List<ThornyBloomRing> ACTIVE_BLOOMS = new ArrayList<>();
    private static final List<NoxiousFumesCloud> ACTIVE_NOXIOUS_FUMES_CLOUDS = new ArrayList<>();
    private static final List<DruidDownpourZone> ACTIVE_DRUID_DOWNPOURS = new ArrayList<>();
    /**
     * Keyed by player UUID, so each player has at most one leaf dance in progress, and starting
     * another replaces the old entry.
     * These maps are held in memory only and are not written to player data.
     */
    private static final Map<UUID, DruidLeafDanceState> ACTIVE_DRUID_LEAF_DANCES = new HashMap<>();

    /**
     * These collections are static, so they are shared by every player on the server. The maps are
     * keyed by player UUID, so each player has at most one charge and one whirlwind. Entries leave
     * the maps only through their stop methods.
     */
    private static final Map<UUID, FighterWhirlwindSlashState> ACTIVE_FIGHTER_WHIRLWIND_SLASHES = new HashMap<>();
    /**
     * A decoy can sit in only one of these three lists. Each entry carries its owner and its
     * level, so every lookup has to filter on both.
     */
    private static final List<MageProjectionDecoy> ACTIVE_MAGE_PROJECTION_DECOYS = new ArrayList<>();
    private static final List<RogueDeceiveDecoy> ACTIVE_ROGUE_DECEIVE_DECOYS = new ArrayList<>();
    private static final List<RogueShadowSubstitutionDecoy> ACTIVE_ROGUE_SHADOW_SUBSTITUTION_DECOYS = new ArrayList<>();
    private static final List<MageMagicMissile> ACTIVE_MAGE_MAGIC_MISSILES = new ArrayList<>();
	/**
	 * Active casts live in static lists shared across all players and levels; entries hold the
	 * owner UUID rather than the player.
	 */
	private static final List<MageChainLightningCast> ACTIVE_MAGE_CHAIN_LIGHTNING_CASTS = new ArrayList<>();
    private static final List<MageFireballProjectile> ACTIVE_MAGE_FIREBALL_PROJECTILES = new ArrayList<>();
    private static final List<MageMagmaFlareSplinterProjectile> ACTIVE_MAGE_MAGMA_FLARE_SPLINTERS = new ArrayList<>();
    private static final List<MageFireSurface> ACTIVE_MAGE_FIRE_SURFACES = new ArrayList<>();
    /**
     * Lingering ground patches left by magma flare splinters; each entry is added when a splinter
     * detonates.
     */
    private static final List<MageMagmaFlareSurface> ACTIVE_MAGE_MAGMA_FLARE_SURFACES = new ArrayList<>();
    private static final List<MageInfusionSlash> ACTIVE_MAGE_INFUSION_SLASHES = new ArrayList<>();
    private static final List<MageNovaSphere> ACTIVE_MAGE_NOVAS = new ArrayList<>();
    private static final List<SpectralShield> ACTIVE_SPECTRAL_SHIELDS = new ArrayList<>();
    /**
     * These zone lists are static, so they hold zones from every level at once. Lookups that need
     * a level must compare it themselves.
     */
    private static final List<FiendishHungerZone> ACTIVE_FIENDISH_HUNGER_ZONES = new ArrayList<>();
    private static final List<DarkRitualZone> ACTIVE_DARK_RITUAL_ZONES = new ArrayList<>();
    private static final List<MarkOfInsanityCatalyst> ACTIVE_MARK_OF_INSANITY_CATALYSTS = new ArrayList<>();
    private static final Map<UUID, RogueShadowSubstitutionState> ACTIVE_ROGUE_SHADOW_SUBSTITUTIONS = new HashMap<>();
    private static final Map<UUID, FighterChargeState> ACTIVE_FIGHTER_CHARGES = new HashMap<>();
    /**
     * Keyed by player UUID, so a player has at most one dash; starting another replaces the
     * earlier one.
     */
    private static final Map<UUID, PaladinHeroState> ACTIVE_PALADIN_HERO_DASHES = new HashMap<>();
    private static final Map<UUID, WarlockDecayAttack> WARLOCK_DECAY_ATTACKS = new HashMap<>();
    /**
     * While this is set, both on-hit triggers below return at once, so hits made while Doomed
     * damage is being spread neither spend Cursed Edge charges nor start a new chain.
     * While true, the warlock heal and damage-bonus hooks below return without doing anything.
     */
    // Guards against recursive propagation while linked targets are being hurt.
    private static boolean propagatingDoomedDamage;

    private ClassAbilitySystem() {}

    public static void tickCooldowns(ServerPlayer player) {
        PlayerClassState.tickCooldowns(player);
    }

    /**
     * The order matters. The siphon is stopped with false when the player is no longer a Warlock
     * of level 8 or more, and with true when energy is below 10, the cost of one drain. Both
     * checks run before any energy is taken or damage is dealt.
     */
    public static void tickWarlockSiphon(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (!isWarlockSiphonActive(player)) {
            return;
        }
        if (PlayerClassState.getSelectedClass(player) != PlayerClass.WARLOCK || PlayerClassState.getClassLevel(player) < 8) {
            stopWarlockSiphon(player, false);
            return;
        }
        if (PlayerClassState.getCurrentEnergy(player) < 10) {
            stopWarlockSiphon(player, true);
            return;
        }

        Vec3 start = player.m_146892_();
        // The beam ends 7 blocks from start, along the direction from m_20154_ normalized to unit
        // length.
        Vec3 end = start.m_82549_(player.m_20154_().m_82541_().m_82490_(7.0D));
        renderWarlockSiphonBeam(level(player), start, end);

        // Energy is drained once every 20 ticks while the beam is held
        int drainTicks = data.m_128451_(WARLOCK_SIPHON_DRAIN_TICKS_TAG) + 1;
        // The drain counter is kept in persistent data so it survives between ticks. Each drain
        // takes 10 energy, so a held beam costs 10 energy per 20 ticks.
        if (drainTicks >= 20) {
            drainTicks = 0;
            PlayerClassState.setCurrentEnergy(player, PlayerClassState.getCurrentEnergy(player) - 10);
            // If the drain leaves less than 10 energy, the beam stops at once, before this tick's
            // pulse can fire.
            if (PlayerClassState.getCurrentEnergy(player) < 10) {
                stopWarlockSiphon(player, true);
                return;
            }
        }
        data.m_128405_(WARLOCK_SIPHON_DRAIN_TICKS_TAG, drainTicks);

        long gameTime = player.m_9236_().m_46467_();
        if (gameTime < data.m_128454_(WARLOCK_SIPHON_NEXT_PULSE_TICK_TAG)) {
            return;
        }
        // The next pulse is scheduled before the missing-health check. Even a pulse that does
        // nothing at full health still waits another 30 ticks.
        data.m_128356_(WARLOCK_SIPHON_NEXT_PULSE_TICK_TAG, gameTime + 30L);

        float missingHealth = player.m_21233_() - player.m_21223_();
        if (missingHealth <= 0.0F) {
            return;
        }
        // Damage grows with the caster's own missing health. For example, with a maximum of 20 and
        // a current value of 12, 8 is missing, which deals 12 damage, or 24 while the Dark Servant
        // check is true. At full health nothing is dealt.
        float multiplier = isWarlockDarkServantActive(player) ? 3.0F : 1.5F;
        float damage = missingHealth * multiplier;
        float totalDamageDealt = 0.0F;
        // The broad query box is grown by the same 0.3 as the per-target test. Any entity whose
        // grown box the segment crosses is therefore inside the candidate set.
        AABB beamBounds = new AABB(start, end).m_82400_(0.3D);
        for (LivingEntity target : player.m_9236_().m_6443_(LivingEntity.class, beamBounds,
                candidate -> candidate.m_6084_() && candidate != player && candidate.m_20191_().m_82400_(0.3D).m_82371_(start, end).isPresent())) {
            float previousHealth = target.m_21223_();
            target.m_6469_(player.m_269291_().m_269104_(player, player), damage);
            // Only health actually lost is counted, clamped at 0. Damage that is resisted or
            // absorbed gives no healing.
            totalDamageDealt += Math.max(0.0F, previousHealth - target.m_21223_());
        }
        if (totalDamageDealt > 0.0F) {
            // The caster heals a quarter of the total health lost. For example, two targets losing
            // 12 each give 24, which heals 6.
            player.m_5634_(totalDamageDealt * 0.25F);
        }
    }

    private static void renderWarlockSiphonBeam(ServerLevel level, Vec3 start, Vec3 end) {
        Vec3 delta = end.m_82546_(start);
        // One particle is placed every 0.25 blocks. The floor of 1 step avoids dividing by zero
        // for a zero-length beam. A 7-block beam gives 28 steps.
        int steps = Math.max(1, Mth.m_14165_(delta.m_82553_() / 0.25D));
        // The bound is inclusive so that both endpoints get a particle, which is 29 particles for
        // 28 steps.
        for (int step = 0; step <= steps; step++) {
            Vec3 point = start.m_82549_(delta.m_82490_((double) step / steps));
            level.m_8767_(WARLOCK_SIPHON_PARTICLE, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.01D, 0.01D, 0.01D, 0.0D);
        }
    }

    public static boolean isWarlockSiphonActive(Player player) {
        return player.getPersistentData().m_128471_(WARLOCK_SIPHON_ACTIVE_TAG);
    }

    public static void tickMageVoidState(ServerPlayer player) {
        // Particles spawn only on ticks where f_19797_ is a multiple of 8, to limit how often they
        // are sent.
        if (isMageVoidActive(player) && player.f_19797_ % 8 == 0) {
            spawnMageVoidParticles((ServerLevel) player.m_9236_(), player);
        }
    }

    public static void tickFighterAdrenaline(ServerPlayer player) {
        // Adrenaline is granted only while it is absent, so it is not restarted every tick and
        // runs out its full 160 ticks. The negated comparison matches health of 4 or less.
        if (PlayerClassState.getSelectedClass(player) == PlayerClass.FIGHTER
                && PlayerClassState.getClassLevel(player) >= 4
                && !(player.m_21223_() > 4.0F)
                && !player.m_21023_(LanvaLiaMod.ADRENALINE.get())) {
            player.m_7292_(new MobEffectInstance(LanvaLiaMod.ADRENALINE.get(), 160, 0, false, true, true));
        }
    }

    public static void tickRogueAlacrity(ServerPlayer player) {
        // This applies only at full health. Both effects are reapplied every tick with a 5-tick
        // duration, so they lapse within 5 ticks once health drops below maximum.
        if (!isRogueAssassinAlacrityUnlocked(player) || player.m_21223_() < player.m_21233_()) {
            return;
        }
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 5, 1, false, true, true));
        player.m_7292_(new MobEffectInstance(LanvaLiaMod.SURGE.get(), 5, 0, false, true, true));
    }

    public static void tickDruidPhotovitalize(ServerPlayer player) {
        // The previous tick's Sunbalm duration is tracked so the code can tell natural expiry from
        // early removal. The heal fires only if the last recorded duration was 1, meaning the
        // effect ran down rather than being cleared with time left.
        int previousSunbalmDuration = player.getPersistentData().m_128451_(DRUID_SUNBALM_DURATION_TAG);
        MobEffectInstance sunbalm = player.m_21124_(LanvaLiaMod.SUNBALM.get());
        if (sunbalm == null) {
            // Sunbalm ran out naturally on the previous tick
            if (previousSunbalmDuration > 0 && previousSunbalmDuration <= 1) {
                player.m_5634_(6.0F);
            }
            // This bookkeeping runs before the class check, so the stored duration is cleared or
            // updated even after the player changes class.
            player.getPersistentData().m_128473_(DRUID_SUNBALM_DURATION_TAG);
        } else {
            player.getPersistentData().m_128405_(DRUID_SUNBALM_DURATION_TAG, sunbalm.m_19557_());
        }

        if (PlayerClassState.getSelectedClass(player) != PlayerClass.DRUID
                || PlayerClassState.getClassLevel(player) < 4
                || sunbalm != null) {
            return;
        }

        BlockPos playerPos = player.m_20183_();
        // Sky light at the player's block is reduced by the value from m_7445_ and clamped at 0. A
        // reading of 12 or more is required.
        int internalSkyLight = Math.max(0,
                player.m_9236_().m_5518_().m_75814_(LightLayer.SKY).m_7768_(playerPos) - player.m_9236_().m_7445_());
        if (internalSkyLight < 12) {
            return;
        }

        // The duration is recorded together with the grant, so the next tick's comparison starts
        // from 900. A player still in sunlight can get the expiry heal and a fresh Sunbalm on the
        // same tick.
        player.m_7292_(new MobEffectInstance(LanvaLiaMod.SUNBALM.get(), 900, 0, false, true, true));
        player.getPersistentData().m_128405_(DRUID_SUNBALM_DURATION_TAG, 900);
    }

    public static void tickDruidHoneysuckle(ServerPlayer player) {
        if (!isDruidHoneysuckleEnergyRegenActive(player)) {
            resetDruidHoneysuckleState(player);
            return;
        }

        // This counts consecutive ticks with regen active. From tick 60 on, Vulnerable is
        // refreshed every tick at 60 ticks, so it outlasts the regen by up to 60 ticks.
        int activeTicks = player.getPersistentData().m_128451_(DRUID_HONEYSUCKLE_TICKS_TAG) + 1;
        player.getPersistentData().m_128405_(DRUID_HONEYSUCKLE_TICKS_TAG, activeTicks);
        if (activeTicks >= 60) {
            player.m_7292_(new MobEffectInstance(LanvaLiaMod.VULNERABLE.get(), 60, 0, false, true, true));
        }
    }

    public static boolean isDruidHoneysuckleEnergyRegenActive(Player player) {
        // Always false for players that are not ServerPlayer, because the class, level and
        // subclass lookups take a ServerPlayer.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return false;
        }
        return PlayerClassState.getSelectedClass(serverPlayer) == PlayerClass.DRUID
                && PlayerClassState.getClassLevel(serverPlayer) >= 12
                && "biophile".equals(PlayerClassState.getSelectedSubclassId(serverPlayer))
                && serverPlayer.m_6047_()
                && isNearFlower(serverPlayer, 2.0D);
    }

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
        /**
         * UUID sets record each entity at most once per charge.
         */
        private final Set<UUID> hitEntities = new HashSet<>();
        private final Set<UUID> draggedEntities = new HashSet<>();
        private int ticksActive;
        private int windupTicksRemaining;
        private double remainingDistance;

        /**
         * Direction is the only mutable vector. remainingDistance and windupTicksRemaining count
         * down while the charge runs. The UUID sets let each entity be hit or dragged once per
         * charge.
         */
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

    /**
     * Per-cast whirlwind state. The anchor and settings are fixed at construction; only
     * ticksActive changes. cycloneActive turns off the pull and moves the damage centre from the
     * anchor to the player.
     */
    private static final class FighterWhirlwindSlashState {
        private final double anchorX;
        private final double anchorY;
        private final double anchorZ;
        private final boolean cycloneActive;
        private final int maxTicks;
        private final float damageMultiplier;
        private int ticksActive;

        private FighterWhirlwindSlashState(
                double anchorX,
                double anchorY,
                double anchorZ,
                boolean cycloneActive,
                int maxTicks,
                float damageMultiplier
        ) {
            this.anchorX = anchorX;
            this.anchorY = anchorY;
            this.anchorZ = anchorZ;
            this.cycloneActive = cycloneActive;
            this.maxTicks = maxTicks;
            this.damageMultiplier = damageMultiplier;
        }
    }

    private static final class PaladinHeroState {
        private final Vec3 direction;
        private final boolean sacrificeActive;
        private final boolean protectiveTackleActive;
        private Vec3 lastPosition;
        /**
         * Every dash starts with 8 blocks to cover, whatever the constructor arguments are.
         */
        private double remainingDistance = 8.0D;
        private int ticksActive;

        private PaladinHeroState(Vec3 direction, Vec3 lastPosition, boolean sacrificeActive, boolean protectiveTackleActive) {
            this.direction = direction;
            this.lastPosition = lastPosition;
            this.sacrificeActive = sacrificeActive;
            this.protectiveTackleActive = protectiveTackleActive;
        }
    }

    /**
     * Return point for a Trickster recall. expiresAt is in level game time ticks, and level pins
     * the recall to the dimension it was cast in.
     */
    private static final class RogueShadowSubstitutionState {
        private final ServerLevel level;
        private final Vec3 origin;
        private final long expiresAt;

        private RogueShadowSubstitutionState(ServerLevel level, Vec3 origin, long expiresAt) {
            this.level = level;
            this.origin = origin;
            this.expiresAt = expiresAt;
        }
    }

    private static final class WarlockDecayAttack {
        private final long gameTime;
        private final UUID directEntityId;
        /**
         * A LinkedHashSet keeps targets in the order they were added and drops duplicate UUIDs.
         */
        private final Set<UUID> targetIds = new LinkedHashSet<>();

        private WarlockDecayAttack(long gameTime, UUID directEntityId) {
            this.gameTime = gameTime;
            this.directEntityId = directEntityId;
        }
    }

    private record MageActiveSkillKillCredit(int skillSlot, int refundEnergy) {
    }

    public static void tickDruidPiercingPetals(ServerPlayer player) {
        if (!isDruidNaturesTempestPiercingPetalsUnlocked(player)) {
            clearDruidPiercingPetalsState(player);
            return;
        }

        // A missing key reads as 0, so the petals count as inactive.
        long activeUntil = player.getPersistentData().m_128454_(DRUID_PIERCING_PETALS_UNTIL_TAG);
        long gameTime = player.m_9236_().m_46467_();
        if (activeUntil <= gameTime) {
            clearDruidPiercingPetalsState(player);
            return;
        }

        long startTick = player.getPersistentData().m_128454_(DRUID_PIERCING_PETALS_START_TICK_TAG);
        double startAngle = player.getPersistentData().m_128459_(DRUID_PIERCING_PETALS_START_ANGLE_TAG);
        // One full turn every 30 ticks: 15 ticks after the start adds half a turn.
        double angle = startAngle + ((gameTime - startTick) / 30.0D) * Math.PI * 2.0D;
        double centerY = player.m_20186_() + player.m_20206_() * 0.6D;
        ServerLevel level = level(player);

        for (int index = 0; index < 2; index++) {
            // The two petals sit half a turn apart, on opposite sides of the player.
            double petalAngle = angle + index * Math.PI;
            double x = player.m_20185_() + Math.cos(petalAngle) * 0.95D;
            double z = player.m_20189_() + Math.sin(petalAngle) * 0.95D;
            // The petals bob up and down by at most 0.08 blocks.
            double y = centerY + Math.sin(petalAngle * 2.0D + gameTime * 0.12D) * 0.08D;
            level.m_8767_(DRUID_SAPPING_ROOT_PINK_PARTICLE, x, y, z, 1, 0.02D, 0.02D, 0.02D, 0.0D);
        }
    }

    public static void tickFighterDiscipline(ServerPlayer player) {
        if (!isFighterSamuraiDisciplineUnlocked(player)) {
            player.getPersistentData().m_128473_(FIGHTER_DISCIPLINE_LAST_ACTIVITY_TICK_TAG);
            return;
        }

        long gameTime = player.m_9236_().m_46467_();
        // The first tick after unlock only records the timestamp; the effect can start on the next
        // tick at the earliest.
        if (!player.getPersistentData().m_128441_(FIGHTER_DISCIPLINE_LAST_ACTIVITY_TICK_TAG)) {
            player.getPersistentData().m_128356_(FIGHTER_DISCIPLINE_LAST_ACTIVITY_TICK_TAG, gameTime);
            return;
        }

        if (!isFighterSamuraiDisciplineActive(player)) {
            return;
        }

        // A 40-tick effect renewed every tick, so it lapses shortly after Discipline stops being
        // active.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 40, 0, false, true, true));
    }

    public static void tryTriggerDruidPiercingPetals(ServerPlayer player, LivingEntity slainEntity) {
        if (!isDruidNaturesTempestPiercingPetalsUnlocked(player)) {
            return;
        }
        if (!hasDruidActiveSkillKillCredit(player, slainEntity)) {
            return;
        }

        long gameTime = player.m_9236_().m_46467_();
        // The start tick and angle are reset only when no petal window is running, so a kill
        // during an active window extends it without making the orbit jump.
        if (player.getPersistentData().m_128454_(DRUID_PIERCING_PETALS_UNTIL_TAG) <= gameTime) {
            player.getPersistentData().m_128356_(DRUID_PIERCING_PETALS_START_TICK_TAG, gameTime);
            player.getPersistentData().m_128347_(DRUID_PIERCING_PETALS_START_ANGLE_TAG,
                Math.toRadians(player.m_146908_()) + Math.PI / 2.0D);
        }

        // Each qualifying kill sets the window to 160 ticks from now rather than adding to the
        // time left.
        player.getPersistentData().m_128356_(DRUID_PIERCING_PETALS_UNTIL_TAG, gameTime + 160L);
    }

    public static boolean isMageVoidActive(Player player) {
        // Requires level 2, health of 8 or less and at least 10 energy.
        return PlayerClassState.getSelectedClass(player) == PlayerClass.MAGE
            && PlayerClassState.getClassLevel(player) >= 2
            && player.m_21223_() <= 8.0F
            && PlayerClassState.getCurrentEnergy(player) >= 10;
    }

    public static float tryApplyMageVoid(ServerPlayer player, float incomingDamage) {
        if (incomingDamage <= 0.0F || !isMageVoidActive(player)) {
            return incomingDamage;
        }

        // Only reached when energy is at least 10, so this never drives energy below zero.
        PlayerClassState.setCurrentEnergy(player, PlayerClassState.getCurrentEnergy(player) - 10);
        return incomingDamage * 0.5F;
    }

    public static boolean isMageWinkActive(Player player) {
        return player.getPersistentData().m_128451_(MAGE_WINK_TICKS_TAG) > 0;
    }

    private static boolean isMageArcaneFlowUnlocked(Player player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.MAGE
            && PlayerClassState.getClassLevel(player) >= 7;
    }

    private static boolean isMageArcaneFlowDiscountActive(ServerPlayer player) {
        if (!isMageArcaneFlowUnlocked(player) || !player.getPersistentData().m_128441_(MAGE_ARCANE_FLOW_LAST_CAST_TICK_TAG)) {
            return false;
        }

        long elapsed = player.m_9236_().m_46467_()
            - player.getPersistentData().m_128454_(MAGE_ARCANE_FLOW_LAST_CAST_TICK_TAG);
        // The cast tick itself is excluded, so the discount covers the 1 to 40 ticks after the
        // last paid cast.
        return elapsed > 0L && elapsed <= 40L;
    }

    private static int getMageSkillEnergyCost(ServerPlayer player, int baseCost) {
        if (!isMageArcaneFlowDiscountActive(player)) {
            return baseCost;
        }
        // Halves the cost, rounding up, with a floor of 1: a base of 5 costs 3, a base of 1 costs
        // 1, and a base of 0 costs 1.
        return Math.max(1, (baseCost + 1) / 2);
    }

    private static boolean canPayMageSkillEnergyCost(ServerPlayer player, Component skillName, int energyCost) {
        if (PlayerClassState.getCurrentEnergy(player) >= energyCost) {
            return true;
        }

        player.m_5661_(Component.m_237110_("message.lanvalia.skill_not_enough_energy", new Object[]{skillName, energyCost}), true);
        return false;
    }

    private static void spendMageSkillEnergy(ServerPlayer player, int energyCost) {
        PlayerClassState.setCurrentEnergy(player, PlayerClassState.getCurrentEnergy(player) - energyCost);
        if (isMageArcaneFlowUnlocked(player)) {
            // The cast time is recorded only when Arcane Flow is unlocked, so the discount cannot
            // begin before unlock.
            player.getPersistentData().m_128356_(MAGE_ARCANE_FLOW_LAST_CAST_TICK_TAG, player.m_9236_().m_46467_());
        }
    }

    public static void tickMageWink(ServerPlayer player) {
        int remainingTicks = player.getPersistentData().m_128451_(MAGE_WINK_TICKS_TAG);
        if (remainingTicks <= 0) {
            return;
        }

        if (PlayerClassState.getSelectedClass(player) != PlayerClass.MAGE || PlayerClassState.getClassLevel(player) < 3) {
            // Losing Mage or dropping below level 3 ends Wink at once.
            player.getPersistentData().m_128473_(MAGE_WINK_TICKS_TAG);
            return;
        }

        // When the count reaches 0 the key is removed rather than stored as 0.
        remainingTicks--;
        if (remainingTicks <= 0) {
            player.getPersistentData().m_128473_(MAGE_WINK_TICKS_TAG);
            return;
        }

        player.getPersistentData().m_128405_(MAGE_WINK_TICKS_TAG, remainingTicks);
        // Aggro is cleared for every living hostile mob within 32 blocks, on every tick of Wink.
        for (Mob mob : player.m_9236_().m_6443_(Mob.class, player.m_20191_().m_82400_(32.0D), entity -> entity.m_6084_() && isHostileMob(entity))) {
            clearHiddenAggro(mob, player);
        }
    }

    public static void tickMageStarCaller(ServerPlayer player) {
        if (!player.m_21023_(LanvaLiaMod.STAR_CALLER.get())) {
            // Without the Star Caller effect, the Soul Snatcher expiry is cleared.
            player.getPersistentData().m_128473_(WARLOCK_SOUL_SNATCHER_UNTIL_TAG);
            return;
        }

        // While Soul Snatcher's Star Caller is active, the Mage class, level, Star Fury and energy
        // checks below are skipped.
        if (isWarlockSoulSnatcherStarCallerActive(player)) {
            return;
        }

        if (PlayerClassState.getSelectedClass(player) != PlayerClass.MAGE
            || PlayerClassState.getClassLevel(player) < 8
            || !isMageBattlemageStarFuryActive(player)
            || PlayerClassState.getCurrentEnergy(player) < 30) {
            stopMageStarCaller(player, true);
        }
    }

    public static void tickMageElementalist(ServerPlayer player) {
        long expiresAt = player.getPersistentData().m_128454_(MAGE_ELEMENTALIST_UNTIL_TAG);
        if (expiresAt <= player.m_9236_().m_46467_() || !isMageConjurerElementalistUnlocked(player)) {
            clearMageElementalistState(player);
            return;
        }

        int orbType = player.getPersistentData().m_128451_(MAGE_ELEMENTALIST_TYPE_TAG);
        // Type 0 means no orb; an expiry without a type clears the rest of the state.
        if (orbType == 0) {
            clearMageElementalistState(player);
            return;
        }

        renderMageElementalistOrb(level(player), player, orbType);
    }

    public static boolean tryTriggerMageConjurerKillPassives(ServerPlayer player, LivingEntity slainEntity) {
        if (!isMageConjurerElementalistUnlocked(player) && !isMageConjurerManaCycleUnlocked(player)) {
            return false;
        }

        MageActiveSkillKillCredit credit = consumeMageActiveSkillKillCredit(player, slainEntity);
        if (credit == null) {
            return false;
        }

        boolean changed = false;
        if (isMageConjurerManaCycleUnlocked(player)
            && credit.skillSlot() != 4
            && credit.refundEnergy() > 0) {
            PlayerClassState.restoreEnergy(player, credit.refundEnergy());
            changed = true;
        }

        if (!isMageConjurerElementalistUnlocked(player)) {
            return changed;
        }

        // An orb that is still active is never replaced by a later kill.
        if (player.getPersistentData().m_128451_(MAGE_ELEMENTALIST_TYPE_TAG) != 0
            && player.getPersistentData().m_128454_(MAGE_ELEMENTALIST_UNTIL_TAG) > player.m_9236_().m_46467_()) {
            return changed;
        }

        // Skill slot of the killing skill decides the orb; 0 means no orb.
        int orbType = switch (credit.skillSlot()) {
            // Slot 1 never yields an orb.
            case 0 -> 1;
            case 2 -> 2;
            case 3 -> 3;
            case 4 -> 4;
            default -> 0;
        };
        if (orbType == 0) {
            return changed;
        }

        grantMageElementalistOrb(player, orbType);
        // Returns true whenever an orb is granted, even when no energy was refunded.
        return true;
    }

    public static void applyMageElementalistAttackEffects(ServerPlayer player, LivingEntity target) {
        if (target == player || !isMageConjurerElementalistUnlocked(player)) {
            return;
        }

        if (isMageConjurerFireElementalActive(player)) {
            target.m_20254_(10);
        }

        if (isMageConjurerChaosElementalActive(player)) {
            target.m_7292_(new MobEffectInstance(LanvaLiaMod.INSANE.get(), 100, 0, false, true, true));
            if (target instanceof ServerPlayer insanePlayer) {
                // The next insane sound is set for the following tick.
                insanePlayer.getPersistentData().m_128356_(
                    WARLOCK_INSANE_NEXT_SOUND_TICK_TAG,
                    insanePlayer.m_9236_().m_46467_() + 1L
                );
            }
        }
    }

    public static void tickPaladinSpectralShield(ServerPlayer player) {
        if (PlayerClassState.getSelectedClass(player) != PlayerClass.PALADIN || PlayerClassState.getClassLevel(player) < 3) {
            stopPaladinSpectralShield(player, false);
            return;
        }

        SpectralShield shield = getPaladinSpectralShield(player);
        // With no shield, or while Spectral Fury is active, no slowness is applied.
        if (shield == null || shield.spectralFuryActive) {
            return;
        }
        // Amplifier 1 with Spectral Aegis, otherwise 3; the 5-tick duration lets it lapse soon
        // after the shield stops.
        int slownessAmplifier = shield.spectralAegisActive ? 1 : 3;
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, slownessAmplifier, false, true, true));
    }

    public static void tickPaladinHero(ServerPlayer player) {
        // Dash state lives only in this in-memory map, keyed by player UUID, and not in persistent
        // data.
        PaladinHeroState heroState = ACTIVE_PALADIN_HERO_DASHES.get(player.m_20148_());
        if (heroState == null) {
            return;
        }

        if (!player.m_6084_() || PlayerClassState.getSelectedClass(player) != PlayerClass.PALADIN) {
            stopPaladinHero(player);
            return;
        }

        Vec3 currentPosition = player.m_20182_();
        // Only horizontal travel counts against the 8-block budget; falling or rising costs
        // nothing.
        double movedDistance = Math.sqrt(horizontalDistanceSqr(heroState.lastPosition, currentPosition));
        if (movedDistance > 0.0001D) {
            // The target search covers the segment since the previous tick, so it must run before
            // lastPosition is moved forward.
            LivingEntity struckTarget = findFirstPaladinHeroTarget(player, heroState.lastPosition, currentPosition, heroState.protectiveTackleActive);
            // The remaining distance is clamped at 0 so a long step cannot make it negative.
            heroState.remainingDistance = Math.max(0.0D, heroState.remainingDistance - movedDistance);
            heroState.lastPosition = currentPosition;
            if (struckTarget != null) {
                if (heroState.protectiveTackleActive && struckTarget instanceof Player struckPlayer) {
                    applyPaladinProtectiveTackle(struckPlayer);
                } else if (struckTarget instanceof Mob struckMob) {
                    float damage = getPaladinHeroDamage(player, struckMob);
                    if (heroState.sacrificeActive) {
                        hurtPaladinSacrificeTargets(player, struckMob, damage);
                    } else {
                        struckMob.m_6469_(player.m_269291_().m_269104_(player, player), damage);
                    }
                }
                // Any hit ends the dash, even a player struck without Protective Tackle, who takes
                // neither the tackle nor damage.
                stopPaladinHero(player);
                return;
            }
        }

        heroState.ticksActive++;
        // The 14-tick cap ends a dash that stalls before using its 8 blocks; at full speed of 0.92
        // per tick, 8 blocks take about 9 ticks.
        if (player.f_19862_ || heroState.remainingDistance <= 0.0D || heroState.ticksActive >= 14) {
            stopPaladinHero(player);
            return;
        }

        // The last step is shortened to the distance left: with 0.5 remaining, this tick moves
        // 0.5.
        double speed = Math.min(0.92D, heroState.remainingDistance);
        Vec3 movement = player.m_20184_();
        // Vertical velocity is kept, so the dash does not cancel gravity or a jump.
        player.m_20334_(heroState.direction.f_82479_ * speed, movement.f_82480_, heroState.direction.f_82481_ * speed);
        // The velocity was set on the server and is flagged so the client receives it.
        player.f_19864_ = true;
    }

    public static void clearRemovedRogueSkills(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // Blur is removed only if its flag was set; every Rogue key is then dropped either way.
        if (data.m_128471_(ROGUE_BLUR_ACTIVE_TAG)) {
            player.m_21195_(LanvaLiaMod.BLUR.get());
        }

        data.m_128473_(ROGUE_BLUR_ACTIVE_TAG);
        data.m_128473_(ROGUE_BLUR_NEXT_PULSE_TICKS_TAG);
        data.m_128473_(ROGUE_BLUR_ACTIVE_PULSE_TICKS_TAG);
        data.m_128473_(ROGUE_BLUR_DRAIN_TICKS_TAG);
        data.m_128473_(ROGUE_REND_PRIMED_TAG);

        if (player.m_21023_(LanvaLiaMod.EVASIVE.get())) {
            player.m_21195_(LanvaLiaMod.EVASIVE.get());
        }
        if (player.m_21023_(LanvaLiaMod.DARK_BLADE.get())) {
            player.m_21195_(LanvaLiaMod.DARK_BLADE.get());
        }
        if (player.m_21023_(LanvaLiaMod.SERRATED_STABS.get())) {
            player.m_21195_(LanvaLiaMod.SERRATED_STABS.get());
        }

        // Cooldowns are reset only when one is running.
        if (PlayerClassState.getCooldownTicks(player, ROGUE_BLUR_ID) > 0) {
            PlayerClassState.setCooldownTicks(player, ROGUE_BLUR_ID, 0);
        }
        if (PlayerClassState.getCooldownTicks(player, ROGUE_SERRATED_STABS_ID) > 0) {
            PlayerClassState.setCooldownTicks(player, ROGUE_SERRATED_STABS_ID, 0);
        }
        if (PlayerClassState.getCooldownTicks(player, ROGUE_SHOCK_POWDER_ID) > 0) {
            PlayerClassState.setCooldownTicks(player, ROGUE_SHOCK_POWDER_ID, 0);
        }
    }

    public static boolean isFighterDefensiveStanceActive(Player player) {
        return player.getPersistentData().m_128471_(FIGHTER_DEFENSIVE_STANCE_ACTIVE_TAG);
    }

    public static boolean isFighterWhirlwindSlashActive(Player player) {
        return player.getPersistentData().m_128471_(FIGHTER_WHIRLWIND_SLASH_ACTIVE_TAG);
    }

    public static boolean isFighterRiposteActive(Player player) {
        return player.getPersistentData().m_128454_(FIGHTER_RIPOSTE_ACTIVE_UNTIL_TAG) > player.m_9236_().m_46467_();
    }

    public static void tickFighterDefensiveStance(ServerPlayer player) {
        if (!isFighterDefensiveStanceActive(player)) {
            return;
        }

        // Without Patience, energy of 6 or less ends the stance; with Patience, energy is not
        // checked here.
        if (PlayerClassState.getSelectedClass(player) != PlayerClass.FIGHTER
            || PlayerClassState.getClassLevel(player) < 3
            || !player.m_6084_()
            || (!isFighterSamuraiPatienceActive(player) && PlayerClassState.getCurrentEnergy(player) <= 6)) {
            stopFighterDefensiveStance(player, true);
            return;
        }

        if (isFighterSamuraiPatienceActive(player)) {
            tickFighterPatience(player);
            // Patience can end the stance once the gaze count is reached, so the flag is read
            // again before re-anchoring.
            if (!isFighterDefensiveStanceActive(player)) {
                return;
            }
            anchorFighterDefensiveStance(player);
            return;
        }

        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 5, 1, false, true, true));

        // Juggernaut's Unstoppable swaps the anchor for heavy slowness, so the player can still
        // move.
        if (isFighterJuggernautUnstoppableActive(player)) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, 2, false, true, true));
            player.m_6858_(false);
        } else {
            anchorFighterDefensiveStance(player);
        }
    }

    private static void anchorFighterDefensiveStance(ServerPlayer player) {
        double anchorX = player.getPersistentData().m_128459_(FIGHTER_DEFENSIVE_STANCE_X_TAG);
        double anchorY = player.getPersistentData().m_128459_(FIGHTER_DEFENSIVE_STANCE_Y_TAG);
        double anchorZ = player.getPersistentData().m_128459_(FIGHTER_DEFENSIVE_STANCE_Z_TAG);
        // Teleports only after a drift of more than 0.01 blocks, a squared distance of 0.0001.
        if (player.m_20275_(anchorX, anchorY, anchorZ) > 0.0001D) {
            player.m_6021_(anchorX, anchorY, anchorZ);
        }

        Vec3 movement = player.m_20184_();
        // Horizontal motion is zeroed and upward motion is dropped, so the player can still fall
        // but not rise.
        player.m_20334_(0.0D, Math.min(0.0D, movement.f_82480_), 0.0D);
        player.m_6858_(false);
        player.f_19864_ = true;
    }

    private static void tickFighterPatience(ServerPlayer player) {
        player.m_7292_(new MobEffectInstance(LanvaLiaMod.PATIENCE.get(), 5, 0, false, true, true));

        LivingEntity aimedTarget = findAimedTarget(player, 32.0D);
        if (aimedTarget == null || !player.m_142582_(aimedTarget)) {
            clearFighterPatienceTarget(player);
            return;
        }

        // The 2-tick effect is renewed every tick while the target stays aimed at.
        aimedTarget.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 2, 0, false, false, true));
        UUID currentTargetId = aimedTarget.m_20148_();
        UUID trackedTargetId = getFighterPatienceTargetId(player);
        // The gaze count restarts at 1 whenever the aimed target changes, so 100 consecutive ticks
        // on one target are needed.
        int gazeTicks = trackedTargetId != null && trackedTargetId.equals(currentTargetId)
            ? player.getPersistentData().m_128451_(FIGHTER_PATIENCE_GAZE_TICKS_TAG) + 1
            : 1;
        setFighterPatienceTarget(player, currentTargetId, gazeTicks);

        // Reaching 100 ticks marks the target for 300 ticks and ends the stance.
        if (gazeTicks < 100) {
            return;
        }

        aimedTarget.m_7292_(new MobEffectInstance(LanvaLiaMod.MARKED.get(), 300, 0, false, true, true));
        stopFighterDefensiveStance(player, true);
    }

    private static UUID getFighterPatienceTargetId(ServerPlayer player) {
        // Both halves must be present; otherwise no target is being tracked.
        if (!player.getPersistentData().m_128441_(FIGHTER_PATIENCE_TARGET_LEAST_TAG)
            || !player.getPersistentData().m_128441_(FIGHTER_PATIENCE_TARGET_MOST_TAG)) {
            return null;
        }

        // The UUID constructor takes the most significant half first.
        return new UUID(
            player.getPersistentData().m_128454_(FIGHTER_PATIENCE_TARGET_MOST_TAG),
            player.getPersistentData().m_128454_(FIGHTER_PATIENCE_TARGET_LEAST_TAG)
        );
    }

    private static void setFighterPatienceTarget(ServerPlayer player, UUID targetId, int gazeTicks) {
        player.getPersistentData().m_128356_(FIGHTER_PATIENCE_TARGET_LEAST_TAG, targetId.getLeastSignificantBits());
        player.getPersistentData().m_128356_(FIGHTER_PATIENCE_TARGET_MOST_TAG, targetId.getMostSignificantBits());
        player.getPersistentData().m_128405_(FIGHTER_PATIENCE_GAZE_TICKS_TAG, gazeTicks);
    }

    private static void clearFighterPatienceTarget(ServerPlayer player) {
        player.getPersistentData().m_128473_(FIGHTER_PATIENCE_TARGET_LEAST_TAG);
        player.getPersistentData().m_128473_(FIGHTER_PATIENCE_TARGET_MOST_TAG);
        player.getPersistentData().m_128473_(FIGHTER_PATIENCE_GAZE_TICKS_TAG);
    }

    public static boolean isFighterChargeActive(Player player) {
        return player.getPersistentData().m_128471_(FIGHTER_CHARGE_ACTIVE_TAG);
    }

    public static boolean isDruidLeafDanceActive(Player player) {
        return ACTIVE_DRUID_LEAF_DANCES.containsKey(player.m_20148_());
    }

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
        return player.getPersistentData().m_128471_(FIGHTER_VENGEANCE_PRIMED_TAG);
    }

    public static void resetFighterVengeance(ServerPlayer player) {
        player.getPersistentData().m_128473_(FIGHTER_VENGEANCE_DAMAGE_TAKEN_TAG);
        player.getPersistentData().m_128473_(FIGHTER_VENGEANCE_PRIMED_TAG);
    }

    public static void enforceFighterDefensiveStanceMovement(LivingEntity entity) {
        if (!(entity instanceof Player player) || !isFighterDefensiveStanceActive(player)) {
            return;
        }

        // While Unstoppable is active only the second call below still runs, and the player's
        // motion is left intact.
        if (player instanceof ServerPlayer serverPlayer && isFighterJuggernautUnstoppableActive(serverPlayer)) {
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
        if (player instanceof ServerPlayer serverPlayer && isFighterJuggernautCycloneActive(serverPlayer)) {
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

        double anchorX = player.getPersistentData().m_128459_(FIGHTER_RIPOSTE_X_TAG);
        double anchorY = player.getPersistentData().m_128459_(FIGHTER_RIPOSTE_Y_TAG);
        double anchorZ = player.getPersistentData().m_128459_(FIGHTER_RIPOSTE_Z_TAG);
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
        if (doomed == null || !data.m_128403_(WARLOCK_HEXPLAGUE_OWNER_TAG)) {
            return;
        }

        ServerPlayer owner = serverLevel.m_7654_().m_6846_().m_11259_(data.m_128342_(WARLOCK_HEXPLAGUE_OWNER_TAG));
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
                target.getPersistentData().m_128362_(WARLOCK_HEXPLAGUE_OWNER_TAG, owner.m_20148_());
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
        float updatedDamageTaken = player.getPersistentData().m_128457_(FIGHTER_VENGEANCE_DAMAGE_TAKEN_TAG) + incomingDamage;
        player.getPersistentData().m_128350_(FIGHTER_VENGEANCE_DAMAGE_TAKEN_TAG, updatedDamageTaken);
        if (updatedDamageTaken >= 5.0F) {
            player.getPersistentData().m_128379_(FIGHTER_VENGEANCE_PRIMED_TAG, true);
        }
    }

    public static float applyFighterVengeanceDamage(ServerPlayer player, float outgoingDamage) {
        if (outgoingDamage <= 0.0F || !isFighterVengeancePrimed(player)) {
            return outgoingDamage;
        }
        return outgoingDamage * 1.5F;
    }

    public static void triggerDruidBloomAndDoomSkillUse(ServerPlayer player, int energyBeforeUse) {
        // Only fires when energy before the cast was above 100, so a cast starting at exactly 100
        // adds no stack.
        if (energyBeforeUse <= 100 || !isDruidNaturesTempestBloomAndDoomUnlocked(player)) {
            return;
        }
        MobEffectInstance current = player.m_21124_(LanvaLiaMod.BLOOM_AND_DOOM.get());
        // The effect amplifier is zero-based, so stacks are amplifier + 1. No effect counts as 0
        // stacks.
        int currentStacks = current == null ? 0 : current.m_19564_() + 1;
        // Stacks are capped at 4. At 4 stacks another cast keeps the amplifier at 3 and only
        // reapplies the 200-tick (10 s) duration.
        int updatedStacks = Math.min(4, currentStacks + 1);
        player.m_7292_(new MobEffectInstance(LanvaLiaMod.BLOOM_AND_DOOM.get(), 200, updatedStacks - 1, false, true, true));
    }

    public static void triggerDruidBloomAndDoomNearbyHostileDeath(ServerPlayer player) {
        if (!isDruidNaturesTempestBloomAndDoomUnlocked(player)) {
            return;
        }
        MobEffectInstance bloomAndDoom = player.m_21124_(LanvaLiaMod.BLOOM_AND_DOOM.get());
        if (bloomAndDoom == null) {
            return;
        }
        // Restores 10 energy per stack, so 4 stacks restore 40.
        int levels = bloomAndDoom.m_19564_() + 1;
        PlayerClassState.restoreEnergy(player, levels * 10);
    }

    public static float applyRogueCloakAndDaggerDamage(ServerPlayer player, float incomingDamage) {
        MobEffectInstance current = player.m_21124_(LanvaLiaMod.CLOAK_AND_DAGGER.get());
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
        mob.m_7292_(new MobEffectInstance(LanvaLiaMod.VULNERABLE.get(), 240, 0, false, true, true));
    }

    public static void markRogueWithoutATraceAttack(ServerPlayer player, LivingEntity target) {
        if (!isRogueAssassinWithoutATraceActive(player)) {
            return;
        }
        MobEffectInstance hidden = player.m_21124_(LanvaLiaMod.HIDDEN.get());
        if (hidden == null) {
            return;
        }
        // Remember the remaining Hidden duration so a kill on this tick can restore it.
        target.getPersistentData().m_128362_(ROGUE_WITHOUT_A_TRACE_ATTACKER_TAG, player.m_20148_());
        // The attack tick must match the world game time in triggerRogueWithoutATraceKill, so only
        // a kill on the same tick restores Hidden.
        target.getPersistentData().m_128405_(ROGUE_WITHOUT_A_TRACE_HIDDEN_DURATION_TAG, hidden.m_19557_());
        target.getPersistentData().m_128356_(ROGUE_WITHOUT_A_TRACE_ATTACK_TICK_TAG, target.m_9236_().m_46467_());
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
            player.m_7292_(new MobEffectInstance(LanvaLiaMod.SURGE.get(), 160, 0, false, true, true));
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
        if (!data.m_128403_(ROGUE_WITHOUT_A_TRACE_ATTACKER_TAG)
                || !data.m_128342_(ROGUE_WITHOUT_A_TRACE_ATTACKER_TAG).equals(player.m_20148_())
                || data.m_128454_(ROGUE_WITHOUT_A_TRACE_ATTACK_TICK_TAG) != slainEntity.m_9236_().m_46467_()) {
            return;
        }
        int hiddenDuration = data.m_128451_(ROGUE_WITHOUT_A_TRACE_HIDDEN_DURATION_TAG);
        // Keys are removed before the duration check, so one mark can never restore Hidden twice.
        data.m_128473_(ROGUE_WITHOUT_A_TRACE_ATTACKER_TAG);
        data.m_128473_(ROGUE_WITHOUT_A_TRACE_HIDDEN_DURATION_TAG);
        data.m_128473_(ROGUE_WITHOUT_A_TRACE_ATTACK_TICK_TAG);
        if (hiddenDuration <= 0) {
            return;
        }
        player.m_7292_(new MobEffectInstance(LanvaLiaMod.HIDDEN.get(), hiddenDuration, 0, false, true, true));
        // The override lasts 40 ticks past the current game time.
        player.getPersistentData().m_128356_(ROGUE_WITHOUT_A_TRACE_HIDDEN_OVERRIDE_UNTIL_TAG, player.m_9236_().m_46467_() + 40L);
    }

    public static void markRogueOmnipresentShadowAttack(ServerPlayer player, LivingEntity target) {
        if (!player.getPersistentData().m_128471_(ROGUE_OMNIPRESENT_SHADOW_READY_TAG)) {
            return;
        }
        // The ready flag is spent on the first marked attack, whether or not that target dies.
        player.getPersistentData().m_128473_(ROGUE_OMNIPRESENT_SHADOW_READY_TAG);
        target.getPersistentData().m_128362_(ROGUE_OMNIPRESENT_SHADOW_ATTACKER_TAG, player.m_20148_());
        target.getPersistentData().m_128356_(ROGUE_OMNIPRESENT_SHADOW_ATTACK_TICK_TAG, target.m_9236_().m_46467_());
    }

    public static void triggerRogueOmnipresentShadowKill(ServerPlayer player, LivingEntity slainEntity) {
        CompoundTag data = slainEntity.getPersistentData();
        // Same rule as Without a Trace: the attacker must match and the kill must land on the tick
        // of the marking attack.
        if (!data.m_128403_(ROGUE_OMNIPRESENT_SHADOW_ATTACKER_TAG)
                || !data.m_128342_(ROGUE_OMNIPRESENT_SHADOW_ATTACKER_TAG).equals(player.m_20148_())
                || data.m_128454_(ROGUE_OMNIPRESENT_SHADOW_ATTACK_TICK_TAG) != slainEntity.m_9236_().m_46467_()) {
            return;
        }
        data.m_128473_(ROGUE_OMNIPRESENT_SHADOW_ATTACKER_TAG);
        data.m_128473_(ROGUE_OMNIPRESENT_SHADOW_ATTACK_TICK_TAG);
        // A qualifying kill resets both cooldowns to 0 and restores 20 energy.
        PlayerClassState.setCooldownTicks(player, ROGUE_HIDE_ID, 0);
        PlayerClassState.setCooldownTicks(player, ROGUE_SHADOWSTEP_ID, 0);
        PlayerClassState.restoreEnergy(player, 20);
    }

    public static void consumeRogueCloakAndDagger(ServerPlayer player) {
        if (player.m_21023_(LanvaLiaMod.CLOAK_AND_DAGGER.get())) {
            player.m_21195_(LanvaLiaMod.CLOAK_AND_DAGGER.get());
        }
    }

    public static boolean canUseRogueHideWhileChased(ServerPlayer player) {
        // Deceive bypasses both the stack requirement and the chase check.
        if (isRogueTricksterDeceiveActive(player)) {
            return true;
        }
        MobEffectInstance current = player.m_21124_(LanvaLiaMod.CLOAK_AND_DAGGER.get());
        // Needs at least 3 Cloak and Dagger stacks and no chasing mob within 12 blocks.
        return current != null && current.m_19564_() + 1 >= 3 && !hasChasingMobWithinRange(player, 12.0);
    }

    private static int getRogueHideEnergyCost(ServerPlayer player) {
        MobEffectInstance current = player.m_21124_(LanvaLiaMod.CLOAK_AND_DAGGER.get());
        // Hide is free at 3 or more stacks and costs 15 otherwise.
        if (current != null && current.m_19564_() + 1 >= 3) {
            return 0;
        }
        return 15;
    }

    public static boolean isWarlockDarkServantActive(LivingEntity entity) {
        return entity.m_21023_(LanvaLiaMod.DARK_SERVANT.get());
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
        player.getPersistentData().m_128356_(WARLOCK_FIERY_REVERSAL_UNTIL_TAG, player.m_9236_().m_46467_() + 60L);
    }

    public static float applyWarlockFieryReversalAttack(ServerPlayer player, LivingEntity target, float damageAmount) {
        if (target == player || damageAmount <= 0.0f) {
            return damageAmount;
        }
        CompoundTag data = player.getPersistentData();
        // A missing key reads as 0, which counts as already expired.
        long expiresAt = data.m_128454_(WARLOCK_FIERY_REVERSAL_UNTIL_TAG);
        if (!ClassAbilitySystem.isWarlockFieryReversalUnlocked(player) || player.m_9236_().m_46467_() >= expiresAt) {
            // The window is cleared on expiry or when the class requirement fails, so a stale
            // timestamp is not kept.
            data.m_128473_(WARLOCK_FIERY_REVERSAL_UNTIL_TAG);
            return damageAmount;
        }
        // One use per window: the first qualifying attack consumes it.
        data.m_128473_(WARLOCK_FIERY_REVERSAL_UNTIL_TAG);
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
        player.getPersistentData().m_128473_(ROGUE_OMNIPRESENT_SHADOW_READY_TAG);
        player.getPersistentData().m_128473_(ROGUE_REND_PRIMED_TAG);
        player.getPersistentData().m_128473_(ROGUE_DECEIVE_HIDDEN_OVERRIDE_UNTIL_TAG);
        player.getPersistentData().m_128473_(WARLOCK_FIERY_REVERSAL_UNTIL_TAG);
        player.getPersistentData().m_128473_(WARLOCK_CURSED_EDGE_UNTIL_TAG);
        player.getPersistentData().m_128473_(WARLOCK_CURSED_EDGE_ATTACKS_TAG);
        player.getPersistentData().m_128473_(WARLOCK_WARPED_STRIKE_UNTIL_TAG);
        player.getPersistentData().m_128473_(WARLOCK_SOUL_SNATCHER_UNTIL_TAG);
        ClassAbilitySystem.stopWarlockSiphon(player, false);
        player.getPersistentData().m_128473_(DRUID_SUNBALM_DURATION_TAG);
        player.getPersistentData().m_128473_(PALADIN_RESTORATIVE_FORTITUDE_TARGET_TAG);
        player.getPersistentData().m_128473_(PALADIN_RESTORATIVE_FORTITUDE_UNTIL_TAG);
        ClassAbilitySystem.clearDruidPiercingPetalsState(player);
        ClassAbilitySystem.clearFighterChargeState(player);
        ClassAbilitySystem.clearFighterDefensiveStanceState(player);
        ClassAbilitySystem.clearFighterRiposteState(player);
        ClassAbilitySystem.resetFighterVengeance(player);
        ClassAbilitySystem.clearMageElementalistState(player);
        ClassAbilitySystem.stopMageStarCaller(player, false);
        player.m_21195_(LanvaLiaMod.FURY.get());
        player.m_21195_(LanvaLiaMod.PATIENCE.get());
        player.m_21195_(LanvaLiaMod.SURGE.get());
        player.m_21195_(LanvaLiaMod.EVASIVE.get());
        player.m_21195_(LanvaLiaMod.HIDDEN.get());
        player.m_21195_(LanvaLiaMod.DARK_BLADE.get());
        player.m_21195_(LanvaLiaMod.LEECHING_CUTS.get());
        player.m_21195_(LanvaLiaMod.SERRATED_STABS.get());
        // The Hidden effect and its override timestamp are cleared together, so no override
        // outlives the removed effect.
        player.getPersistentData().m_128473_(ROGUE_WITHOUT_A_TRACE_HIDDEN_OVERRIDE_UNTIL_TAG);
        player.m_21195_(MobEffects.f_19597_);
        if (resetResources) {
            PlayerClassState.resetActiveSkillState(player);
        }
    }

    // Reveals a hidden player when a hostile mob in follow range can see them through the current
    // obscurity; otherwise keeps nearby hostile mobs from targeting them.
    public static void tickHiddenState(ServerPlayer player) {
        if (!player.m_21023_(LanvaLiaMod.HIDDEN.get())) {
            return;
        }

        // Obscurity is read once per tick, so every mob in the loop below is judged against the
        // same lighting.
        HiddenObscurity obscurity = getHiddenObscurity(player);
        double nearbyDetectionDistance = 12.0D * 12.0D;
        double hostileDetectionDistance = 32.0D;
        for (Player otherPlayer : player.m_9236_().m_6443_(Player.class, player.m_20191_().m_82400_(12.0D), other -> other.m_6084_() && other != player)) {
            if (otherPlayer.m_20280_(player) <= nearbyDetectionDistance) {
                break;
            }
        }

        boolean hostileMobCanSeeThroughObscurity = false;
        for (Mob mob : player.m_9236_().m_6443_(Mob.class, player.m_20191_().m_82400_(hostileDetectionDistance), entity -> entity.m_6084_() && isHostileMob(entity))) {
            // Mobs without this attribute instance fall back to 16. The value is only read when
            // the instance exists.
            double followRange = mob.m_21051_(Attributes.f_22277_) != null ? mob.m_21133_(Attributes.f_22277_) : 16.0D;
            double distanceToPlayer = mob.m_20270_(player);
            // Mobs outside their own follow range can never reveal the player here. They still
            // reach the clearing pass below if they are inside the 32-block box.
            if (distanceToPlayer > followRange) {
                continue;
            }

            boolean seesThroughObscurity = mob.m_142582_(player);
            // In clear light, any mob in range that passes the m_142582_ check reveals the player
            // at once. When obscurity is HEAVILY_OBSCURED, neither reveal branch can fire.
            if (obscurity == HiddenObscurity.CLEARLY_LIT && seesThroughObscurity) {
                revealHidden(player);
                hostileMobCanSeeThroughObscurity = true;
                break;
            }

            // Lightly obscured only reveals a player who fails m_6047_, and only within half the
            // follow range. With the default of 16, that is 8 blocks.
            if (obscurity == HiddenObscurity.LIGHTLY_OBSCURED
                    && !player.m_6047_()
                    && seesThroughObscurity
                    && distanceToPlayer <= followRange * 0.5D) {
                revealHidden(player);
                hostileMobCanSeeThroughObscurity = true;
                break;
            }

            // Mobs checked before a reveal have already lost their aggro by the time the loop
            // breaks.
            clearHiddenAggro(mob, player);
        }

        // This pass runs only when nobody revealed the player. It also covers hostile mobs beyond
        // their follow range, which the loop above skipped.
        if (!hostileMobCanSeeThroughObscurity) {
            for (Mob mob : player.m_9236_().m_6443_(Mob.class, player.m_20191_().m_82400_(hostileDetectionDistance), entity -> entity.m_6084_() && isHostileMob(entity))) {
                clearHiddenAggro(mob, player);
            }
        }
    }

    /**
     * The four suppress methods act only when the mob's current target is a ServerPlayer. They all
     * drop aggro through clearHiddenAggro.
     */
    public static void suppressHiddenAggro(Mob mob) {
        if (!(mob.m_5448_() instanceof ServerPlayer player)) {
            return;
        }

        if (shouldSuppressHiddenAggro(mob, player)) {
            clearHiddenAggro(mob, player);
        }
    }

    public static void suppressFighterPatienceAggro(Mob mob) {
        if (!(mob.m_5448_() instanceof ServerPlayer player)) {
            return;
        }

        if (shouldSuppressFighterPatienceAggro(mob, player)) {
            clearHiddenAggro(mob, player);
        }
    }

    public static void suppressFighterHonorAggro(Mob mob) {
        if (!(mob.m_5448_() instanceof ServerPlayer player)) {
            return;
        }

        if (shouldSuppressFighterHonorAggro(mob, player)) {
            clearHiddenAggro(mob, player);
        }
    }

    public static void suppressMageWinkAggro(Mob mob) {
        if (!(mob.m_5448_() instanceof ServerPlayer player)) {
            return;
        }

        if (shouldSuppressMageWinkAggro(mob, player)) {
            clearHiddenAggro(mob, player);
        }
    }

    /**
     * Being hidden is required, but not sufficient: mobs immune to hiding keep their target.
     */
    public static boolean shouldSuppressHiddenAggro(Mob mob, ServerPlayer player) {
        return player.m_21023_(LanvaLiaMod.HIDDEN.get())
                && isHostileMob(mob)
                && !isHideImmuneMob(mob);
    }

    public static boolean shouldSuppressFighterPatienceAggro(Mob mob, ServerPlayer player) {
        return isPatienceStealthed(player)
                && isHostileMob(mob)
                && !isPatienceImmuneMob(mob);
    }

    public static boolean shouldSuppressFighterHonorAggro(Mob mob, ServerPlayer player) {
        return isFighterSamuraiHonorActive(player)
                && isHostileMob(mob)
                && !isHonorImmuneMob(mob);
    }

    /**
     * Immunity is tested first, so immune mobs never reach the class checks. Wink needs the mage
     * class at level 3 or higher, and the ability must be active.
     */
    public static boolean shouldSuppressMageWinkAggro(Mob mob, ServerPlayer player) {
        return !MobAggroCompat.isImmune(mob)
                && isHostileMob(mob)
                && PlayerClassState.getSelectedClass(player) == PlayerClass.MAGE
                && PlayerClassState.getClassLevel(player) >= 3
                && isMageWinkActive(player);
    }

    public static void suppressMageProjectionAggro(Mob mob) {
        if (!(mob.m_5448_() instanceof ServerPlayer player)) {
            return;
        }

        if (shouldSuppressMageProjectionAggro(mob, player)) {
            clearHiddenAggro(mob, player);
        }
    }

    /**
     * Suppression needs three things: a complete owner UUID in the mob's persistent data, an
     * expiry still in the future, and an owner equal to the targeted player.
     */
    public static boolean shouldSuppressMageProjectionAggro(Mob mob, ServerPlayer player) {
        if (!isHostileMob(mob) || isMageProjectionAggroImmuneMob(mob)) {
            return false;
        }

        CompoundTag data = mob.getPersistentData();
        // Both UUID halves must be present, because a single half cannot rebuild the owner.
        if (!data.m_128441_(MAGE_PROJECTION_AGGRO_OWNER_LEAST_TAG)
                || !data.m_128441_(MAGE_PROJECTION_AGGRO_OWNER_MOST_TAG)) {
            return false;
        }

        // The stored tick must be strictly greater than the level's current m_46467_ value. At
        // equality the suppression has already expired.
        if (data.m_128454_(MAGE_PROJECTION_AGGRO_UNTIL_TAG) <= mob.m_9236_().m_46467_()) {
            return false;
        }

        // The UUID constructor takes the most significant half first, so the Most key goes before
        // the Least key.
        UUID ownerId = new UUID(
                data.m_128454_(MAGE_PROJECTION_AGGRO_OWNER_MOST_TAG),
                data.m_128454_(MAGE_PROJECTION_AGGRO_OWNER_LEAST_TAG));
        return ownerId.equals(player.m_20148_());
    }

    /**
     * The mob is retargeted only when one of its target's own projection decoys qualifies.
     * Otherwise the current target is left alone.
     */
    public static void redirectMageProjectionAggro(Mob mob) {
        if (!(mob.m_5448_() instanceof ServerPlayer player)) {
            return;
        }

        FakePlayer decoy = getPreferredMageProjectionDecoy(mob, player);
        if (decoy == null) {
            return;
        }

        targetPlayerDecoy(mob, decoy);
        // The tricked mob is recorded under the decoy's UUID, so it can be looked up through that
        // decoy later.
        rememberMageProjectionTrickedMob(decoy.m_20148_(), mob);
    }

    /**
     * Picks the nearest projection decoy the player owns in the mob's level that the mob should
     * prefer. Returns null for non-hostile or immune mobs, or when no decoy qualifies.
     */
    public static FakePlayer getPreferredMageProjectionDecoy(Mob mob, ServerPlayer player) {
        if (!isHostileMob(mob) || isMageProjectionAggroImmuneMob(mob)) {
            return null;
        }

        MageProjectionDecoy bestDecoy = null;
        double bestDistance = Double.MAX_VALUE;
        for (MageProjectionDecoy active : ACTIVE_MAGE_PROJECTION_DECOYS) {
            // Decoys owned by another player, or in a level whose m_46472_ key differs from the
            // mob's, are never candidates.
            if (!active.ownerId.equals(player.m_20148_()) || !active.level.m_46472_().equals(mob.m_9236_().m_46472_())) {
                continue;
            }

            FakePlayer decoy = active.getDecoy(mob.m_9236_());
            if (decoy == null || !shouldMobPreferMageProjectionDecoy(mob, player, decoy)) {
                continue;
            }

            double distance = mob.m_20280_(decoy);
            // The comparison is strict, so when two decoys are equally near, the first one in list
            // order wins.
            if (distance < bestDistance) {
                bestDistance = distance;
                bestDecoy = active;
            }
        }

        // The decoy is fetched again from the winning entry, because only the entry was kept
        // during the search.
        return bestDecoy == null ? null : bestDecoy.getDecoy(mob.m_9236_());
    }

    /**
     * Any FakePlayer that appears in one of the three decoy lists is removed on the first hit,
     * whatever its kind. Returns true only when a decoy was found and removed.
     */
    public static boolean handleMageProjectionDecoyAttack(LivingEntity attacked) {
        if (!(attacked instanceof FakePlayer decoy)) {
            return false;
        }

        // Removal goes through the iterator, so the list can be changed safely while it is being
        // walked.
        Iterator<MageProjectionDecoy> iterator = ACTIVE_MAGE_PROJECTION_DECOYS.iterator();
        while (iterator.hasNext()) {
            MageProjectionDecoy active = iterator.next();
            if (active.decoyId.equals(decoy.m_20148_())) {
                active.remove(active.level, true);
                iterator.remove();
                // Returning at the first match assumes a decoy UUID appears in only one list.
                return true;
            }
        }

        Iterator<RogueDeceiveDecoy> rogueIterator = ACTIVE_ROGUE_DECEIVE_DECOYS.iterator();
        while (rogueIterator.hasNext()) {
            RogueDeceiveDecoy active = rogueIterator.next();
            if (active.decoyId.equals(decoy.m_20148_())) {
                active.remove(active.level, true);
                rogueIterator.remove();
                return true;
            }
        }

        Iterator<RogueShadowSubstitutionDecoy> shadowIterator = ACTIVE_ROGUE_SHADOW_SUBSTITUTION_DECOYS.iterator();
        while (shadowIterator.hasNext()) {
            RogueShadowSubstitutionDecoy active = shadowIterator.next();
            if (active.decoyId.equals(decoy.m_20148_())) {
                active.remove(active.level, true);
                shadowIterator.remove();
                return true;
            }
        }

        // A FakePlayer found in none of the lists is not treated as a decoy, and the hit proceeds
        // as normal.
        return false;
    }

    /**
     * Being hurt is handled the same way as being attacked, so either event is enough to remove a
     * decoy.
     */
    public static boolean handleMageProjectionDecoyHurt(LivingEntity hurt) {
        return handleMageProjectionDecoyAttack(hurt);
    }

    /**
     * Unlike the other augment checks here, Hidden Blade also requires class level 9.
     */
    private static boolean isHunterGloomstalkerHiddenBladeActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.HUNTER
                && PlayerClassState.getClassLevel(player) >= 9
                && "gloomstalker".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.HUNTER, 3);
    }

    /**
     * Augment indices are per class, not per subclass. Mage index 0 means Arcane Slash for
     * battlemage and Magic Missiles for conjurer, so the subclass id is what tells them apart. The
     * constant goes on the left of equals, so a null subclass id yields false instead of throwing.
     */
    private static boolean isMageBattlemageArcaneSlashActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.MAGE
                && "battlemage".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.MAGE, 0);
    }

    private static boolean isMageConjurerMagicMissilesActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.MAGE
                && "conjurer".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.MAGE, 0);
    }

    private static boolean isMageConjurerProjectionActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.MAGE
                && "conjurer".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.MAGE, 1);
    }

    private static boolean isMageConjurerMagmaFlareActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.MAGE
                && "conjurer".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.MAGE, 2);
    }

    private static boolean isMageConjurerStaticBlastActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.MAGE
                && "conjurer".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.MAGE, 3);
    }

    private static boolean isMageConjurerCataclysmActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.MAGE
                && "conjurer".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.MAGE, 4);
    }

    private static boolean isMageBattlemagePuffwinkActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.MAGE
                && "battlemage".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.MAGE, 1);
    }

    private static boolean isMageBattlemageHellsPullActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.MAGE
                && "battlemage".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.MAGE, 2);
    }

    private static boolean isMageBattlemageZappingStrikesActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.MAGE
                && "battlemage".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.MAGE, 3);
    }

    private static boolean isMageBattlemageStarFuryActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.MAGE
                && "battlemage".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.MAGE, 4);
    }

    private static boolean isPaladinAvengerEnableVengeanceActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.PALADIN
                && "avenger".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.PALADIN, 0);
    }

    private static boolean isPaladinAvengerSpectralFuryActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.PALADIN
                && "avenger".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.PALADIN, 1);
    }

    private static boolean isPaladinAvengerDivineWrathActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.PALADIN
                && "avenger".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.PALADIN, 2);
    }

    private static boolean isPaladinAvengerEnragedCleaveActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.PALADIN
                && "avenger".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.PALADIN, 3);
    }

    private static boolean isPaladinAvengerSacrificeActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.PALADIN
                && "avenger".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.PALADIN, 4);
    }

    /**
     * Unlock checks use class level alone, with no augment: the tier-one features need level 10
     * and the tier-two features need level 12.
     */
    private static boolean isPaladinAvengerAvengeTheFallenUnlocked(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.PALADIN
                && "avenger".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.getClassLevel(player) >= 10;
    }

    private static boolean isPaladinAvengerTargetedRetributionUnlocked(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.PALADIN
                && "avenger".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.getClassLevel(player) >= 12;
    }

    private static boolean isPaladinGuardianHightenedMoraleUnlocked(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.PALADIN
                && "guardian".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.getClassLevel(player) >= 10;
    }

    private static boolean isPaladinGuardianDevotedUnlocked(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.PALADIN
                && "guardian".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.getClassLevel(player) >= 12;
    }

    private static boolean isPaladinGuardianRestorativeFortitudeActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.PALADIN
                && "guardian".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.PALADIN, 0);
    }

    private static boolean isPaladinGuardianSpectralAegisActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.PALADIN
                && "guardian".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.PALADIN, 1);
    }

    private static boolean isPaladinGuardianTheLightActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.PALADIN
                && "guardian".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.PALADIN, 2);
    }

    private static boolean isPaladinGuardianDefensiveForceActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.PALADIN
                && "guardian".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.PALADIN, 3);
    }

    private static boolean isPaladinGuardianProtectiveTackleActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.PALADIN
                && "guardian".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.PALADIN, 4);
    }

    private static boolean isMageBattlemageInfusionUnlocked(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.MAGE
                && "battlemage".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.getClassLevel(player) >= 10;
    }

    private static boolean isMageConjurerElementalistUnlocked(Player player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.MAGE
                && "conjurer".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.getClassLevel(player) >= 10;
    }

    private static boolean isMageConjurerManaCycleUnlocked(Player player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.MAGE
                && "conjurer".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.getClassLevel(player) >= 12;
    }

    /**
     * Each elemental maps to one orb index: arcane 1, fire 2, storm 3, chaos 4.
     */
    public static boolean isMageConjurerArcaneElementalActive(Player player) {
        return hasMageElementalistOrb(player, 1);
    }

    private static boolean isMageConjurerFireElementalActive(Player player) {
        return hasMageElementalistOrb(player, 2);
    }

    private static boolean isMageConjurerStormElementalActive(Player player) {
        return hasMageElementalistOrb(player, 3);
    }

    private static boolean isMageConjurerChaosElementalActive(Player player) {
        return hasMageElementalistOrb(player, 4);
    }

    private static boolean isRogueAssassinWithoutATraceActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.ROGUE
                && "assassin".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.ROGUE, 0);
    }

    private static boolean isRogueAssassinOmnipresentShadowActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.ROGUE
                && "assassin".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.ROGUE, 2);
    }

    private static boolean isRogueTricksterDeceiveActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.ROGUE
                && "trickster".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.ROGUE, 0);
    }

    private static boolean isWarlockAttritionistHexplagueActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.WARLOCK
                && "attritionist".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.WARLOCK, 0);
    }

    private static boolean isWarlockAttritionistDarkSicknessActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.WARLOCK
                && "attritionist".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.WARLOCK, 1);
    }

    private static boolean isWarlockAttritionistResonantAgonyActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.WARLOCK
                && "attritionist".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.WARLOCK, 2);
    }

    private static boolean isWarlockAttritionistCursedPentagramActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.WARLOCK
                && "attritionist".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.WARLOCK, 3);
    }

    private static boolean isWarlockAttritionistMarkOfInsanityActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.WARLOCK
                && "attritionist".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.WARLOCK, 4);
    }

    private static boolean isWarlockHexbladeCursedEdgeActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.WARLOCK
                && "hexblade".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.WARLOCK, 0);
    }

    /**
     * Obscurity levels for a hidden player, each paired with the HUD translation key for its
     * label. tickHiddenState reveals the player only under CLEARLY_LIT or LIGHTLY_OBSCURED.
     * Syncing uses the ordinal, both in the packet and in persistent data. Reordering these
     * constants changes what already stored or sent ordinals mean.
     */
    public enum HiddenObscurity {
        CLEARLY_LIT("hud.lanvalia.hidden.clearly_lit"),
        LIGHTLY_OBSCURED("hud.lanvalia.hidden.lightly_obscured"),
        HEAVILY_OBSCURED("hud.lanvalia.hidden.heavily_obscured");

        private final String translationKey;

        HiddenObscurity(String translationKey) {
            this.translationKey = translationKey;
        }

        /**
         * Returns a translatable component for the key, which must exist in the language files.
         */
        public Component displayName() {
            return Component.m_237115_(translationKey);
        }
    }

    /**
     * The Hexblade checks need all three conditions: Warlock class, the "hexblade" subclass id,
     * and the given augment index being active. These four helpers differ only in that index.
     */
    private static boolean isWarlockHexbladeBladesFeastActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.WARLOCK
                && "hexblade".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.WARLOCK, 1);
    }

    private static boolean isWarlockHexbladeWarpedStrikeActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.WARLOCK
                && "hexblade".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.WARLOCK, 2);
    }

    private static boolean isWarlockHexbladeRitualDaggerActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.WARLOCK
                && "hexblade".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.WARLOCK, 3);
    }

    private static boolean isWarlockHexbladeLeechingCutsActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.WARLOCK
                && "hexblade".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.WARLOCK, 4);
    }

    private static boolean isRogueTricksterShadowSubstitutionActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.ROGUE
                && "trickster".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.ROGUE, 2);
    }

    /**
     * These unlocks depend on the class level only. Play Dirty needs at least 10 and Alacrity at
     * least 12, with no augment check.
     */
    private static boolean isRogueAssassinPlayDirtyUnlocked(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.ROGUE
                && "assassin".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.getClassLevel(player) >= 10;
    }

    private static boolean isRogueAssassinAlacrityUnlocked(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.ROGUE
                && "assassin".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.getClassLevel(player) >= 12;
    }

    /**
     * Takes a Player rather than a ServerPlayer. Besides the level 12 gate, it only applies while
     * m_21223_() is at or below 4.0.
     */
    private static boolean isRogueTricksterLastTrickActive(Player player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.ROGUE
                && "trickster".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.getClassLevel(player) >= 12
                && player.m_21223_() <= 4.0F;
    }

    /**
     * An active override forces HEAVILY_OBSCURED whatever the light. The checks short-circuit, so
     * when an earlier override is active, the later ones are not evaluated and their expired keys
     * are not cleared on this call.
     */
    public static HiddenObscurity getHiddenObscurity(Player player) {
        if (isRogueShadowstepHiddenOverrideActive(player) || isRogueWithoutATraceHiddenOverrideActive(player) || isRogueDeceiveHiddenOverrideActive(player)) {
            return HiddenObscurity.HEAVILY_OBSCURED;
        }
        // Light is sampled at the player's coordinates with the second one raised by 0.5.
        BlockPos lightSamplePosition = BlockPos.m_274561_(player.m_20185_(), player.m_20186_() + 0.5D, player.m_20189_());
        return getHiddenObscurity(player.m_9236_(), lightSamplePosition);
    }

    /**
     * Every sync path uses this method. It currently returns the same result as
     * getHiddenObscurity, so a separate rule for synced stealth can be added here.
     */
    public static HiddenObscurity getSyncedStealthObscurity(Player player) {
        return getHiddenObscurity(player);
    }

    /**
     * Thresholds: 13 and above is CLEARLY_LIT, 4 to 12 is LIGHTLY_OBSCURED, and below 4 is
     * HEAVILY_OBSCURED. A light level of 12 gives LIGHTLY_OBSCURED, and 3 gives HEAVILY_OBSCURED.
     */
    public static HiddenObscurity getHiddenObscurity(Level level, BlockPos position) {
        int lightLevel = getEffectiveLightLevel(level, position);
        if (lightLevel >= 13) {
            return HiddenObscurity.CLEARLY_LIT;
        }

        if (lightLevel >= 4) {
            return HiddenObscurity.LIGHTLY_OBSCURED;
        }

        return HiddenObscurity.HEAVILY_OBSCURED;
    }

    /**
     * The result is the larger of the adjusted sky light and the block light. The subtraction is
     * clamped at zero, so the result is never negative. For example, a sky reading of 15 minus 11
     * gives 4, and with block light 7 the result is 7.
     */
    public static int getEffectiveLightLevel(Level level, BlockPos position) {
        int internalSkyLight = Math.max(0, level.m_5518_().m_75814_(LightLayer.SKY).m_7768_(position) - level.m_7445_());
        int blockLight = level.m_45517_(LightLayer.BLOCK, position);
        return Math.max(internalSkyLight, blockLight);
    }

    /**
     * A player without the HIDDEN effect is always rendered. The obscurity is computed only when
     * the effect is present.
     */
    public static boolean shouldRenderHiddenRogueToPlayer(Player viewer, Player rogue) {
        if (!rogue.m_21023_(LanvaLiaMod.HIDDEN.get())) {
            return true;
        }

        return shouldRenderHiddenRogueToPlayer(viewer, rogue, getHiddenObscurity(rogue));
    }

    /**
     * CLEARLY_LIT is visible within 12.0 inclusive. LIGHTLY_OBSCURED is visible within 12.0 only
     * while rogue.m_6047_() is false. HEAVILY_OBSCURED is never visible to anyone.
     */
    public static boolean shouldRenderHiddenRogueToPlayer(Player viewer, Player rogue, HiddenObscurity obscurity) {
        double distanceToViewer = viewer.m_20270_(rogue);

        if (obscurity == HiddenObscurity.CLEARLY_LIT) {
            return distanceToViewer <= 12.0D;
        }

        if (obscurity == HiddenObscurity.LIGHTLY_OBSCURED) {
            return distanceToViewer <= 12.0D && !rogue.m_6047_();
        }

        return false;
    }

    /**
     * Sends a packet only when something changes: hidden to not hidden, not hidden to hidden, or a
     * new obscurity while hidden. The two persistent keys record what was last sent, and -1 means
     * not hidden. If the obscurity key is missing while the active flag is set, the previous value
     * reads as -1, which never equals a real ordinal, so the state is sent again.
     */
    public static void syncHiddenPlayerState(ServerPlayer player) {
        boolean isHidden = player.m_21023_(LanvaLiaMod.HIDDEN.get());
        boolean wasHidden = player.getPersistentData().m_128471_(HIDDEN_SYNC_ACTIVE_TAG);
        int currentObscurityOrdinal = isHidden ? getSyncedStealthObscurity(player).ordinal() : -1;
        int previousObscurityOrdinal = player.getPersistentData().m_128441_(HIDDEN_SYNC_OBSCURITY_TAG)
                ? player.getPersistentData().m_128451_(HIDDEN_SYNC_OBSCURITY_TAG)
                : -1;

        if (!isHidden) {
            if (!wasHidden) {
                return;
            }

            // Both keys are cleared before sending, so later calls while still not hidden return
            // early and do not repeat the packet.
            player.getPersistentData().m_128473_(HIDDEN_SYNC_ACTIVE_TAG);
            player.getPersistentData().m_128473_(HIDDEN_SYNC_OBSCURITY_TAG);
            ModNetwork.sendToTrackingAndSelf(player, new SyncHiddenPlayerStatePacket(player.m_20148_(), false, -1));
            return;
        }

        // Skipping here keeps repeated calls from resending an unchanged state.
        if (wasHidden && previousObscurityOrdinal == currentObscurityOrdinal) {
            return;
        }

        player.getPersistentData().m_128379_(HIDDEN_SYNC_ACTIVE_TAG, true);
        player.getPersistentData().m_128405_(HIDDEN_SYNC_OBSCURITY_TAG, currentObscurityOrdinal);
        ModNetwork.sendToTrackingAndSelf(player, new SyncHiddenPlayerStatePacket(player.m_20148_(), true, currentObscurityOrdinal));
    }

    /**
     * Always sends the current state to one receiver. It neither reads nor updates the keys that
     * syncHiddenPlayerState uses to avoid duplicates.
     */
    public static void syncHiddenPlayerStateTo(ServerPlayer player, ServerPlayer receiver) {
        boolean isHidden = player.m_21023_(LanvaLiaMod.HIDDEN.get());
        int obscurityOrdinal = isHidden ? getSyncedStealthObscurity(player).ordinal() : -1;
        ModNetwork.sendToPlayer(receiver, new SyncHiddenPlayerStatePacket(player.m_20148_(), isHidden, obscurityOrdinal));
    }

    /**
     * Clears only the Without a Trace and Deceive override keys. The Shadowstep override key is
     * left alone, so that override can still force HEAVILY_OBSCURED until its time passes.
     */
    public static void revealHidden(ServerPlayer player) {
        player.m_21195_(LanvaLiaMod.HIDDEN.get());
        player.getPersistentData().m_128473_(ROGUE_WITHOUT_A_TRACE_HIDDEN_OVERRIDE_UNTIL_TAG);
        player.getPersistentData().m_128473_(ROGUE_DECEIVE_HIDDEN_OVERRIDE_UNTIL_TAG);
    }

    public static boolean isPatienceStealthed(Player player) {
        return isFighterDefensiveStanceActive(player) && player.m_21023_(LanvaLiaMod.PATIENCE.get());
    }

    /**
     * A stored value of zero or less means no override. Once the level's m_46467_() reaches the
     * stored value, the key is removed on this check and the override ends. Unlike the other two
     * overrides, this one does not require the HIDDEN effect.
     */
    public static boolean isRogueShadowstepHiddenOverrideActive(Player player) {
        long overrideUntil = player.getPersistentData().m_128454_(ROGUE_SHADOWSTEP_HIDDEN_OVERRIDE_UNTIL_TAG);
        if (overrideUntil <= 0L) {
            return false;
        }

        if (player.m_9236_().m_46467_() >= overrideUntil) {
            player.getPersistentData().m_128473_(ROGUE_SHADOWSTEP_HIDDEN_OVERRIDE_UNTIL_TAG);
            return false;
        }

        return true;
    }

    /**
     * Ends, and removes its key, either when the stored time is reached or as soon as the player
     * no longer has HIDDEN.
     */
    private static boolean isRogueWithoutATraceHiddenOverrideActive(Player player) {
        long overrideUntil = player.getPersistentData().m_128454_(ROGUE_WITHOUT_A_TRACE_HIDDEN_OVERRIDE_UNTIL_TAG);
        if (overrideUntil <= 0L) {
            return false;
        }

        if (player.m_9236_().m_46467_() >= overrideUntil || !player.m_21023_(LanvaLiaMod.HIDDEN.get())) {
            player.getPersistentData().m_128473_(ROGUE_WITHOUT_A_TRACE_HIDDEN_OVERRIDE_UNTIL_TAG);
            return false;
        }

        return true;
    }

    /**
     * Same rules as the Without a Trace override: it ends on the stored time or when HIDDEN is
     * lost.
     */
    private static boolean isRogueDeceiveHiddenOverrideActive(Player player) {
        long overrideUntil = player.getPersistentData().m_128454_(ROGUE_DECEIVE_HIDDEN_OVERRIDE_UNTIL_TAG);
        if (overrideUntil <= 0L) {
            return false;
        }

        if (player.m_9236_().m_46467_() >= overrideUntil || !player.m_21023_(LanvaLiaMod.HIDDEN.get())) {
            player.getPersistentData().m_128473_(ROGUE_DECEIVE_HIDDEN_OVERRIDE_UNTIL_TAG);
            return false;
        }

        return true;
    }

    /**
     * Called once per level. The other ability systems tick first, then each list in this fixed
     * order. Entries belonging to other levels are skipped and kept for their own level's call. An
     * entry is removed when its tick returns false.
     */
    public static void tickLevel(ServerLevel level) {
        AlchemistAbilitySystem.tickLevel(level);
        RogueShivAbilitySystem.tickLevel(level);
        HunterTripwireAbilitySystem.tickLevel(level);
        HunterSmokescreenAbilitySystem.tickLevel(level);
        HunterFogStepAbilitySystem.tickLevel(level);

        // Lists walked with an iterator must not be added to or removed from by any tick during
        // the loop, or the ArrayList iterator throws ConcurrentModificationException.
        Iterator<EntangleWave> iterator = ACTIVE_WAVES.iterator();
        while (iterator.hasNext()) {
            EntangleWave wave = iterator.next();
            if (!wave.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!wave.tick(level)) {
                iterator.remove();
            }
        }

        Iterator<SappingRootProjectile> projectileIterator = ACTIVE_SAPPING_ROOT_PROJECTILES.iterator();
        while (projectileIterator.hasNext()) {
            SappingRootProjectile projectile = projectileIterator.next();
            if (!projectile.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!projectile.tick(level)) {
                projectileIterator.remove();
            }
        }

        Iterator<SappingRootZone> zoneIterator = ACTIVE_SAPPING_ROOT_ZONES.iterator();
        while (zoneIterator.hasNext()) {
            SappingRootZone zone = zoneIterator.next();
            if (!zone.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!zone.tick(level)) {
                zoneIterator.remove();
            }
        }

        // Iterates over a copy and removes from the live list, so a tick may add new zones without
        // breaking the loop. Zones added during this pass are first ticked on the next call.
        for (RootsOfFuryZone zone : new ArrayList<>(ACTIVE_ROOTS_OF_FURY_ZONES)) {
            if (!zone.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!zone.tick(level)) {
                ACTIVE_ROOTS_OF_FURY_ZONES.remove(zone);
            }
        }

        // Uses a copy for the same reason as the Roots of Fury loop.
        for (ThornyBloomRing ring : new ArrayList<>(ACTIVE_BLOOMS)) {
            if (!ring.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!ring.tick(level)) {
                ACTIVE_BLOOMS.remove(ring);
            }
        }

        Iterator<DruidDownpourZone> druidDownpourIterator = ACTIVE_DRUID_DOWNPOURS.iterator();
        while (druidDownpourIterator.hasNext()) {
            DruidDownpourZone zone = druidDownpourIterator.next();
            if (!zone.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!zone.tick(level)) {
                druidDownpourIterator.remove();
            }
        }

        Iterator<NoxiousFumesCloud> noxiousFumesIterator = ACTIVE_NOXIOUS_FUMES_CLOUDS.iterator();
        while (noxiousFumesIterator.hasNext()) {
            NoxiousFumesCloud cloud = noxiousFumesIterator.next();
            if (!cloud.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!cloud.tick(level)) {
                noxiousFumesIterator.remove();
            }
        }

        Iterator<MageProjectionDecoy> mageProjectionIterator = ACTIVE_MAGE_PROJECTION_DECOYS.iterator();
        while (mageProjectionIterator.hasNext()) {
            MageProjectionDecoy decoy = mageProjectionIterator.next();
            if (!decoy.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!decoy.tick(level)) {
                mageProjectionIterator.remove();
            }
        }

        Iterator<RogueDeceiveDecoy> rogueDeceiveIterator = ACTIVE_ROGUE_DECEIVE_DECOYS.iterator();
        while (rogueDeceiveIterator.hasNext()) {
            RogueDeceiveDecoy decoy = rogueDeceiveIterator.next();
            if (!decoy.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!decoy.tick(level)) {
                rogueDeceiveIterator.remove();
            }
        }

        Iterator<RogueShadowSubstitutionDecoy> rogueShadowSubstitutionIterator = ACTIVE_ROGUE_SHADOW_SUBSTITUTION_DECOYS.iterator();
        while (rogueShadowSubstitutionIterator.hasNext()) {
            RogueShadowSubstitutionDecoy decoy = rogueShadowSubstitutionIterator.next();
            if (!decoy.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!decoy.tick(level)) {
                rogueShadowSubstitutionIterator.remove();
            }
        }

        Iterator<MageChainLightningCast> mageChainLightningIterator = ACTIVE_MAGE_CHAIN_LIGHTNING_CASTS.iterator();
        while (mageChainLightningIterator.hasNext()) {
            MageChainLightningCast cast = mageChainLightningIterator.next();
            if (!cast.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!cast.tick(level)) {
                mageChainLightningIterator.remove();
            }
        }

        Iterator<MageMagicMissile> mageMagicMissileIterator = ACTIVE_MAGE_MAGIC_MISSILES.iterator();
        while (mageMagicMissileIterator.hasNext()) {
            MageMagicMissile missile = mageMagicMissileIterator.next();
            if (!missile.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!missile.tick(level)) {
                mageMagicMissileIterator.remove();
            }
        }

        Iterator<MageInfusionSlash> mageInfusionIterator = ACTIVE_MAGE_INFUSION_SLASHES.iterator();
        while (mageInfusionIterator.hasNext()) {
            MageInfusionSlash slash = mageInfusionIterator.next();
            if (!slash.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!slash.tick(level)) {
                mageInfusionIterator.remove();
            }
        }

        // Iterates over a copy. The contains check skips any fireball already removed from the
        // live list by another fireball's tick earlier in this pass, so a removed projectile is
        // never ticked again.
        for (MageFireballProjectile projectile : new ArrayList<>(ACTIVE_MAGE_FIREBALL_PROJECTILES)) {
            if (!projectile.level.m_46472_().equals(level.m_46472_()) || !ACTIVE_MAGE_FIREBALL_PROJECTILES.contains(projectile)) {
                continue;
            }

            if (!projectile.tick(level)) {
                ACTIVE_MAGE_FIREBALL_PROJECTILES.remove(projectile);
            }
        }

        Iterator<MageMagmaFlareSplinterProjectile> magmaFlareSplinterIterator = ACTIVE_MAGE_MAGMA_FLARE_SPLINTERS.iterator();
        while (magmaFlareSplinterIterator.hasNext()) {
            MageMagmaFlareSplinterProjectile projectile = magmaFlareSplinterIterator.next();
            if (!projectile.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!projectile.tick(level)) {
                magmaFlareSplinterIterator.remove();
            }
        }

        Iterator<MageFireSurface> mageFireSurfaceIterator = ACTIVE_MAGE_FIRE_SURFACES.iterator();
        while (mageFireSurfaceIterator.hasNext()) {
            MageFireSurface surface = mageFireSurfaceIterator.next();
            if (!surface.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!surface.tick(level)) {
                mageFireSurfaceIterator.remove();
            }
        }

        Iterator<MageMagmaFlareSurface> magmaFlareSurfaceIterator = ACTIVE_MAGE_MAGMA_FLARE_SURFACES.iterator();
        while (magmaFlareSurfaceIterator.hasNext()) {
            MageMagmaFlareSurface surface = magmaFlareSurfaceIterator.next();
            if (!surface.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!surface.tick(level)) {
                magmaFlareSurfaceIterator.remove();
            }
        }

        Iterator<MageNovaSphere> mageNovaIterator = ACTIVE_MAGE_NOVAS.iterator();
        while (mageNovaIterator.hasNext()) {
            MageNovaSphere nova = mageNovaIterator.next();
            if (!nova.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!nova.tick(level)) {
                mageNovaIterator.remove();
            }
        }

        Iterator<SpectralShield> spectralShieldIterator = ACTIVE_SPECTRAL_SHIELDS.iterator();
        while (spectralShieldIterator.hasNext()) {
            SpectralShield spectralShield = spectralShieldIterator.next();
            if (!spectralShield.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!spectralShield.tick(level)) {
                spectralShieldIterator.remove();
            }
        }

        Iterator<FiendishHungerZone> fiendishHungerIterator = ACTIVE_FIENDISH_HUNGER_ZONES.iterator();
        while (fiendishHungerIterator.hasNext()) {
            FiendishHungerZone fiendishHungerZone = fiendishHungerIterator.next();
            if (!fiendishHungerZone.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!fiendishHungerZone.tick(level)) {
                fiendishHungerIterator.remove();
            }
        }

        Iterator<DarkRitualZone> darkRitualIterator = ACTIVE_DARK_RITUAL_ZONES.iterator();
        while (darkRitualIterator.hasNext()) {
            DarkRitualZone darkRitualZone = darkRitualIterator.next();
            if (!darkRitualZone.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!darkRitualZone.tick(level)) {
                darkRitualIterator.remove();
            }
        }

        Iterator<MarkOfInsanityCatalyst> markOfInsanityIterator = ACTIVE_MARK_OF_INSANITY_CATALYSTS.iterator();
        while (markOfInsanityIterator.hasNext()) {
            MarkOfInsanityCatalyst catalyst = markOfInsanityIterator.next();
            if (!catalyst.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!catalyst.tick(level)) {
                markOfInsanityIterator.remove();
            }
        }
    }

    public static void enforceEntangledMovement(LivingEntity entity) {
        if (!entity.m_21023_(LanvaLiaMod.ENTANGLED.get())) {
            return;
        }
        Vec3 movement = entity.m_20184_();
        // X and Z are zeroed, and Y survives only when it is downward. A Y of -0.3 is kept, while
        // 0.4 becomes 0, so the entity can fall but cannot jump or drift.
        entity.m_20334_(0.0, Math.min(0.0, movement.f_82480_), 0.0);
        entity.m_6858_(false);
        if (entity instanceof Mob mob) {
            mob.m_21573_().m_26573_();
        }
    }

    public static void enforceDazedState(LivingEntity entity) {
        if (!entity.m_21023_(LanvaLiaMod.DAZED.get())) {
            return;
        }
        Vec3 movement = entity.m_20184_();
        entity.m_20334_(0.0, Math.min(0.0, movement.f_82480_), 0.0);
        entity.m_6858_(false);
        if (entity instanceof Mob mob) {
            // Unlike entangle, dazed also drops the mob's target unless MobAggroCompat marks it
            // immune. Pathing is stopped either way.
            if (!MobAggroCompat.isImmune(mob)) {
                mob.m_6710_(null);
            }
            mob.m_21573_().m_26573_();
        }
    }

    public static void enforceShockedState(LivingEntity entity) {
        if (!entity.m_21023_(LanvaLiaMod.SHOCKED.get())) {
            return;
        }
        Vec3 movement = entity.m_20184_();
        entity.m_20334_(0.0, Math.min(0.0, movement.f_82480_), 0.0);
        entity.m_6858_(false);
        if (entity instanceof Mob mob) {
            // Shocked uses its own immunity check rather than MobAggroCompat.
            if (!isShockedAggroImmuneMob(mob)) {
                mob.m_6710_(null);
            }
            mob.m_21573_().m_26573_();
        }
    }

    public static void tickInsaneState(LivingEntity entity) {
        if (!entity.m_21023_(LanvaLiaMod.INSANE.get())) {
            return;
        }
        // Only non-immune mobs are turned against the nearest hostile mob within 16 blocks. If
        // none is found, the current target is left alone.
        if (entity instanceof Mob mob && !isInsaneRetargetImmuneMob(mob)) {
            Mob hostileTarget = findNearestHostileMob(mob, 16.0);
            if (hostileTarget != null) {
                mob.m_6710_(hostileTarget);
                mob.m_21573_().m_5624_(hostileTarget, 1.1);
            }
        }
        if (entity instanceof ServerPlayer player) {
            tickWarlockMindwarpPlayerSounds(player);
        }
    }

    public static void redirectWarlockTargetAggro(Mob mob) {
        if (MobAggroCompat.isImmune(mob)) {
            clearWarlockTargetAggro(mob);
            return;
        }
        // The distance is compared squared, so no square root is needed. The inflated box is a
        // cube, so its corners reach past 8 blocks: a candidate at (6, 0, 6) is inside the box,
        // but its squared distance is 72, which is more than 64, so it is skipped.
        double rangeSqr = 8.0 * 8.0;
        LivingEntity closestTarget = null;
        double closestDistanceSqr = Double.MAX_VALUE;
        for (LivingEntity candidate : mob.m_9236_().m_6443_(LivingEntity.class, mob.m_20191_().m_82400_(8.0), entity -> entity != mob
                && entity.m_6084_()
                && entity.m_21023_(LanvaLiaMod.TARGET.get()))) {
            double distanceSqr = mob.m_20280_(candidate);
            // Strict less-than means that on a tie the candidate met first is kept.
            if (distanceSqr <= rangeSqr && distanceSqr < closestDistanceSqr) {
                closestTarget = candidate;
                closestDistanceSqr = distanceSqr;
            }
        }
        if (closestTarget == null) {
            clearWarlockTargetAggro(mob);
            return;
        }
        // The forced target's UUID is saved so that clearWarlockTargetAggro later drops only a
        // target this method set, never one the mob chose on its own.
        mob.getPersistentData().m_128362_(WARLOCK_TARGET_FORCED_TARGET_TAG, closestTarget.m_20148_());
        mob.m_6710_(closestTarget);
        mob.m_21573_().m_5624_(closestTarget, 1.1);
    }

    /**
     * Does nothing unless a forced target was recorded. The mob's target is cleared only while it
     * still matches the recorded UUID and the mob is not aggro-immune. The key is removed in every
     * case once it exists.
     */
    private static void clearWarlockTargetAggro(Mob mob) {
        CompoundTag data = mob.getPersistentData();
        if (!data.m_128403_(WARLOCK_TARGET_FORCED_TARGET_TAG)) {
            return;
        }
        LivingEntity currentTarget = mob.m_5448_();
        if (!MobAggroCompat.isImmune(mob) && currentTarget != null && data.m_128342_(WARLOCK_TARGET_FORCED_TARGET_TAG).equals(currentTarget.m_20148_())) {
            mob.m_6710_(null);
            mob.m_21573_().m_26573_();
        }
        data.m_128473_(WARLOCK_TARGET_FORCED_TARGET_TAG);
    }

    public static void tickFrightenedState(LivingEntity entity) {
        // Only mobs are affected. Immune mobs and mobs whose fear has lapsed lose both the effect
        // and the stored source.
        if (!(entity instanceof Mob mob) || !mob.m_21023_(LanvaLiaMod.FRIGHTENED.get())) {
            return;
        }
        if (isFrightenedImmuneMob(mob)) {
            clearFrightenedSource(mob);
            mob.m_21195_(LanvaLiaMod.FRIGHTENED.get());
            return;
        }
        LivingEntity source = getFrightenedSource(mob);
        boolean sourcePresent = source != null && source.m_6084_() && source.m_9236_() == mob.m_9236_();
        // Disfigured fear keeps the mob fleeing after its source is gone, until the stored game
        // time has passed.
        boolean disfiguredFear = mob.getPersistentData().m_128454_(DISFIGURED_FRIGHTENED_UNTIL_TAG) > mob.m_9236_().m_46467_();
        if (!sourcePresent && !disfiguredFear) {
            clearFrightenedSource(mob);
            mob.m_21195_(LanvaLiaMod.FRIGHTENED.get());
            return;
        }
        mob.m_6710_(null);
        // Without a source, the mob flees from the stored X/Z point. Using the mob's own Y makes
        // the vertical offset zero.
        Vec3 origin = sourcePresent ? source.m_20182_() : new Vec3(mob.getPersistentData().m_128459_(DISFIGURED_FEAR_X_TAG), mob.m_20186_(), mob.getPersistentData().m_128459_(DISFIGURED_FEAR_Z_TAG));
        Vec3 away = mob.m_20182_().m_82546_(origin);
        Vec3 horizontalAway = new Vec3(away.f_82479_, 0.0, away.f_82481_);
        // When the mob stands on the origin, the away vector has no usable direction. Yaw supplies
        // one instead: yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0, 0).
        if (horizontalAway.m_82556_() < 0.0001) {
            float yaw = sourcePresent ? source.m_146908_() : mob.m_146908_();
            horizontalAway = new Vec3(-Mth.m_14031_(yaw * ((float) Math.PI / 180F)), 0.0, Mth.m_14089_(yaw * ((float) Math.PI / 180F)));
        }
        Vec3 fleeDirection = horizontalAway.m_82541_();
        // The flee point is 8 blocks out along the horizontal direction at the mob's current
        // height, walked at speed 1.2.
        Vec3 destination = mob.m_20182_().m_82549_(fleeDirection.m_82490_(8.0));
        mob.m_21573_().m_26519_(destination.f_82479_, mob.m_20186_(), destination.f_82481_, 1.2);
    }

    public static void suppressShockedAggro(Mob mob) {
        if (!shouldSuppressShockedAggro(mob) || mob.m_5448_() == null) {
            return;
        }
        mob.m_6710_(null);
        mob.m_21573_().m_26573_();
    }

    public static boolean shouldSuppressShockedAggro(Mob mob) {
        return mob.m_21023_(LanvaLiaMod.SHOCKED.get()) && !isShockedAggroImmuneMob(mob);
    }

    public static void suppressFiendishHungerAggro(Mob mob) {
        LivingEntity target = mob.m_5448_();
        // The target is checked for null before the zone test, which needs a target to compare.
        if (target == null || !shouldSuppressFiendishHungerAggro(mob, target)) {
            return;
        }
        mob.m_6710_(null);
        mob.m_21573_().m_26573_();
    }

    public static boolean shouldSuppressFiendishHungerAggro(Mob mob, LivingEntity target) {
        if (isFiendishHungerAggroImmuneMob(mob)) {
            return false;
        }
        FiendishHungerZone zone = getFiendishHungerZoneContaining(mob);
        // Aggro is suppressed only when the mob is inside a zone and its target is outside it.
        // Mobs outside every zone are never affected.
        return zone != null && !zone.contains(target);
    }

    public static int[] getActiveSkillCooldowns(Player player) {
        // The array always has five entries, indexed by skill slot. Slots a class does not fill,
        // and every slot when no listed class is selected, read 0. The alchemist fills only slot
        // 0.
        int[] cooldowns = new int[5];
        PlayerClass selectedClass = PlayerClassState.getSelectedClass(player);
        if (selectedClass == PlayerClass.ALCHEMIST) {
            cooldowns[0] = PlayerClassState.getCooldownTicks(player, "alchemist_concoct");
        } else if (selectedClass == PlayerClass.DRUID) {
            cooldowns[0] = PlayerClassState.getCooldownTicks(player, DRUID_ENTANGLE_ID);
            cooldowns[1] = PlayerClassState.getCooldownTicks(player, DRUID_SAPPING_ROOT_ID);
            cooldowns[2] = PlayerClassState.getCooldownTicks(player, DRUID_ROOTS_OF_FURY_ID);
            cooldowns[3] = PlayerClassState.getCooldownTicks(player, DRUID_LEAF_DANCE_ID);
            cooldowns[4] = PlayerClassState.getCooldownTicks(player, DRUID_DOWNPOUR_ID);
        } else if (selectedClass == PlayerClass.FIGHTER) {
            cooldowns[0] = PlayerClassState.getCooldownTicks(player, FIGHTER_SURGE_ID);
            cooldowns[1] = PlayerClassState.getCooldownTicks(player, FIGHTER_DEFENSIVE_STANCE_ID);
            cooldowns[2] = PlayerClassState.getCooldownTicks(player, FIGHTER_CHARRRGE_ID);
            cooldowns[3] = PlayerClassState.getCooldownTicks(player, FIGHTER_WHIRLWIND_SLASH_ID);
            cooldowns[4] = PlayerClassState.getCooldownTicks(player, FIGHTER_RIPOSTE_ID);
        } else if (selectedClass == PlayerClass.HUNTER) {
            cooldowns[0] = PlayerClassState.getCooldownTicks(player, "hunter_tripwire");
            cooldowns[1] = PlayerClassState.getCooldownTicks(player, "hunter_diversion");
            cooldowns[2] = PlayerClassState.getCooldownTicks(player, "hunter_disengage");
            cooldowns[3] = PlayerClassState.getCooldownTicks(player, HUNTER_SEVER_ID);
            cooldowns[4] = PlayerClassState.getCooldownTicks(player, "hunter_evade");
        } else if (selectedClass == PlayerClass.MAGE) {
            cooldowns[0] = PlayerClassState.getCooldownTicks(player, MAGE_ARCANE_SPARK_ID);
            cooldowns[1] = PlayerClassState.getCooldownTicks(player, MAGE_WINK_ID);
            cooldowns[2] = PlayerClassState.getCooldownTicks(player, MAGE_FIREBALL_ID);
            cooldowns[3] = PlayerClassState.getCooldownTicks(player, MAGE_CHAIN_LIGHTNING_ID);
            cooldowns[4] = PlayerClassState.getCooldownTicks(player, MAGE_NOVA_ID);
        } else if (selectedClass == PlayerClass.PALADIN) {
            cooldowns[0] = PlayerClassState.getCooldownTicks(player, PALADIN_DEVOTIONAL_FORTITUDE_ID);
            cooldowns[1] = PlayerClassState.getCooldownTicks(player, PALADIN_SPECTRAL_SHIELD_ID);
            cooldowns[2] = PlayerClassState.getCooldownTicks(player, PALADIN_DIVINE_SMITE_ID);
            cooldowns[3] = PlayerClassState.getCooldownTicks(player, PALADIN_RIGHTEOUS_COUNTERATTACK_ID);
            cooldowns[4] = PlayerClassState.getCooldownTicks(player, PALADIN_HERO_ID);
        } else if (selectedClass == PlayerClass.ROGUE) {
            cooldowns[0] = PlayerClassState.getCooldownTicks(player, ROGUE_HIDE_ID);
            cooldowns[1] = PlayerClassState.getCooldownTicks(player, "rogue_shiv");
            cooldowns[3] = PlayerClassState.getCooldownTicks(player, "rogue_rend");
            cooldowns[4] = PlayerClassState.getCooldownTicks(player, "rogue_slip");
            // Shadowstep shows as ready while the trickster's last trick is active
            cooldowns[2] = isRogueTricksterLastTrickActive(player) ? 0 : PlayerClassState.getCooldownTicks(player, ROGUE_SHADOWSTEP_ID);
        } else if (selectedClass == PlayerClass.WARLOCK) {
            cooldowns[0] = PlayerClassState.getCooldownTicks(player, WARLOCK_CURSE_ID);
            cooldowns[1] = PlayerClassState.getCooldownTicks(player, WARLOCK_FIENDISH_HUNGER_ID);
            cooldowns[2] = PlayerClassState.getCooldownTicks(player, WARLOCK_MINDWARP_ID);
            cooldowns[3] = PlayerClassState.getCooldownTicks(player, WARLOCK_DARK_RITUAL_ID);
            cooldowns[4] = PlayerClassState.getCooldownTicks(player, WARLOCK_SIPHON_ID);
        }
        return cooldowns;
    }

    public static void reduceOtherRogueCooldowns(ServerPlayer player, int ticks) {
        // rogue_slip is not in this list, so its cooldown is never reduced here. The result is
        // clamped at zero: 40 ticks left minus 100 gives 0, not -60.
        for (String id : List.of(
                ROGUE_HIDE_ID,
                "rogue_shiv",
                ROGUE_SHADOWSTEP_ID,
                "rogue_rend")) {
            PlayerClassState.setCooldownTicks(player, id, Math.max(0, PlayerClassState.getCooldownTicks(player, id) - ticks));
        }
    }

    /**
     * Any slot outside 0 to 4 for a listed class shows skill_unavailable. For the alchemist, any
     * slot other than 0 falls through to the final messages, which are the same for every slot.
     */
    public static void tryUseActiveSkill(ServerPlayer player, int skillSlot) {
        PlayerClass selectedClass = PlayerClassState.getSelectedClass(player);
        if (selectedClass == PlayerClass.ALCHEMIST && skillSlot == 0) {
            AlchemistAbilitySystem.tryUseConcoct(player);
            return;
        }
        if (selectedClass == PlayerClass.DRUID) {
            if (skillSlot == 0) { tryUseDruidEntangle(player); return; }
            if (skillSlot == 1) { tryUseDruidSappingRoot(player); return; }
            if (skillSlot == 2) { tryUseDruidRootsOfFury(player); return; }
            if (skillSlot == 3) { tryUseDruidLeafDance(player); return; }
            if (skillSlot == 4) { tryUseDruidDownpour(player); return; }
            player.m_5661_(Component.m_237115_("message.lanvalia.skill_unavailable"), true);
            return;
        }
        if (selectedClass == PlayerClass.FIGHTER) {
            if (skillSlot == 0) { tryUseFighterSurge(player); return; }
            if (skillSlot == 1) { tryUseFighterDefensiveStance(player); return; }
            if (skillSlot == 2) { tryUseFighterCharrrge(player); return; }
            if (skillSlot == 3) { tryUseFighterWhirlwindSlash(player); return; }
            if (skillSlot == 4) { tryUseFighterRiposte(player); return; }
            player.m_5661_(Component.m_237115_("message.lanvalia.skill_unavailable"), true);
            return;
        }
        if (selectedClass == PlayerClass.HUNTER) {
            if (skillSlot == 0) {
                HunterTripwireAbilitySystem.tryUse(player);
                return;
            }
            if (skillSlot == 1) {
                // While a tripwire is being placed, slots 1 and 3 are refused. Slots 0, 2 and 4
                // still go through.
                if (HunterTripwireAbilitySystem.isPlacing(player)) {
                    player.m_5661_(Component.m_237115_("message.lanvalia.tripwire.finish_first"), true);
                    return;
                }
                HunterDiversionAbilitySystem.tryUse(player);
                return;
            }
            if (skillSlot == 2) {
                HunterDisengageAbilitySystem.tryUse(player);
                return;
            }
            if (skillSlot == 3) {
                if (HunterTripwireAbilitySystem.isPlacing(player)) {
                    player.m_5661_(Component.m_237115_("message.lanvalia.tripwire.finish_first"), true);
                    return;
                }
                tryUseHunterSever(player);
                return;
            }
            if (skillSlot == 4) {
                HunterEvadeAbilitySystem.tryUse(player);
                return;
            }
            player.m_5661_(Component.m_237115_("message.lanvalia.skill_unavailable"), true);
            return;
        }
        if (selectedClass == PlayerClass.MAGE) {
            if (skillSlot == 0) { tryUseMageArcaneSpark(player); return; }
            if (skillSlot == 1) { tryUseMageWink(player); return; }
            if (skillSlot == 2) { tryUseMageFireball(player); return; }
            if (skillSlot == 3) { tryUseMageChainLightning(player); return; }
            if (skillSlot == 4) { tryUseMageNova(player); return; }
            player.m_5661_(Component.m_237115_("message.lanvalia.skill_unavailable"), true);
            return;
        }
        if (selectedClass == PlayerClass.PALADIN) {
            if (skillSlot == 0) { tryUsePaladinDevotionalFortitude(player); return; }
            if (skillSlot == 1) { tryUsePaladinSpectralShield(player); return; }
            if (skillSlot == 2) { tryUsePaladinDivineSmite(player); return; }
            if (skillSlot == 3) { tryUsePaladinRighteousCounterattack(player); return; }
            if (skillSlot == 4) { tryUsePaladinHero(player); return; }
            player.m_5661_(Component.m_237115_("message.lanvalia.skill_unavailable"), true);
            return;
        }
        if (selectedClass == PlayerClass.ROGUE) {
            if (skillSlot == 0) { tryUseRogueHide(player); return; }
            if (skillSlot == 1) { RogueShivAbilitySystem.tryUseShiv(player); return; }
            if (skillSlot == 2) { tryUseRogueShadowstep(player); return; }
            if (skillSlot == 3) { RogueRendAbilitySystem.tryUseRend(player); return; }
            if (skillSlot == 4) { RogueSlipAbilitySystem.tryUseSlip(player); return; }
            player.m_5661_(Component.m_237115_("message.lanvalia.skill_unavailable"), true);
            return;
        }
        if (selectedClass == PlayerClass.WARLOCK) {
            if (skillSlot == 0) { tryUseWarlockCurse(player); return; }
            if (skillSlot == 1) { tryUseWarlockFiendishHunger(player); return; }
            if (skillSlot == 2) { tryUseWarlockMindwarp(player); return; }
            if (skillSlot == 3) { tryUseWarlockDarkRitual(player); return; }
            if (skillSlot == 4) { tryUseWarlockSiphon(player); return; }
            player.m_5661_(Component.m_237115_("message.lanvalia.skill_unavailable"), true);
            return;
        }
        if (skillSlot != 0) {
            player.m_5661_(Component.m_237115_("message.lanvalia.skill_unavailable"), true);
            return;
        }
        player.m_5661_(Component.m_237115_("message.lanvalia.skill_unavailable"), true);
    }

    private static void tryUseDruidEntangle(ServerPlayer player) {
        // The checks run in order: level, then cooldown, then energy. Energy is taken and the
        // cooldown set only after all three pass.
        if (PlayerClassState.getClassLevel(player) < DRUID_ENTANGLE_UNLOCK_LEVEL) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", Component.m_237115_("skill.lanvalia.druid.entangle")), true);
            return;
        }
        int cooldownTicks = PlayerClassState.getCooldownTicks(player, DRUID_ENTANGLE_ID);
        if (cooldownTicks > 0) {
            // Cooldown ticks are shown as seconds at 20 ticks per second. For example, 300 ticks
            // shows as "15.0". Locale.ROOT keeps the decimal point a dot.
            float seconds = cooldownTicks / 20.0F;
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_cooldown", Component.m_237115_("skill.lanvalia.druid.entangle"), String.format(Locale.ROOT, "%.1f", seconds)), true);
            return;
        }
        if (PlayerClassState.getCurrentEnergy(player) < 30) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_not_enough_energy", Component.m_237115_("skill.lanvalia.druid.entangle"), 30), true);
            return;
        }
        Vec3 look = player.m_20154_();
        Vec3 horizontalLook = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        // Looking almost straight up or down leaves almost no horizontal component, so the body
        // yaw gives the wave direction instead.
        if (horizontalLook.m_82556_() < 1.0E-4) {
            horizontalLook = new Vec3(-Mth.m_14031_(player.m_146908_() * ((float) Math.PI / 180F)), 0.0, Mth.m_14089_(player.m_146908_() * ((float) Math.PI / 180F)));
        }
        Vec3 direction = horizontalLook.m_82541_();
        // The wave starts 0.8 blocks ahead of the feet and 0.15 blocks up.
        Vec3 start = player.m_20182_().m_82549_(direction.m_82490_(0.8)).m_82520_(0.0, 0.15, 0.0);
        // Energy is read before the cost is taken, because the bloom-and-doom trigger is given the
        // pre-use amount.
        int energyBeforeUse = PlayerClassState.getCurrentEnergy(player);
        PlayerClassState.setCurrentEnergy(player, PlayerClassState.getCurrentEnergy(player) - 30);
        // Augment flags are read at cast time and fixed into the wave.
        ACTIVE_WAVES.add(new EntangleWave(level(player), player.m_20148_(), start, direction, isDruidBiophileBurrowingBushActive(player), isDruidNaturesTempestGashingVinesActive(player)));
        // 300 ticks is 15 seconds.
        PlayerClassState.setCooldownTicks(player, DRUID_ENTANGLE_ID, 300);
        triggerDruidBloomAndDoomSkillUse(player, energyBeforeUse);
    }

    private static void tryUseDruidSappingRoot(ServerPlayer player) {
        if (PlayerClassState.getClassLevel(player) < DRUID_SAPPING_ROOT_UNLOCK_LEVEL) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", Component.m_237115_("skill.lanvalia.druid.sapping_root")), true);
            return;
        }
        int cooldownTicks = PlayerClassState.getCooldownTicks(player, DRUID_SAPPING_ROOT_ID);
        if (cooldownTicks > 0) {
            float seconds = cooldownTicks / 20.0F;
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_cooldown", Component.m_237115_("skill.lanvalia.druid.sapping_root"), String.format(Locale.ROOT, "%.1f", seconds)), true);
            return;
        }
        if (PlayerClassState.getCurrentEnergy(player) < 35) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_not_enough_energy", Component.m_237115_("skill.lanvalia.druid.sapping_root"), 35), true);
            return;
        }
        // Unlike entangle, sapping root follows the full 3D look from eye height, so it can be
        // aimed up or down.
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 start = player.m_146892_().m_82549_(look.m_82490_(0.45));
        Vec3 velocity = look.m_82490_(0.95);
        int energyBeforeUse = PlayerClassState.getCurrentEnergy(player);
        PlayerClassState.setCurrentEnergy(player, PlayerClassState.getCurrentEnergy(player) - 35);
        ACTIVE_SAPPING_ROOT_PROJECTILES.add(new SappingRootProjectile(
                level(player),
                player.m_20148_(),
                start,
                velocity,
                getDruidSappingRootDamageForLevel(PlayerClassState.getClassLevel(player)),
                getDruidSappingRootAugmentMode(player)));
        // 480 ticks is 24 seconds.
        PlayerClassState.setCooldownTicks(player, DRUID_SAPPING_ROOT_ID, 480);
        triggerDruidBloomAndDoomSkillUse(player, energyBeforeUse);
    }

    /**
     * Checks run in the order level, cooldown, energy. The first failing check sends its message
     * and returns before any state changes, so a refused cast costs nothing.
     */
    private static void tryUseDruidRootsOfFury(ServerPlayer player) {
        if (PlayerClassState.getClassLevel(player) < DRUID_ROOTS_OF_FURY_UNLOCK_LEVEL) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", Component.m_237115_("skill.lanvalia.druid.roots_of_fury")), true);
            return;
        }

        int cooldown = PlayerClassState.getCooldownTicks(player, DRUID_ROOTS_OF_FURY_ID);
        if (cooldown > 0) {
            // Cooldown ticks are shown as seconds at 20 ticks per second: 500 ticks gives "25.0".
            // Locale.ROOT keeps the decimal point a "." on every server locale.
            float seconds = cooldown / 20.0F;
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_cooldown", Component.m_237115_("skill.lanvalia.druid.roots_of_fury"), String.format(Locale.ROOT, "%.1f", seconds)), true);
            return;
        }

        if (PlayerClassState.getCurrentEnergy(player) < 35) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_not_enough_energy", Component.m_237115_("skill.lanvalia.druid.roots_of_fury"), 35), true);
            return;
        }

        // The pre-deduction energy is captured here because triggerDruidBloomAndDoomSkillUse
        // receives the amount held before the cost was paid. It must stay above the set call.
        int energyBeforeUse = PlayerClassState.getCurrentEnergy(player);
        PlayerClassState.setCurrentEnergy(player, PlayerClassState.getCurrentEnergy(player) - 35);
        // Any earlier zone of this player is dropped before the branch. That includes the Stunning
        // Stalk path, which adds no zone, so casting Stalk also ends a standing Roots zone.
        ACTIVE_ROOTS_OF_FURY_ZONES.removeIf(zone -> zone.ownerId.equals(player.m_20148_()));
        if (isDruidBiophileStunningStalkActive(player)) {
            triggerDruidBiophileStunningStalk(player);
        } else {
            ACTIVE_ROOTS_OF_FURY_ZONES.add(new RootsOfFuryZone(
                    level(player),
                    player.m_20148_(),
                    isDruidNaturesTempestPunchingStemsActive(player)
            ));
        }
        PlayerClassState.setCooldownTicks(player, DRUID_ROOTS_OF_FURY_ID, 500);
        triggerDruidBloomAndDoomSkillUse(player, energyBeforeUse);
    }

    private static void triggerDruidBiophileStunningStalk(ServerPlayer player) {
        ServerLevel level = level(player);
        Vec3 center = player.m_20182_();
        double radius = 8.0D;
        renderRootsOfFuryRing(level, center);
        Set<BlockPos> brushBlocks = collectBrushBlocks(level, center, radius);
        for (BlockPos brushPos : brushBlocks) {
            renderRootsOfFuryBrushSpiral(level, brushPos, 0);
        }

        // The ring and any spirals are drawn before this check, so the visual plays even when no
        // brush is found and no effect is applied.
        if (brushBlocks.isEmpty()) {
            return;
        }

        // The box is a coarse filter: 8 blocks out horizontally, 1 below and 3 above the centre.
        // The squared check below then trims it to a sphere, 8 * 8 = 64, without a square root.
        AABB area = new AABB(
                center.f_82479_ - radius,
                center.f_82480_ - 1.0D,
                center.f_82481_ - radius,
                center.f_82479_ + radius,
                center.f_82480_ + 3.0D,
                center.f_82481_ + radius
        );
        double radiusSqr = radius * radius;
        for (LivingEntity living : level.m_6443_(LivingEntity.class, area, entity -> entity.m_6084_() && entity != player)) {
            if (living.m_20238_(center) > radiusSqr) {
                continue;
            }

            if (!isInsideBrush(living)) {
                continue;
            }

            // Both effects last 80 ticks, which is 4 seconds.
            living.m_7292_(new MobEffectInstance(LanvaLiaMod.ENTANGLED.get(), 80, 0, false, true, true));
            living.m_7292_(new MobEffectInstance(LanvaLiaMod.VULNERABLE.get(), 80, 0, false, true, true));
        }
    }

    private static void tryUseDruidLeafDance(ServerPlayer player) {
        if (PlayerClassState.getClassLevel(player) < DRUID_LEAF_DANCE_UNLOCK_LEVEL) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", Component.m_237115_("skill.lanvalia.druid.leaf_dance")), true);
            return;
        }

        int cooldown = PlayerClassState.getCooldownTicks(player, DRUID_LEAF_DANCE_ID);
        if (cooldown > 0) {
            float seconds = cooldown / 20.0F;
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_cooldown", Component.m_237115_("skill.lanvalia.druid.leaf_dance"), String.format(Locale.ROOT, "%.1f", seconds)), true);
            return;
        }

        if (PlayerClassState.getCurrentEnergy(player) < 25) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_not_enough_energy", Component.m_237115_("skill.lanvalia.druid.leaf_dance"), 25), true);
            return;
        }

        int energyBeforeUse = PlayerClassState.getCurrentEnergy(player);
        PlayerClassState.setCurrentEnergy(player, PlayerClassState.getCurrentEnergy(player) - 25);
        // The augment flags are sampled once at cast time, and put replaces any dance already
        // running for this player.
        ACTIVE_DRUID_LEAF_DANCES.put(player.m_20148_(), new DruidLeafDanceState(
                isDruidBiophileAutumnVeilActive(player),
                isDruidNaturesTempestTwisterActive(player)
        ));
        PlayerClassState.setCooldownTicks(player, DRUID_LEAF_DANCE_ID, 400);
        player.m_6858_(false);
        triggerDruidBloomAndDoomSkillUse(player, energyBeforeUse);
    }

    private static void tryUseDruidDownpour(ServerPlayer player) {
        if (PlayerClassState.getClassLevel(player) < DRUID_DOWNPOUR_UNLOCK_LEVEL) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", Component.m_237115_("skill.lanvalia.druid.downpour")), true);
            return;
        }

        int cooldown = PlayerClassState.getCooldownTicks(player, DRUID_DOWNPOUR_ID);
        if (cooldown > 0) {
            float seconds = cooldown / 20.0F;
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_cooldown", Component.m_237115_("skill.lanvalia.druid.downpour"), String.format(Locale.ROOT, "%.1f", seconds)), true);
            return;
        }

        if (PlayerClassState.getCurrentEnergy(player) < 40) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_not_enough_energy", Component.m_237115_("skill.lanvalia.druid.downpour"), 40), true);
            return;
        }

        int energyBeforeUse = PlayerClassState.getCurrentEnergy(player);
        PlayerClassState.setCurrentEnergy(player, PlayerClassState.getCurrentEnergy(player) - 40);
        ACTIVE_DRUID_DOWNPOURS.removeIf(zone -> zone.ownerId.equals(player.m_20148_()));
        ACTIVE_DRUID_DOWNPOURS.add(new DruidDownpourZone(
                level(player),
                player.m_20148_(),
                player.m_20182_(),
                getDruidDownpourAugmentMode(player)
        ));
        PlayerClassState.setCooldownTicks(player, DRUID_DOWNPOUR_ID, 500);
        triggerDruidBloomAndDoomSkillUse(player, energyBeforeUse);
    }

    private static void tryUseFighterSurge(ServerPlayer player) {
        if (PlayerClassState.getClassLevel(player) < FIGHTER_SURGE_UNLOCK_LEVEL) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", Component.m_237115_("skill.lanvalia.fighter.surge")), true);
            return;
        }

        int cooldown = PlayerClassState.getCooldownTicks(player, FIGHTER_SURGE_ID);
        if (cooldown > 0) {
            float seconds = cooldown / 20.0F;
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_cooldown", Component.m_237115_("skill.lanvalia.fighter.surge"), String.format(Locale.ROOT, "%.1f", seconds)), true);
            return;
        }

        if (PlayerClassState.getCurrentEnergy(player) < 30) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_not_enough_energy", Component.m_237115_("skill.lanvalia.fighter.surge"), 30), true);
            return;
        }

        // The branches are exclusive and Rampage wins over Precision. Each branch removes the
        // competing effects it names before applying its own: 160 ticks (8 s) for Fury or Precise,
        // 120 ticks (6 s) for Surge.
        resetFighterVengeance(player);
        PlayerClassState.setCurrentEnergy(player, PlayerClassState.getCurrentEnergy(player) - 30);
        if (isFighterJuggernautRampageActive(player)) {
            player.m_21195_(LanvaLiaMod.SURGE.get());
            player.m_21195_(LanvaLiaMod.PRECISE.get());
            player.m_7292_(new MobEffectInstance(LanvaLiaMod.FURY.get(), 160, 0, false, true, true));
        } else if (isFighterSamuraiPrecisionActive(player)) {
            player.m_21195_(LanvaLiaMod.SURGE.get());
            player.m_7292_(new MobEffectInstance(LanvaLiaMod.PRECISE.get(), 160, 0, false, true, true));
    } else {
            player.m_21195_(LanvaLiaMod.PRECISE.get());
            player.m_7292_(new MobEffectInstance(LanvaLiaMod.SURGE.get(), 120, 0, false, true, true));
    }
        // 240 ticks is 12 seconds.
        PlayerClassState.setCooldownTicks(player, FIGHTER_SURGE_ID, 240);
        markFighterDisciplineActivity(player);
    }

    private static void tryUseFighterDefensiveStance(ServerPlayer player) {
        if (PlayerClassState.getClassLevel(player) < FIGHTER_DEFENSIVE_STANCE_UNLOCK_LEVEL) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", Component.m_237115_("skill.lanvalia.fighter.defensive_stance")), true);
            return;
        }

        // Toggling off is checked before cooldown and energy, so an active stance can always be
        // ended.
        if (isFighterDefensiveStanceActive(player)) {
            resetFighterVengeance(player);
            markFighterDisciplineActivity(player);
            stopFighterDefensiveStance(player, true);
            return;
        }

        int cooldown = PlayerClassState.getCooldownTicks(player, FIGHTER_DEFENSIVE_STANCE_ID);
        if (cooldown > 0) {
            float seconds = cooldown / 20.0F;
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_cooldown", Component.m_237115_("skill.lanvalia.fighter.defensive_stance"), String.format(Locale.ROOT, "%.1f", seconds)), true);
            return;
        }

        // The required energy is 25 with Patience and 30 without.
        int energyCost = isFighterSamuraiPatienceActive(player) ? 25 : 30;
        if (PlayerClassState.getCurrentEnergy(player) < energyCost) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_not_enough_energy", Component.m_237115_("skill.lanvalia.fighter.defensive_stance"), energyCost), true);
            return;
        }

        // This check comes after the energy check, so a player short of energy sees that message
        // first.
        if (isFighterSamuraiPatienceActive(player) && isBeingChasedByMob(player)) {
            player.m_5661_(Component.m_237115_("message.lanvalia.patience_being_chased"), true);
            return;
        }

        resetFighterVengeance(player);
        if (isFighterSamuraiPatienceActive(player)) {
            PlayerClassState.setCurrentEnergy(player, PlayerClassState.getCurrentEnergy(player) - 25);
        }
        // The flag and the position at activation are kept in persistent data rather than in the
        // static maps.
        player.getPersistentData().m_128379_(FIGHTER_DEFENSIVE_STANCE_ACTIVE_TAG, true);
        player.getPersistentData().m_128347_(FIGHTER_DEFENSIVE_STANCE_X_TAG, player.m_20185_());
        player.getPersistentData().m_128347_(FIGHTER_DEFENSIVE_STANCE_Y_TAG, player.m_20186_());
        player.getPersistentData().m_128347_(FIGHTER_DEFENSIVE_STANCE_Z_TAG, player.m_20189_());
        clearFighterPatienceTarget(player);
        if (isFighterSamuraiPatienceActive(player)) {
            player.m_7292_(new MobEffectInstance(LanvaLiaMod.PATIENCE.get(), 5, 0, false, true, true));
    } else {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 5, 1, false, true, true));
    }
        player.m_6858_(false);
        markFighterDisciplineActivity(player);
    }

    private static void tryUseFighterCharrrge(ServerPlayer player) {
        if (PlayerClassState.getClassLevel(player) < FIGHTER_CHARRRGE_UNLOCK_LEVEL) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", Component.m_237115_("skill.lanvalia.fighter.charrrge")), true);
            return;
        }

        int cooldown = PlayerClassState.getCooldownTicks(player, FIGHTER_CHARRRGE_ID);
        if (cooldown > 0) {
            float seconds = cooldown / 20.0F;
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_cooldown", Component.m_237115_("skill.lanvalia.fighter.charrrge"), String.format(Locale.ROOT, "%.1f", seconds)), true);
            return;
        }

        if (PlayerClassState.getCurrentEnergy(player) < 15) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_not_enough_energy", Component.m_237115_("skill.lanvalia.fighter.charrrge"), 15), true);
            return;
        }

        // Focus Slash replaces the charge only after Charrrge's cooldown and energy checks have
        // passed, and it writes to the same "fighter_charrrge" cooldown key.
        if (isFighterSamuraiFocusSlashActive(player)) {
            tryUseFighterFocusSlash(player);
            return;
        }

        resetFighterVengeance(player);
        // Starting a charge ends any defensive stance without the stance's own toggle-off path.
        stopFighterDefensiveStance(player, false);
        boolean bullsRushActive = isFighterJuggernautBullsRushActive(player);
        // With Bull's Rush the charge runs 13 blocks (8 + 5) after a 30-tick windup (1.5 s).
        // Without it, it runs 8 blocks with no windup. The direction comes from the horizontal
        // look, and the anchor is the start position.
        ACTIVE_FIGHTER_CHARGES.put(player.m_20148_(), new FighterChargeState(
                getHorizontalLook(player),
                8.0D + (bullsRushActive ? 5.0D : 0.0D),
                0,
                bullsRushActive ? 30 : 0,
                bullsRushActive,
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_()
        ));
        player.getPersistentData().m_128379_(FIGHTER_CHARGE_ACTIVE_TAG, true);
        player.m_6858_(false);
        PlayerClassState.setCooldownTicks(player, FIGHTER_CHARRRGE_ID, 500);
        markFighterDisciplineActivity(player);
    }

    private static void tryUseFighterFocusSlash(ServerPlayer player) {
        resetFighterVengeance(player);
        stopFighterDefensiveStance(player, false);

        Vec3 start = player.m_20182_();
        Vec3 destination = findMageWinkDestination(player, 6.0D);
        // The target is looked up between the pre-move position and the destination. This must
        // stay before the teleport below, which moves the player.
        LivingEntity target = findLastFocusSlashTarget(player, start, destination);
        player.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
        renderFighterFocusSlashTrail(level(player), start.m_82520_(0.0D, player.m_20206_() * 0.5D, 0.0D), destination.m_82520_(0.0D, player.m_20206_() * 0.5D, 0.0D));
        player.m_6858_(false);
        player.f_19864_ = true;

        // A killing blow leaves only a short cooldown.
        int cooldownTicks = 500;
        // Damage is held-weapon damage times 1.3F: a weapon of 7 deals about 9.1. The cooldown
        // drops to 20 ticks only when the damage call returned true and m_6084_() is false
        // afterwards.
        if (target != null) {
            float damage = (float) (getHeldWeaponDamage(player) * 1.3F);
            boolean damaged = target.m_6469_(player.m_269291_().m_269075_(player), damage);
            if (damaged && !target.m_6084_()) {
                cooldownTicks = 20;
            }
        }

        PlayerClassState.setCooldownTicks(player, FIGHTER_CHARRRGE_ID, cooldownTicks);
        markFighterDisciplineActivity(player);
    }

    private static void tryUseFighterWhirlwindSlash(ServerPlayer player) {
        if (PlayerClassState.getClassLevel(player) < FIGHTER_WHIRLWIND_SLASH_UNLOCK_LEVEL) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", Component.m_237115_("skill.lanvalia.fighter.whirlwind_slash")), true);
            return;
        }

        int cooldown = PlayerClassState.getCooldownTicks(player, FIGHTER_WHIRLWIND_SLASH_ID);
        if (cooldown > 0) {
            float seconds = cooldown / 20.0F;
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_cooldown", Component.m_237115_("skill.lanvalia.fighter.whirlwind_slash"), String.format(Locale.ROOT, "%.1f", seconds)), true);
            return;
        }

        if (PlayerClassState.getCurrentEnergy(player) < 35) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_not_enough_energy", Component.m_237115_("skill.lanvalia.fighter.whirlwind_slash"), 35), true);
            return;
        }

        resetFighterVengeance(player);
        stopFighterDefensiveStance(player, false);
        PlayerClassState.setCurrentEnergy(player, PlayerClassState.getCurrentEnergy(player) - 35);
        // Cyclone takes priority over Spinjutsu. Cyclone gives 31 ticks at x1.1. Otherwise the
        // slash lasts 12 ticks at x0.8 with Spinjutsu or x1.2 without.
        boolean cycloneActive = isFighterJuggernautCycloneActive(player);
        boolean spinjutsuActive = isFighterSamuraiSpinjutsuActive(player);
        ACTIVE_FIGHTER_WHIRLWIND_SLASHES.put(player.m_20148_(), new FighterWhirlwindSlashState(
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                cycloneActive,
                cycloneActive ? 31 : 12,
                cycloneActive ? 1.1F : (spinjutsuActive ? 0.8F : 1.2F)
        ));
        player.getPersistentData().m_128379_(FIGHTER_WHIRLWIND_SLASH_ACTIVE_TAG, true);
        // Only the non-Cyclone slash calls m_6858_(false).
        if (!cycloneActive) {
            player.m_6858_(false);
    }
        PlayerClassState.setCooldownTicks(player, FIGHTER_WHIRLWIND_SLASH_ID, 500);
        markFighterDisciplineActivity(player);
    }

    private static void tryUseFighterRiposte(ServerPlayer player) {
        if (PlayerClassState.getClassLevel(player) < FIGHTER_RIPOSTE_UNLOCK_LEVEL) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", Component.m_237115_("skill.lanvalia.fighter.riposte")), true);
            return;
        }

        int cooldown = PlayerClassState.getCooldownTicks(player, FIGHTER_RIPOSTE_ID);
        if (cooldown > 0) {
            float seconds = cooldown / 20.0F;
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_cooldown", Component.m_237115_("skill.lanvalia.fighter.riposte"), String.format(Locale.ROOT, "%.1f", seconds)), true);
            return;
        }

        if (PlayerClassState.getCurrentEnergy(player) < 10) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_not_enough_energy", Component.m_237115_("skill.lanvalia.fighter.riposte"), 10), true);
            return;
        }

        // Haymaker takes over after Riposte's cooldown and energy checks and before any reset or
        // energy deduction here.
        if (isFighterJuggernautHaymakerActive(player)) {
            tryUseFighterHaymaker(player);
            return;
        }

        resetFighterVengeance(player);
        // Earlier riposte data is cleared before the new window and anchor are written.
        clearFighterRiposteState(player);
        PlayerClassState.setCurrentEnergy(player, PlayerClassState.getCurrentEnergy(player) - 10);
        boolean masteryActive = isFighterSamuraiMasteryActive(player);
        // The end of the window is stored as absolute game time: at time 1000 it ends at 1010 with
        // Mastery or 1020 without.
        player.getPersistentData().m_128356_(FIGHTER_RIPOSTE_ACTIVE_UNTIL_TAG, player.m_9236_().m_46467_() + (masteryActive ? 10L : 20L));
        player.getPersistentData().m_128347_(FIGHTER_RIPOSTE_X_TAG, player.m_20185_());
        player.getPersistentData().m_128347_(FIGHTER_RIPOSTE_Y_TAG, player.m_20186_());
        player.getPersistentData().m_128347_(FIGHTER_RIPOSTE_Z_TAG, player.m_20189_());
        player.m_6858_(false);
        // Mastery trades a shorter window for a longer cooldown: 1200 ticks (60 s) against 200
        // ticks (10 s).
        PlayerClassState.setCooldownTicks(player, FIGHTER_RIPOSTE_ID, masteryActive ? 1200 : 200);
        markFighterDisciplineActivity(player);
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
        PlayerClassState.setCooldownTicks(player, FIGHTER_RIPOSTE_ID, 200);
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
            PlayerClassState.setCooldownTicks(player, FIGHTER_DEFENSIVE_STANCE_ID, 200);
        }
    }

    private static void clearFighterDefensiveStanceState(ServerPlayer player) {
        player.getPersistentData().m_128473_(FIGHTER_DEFENSIVE_STANCE_ACTIVE_TAG);
        player.getPersistentData().m_128473_(FIGHTER_DEFENSIVE_STANCE_X_TAG);
        player.getPersistentData().m_128473_(FIGHTER_DEFENSIVE_STANCE_Y_TAG);
        player.getPersistentData().m_128473_(FIGHTER_DEFENSIVE_STANCE_Z_TAG);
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
        boolean spinjutsuActive = isFighterSamuraiSpinjutsuActive(player);
        FighterWhirlwindSlashState state = ACTIVE_FIGHTER_WHIRLWIND_SLASHES.remove(player.m_20148_());
        clearFighterWhirlwindSlashState(player);
        // Only an active cyclone keeps its momentum. A missing state entry still stops the player.
        if (state == null || !state.cycloneActive) {
            Vec3 motion = player.m_20184_();
            player.m_20334_(0.0D, Math.min(0.0D, motion.f_82480_), 0.0D);
            player.f_19864_ = true;
        }
        if (spinjutsuActive && player.m_6084_()) {
            // Surge lasts 100 ticks at amplifier 0, and only a living player receives it.
            player.m_7292_(new MobEffectInstance(LanvaLiaMod.SURGE.get(), 100, 0, false, true, true));
        }
    }

    private static void clearFighterChargeState(ServerPlayer player) {
        player.getPersistentData().m_128473_(FIGHTER_CHARGE_ACTIVE_TAG);
    }

    private static void clearFighterWhirlwindSlashState(ServerPlayer player) {
        player.getPersistentData().m_128473_(FIGHTER_WHIRLWIND_SLASH_ACTIVE_TAG);
    }

    private static void clearFighterRiposteState(ServerPlayer player) {
        player.getPersistentData().m_128473_(FIGHTER_RIPOSTE_ACTIVE_UNTIL_TAG);
        player.getPersistentData().m_128473_(FIGHTER_RIPOSTE_X_TAG);
        player.getPersistentData().m_128473_(FIGHTER_RIPOSTE_Y_TAG);
        player.getPersistentData().m_128473_(FIGHTER_RIPOSTE_Z_TAG);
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
            PlayerClassState.setCooldownTicks(player, FIGHTER_RIPOSTE_ID, 200);
            player.m_5496_(SoundEvents.f_11871_, 0.8F, 1.8F);
            return;
        }

        // Without the Samurai mastery, the attacker is only Dazed for 20 ticks (1 s).
        attacker.m_7292_(new MobEffectInstance(LanvaLiaMod.DAZED.get(), 20, 0, false, true, true));
    }

    private static void resetFighterMasteryCooldowns(ServerPlayer player) {
        PlayerClassState.setCooldownTicks(player, FIGHTER_SURGE_ID, 0);
        PlayerClassState.setCooldownTicks(player, FIGHTER_DEFENSIVE_STANCE_ID, 0);
        // The keys must match exactly, spelling included, the keys used wherever these cooldowns
        // are set.
        PlayerClassState.setCooldownTicks(player, FIGHTER_CHARRRGE_ID, 0);
        PlayerClassState.setCooldownTicks(player, FIGHTER_WHIRLWIND_SLASH_ID, 0);
    }

    private static void tryUseHunterSever(ServerPlayer player) {
        // The checks run in order: level, cooldown, energy, then Hidden Blade destination. Nothing
        // is spent or revealed until all of them pass.
        if (PlayerClassState.getClassLevel(player) < HUNTER_SEVER_UNLOCK_LEVEL) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked",
                    new Object[] { Component.m_237115_("skill.lanvalia.hunter.sever") }), true);
            return;
        }

        int remainingCooldownTicks = PlayerClassState.getCooldownTicks(player, HUNTER_SEVER_ID);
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
            PlayerClassState.setCooldownTicks(player, HUNTER_SEVER_ID, 400);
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
                    int remaining = PlayerClassState.getCooldownTicks(player, HUNTER_SEVER_ID);
                    // Each Hidden Blade kill takes off 60 ticks, never going below 0. For example,
                    // 400 becomes 340, then 280.
                    PlayerClassState.setCooldownTicks(player, HUNTER_SEVER_ID, Math.max(0, remaining - 60));
                }
            }
        }

        // A plain Sever is charged after the loop, even when no target met the threshold.
        if (!augmentActive && !hiddenBladeActive) {
            PlayerClassState.setCurrentEnergy(player, PlayerClassState.getCurrentEnergy(player) - severEnergyCost);
            PlayerClassState.setCooldownTicks(player, HUNTER_SEVER_ID, 400);
        }

        if (!augmentActive && frightenedTriggered) {
            applyHunterSeverFrightened(player);
        }
    }

    private static void tryUseMageArcaneSpark(ServerPlayer player) {
        Component abilityName = Component.m_237115_("skill.lanvalia.mage.arcane_spark");
        if (PlayerClassState.getClassLevel(player) < MAGE_ARCANE_SPARK_UNLOCK_LEVEL) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked",
                    new Object[] { abilityName }), true);
            return;
        }

        int remainingCooldownTicks = PlayerClassState.getCooldownTicks(player, MAGE_ARCANE_SPARK_ID);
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
            PlayerClassState.setCooldownTicks(player, MAGE_ARCANE_SPARK_ID, 200);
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
            PlayerClassState.setCooldownTicks(player, MAGE_ARCANE_SPARK_ID, 200);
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
        PlayerClassState.setCooldownTicks(player, MAGE_ARCANE_SPARK_ID, 200);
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
        if (PlayerClassState.getClassLevel(player) < MAGE_WINK_UNLOCK_LEVEL) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked",
                    new Object[] { abilityName }), true);
            return;
        }

        int remainingCooldownTicks = PlayerClassState.getCooldownTicks(player, MAGE_WINK_ID);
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
            PlayerClassState.setCooldownTicks(player, MAGE_WINK_ID, 100);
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
        player.getPersistentData().m_128405_(MAGE_WINK_TICKS_TAG, 10);

        // Nearby hostile mobs lose track of the player after the wink.
        for (Mob mob : player.m_9236_().m_6443_(Mob.class, player.m_20191_().m_82400_(32.0D),
                entity -> entity.m_6084_() && isHostileMob(entity))) {
            clearHiddenAggro(mob, player);
        }

        // The cooldown is 100 ticks (5 s), the same as on the projection path.
        PlayerClassState.setCooldownTicks(player, MAGE_WINK_ID, 100);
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

	/**
	 * Body shared by every decoy effect in this class. The overrides below return fixed answers,
	 * and any hit is handed to handleMageProjectionDecoyAttack instead of normal damage. The
	 * decoy's lifetime is therefore set by the owning effect, not by its health.
	 */
	private static final class PlayerDecoyFakePlayer extends FakePlayer {
		private PlayerDecoyFakePlayer(ServerLevel level, GameProfile profile) {
			super(level, profile);
		}

		@Override
		public boolean m_6673_(DamageSource damageSource) {
			return false;
		}

		@Override
		public boolean m_7500_() {
			return false;
		}

		@Override
		public boolean m_5833_() {
			return false;
		}

		@Override
		public boolean m_271807_() {
			return true;
		}

		@Override
		public boolean m_7099_(Player player) {
			return true;
		}

		@Override
		public boolean m_6097_() {
			return true;
		}

		// Runs the base entity tick and physics without any player input.
		@Override
		public void m_8119_() {
			m_6075_();
			m_7023_(Vec3.f_82478_);
			m_267651_(true);
		}

		/**
		 * The damage amount is ignored, and whatever handleMageProjectionDecoyAttack returns is
		 * reported as the hit result.
		 */
		@Override
		public boolean m_6469_(DamageSource damageSource, float damage) {
			return ClassAbilitySystem.handleMageProjectionDecoyAttack(this);
		}

		/**
		 * Falls are refused outright, so drops from ledges never hurt the decoy.
		 */
		@Override
		public boolean m_142535_(float fallDistance, float damageMultiplier, DamageSource damageSource) {
			return false;
		}
	}

	private static FakePlayer createPlayerDecoy(ServerPlayer owner, Vec3 position, boolean copyStance) {
		ServerLevel level = owner.m_284548_();
		// A fresh UUID keeps the decoy's entity and profile distinct from the owner's while
		// showing the same name.
		UUID decoyId = UUID.randomUUID();
		GameProfile decoyProfile = new GameProfile(decoyId, owner.m_36316_().getName());
		FakePlayer decoy = new PlayerDecoyFakePlayer(level, decoyProfile);

		// An EmbeddedChannel is an in-memory Netty channel, so the decoy gets a working packet
		// listener with nothing sent over a network.
		Connection decoyConnection = new Connection(PacketFlow.CLIENTBOUND);
		decoyConnection.f_129468_ = new EmbeddedChannel();
		decoy.f_8906_ = new ServerGamePacketListenerImpl(level.m_7654_(), decoyConnection, decoy);
		decoy.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, owner.m_146908_(), owner.m_146909_());
		decoy.m_5616_(owner.m_6080_());
		decoy.m_5618_(owner.m_146908_());
		decoy.m_143403_(GameType.SURVIVAL);
		decoy.m_150110_().f_35934_ = false;
		decoy.m_150110_().f_35936_ = false;
		decoy.m_150110_().f_35935_ = false;
		decoy.m_150110_().f_35937_ = false;
		decoy.m_6885_();
		decoy.m_20124_(copyStance ? owner.m_20089_() : Pose.STANDING);
		decoy.m_20260_(copyStance && owner.m_6144_());
		decoy.m_36163_(owner.m_5737_());
		if (owner.m_8077_()) {
			decoy.m_6593_(owner.m_7770_() == null ? null : owner.m_7770_().m_6881_());
			decoy.m_20340_(owner.m_20151_());
		}
		decoy.m_20242_(false);
		decoy.m_20225_(true);
		// At least 1 so a decoy is never created with zero health.
		decoy.m_21153_(Math.max(1.0F, owner.m_21223_()));
		for (EquipmentSlot equipmentSlot : EquipmentSlot.values()) {
			decoy.m_8061_(equipmentSlot, owner.m_6844_(equipmentSlot).m_41777_());
		}

		// Clients receive the decoy's profile before the entity is added to the level.
		announcePlayerDecoyProfile(level, decoy, owner);
		if (!level.f_143244_.addNewEntityWithoutEvent(decoy)) {
			throw new IllegalStateException("Server entity manager rejected decoy " + decoyId);
		}
		decoy.onAddedToWorld();
		announcePlayerDecoySpawnCompletion(level, decoy);

		return decoy;
	}

	private static void announcePlayerDecoyProfile(ServerLevel level, FakePlayer decoy, ServerPlayer owner) {
		ClientboundPlayerInfoUpdatePacket playerInfoPacket = ClientboundPlayerInfoUpdatePacket.m_247122_(List.of(decoy));
		for (ServerPlayer viewer : level.m_6907_()) {
			// The mod packet pairs the decoy UUID with the owner's before the vanilla player info
			// arrives.
			ModNetwork.sendToPlayer(viewer, new SyncPlayerDecoyProfilePacket(decoy.m_20148_(), owner.m_20148_(), false));
			viewer.f_8906_.m_9829_(playerInfoPacket);
		}
	}

	/**
	 * Sends the decoy's head rotation and equipment to every other player in the level.
	 */
	private static void announcePlayerDecoySpawnCompletion(ServerLevel level, FakePlayer decoy) {
		ClientboundRotateHeadPacket rotateHeadPacket = new ClientboundRotateHeadPacket(
				decoy,
				(byte) Mth.m_14143_(decoy.m_6080_() * 256.0F / 360.0F)
		);
		List<Pair<EquipmentSlot, ItemStack>> equipment = new ArrayList<>();
		for (EquipmentSlot equipmentSlot : EquipmentSlot.values()) {
			equipment.add(Pair.of(equipmentSlot, decoy.m_6844_(equipmentSlot).m_41777_()));
		}
		ClientboundSetEquipmentPacket equipmentPacket = new ClientboundSetEquipmentPacket(decoy.m_19879_(), equipment);
		for (ServerPlayer viewer : level.m_6907_()) {
			// Unlike the profile announcement, which runs before the decoy is added, these loops
			// skip the decoy in case it is listed among the level's players.
			if (viewer == decoy) {
				continue;
			}
			viewer.f_8906_.m_9829_(rotateHeadPacket);
			viewer.f_8906_.m_9829_(equipmentPacket);
		}
	}

	private static void announcePlayerDecoyRemoval(ServerLevel level, FakePlayer decoy) {
		ClientboundRemoveEntitiesPacket removeEntityPacket = new ClientboundRemoveEntitiesPacket(decoy.m_19879_());
		ClientboundPlayerInfoRemovePacket removePacket = new ClientboundPlayerInfoRemovePacket(List.of(decoy.m_20148_()));
		for (ServerPlayer viewer : level.m_6907_()) {
			if (viewer == decoy) {
				continue;
			}
			// Removal sends the decoy UUID in both slots with the flag set.
			ModNetwork.sendToPlayer(viewer, new SyncPlayerDecoyProfilePacket(decoy.m_20148_(), decoy.m_20148_(), true));
			viewer.f_8906_.m_9829_(removeEntityPacket);
			viewer.f_8906_.m_9829_(removePacket);
		}
	}

	private static void tryUseMageFireball(ServerPlayer player) {
		Component skillName = Component.m_237115_("skill.lanvalia.mage.fireball");
		if (PlayerClassState.getClassLevel(player) < MAGE_FIREBALL_UNLOCK_LEVEL) {
			player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", skillName), true);
			return;
		}

		int cooldownTicks = PlayerClassState.getCooldownTicks(player, MAGE_FIREBALL_ID);
		if (cooldownTicks > 0) {
			// 20 ticks per second with a root locale for a dot decimal: 30 ticks shows "1.5".
			float cooldownSeconds = cooldownTicks / 20.0F;
			player.m_5661_(Component.m_237110_(
					"message.lanvalia.skill_cooldown",
					skillName,
					String.format(Locale.ROOT, "%.1f", cooldownSeconds)
			), true);
			return;
		}

		int energyCost = getMageSkillEnergyCost(player, 45);
		if (!canPayMageSkillEnergyCost(player, skillName, energyCost)) {
			return;
		}

		// Energy and cooldown are applied only after a target passes the checks, so a failed aim
		// costs nothing.
		if (isMageConjurerMagmaFlareActive(player)) {
			Mob target = findAimedMobTarget(player, 8.0);
			if (target == null || !player.m_142582_(target)) {
				player.m_5661_(Component.m_237115_("message.lanvalia.magma_flare_no_target"), true);
				return;
			}

			spendMageSkillEnergy(player, energyCost);
			triggerMageMagmaFlare(player, target, energyCost);
			// 520 ticks is 26 seconds; the same cooldown applies on both fireball paths.
			PlayerClassState.setCooldownTicks(player, MAGE_FIREBALL_ID, 520);
			return;
		}

		Vec3 look = player.m_20154_().m_82541_();
		Vec3 start = player.m_146892_().m_82549_(look.m_82490_(0.65));
		Vec3 velocity = look.m_82490_(0.95);

		spendMageSkillEnergy(player, energyCost);
		ACTIVE_MAGE_FIREBALL_PROJECTILES.add(new MageFireballProjectile(level(player), player.m_20148_(), start, velocity, 2, energyCost));
		PlayerClassState.setCooldownTicks(player, MAGE_FIREBALL_ID, 520);
	}

	private static void tryUseMageChainLightning(ServerPlayer player) {
		Component skillName = Component.m_237115_("skill.lanvalia.mage.chain_lightning");
		if (PlayerClassState.getClassLevel(player) < MAGE_CHAIN_LIGHTNING_UNLOCK_LEVEL) {
			player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", skillName), true);
			return;
		}

		int cooldownTicks = PlayerClassState.getCooldownTicks(player, MAGE_CHAIN_LIGHTNING_ID);
		if (cooldownTicks > 0) {
			float cooldownSeconds = cooldownTicks / 20.0F;
			player.m_5661_(Component.m_237110_(
					"message.lanvalia.skill_cooldown",
					skillName,
					String.format(Locale.ROOT, "%.1f", cooldownSeconds)
			), true);
			return;
		}

		int energyCost = getMageSkillEnergyCost(player, 30);
		if (!canPayMageSkillEnergyCost(player, skillName, energyCost)) {
			return;
		}

		if (isMageConjurerStaticBlastActive(player)) {
			Vec3 start = player.m_146892_().m_82549_(player.m_20154_().m_82541_().m_82490_(0.5));
			spendMageSkillEnergy(player, energyCost);
			// Sixteen rays 22.5 degrees apart on the horizontal plane, each added as its own cast
			// with the full energy cost as its refund value.
			for (int rayIndex = 0; rayIndex < 16; rayIndex++) {
				double angle = (Math.PI * 2.0D * rayIndex) / 16.0D;
				Vec3 velocity = new Vec3(Math.cos(angle), 0.0, Math.sin(angle)).m_82541_().m_82490_(1.45);
				ACTIVE_MAGE_CHAIN_LIGHTNING_CASTS.add(new MageChainLightningCast(level(player), player.m_20148_(), start, velocity, true, energyCost));
			}
			// 260 ticks is 13 seconds, shared by all three chain lightning variants.
			PlayerClassState.setCooldownTicks(player, MAGE_CHAIN_LIGHTNING_ID, 260);
			return;
		}

		if (isMageBattlemageZappingStrikesActive(player)) {
			spendMageSkillEnergy(player, energyCost);
			// 200 ticks is 10 seconds during which melee hits can start a zapping chain.
			player.m_7292_(new MobEffectInstance(
					LanvaLiaMod.ZAPPING_STRIKES.get(),
					200,
					0,
					false,
					true,
					true
			));
			PlayerClassState.setCooldownTicks(player, MAGE_CHAIN_LIGHTNING_ID, 260);
			return;
		}

		Vec3 look = player.m_20154_().m_82541_();
		Vec3 start = player.m_146892_().m_82549_(look.m_82490_(0.5));
		Vec3 velocity = look.m_82490_(1.45);

		spendMageSkillEnergy(player, energyCost);
		ACTIVE_MAGE_CHAIN_LIGHTNING_CASTS.add(new MageChainLightningCast(level(player), player.m_20148_(), start, velocity, false, energyCost));
		PlayerClassState.setCooldownTicks(player, MAGE_CHAIN_LIGHTNING_ID, 260);
	}

	public static void tryTriggerMageZappingStrikes(ServerPlayer player, LivingEntity initialTarget) {
		if (initialTarget == null || !initialTarget.m_6084_() || !player.m_21023_(LanvaLiaMod.ZAPPING_STRIKES.get())) {
			return;
		}

		ServerLevel level = level(player);
		Set<UUID> hitEntities = new HashSet<>();
		// The caster and first target start in the set so the chain can exclude them.
		hitEntities.add(player.m_20148_());
		hitEntities.add(initialTarget.m_20148_());
		LivingEntity currentSource = initialTarget;
		// Each bounce adds 0.10: a 10-damage weapon hits for 8, 9, 10 and so on with no cap. The
		// loop ends only when the finder returns null, and hitEntities is passed to it so the
		// finder can skip entities already struck.
		float damageMultiplier = 0.80F;

		while (true) {
			LivingEntity nextTarget = findMageZappingStrikesBounceTarget(level, player, currentSource, hitEntities);
			if (nextTarget == null) {
				return;
			}

			renderMageChainLightningTrail(level, currentSource.m_20191_().m_82399_(), nextTarget.m_20191_().m_82399_());
			float damage = (float) (getHeldWeaponDamage(player) * damageMultiplier);
			// Zero weapon damage skips the hit but still records the target and keeps bouncing.
			if (damage > 0.0F) {
				hurtWithMageSkill(player, nextTarget, damage, 3, 0);
			}
			hitEntities.add(nextTarget.m_20148_());
			currentSource = nextTarget;
			damageMultiplier += 0.10F;
		}
	}

	private static void triggerMageMagmaFlare(ServerPlayer player, Mob target, int refundEnergy) {
		ServerLevel level = level(player);
		Vec3 start = player.m_146892_();
		Vec3 end = target.m_20191_().m_82399_();
		renderMageMagmaFlareBeam(level, start, end);

		// A quarter of max health, capped at 15: 40 max health gives 10, 100 gives 15.
		float rawDamage = Math.min(15.0F, target.m_21233_() * 0.25F);
		float previousHealth = target.m_21223_();
		hurtWithMageSkill(player, target, rawDamage, 2, refundEnergy);
		// Measures the health actually lost after the hit, so splinters scale with real damage; a
		// blocked hit gives zero-damage splinters.
		float dealtDamage = Math.max(0.0F, previousHealth - target.m_21223_());

		target.m_20254_(10);
		spawnMageMagmaFlareSplinters(level, player, target, dealtDamage * 0.75F, refundEnergy);
	}

	private static void spawnMageMagmaFlareSplinters(ServerLevel level, ServerPlayer owner, LivingEntity source, float damage, int refundEnergy) {
		Vec3 start = source.m_20191_().m_82399_().m_82520_(0.0, 0.20, 0.0);
		Vec3[] directions = {
				new Vec3(1.0, 0.0, 0.0),
				new Vec3(-1.0, 0.0, 0.0),
				new Vec3(0.0, 0.0, 1.0),
				new Vec3(0.0, 0.0, -1.0)
		};

		// One splinter per horizontal axis direction, so four in all.
		for (int splinterIndex = 0; splinterIndex < 4 && splinterIndex < directions.length; splinterIndex++) {
			Vec3 direction = directions[splinterIndex];
			Vec3 destination = start.m_82549_(direction.m_82490_(3.0));
			Vec3 delta = destination.m_82546_(start);
			double flightTicks = 10.0;
			// For the 3-block, 10-tick throw this gives 0.3 per tick horizontally and 0.275
			// upward, the 0.0275 * t² term offsetting the drop over the flight so the splinter
			// lands level with its start.
			Vec3 velocity = new Vec3(
					delta.f_82479_ / flightTicks,
					(delta.f_82480_ + (0.0275 * flightTicks * flightTicks)) / flightTicks,
					delta.f_82481_ / flightTicks
			);
			ACTIVE_MAGE_MAGMA_FLARE_SPLINTERS.add(new MageMagmaFlareSplinterProjectile(level, owner.m_20148_(), start, velocity, damage, refundEnergy));
		}
	}

	private static void tryUseMageNova(ServerPlayer player) {
		Component skillName = Component.m_237115_("skill.lanvalia.mage.nova");
		if (PlayerClassState.getClassLevel(player) < MAGE_NOVA_UNLOCK_LEVEL) {
			player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", skillName), true);
			return;
		}

		// Star fury is checked before the cooldown so an active star caller can always be switched
		// off.
		if (isMageBattlemageStarFuryActive(player)) {
			tryUseMageStarFury(player, skillName);
			return;
		}

		int cooldownTicks = PlayerClassState.getCooldownTicks(player, MAGE_NOVA_ID);
		if (cooldownTicks > 0) {
			float cooldownSeconds = cooldownTicks / 20.0F;
			player.m_5661_(Component.m_237110_(
					"message.lanvalia.skill_cooldown",
					skillName,
					String.format(Locale.ROOT, "%.1f", cooldownSeconds)
			), true);
			return;
		}

		// Nova consumes all current energy; zero or below is refused, with 1 shown as the required
		// amount.
		int energyConsumed = PlayerClassState.getCurrentEnergy(player);
		if (energyConsumed <= 0) {
			player.m_5661_(Component.m_237110_("message.lanvalia.skill_not_enough_energy", skillName, 1), true);
			return;
		}

		if (isMageConjurerCataclysmActive(player)) {
			spendMageSkillEnergy(player, energyConsumed);
			// Cataclysm fireballs carry no refund energy.
			triggerMageCataclysm(player, 0);
			// 700 ticks is 35 seconds.
			PlayerClassState.setCooldownTicks(player, MAGE_NOVA_ID, 700);
			return;
		}

		spendMageSkillEnergy(player, energyConsumed);
		ACTIVE_MAGE_NOVAS.add(new MageNovaSphere(level(player), player.m_20148_(), energyConsumed));
		PlayerClassState.setCooldownTicks(player, MAGE_NOVA_ID, 700);
	}

	private static void triggerMageCataclysm(ServerPlayer player, int refundEnergy) {
		ServerLevel level = level(player);
		Vec3 forward = getHorizontalLook(player);
		// The horizontal look is near zero when looking straight up or down; without the +Z
		// fallback the lateral vector below would normalize a zero vector.
		if (forward.m_82556_() < 0.0001) {
			forward = new Vec3(0.0, 0.0, 1.0);
		}

		// Forward rotated 90 degrees in the horizontal plane.
		Vec3 lateral = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_).m_82541_();
		Vec3 center = player.m_20182_().m_82520_(0.0, 4.0, 0.0);
		Vec3 front = center.m_82549_(forward.m_82490_(10.0));
		double backForwardOffset = -5.0;
		// With the front point 10 ahead, the back points at forward -5 and lateral ±8.66 are also
		// 10 from the center (sqrt(25 + 75)), so the three fireballs form an equilateral triangle
		// 120 degrees apart.
		double backLateralOffset = (Math.sqrt(3.0) / 2.0) * 10.0;
		Vec3 backLeft = center.m_82549_(forward.m_82490_(backForwardOffset)).m_82549_(lateral.m_82490_(backLateralOffset));
		Vec3 backRight = center.m_82549_(forward.m_82490_(backForwardOffset)).m_82546_(lateral.m_82490_(backLateralOffset));
		Vec3 initialVelocity = new Vec3(0.0, -0.18, 0.0);

		ACTIVE_MAGE_FIREBALL_PROJECTILES.add(new MageFireballProjectile(level, player.m_20148_(), front, initialVelocity, 4, refundEnergy));
		ACTIVE_MAGE_FIREBALL_PROJECTILES.add(new MageFireballProjectile(level, player.m_20148_(), backLeft, initialVelocity, 4, refundEnergy));
		ACTIVE_MAGE_FIREBALL_PROJECTILES.add(new MageFireballProjectile(level, player.m_20148_(), backRight, initialVelocity, 4, refundEnergy));
	}

	private static void tryUseMageStarFury(ServerPlayer player, Component skillName) {
		if (player.m_21023_(LanvaLiaMod.STAR_CALLER.get())) {
			stopMageStarCaller(player, true);
			return;
		}

		int cooldownTicks = PlayerClassState.getCooldownTicks(player, MAGE_NOVA_ID);
		if (cooldownTicks > 0) {
			float cooldownSeconds = cooldownTicks / 20.0F;
			player.m_5661_(Component.m_237110_(
					"message.lanvalia.skill_cooldown",
					skillName,
					String.format(Locale.ROOT, "%.1f", cooldownSeconds)
			), true);
			return;
		}

		if (PlayerClassState.getCurrentEnergy(player) < 30) {
			player.m_5661_(Component.m_237110_("message.lanvalia.skill_not_enough_energy", skillName, 30), true);
			return;
		}

		// Integer.MAX_VALUE duration keeps the effect until stopMageStarCaller removes it;
		// activation checks for 30 energy but spends none.
		player.m_7292_(new MobEffectInstance(
				LanvaLiaMod.STAR_CALLER.get(),
				Integer.MAX_VALUE,
				0,
				false,
				true,
				true
		));
	}

	private static void stopMageStarCaller(ServerPlayer player, boolean applyCooldown) {
		// Read before the key is removed below, so a soul snatcher run ends without starting the
		// nova cooldown.
		boolean soulSnatcherActive = player.getPersistentData().m_128441_(WARLOCK_SOUL_SNATCHER_UNTIL_TAG);
		if (player.m_21023_(LanvaLiaMod.STAR_CALLER.get())) {
			player.m_21195_(LanvaLiaMod.STAR_CALLER.get());
		}
		player.getPersistentData().m_128473_(WARLOCK_SOUL_SNATCHER_UNTIL_TAG);
		// The cooldown is only set while the selected class is still mage.
		if (applyCooldown && !soulSnatcherActive && PlayerClassState.getSelectedClass(player) == PlayerClass.MAGE) {
			PlayerClassState.setCooldownTicks(player, MAGE_NOVA_ID, 700);
		}
	}

	public static void tryTriggerMageStarCaller(ServerPlayer player) {
		// Under soul snatcher strikes cost no energy and never end the effect for lack of it.
		boolean soulSnatcherActive = isWarlockSoulSnatcherStarCallerActive(player);
		if (!player.m_21023_(LanvaLiaMod.STAR_CALLER.get())
				|| (!soulSnatcherActive && PlayerClassState.getCurrentEnergy(player) < 30)) {
			return;
		}

		LivingEntity target = findAimedTarget(player, 10.0);
		// Also returns here when the damage below re-enters this method for the same target.
		if (target == null || target.getPersistentData().m_128471_(MAGE_STAR_CALLER_DAMAGE_TAG)) {
			return;
		}

		if (!soulSnatcherActive) {
			PlayerClassState.setCurrentEnergy(player, PlayerClassState.getCurrentEnergy(player) - 30);
		}
		spawnMageStarCallerParticles(level(player), target.m_20182_());
		float damage = (float) (getHeldWeaponDamage(player) * 1.0);
		// Marks the target so the hit below does not trigger another star strike on it.
		target.getPersistentData().m_128379_(MAGE_STAR_CALLER_DAMAGE_TAG, true);
		// The finally block clears the mark even if the damage call throws, so the target can be
		// struck again later.
		try {
			if (damage > 0.0F) {
				target.m_6469_(player.m_269291_().m_269104_(player, player), damage);
			}
		} finally {
			target.getPersistentData().m_128473_(MAGE_STAR_CALLER_DAMAGE_TAG);
		}
		// Ends the effect with its cooldown once energy falls below the cost of another strike.
		if (!soulSnatcherActive && PlayerClassState.getCurrentEnergy(player) < 30) {
			stopMageStarCaller(player, true);
		}
	}

    public static void tryTriggerWarlockSoulSnatcher(ServerPlayer player, LivingEntity slainEntity, boolean meleeKill) {
        // Every check must pass. A kill that is not melee, the wrong class or subclass, level
        // below 10, or an empty held-weapon modifier entry all leave no mark.
        if (!meleeKill
            || PlayerClassState.getSelectedClass(player) != PlayerClass.WARLOCK
            || !"hexblade".equals(PlayerClassState.getSelectedSubclassId(player))
            || PlayerClassState.getClassLevel(player) < 10
            || slainEntity.m_6336_() == MobType.f_21641_
            || player.m_21205_().m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22281_).isEmpty()) {
            return;
        }

        // The stored expiry and the effect below both use 60 ticks, so the two end together.
        long expiresAt = player.m_9236_().m_46467_() + 60L;
        player.getPersistentData().m_128356_(WARLOCK_SOUL_SNATCHER_UNTIL_TAG, expiresAt);
        player.m_7292_(new MobEffectInstance(LanvaLiaMod.STAR_CALLER.get(), 60, 0, false, true, true));
    }

    private static boolean isWarlockSoulSnatcherStarCallerActive(ServerPlayer player) {
        long expiresAt = player.getPersistentData().m_128454_(WARLOCK_SOUL_SNATCHER_UNTIL_TAG);
        // A stored tick equal to the current one counts as expired. The key is removed here so a
        // stale value is not checked again.
        if (expiresAt <= player.m_9236_().m_46467_()) {
            player.getPersistentData().m_128473_(WARLOCK_SOUL_SNATCHER_UNTIL_TAG);
            return false;
        }
        return true;
    }

    public static void tryTriggerMageInfusion(ServerPlayer player) {
        // Needs energy at its maximum but spends none here.
        if (!isMageBattlemageInfusionUnlocked(player)
            || PlayerClassState.getCurrentEnergy(player) < PlayerClassState.getMaxEnergy(player)
            || player.m_21205_().m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22281_).isEmpty()) {
            return;
        }

        Vec3 direction = getHorizontalLook(player);
        // A near-zero horizontal look gives the slash no heading, so nothing is spawned.
        if (direction.m_82556_() < 0.0001) {
            return;
        }

        // Spawns at 0.6 of the player's m_20206_() height and 0.35 ahead along the direction.
        Vec3 start = player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.6D, 0.0D).m_82549_(direction.m_82490_(0.35D));
        // 80% of the held weapon's damage: 10 gives 8.0.
        float damage = (float) (getHeldWeaponDamage(player) * 0.80F);
        ACTIVE_MAGE_INFUSION_SLASHES.add(new MageInfusionSlash(level(player), player.m_20148_(), start, direction, damage));
    }

    private static void tryUsePaladinDevotionalFortitude(ServerPlayer player) {
        if (PlayerClassState.getClassLevel(player) < PALADIN_DEVOTIONAL_FORTITUDE_UNLOCK_LEVEL) {
            player.m_5661_(Component.m_237110_(
                "message.lanvalia.skill_locked",
                Component.m_237115_("skill.lanvalia.paladin.devotional_fortitude")
            ), true);
            return;
        }

        int cooldownTicks = PlayerClassState.getCooldownTicks(player, PALADIN_DEVOTIONAL_FORTITUDE_ID);
        if (cooldownTicks > 0) {
            // Ticks are shown as seconds to one decimal, so 30 ticks reads "1.5". Locale.ROOT
            // keeps the dot separator on every client.
            float seconds = cooldownTicks / 20.0F;
            player.m_5661_(Component.m_237110_(
                "message.lanvalia.skill_cooldown",
                Component.m_237115_("skill.lanvalia.paladin.devotional_fortitude"),
                String.format(Locale.ROOT, "%.1f", seconds)
            ), true);
            return;
        }

        int energyCost = 30;
        if (PlayerClassState.getCurrentEnergy(player) < energyCost) {
            player.m_5661_(Component.m_237110_(
                "message.lanvalia.skill_not_enough_energy",
                Component.m_237115_("skill.lanvalia.paladin.devotional_fortitude"),
                energyCost
            ), true);
            return;
        }

        // Both flags are read before branching. If both are set, vengeance wins and restorative is
        // ignored.
        boolean vengeanceActive = isPaladinAvengerEnableVengeanceActive(player);
        boolean restorativeActive = isPaladinGuardianRestorativeFortitudeActive(player);
        // This branch needs no target and costs no health. It still spends energy and starts the
        // same 400-tick cooldown.
        if (player.m_6144_()) {
            PlayerClassState.setCurrentEnergy(player, PlayerClassState.getCurrentEnergy(player) - energyCost);
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 0, false, true, true));
            PlayerClassState.setCooldownTicks(player, PALADIN_DEVOTIONAL_FORTITUDE_ID, 400);
            return;
        }

        Player target = findAimedPlayerTarget(player, 5.0D);
        if (target == null) {
            player.m_5661_(Component.m_237115_("message.lanvalia.devotional_fortitude_no_target"), true);
            return;
        }
        // Checked before energy is spent, so an invalid target costs nothing.
        if (vengeanceActive && target.m_21223_() >= target.m_21233_()) {
            player.m_5661_(Component.m_237115_("message.lanvalia.enable_vengeance_target_full_health"), true);
            return;
        }

        PlayerClassState.setCurrentEnergy(player, PlayerClassState.getCurrentEnergy(player) - energyCost);
        if (vengeanceActive) {
            // Amplifier 1 only below half of max health: 8 of 20 gives 1, 10 of 20 gives 0.
            int absorptionAmplifier = target.m_21223_() < target.m_21233_() * 0.5F ? 1 : 0;
            target.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 140, absorptionAmplifier, false, true, true));
        } else if (restorativeActive) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 80, 1, false, true, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 80, 1, false, true, true));
            if (target instanceof ServerPlayer serverTarget) {
                // Recorded only for player targets. The 80-tick expiry matches the effects above.
                player.getPersistentData().m_128362_(
                    PALADIN_RESTORATIVE_FORTITUDE_TARGET_TAG,
                    serverTarget.m_20148_()
                );
                player.getPersistentData().m_128356_(
                    PALADIN_RESTORATIVE_FORTITUDE_UNTIL_TAG,
                    player.m_9236_().m_46467_() + 80L
                );
            }
            // The caster loses 4 health, clamped at 0. The vengeance branch has no such cost.
            player.m_21153_(Math.max(0.0F, player.m_21223_() - 4.0F));
        } else {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 140, 1, false, true, true));
            player.m_21153_(Math.max(0.0F, player.m_21223_() - 4.0F));
        }
        PlayerClassState.setCooldownTicks(player, PALADIN_DEVOTIONAL_FORTITUDE_ID, 400);
    }

    private static void tryUsePaladinSpectralShield(ServerPlayer player) {
        if (PlayerClassState.getClassLevel(player) < PALADIN_SPECTRAL_SHIELD_UNLOCK_LEVEL) {
            player.m_5661_(Component.m_237110_(
                "message.lanvalia.skill_locked",
                Component.m_237115_("skill.lanvalia.paladin.spectral_shield")
            ), true);
            return;
        }

        // Runs before the cooldown and energy checks, so an active shield can always be dropped;
        // dropping it is what starts the cooldown.
        if (hasPaladinSpectralShield(player)) {
            stopPaladinSpectralShield(player, true);
            return;
        }

        int cooldownTicks = PlayerClassState.getCooldownTicks(player, PALADIN_SPECTRAL_SHIELD_ID);
        if (cooldownTicks > 0) {
            float seconds = cooldownTicks / 20.0F;
            player.m_5661_(Component.m_237110_(
                "message.lanvalia.skill_cooldown",
                Component.m_237115_("skill.lanvalia.paladin.spectral_shield"),
                String.format(Locale.ROOT, "%.1f", seconds)
            ), true);
            return;
        }

        int energyCost = 25;
        if (PlayerClassState.getCurrentEnergy(player) < energyCost) {
            player.m_5661_(Component.m_237110_(
                "message.lanvalia.skill_not_enough_energy",
                Component.m_237115_("skill.lanvalia.paladin.spectral_shield"),
                energyCost
            ), true);
            return;
        }

        PlayerClassState.setCurrentEnergy(player, PlayerClassState.getCurrentEnergy(player) - energyCost);
        boolean furyActive = isPaladinAvengerSpectralFuryActive(player);
        boolean aegisActive = isPaladinGuardianSpectralAegisActive(player);
        // No cooldown is set on activation; it starts only when the shield is stopped with
        // applyCooldown.
        ACTIVE_SPECTRAL_SHIELDS.add(new SpectralShield(level(player), player.m_20148_(), furyActive, aegisActive));
        if (!furyActive) {
            // Amplifier 1 with aegis, otherwise 3. It lasts only 5 ticks per application, and
            // nothing is applied at all with fury.
            int slownessAmplifier = aegisActive ? 1 : 3;
            player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, slownessAmplifier, false, true, true));
        }
    }

    private static void tryUsePaladinDivineSmite(ServerPlayer player) {
        if (PlayerClassState.getClassLevel(player) < PALADIN_DIVINE_SMITE_UNLOCK_LEVEL) {
            player.m_5661_(Component.m_237110_(
                "message.lanvalia.skill_locked",
                Component.m_237115_("skill.lanvalia.paladin.divine_smite")
            ), true);
            return;
        }

        int cooldownTicks = PlayerClassState.getCooldownTicks(player, PALADIN_DIVINE_SMITE_ID);
        if (cooldownTicks > 0) {
            float seconds = cooldownTicks / 20.0F;
            player.m_5661_(Component.m_237110_(
                "message.lanvalia.skill_cooldown",
                Component.m_237115_("skill.lanvalia.paladin.divine_smite"),
                String.format(Locale.ROOT, "%.1f", seconds)
            ), true);
            return;
        }

        int energyCost = 40;
        if (PlayerClassState.getCurrentEnergy(player) < energyCost) {
            player.m_5661_(Component.m_237110_(
                "message.lanvalia.skill_not_enough_energy",
                Component.m_237115_("skill.lanvalia.paladin.divine_smite"),
                energyCost
            ), true);
            return;
        }

        LivingEntity target = findAimedTarget(player, 5.0D);
        if (target == null) {
            player.m_5661_(Component.m_237115_("message.lanvalia.divine_smite_no_target"), true);
            return;
        }

        // Energy and cooldown are committed only once a target exists, and before any damage.
        PlayerClassState.setCurrentEnergy(player, PlayerClassState.getCurrentEnergy(player) - energyCost);
        PlayerClassState.setCooldownTicks(player, PALADIN_DIVINE_SMITE_ID, 480);
        boolean divineWrathActive = isPaladinAvengerDivineWrathActive(player);
        boolean theLightActive = isPaladinGuardianTheLightActive(player);
        double radius = theLightActive ? 6.0D : 4.0D;
        spawnPaladinDivineSmiteParticles(level(player), target.m_20182_(), divineWrathActive, radius);
        float weaponDamage = (float) getHeldWeaponDamage(player);
        // With a weapon damage of 10: base 17, primary 24, splash 13.
        float baseDamage = 10.0F + weaponDamage * 0.70F;
        float primaryRadiantDamage = 12.0F + weaponDamage * 1.20F;
        float splashRadiantDamage = 8.0F + weaponDamage * 0.50F;
        // The box only narrows the search. Both filters below compare against radius * radius
        // around the target, not the box edges.
        AABB box = target.m_20191_().m_82400_(radius);

        // With The Light, only the aimed target is damaged, and the early return skips the area
        // damage and knockback.
        if (theLightActive) {
            target.m_6469_(player.m_269291_().m_269104_(player, player), baseDamage);
            float healAmount = weaponDamage * 0.70F;
            // A weapon damage of 0 gives no heal, so no ally search is made.
            if (healAmount > 0.0F) {
                List<Player> allies = player.m_9236_().m_6443_(
                    Player.class,
                    box,
                    ally -> ally.m_6084_() && ally.m_20280_(target) <= radius * radius
                );
                for (Player ally : allies) {
                    ally.m_5634_(healAmount);
                }
            }
            return;
        }

        List<LivingEntity> affected = player.m_9236_().m_6443_(
            LivingEntity.class,
            box,
            candidate -> candidate.m_6084_() && candidate != player && candidate.m_20280_(target) <= radius * radius
        );
        for (LivingEntity candidate : affected) {
            float damage;
            if (divineWrathActive) {
                if (candidate == target) {
                    damage = primaryRadiantDamage;
                } else {
                    damage = splashRadiantDamage;
                }
            } else {
                damage = baseDamage;
            }
            candidate.m_6469_(player.m_269291_().m_269104_(player, player), damage);
            // Pushes each candidate along the offset to the target's x and z. For the target
            // itself the offset is zero.
            candidate.m_147240_(1.9D, target.m_20185_() - candidate.m_20185_(), target.m_20189_() - candidate.m_20189_());
        }
    }

    private static void tryUsePaladinRighteousCounterattack(ServerPlayer player) {
        if (PlayerClassState.getClassLevel(player) < PALADIN_RIGHTEOUS_COUNTERATTACK_UNLOCK_LEVEL) {
            player.m_5661_(Component.m_237110_(
                "message.lanvalia.skill_locked",
                Component.m_237115_("skill.lanvalia.paladin.righteous_counterattack")
            ), true);
            return;
        }

        int cooldownTicks = PlayerClassState.getCooldownTicks(player, PALADIN_RIGHTEOUS_COUNTERATTACK_ID);
        if (cooldownTicks > 0) {
            float seconds = cooldownTicks / 20.0F;
            player.m_5661_(Component.m_237110_(
                "message.lanvalia.skill_cooldown",
                Component.m_237115_("skill.lanvalia.paladin.righteous_counterattack"),
                String.format(Locale.ROOT, "%.1f", seconds)
            ), true);
            return;
        }

        int energyCost = 35;
        if (PlayerClassState.getCurrentEnergy(player) < energyCost) {
            player.m_5661_(Component.m_237110_(
                "message.lanvalia.skill_not_enough_energy",
                Component.m_237115_("skill.lanvalia.paladin.righteous_counterattack"),
                energyCost
            ), true);
            return;
        }

        // Energy and cooldown are spent before damage is known, so a use that deals no damage
        // still costs both.
        PlayerClassState.setCurrentEnergy(player, PlayerClassState.getCurrentEnergy(player) - energyCost);
        PlayerClassState.setCooldownTicks(player, PALADIN_RIGHTEOUS_COUNTERATTACK_ID, 400);
        boolean enragedCleaveActive = isPaladinAvengerEnragedCleaveActive(player);
        boolean defensiveForceActive = isPaladinGuardianDefensiveForceActive(player);
        double lateralRange = enragedCleaveActive ? 3.0D : 1.0D;
        spawnPaladinRighteousCounterattackParticles(level(player), player, enragedCleaveActive, lateralRange);
        double missingHealthRange = defensiveForceActive ? 8.0D : 6.0D;
        int missingHealthPairs = getPaladinRighteousCounterattackMissingHealthPairs(player, missingHealthRange);
        float damage = getPaladinRighteousCounterattackDamage(missingHealthPairs);
        // No targets are searched when damage is zero or below.
        if (damage <= 0.0F) {
            return;
        }
        // Knockback only with Defensive Force, 2.0 per pair: 3 pairs give 6.0.
        double knockbackStrength = defensiveForceActive ? missingHealthPairs * 2.0D : 0.0D;
        // Every target takes the same damage regardless of distance.
        List<LivingEntity> targets = findPaladinRighteousCounterattackTargets(player, lateralRange);
        for (LivingEntity target : targets) {
            target.m_6469_(player.m_269291_().m_269104_(player, player), damage);
            if (knockbackStrength > 0.0D) {
                target.m_147240_(
                    knockbackStrength,
                    player.m_20185_() - target.m_20185_(),
                    player.m_20189_() - target.m_20189_()
                );
            }
        }
    }

    private static void tryUsePaladinHero(ServerPlayer player) {
        Component skillName = Component.m_237115_("skill.lanvalia.paladin.hero");
        if (PlayerClassState.getClassLevel(player) < PALADIN_HERO_UNLOCK_LEVEL) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", skillName), true);
            return;
        }

        int cooldownTicks = PlayerClassState.getCooldownTicks(player, PALADIN_HERO_ID);
        if (cooldownTicks > 0) {
            float seconds = cooldownTicks / 20.0F;
            player.m_5661_(Component.m_237110_(
                "message.lanvalia.skill_cooldown",
                skillName,
                String.format(Locale.ROOT, "%.1f", seconds)
            ), true);
            return;
        }

        int energyCost = 35;
        if (PlayerClassState.getCurrentEnergy(player) < energyCost) {
            player.m_5661_(Component.m_237110_(
                "message.lanvalia.skill_not_enough_energy",
                skillName,
                energyCost
            ), true);
            return;
        }

        PlayerClassState.setCurrentEnergy(player, PlayerClassState.getCurrentEnergy(player) - energyCost);
        // Cooldown starts at launch, not when the dash ends.
        PlayerClassState.setCooldownTicks(player, PALADIN_HERO_ID, 500);

        Vec3 direction = getHorizontalLook(player);
        boolean sacrificeActive = isPaladinAvengerSacrificeActive(player);
        boolean protectiveTackleActive = isPaladinGuardianProtectiveTackleActive(player);
        // The start position is recorded so later movement can be measured against it.
        ACTIVE_PALADIN_HERO_DASHES.put(player.m_20148_(), new PaladinHeroState(
            direction,
            player.m_20182_(),
            sacrificeActive,
            protectiveTackleActive
        ));

        // Horizontal speed is 0.92 along the look, with a fixed 0.38 upward.
        player.m_20334_(direction.f_82479_ * 0.92D, 0.38D, direction.f_82481_ * 0.92D);
        // Set after every velocity change here, as in stopPaladinHero.
        player.f_19864_ = true;
        spawnPaladinRighteousCounterattackParticles(level(player), player, false, 1.0D);
    }

    private static void stopPaladinHero(ServerPlayer player) {
        ACTIVE_PALADIN_HERO_DASHES.remove(player.m_20148_());
        Vec3 motion = player.m_20184_();
        // Only the horizontal motion is cleared; vertical motion is kept so a falling player keeps
        // falling.
        player.m_20334_(0.0D, motion.f_82480_, 0.0D);
        player.f_19864_ = true;
    }

    private static boolean hasPaladinSpectralShield(ServerPlayer player) {
        return getPaladinSpectralShield(player) != null;
    }

    /**
     * Returns the first match. Casting while a shield exists stops it instead of adding another,
     * so there is at most one per owner.
     */
    private static SpectralShield getPaladinSpectralShield(ServerPlayer player) {
        UUID playerId = player.m_20148_();
        for (SpectralShield shield : ACTIVE_SPECTRAL_SHIELDS) {
            if (shield.ownerId.equals(playerId)) {
                return shield;
            }
        }
        return null;
    }

    private static void stopPaladinSpectralShield(ServerPlayer player, boolean applyCooldown) {
        // Removes every shield owned by the player. If none existed, nothing else changes and no
        // cooldown is set.
        boolean removed = ACTIVE_SPECTRAL_SHIELDS.removeIf(shield -> shield.ownerId.equals(player.m_20148_()));
        if (!removed) {
            return;
        }

        player.m_21195_(MobEffects.f_19597_);
        if (applyCooldown) {
            // Callers passing false remove the shield without putting the skill on cooldown.
            PlayerClassState.setCooldownTicks(player, PALADIN_SPECTRAL_SHIELD_ID, 400);
        }
    }

    private static void tryUseRogueHide(ServerPlayer player) {
        if (PlayerClassState.getClassLevel(player) < ROGUE_HIDE_UNLOCK_LEVEL) {
            player.m_5661_(Component.m_237110_(
                "message.lanvalia.skill_locked",
                Component.m_237115_("skill.lanvalia.rogue.hide")
            ), true);
            return;
        }

        int cooldownTicks = PlayerClassState.getCooldownTicks(player, ROGUE_HIDE_ID);
        if (cooldownTicks > 0) {
            float seconds = cooldownTicks / 20.0F;
            player.m_5661_(Component.m_237110_(
                "message.lanvalia.skill_cooldown",
                Component.m_237115_("skill.lanvalia.rogue.hide"),
                String.format(Locale.ROOT, "%.1f", seconds)
            ), true);
            return;
        }

        int energyCost = getRogueHideEnergyCost(player);
        if (PlayerClassState.getCurrentEnergy(player) < energyCost) {
            player.m_5661_(Component.m_237110_(
                "message.lanvalia.skill_not_enough_energy",
                Component.m_237115_("skill.lanvalia.rogue.hide"),
                energyCost
            ), true);
            return;
        }

        // Deceive lifts both the 12-block nearby-player rule and, through
        // canUseRogueHideWhileChased, possibly the chase rule.
        if (hasNearbyPlayer(player, 12.0D) && !isRogueTricksterDeceiveActive(player)) {
            player.m_5661_(Component.m_237115_("message.lanvalia.hide_nearby_player"), true);
            return;
        }

        if (isBeingChasedByMob(player) && !canUseRogueHideWhileChased(player)) {
            player.m_5661_(Component.m_237115_("message.lanvalia.hide_being_chased"), true);
            return;
        }

        PlayerClassState.setCurrentEnergy(player, PlayerClassState.getCurrentEnergy(player) - energyCost);
        // Old decoys are cleared before a new hide so only the current one stays.
        clearRogueDeceiveDecoys(player.m_20148_(), false);
        boolean deceiveActive = isRogueTricksterDeceiveActive(player);
        // Without Deceive the effect uses Integer.MAX_VALUE, so it lasts until something removes
        // it; with Deceive it lasts 100 ticks.
        int effectDuration = deceiveActive ? 100 : Integer.MAX_VALUE;
        player.m_7292_(new MobEffectInstance(LanvaLiaMod.HIDDEN.get(), effectDuration, 0, false, true, true));
        if (deceiveActive) {
            // The override expiry matches the 100-tick effect.
            player.getPersistentData().m_128356_(
                ROGUE_DECEIVE_HIDDEN_OVERRIDE_UNTIL_TAG,
                player.m_9236_().m_46467_() + 100L
            );
            spawnRogueDeceiveDecoy(player);
        } else {
            // Cleared on a normal hide so an earlier Deceive expiry cannot apply to it.
            player.getPersistentData().m_128473_(ROGUE_DECEIVE_HIDDEN_OVERRIDE_UNTIL_TAG);
        }
        // 300 ticks is 15 seconds at the 20 ticks per second used above.
        PlayerClassState.setCooldownTicks(player, ROGUE_HIDE_ID, 300);
    }

    /**
     * Checks run in a fixed order: class level, then a pending recall, then cooldown, hidden,
     * energy, target and destination. Energy and cooldown are only spent once a destination
     * exists, so a failed cast costs nothing.
     */
    private static void tryUseRogueShadowstep(ServerPlayer player) {
        if (PlayerClassState.getClassLevel(player) < ROGUE_SHADOWSTEP_UNLOCK_LEVEL) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", Component.m_237115_("skill.lanvalia.rogue.shadowstep")), true);
            return;
        }
        // A pending recall takes over the press before any cooldown, hidden or energy check, so
        // returning to the cast point is free and allowed during cooldown.
        if (tryUseRogueShadowSubstitution(player)) {
            return;
        }
        boolean lastTrickActive = isRogueTricksterLastTrickActive(player);

        int cooldownTicks = PlayerClassState.getCooldownTicks(player, ROGUE_SHADOWSTEP_ID);
        if (!lastTrickActive && cooldownTicks > 0) {
            // Ticks to seconds at 20 per second, e.g. 300 ticks shows as "15.0".
            float seconds = cooldownTicks / 20.0F;
            player.m_5661_(Component.m_237110_(
                    "message.lanvalia.skill_cooldown",
                    Component.m_237115_("skill.lanvalia.rogue.shadowstep"),
                    String.format(Locale.ROOT, "%.1f", seconds)
            ), true);
            return;
        }

        // Last Trick waives both the cooldown and the hidden requirement, but the 25 energy is
        // still required below.
        if (!lastTrickActive && !player.m_21023_(LanvaLiaMod.HIDDEN.get())) {
            player.m_5661_(Component.m_237115_("message.lanvalia.shadowstep_requires_hidden"), true);
            return;
        }

        if (PlayerClassState.getCurrentEnergy(player) < 25) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_not_enough_energy", Component.m_237115_("skill.lanvalia.rogue.shadowstep"), 25), true);
            return;
        }

        boolean omnipresentShadow = isRogueAssassinOmnipresentShadowActive(player);
        double range = omnipresentShadow ? 32.0 : 24.0;
        LivingEntity target = findAimedTarget(player, range);
        // A target standing in a clearly lit spot is rejected with the same message as having no
        // target at all.
        if (target == null || getHiddenObscurity(target.m_9236_(), target.m_20183_()) == HiddenObscurity.CLEARLY_LIT) {
            player.m_5661_(Component.m_237110_("message.lanvalia.shadowstep_no_target", (int) range), true);
            return;
        }

        Vec3 destination = findShadowstepDestination(player, target);
        if (destination == null) {
            player.m_5661_(Component.m_237110_("message.lanvalia.shadowstep_no_target", (int) range), true);
            return;
        }

        // Captured before the teleport because it becomes the recall destination for Shadow
        // Substitution.
        Vec3 castPosition = player.m_20182_();
        PlayerClassState.setCurrentEnergy(player, PlayerClassState.getCurrentEnergy(player) - 25);
        // Under Last Trick no cooldown is set, so the skill can be used again at once. Otherwise
        // 300 ticks gives a 15 s cooldown.
        PlayerClassState.setCooldownTicks(player, ROGUE_SHADOWSTEP_ID, lastTrickActive ? 0 : 300);
        // The departure puff sits at half the player's height, capped at 0.9, e.g. 1.8 tall gives
        // 0.9.
        Vec3 origin = player.m_20182_().m_82520_(0.0, Math.min(player.m_20206_() * 0.5, 0.9), 0.0);
        level(player).m_8767_(
                ROGUE_SHADOWSTEP_PARTICLE,
                origin.f_82479_,
                origin.f_82480_,
                origin.f_82481_,
                12,
                0.24,
                0.35,
                0.24,
                0.01
        );

        player.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
        faceEntity(player, target);
        if (omnipresentShadow) {
            // The flag is cleared on a cast without Omnipresent Shadow so that a flag left by an
            // earlier cast does not carry over.
            player.getPersistentData().m_128379_(ROGUE_OMNIPRESENT_SHADOW_READY_TAG, true);
        } else {
            player.getPersistentData().m_128473_(ROGUE_OMNIPRESENT_SHADOW_READY_TAG);
        }
        // Hidden override lasts 20 ticks (1 s) after arrival.
        player.getPersistentData().m_128356_(ROGUE_SHADOWSTEP_HIDDEN_OVERRIDE_UNTIL_TAG, player.m_9236_().m_46467_() + 20L);
        if (isRogueTricksterShadowSubstitutionActive(player)) {
            // Opens a 100-tick (5 s) recall window and replaces any older entry. Without the
            // talent, any stale entry is dropped so a later press cannot recall.
            ACTIVE_ROGUE_SHADOW_SUBSTITUTIONS.put(
                    player.m_20148_(),
                    new RogueShadowSubstitutionState(level(player), castPosition, player.m_9236_().m_46467_() + 100L)
            );
        } else {
            ACTIVE_ROGUE_SHADOW_SUBSTITUTIONS.remove(player.m_20148_());
        }
        player.f_19864_ = true;
    }

    /**
     * Returns true only when a recall consumed the press. Any entry that is found is removed on
     * every path, so a recall is single-use and invalid entries never linger.
     */
    private static boolean tryUseRogueShadowSubstitution(ServerPlayer player) {
        RogueShadowSubstitutionState state = ACTIVE_ROGUE_SHADOW_SUBSTITUTIONS.get(player.m_20148_());
        if (state == null) {
            return false;
        }
        // The recall fails if the talent is gone, the player has changed dimension, or the window
        // has ended.
        if (!isRogueTricksterShadowSubstitutionActive(player)
                || !state.level.m_46472_().equals(player.m_9236_().m_46472_())
                || player.m_9236_().m_46467_() >= state.expiresAt) {
            ACTIVE_ROGUE_SHADOW_SUBSTITUTIONS.remove(player.m_20148_());
            return false;
        }

        ACTIVE_ROGUE_SHADOW_SUBSTITUTIONS.remove(player.m_20148_());
        // The decoy spot is taken before teleporting back, so the decoy appears where the player
        // stood.
        Vec3 decoyPosition = player.m_20182_();
        level(player).m_8767_(
                ROGUE_SHADOWSTEP_PARTICLE,
                decoyPosition.f_82479_,
                decoyPosition.f_82480_ + 0.9,
                decoyPosition.f_82481_,
                12,
                0.24,
                0.35,
                0.24,
                0.01
        );
        player.m_6021_(state.origin.f_82479_, state.origin.f_82480_, state.origin.f_82481_);
        // Removing Hidden before adding it means the result is always a fresh 200-tick (10 s)
        // instance, whatever was active before.
        player.m_21195_(LanvaLiaMod.HIDDEN.get());
        player.m_7292_(new MobEffectInstance(LanvaLiaMod.HIDDEN.get(), 200, 0, false, true, true));
        // The recall grants a longer override than a normal Shadowstep: 40 ticks against 20.
        player.getPersistentData().m_128356_(ROGUE_SHADOWSTEP_HIDDEN_OVERRIDE_UNTIL_TAG, player.m_9236_().m_46467_() + 40L);
        spawnRogueShadowSubstitutionDecoy(player, decoyPosition);
        player.f_19864_ = true;
        return true;
    }

    private static void tryUseWarlockCurse(ServerPlayer player) {
        if (PlayerClassState.getClassLevel(player) < WARLOCK_CURSE_UNLOCK_LEVEL) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", Component.m_237115_("skill.lanvalia.warlock.curse")), true);
            return;
        }

        int cooldownTicks = PlayerClassState.getCooldownTicks(player, WARLOCK_CURSE_ID);
        if (cooldownTicks > 0) {
            float seconds = cooldownTicks / 20.0F;
            player.m_5661_(Component.m_237110_(
                    "message.lanvalia.skill_cooldown",
                    Component.m_237115_("skill.lanvalia.warlock.curse"),
                    String.format(Locale.ROOT, "%.1f", seconds)
            ), true);
            return;
        }

        if (PlayerClassState.getCurrentEnergy(player) < 20) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_not_enough_energy", Component.m_237115_("skill.lanvalia.warlock.curse"), 20), true);
            return;
        }

        boolean empowered = isWarlockDarkServantActive(player);
        boolean hexplagueActive = isWarlockAttritionistHexplagueActive(player);
        // The Cursed Edge variant needs no target. It charges 2 on-hit uses within 140 ticks (7 s)
        // and still costs energy, health and the full cooldown.
        if (isWarlockHexbladeCursedEdgeActive(player)) {
            PlayerClassState.setCurrentEnergy(player, PlayerClassState.getCurrentEnergy(player) - 20);
            player.getPersistentData().m_128356_(WARLOCK_CURSED_EDGE_UNTIL_TAG, player.m_9236_().m_46467_() + 140L);
            player.getPersistentData().m_128405_(WARLOCK_CURSED_EDGE_ATTACKS_TAG, 2);
            spawnWarlockCurseParticles(level(player), player);
            // The 4-point health cost is paid even at low health. It is only clamped so health
            // never goes below 0.
            player.m_21153_(Math.max(0.0F, player.m_21223_() - 4.0F));
            PlayerClassState.setCooldownTicks(player, WARLOCK_CURSE_ID, 360);
            return;
        }
        // Energy is spent only after at least one target is found.
        List<LivingEntity> targets = findClosestLivingTargets(player, getWarlockCurseRange(empowered), getWarlockCurseTargetCount(empowered));
        if (targets.isEmpty()) {
            player.m_5661_(Component.m_237115_("message.lanvalia.curse_no_target"), true);
            return;
        }

        PlayerClassState.setCurrentEnergy(player, PlayerClassState.getCurrentEnergy(player) - 20);
        for (LivingEntity target : targets) {
            // The Hexplague owner is cleared on every target and set again only when Hexplague is
            // active, so a plain curse breaks any earlier owner link.
            target.getPersistentData().m_128473_(WARLOCK_HEXPLAGUE_OWNER_TAG);
            if (hexplagueActive) {
                // Under Hexplague, Doomed is removed first so the shorter 60-tick instance
                // replaces a longer running one.
                target.m_21195_(LanvaLiaMod.DOOMED.get());
            }
            target.m_7292_(new MobEffectInstance(LanvaLiaMod.DOOMED.get(), hexplagueActive ? 60 : 120, empowered ? 1 : 0, false, true, true));
            if (hexplagueActive) {
                target.getPersistentData().m_128362_(WARLOCK_HEXPLAGUE_OWNER_TAG, player.m_20148_());
            }
        }

        spawnWarlockCurseParticles(level(player), player);
        player.m_21153_(Math.max(0.0F, player.m_21223_() - 4.0F));
        PlayerClassState.setCooldownTicks(player, WARLOCK_CURSE_ID, 360);
    }

    public static void tryTriggerWarlockCursedEdge(ServerPlayer player, LivingEntity struckEntity) {
        if (propagatingDoomedDamage) {
            return;
        }

        CompoundTag data = player.getPersistentData();
        int attacksRemaining = data.m_128451_(WARLOCK_CURSED_EDGE_ATTACKS_TAG);
        // Being inactive, having no charges left or being past the deadline all clear both keys,
        // so stale charges cannot come back later.
        if (!isWarlockHexbladeCursedEdgeActive(player)
                || attacksRemaining <= 0
                || player.m_9236_().m_46467_() > data.m_128454_(WARLOCK_CURSED_EDGE_UNTIL_TAG)) {
            data.m_128473_(WARLOCK_CURSED_EDGE_UNTIL_TAG);
            data.m_128473_(WARLOCK_CURSED_EDGE_ATTACKS_TAG);
            return;
        }

        applyWarlockCursedEdgeDoomed(struckEntity);
        // 49 is 7 squared, matching the 7-block box. The box only prefilters, and the distance
        // check makes the area a sphere. The struck entity is excluded because it was already
        // cursed above.
        double rangeSqr = 49.0;
        for (Mob mob : struckEntity.m_9236_().m_6443_(
                Mob.class,
                struckEntity.m_20191_().m_82400_(7.0),
                entity -> entity.m_6084_() && entity != struckEntity && entity.m_20280_(struckEntity) <= rangeSqr
        )) {
            applyWarlockCursedEdgeDoomed(mob);
        }

        attacksRemaining--;
        // On the last charge both keys are removed rather than storing 0.
        if (attacksRemaining <= 0) {
            data.m_128473_(WARLOCK_CURSED_EDGE_UNTIL_TAG);
            data.m_128473_(WARLOCK_CURSED_EDGE_ATTACKS_TAG);
            return;
        }
        data.m_128405_(WARLOCK_CURSED_EDGE_ATTACKS_TAG, attacksRemaining);
    }

    /**
     * Always a fresh 120-tick, amplifier 0 Doomed with no Hexplague owner. The removal overrides
     * even an empowered or longer instance.
     */
    private static void applyWarlockCursedEdgeDoomed(LivingEntity entity) {
        entity.getPersistentData().m_128473_(WARLOCK_HEXPLAGUE_OWNER_TAG);
        entity.m_21195_(LanvaLiaMod.DOOMED.get());
        entity.m_7292_(new MobEffectInstance(LanvaLiaMod.DOOMED.get(), 120, 0, false, true, true));
    }

    private static void tryUseWarlockFiendishHunger(ServerPlayer player) {
        if (PlayerClassState.getClassLevel(player) < WARLOCK_FIENDISH_HUNGER_UNLOCK_LEVEL) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", Component.m_237115_("skill.lanvalia.warlock.fiendish_hunger")), true);
            return;
        }

        int cooldownTicks = PlayerClassState.getCooldownTicks(player, WARLOCK_FIENDISH_HUNGER_ID);
        if (cooldownTicks > 0) {
            float seconds = cooldownTicks / 20.0F;
            player.m_5661_(Component.m_237110_(
                    "message.lanvalia.skill_cooldown",
                    Component.m_237115_("skill.lanvalia.warlock.fiendish_hunger"),
                    String.format(Locale.ROOT, "%.1f", seconds)
            ), true);
            return;
        }

        if (PlayerClassState.getCurrentEnergy(player) < 40) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_not_enough_energy", Component.m_237115_("skill.lanvalia.warlock.fiendish_hunger"), 40), true);
            return;
        }

        boolean empowered = isWarlockDarkServantActive(player);
        boolean darkSicknessActive = isWarlockAttritionistDarkSicknessActive(player);
        // The zone's centre is placed radius + 2 blocks ahead along the horizontal look, so its
        // near edge is about 2 blocks in front of the player.
        double centerOffset = getWarlockFiendishHungerRadius(empowered) + 2.0;
        Vec3 center = player.m_20182_().m_82549_(getHorizontalLook(player).m_82490_(centerOffset));

        PlayerClassState.setCurrentEnergy(player, PlayerClassState.getCurrentEnergy(player) - 40);
        // The zone is created without needing any target, and nothing here stops one player from
        // having several zones at once.
        ACTIVE_FIENDISH_HUNGER_ZONES.add(new FiendishHungerZone(level(player), player.m_20148_(), center, empowered, darkSicknessActive));
        PlayerClassState.setCooldownTicks(player, WARLOCK_FIENDISH_HUNGER_ID, 500);
    }

    private static void tryUseWarlockMindwarp(ServerPlayer player) {
        if (PlayerClassState.getClassLevel(player) < WARLOCK_MINDWARP_UNLOCK_LEVEL) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", Component.m_237115_("skill.lanvalia.warlock.mindwarp")), true);
            return;
        }

        int cooldownTicks = PlayerClassState.getCooldownTicks(player, WARLOCK_MINDWARP_ID);
        if (cooldownTicks > 0) {
            float seconds = cooldownTicks / 20.0F;
            player.m_5661_(Component.m_237110_(
                    "message.lanvalia.skill_cooldown",
                    Component.m_237115_("skill.lanvalia.warlock.mindwarp"),
                    String.format(Locale.ROOT, "%.1f", seconds)
            ), true);
            return;
        }

        if (PlayerClassState.getCurrentEnergy(player) < 25) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_not_enough_energy", Component.m_237115_("skill.lanvalia.warlock.mindwarp"), 25), true);
            return;
        }

        // The Warped Strike variant needs no target. It arms a 100-tick (5 s) window for the next
        // hit and still costs the full energy and cooldown.
        if (isWarlockHexbladeWarpedStrikeActive(player)) {
            PlayerClassState.setCurrentEnergy(player, PlayerClassState.getCurrentEnergy(player) - 25);
            player.getPersistentData().m_128356_(WARLOCK_WARPED_STRIKE_UNTIL_TAG, player.m_9236_().m_46467_() + 100L);
            spawnWarlockMindwarpParticles(level(player), player.m_20182_().m_82520_(0.0, 1.0, 0.0), List.of());
            PlayerClassState.setCooldownTicks(player, WARLOCK_MINDWARP_ID, 360);
            return;
        }

        // 64 is 8 squared, matching the 8-block box. Only entities that already carry the effect
        // in the filter are affected.
        double rangeSqr = 64.0;
        AABB bounds = player.m_20191_().m_82400_(8.0);
        List<LivingEntity> targets = player.m_9236_().m_6443_(
                LivingEntity.class,
                bounds,
                entity -> entity.m_6084_() && entity.m_20280_(player) <= rangeSqr && entity.m_21023_(MobEffects.f_19615_)
        );

        if (targets.isEmpty()) {
            player.m_5661_(Component.m_237115_("message.lanvalia.mindwarp_no_target"), true);
            return;
        }

        PlayerClassState.setCurrentEnergy(player, PlayerClassState.getCurrentEnergy(player) - 25);
        for (LivingEntity target : targets) {
            target.m_7292_(new MobEffectInstance(LanvaLiaMod.INSANE.get(), getWarlockMindwarpDurationTicks(player), 0, false, true, true));
            if (target instanceof ServerPlayer insanePlayer) {
                // The first insane sound for a player target is scheduled for the very next tick.
                insanePlayer.getPersistentData().m_128356_(WARLOCK_INSANE_NEXT_SOUND_TICK_TAG, insanePlayer.m_9236_().m_46467_() + 1L);
            }
        }
        // Each afflicted target shocks mobs within 6 blocks for 40 ticks. A mob near several
        // targets just has the same instance applied again.
        if (isWarlockAttritionistResonantAgonyActive(player)) {
            double resonantAgonyRangeSqr = 36.0;
            for (LivingEntity target : targets) {
                AABB resonantAgonyBounds = target.m_20191_().m_82400_(6.0);
                for (Mob mob : target.m_9236_().m_6443_(
                        Mob.class,
                        resonantAgonyBounds,
                        entity -> entity.m_6084_() && entity.m_20280_(target) <= resonantAgonyRangeSqr
                )) {
                    mob.m_7292_(new MobEffectInstance(LanvaLiaMod.SHOCKED.get(), 40, 0, false, true, true));
                }
            }
        }
        spawnWarlockMindwarpParticles(level(player), player.m_20182_().m_82520_(0.0, 1.0, 0.0), targets);
        PlayerClassState.setCooldownTicks(player, WARLOCK_MINDWARP_ID, 360);
    }

    /**
     * The window is used up by the first qualifying hit, which marks the target for 240 ticks (12
     * s). An expired window is cleared without any effect.
     */
    public static void tryTriggerWarlockWarpedStrike(ServerPlayer player, LivingEntity target) {
        if (propagatingDoomedDamage || !isWarlockHexbladeWarpedStrikeActive(player)) {
            return;
        }

        CompoundTag data = player.getPersistentData();
        if (!data.m_128441_(WARLOCK_WARPED_STRIKE_UNTIL_TAG)
                || player.m_9236_().m_46467_() > data.m_128454_(WARLOCK_WARPED_STRIKE_UNTIL_TAG)) {
            data.m_128473_(WARLOCK_WARPED_STRIKE_UNTIL_TAG);
            return;
        }

        target.m_7292_(new MobEffectInstance(LanvaLiaMod.TARGET.get(), 240, 0, false, true, true));
        data.m_128473_(WARLOCK_WARPED_STRIKE_UNTIL_TAG);
    }

    /**
     * No cooldown is set here. The limit is one active ritual per player, enforced by the check
     * below.
     */
    private static void tryUseWarlockDarkRitual(ServerPlayer player) {
        if (PlayerClassState.getClassLevel(player) < WARLOCK_DARK_RITUAL_UNLOCK_LEVEL) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", Component.m_237115_("skill.lanvalia.warlock.dark_ritual")), true);
            return;
        }

        int cooldownTicks = PlayerClassState.getCooldownTicks(player, WARLOCK_DARK_RITUAL_ID);
        if (cooldownTicks > 0) {
            float seconds = cooldownTicks / 20.0F;
            player.m_5661_(Component.m_237110_(
                    "message.lanvalia.skill_cooldown",
                    Component.m_237115_("skill.lanvalia.warlock.dark_ritual"),
                    String.format(Locale.ROOT, "%.1f", seconds)
            ), true);
            return;
        }

        if (PlayerClassState.getCurrentEnergy(player) < 80) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_not_enough_energy", Component.m_237115_("skill.lanvalia.warlock.dark_ritual"), 80), true);
            return;
        }

        if (hasActiveDarkRitual(player)) {
            player.m_5661_(Component.m_237115_("message.lanvalia.skill_unavailable"), true);
            return;
        }

        PlayerClassState.setCurrentEnergy(player, PlayerClassState.getCurrentEnergy(player) - 80);
        ACTIVE_DARK_RITUAL_ZONES.add(new DarkRitualZone(level(player), player.m_20148_(), new Vec3(player.m_20185_(), player.m_20186_(), player.m_20189_()), isWarlockAttritionistCursedPentagramActive(player)));
    }

    private enum DruidSappingRootAugmentMode {
        NONE,
        NATURES_GIFT,
        VILE_FLOWER
    }

    private static void tryUseWarlockSiphon(ServerPlayer player) {
        if (PlayerClassState.getClassLevel(player) < WARLOCK_SIPHON_UNLOCK_LEVEL) {
            // Level 8 is the unlock gate. Below it the skill only shows a message and never
            // touches energy, cooldown or the stored flags.
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", new Object[]{Component.m_237115_("skill.lanvalia.warlock.siphon")}), true);
            return;
        } else {
            CompoundTag data = player.getPersistentData();
            // The active flag is checked before the cooldown. A second press while the siphon runs
            // always stops it, even if a cooldown is somehow pending, and that stop applies the
            // cooldown.
            if (data.m_128471_(WARLOCK_SIPHON_ACTIVE_TAG)) {
                stopWarlockSiphon(player, true);
                return;
            } else {
                int cooldownTicks = PlayerClassState.getCooldownTicks(player, WARLOCK_SIPHON_ID);
                if (cooldownTicks > 0) {
                    // Ticks are turned into seconds at 20 per tick-second for the message. For
                    // example, 130 ticks shows as "6.5".
                    float seconds = cooldownTicks / 20.0F;
                    player.m_5661_(
                            Component.m_237110_("message.lanvalia.skill_cooldown", new Object[]{Component.m_237115_("skill.lanvalia.warlock.siphon"), String.format(Locale.ROOT, "%.1f", seconds)}),
                            true
                    );
                    return;
                } else {
                    // The Attritionist Mark of Insanity branch is checked first, so it replaces
                    // the Hexblade and basic siphon behaviours whenever it is active.
                    if (isWarlockAttritionistMarkOfInsanityActive(player)) {
                        // Energy is checked before looking for a target, but it is only spent once
                        // a target is found. Aiming at nothing costs neither energy nor cooldown.
                        if (PlayerClassState.getCurrentEnergy(player) < 30) {
                            player.m_5661_(
                                    Component.m_237110_(
                                            "message.lanvalia.skill_not_enough_energy",
                                            new Object[]{Component.m_237115_("skill.lanvalia.warlock.siphon"), 30}
                                    ),
                                    true
                            );
                            return;
                        }

                        // A 10-block aim ray. A null result means no living entity other than the
                        // caster was hit.
                        LivingEntity target = findAimedTarget(player, 10.0);
                        if (target == null) {
                            player.m_5661_(Component.m_237115_("message.lanvalia.mark_of_insanity_no_target"), true);
                            return;
                        }

                        PlayerClassState.setCurrentEnergy(player, PlayerClassState.getCurrentEnergy(player) - 30);
                        // The beam ends at half the target's height above its position, so it
                        // meets the middle of the body rather than the feet.
                        Vec3 targetCenter = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0);
                        renderWarlockSiphonBeam(level(player), player.m_146892_(), targetCenter);
                        // The catalyst keeps only the two entity UUIDs and the level, not the
                        // entities themselves. Whatever processes the catalyst list must look them
                        // up again.
                        ACTIVE_MARK_OF_INSANITY_CATALYSTS.add(new MarkOfInsanityCatalyst(level(player), player.m_20148_(), target.m_20148_()));
                        // 500 ticks is 25 seconds. All three siphon variants share this cooldown
                        // key and length.
                        PlayerClassState.setCooldownTicks(player, WARLOCK_SIPHON_ID, 500);
                        return;
                    }

                    if (isWarlockHexbladeLeechingCutsActive(player)) {
                        if (PlayerClassState.getCurrentEnergy(player) < 35) {
                            player.m_5661_(
                                    Component.m_237110_(
                                            "message.lanvalia.skill_not_enough_energy",
                                            new Object[]{Component.m_237115_("skill.lanvalia.warlock.siphon"), 35}
                                    ),
                                    true
                            );
                            return;
                        }

                        PlayerClassState.setCurrentEnergy(player, PlayerClassState.getCurrentEnergy(player) - 35);
                        // 300 ticks is 15 seconds of the effect, at amplifier 0.
                        player.m_7292_(new MobEffectInstance(LanvaLiaMod.LEECHING_CUTS.get(), 300, 0, false, true, true));
                        PlayerClassState.setCooldownTicks(player, WARLOCK_SIPHON_ID, 500);
                        return;
                    }

                    // The basic siphon only checks that 10 energy is available. Nothing is
                    // deducted here, and no cooldown is set on start; the cooldown comes from the
                    // stop path instead.
                    if (PlayerClassState.getCurrentEnergy(player) < 10) {
                        player.m_5661_(
                                Component.m_237110_(
                                        "message.lanvalia.skill_not_enough_energy",
                                        new Object[]{Component.m_237115_("skill.lanvalia.warlock.siphon"), 10}
                                ),
                                true
                        );
                        return;
                    } else {
                        data.m_128379_(WARLOCK_SIPHON_ACTIVE_TAG, true);
                        // The first pulse time is set to the current game tick, and the drain
                        // counter is reset just below. A restarted siphon therefore never inherits
                        // old timing.
                        data.m_128356_(WARLOCK_SIPHON_NEXT_PULSE_TICK_TAG, player.m_9236_().m_46467_());
                        data.m_128405_(WARLOCK_SIPHON_DRAIN_TICKS_TAG, 0);
                    }
                }
            }
        }
    }

    private static void stopWarlockSiphon(ServerPlayer player, boolean applyCooldown) {
        // If the siphon is not running, this returns without applying a cooldown, so calling it
        // repeatedly is harmless.
        if (!isWarlockSiphonActive(player)) {
            return;
        } else {
            player.getPersistentData().m_128473_(WARLOCK_SIPHON_ACTIVE_TAG);
            player.getPersistentData().m_128473_(WARLOCK_SIPHON_NEXT_PULSE_TICK_TAG);
            player.getPersistentData().m_128473_(WARLOCK_SIPHON_DRAIN_TICKS_TAG);
            if (applyCooldown) {
                PlayerClassState.setCooldownTicks(player, WARLOCK_SIPHON_ID, 500);
            }
        }
    }

    // Picks the living entity whose slightly inflated hitbox the look ray hits closest to the eyes.
    private static LivingEntity findAimedTarget(ServerPlayer player, double range) {
        Vec3 eyePosition = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 end = eyePosition.m_82549_(look.m_82490_(range));
        // The search box is the player's box swept along the whole look vector and grown by 1.5.
        // It must cover every entity the ray could reach, because the precise ray test below only
        // runs on these candidates.
        AABB searchBox = player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(1.5);
        LivingEntity bestTarget = null;
        // Distances are compared in squared form. Starting at range squared rejects any hit beyond
        // the range, for example 100 for a range of 10.
        double bestDistance = range * range;

        for (LivingEntity candidate : player.m_9236_()
                .m_6443_(LivingEntity.class, searchBox, entity -> entity.m_6084_() && entity != player)) {
            // The hit box is grown by 0.25 so that near-miss aiming at small or moving targets
            // still counts.
            AABB hitBox = candidate.m_20191_().m_82400_(0.25);
            Optional<Vec3> clipResult = hitBox.m_82371_(eyePosition, end);
            if (!clipResult.isEmpty()) {
                double distance = eyePosition.m_82557_(clipResult.get());
                if (distance < bestDistance) {
                    bestDistance = distance;
                    bestTarget = candidate;
                }
            }
        }

        return bestTarget;
    }

    private static Mob findAimedMobTarget(ServerPlayer player, double range) {
        Vec3 eyePosition = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 end = eyePosition.m_82549_(look.m_82490_(range));
        AABB searchBox = player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(1.5);
        Mob bestTarget = null;
        double bestDistance = range * range;

        // Unlike the other two finders, there is no self-exclusion here. The caller is a player
        // and so can never be one of the Mob candidates.
        for (Mob candidate : player.m_9236_().m_6443_(Mob.class, searchBox, LivingEntity::m_6084_)) {
            AABB hitBox = candidate.m_20191_().m_82400_(0.25);
            Optional<Vec3> clipResult = hitBox.m_82371_(eyePosition, end);
            if (!clipResult.isEmpty()) {
                double distance = eyePosition.m_82557_(clipResult.get());
                if (distance < bestDistance) {
                    bestDistance = distance;
                    bestTarget = candidate;
                }
            }
        }

        return bestTarget;
    }

    private static Player findAimedPlayerTarget(ServerPlayer player, double range) {
        Vec3 eyePosition = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 end = eyePosition.m_82549_(look.m_82490_(range));
        AABB searchBox = player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(1.5);
        Player bestTarget = null;
        double bestDistance = range * range;

        for (Player candidate : player.m_9236_().m_6443_(Player.class, searchBox, entity -> entity.m_6084_() && entity != player)) {
            AABB hitBox = candidate.m_20191_().m_82400_(0.25);
            Optional<Vec3> clipResult = hitBox.m_82371_(eyePosition, end);
            if (!clipResult.isEmpty()) {
                double distance = eyePosition.m_82557_(clipResult.get());
                if (distance < bestDistance) {
                    bestDistance = distance;
                    bestTarget = candidate;
                }
            }
        }

        return bestTarget;
    }

    // Tries the spot behind the target first, then rings of twelve points around it.
    private static Vec3 findShadowstepDestination(ServerPlayer player, LivingEntity target) {
        Vec3 behindDirection = getHorizontalLook(target);
        // The ideal spot is 2 blocks behind the target: its horizontal facing, reversed.
        Vec3 ideal = target.m_20182_().m_82546_(behindDirection.m_82490_(2.0));
        Vec3 directDestination = findShadowstepSafePosition(player, ideal);
        if (directDestination != null) {
            return directDestination;
        }

        // The rings have radii 0.75, 1.5 and 2.25; the next step, 3.0, is above 2.5. Twelve points
        // per ring, 30 degrees apart, give at most 1 + 36 candidates. Each candidate is tried at
        // four heights. All these values are exact in binary, so the loop always runs exactly
        // three rings.
        for(double radius = 0.75; radius <= 2.5; radius += 0.75) {
            for(int step = 0; step < 12; ++step) {
                double angle = (Math.PI * 2D) * step / 12.0;
                Vec3 candidate = ideal.m_82520_(
                        Math.cos(angle) * radius,
                        0.0,
                        Math.sin(angle) * radius
                );
                Vec3 safeDestination = findShadowstepSafePosition(player, candidate);
                if (safeDestination != null) {
                    return safeDestination;
                }
            }
        }

        return null;
    }

    private static Vec3 findShadowstepSafePosition(ServerPlayer player, Vec3 candidate) {
        // The order of heights is a preference: same level first, then one block up, then one and
        // two blocks down. The first height that passes the check wins. A null return means none
        // of the four passed.
        double[] yOffsets = new double[] {0.0, 1.0, -1.0, -2.0};

        for(double yOffset : yOffsets) {
            Vec3 adjusted = new Vec3(candidate.f_82479_, candidate.f_82480_ + yOffset, candidate.f_82481_);
            if (isSafeShadowstepPosition(player, adjusted)) {
                return adjusted;
            }
        }

        return null;
    }

    private static Vec3 findNearbySafeTeleportDestination(ServerPlayer player, Vec3 ideal, double searchRadius) {
        Vec3 directDestination = findShadowstepSafePosition(player, ideal);
        if (directDestination != null) {
            return directDestination;
        }

        // A search radius below 0.75 tests only the ideal point. Each ring adds 12 candidates,
        // each tried at four heights.
        for(double radius = 0.75; radius <= searchRadius; radius += 0.75) {
            for(int step = 0; step < 12; ++step) {
                double angle = (Math.PI * 2D) * step / 12.0;
                Vec3 candidate = ideal.m_82520_(
                        Math.cos(angle) * radius,
                        0.0,
                        Math.sin(angle) * radius
                );
                Vec3 safeDestination = findShadowstepSafePosition(player, candidate);
                if (safeDestination != null) {
                    return safeDestination;
                }
            }
        }

        return null;
    }

    private static boolean isDruidBiophileBurrowingBushActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.DRUID
                && "biophile".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.DRUID, 0);
    }

    public static boolean isDruidNaturesGiftEnergyRegenActive(Player player) {
        // The comparison is strict, so the regeneration stops on the very tick stored as the end.
        return player.getPersistentData().m_128454_(DRUID_NATURES_GIFT_ENERGY_REGEN_UNTIL_TAG)
                > player.m_9236_().m_46467_();
    }

    private static boolean isDruidBiophileNaturesGiftActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.DRUID
                && "biophile".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.DRUID, 1);
    }

    private static DruidSappingRootAugmentMode getDruidSappingRootAugmentMode(ServerPlayer player) {
        // Nature's Gift is checked first. Both modes use augment slot 1, but they require
        // different subclass ids, so at most one of them can match.
        if (isDruidBiophileNaturesGiftActive(player)) {
            return DruidSappingRootAugmentMode.NATURES_GIFT;
        } else {
            return PlayerClass.DRUID.equals(PlayerClassState.getSelectedClass(player))
                    && "natures_tempest".equals(PlayerClassState.getSelectedSubclassId(player))
                    && PlayerClassState.isAugmentActive(player, PlayerClass.DRUID, 1)
                    ? DruidSappingRootAugmentMode.VILE_FLOWER
                    : DruidSappingRootAugmentMode.NONE;
        }
    }

    private static boolean isDruidBiophileStunningStalkActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.DRUID
                && "biophile".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.DRUID, 2);
    }

    private static boolean isDruidBiophileAutumnVeilActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.DRUID
                && "biophile".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.DRUID, 3);
    }

    /**
     * The Nature's Tempest passives depend on class level (10 and 12), not on augment slots. The
     * same applies to Ironclad and Challenge Accepted, and to Samurai Discipline and Honor.
     */
    private static boolean isDruidNaturesTempestPiercingPetalsUnlocked(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.DRUID
                && "natures_tempest".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.getClassLevel(player) >= 10;
    }

    private static boolean isDruidNaturesTempestBloomAndDoomUnlocked(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.DRUID
                && "natures_tempest".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.getClassLevel(player) >= 12;
    }

    private static boolean isDruidNaturesTempestGashingVinesActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.DRUID
                && "natures_tempest".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.DRUID, 0);
    }

    private static boolean isDruidNaturesTempestPunchingStemsActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.DRUID
                && "natures_tempest".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.DRUID, 2);
    }

    private static boolean isDruidNaturesTempestTwisterActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.DRUID
                && "natures_tempest".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.DRUID, 3);
    }

    private static boolean isFighterJuggernautRampageActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.FIGHTER
                && "juggernaut".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.FIGHTER, 0);
    }

    private static boolean isFighterSamuraiPrecisionActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.FIGHTER
                && "samurai".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.FIGHTER, 0);
    }

    private static boolean isFighterSamuraiPatienceActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.FIGHTER
                && "samurai".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.FIGHTER, 1);
    }

    private static boolean isFighterSamuraiFocusSlashActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.FIGHTER
                && "samurai".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.FIGHTER, 2);
    }

    private static boolean isFighterSamuraiSpinjutsuActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.FIGHTER
                && "samurai".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.FIGHTER, 3);
    }

    private static boolean isFighterSamuraiMasteryActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.FIGHTER
                && "samurai".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.FIGHTER, 4);
    }

    public static boolean isFighterJuggernautUnstoppableActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.FIGHTER
                && "juggernaut".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.FIGHTER, 1);
    }

    private static boolean isFighterJuggernautBullsRushActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.FIGHTER
                && "juggernaut".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.FIGHTER, 2);
    }

    public static boolean isFighterJuggernautIroncladActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.FIGHTER
                && "juggernaut".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.getClassLevel(player) >= 10;
    }

    public static boolean isFighterJuggernautChallengeAcceptedActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.FIGHTER
                && "juggernaut".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.getClassLevel(player) >= 12;
    }

    public static boolean isFighterSamuraiHonorActive(Player player) {
        return isFighterSamuraiHonorUnlocked(player)
                && player.getPersistentData().m_128454_(FIGHTER_HONOR_ACTIVE_UNTIL_TAG) > player.m_9236_().m_46467_();
    }

    public static boolean isFighterSamuraiDisciplineActive(Player player) {
        if (!isFighterSamuraiDisciplineUnlocked(player)) {
            return false;
        } else {
            CompoundTag data = player.getPersistentData();
            if (!data.m_128441_(FIGHTER_DISCIPLINE_LAST_ACTIVITY_TICK_TAG)) {
                return false;
            } else {
                // Discipline is never active until some activity has been recorded. After that it
                // holds once 160 ticks (8 seconds) pass without another recorded activity.
                return player.m_9236_().m_46467_() - data.m_128454_(FIGHTER_DISCIPLINE_LAST_ACTIVITY_TICK_TAG) >= 160L;
            }
        }
    }

    public static boolean isFighterJuggernautCycloneActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.FIGHTER
                && "juggernaut".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.FIGHTER, 3);
    }

    public static boolean isFighterJuggernautHaymakerActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.FIGHTER
                && "juggernaut".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.FIGHTER, 4);
    }

    public static void clearFighterPreciseOnMiss(Player player) {
        // Only removes the effect on the server-side player, and only when it is present.
        if (player instanceof ServerPlayer serverPlayer && serverPlayer.m_21023_(LanvaLiaMod.PRECISE.get())) {
            serverPlayer.m_21195_(LanvaLiaMod.PRECISE.get());
        }
    }

    public static void tryTriggerFighterChallengeAccepted(ServerPlayer player, LivingEntity target) {
        if (isFighterJuggernautChallengeAcceptedActive(player)
                && target != null
                && !(target.m_21233_() < 60.0)) {
            // Energy is restored only when the target is a Mob whose current target is this very
            // player. Five energy per call, with no limit checked here.
            if (target instanceof Mob mob && mob.m_5448_() == player) {
                PlayerClassState.restoreEnergy(player, 5);
            }
        }
    }

    public static void tryTriggerFighterHonor(ServerPlayer player) {
        // Triggers at 5 or less; NaN also passes the negated test. This method checks no cooldown,
        // so every call restarts the 60-tick window.
        if (isFighterSamuraiHonorUnlocked(player) && !(player.m_21223_() > 5.0F)) {
            player.getPersistentData().m_128356_(FIGHTER_HONOR_ACTIVE_UNTIL_TAG, player.m_9236_().m_46467_() + 60L);
            // 60 ticks (3 seconds) at amplifier 1, which matches the Honor window set just above.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 60, 1, false, true, true));

            for (Mob mob : player.m_9236_()
                    .m_6443_(Mob.class, player.m_20191_().m_82400_(32.0), entity -> entity.m_6084_() && shouldSuppressFighterHonorAggro(entity, player))) {
                clearHiddenAggro(mob, player);
            }
        }
    }

    public static void markFighterDisciplineActivity(ServerPlayer player) {
        if (isFighterSamuraiDisciplineUnlocked(player)) {
            // Activity is recorded only while Discipline is unlocked. A player below level 10
            // therefore starts with no timestamp once they unlock it.
            player.getPersistentData().m_128356_(FIGHTER_DISCIPLINE_LAST_ACTIVITY_TICK_TAG, player.m_9236_().m_46467_());
        }
    }

    private static boolean isFighterSamuraiDisciplineUnlocked(Player player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.FIGHTER
                && "samurai".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.getClassLevel(player) >= 10;
    }

    private static boolean isFighterSamuraiHonorUnlocked(Player player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.FIGHTER
                && "samurai".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.getClassLevel(player) >= 12;
    }

    private static void resetDruidHoneysuckleState(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        data.m_128473_(DRUID_HONEYSUCKLE_TICKS_TAG);
    }

    private static void clearDruidPiercingPetalsState(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        data.m_128473_(DRUID_PIERCING_PETALS_UNTIL_TAG);
        data.m_128473_(DRUID_PIERCING_PETALS_START_TICK_TAG);
        data.m_128473_(DRUID_PIERCING_PETALS_START_ANGLE_TAG);
    }

    // Tags the target with its killer's UUID for a short window so a kill can be credited.
    private static void markDruidActiveSkillKillCredit(ServerPlayer owner, LivingEntity target) {
        target.getPersistentData().m_128356_(
                DRUID_ACTIVE_SKILL_KILL_OWNER_LEAST_TAG,
                owner.m_20148_().getLeastSignificantBits()
        );
        target.getPersistentData().m_128356_(
                DRUID_ACTIVE_SKILL_KILL_OWNER_MOST_TAG,
                owner.m_20148_().getMostSignificantBits()
        );
        // The credit lasts 2 game ticks from now, so only a death almost at once is credited to
        // the owner.
        target.getPersistentData().m_128356_(
                DRUID_ACTIVE_SKILL_KILL_UNTIL_TAG,
                owner.m_9236_().m_46467_() + 2L
        );
    }

	private enum DruidDownpourAugmentMode {
		NONE,
		SUNSHOWER,
		MOONSHOWER,
		FLASH_FLOOD
	}
	private static boolean hasDruidActiveSkillKillCredit(ServerPlayer owner, LivingEntity target) {
		long until = target.getPersistentData().m_128454_(DRUID_ACTIVE_SKILL_KILL_UNTIL_TAG);
		// The credit still counts on the tick equal to its expiry and fails only once the game
		// time has passed it.
		if (until < owner.m_9236_().m_46467_()) {
			return false;
		}
		UUID ownerId = new UUID(
			target.getPersistentData().m_128454_(DRUID_ACTIVE_SKILL_KILL_OWNER_MOST_TAG),
			target.getPersistentData().m_128454_(DRUID_ACTIVE_SKILL_KILL_OWNER_LEAST_TAG)
		);
		boolean owned = ownerId.equals(owner.m_20148_());
		// Keys are cleared only when the owner matches, so a check by another player leaves this
		// owner's mark in place.
		if (owned) {
			target.getPersistentData().m_128473_(DRUID_ACTIVE_SKILL_KILL_OWNER_LEAST_TAG);
			target.getPersistentData().m_128473_(DRUID_ACTIVE_SKILL_KILL_OWNER_MOST_TAG);
			target.getPersistentData().m_128473_(DRUID_ACTIVE_SKILL_KILL_UNTIL_TAG);
		}
		return owned;
	}

	private static boolean hurtWithDruidActiveSkill(ServerPlayer owner, LivingEntity target, float amount) {
		if (amount <= 0.0F || !target.m_6084_()) {
			return false;
		}
		// The mark is written before the damage call so that a kill caused by this same hit
		// already finds the credit.
		markDruidActiveSkillKillCredit(owner, target);
		return target.m_6469_(owner.m_269291_().m_269104_(owner, owner), amount);
	}

	// Credit lasts two ticks so a kill from this hit can be traced back to the skill.
	private static void markMageActiveSkillKillCredit(ServerPlayer owner, LivingEntity target, int slot, int refund) {
		target.getPersistentData()
			.m_128356_(MAGE_ACTIVE_SKILL_KILL_OWNER_LEAST_TAG, owner.m_20148_().getLeastSignificantBits());
		target.getPersistentData()
			.m_128356_(MAGE_ACTIVE_SKILL_KILL_OWNER_MOST_TAG, owner.m_20148_().getMostSignificantBits());
		target.getPersistentData().m_128405_(MAGE_ACTIVE_SKILL_KILL_SLOT_TAG, slot);
		target.getPersistentData().m_128405_(MAGE_ACTIVE_SKILL_KILL_REFUND_TAG, refund);
		target.getPersistentData().m_128356_(MAGE_ACTIVE_SKILL_KILL_UNTIL_TAG, owner.m_9236_().m_46467_() + 2L);
	}

	/**
	 * Returns null when the credit has expired or belongs to someone else. A match removes all
	 * five keys, so a credit is consumed at most once.
	 */
	private static MageActiveSkillKillCredit consumeMageActiveSkillKillCredit(ServerPlayer owner, LivingEntity target) {
		long until = target.getPersistentData().m_128454_(MAGE_ACTIVE_SKILL_KILL_UNTIL_TAG);
		if (until < owner.m_9236_().m_46467_()) {
			return null;
		}
		UUID ownerId = new UUID(
			target.getPersistentData().m_128454_(MAGE_ACTIVE_SKILL_KILL_OWNER_MOST_TAG),
			target.getPersistentData().m_128454_(MAGE_ACTIVE_SKILL_KILL_OWNER_LEAST_TAG)
		);
		if (!ownerId.equals(owner.m_20148_())) {
			return null;
		}

		int slot = target.getPersistentData().m_128451_(MAGE_ACTIVE_SKILL_KILL_SLOT_TAG);
		int refund = target.getPersistentData().m_128451_(MAGE_ACTIVE_SKILL_KILL_REFUND_TAG);
		target.getPersistentData().m_128473_(MAGE_ACTIVE_SKILL_KILL_OWNER_LEAST_TAG);
		target.getPersistentData().m_128473_(MAGE_ACTIVE_SKILL_KILL_OWNER_MOST_TAG);
		target.getPersistentData().m_128473_(MAGE_ACTIVE_SKILL_KILL_SLOT_TAG);
		target.getPersistentData().m_128473_(MAGE_ACTIVE_SKILL_KILL_REFUND_TAG);
		target.getPersistentData().m_128473_(MAGE_ACTIVE_SKILL_KILL_UNTIL_TAG);
		return new MageActiveSkillKillCredit(slot, refund);
	}

	private static boolean hurtWithMageSkill(ServerPlayer owner, LivingEntity target, float amount, int slot, int refund) {
		if (amount <= 0.0F || !target.m_6084_()) {
			return false;
		}
		// The mark is written before the damage call so that a kill caused by this same hit can be
		// traced to the slot and refund.
		markMageActiveSkillKillCredit(owner, target, slot, refund);
		boolean damaged = target.m_6469_(owner.m_269291_().m_269104_(owner, owner), amount);
		// Elementalist hit effects apply only when the damage actually landed.
		if (damaged) {
			applyMageElementalistSkillHitEffects(owner, target);
		}
		return damaged;
	}

	private static void applyMageElementalistSkillHitEffects(ServerPlayer owner, LivingEntity target) {
		// The caster is never shocked by their own skill.
		if (target == owner) {
			return;
		}
		if (isMageConjurerStormElementalActive(owner)) {
			// 40 ticks is two seconds at 20 ticks per second.
			target.m_7292_(new MobEffectInstance(LanvaLiaMod.SHOCKED.get(), 40, 0, false, true, true));
		}
	}

	/**
	 * An orb counts only while the elementalist is unlocked, its type matches, and its expiry is
	 * still strictly in the future.
	 */
	private static boolean hasMageElementalistOrb(Player player, int type) {
		return isMageConjurerElementalistUnlocked(player)
			&& player.getPersistentData().m_128451_(MAGE_ELEMENTALIST_TYPE_TAG) == type
			&& player.getPersistentData().m_128454_(MAGE_ELEMENTALIST_UNTIL_TAG) > player.m_9236_().m_46467_();
	}

	private static void grantMageElementalistOrb(ServerPlayer player, int type) {
		player.getPersistentData().m_128405_(MAGE_ELEMENTALIST_TYPE_TAG, type);
		// Granting replaces any earlier orb type and restarts the timer at 240 ticks, which is 12
		// seconds.
		player.getPersistentData().m_128356_(MAGE_ELEMENTALIST_UNTIL_TAG, player.m_9236_().m_46467_() + 240L);
	}

	private static void clearMageElementalistState(Player player) {
		player.getPersistentData().m_128473_(MAGE_ELEMENTALIST_TYPE_TAG);
		player.getPersistentData().m_128473_(MAGE_ELEMENTALIST_UNTIL_TAG);
	}

	// Orbits a coloured particle around the player; the phase is offset per player so orbs don't move in sync.
	private static void renderMageElementalistOrb(ServerLevel level, ServerPlayer player, int type) {
		// Only types 1 to 4 have a colour. Any other type, including 0, draws nothing.
		DustParticleOptions particle = switch (type) {
			case 1 -> MAGE_ELEMENTALIST_ARCANE_PARTICLE;
			case 2 -> MAGE_ELEMENTALIST_FIRE_PARTICLE;
			case 3 -> MAGE_ELEMENTALIST_STORM_PARTICLE;
			case 4 -> MAGE_ELEMENTALIST_CHAOS_PARTICLE;
			default -> null;
		};
		if (particle == null) {
			return;
		}
		// The angle advances 0.22 radians per tick. The phase comes from the low 8 bits of the
		// UUID hash, giving 0 to 2.55 radians; a low byte of 100 starts the orb 1.0 radian ahead.
		double angle = level.m_46467_() * 0.22D + ((player.m_20148_().hashCode() & 0xFF) * 0.01D);
		// The orb bobs up and down by at most 0.08 blocks.
		double bob = Math.sin(level.m_46467_() * 0.18D) * 0.08D;
		Vec3 bodyCenter = player.m_20191_().m_82399_().m_82520_(0.0D, 0.45D + bob, 0.0D);
		double x = bodyCenter.f_82479_ + Math.cos(angle) * 0.85D;
		double z = bodyCenter.f_82481_ + Math.sin(angle) * 0.85D;
		level.m_8767_(particle, x, bodyCenter.f_82480_, z, 2, 0.04D, 0.04D, 0.04D, 0.0D);
	}

	private static boolean isNearFlower(ServerPlayer player, double range) {
		BlockPos center = player.m_20183_();
		BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
		// The cube is (2 * intRange + 1) blocks wide on each axis, so intRange 3 reads 343 block
		// states. The hitbox check then drops corner blocks that lie beyond the range.
		int intRange = Mth.m_14165_(range);
		AABB checkedArea = player.m_20191_().m_82400_(range);
		for (int x = -intRange; x <= intRange; x++) {
			for (int y = -intRange; y <= intRange; y++) {
				for (int z = -intRange; z <= intRange; z++) {
					mutable.m_122178_(center.m_123341_() + x, center.m_123342_() + y, center.m_123343_() + z);
					if (player.m_9236_().m_8055_(mutable).m_204336_(BlockTags.f_13041_)
						&& checkedArea.m_82381_(new AABB(mutable))) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private static DruidDownpourAugmentMode getDruidDownpourAugmentMode(ServerPlayer player) {
		// Only druids with augment 4 active get a mode. Everyone else gets NONE.
		if (PlayerClassState.getSelectedClass(player) != PlayerClass.DRUID
			|| !PlayerClassState.isAugmentActive(player, PlayerClass.DRUID, 4)) {
			return DruidDownpourAugmentMode.NONE;
		}
		String subclass = PlayerClassState.getSelectedSubclassId(player);
		// Comparing from the literal keeps a null subclass from throwing; it falls through to
		// NONE.
		if ("biophile".equals(subclass)) {
			// Which of the two modes biophile gets is decided by the level state at the moment of
			// the call.
			return level(player).m_46461_() ? DruidDownpourAugmentMode.SUNSHOWER : DruidDownpourAugmentMode.MOONSHOWER;
		}
		if ("natures_tempest".equals(subclass)) {
			return DruidDownpourAugmentMode.FLASH_FLOOD;
		}
		return DruidDownpourAugmentMode.NONE;
	}

	public static void suppressFlashFloodAggro(Mob mob) {
		// Only mobs currently targeting a server player are considered. Suppression clears the
		// target and stops navigation.
		if (!(mob.m_5448_() instanceof ServerPlayer target) || !shouldSuppressFlashFloodAggro(mob, target)) {
			return;
		}
		mob.m_6710_(null);
		mob.m_21573_().m_26573_();
	}

	public static boolean shouldSuppressFlashFloodAggro(Mob mob, ServerPlayer target) {
		if (isFlashFloodAggroImmuneMob(mob)) {
			return false;
		}
		DruidDownpourZone zone = getFlashFloodZoneContaining(mob);
		// Aggro is suppressed only toward the zone's owner. Other players in the zone stay valid
		// targets.
		return zone != null && zone.ownerId.equals(target.m_20148_());
	}

	// Safe means the moved hitbox is unobstructed and there is a solid block below the feet.
	private static boolean isSafeShadowstepPosition(ServerPlayer player, Vec3 destination) {
		// The current hitbox is shifted by the move offset, so the tested box keeps the player's
		// size.
		AABB destBox = player.m_20191_().m_82383_(destination.m_82546_(player.m_20182_()));
		if (!player.m_9236_().m_45756_(player, destBox)) {
			return false;
		}
		BlockPos feet = BlockPos.m_274561_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
		return !player.m_9236_().m_8055_(feet.m_7495_()).m_60795_();
	}

	private static void faceEntity(ServerPlayer player, LivingEntity target) {
		Vec3 delta = target.m_146892_().m_82546_(player.m_146892_());
		double horzDist = Math.sqrt((delta.f_82479_ * delta.f_82479_) + (delta.f_82481_ * delta.f_82481_));
		float yaw = (float) (Mth.m_14136_(delta.f_82481_, delta.f_82479_) * (180.0D / Math.PI)) - 90.0F;
		float pitch = (float) -(Mth.m_14136_(delta.f_82480_, horzDist) * (180.0D / Math.PI));
		player.m_146922_(yaw);
		player.m_5616_(yaw);
		player.m_5618_(yaw);
		player.m_146926_(pitch);
		// The position is passed unchanged, so only the facing is updated.
		player.f_8906_.m_9774_(player.m_20185_(), player.m_20186_(), player.m_20189_(), yaw, pitch);
	}

	// Steps back from the full distance in half-block increments until the hitbox fits.
	private static Vec3 findMageWinkDestination(ServerPlayer player, double distance) {
		Vec3 forward = getHorizontalLook(player);
		Vec3 start = player.m_20182_();
		AABB localBox = player.m_20191_();
		// Candidates are distance, distance - 0.5, and so on down to 0.5. A distance of 1.2 tries
		// 1.2 and then 0.7. Any distance under 0.5 tries nothing.
		for (double currentDistance = distance; currentDistance >= 0.5D; currentDistance -= 0.5D) {
			Vec3 candidate = start.m_82549_(forward.m_82490_(currentDistance));
			if (player.m_9236_().m_45756_(player, localBox.m_82383_(candidate.m_82546_(start)))) {
				return candidate;
			}
		}
		// If no candidate fits, the player stays where they are.
		return start;
	}

	private static void clearMageProjectionDecoys(UUID ownerId, boolean poof) {
		Iterator<MageProjectionDecoy> iterator = ACTIVE_MAGE_PROJECTION_DECOYS.iterator();
		while (iterator.hasNext()) {
			MageProjectionDecoy decoy = iterator.next();
			if (!decoy.ownerId.equals(ownerId)) {
				continue;
			}
			// Removing through the iterator lets one pass drop every decoy of the owner without a
			// concurrent-modification error.
			decoy.remove(decoy.level, poof);
			iterator.remove();
		}
	}

	private static void clearRogueDeceiveDecoys(UUID ownerId, boolean poof) {
		Iterator<RogueDeceiveDecoy> iterator = ACTIVE_ROGUE_DECEIVE_DECOYS.iterator();
		while (iterator.hasNext()) {
			RogueDeceiveDecoy decoy = iterator.next();
			if (!decoy.ownerId.equals(ownerId)) {
				continue;
			}
			decoy.remove(decoy.level, poof);
			iterator.remove();
		}
	}

	private static void clearRogueShadowSubstitutionDecoys(UUID ownerId, boolean poof) {
		Iterator<RogueShadowSubstitutionDecoy> iterator = ACTIVE_ROGUE_SHADOW_SUBSTITUTION_DECOYS.iterator();
		while (iterator.hasNext()) {
			RogueShadowSubstitutionDecoy decoy = iterator.next();
			if (!decoy.ownerId.equals(ownerId)) {
				continue;
			}
			decoy.remove(decoy.level, poof);
			iterator.remove();
		}
	}
	// A mob goes for the decoy only if no visible, living real player is closer to it.
	private static boolean shouldMobTargetRogueDeceiveDecoy(ServerLevel level, Mob mob, FakePlayer decoy) {
		// The mob must be eligible, the decoy alive, and the decoy within the mob's follow range.
		if (!isEligiblePlayerDecoyTarget(mob) || !decoy.m_6084_() || mob.m_20270_(decoy) > getMobFollowRange(mob)) {
			return false;
		}

		double decoyDistanceSq = mob.m_20280_(decoy);
		for (ServerPlayer otherPlayer : level.m_6907_()) {
			// Fake players, dead players and players failing the m_5833_ check are skipped, as are
			// hidden players below.
			if (otherPlayer instanceof FakePlayer || !otherPlayer.m_6084_() || otherPlayer.m_5833_()) {
				continue;
			}
			if (otherPlayer.m_21023_(LanvaLiaMod.HIDDEN.get())) {
				continue;
			}
			// A player at exactly the decoy's distance does not win, because the comparison is
			// strict.
			if (mob.m_20280_(otherPlayer) < decoyDistanceSq) {
				return false;
			}
		}
		return true;
	}

	public static FakePlayer getPreferredRogueDeceiveDecoy(Mob mob, ServerPlayer owner) {
		if (!(mob.m_9236_() instanceof ServerLevel level)) {
			return null;
		}
		for (RogueDeceiveDecoy activeDecoy : ACTIVE_ROGUE_DECEIVE_DECOYS) {
			if (!activeDecoy.ownerId.equals(owner.m_20148_()) || !activeDecoy.level.m_46472_().equals(level.m_46472_())) {
				continue;
			}
			// Mobs forced onto the owner by a hidden attack are never redirected to this decoy.
			if (activeDecoy.isForcedOwnerTarget(mob)) {
				continue;
			}
			FakePlayer decoy = activeDecoy.getDecoy(level);
			// Only a mob with no target, or one already on this decoy, is redirected. Substitution
			// decoys below skip this condition.
			if (decoy != null && (mob.m_5448_() == null || mob.m_5448_() == decoy)
				&& shouldMobTargetRogueDeceiveDecoy(level, mob, decoy)) {
				return decoy;
			}
		}
		return null;
	}

	public static FakePlayer getPreferredRogueShadowSubstitutionDecoy(Mob mob, ServerPlayer owner) {
		if (!(mob.m_9236_() instanceof ServerLevel level)) {
			return null;
		}
		for (RogueShadowSubstitutionDecoy activeDecoy : ACTIVE_ROGUE_SHADOW_SUBSTITUTION_DECOYS) {
			if (!activeDecoy.ownerId.equals(owner.m_20148_()) || !activeDecoy.level.m_46472_().equals(level.m_46472_())) {
				continue;
			}
			FakePlayer decoy = activeDecoy.getDecoy(level);
			if (decoy != null && shouldMobTargetRogueDeceiveDecoy(level, mob, decoy)) {
				return decoy;
			}
		}
		return null;
	}

	public static void handleRogueDeceiveHiddenAttack(ServerPlayer owner, LivingEntity attackedEntity) {
		if (!(attackedEntity instanceof Mob mob) || MobAggroCompat.isImmune(mob)) {
			return;
		}
		// Only the first of the owner's decoys in the owner's level receives the forced target.
		for (RogueDeceiveDecoy activeDecoy : ACTIVE_ROGUE_DECEIVE_DECOYS) {
			if (!activeDecoy.ownerId.equals(owner.m_20148_()) || !activeDecoy.level.m_46472_().equals(owner.m_9236_().m_46472_())) {
				continue;
			}
			activeDecoy.forceOwnerTarget(mob, owner);
			return;
		}
	}

	/**
	 * If no active decoy has this id, nothing is recorded.
	 */
	private static void rememberMageProjectionTrickedMob(UUID decoyId, Mob mob) {
		for (MageProjectionDecoy decoy : ACTIVE_MAGE_PROJECTION_DECOYS) {
			if (decoy.decoyId.equals(decoyId)) {
				decoy.trickedMobIds.add(mob.m_20148_());
				return;
			}
		}
	}

	private static boolean shouldMobPreferMageProjectionDecoy(Mob mob, ServerPlayer owner, FakePlayer decoy) {
		if (!isEligiblePlayerDecoyTarget(mob) || !owner.m_6084_() || !decoy.m_6084_()) {
			return false;
		}

		double leashRange = getMobFollowRange(mob);
		// The decoy wins only when both it and the owner are within follow range and the decoy is
		// strictly closer.
		return mob.m_20270_(owner) <= leashRange
			&& mob.m_20270_(decoy) <= leashRange
			&& mob.m_20280_(decoy) < mob.m_20280_(owner);
	}

	private static boolean isEligiblePlayerDecoyTarget(Mob mob) {
		return mob.m_6084_()
			&& !MobAggroCompat.isImmune(mob)
			&& isHostileMob(mob)
			&& (!(mob instanceof NeutralMob neutralMob) || neutralMob.m_21660_());
	}

	/**
	 * This mirrors the eligibility rule: a neutral mob failing m_21660_ may not take a player
	 * decoy as its target.
	 */
	public static boolean shouldRejectCalmNeutralPlayerDecoyTarget(Mob mob, LivingEntity target) {
		return mob instanceof NeutralMob neutralMob
			&& !neutralMob.m_21660_()
			&& target instanceof PlayerDecoyFakePlayer;
	}

	private static void targetPlayerDecoy(Mob mob, FakePlayer decoy) {
		if (MobAggroCompat.isImmune(mob)) {
			return;
		}
		mob.m_6710_(decoy);
		if (!(mob instanceof NeutralMob)) {
			mob.m_6703_(decoy);
		}
	}

	// Briefly keeps tricked mobs from re-targeting the owner after the projection ends.
	private static void applyMageProjectionAggroSuppression(ServerLevel level, UUID ownerId, Set<UUID> trackedMobIds) {
		// Suppression lasts 15 ticks, which is 0.75 seconds.
		long suppressUntil = level.m_46467_() + 15L;
		for (UUID mobId : trackedMobIds) {
			if (!(level.m_8791_(mobId) instanceof Mob mob) || !mob.m_6084_() || isMageProjectionAggroImmuneMob(mob)) {
				continue;
			}

			CompoundTag data = mob.getPersistentData();
			data.m_128356_(MAGE_PROJECTION_AGGRO_OWNER_MOST_TAG, ownerId.getMostSignificantBits());
			data.m_128356_(MAGE_PROJECTION_AGGRO_OWNER_LEAST_TAG, ownerId.getLeastSignificantBits());
			data.m_128356_(MAGE_PROJECTION_AGGRO_UNTIL_TAG, suppressUntil);

			// A target on the owner goes through the hidden-aggro clear. A target on any fake
			// player is dropped and navigation stops.
			if (mob.m_5448_() instanceof ServerPlayer target && target.m_20148_().equals(ownerId)) {
				clearHiddenAggro(mob, target);
			} else if (mob.m_5448_() instanceof FakePlayer) {
				mob.m_6710_(null);
				mob.m_21573_().m_26573_();
			}
		}
	}

	// Returns the entity whose hit point along the eye-level path is furthest from the start.
	private static LivingEntity findLastFocusSlashTarget(ServerPlayer player, Vec3 from, Vec3 to) {
		// Moves shorter than 0.01 blocks (squared distance 0.0001) have no path to test.
		if (from.m_82557_(to) < 0.0001D) {
			return null;
		}
		// The search area joins the start and end hitboxes and grows them by 0.45 blocks. Each
		// entity box is grown by 0.25 blocks for the line test.
		AABB area = player.m_20191_().m_82367_(player.m_20191_().m_82383_(to.m_82546_(from))).m_82400_(0.45D);
		Vec3 startEye = from.m_82520_(0.0D, player.m_20192_(), 0.0D);
		Vec3 endEye = to.m_82520_(0.0D, player.m_20192_(), 0.0D);
		LivingEntity best = null;
		double bestDistance = -1.0D;
		for (LivingEntity entity : player.m_9236_().m_6443_(LivingEntity.class, area, nearby -> nearby.m_6084_() && nearby != player)) {
			Optional<Vec3> hit = entity.m_20191_().m_82400_(0.25D).m_82371_(startEye, endEye);
			if (hit.isEmpty()) {
				continue;
			}
			double distance = startEye.m_82557_(hit.get());
			// Because the comparison is strict, a tie keeps the entity found first.
			if (distance > bestDistance) {
				bestDistance = distance;
				best = entity;
			}
		}
		return best;
	}

    /**
     * Returns the first matching living entity crossed by the eye-height segment from start to
     * end. Returns null when the move is shorter than 0.01 blocks, since the squared length is
     * then under 1.0E-4.
     */
    private static LivingEntity findFirstPaladinHeroTarget(ServerPlayer player, Vec3 start, Vec3 end,
                                                           boolean includePlayers) {
        if (start.m_82557_(end) < 1.0E-4) {
            return null;
        }
        AABB startBox = player.m_20191_();
        AABB endBox = startBox.m_82383_(start.m_82546_(end));
        // This swept box is only a coarse pre-filter for the entity query; the exact hit test is
        // the segment clip below.
        AABB sweptBox = startBox.m_82367_(endBox).m_82400_(0.45);
        Vec3 startEye = start.m_82520_(0.0, player.m_20192_(), 0.0);
        Vec3 endEye = end.m_82520_(0.0, player.m_20192_(), 0.0);
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        // With includePlayers set, only other players match and mobs never do; otherwise only mobs
        // that implement Enemy match.
        for (LivingEntity candidate : player.m_9236_().m_6443_(LivingEntity.class, sweptBox, entity -> {
            if (!entity.m_6084_()) {
                return false;
            }
            if (includePlayers) {
                return entity instanceof Player other && other != player;
            }
            return entity instanceof Mob mob && isHostileMob(mob);
        })) {
            // Candidate boxes are grown by 0.25 so near misses still count. Distance is measured
            // to the point where the eye ray enters the box, so the first entity along the path
            // wins, not the one with the nearest centre.
            Optional<Vec3> clip = candidate.m_20191_().m_82400_(0.25).m_82371_(startEye, endEye);
            if (clip.isEmpty()) {
                continue;
            }
            double dist = startEye.m_82557_(clip.get());
            if (dist < bestDist) {
                bestDist = dist;
                best = candidate;
            }
        }
        return best;
    }

    /**
     * Duration is 40 ticks per living mob within 6 blocks, so 3 mobs give 120 ticks. Nothing is
     * applied when no mob is near.
     */
    private static void applyPaladinProtectiveTackle(Player target) {
        double radiusSq = 36.0;
        int nearbyMobs = target.m_9236_().m_6443_(Mob.class,
                target.m_20191_().m_82400_(6.0),
                mob -> mob.m_6084_() && mob.m_20280_(target) <= radiusSq).size();
        if (nearbyMobs <= 0) {
            return;
        }

        int duration = nearbyMobs * 40;
        target.m_7292_(new MobEffectInstance(
                MobEffects.f_19606_,
                duration,
                2,
                false,
                true,
                true));
    }

    /**
     * Damage is 10 plus 5 for each other living player within 6 blocks of the target, so two
     * helpers give 20.
     */
    private static float getPaladinHeroDamage(ServerPlayer player, LivingEntity target) {
        double radiusSq = 36.0;
        int playerBonus = 0;
        for (Player nearby : player.m_9236_().m_6443_(Player.class,
                target.m_20191_().m_82400_(6.0),
                candidate -> candidate.m_6084_() && candidate != player && candidate.m_20280_(target) <= radiusSq)) {
            playerBonus++;
        }
        return 10.0F + 5.0F * playerBonus;
    }

    /**
     * Hurts every living mob within 5 blocks of primary, and primary itself is not excluded. The
     * player then takes 2 per hit that landed, so 3 hits cost 6.
     */
    private static void hurtPaladinSacrificeTargets(ServerPlayer player, Mob primary, float damage) {
        double radiusSq = 25.0;
        List<Mob> targets = player.m_9236_().m_6443_(Mob.class,
                primary.m_20191_().m_82400_(5.0),
                mob -> mob.m_6084_() && mob.m_20280_(primary) <= radiusSq);

        int hits = 0;
        for (Mob target : targets) {
            if (target.m_6469_(player.m_269291_().m_269104_(player, player), damage)) {
                hits++;
            }
        }
        if (hits > 0) {
            player.m_6469_(player.m_269291_().m_269104_(player, player), 2.0F * hits);
        }
    }

    /**
     * Returns at most limit living entities other than the player, nearest first. The search box
     * spans range along each axis, so corner entities beyond range can be included. A shorter list
     * is returned as is; a longer one is cut to a new list of the first limit entries.
     */
    private static List<LivingEntity> findClosestLivingTargets(ServerPlayer player, double range, int limit) {
        List<LivingEntity> candidates = player.m_9236_().m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(range),
                entity -> entity.m_6084_() && entity != player);
        candidates.sort((left, right) -> Double.compare(left.m_20280_(player), right.m_20280_(player)));
        if (candidates.size() <= limit) {
            return candidates;
        }
        return new ArrayList<>(candidates.subList(0, limit));
    }

    /**
     * nearestDist starts at rangeSq, so box-corner candidates beyond range are never picked.
     * Returns null when nothing qualifies.
     */
    private static Mob findNearestHostileMob(Mob mob, double range) {
        Mob nearest = null;
        double rangeSq = range * range;
        double nearestDist = rangeSq;
        for (Mob candidate : mob.m_9236_().m_6443_(Mob.class,
                mob.m_20191_().m_82400_(range),
                entity -> entity.m_6084_()
                        && entity != mob
                        && isHostileMob(entity)
                        && !isInsaneRetargetImmuneMob(entity))) {
            double dist = candidate.m_20280_(mob);
            if (dist < nearestDist) {
                nearestDist = dist;
                nearest = candidate;
            }
        }
        return nearest;
    }

    /**
     * Throttled by a game-time tick kept in persistent data. Pitch falls in 0.85 to 1.2, and the
     * next sound waits a random 24 to 52 ticks.
     */
    private static void tickWarlockMindwarpPlayerSounds(ServerPlayer player) {
        long now = player.m_9236_().m_46467_();
        long nextTick = player.getPersistentData().m_128454_(WARLOCK_INSANE_NEXT_SOUND_TICK_TAG);
        if (nextTick > now) {
            return;
        }

        SoundEvent sound = WARLOCK_MINDWARP_PLAYER_SOUNDS[player.m_217043_()
                .m_188503_(WARLOCK_MINDWARP_PLAYER_SOUNDS.length)];
        float pitch = 0.85F + player.m_217043_().m_188501_() * 0.35F;
        player.m_6330_(sound, SoundSource.HOSTILE, 0.8F, pitch);
        int delay = Mth.m_216271_(player.m_217043_(), 24, 52);
        player.getPersistentData().m_128356_(WARLOCK_INSANE_NEXT_SOUND_TICK_TAG, now + delay);
    }

    /**
     * Reentrancy guard: hurting a linked target can lead back into this method, and the flag makes
     * those nested calls return at once, so damage spreads one hop only. The finally block clears
     * it even if a hurt call throws. It is a plain static field, so calls must stay on one thread.
     */
    public static void propagateDoomedDamage(LivingEntity source, DamageSource damageSource, float originalAmount) {
        if (propagatingDoomedDamage || originalAmount <= 0.0F) {
            return;
        }
        if (!source.m_21023_(LanvaLiaMod.DOOMED.get())) {
            return;
        }

        List<LivingEntity> linked = source.m_9236_().m_6443_(LivingEntity.class,
                source.m_20191_().m_82400_(10.0),
                entity -> entity.m_6084_()
                        && entity != source
                        && entity.m_21023_(LanvaLiaMod.DOOMED.get()));
        if (linked.isEmpty()) {
            return;
        }

        // Every linked target takes the full spread amount, so the total dealt grows with the
        // number of linked entities. The original damage source is reused for each hit.
        float spreadAmount = originalAmount * getWarlockCurseSpreadDamageMultiplier(source);
        propagatingDoomedDamage = true;
        try {
            for (LivingEntity target : linked) {
                target.m_6469_(damageSource, spreadAmount);
            }
        } finally {
            propagatingDoomedDamage = false;
        }
    }

    /**
     * The ring is centred on the target, raised by half its height but at most 0.8, and stores
     * half the excess: 6 excess gives 3.
     */
    public static void triggerThornyBloom(ServerPlayer player, LivingEntity target, float excessDamage) {
        if (PlayerClassState.getSelectedClass(player) != PlayerClass.DRUID
                || PlayerClassState.getClassLevel(player) < 2
                || excessDamage <= 0.0F) {
            return;
        }

        ACTIVE_BLOOMS.add(new ThornyBloomRing(
                level(player),
                player.m_20148_(),
                target.m_20182_().m_82520_(0.0, Math.min(target.m_20206_() * 0.5, 0.8), 0.0),
                excessDamage * 0.5F));
    }

    public static void triggerDruidNoxiousFumes(ServerPlayer player, float incomingDamage) {
        if (PlayerClassState.getSelectedClass(player) != PlayerClass.DRUID
                || PlayerClassState.getClassLevel(player) < 7
                || incomingDamage <= 0.0F) {
            return;
        }

        // Fires only when the hit would leave the player alive at 10 health or less. A lethal hit,
        // or one leaving more than 10, does nothing.
        float predictedHealth = player.m_21223_() - incomingDamage;
        if (predictedHealth <= 0.0F || predictedHealth > 10.0F) {
            return;
        }

        // Keeps at most one cloud per owner; a new trigger replaces the old cloud.
        ACTIVE_NOXIOUS_FUMES_CLOUDS.removeIf(cloud -> cloud.ownerId.equals(player.m_20148_()));
        ACTIVE_NOXIOUS_FUMES_CLOUDS.add(new NoxiousFumesCloud(
                level(player),
                player.m_20148_(),
                player.m_20182_()));
    }

    public static void triggerPaladinIllumination(ServerPlayer player, LivingEntity killed) {
        if (PlayerClassState.getSelectedClass(player) != PlayerClass.PALADIN
                || PlayerClassState.getClassLevel(player) < 2
                || killed.m_6336_() != MobType.f_21641_) {
            return;
        }

        // Copied into a new list because picks are removed from it, which draws up to 3 distinct
        // mobs without repeats.
        List<Mob> candidates = new ArrayList<>(killed.m_9236_().m_6443_(Mob.class,
                killed.m_20191_().m_82400_(32.0),
                candidate -> candidate.m_6084_() && candidate.m_6336_() == MobType.f_21641_));
        if (candidates.isEmpty()) {
            return;
        }

        int picks = Math.min(3, candidates.size());
        for (int i = 0; i < picks; i++) {
            Mob selected = candidates.remove(player.m_217043_().m_188503_(candidates.size()));
            selected.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 200, 0, false, true, true));
            selected.m_7292_(new MobEffectInstance(LanvaLiaMod.VULNERABLE.get(), 200, 0, false, true, true));
        }
    }

    /**
     * Fires only when the killed mob was targeting a different player, not the paladin.
     */
    public static void triggerPaladinOathboundBlessing(ServerPlayer player, LivingEntity killed) {
        if (PlayerClassState.getSelectedClass(player) != PlayerClass.PALADIN
                || PlayerClassState.getClassLevel(player) < 7
                || !(killed instanceof Mob mob)
                || !(mob.m_5448_() instanceof Player targeted)
                || targeted == player) {
            return;
        }

        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 240, 1, false, true, true));
    }

    /**
     * Refreshes only while the window is still open. Each qualifying kill within 10 blocks of the
     * stored target pushes the end to 80 ticks from now, so kills can chain it indefinitely.
     */
    public static void tryRefreshPaladinRestorativeFortitude(ServerPlayer player, LivingEntity killed) {
        long gameTime = player.m_9236_().m_46467_();
        if (!isPaladinGuardianRestorativeFortitudeActive(player)
                || !(killed instanceof Mob)
                || player.getPersistentData().m_128454_(PALADIN_RESTORATIVE_FORTITUDE_UNTIL_TAG) <= gameTime
                || !player.getPersistentData().m_128403_(PALADIN_RESTORATIVE_FORTITUDE_TARGET_TAG)) {
            return;
        }

        UUID targetId = player.getPersistentData().m_128342_(PALADIN_RESTORATIVE_FORTITUDE_TARGET_TAG);
        // The target is looked up by UUID across the whole server, then must be alive and in the
        // same level.
        ServerPlayer target = player.m_284548_().m_7654_().m_6846_().m_11259_(targetId);
        double range = 10.0;
        if (target == null || !target.m_6084_() || target.m_9236_() != player.m_9236_() || target.m_20280_(killed) > range * range) {
            return;
        }

        target.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 80, 1, false, true, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 80, 1, false, true, true));
        player.getPersistentData().m_128356_(PALADIN_RESTORATIVE_FORTITUDE_UNTIL_TAG, gameTime + 80L);
    }

    /**
     * The paladin gets a short effect; the nearest other player within 6 blocks gets a longer,
     * stronger one.
     */
    public static void triggerPaladinHightenedMorale(ServerPlayer player, LivingEntity killed) {
        if (!isPaladinGuardianHightenedMoraleUnlocked(player) || !(killed instanceof Mob) || killed.m_6336_() != MobType.f_21641_) {
            return;
        }

        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 140, 0, false, true, true));
        double allyRadiusSq = 36.0;
        ServerPlayer nearest = null;
        double nearestDist = Double.MAX_VALUE;
        for (ServerPlayer ally : player.m_9236_().m_6443_(ServerPlayer.class,
                player.m_20191_().m_82400_(6.0),
                candidate -> candidate.m_6084_() && candidate != player && candidate.m_20280_(player) <= allyRadiusSq)) {
            double dist = ally.m_20280_(player);
            if (dist < nearestDist) {
                nearestDist = dist;
                nearest = ally;
            }
        }

        if (nearest != null) {
            nearest.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 1, false, true, true));
        }
    }

    /**
     * Health is checked before healing, at its value when this is called. The heal reaches every
     * living player within 10 blocks, the paladin included. It restores half the damage, so 8
     * damage heals 4.
     */
    public static void triggerPaladinDevoted(ServerPlayer player, float receivedDamage) {
        if (receivedDamage <= 0.0F || player.m_21223_() <= 10.0F || !isPaladinGuardianDevotedUnlocked(player)) {
            return;
        }

        float healAmount = receivedDamage * 0.5F;
        double targetRangeSq = 100.0;
        for (Player target : player.m_9236_().m_6443_(Player.class,
                player.m_20191_().m_82400_(10.0),
                candidate -> candidate.m_6084_() && candidate.m_20280_(player) <= targetRangeSq)) {
            target.m_5634_(healAmount);
        }
    }

    public static void triggerPaladinAvengeTheFallen(ServerPlayer fallen) {
        double allyRangeSq = 100.0;
        for (ServerPlayer ally : fallen.m_9236_().m_6443_(ServerPlayer.class,
                fallen.m_20191_().m_82400_(10.0),
                candidate -> candidate.m_6084_() && candidate != fallen && candidate.m_20280_(fallen) <= allyRangeSq)) {
            if (!isPaladinAvengerAvengeTheFallenUnlocked(ally)) {
                continue;
            }
            ally.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 160, 1, false, true, true));
            ally.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 160, 1, false, true, true));
        }
    }

    /**
     * Any mob attacker becomes the marked target for every other living player in this level who
     * has the skill. It overwrites the previous mark and lasts 60 ticks.
     */
    public static void triggerPaladinTargetedRetribution(ServerPlayer defender, DamageSource source) {
        if (!(source.m_7639_() instanceof Mob attackerMob)) {
            return;
        }

        long until = defender.m_9236_().m_46467_() + 60L;
        for (ServerPlayer owner : defender.m_284548_().m_6907_()) {
            if (owner == defender || !owner.m_6084_() || !isPaladinAvengerTargetedRetributionUnlocked(owner)) {
                continue;
            }

            owner.getPersistentData().m_128362_(PALADIN_TARGETED_RETRIBUTION_TARGET_TAG, attackerMob.m_20148_());
            owner.getPersistentData().m_128356_(PALADIN_TARGETED_RETRIBUTION_UNTIL_TAG, until);
        }
    }

    public static float applyPaladinTargetedRetributionDamage(ServerPlayer player, LivingEntity target, float baseDamage) {
        if (baseDamage <= 0.0F || !isPaladinAvengerTargetedRetributionUnlocked(player)) {
            return baseDamage;
        }

        long now = player.m_9236_().m_46467_();
        // The end tick still counts, since only an end before now expires the mark.
        if (player.getPersistentData().m_128454_(PALADIN_TARGETED_RETRIBUTION_UNTIL_TAG) < now
                || !player.getPersistentData().m_128403_(PALADIN_TARGETED_RETRIBUTION_TARGET_TAG)
                || !player.getPersistentData().m_128342_(PALADIN_TARGETED_RETRIBUTION_TARGET_TAG).equals(target.m_20148_())) {
            return baseDamage;
        }

        return baseDamage * 1.5F;
    }

    /**
     * Levels up to 4 give 5, levels 5 to 7 give 8, and level 8 and up give 12.
     */
    public static float getDruidSappingRootDamageForLevel(int level) {
        if (level >= 8) {
            return 12.0F;
        }
        if (level >= 5) {
            return 8.0F;
        }
        return 5.0F;
    }

    private static boolean hasNearbyPlayer(ServerPlayer player, double range) {
        double rangeSq = range * range;
        for (Player other : player.m_9236_().m_6443_(Player.class,
                player.m_20191_().m_82400_(range),
                entity -> entity.m_6084_() && entity != player)) {
            if (other.m_20280_(player) <= rangeSq) {
                return true;
            }
        }
        return false;
    }

    private static boolean isBeingChasedByMob(Player player) {
        for (Mob mob : player.m_9236_().m_6443_(Mob.class,
                player.m_20191_().m_82400_(32.0),
                entity -> entity.m_6084_() && isHostileMob(entity))) {
            if (mob.m_5448_() == player) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans every entity in the level with no distance limit, unlike the box searches elsewhere.
     */
    private static boolean isTargetedByAnyHostileMob(ServerPlayer player) {
        for (Entity entity : player.m_284548_().m_8583_()) {
            if (!(entity instanceof Mob mob) || !mob.m_6084_() || !isHostileMob(mob)) {
                continue;
            }
            if (mob.m_5448_() == player) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasChasingMobWithinRange(Player player, double range) {
        double rangeSq = range * range;
        for (Mob mob : player.m_9236_().m_6443_(Mob.class,
                player.m_20191_().m_82400_(range),
                entity -> entity.m_6084_() && isHostileMob(entity))) {
            if (mob.m_5448_() == player && mob.m_20280_(player) <= rangeSq) {
                return true;
            }
        }
        return false;
    }

    private static boolean isHostileMob(Mob mob) {
        return mob instanceof Enemy;
    }

    private static double getMobFollowRange(Mob mob) {
        // Falls back to 16 when the mob lacks the attribute.
        return mob.m_21051_(Attributes.f_22277_) != null ? mob.m_21133_(Attributes.f_22277_) : 16.0;
    }

    /**
     * The box shrinks by 0.001 so an entity resting exactly on a block edge does not count the
     * neighbouring block.
     */
    private static boolean isInsideBrush(Entity entity) {
        AABB box = entity.m_20191_().m_82400_(-0.001);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        int minX = Mth.m_14107_(box.f_82288_);
        int maxX = Mth.m_14107_(box.f_82291_);
        int minY = Mth.m_14107_(box.f_82289_);
        int maxY = Mth.m_14107_(box.f_82292_);
        int minZ = Mth.m_14107_(box.f_82290_);
        int maxZ = Mth.m_14107_(box.f_82293_);

        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    pos.m_122178_(x, y, z);
                    BlockState state = entity.m_9236_().m_8055_(pos);
                    if (state.m_60734_() instanceof BushBlock) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Scans a cylinder from 1 below to 2 above the centre, with the circle measured from block
     * centres. The cursor is reused, so each stored position must be a separate fixed copy. The
     * set keeps scan order.
     */
    private static Set<BlockPos> collectBrushBlocks(ServerLevel level, Vec3 center, double range) {
        LinkedHashSet<BlockPos> blocks = new LinkedHashSet<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        int minX = Mth.m_14107_(center.f_82479_ - range);
        int maxX = Mth.m_14107_(center.f_82479_ + range);
        int minY = Mth.m_14107_(center.f_82480_ - 1.0);
        int maxY = Mth.m_14107_(center.f_82480_ + 2.0);
        int minZ = Mth.m_14107_(center.f_82481_ - range);
        int maxZ = Mth.m_14107_(center.f_82481_ + range);

        double rangeSq = range * range;
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    pos.m_122178_(x, y, z);
                    BlockState state = level.m_8055_(pos);
                    if (!(state.m_60734_() instanceof BushBlock)) {
                        continue;
                    }

                    double dx = x + 0.5 - center.f_82479_;
                    double dz = z + 0.5 - center.f_82481_;
                    if (dx * dx + dz * dz <= rangeSq) {
                        blocks.add(pos.m_7949_());
                    }
                }
            }
        }

        return blocks;
    }

    /**
     * Hoglins are also immune to hiding; the other checks defer wholly to MobAggroCompat.
     */
    private static boolean isHideImmuneMob(Mob mob) {
        return MobAggroCompat.isImmune(mob)
                || mob instanceof Hoglin;
    }

    private static boolean isPatienceImmuneMob(Mob mob) {
        return MobAggroCompat.isImmune(mob);
    }

    private static boolean isHonorImmuneMob(Mob mob) {
        return MobAggroCompat.isImmune(mob);
    }

    private static boolean isMageProjectionAggroImmuneMob(Mob mob) {
        return MobAggroCompat.isImmune(mob);
    }

    private static boolean isShockedAggroImmuneMob(Mob mob) {
        return MobAggroCompat.isImmune(mob);
    }

    private static boolean isFiendishHungerAggroImmuneMob(Mob mob) {
        return MobAggroCompat.isImmune(mob);
    }

    private static boolean isFlashFloodAggroImmuneMob(Mob mob) {
        return MobAggroCompat.isImmune(mob);
    }

    private static boolean isInsaneRetargetImmuneMob(Mob mob) {
        return MobAggroCompat.isImmune(mob);
    }

    private static boolean isFrightenedImmuneMob(Mob mob) {
        return MobAggroCompat.isImmune(mob);
    }

    /**
     * Returns null unless both UUID key halves pass the check. The UUID is built as (Most, Least),
     * which is the order the UUID constructor expects. The lookup tries a player in the mob's
     * level first, then any entity in a ServerLevel, then the server player list. It returns null
     * if all three miss.
     */
    private static LivingEntity getFrightenedSource(Mob mob) {
        if (!mob.getPersistentData().m_128441_(HUNTER_FRIGHTENED_SOURCE_LEAST_TAG) || !mob.getPersistentData().m_128441_(HUNTER_FRIGHTENED_SOURCE_MOST_TAG)) {
            return null;
        } else {
            UUID ownerId = new UUID(
                mob.getPersistentData().m_128454_(HUNTER_FRIGHTENED_SOURCE_MOST_TAG), mob.getPersistentData().m_128454_(HUNTER_FRIGHTENED_SOURCE_LEAST_TAG)
            );
            if (mob.m_9236_().m_46003_(ownerId) instanceof ServerPlayer player) {
                return player;
            } else if (mob.m_9236_() instanceof ServerLevel level && level.m_8791_(ownerId) instanceof LivingEntity living) {
                return living;
            } else {
                return mob.m_9236_().m_7654_() == null ? null : mob.m_9236_().m_7654_().m_6846_().m_11259_(ownerId);
            }
        }
    }

    /**
     * Both source halves are removed together. getFrightenedSource needs both, so a lone half
     * would only ever read as no source.
     */
    private static void clearFrightenedSource(Mob mob) {
        mob.getPersistentData().m_128473_(DISFIGURED_FRIGHTENED_UNTIL_TAG);
        mob.getPersistentData().m_128473_(DISFIGURED_FEAR_X_TAG);
        mob.getPersistentData().m_128473_(DISFIGURED_FEAR_Z_TAG);
        mob.getPersistentData().m_128473_(REND_FRIGHTENED_UNTIL_TAG);
        mob.getPersistentData().m_128473_(HUNTER_FRIGHTENED_SOURCE_LEAST_TAG);
        mob.getPersistentData().m_128473_(HUNTER_FRIGHTENED_SOURCE_MOST_TAG);
    }

    /**
     * Immune mobs are left alone. Otherwise the target is cleared only when it is this exact
     * player instance, so a mob chasing someone else keeps its target.
     */
    private static void clearHiddenAggro(Mob mob, ServerPlayer hiddenPlayer) {
        if (MobAggroCompat.isImmune(mob)) {
            return;
        }
        if (mob.m_5448_() == hiddenPlayer) {
            mob.m_6710_(null);
            mob.m_21573_().m_26573_();
        }
    }

    /**
     * Returns the first matching flash-flood zone in list order, or null.
     */
    private static DruidDownpourZone getFlashFloodZoneContaining(Mob mob) {
        for (DruidDownpourZone zone : ACTIVE_DRUID_DOWNPOURS) {
            if (zone.augmentMode == DruidDownpourAugmentMode.FLASH_FLOOD && zone.contains(mob)) {
                return zone;
            }
        }
        return null;
    }

    // Plays the hurt animation without dealing damage.
    private static void triggerFakeDamageTick(ServerLevel level, LivingEntity target) {
        level.m_7605_(target, (byte)2);
        target.f_19864_ = true;
    }

    /**
     * The dimension key is compared before the bounds. Without it, a zone in another level with
     * overlapping coordinates would match. Client-side entities always get null.
     */
    private static FiendishHungerZone getFiendishHungerZoneContaining(Entity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return null;
        } else {
            for (FiendishHungerZone zone : ACTIVE_FIENDISH_HUNGER_ZONES) {
                if (zone.level.m_46472_().equals(level.m_46472_()) && zone.contains(entity)) {
                    return zone;
                }
            }

            return null;
        }
    }

    /**
     * Heals only if Blade's Feast is active and the player owns at least one Fiendish Hunger zone
     * anywhere. That zone does not have to contain the target.
     */
    public static void tryHealWarlockBladesFeast(ServerPlayer player, LivingEntity target, float damageAmount) {
        if (!propagatingDoomedDamage
            && !(damageAmount <= 0.0F)
            && isWarlockHexbladeBladesFeastActive(player)
            && !(ACTIVE_FIENDISH_HUNGER_ZONES.stream().noneMatch(zone -> zone.ownerId.equals(player.m_20148_())))) {
            // Capped at the target's current health, so overkill damage does not heal. For
            // example, a 10 damage hit on a 4-health target heals 1 at 0.25, or 2 with Dark
            // Servant.
            float dealtDamage = Math.min(damageAmount, target.m_21223_());
            float healMultiplier = 0.25F;
            if (isWarlockDarkServantActive(player)) healMultiplier *= 2.0F;
            player.m_5634_(dealtDamage * healMultiplier);
        } else {
            return;
        }
    }

    public static float applyWarlockLeechingCutsDamage(ServerPlayer player, float incomingDamage) {
        if (!propagatingDoomedDamage && !(incomingDamage <= 0.0F)) {
            if (player.m_21023_(LanvaLiaMod.LEECHING_CUTS.get())) {
                // Every full 2 points of missing health adds one step. For example, with 20 max
                // and 13 current health, 7 is missing, giving 3 steps. That makes 1.3x damage, or
                // 1.6x with Dark Servant. Non-positive damage is returned unchanged.
                int missingHealthPairs = (int)Math.floor(Math.max(0.0F, player.m_21233_() - player.m_21223_()) / 2.0F);
                float damagePerPair = isWarlockDarkServantActive(player) ? 0.2F : 0.1F;
                return incomingDamage * (1.0F + missingHealthPairs * damagePerPair);
            } else {
                return incomingDamage;
            }
        } else {
            return incomingDamage;
        }
    }

    public static void tryHealWarlockLeechingCuts(ServerPlayer player, LivingEntity target, float damageAmount) {
        if (!propagatingDoomedDamage && !(damageAmount <= 0.0F) && player.m_21023_(LanvaLiaMod.LEECHING_CUTS.get())) {
            // Capped at the target's remaining health, the same way as Blade's Feast.
            float dealtDamage = Math.min(damageAmount, target.m_21223_());
            player.m_5634_(dealtDamage * 0.33F);
        } else {
            return;
        }
    }

    private static boolean hasActiveDarkRitual(ServerPlayer player) {
        for (DarkRitualZone zone : ACTIVE_DARK_RITUAL_ZONES) {
            if (zone.ownerId.equals(player.m_20148_())) {
                return true;
            }
        }

        return false;
    }

    private static int getWarlockDecayAmplifier(ServerPlayer player) {
        return isWarlockDarkServantActive(player) ? 3 : 1;
    }

    private static int getWarlockMindwarpDurationTicks(ServerPlayer player) {
        return isWarlockDarkServantActive(player) ? 320 : 160;
    }

    private static int getWarlockCurseTargetCount(boolean empowered) {
        return empowered ? 4 : 2;
    }

    private static double getWarlockCurseRange(boolean empowered) {
        return empowered ? 10.0 : 5.0;
    }

    private static float getWarlockCurseSpreadDamageMultiplier(LivingEntity target) {
        MobEffectInstance doomed = target.m_21124_(LanvaLiaMod.DOOMED.get());
        // Full damage only at amplifier 1 or higher. Amplifier 0, or no Doomed effect at all,
        // halves it.
        return doomed != null && doomed.m_19564_() > 0 ? 1.0F : 0.5F;
    }

    private static double getWarlockFiendishHungerRadius(boolean empowered) {
        return empowered ? 12.0 : 6.0;
    }

    private static float getWarlockFiendishHungerDamage(boolean empowered) {
        return empowered ? 2.0F : 1.0F;
    }

    /**
     * This is a horizontal test only, so Y is ignored. The circle centre is projected onto the
     * segment, with t clamped to [0,1] so the closest point stays between start and end. For
     * example, a segment (0,0)-(10,0) with centre (5,3) and radius 4 gives t=0.5 and a closest
     * distance of 3, which hits.
     */
    private static boolean lineIntersectsFiendishHungerCircle(Vec3 start, Vec3 end, Vec3 center, double radius) {
        double startX = start.f_82479_ - center.f_82479_;
        double startZ = start.f_82481_ - center.f_82481_;
        double deltaX = end.f_82479_ - start.f_82479_;
        double deltaZ = end.f_82481_ - start.f_82481_;
        double lengthSqr = deltaX * deltaX + deltaZ * deltaZ;
        // A near-zero-length segment would divide by almost nothing, so it is treated as a point.
        if (lengthSqr < 1.0E-4) {
            return startX * startX + startZ * startZ <= radius * radius;
        } else {
            double t = Mth.m_14008_(((center.f_82479_ - start.f_82479_) * deltaX + (center.f_82481_ - start.f_82481_) * deltaZ) / lengthSqr, 0.0, 1.0);
            double closestX = start.f_82479_ + deltaX * t - center.f_82479_;
            double closestZ = start.f_82481_ + deltaZ * t - center.f_82481_;
            return closestX * closestX + closestZ * closestZ < radius * radius;
        }
    }

    /**
     * Returns a unit XZ vector. When looking straight up or down, the look vector has no
     * horizontal part, so yaw is used instead. Yaw 0 gives (0,0,1).
     */
    private static Vec3 getHorizontalLook(Entity entity) {
        Vec3 look = entity.m_20154_();
        Vec3 horizontalLook = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        if (horizontalLook.m_82556_() < 1.0E-4) {
            return new Vec3(
                    -Mth.m_14031_(entity.m_146908_() * (float) (Math.PI / 180.0)),
                    0.0,
                    Mth.m_14089_(entity.m_146908_() * (float) (Math.PI / 180.0))
            ).m_82541_();
        } else {
            return horizontalLook.m_82541_();
        }
    }

    private static Vec3 getHorizontalLook(ServerPlayer player) {
        return getHorizontalLook((Entity)player);
    }

    private static double horizontalDistanceSqr(Vec3 first, Vec3 second) {
        double deltaX = first.f_82479_ - second.f_82479_;
        double deltaZ = first.f_82481_ - second.f_82481_;
        return deltaX * deltaX + deltaZ * deltaZ;
    }

    /**
     * Only the main-hand item's own attack-damage modifiers are read, not the player's attribute.
     * MULTIPLY_BASE scales the additions seen so far, so list order matters. For example, +6, then
     * base x0.5, then total x0.2 gives (6 + 3) * 1.2 = 10.8. With no modifiers the result is 0,
     * and a negative total is clamped to 0.
     */
    static double getHeldWeaponDamage(ServerPlayer player) {
        double baseDamage = 0.0;
        double multipliedBase = 0.0;
        double multipliedTotal = 1.0;

        for (AttributeModifier modifier : player.m_21205_()
            .m_41638_(EquipmentSlot.MAINHAND)
            .get(Attributes.f_22281_)) {
            if (modifier.m_22217_() == AttributeModifier.Operation.ADDITION) {
                baseDamage += modifier.m_22218_();
                continue;
            }

            if (modifier.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) {
                multipliedBase += baseDamage * modifier.m_22218_();
                continue;
            }

            if (modifier.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) {
                multipliedTotal *= 1.0 + modifier.m_22218_();
            }
        }

        return Math.max(0.0, (baseDamage + multipliedBase) * multipliedTotal);
    }

    private static void spawnArcaneSparkParticles(ServerLevel level, LivingEntity target) {
        level.m_8767_(
            MAGE_ARCANE_SPARK_PARTICLE,
            target.m_20185_(),
            target.m_20186_() + target.m_20206_() * 0.5,
            target.m_20189_(),
            18,
            target.m_20205_() * 0.45,
            target.m_20206_() * 0.35,
            target.m_20205_() * 0.45,
            0.02
        );
    }

    private static void spawnMageArcaneSlashParticles(ServerLevel level, ServerPlayer player) {
        Vec3 origin = player.m_20182_().m_82520_(0.0, player.m_20206_() * 0.6, 0.0);
        Vec3 forward = getHorizontalLook(player);
        // Perpendicular to forward in the horizontal plane.
        Vec3 lateral = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_).m_82541_();

        for (int i = 0; i <= 10; i++) {
            double progress = i / 10.0;
            double forwardOffset = 0.4 + progress * 2.0;
            // Width peaks at 1 block at mid-arc and is 0 at both ends, giving a lens 0.4 to 2.4
            // blocks ahead.
            double curve = (1.0 - Math.abs(progress * 2.0 - 1.0)) * 1.0;
            Vec3 center = origin.m_82549_(forward.m_82490_(forwardOffset));
            Vec3 left = center.m_82549_(lateral.m_82490_(-curve));
            Vec3 right = center.m_82549_(lateral.m_82490_(curve));
            level.m_8767_(MAGE_ARCANE_SLASH_PARTICLE, left.f_82479_, left.f_82480_, left.f_82481_, 1, 0.03, 0.03, 0.03, 0.0);
            level.m_8767_(MAGE_ARCANE_SLASH_PARTICLE, right.f_82479_, right.f_82480_, right.f_82481_, 1, 0.03, 0.03, 0.03, 0.0);
        }

        for (int i = 0; i <= 8; i++) {
            double progress = i / 8.0;
            Vec3 point = origin.m_82549_(forward.m_82490_(0.3 + progress * 2.0));
            level.m_8767_(MAGE_ARCANE_SLASH_PARTICLE, point.f_82479_, point.f_82480_ + progress * 0.18, point.f_82481_, 1, 0.02, 0.03, 0.02, 0.0);
        }
    }

    private static void renderMageInfusionSlashSegment(ServerLevel level, Vec3 start, Vec3 end) {
        Vec3 delta = end.m_82546_(start);
        double length = delta.m_82553_();
        if (length < 1.0E-4) {
            level.m_8767_(MAGE_ARCANE_SLASH_PARTICLE, start.f_82479_, start.f_82480_, start.f_82481_, 1, 0.03, 0.03, 0.03, 0.0);
            return;
        }

        Vec3 forward = delta.m_82541_();
        Vec3 lateral = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_).m_82541_();
        // At least one step, about 0.35 blocks apart. A length of 1.0 gives 3 steps and 4 samples.
        int steps = Math.max(1, (int)Math.ceil(length / 0.35));
        for (int i = 0; i <= steps; i++) {
            double progress = (double)i / steps;
            Vec3 center = start.m_82549_(delta.m_82490_(progress));
            Vec3 left = center.m_82549_(lateral.m_82490_(-0.9));
            Vec3 right = center.m_82549_(lateral.m_82490_(0.9));
            level.m_8767_(MAGE_ARCANE_SLASH_PARTICLE, left.f_82479_, left.f_82480_, left.f_82481_, 1, 0.03, 0.03, 0.03, 0.0);
            level.m_8767_(MAGE_ARCANE_SLASH_PARTICLE, right.f_82479_, right.f_82480_, right.f_82481_, 1, 0.03, 0.03, 0.03, 0.0);
            level.m_8767_(MAGE_ARCANE_SLASH_PARTICLE, center.f_82479_, center.f_82480_ + 0.08, center.f_82481_, 1, 0.02, 0.03, 0.02, 0.0);
        }
    }

    /**
     * The prefilter keeps living entities within 2 blocks (distance squared 4). The box is
     * inflated by the same 2. Kept targets must also be 0 to 2 blocks ahead of the eyes along the
     * look vector, and within 1 to the side. The result is sorted nearest first.
     */
    private static List<LivingEntity> findMageArcaneSlashTargets(ServerPlayer player) {
        Vec3 origin = player.m_146892_();
        Vec3 forward = player.m_20154_().m_82541_();
        Vec3 lateral = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_).m_82541_();
        double rangeSqr = 4.0;
        AABB bounds = player.m_20191_().m_82400_(2.0);
        List<LivingEntity> targets = new ArrayList<>();

        for (LivingEntity entity : player.m_9236_().m_6443_(
            LivingEntity.class,
            bounds,
            target -> target.m_6084_() && target != player && target.m_20280_(player) <= rangeSqr
        )) {
            Vec3 targetCenter = entity.m_20191_().m_82399_();
            Vec3 relative = targetCenter.m_82546_(origin);
            double forwardDistance = relative.m_82526_(forward);
            if (forwardDistance < 0.0 || forwardDistance > 2.0) {
                continue;
            }

            double lateralDistance = Math.abs(relative.m_82526_(lateral));
            if (lateralDistance > 1.0) {
                continue;
            }

            targets.add(entity);
        }

        targets.sort((left, right) -> Double.compare(left.m_20280_(player), right.m_20280_(player)));
        return targets;
    }

    private static void spawnPaladinDivineSmiteParticles(ServerLevel level, Vec3 center, boolean divineWrathActive, double radius) {
        DustParticleOptions particle = divineWrathActive ? PALADIN_DIVINE_WRATH_PARTICLE : PALADIN_SPECTRAL_SHIELD_PARTICLE;

        for (int i = 0; i < 18; i++) {
            // 18 particles 0.22 apart make a column about 3.7 blocks tall.
            double y = center.f_82480_ + i * 0.22;
            level.m_8767_(particle, center.f_82479_, y, center.f_82481_, 1, 0.03, 0.02, 0.03, 0.0);
        }

        // The ring density scales with radius: radius 4 gives 32 points, about 8 per block of
        // radius.
        int points = Mth.m_14165_(32.0 * radius / 4.0);
        double ringY = center.f_82480_ + 0.05;
        for (int i = 0; i < points; i++) {
            double angle = (Math.PI * 2) * i / points;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            level.m_8767_(particle, x, ringY, z, 1, 0.03, 0.01, 0.03, 0.0);
        }
    }

    private static void spawnPaladinRighteousCounterattackParticles(ServerLevel level, ServerPlayer player, boolean enragedCleaveActive, double lateralRange) {
        Vec3 forward = player.m_20154_().m_82541_();
        Vec3 lateral = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_).m_82541_();
        Vec3 center = player.m_20182_().m_82520_(0.0, player.m_20206_() * 0.55, 0.0).m_82549_(forward.m_82490_(2.0));
        // The spread scales linearly with lateralRange. At 1.0 the arcs span ±1.25 and ±1.35
        // blocks.
        double widthScale = lateralRange / 1.0;
        DustParticleOptions particle = enragedCleaveActive ? PALADIN_DIVINE_WRATH_PARTICLE : PALADIN_SPECTRAL_SHIELD_PARTICLE;

        for (int i = -5; i <= 5; i++) {
            double widthFactor = i / 5.0;
            Vec3 point = center.m_82549_(lateral.m_82490_(widthFactor * 1.25 * widthScale));
            level.m_8767_(particle, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.02, 0.02, 0.02, 0.0);
        }

        for (int i = -5; i <= 5; i++) {
            double widthFactor = i / 5.0;
            // The second arc bows back toward the player by 0.38 at its middle and rises 0.18
            // there. Both fall to 0 at the tips.
            double inwardCurve = 0.38 * (1.0 - widthFactor * widthFactor);
            double heightOffset = 0.18 * (1.0 - Math.abs(widthFactor));
            Vec3 point = center.m_82549_(lateral.m_82490_(widthFactor * 1.35 * widthScale))
                .m_82546_(forward.m_82490_(inwardCurve))
                .m_82520_(0.0, heightOffset, 0.0);
            level.m_8767_(particle, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.02, 0.02, 0.02, 0.0);
        }
    }

    private static void renderMageFireballTrail(ServerLevel level, Vec3 start, Vec3 end) {
        renderScaledFireTrail(level, start, end, MAGE_FIREBALL_PARTICLE, 0.35, 0.05);
    }

    private static void renderMageMagmaFlareBeam(ServerLevel level, Vec3 start, Vec3 end) {
        renderScaledFireTrail(level, start, end, MAGE_MAGMA_FLARE_PARTICLE, 0.18, 0.03);
        renderScaledFireOrb(level, end, MAGE_MAGMA_FLARE_PARTICLE, MAGE_MAGMA_FLARE_CORE_PARTICLE, 0.6);
    }

    private static void renderScaledFireTrail(ServerLevel level, Vec3 start, Vec3 end, DustParticleOptions particle, double stepSize, double spread) {
        Vec3 delta = end.m_82546_(start);
        double length = delta.m_82553_();
        // A zero-length trail has no direction to normalise, so only one particle is drawn at
        // start.
        if (length < 1.0E-4) {
            level.m_8767_(particle, start.f_82479_, start.f_82480_, start.f_82481_, 1, spread, spread, spread, 0.0);
            return;
        }

        Vec3 step = delta.m_82541_().m_82490_(stepSize);
        // This draws samples + 1 points from start, at a fixed stepSize apart. A length of 1.0
        // with step 0.35 gives points at 0, 0.35, 0.7 and 1.05.
        int samples = Math.max(1, (int)Math.ceil(length / stepSize));
        Vec3 point = start;
        for (int i = 0; i <= samples; i++) {
            level.m_8767_(particle, point.f_82479_, point.f_82480_, point.f_82481_, 1, spread, spread, spread, 0.0);
            point = point.m_82549_(step);
        }
    }

    private static void renderMageMagicMissileTrail(ServerLevel level, Vec3 start, Vec3 end) {
        Vec3 delta = end.m_82546_(start);
        double length = delta.m_82553_();
        if (length < 1.0E-4) {
            level.m_8767_(MAGE_MAGIC_MISSILE_PARTICLE, start.f_82479_, start.f_82480_, start.f_82481_, 1, 0.03, 0.03, 0.03, 0.0);
            return;
        }

        Vec3 step = delta.m_82541_().m_82490_(0.2);
        // The same sampling as the fire trail, with a fixed 0.2 step.
        int samples = Math.max(1, (int)Math.ceil(length / 0.2));
        Vec3 point = start;
        for (int i = 0; i <= samples; i++) {
            level.m_8767_(MAGE_MAGIC_MISSILE_PARTICLE, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.03, 0.03, 0.03, 0.0);
            point = point.m_82549_(step);
        }
    }

    private static void spawnMageProjectionPoof(ServerLevel level, Vec3 position) {
        level.m_8767_(MAGE_PROJECTION_PARTICLE, position.f_82479_, position.f_82480_ + 0.9, position.f_82481_, 24, 0.35, 0.75, 0.35, 0.02);
    }

    /**
     * Draws a particle every 0.25 blocks from start toward end. The loop is inclusive, so it emits
     * samples + 1 particles: a length of 1.0 gives 4 samples and 5 particles.
     */
    private static void renderFighterFocusSlashTrail(ServerLevel level, Vec3 start, Vec3 end) {
        Vec3 delta = end.m_82546_(start);
        double length = delta.m_82553_();
        // A near-zero segment gets a single particle at start instead of a sampled line.
        if (length < 0.0001D) {
            level.m_8767_(FIGHTER_FOCUS_SLASH_PARTICLE, start.f_82479_, start.f_82480_, start.f_82481_, 1, 0.03D, 0.03D, 0.03D, 0.0D);
            return;
        }

        Vec3 step = delta.m_82541_().m_82490_(0.25D);
        // At least one sample, so even a very short segment gets two particles.
        int samples = Math.max(1, (int) Math.ceil(length / 0.25D));
        Vec3 point = start;
        for (int index = 0; index <= samples; index++) {
            level.m_8767_(FIGHTER_FOCUS_SLASH_PARTICLE, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.03D, 0.03D, 0.03D, 0.0D);
            point = point.m_82549_(step);
        }
    }

    private static void renderMageFireballOrb(ServerLevel level, Vec3 center) {
        renderScaledFireOrb(level, center, MAGE_FIREBALL_PARTICLE, MAGE_FIREBALL_CORE_PARTICLE, 1.0D);
    }

    private static void renderMageFireballSurface(ServerLevel level, Vec3 center) {
        renderScaledFireSurface(level, center, 5.0D, MAGE_FIREBALL_PARTICLE);
    }

    private static void renderScaledFireOrb(ServerLevel level, Vec3 center, DustParticleOptions outerParticle, DustParticleOptions coreParticle, double scale) {
        level.m_8767_(outerParticle, center.f_82479_, center.f_82480_, center.f_82481_, 10, 0.22D * scale, 0.22D * scale, 0.22D * scale, 0.01D);
        level.m_8767_(coreParticle, center.f_82479_, center.f_82480_, center.f_82481_, 6, 0.12D * scale, 0.12D * scale, 0.12D * scale, 0.01D);
    }

    /**
     * Six rings (0 to 5), all at the same height just above center. Ring 0 has radius 0, so its
     * points stack on the centre. Each ring gets at least 10 points, or 10 per block of radius.
     * For a radius of 5 the rings are 0 to 5 blocks wide and take 10+10+20+30+40+50 = 160
     * particles.
     */
    private static void renderScaledFireSurface(ServerLevel level, Vec3 center, double radius, DustParticleOptions particle) {
        int rings = 5;
        double y = center.f_82480_ + 0.05D;
        for (int ring = 0; ring <= rings; ring++) {
            double ringRadius = radius * ring / rings;
            int points = Math.max(10, (int) Math.ceil(Math.max(1.0D, ringRadius) * 10.0D));
            for (int index = 0; index < points; index++) {
                double angle = 2.0D * Math.PI * index / points;
                double x = center.f_82479_ + Math.cos(angle) * ringRadius;
                double z = center.f_82481_ + Math.sin(angle) * ringRadius;
                level.m_8767_(particle, x, y, z, 1, 0.03D, 0.01D, 0.03D, 0.0D);
            }
        }
    }

    /**
     * A radius of 0.1 or less is drawn as a small puff. Larger radii get six latitude rings from
     * pitch -π/2 to +π/2 plus three pole-to-pole arcs. The whole shape turns by 0.07 rad per age
     * tick.
     */
    private static void renderMageNovaSphere(ServerLevel level, Vec3 center, double radius, int age) {
        if (radius <= 0.1D) {
            level.m_8767_(MAGE_NOVA_PARTICLE, center.f_82479_, center.f_82480_, center.f_82481_, 8, 0.15D, 0.15D, 0.15D, 0.01D);
            return;
        }

        int latitudeBands = 5;
        double rotation = age * 0.07D;
        for (int band = 0; band <= latitudeBands; band++) {
            double normalized = (band / (double) latitudeBands) - 0.5D;
            double pitch = normalized * Math.PI;
            double ringRadius = Math.cos(pitch) * radius;
            double yOffset = Math.sin(pitch) * radius;
            // The top and bottom bands have a ring radius near 0, so the 0.6 floor and the minimum
            // of 12 give them 12 points clustered at the poles.
            int points = Math.max(12, (int) Math.ceil(Math.max(0.6D, Math.abs(ringRadius)) * 10.0D));
            for (int index = 0; index < points; index++) {
                // Each band is offset by a further 0.25 rad so the bands' points don't line up
                // vertically.
                double angle = 2.0D * Math.PI * index / points + rotation + band * 0.25D;
                double x = center.f_82479_ + Math.cos(angle) * ringRadius;
                double z = center.f_82481_ + Math.sin(angle) * ringRadius;
                double y = center.f_82480_ + yOffset;
                level.m_8767_(MAGE_NOVA_PARTICLE, x, y, z, 1, 0.03D, 0.03D, 0.03D, 0.0D);
            }
        }

        // The arcs are 60° apart in yaw, each with 13 points (steps 0 to 12) running from the
        // bottom pole to the top.
        for (int arc = 0; arc < 3; arc++) {
            double yaw = rotation + arc * (Math.PI / 3.0D);
            for (int step = 0; step <= 12; step++) {
                double t = step / 12.0D;
                double pitch = (-Math.PI / 2.0D) + t * Math.PI;
                double cosPitch = Math.cos(pitch);
                double x = center.f_82479_ + Math.cos(yaw) * cosPitch * radius;
                double y = center.f_82480_ + Math.sin(pitch) * radius;
                double z = center.f_82481_ + Math.sin(yaw) * cosPitch * radius;
                level.m_8767_(MAGE_NOVA_PARTICLE, x, y, z, 1, 0.02D, 0.02D, 0.02D, 0.0D);
            }
        }
    }

    /**
     * A falling column, a ground ring and a burst. The column has 18 points from 8 blocks above
     * center down to center. Because progress is index/17, the first point is at the top and the
     * last is exactly at center, with one full spiral turn of radius 0.18. The ring has 24 points
     * at radius 0.7.
     */
    private static void spawnMageStarCallerParticles(ServerLevel level, Vec3 center) {
        double topY = center.f_82480_ + 8.0D;
        for (int index = 0; index < 18; index++) {
            double progress = index / 17.0D;
            double y = topY - progress * 8.0D;
            double spiralAngle = progress * Math.PI * 2.0D;
            double offsetX = Math.cos(spiralAngle) * 0.18D;
            double offsetZ = Math.sin(spiralAngle) * 0.18D;
            level.m_8767_(MAGE_STAR_CALLER_PARTICLE, center.f_82479_ + offsetX, y, center.f_82481_ + offsetZ, 1, 0.02D, 0.02D, 0.02D, 0.0D);
        }

        for (int index = 0; index < 24; index++) {
            double angle = 2.0D * Math.PI * index / 24.0D;
            double radius = 0.7D;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            level.m_8767_(MAGE_STAR_CALLER_PARTICLE, x, center.f_82480_ + 0.05D, z, 1, 0.03D, 0.02D, 0.03D, 0.0D);
        }

        level.m_8767_(MAGE_STAR_CALLER_PARTICLE, center.f_82479_, center.f_82480_ + 0.3D, center.f_82481_, 12, 0.2D, 0.12D, 0.2D, 0.01D);
    }

    /**
     * Two spirals half a turn apart, centred at 55% of the player's height. Each has 4 points
     * rising 0.35 apart (offsets -0.55, -0.2, 0.15, 0.5) and widening from 0.45 to 0.81. The
     * spiral advances 0.42 rad per age tick.
     */
    private static void renderLeafDanceParticles(ServerLevel level, ServerPlayer player, int age) {
        Vec3 center = player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.55D, 0.0D);
        int spirals = 2;
        for (int spiral = 0; spiral < spirals; spiral++) {
            double baseAngle = 2.0D * Math.PI / spirals * spiral;
            for (int step = 0; step < 4; step++) {
                double progress = age * 0.42D + step * 0.45D + baseAngle;
                double radius = 0.45D + step * 0.12D;
                double x = center.f_82479_ + Math.cos(progress) * radius;
                double y = center.f_82480_ - 0.55D + step * 0.35D;
                double z = center.f_82481_ + Math.sin(progress) * radius;
                level.m_8767_(DRUID_LEAF_DANCE_PARTICLE, x, y, z, 1, 0.02D, 0.02D, 0.02D, 0.0D);
            }
        }
    }

    /**
     * Pulls living entities toward the fixed anchor; this does nothing while the cyclone is
     * active. Candidates come from a 6-block box around the player but must also be within 6
     * blocks of the anchor, so only entities near both are affected.
     */
    private static void pullWhirlwindSlashTargets(ServerPlayer player, FighterWhirlwindSlashState whirlwindState) {
        if (whirlwindState.cycloneActive) {
            return;
        }

        double radiusSqr = 36.0D;
        Vec3 center = new Vec3(whirlwindState.anchorX, whirlwindState.anchorY, whirlwindState.anchorZ);
        for (LivingEntity target : player.m_9236_().m_6443_(
                LivingEntity.class,
                player.m_20191_().m_82400_(6.0D),
                entity -> entity.m_6084_() && entity != player && entity.m_20238_(center) <= radiusSqr
        )) {
            Vec3 offset = center.m_82546_(target.m_20182_());
            Vec3 horizontalOffset = new Vec3(offset.f_82479_, 0.0D, offset.f_82481_);
            double horizontalDistance = horizontalOffset.m_82553_();
            // Targets within 2 blocks horizontally are left in place. The threshold sits just
            // above the 2.0 subtracted below, so the pull amount is always positive.
            if (horizontalDistance <= 2.0001D) {
                continue;
            }

            Vec3 pullDirection = horizontalOffset.m_82541_();
            // The pull is the distance past 2 blocks, capped at 0.85: at 2.5 blocks it is 0.5, and
            // from 2.85 blocks outward it is 0.85.
            double pullAmount = Math.min(0.85D, horizontalDistance - 2.0D);
            // Vertical movement toward the anchor height is clamped to ±0.08 so the pull stays
            // mostly horizontal.
            double verticalAdjustment = Math.max(-0.08D, Math.min(0.08D, center.f_82480_ - target.m_20186_()));
            target.m_20334_(
                    pullDirection.f_82479_ * pullAmount,
                    verticalAdjustment,
                    pullDirection.f_82481_ * pullAmount
            );
            if (target instanceof Mob mob) {
                mob.m_21573_().m_26573_();
            }
            target.f_19864_ = true;
        }
    }

    /**
     * Damages everything within 6 blocks of the centre: the player during the cyclone, otherwise
     * the anchor. The search box is still taken around the player.
     */
    private static void damageWhirlwindSlashTargets(ServerPlayer player, FighterWhirlwindSlashState whirlwindState, float damage) {
        double radiusSqr = 36.0D;
        Vec3 center = whirlwindState.cycloneActive
                ? player.m_20182_()
                : new Vec3(whirlwindState.anchorX, whirlwindState.anchorY, whirlwindState.anchorZ);
        boolean spinjutsuActive = isFighterSamuraiSpinjutsuActive(player);
        for (LivingEntity target : player.m_9236_().m_6443_(
                LivingEntity.class,
                player.m_20191_().m_82400_(6.0D),
                entity -> entity.m_6084_() && entity != player && entity.m_20238_(center) <= radiusSqr
        )) {
            // DAZED (60 ticks, 3 seconds) is applied only when the damage call returns true and
            // spinjutsu is active.
            if (target.m_6469_(player.m_269291_().m_269075_(player), damage) && spinjutsuActive) {
                target.m_7292_(new MobEffectInstance(LanvaLiaMod.DAZED.get(), 60, 0, false, true, true));
            }
        }
    }

    /**
     * maxTicks and the trail count come from the player's current cyclone status. revolution maps
     * tick 1 to angle 0 and tick maxTicks to one full turn, or two turns in the cyclone. For
     * example, tick 12 of 12 gives (11/11)·2π. The max(1, …) keeps the divisor non-zero.
     */
    private static void renderWhirlwindSlashParticles(ServerLevel level, ServerPlayer player, int ticksActive) {
        Vec3 center = player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.6D, 0.0D);
        boolean cycloneActive = isFighterJuggernautCycloneActive(player);
        int maxTicks = cycloneActive ? 31 : 12;
        int trailCount = cycloneActive ? 4 : 2;
        double revolution = ((ticksActive - 1D) / Math.max(1, maxTicks - 1D)) * (Math.PI * (cycloneActive ? 4.0D : 2.0D));
        for (int trail = 0; trail < trailCount; trail++) {
            double angle = revolution + trail * (2.0D * Math.PI / trailCount);
            Vec3 direction = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
            for (int point = 1; point <= 6; point++) {
                // Six points per trail, from 0.93 to 2.83 blocks out.
                double distance = 0.55D + point * 0.38D;
                Vec3 pointPos = center.m_82549_(direction.m_82490_(distance));
                level.m_8767_(FIGHTER_WHIRLWIND_SLASH_PARTICLE, pointPos.f_82479_, pointPos.f_82480_, pointPos.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0.0D);
            }
        }
    }

    /**
     * Draws an X 1.35 blocks in front of the eyes. Each diagonal has 9 points spanning ±0.9
     * vertically and ±0.8 sideways, and the second diagonal mirrors the first sideways.
     */
    private static void renderHunterSeverParticles(ServerLevel level, ServerPlayer player, DustParticleOptions particle) {
        Vec3 forward = player.m_20154_().m_82541_();
        Vec3 lateral = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_).m_82541_();
        Vec3 vertical = new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 center = player.m_146892_().m_82549_(forward.m_82490_(1.35D));
        for (int index = 0; index <= 8; index++) {
            double progress = index / 8.0D;
            double verticalOffset = (progress - 0.5D) * 1.8D;
            double lateralOffset = (0.5D - progress) * 1.6D;
            Vec3 first = center.m_82549_(vertical.m_82490_(verticalOffset)).m_82549_(lateral.m_82490_(lateralOffset));
            Vec3 second = center.m_82549_(vertical.m_82490_(verticalOffset)).m_82549_(lateral.m_82490_(-lateralOffset));
            level.m_8767_(particle, first.f_82479_, first.f_82480_, first.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0.0D);
            level.m_8767_(particle, second.f_82479_, second.f_82480_, second.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0.0D);
        }
    }

    /**
     * Same sampling as the focus-slash trail, with 0.22-block spacing: samples + 1 particles.
     */
    private static void renderMageChainLightningTrail(ServerLevel level, Vec3 start, Vec3 end) {
        Vec3 delta = end.m_82546_(start);
        double length = delta.m_82553_();
        if (length < 0.0001D) {
            level.m_8767_(MAGE_CHAIN_LIGHTNING_PARTICLE, start.f_82479_, start.f_82480_, start.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0.0D);
            return;
        }

        Vec3 step = delta.m_82541_().m_82490_(0.22D);
        int samples = Math.max(1, (int) Math.ceil(length / 0.22D));
        Vec3 point = start;
        for (int index = 0; index <= samples; index++) {
            level.m_8767_(MAGE_CHAIN_LIGHTNING_PARTICLE, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0.0D);
            point = point.m_82549_(step);
        }
    }

    /**
     * Moves forward at most 60 × 0.1 = 6 blocks and keeps the last step that passed every check.
     */
    private static Vec3 findHunterHiddenBladeDestination(ServerPlayer player) {
        Vec3 origin = player.m_20182_();
        Vec3 forward = player.m_20154_().m_82541_();
        Vec3 destination = origin;
        // Steps forward in 0.1-block increments until the moved box leaves the world or collides.
        for (int step = 1; step <= 60; step++) {
            Vec3 candidate = origin.m_82549_(forward.m_82490_(step * 0.1D));
            AABB bounds = player.m_20191_().m_82383_(candidate.m_82546_(origin));
            if (bounds.f_82289_ < player.m_9236_().m_141937_()
                    || bounds.f_82292_ > player.m_9236_().m_151558_()
                    || !player.m_284548_().m_46805_(BlockPos.m_274446_(candidate))
                    || !player.m_284548_().m_6857_().m_61935_(bounds)
                    || !player.m_284548_().m_45756_(player, bounds)) {
                break;
            }
            destination = candidate;
        }

        // The 0.01 squared cutoff matches the 0.1-block first step. A null result means no step
        // was accepted, and callers must handle it.
        return destination.m_82557_(origin) < 0.01D ? null : destination;
    }

    /**
     * Unsorted list of living entities within 2 blocks of the player, excluding the player and any
     * entity for which m_5833_() is true.
     */
    private static List<LivingEntity> findHunterHiddenBladeTargets(ServerPlayer player) {
        double range = 2.0D;
        return player.m_9236_().m_6443_(
                LivingEntity.class,
                player.m_20191_().m_82400_(range),
                target -> target != player
                        && target.m_6084_()
                        && !target.m_5833_()
                        && target.m_20280_(player) <= range * range
        );
    }

    private static List<LivingEntity> findHunterSeverTargets(ServerPlayer player) {
        Vec3 origin = player.m_146892_();
        Vec3 forward = player.m_20154_().m_82541_();
        Vec3 lateral = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_).m_82541_();
        // 6.25 is 2.5 squared, matching the box inflation.
        double rangeSqr = 6.25D;
        AABB bounds = player.m_20191_().m_82400_(2.5D);
        List<LivingEntity> targets = new ArrayList<>();

        for (LivingEntity entity : player.m_9236_().m_6443_(
                LivingEntity.class,
                bounds,
                target -> target.m_6084_() && target != player && target.m_20280_(player) <= rangeSqr
        )) {
            Vec3 targetCenter = entity.m_20191_().m_82399_();
            Vec3 relative = targetCenter.m_82546_(origin);
            double forwardDistance = relative.m_82526_(forward);
            // Only entities whose box centre lies 0 to 2.5 blocks ahead of the eye along the look
            // direction.
            if (forwardDistance < 0.0D || forwardDistance > 2.5D) {
                continue;
            }

            double lateralDistance = Math.abs(relative.m_82526_(lateral));
            if (lateralDistance > 1.25D) {
                continue;
            }

            targets.add(entity);
        }

        // Nearest first, by distance to the player.
        targets.sort((left, right) -> Double.compare(left.m_20280_(player), right.m_20280_(player)));
        return targets;
    }

    /**
     * Targets in a strip from 0 to 3 blocks ahead of a point at 55% of the player's height, within
     * lateralRange to either side. Only the 4.5-block box limits other distances. The result is
     * sorted nearest first.
     */
    private static List<LivingEntity> findPaladinRighteousCounterattackTargets(ServerPlayer player, double lateralRange) {
        Vec3 origin = player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.55D, 0.0D);
        Vec3 forward = player.m_20154_().m_82541_();
        Vec3 lateral = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_).m_82541_();
        AABB bounds = player.m_20191_().m_82400_(4.5D);
        List<LivingEntity> targets = new ArrayList<>();

        for (LivingEntity entity : player.m_9236_().m_6443_(
                LivingEntity.class,
                bounds,
                target -> target.m_6084_() && target != player
        )) {
            Vec3 targetCenter = entity.m_20191_().m_82399_();
            Vec3 relative = targetCenter.m_82546_(origin);
            double forwardDistance = relative.m_82526_(forward);
            if (forwardDistance < 0.0D || forwardDistance > 3.0D) {
                continue;
            }

            double lateralDistance = Math.abs(relative.m_82526_(lateral));
            if (lateralDistance > lateralRange) {
                continue;
            }

            targets.add(entity);
        }

        targets.sort((left, right) -> Double.compare(left.m_20280_(player), right.m_20280_(player)));
        return targets;
    }

    /**
     * Players in range include the caller. Missing health is summed, clamped at zero per player,
     * then halved and floored: 7 missing in total gives 3 pairs.
     */
    private static int getPaladinRighteousCounterattackMissingHealthPairs(ServerPlayer player, double playerRadius) {
        double radiusSqr = playerRadius * playerRadius;
        float totalMissingHealth = 0.0F;
        for (Player nearbyPlayer : player.m_9236_().m_6443_(
                Player.class,
                player.m_20191_().m_82400_(playerRadius),
                target -> target.m_6084_() && target.m_20280_(player) <= radiusSqr
        )) {
            totalMissingHealth += Math.max(0.0F, nearbyPlayer.m_21233_() - nearbyPlayer.m_21223_());
        }

        return (int) Math.floor(totalMissingHealth / 2.0F);
    }

    /**
     * 2 damage per pair, capped at 30, which is reached at 15 pairs. For example, 3 pairs give 6.
     */
    private static float getPaladinRighteousCounterattackDamage(int missingHealthPairs) {
        float damage = missingHealthPairs * 2.0F;
        return Math.min(30.0F, damage);
    }

    /**
     * Returns the hit closest to start along the segment, not the one nearest the owner, or null
     * if nothing is hit.
     */
    private static LivingEntity findFirstMageChainLightningTarget(ServerLevel level, ServerPlayer owner, Vec3 start, Vec3 end, Set<UUID> hitEntities) {
        List<LivingEntity> targets = findMageChainLightningTargetsAlongSegment(level, owner, start, end, hitEntities);
        return targets.isEmpty() ? null : targets.get(0);
    }

    /**
     * A segment shorter than 0.01 blocks hits nothing and returns an empty, unmodifiable list.
     */
    private static List<LivingEntity> findMageChainLightningTargetsAlongSegment(ServerLevel level, ServerPlayer owner, Vec3 start, Vec3 end, Set<UUID> hitEntities) {
        Vec3 segment = end.m_82546_(start);
        double segmentLengthSqr = segment.m_82556_();
        if (segmentLengthSqr < 0.0001D) {
            return List.of();
        }

        AABB bounds = new AABB(start, end).m_82400_(0.8D);
        List<Pair<Double, LivingEntity>> projectedTargets = new ArrayList<>();
        for (LivingEntity candidate : level.m_6443_(
                LivingEntity.class,
                bounds,
                entity -> entity.m_6084_() && entity != owner && !hitEntities.contains(entity.m_20148_())
        )) {
            Vec3 center = candidate.m_20191_().m_82399_();
            // The projection is clamped to 0..1, so entities beyond either end are measured
            // against that endpoint.
            double projection = Mth.m_14008_(center.m_82546_(start).m_82526_(segment) / segmentLengthSqr, 0.0D, 1.0D);
            Vec3 closest = start.m_82549_(segment.m_82490_(projection));
            double distanceSqr = closest.m_82557_(center);
            // Squared hit radius of 0.85 blocks around the segment.
            if (distanceSqr > 0.85D * 0.85D) {
                continue;
            }

            projectedTargets.add(Pair.of(projection, candidate));
        }

        // Results are ordered by position along the segment, from start to end.
        projectedTargets.sort((left, right) -> Double.compare(left.getFirst(), right.getFirst()));
        List<LivingEntity> targets = new ArrayList<>(projectedTargets.size());
        for (Pair<Double, LivingEntity> projectedTarget : projectedTargets) {
            targets.add(projectedTarget.getSecond());
        }
        return targets;
    }

    /**
     * Nearest unhit living entity within 4 blocks (16 squared) of the current target. The
     * comparison is strict, so a candidate exactly at the limit is skipped, and ties keep the
     * first one found. Returns null when none qualifies.
     */
    private static LivingEntity findMageChainLightningNearestBounceTarget(ServerLevel level, ServerPlayer owner, LivingEntity currentTarget, Set<UUID> hitEntities) {
        double bounceRangeSqr = 16.0D;
        LivingEntity nearest = null;
        double nearestDistance = bounceRangeSqr;
        for (LivingEntity candidate : level.m_6443_(
                LivingEntity.class,
                currentTarget.m_20191_().m_82400_(4.0D),
                entity -> entity.m_6084_()
                        && entity != owner
                        && entity != currentTarget
                        && !hitEntities.contains(entity.m_20148_())
        )) {
            double distance = candidate.m_20280_(currentTarget);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = candidate;
            }
        }
        return nearest;
    }

    /**
     * Picks a random living entity within 5 blocks of center for the next bounce, skipping the
     * owner, center itself and any UUID already in hitTargets. hitTargets is only read here.
     * Returns null when nothing qualifies.
     */
    private static LivingEntity findMageZappingStrikesBounceTarget(ServerLevel level, ServerPlayer owner, LivingEntity center, Set<UUID> hitTargets) {
        double searchRadiusSq = 25.0;
        List<LivingEntity> candidates = new ArrayList<>();
        for (LivingEntity candidate : level.m_6443_(LivingEntity.class, center.m_20191_().m_82400_(5.0), entity ->
                entity.m_6084_()
                        && entity != owner
                        && entity != center
                        && !hitTargets.contains(entity.m_20148_())
        )) {
            // The box query is a cube grown by 5.0; 25.0 is 5 squared, which trims corner hits to
            // a sphere.
            if (candidate.m_20280_(center) <= searchRadiusSq) {
                candidates.add(candidate);
            }
        }
        if (candidates.isEmpty()) {
            return null;
        }
        // Each candidate has an equal chance, drawn from the level's random source.
        return candidates.get(level.f_46441_.m_188503_(candidates.size()));
    }

    private static void applyHunterSeverFrightened(ServerPlayer player) {
        // Radius 10 blocks for 140 ticks, which is 7 seconds at 20 ticks per second.
        applyFrightenedAroundPlayer(player, 10.0, 140);
    }

    /**
     * Does nothing if the target already has FRIGHTENED, so it never refreshes or replaces an
     * existing fright.
     */
    public static void applyDisfiguredFrightened(LivingEntity source, Mob target) {
        if (MobAggroCompat.isImmune(target)) {
            return;
        }

        if (!target.m_21023_(LanvaLiaMod.FRIGHTENED.get())) {
            // The source and fear data are only written when the call reports the effect was
            // added.
            if (target.m_7292_(new MobEffectInstance(LanvaLiaMod.FRIGHTENED.get(), 100))) {
                // The source UUID is stored as two longs. Both halves must always be written
                // together, and these keys are shared with the Rend and area fright paths, so the
                // latest application sets the source.
                target.getPersistentData().m_128356_(HUNTER_FRIGHTENED_SOURCE_LEAST_TAG, source.m_20148_().getLeastSignificantBits());
                target.getPersistentData().m_128356_(HUNTER_FRIGHTENED_SOURCE_MOST_TAG, source.m_20148_().getMostSignificantBits());
                // The deadline is current game time plus 100, matching the effect's 100-tick
                // duration.
                target.getPersistentData().m_128356_(DISFIGURED_FRIGHTENED_UNTIL_TAG, target.m_9236_().m_46467_() + 100L);
                target.getPersistentData().m_128347_(DISFIGURED_FEAR_X_TAG, source.m_20185_());
                target.getPersistentData().m_128347_(DISFIGURED_FEAR_Z_TAG, source.m_20189_());
                target.m_6710_(null);
                target.m_21573_().m_26573_();
            }
        }
    }

    public static void applyRendFrightened(ServerPlayer player, LivingEntity target) {
        if (MobAggroCompat.isImmune(target)) {
            return;
        }
        target.m_7292_(new MobEffectInstance(LanvaLiaMod.FRIGHTENED.get(), 60, 0, false, true, true));
        MobEffectInstance applied = target.m_21124_(LanvaLiaMod.FRIGHTENED.get());
        // Proceeds only if the effect now present is exactly the one just added (amplifier 0, 60
        // ticks). A different existing FRIGHTENED instance is left without Rend tracking.
        if (applied == null || applied.m_19564_() != 0 || applied.m_19557_() != 60) {
            return;
        }

        // The deadline is current game time plus 60, matching the 60-tick duration applied above.
        target.getPersistentData().m_128356_(REND_FRIGHTENED_UNTIL_TAG, target.m_9236_().m_46467_() + 60L);
        if (target instanceof Mob mob) {
            mob.getPersistentData().m_128356_(HUNTER_FRIGHTENED_SOURCE_LEAST_TAG, player.m_20148_().getLeastSignificantBits());
            mob.getPersistentData().m_128356_(HUNTER_FRIGHTENED_SOURCE_MOST_TAG, player.m_20148_().getMostSignificantBits());
            mob.m_6710_(null);
            mob.m_21573_().m_26573_();
        }
    }

    public static void clearRendFrightened(LivingEntity target) {
        // The source is cleared and navigation stopped only when the call reports true. Otherwise
        // nothing else is touched.
        if (!target.m_21195_(LanvaLiaMod.FRIGHTENED.get())) {
            return;
        }
        if (target instanceof Mob mob) {
            clearFrightenedSource(mob);
            if (!MobAggroCompat.isImmune(mob)) {
                mob.m_21573_().m_26573_();
            }
        }
    }

    private static void applyFrightenedAroundPlayer(ServerPlayer player, double radius, int duration) {
        double radiusSq = radius * radius;
        // The cube query is narrowed by squared distance to a true sphere. Frightened-immune and
        // non-hostile mobs are excluded before any effect is applied.
        List<Mob> nearbyMobs = player.m_9236_().m_6443_(Mob.class, player.m_20191_().m_82400_(radius), entity ->
                entity.m_6084_() && isHostileMob(entity) && entity.m_20280_(player) <= radiusSq && !isFrightenedImmuneMob(entity)
        );
        // Each mob's stored source is overwritten with this player, even if an earlier fright came
        // from someone else.
        for (Mob mob : nearbyMobs) {
            mob.m_7292_(new MobEffectInstance(LanvaLiaMod.FRIGHTENED.get(), duration, 0, false, true, true));
            UUID playerUuid = player.m_20148_();
            mob.getPersistentData().m_128356_(HUNTER_FRIGHTENED_SOURCE_LEAST_TAG, playerUuid.getLeastSignificantBits());
            mob.getPersistentData().m_128356_(HUNTER_FRIGHTENED_SOURCE_MOST_TAG, playerUuid.getMostSignificantBits());
            mob.m_6710_(null);
            mob.m_21573_().m_26573_();
        }
    }

    /**
     * If the owner is offline or dead, nothing is rendered, nothing is damaged and no fire surface
     * is left.
     */
    private static void detonateMageFireball(ServerLevel level, UUID ownerId, Vec3 center, int skillIndex, int refundEnergy) {
        ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(ownerId);
        if (owner == null || !owner.m_6084_()) {
            return;
        }
        renderMageFireballOrb(level, center);
        renderMageFireballSurface(level, center);
        float abilityScale = (float) PlayerClassState.getAbilityPowerMultiplier(owner);
        Vec3 hellsPullPoint = owner.m_20182_().m_82549_(getHorizontalLook(owner).m_82490_(MAGE_HELLS_PULL_DISTANCE));
        boolean hellsPullActive = isMageBattlemageHellsPullActive(owner);
        // A 10x10x10 box around center, filtered to a sphere of radius 5 (25 squared).
        for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(center.f_82479_ - 5.0, center.f_82480_ - 5.0, center.f_82481_ - 5.0, center.f_82479_ + 5.0, center.f_82480_ + 5.0, center.f_82481_ + 5.0), entity ->
                entity != owner && entity.m_6084_() && entity.m_20238_(center) <= 25.0
        )) {
            // Bonus is 15% of the target's m_21233_ value, capped at 15. For example, 40 gives 6,
            // so 18 before scaling; 100 or more gives the cap, so 27.
            float bonusDamage = Math.min(15.0F, target.m_21233_() * 0.15F);
            float damage = (12.0F + bonusDamage) * abilityScale;
            hurtWithMageSkill(owner, target, damage, skillIndex, refundEnergy);
            target.m_20254_(5);
            if (hellsPullActive) {
                target.m_6021_(hellsPullPoint.f_82479_, hellsPullPoint.f_82480_, hellsPullPoint.f_82481_);
            } else {
                target.m_147240_(2.3, center.f_82479_ - target.m_20185_(), center.f_82481_ - target.m_20189_());
            }
        }
        // Checked again after the damage loop; the fire surface is only registered while the owner
        // is still alive.
        if (owner.m_6084_()) {
            ACTIVE_MAGE_FIRE_SURFACES.add(new MageFireSurface(level, ownerId, center));
        }
    }

    private static void spawnWarlockCurseParticles(ServerLevel level, LivingEntity target) {
        level.m_8767_(WARLOCK_CURSE_PARTICLE, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), 24, target.m_20205_() * 0.55, target.m_20206_() * 0.45, target.m_20205_() * 0.55, 0.04D);
    }

    private static LivingEntity findLivingEntity(ServerLevel level, UUID entityId) {
        if (level.m_8791_(entityId) instanceof LivingEntity living) {
            return living;
        }
        return null;
    }

    private static void spawnMageVoidParticles(ServerLevel level, ServerPlayer player) {
        level.m_8767_(MAGE_VOID_PARTICLE, player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.55, player.m_20189_(), 8, player.m_20205_() * 0.4, player.m_20206_() * 0.45, player.m_20205_() * 0.4, 0.01D);
    }

    private static void renderSappingRootTrail(ServerLevel level, Vec3 from, Vec3 to) {
        Vec3 delta = to.m_82546_(from);
        double distance = delta.m_82553_();
        // A near-zero span cannot be normalised into a usable step, so a single particle pair is
        // drawn at the start instead.
        if (distance < 0.0001D) {
            level.m_8767_(DRUID_SAPPING_ROOT_GREEN_PARTICLE, from.f_82479_, from.f_82480_, from.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0.0D);
            level.m_8767_(DRUID_SAPPING_ROOT_PINK_PARTICLE, from.f_82479_, from.f_82480_, from.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0.0D);
            return;
        }
        Vec3 step = delta.m_82541_().m_82490_(0.25D);
        // Points are spaced 0.25 apart and the loop is inclusive, giving segments + 1 points. A
        // span of 1.0 gives 5 points ending exactly at the end; 1.1 gives 6, with the last one
        // 0.15 past the end.
        int segments = Math.max(1, (int) Math.ceil(distance / 0.25D));
        Vec3 point = from;
        for (int i = 0; i <= segments; i++) {
            level.m_8767_(DRUID_SAPPING_ROOT_GREEN_PARTICLE, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.03D, 0.03D, 0.03D, 0.0D);
            level.m_8767_(DRUID_SAPPING_ROOT_PINK_PARTICLE, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.03D, 0.03D, 0.03D, 0.0D);
            point = point.m_82549_(step);
        }
    }

    private static void renderSappingRootCluster(ServerLevel level, Vec3 center) {
        for (int i = 0; i < 16; i++) {
            double angle = (Math.PI * 2.0 * i) / 16.0;
            // Radii cycle through 0.55, 0.67 and 0.79, and heights alternate between 0.08 and
            // 0.18, so the ring looks uneven.
            double radius = 0.55 + i % 3 * 0.12;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            double y = center.f_82480_ + 0.08 + i % 2 * 0.10;
            level.m_8767_(DRUID_SAPPING_ROOT_GREEN_PARTICLE, x, y, z, 1, 0.02D, 0.02D, 0.02D, 0.0D);
            level.m_8767_(DRUID_SAPPING_ROOT_PINK_PARTICLE, x, y, z, 1, 0.02D, 0.02D, 0.02D, 0.0D);
        }
    }

    private static void renderThornyBloomParticles(ServerLevel level, Vec3 center, double radius) {
        double y = center.f_82480_;
        // At least 18 points; larger circles get about 14 per block of radius, so radius 2 gives
        // 28.
        int points = Math.max(18, (int) Math.ceil(radius * 14.0));
        for (int i = 0; i < points; i++) {
            double angle = Math.PI * 2.0 * i / points;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            level.m_8767_(DRUID_THORNY_BLOOM_PARTICLE, x, y, z, 1, 0.03D, 0.02D, 0.03D, 0.0D);
        }
    }

    private static void renderNoxiousFumesCloud(ServerLevel level, Vec3 center, int age) {
        for (int layer = 0; layer < 4; layer++) {
            double y = center.f_82480_ + 0.20 + layer * 0.75;
            // Layers sit at +0.20, +0.95, +1.70 and +2.45, with radii 2.5, 2.28, 2.06 and 1.84
            // (35, 32, 29 and 26 points).
            double layerRadius = 2.5 - layer * 0.22;
            int points = Math.max(12, (int) Math.ceil(layerRadius * 14.0));
            for (int i = 0; i < points; i++) {
                double angle = (Math.PI * 2.0 * i / points) + age * 0.08 + layer * 0.35;
                double swirlOffset = (i + age + layer) % 3 * 0.08;
                // The swirl wobble is floored at 0.45 so points never collapse onto the centre.
                double radius = Math.max(0.45, layerRadius - swirlOffset);
                double x = center.f_82479_ + Math.cos(angle) * radius;
                double z = center.f_82481_ + Math.sin(angle) * radius;
                level.m_8767_(DRUID_NOXIOUS_FUMES_PARTICLE, x, y, z, 1, 0.05D, 0.05D, 0.05D, 0.0D);
            }
        }
        level.m_8767_(DRUID_NOXIOUS_FUMES_PARTICLE, center.f_82479_, center.f_82480_ + 1.25, center.f_82481_, 6, 0.9D, 1.1D, 0.9D, 0.0D);
    }

    private static void renderDruidDownpour(ServerLevel level, Vec3 center, int age) {
        Vec3 cloudCenter = center.m_82520_(0.0, 2.6, 0.0);
        for (int ring = 0; ring < 3; ring++) {
            // Rings have radius 0.80, 1.25 and 1.70 with 10, 14 and 18 points, 2.6 above center.
            double radius = 0.80 + ring * 0.45;
            int points = 10 + ring * 4;
            for (int i = 0; i < points; i++) {
                double angle = (Math.PI * 2.0 * i / points) + age * 0.04 + ring * 0.25;
                double x = cloudCenter.f_82479_ + Math.cos(angle) * radius;
                double z = cloudCenter.f_82481_ + Math.sin(angle) * radius;
                double y = cloudCenter.f_82480_ + (i + ring) % 3 * 0.08;
                level.m_8767_(DRUID_DOWNPOUR_CLOUD_PARTICLE, x, y, z, 1, 0.04D, 0.03D, 0.04D, 0.0D);
            }
        }
        level.m_8767_(DRUID_DOWNPOUR_CLOUD_PARTICLE, cloudCenter.f_82479_, cloudCenter.f_82480_, cloudCenter.f_82481_, 6, 0.60D, 0.18D, 0.60D, 0.0D);
        for (int rain = 0; rain < 18; rain++) {
            // Rain starts 3.5 to 4.0 above center, spread over a 4x4 square.
            double x = center.f_82479_ + Mth.m_216263_(level.f_46441_, -2.0, 2.0);
            double z = center.f_82481_ + Mth.m_216263_(level.f_46441_, -2.0, 2.0);
            double y = center.f_82480_ + 4.0 - Mth.m_216263_(level.f_46441_, 0.0, 0.5);
            level.m_8767_(ParticleTypes.f_123761_, x, y, z, 1, 0.02D, 0.12D, 0.02D, 0.0D);
        }
    }

    private static void renderFlashFloodDownpour(ServerLevel level, Vec3 center, int age) {
        renderDruidDownpour(level, center, age);

        Vec3 cloudCenter = center.m_82520_(0.0, 2.6, 0.0);
        for (int rain = 0; rain < 24; rain++) {
            double x = center.f_82479_ + Mth.m_216263_(level.f_46441_, -2.0, 2.0);
            double z = center.f_82481_ + Mth.m_216263_(level.f_46441_, -2.0, 2.0);
            double y = center.f_82480_ + 4.0 - Mth.m_216263_(level.f_46441_, 0.0, 0.5);
            level.m_8767_(ParticleTypes.f_123761_, x, y, z, 1, 0.02D, 0.20D, 0.02D, 0.0D);
        }

        // A streak every 12 ticks starting at age 12; age 0 never strikes.
        if (age > 0 && age % 12 == 0) {
            Vec3 strike = new Vec3(
                    center.f_82479_ + Mth.m_216263_(level.f_46441_, -2.0, 2.0),
                    center.f_82480_,
                    center.f_82481_ + Mth.m_216263_(level.f_46441_, -2.0, 2.0)
            );
            renderFlashFloodLightningStreak(level, cloudCenter, strike);
        }
    }

    private static void renderFlashFloodLightningStreak(ServerLevel level, Vec3 cloudCenter, Vec3 strikePoint) {
        Vec3 start = cloudCenter.m_82520_(0.0, -0.20, 0.0);
        Vec3 delta = strikePoint.m_82546_(start);
        double distance = delta.m_82553_();
        if (distance < 0.0001D) {
            return;
        }
        Vec3 step = delta.m_82541_().m_82490_(0.30D);
        int points = Math.max(1, (int) Math.ceil(distance / 0.30D));
        for (int i = 0; i <= points; i++) {
            // Each point is measured from start rather than accumulated, so the end of the streak
            // does not drift.
            Vec3 point = start.m_82549_(step.m_82490_(i));
            level.m_8767_(ParticleTypes.f_175830_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.03D, 0.03D, 0.03D, 0.0D);
        }
    }

    private static void spawnVisualLightning(ServerLevel level, Vec3 position) {
        LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
        if (bolt == null) {
            return;
        }
        bolt.m_20874_(true);
        bolt.m_6027_(position.f_82479_, position.f_82480_, position.f_82481_);
        level.m_7967_(bolt);
    }

    private static void renderRootsOfFuryRing(ServerLevel level, Vec3 center) {
        double radius = 8.0;
        int points = 48;
        double y = center.f_82480_ + 0.10;
        for (int i = 0; i < points; i++) {
            double angle = (Math.PI * 2.0 * i) / points;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            level.m_8767_(DRUID_SAPPING_ROOT_GREEN_PARTICLE, x, y, z, 1, 0.03D, 0.03D, 0.03D, 0.0D);
        }
    }

    private static void renderRootsOfFuryBrushSpiral(ServerLevel level, BlockPos basePos, int age) {
        double centerX = basePos.m_123341_() + 0.5;
        double centerZ = basePos.m_123343_() + 0.5;
        double baseY = basePos.m_123342_() + 0.05;
        double rotation = age * 0.16;
        int points = 10;
        // The loop is inclusive, giving 11 points that rise 2 blocks over 1.25 turns, with the
        // radius widening from 0.08 to 0.28.
        for (int i = 0; i <= points; i++) {
            double t = (double) i / points;
            double angle = rotation + t * Math.PI * 2.5;
            double radius = 0.08 + t * 0.20;
            double x = centerX + Math.cos(angle) * radius;
            double y = baseY + t * 2.0;
            double z = centerZ + Math.sin(angle) * radius;
            level.m_8767_(DRUID_SAPPING_ROOT_GREEN_PARTICLE, x, y, z, 1, 0.01D, 0.01D, 0.01D, 0.0D);
        }
    }

    private static final class SappingRootProjectile {
        private final ServerLevel level;
        private final UUID ownerId;
        private final float damagePerPulse;
        private final DruidSappingRootAugmentMode augmentMode;
        private Vec3 position;
        private Vec3 velocity;
        private int age;

        private SappingRootProjectile(ServerLevel level, UUID ownerId, Vec3 position, Vec3 velocity,
                                      float damagePerPulse, DruidSappingRootAugmentMode augmentMode) {
            this.level = level;
            this.ownerId = ownerId;
            this.position = position;
            this.velocity = velocity;
            this.damagePerPulse = damagePerPulse;
            this.augmentMode = augmentMode;
        }

        // Returns false once the projectile has landed, expired or lost its owner.
        private boolean tick(ServerLevel level) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(ownerId);
            // An offline or dead owner ends the projectile without leaving a zone.
            if (owner == null || !owner.m_6084_()) {
                return false;
            }
            Vec3 start = position;
            velocity = velocity.m_82520_(0.0, -0.14D, 0.0);
            Vec3 end = start.m_82549_(velocity);
            renderSappingRootTrail(level, start, end);
            BlockHitResult blockHit = level.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
            if (blockHit.m_6662_() != HitResult.Type.MISS) {
                Direction face = blockHit.m_82434_();
                // The impact point is moved 0.05 along the hit face's direction components so the
                // zone sits just off the surface.
                Vec3 impactPoint = blockHit.m_82450_().m_82520_(face.m_122429_() * 0.05D, face.m_122430_() * 0.05D, face.m_122431_() * 0.05D);
                ACTIVE_SAPPING_ROOT_ZONES.add(new SappingRootZone(level, ownerId, impactPoint, damagePerPulse, augmentMode));
                return false;
            }

            position = end;
            age++;
            // After 30 ticks in flight, a zone is left wherever the projectile is, even in
            // mid-air.
            if (age >= 30) {
                ACTIVE_SAPPING_ROOT_ZONES.add(new SappingRootZone(level, ownerId, position, damagePerPulse, augmentMode));
                return false;
            }
            return true;
        }
    }

    private static ServerLevel level(ServerPlayer player) {
        return player.m_284548_();
    }

    private static final class RogueDeceiveDecoy {
        private final ServerLevel level;
        private final UUID ownerId;
        private final UUID decoyId;
        private final Vec3 direction;
        private final long expiresAt;
        private final Set<UUID> targetedMobIds = new HashSet<>();
        private UUID forcedOwnerTargetId;

        private RogueDeceiveDecoy(ServerLevel level, UUID ownerId, UUID decoyId, Vec3 direction, long expiresAt) {
            this.level = level;
            this.ownerId = ownerId;
            this.decoyId = decoyId;
            this.direction = direction;
            this.expiresAt = expiresAt;
        }

        /**
         * Returns null when the entity is not loaded, is not a FakePlayer, or is dead. Both tick
         * and remove treat null as the decoy being gone.
         */
        private FakePlayer getDecoy(Level level) {
            if (level instanceof ServerLevel serverLevel && serverLevel.m_8791_(this.decoyId) instanceof FakePlayer decoy && decoy.m_6084_()) {
                return decoy;
            }
            return null;
        }

        /**
         * forcedOwnerTargetId holds a single mob, so forcing a new mob hands the previous one back
         * to normal decoy handling.
         */
        private boolean isForcedOwnerTarget(Mob mob) {
            return mob.m_20148_().equals(this.forcedOwnerTargetId);
        }

        /**
         * Immune mobs never become the forced target. The forced mob is dropped from
         * targetedMobIds so that remove will not clear its target on the owner.
         */
        private void forceOwnerTarget(Mob mob, ServerPlayer owner) {
            if (MobAggroCompat.isImmune(mob)) {
                return;
            }
            this.forcedOwnerTargetId = mob.m_20148_();
            this.targetedMobIds.remove(mob.m_20148_());
            mob.m_6710_(owner);
            mob.m_6703_(owner);
        }

        /**
         * Returning false means the effect is finished, and every false path here has already
         * called remove. Expiry is checked before the five-tick cadence, so the expiry tick is
         * never skipped.
         */
        private boolean tick(ServerLevel level) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(this.ownerId);
            FakePlayer decoy = this.getDecoy(level);
            if (owner == null || !owner.m_6084_() || decoy == null || !isRogueTricksterDeceiveActive(owner)) {
                this.remove(level, false);
                return false;
            }

            decoy.m_6858_(true);
            // Walks the decoy along the stored direction at 0.18 per tick while keeping its
            // current vertical velocity. For example, a direction of (1, 0, 0) moves it 3.6 blocks
            // every 20 ticks.
            decoy.m_20334_(this.direction.f_82479_ * 0.18, decoy.m_20184_().f_82480_, this.direction.f_82481_ * 0.18);
            decoy.m_20242_(false);

            long gameTime = level.m_46467_();
            if (gameTime >= this.expiresAt) {
                this.remove(level, true);
                return false;
            }
            // Mobs are retargeted only when game time is a multiple of 5, which is four passes per
            // 20 ticks.
            if (gameTime % 5L != 0L) {
                return true;
            }

            List<Mob> mobs = level.m_6443_(
                    Mob.class,
                    decoy.m_20191_().m_82400_(64.0),
                    ClassAbilitySystem::isEligiblePlayerDecoyTarget
            );
            for (Mob mob : mobs) {
                // A forced mob is held on the owner on every pass, and its target is set again
                // only if it has drifted.
                if (this.isForcedOwnerTarget(mob)) {
                    this.targetedMobIds.remove(mob.m_20148_());
                    if (mob.m_5448_() != owner) {
                        mob.m_6710_(owner);
                        mob.m_6703_(owner);
                    }
                    continue;
                }

                LivingEntity currentTarget = mob.m_5448_();
                // The owner takes a mob back only when the owner is not HIDDEN, the mob is idle or
                // on the decoy, the owner is within the mob's follow range, and the owner is
                // strictly closer than the decoy. On a tie the mob stays on the decoy.
                if (!owner.m_21023_(LanvaLiaMod.HIDDEN.get())
                        && (currentTarget == null || currentTarget == decoy)
                        && mob.m_20270_(owner) <= getMobFollowRange(mob)
                        && mob.m_20280_(owner) < mob.m_20280_(decoy)) {
                    this.targetedMobIds.remove(mob.m_20148_());
                    mob.m_6710_(owner);
                    mob.m_6703_(owner);
                    continue;
                }

                // A mob busy with any other target is left alone and dropped from tracking.
                if (currentTarget != null && currentTarget != decoy) {
                    this.targetedMobIds.remove(mob.m_20148_());
                    continue;
                }

                // A mob that no longer qualifies is released only if it was on the decoy. Idle
                // mobs stay idle.
                if (!shouldMobTargetRogueDeceiveDecoy(level, mob, decoy)) {
                    if (currentTarget == decoy) {
                        this.targetedMobIds.remove(mob.m_20148_());
                        mob.m_6710_(null);
                        mob.m_21561_(false);
                        mob.m_21573_().m_26573_();
                    }
                    continue;
                }

                // The mob is recorded before it is targeted, so remove can release it later.
                this.targetedMobIds.add(mob.m_20148_());
                if (currentTarget != decoy) {
                    targetPlayerDecoy(mob, decoy);
                }
            }
            return true;
        }

        /**
         * This runs on every end path, early or expired. The owner loses HIDDEN and its persistent
         * override key either way, and the poof shows only on expiry. Only tracked mobs still
         * aimed at the decoy lose their target. The removal is announced before the entity is
         * discarded.
         */
        private void remove(ServerLevel level, boolean poof) {
            FakePlayer decoy = this.getDecoy(level);
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(this.ownerId);
            if (owner != null) {
                owner.m_21195_(LanvaLiaMod.HIDDEN.get());
                owner.getPersistentData().m_128473_(ROGUE_DECEIVE_HIDDEN_OVERRIDE_UNTIL_TAG);
            }
            if (poof && decoy != null) {
                spawnMageProjectionPoof(level, decoy.m_20182_());
            }
            for (UUID mobId : Set.copyOf(this.targetedMobIds)) {
                if (level.m_8791_(mobId) instanceof Mob mob && !MobAggroCompat.isImmune(mob) && mob.m_5448_() == decoy) {
                    mob.m_6710_(null);
                    mob.m_21561_(false);
                    mob.m_21573_().m_26573_();
                }
            }
            this.targetedMobIds.clear();
            if (decoy != null) {
                announcePlayerDecoyRemoval(level, decoy);
                level.m_143261_(decoy, Entity.RemovalReason.DISCARDED);
            }
        }
    }

    private static final class RogueShadowSubstitutionDecoy {
        private final ServerLevel level;
        private final UUID ownerId;
        private final UUID decoyId;
        private final long expiresAt;
        private final Set<UUID> targetedMobIds = new HashSet<>();

        private RogueShadowSubstitutionDecoy(ServerLevel level, UUID ownerId, UUID decoyId, long expiresAt) {
            this.level = level;
            this.ownerId = ownerId;
            this.decoyId = decoyId;
            this.expiresAt = expiresAt;
        }

        private FakePlayer getDecoy(Level level) {
            if (level instanceof ServerLevel serverLevel && serverLevel.m_8791_(this.decoyId) instanceof FakePlayer decoy && decoy.m_6084_()) {
                return decoy;
            }
            return null;
        }

        private boolean tick(ServerLevel level) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(this.ownerId);
            FakePlayer decoy = this.getDecoy(level);
            if (owner == null || !owner.m_6084_() || decoy == null || !isRogueTricksterShadowSubstitutionActive(owner)) {
                this.remove(level, false);
                return false;
            }

            // The decoy is pinned horizontally, and only its vertical velocity is kept.
            decoy.m_20334_(0.0, decoy.m_20184_().f_82480_, 0.0);
            decoy.m_20242_(false);

            long gameTime = level.m_46467_();
            if (gameTime >= this.expiresAt) {
                this.remove(level, true);
                return false;
            }
            if (gameTime % 5L != 0L) {
                return true;
            }

            List<Mob> mobs = level.m_6443_(
                    Mob.class,
                    decoy.m_20191_().m_82400_(64.0),
                    ClassAbilitySystem::isEligiblePlayerDecoyTarget
            );
            for (Mob mob : mobs) {
                LivingEntity currentTarget = mob.m_5448_();
                // Unlike the deceive decoy, this one also pulls mobs that are already hunting the
                // owner. Only mobs on a third target are skipped.
                if (currentTarget != null && currentTarget != owner && currentTarget != decoy) {
                    this.targetedMobIds.remove(mob.m_20148_());
                    continue;
                }

                if (!shouldMobTargetRogueDeceiveDecoy(level, mob, decoy)) {
                    if (currentTarget == decoy) {
                        this.targetedMobIds.remove(mob.m_20148_());
                        mob.m_6710_(null);
                        mob.m_21561_(false);
                        mob.m_21573_().m_26573_();
                    }
                    continue;
                }

                this.targetedMobIds.add(mob.m_20148_());
                if (currentTarget != decoy) {
                    targetPlayerDecoy(mob, decoy);
                }
            }
            return true;
        }

        /**
         * Same teardown as the deceive decoy, but with no owner state to clear.
         */
        private void remove(ServerLevel level, boolean poof) {
            FakePlayer decoy = this.getDecoy(level);
            if (poof && decoy != null) {
                spawnMageProjectionPoof(level, decoy.m_20182_());
            }
            for (UUID mobId : Set.copyOf(this.targetedMobIds)) {
                if (level.m_8791_(mobId) instanceof Mob mob && !MobAggroCompat.isImmune(mob) && mob.m_5448_() == decoy) {
                    mob.m_6710_(null);
                    mob.m_21561_(false);
                    mob.m_21573_().m_26573_();
                }
            }
            this.targetedMobIds.clear();
            if (decoy != null) {
                announcePlayerDecoyRemoval(level, decoy);
                level.m_143261_(decoy, Entity.RemovalReason.DISCARDED);
            }
        }
    }

    private static final class MageProjectionDecoy {
        private final ServerLevel level;
        private final UUID ownerId;
        private final UUID decoyId;
        private final long expiresAt;
        private final Set<UUID> trickedMobIds = new HashSet<>();

        private MageProjectionDecoy(ServerLevel level, UUID ownerId, UUID decoyId, long expiresAt) {
            this.level = level;
            this.ownerId = ownerId;
            this.decoyId = decoyId;
            this.expiresAt = expiresAt;
        }

        private FakePlayer getDecoy(Level level) {
            if (level instanceof ServerLevel serverLevel && serverLevel.m_8791_(this.decoyId) instanceof FakePlayer decoy && decoy.m_6084_()) {
                return decoy;
            }
            return null;
        }

        private boolean tick(ServerLevel level) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(this.ownerId);
            FakePlayer decoy = this.getDecoy(level);
            if (owner == null || !owner.m_6084_() || decoy == null) {
                this.remove(level, false);
                return false;
            }

            // The projection ends at once, without a poof, if the owner changes class, is below
            // class level 3, or the projection is no longer active.
            if (PlayerClassState.getSelectedClass(owner) != PlayerClass.MAGE
                    || PlayerClassState.getClassLevel(owner) < 3
                    || !isMageConjurerProjectionActive(owner)) {
                this.remove(level, false);
                return false;
            }

            decoy.m_20334_(0.0, decoy.m_20184_().f_82480_, 0.0);
            decoy.m_20242_(false);

            long gameTime = level.m_46467_();
            if (gameTime >= this.expiresAt) {
                this.remove(level, true);
                return false;
            }

            if (gameTime % 5L != 0L) {
                return true;
            }

            // The search reaches 32 blocks, half the reach of the rogue decoys. Aggro-immune mobs
            // are filtered out before the preference check.
            List<Mob> mobs = level.m_6443_(
                    Mob.class,
                    decoy.m_20191_().m_82400_(32.0),
                    mob -> isEligiblePlayerDecoyTarget(mob) && !isMageProjectionAggroImmuneMob(mob)
            );
            for (Mob mob : mobs) {
                if (!shouldMobPreferMageProjectionDecoy(mob, owner, decoy)) {
                    continue;
                }
                if (mob.m_5448_() != decoy) {
                    targetPlayerDecoy(mob, decoy);
                }
                // The set is only ever added to, so a mob that later lost interest still counts
                // for the suppression applied on expiry.
                this.trickedMobIds.add(mob.m_20148_());
            }
            return true;
        }

        /**
         * Suppression is applied only on natural expiry. An early end neither poofs nor
         * suppresses, and mob targets are not reset here.
         */
        private void remove(ServerLevel level, boolean poof) {
            FakePlayer decoy = this.getDecoy(level);
            if (poof && decoy != null) {
                spawnMageProjectionPoof(level, decoy.m_20182_());
                applyMageProjectionAggroSuppression(level, this.ownerId, this.trickedMobIds);
            }
            if (decoy != null) {
                announcePlayerDecoyRemoval(level, decoy);
                level.m_143261_(decoy, Entity.RemovalReason.DISCARDED);
            }
        }
    }

    private static final class MageFireballProjectile {
        private final ServerLevel level;
        private final UUID ownerId;
        private final int skillSlot;
        private final int refundEnergy;
        private Vec3 position;
        private Vec3 velocity;
        private int age;

        private MageFireballProjectile(ServerLevel level, UUID ownerId, Vec3 position, Vec3 velocity, int skillSlot, int refundEnergy) {
            this.level = level;
            this.ownerId = ownerId;
            this.position = position;
            this.velocity = velocity;
            this.skillSlot = skillSlot;
            this.refundEnergy = refundEnergy;
        }

        /**
         * If the owner is offline or dead, the fireball is dropped without detonating.
         */
        private boolean tick(ServerLevel level) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(this.ownerId);
            if (owner == null || !owner.m_6084_()) {
                return false;
            }

            Vec3 previous = this.position;
            // Gravity of 0.055 is added before each move, so even the first step curves down.
            // Starting with no vertical speed, the fireball has dropped 0.055 after one tick and
            // 0.165 after two.
            this.velocity = this.velocity.m_82520_(0.0, -0.055, 0.0);
            Vec3 next = previous.m_82549_(this.velocity);
            renderMageFireballTrail(level, previous, next);
            renderMageFireballOrb(level, next);
            // The segment from previous to next is swept so a fast fireball cannot step past a
            // wall. It checks block colliders only and ignores fluids, and detonation happens at
            // the hit point rather than at next.
            BlockHitResult hitResult = level.m_45547_(new ClipContext(previous, next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
            if (hitResult.m_6662_() != HitResult.Type.MISS) {
                detonateMageFireball(level, this.ownerId, hitResult.m_82450_(), this.skillSlot, this.refundEnergy);
                return false;
            }

            this.position = next;
            this.age++;
            // After 40 moves the fireball bursts wherever it is.
            if (this.age >= 40) {
                detonateMageFireball(level, this.ownerId, this.position, this.skillSlot, this.refundEnergy);
                return false;
            }
            return true;
        }
    }

    private static final class MageChainLightningCast {
        private final ServerLevel level;
        private final UUID ownerId;
        private final Set<UUID> hitEntities = new HashSet<>();
        private final boolean piercing;
        private final int refundEnergy;
        private Vec3 position;
        private Vec3 velocity;
        private LivingEntity activeTarget;
        /**
         * This is the travel budget for the whole cast, shared across bounces. It is never reset
         * when a new target is picked.
         */
        private double remainingDistance = 16.0;
        private int age;
        private int hitsLanded;

        private MageChainLightningCast(ServerLevel level, UUID ownerId, Vec3 position, Vec3 velocity, boolean piercing, int refundEnergy) {
            this.level = level;
            this.ownerId = ownerId;
            this.position = position;
            this.velocity = velocity;
            this.piercing = piercing;
            this.refundEnergy = refundEnergy;
        }

        private boolean tick(ServerLevel level) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(this.ownerId);
            if (owner == null || !owner.m_6084_()) {
                return false;
            }

            Vec3 previous = this.position;
            Vec3 next;
            if (this.activeTarget != null && this.activeTarget.m_6084_()) {
                Vec3 targetPoint = this.activeTarget.m_20191_().m_82399_();
                Vec3 toTarget = targetPoint.m_82546_(previous);
                double distanceToTarget = toTarget.m_82553_();
                // The bolt is already at the target centre; snapping avoids normalising a
                // near-zero vector.
                if (distanceToTarget < 0.0001) {
                    next = targetPoint;
                } else {
                    Vec3 direction = toTarget.m_82541_();
                    this.velocity = direction.m_82490_(1.45);
                    // Each step is at most 1.45 and never passes the target centre.
                    next = previous.m_82549_(direction.m_82490_(Math.min(1.45, distanceToTarget)));
                }
            } else {
                double stepDistance = Math.min(1.45, this.remainingDistance);
                next = previous.m_82549_(this.velocity.m_82541_().m_82490_(stepDistance));
            }

            renderMageChainLightningTrail(level, previous, next);
            this.position = next;
            this.age++;
            // Homing steps spend the budget as well. The jump onto a struck target's centre in the
            // bounce path does not.
            this.remainingDistance = Math.max(0.0, this.remainingDistance - previous.m_82554_(next));
            if (this.piercing) {
                List<LivingEntity> struckTargets = findMageChainLightningTargetsAlongSegment(level, owner, previous, next, this.hitEntities);
                for (LivingEntity struckTarget : struckTargets) {
                    this.hitEntities.add(struckTarget.m_20148_());
                    // Example: if m_21230_ gives 4 and two hits have already landed, damage is 4 +
                    // (4 / 2) * 3 + 2 = 12.
                    float damage = 4.0F + (struckTarget.m_21230_() / 2) * 3.0F + this.hitsLanded * 1.0F;
                    hurtWithMageSkill(owner, struckTarget, damage, 3, this.refundEnergy);
                    this.hitsLanded++;
                    // The sixth landed hit ends the cast, even partway through a segment.
                    if (this.hitsLanded > 5) {
                        return false;
                    }
                }
                // A piercing bolt never bounces. It runs until 60 ticks pass or the 16-block
                // budget is spent, which takes about 12 full steps of 1.45.
                return this.age < 60 && !(this.remainingDistance <= 0.0);
            }

            // A strike counts when the bolt is within 0.5 of the active target's centre. Otherwise
            // the segment is scanned for the first fresh target, and hitEntities keeps anything
            // from being struck twice.
            LivingEntity struckTarget = this.activeTarget != null
                    && this.activeTarget.m_6084_()
                    && next.m_82557_(this.activeTarget.m_20191_().m_82399_()) <= 0.5
                    ? this.activeTarget
                    : findFirstMageChainLightningTarget(level, owner, previous, next, this.hitEntities);
            if (struckTarget != null) {
                this.hitEntities.add(struckTarget.m_20148_());
                float damage = 4.0F + (struckTarget.m_21230_() / 2) * 3.0F + this.hitsLanded * 1.0F;
                hurtWithMageSkill(owner, struckTarget, damage, 3, this.refundEnergy);
                this.hitsLanded++;
                if (this.hitsLanded > 5) {
                    return false;
                }

                LivingEntity bounceTarget = findMageChainLightningNearestBounceTarget(level, owner, struckTarget, this.hitEntities);
                if (bounceTarget == null) {
                    // If no fresh bounce target exists, the chain ends after this hit.
                    return false;
                }
                this.activeTarget = bounceTarget;
                // The next tick starts from the struck entity's centre. Returning true here skips
                // this tick's age and budget check.
                this.position = struckTarget.m_20191_().m_82399_();
                return true;
            }

            return this.age < 60 && !(this.remainingDistance <= 0.0);
        }
    }

    private static final class MageMagicMissile {
        private final ServerLevel level;
        private final UUID ownerId;
        private final UUID targetId;
        private final int refundEnergy;
        private Vec3 position;
        private int age;

        private MageMagicMissile(ServerLevel level, UUID ownerId, UUID targetId, Vec3 position, int refundEnergy) {
            this.level = level;
            this.ownerId = ownerId;
            this.targetId = targetId;
            this.position = position;
            this.refundEnergy = refundEnergy;
        }

        private boolean tick(ServerLevel level) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(this.ownerId);
            if (owner == null || !owner.m_6084_()) {
                return false;
            }

            // The missile fizzles with no effect if its target is not loaded, is dead, or no
            // longer counts as hostile.
            if (!(level.m_8791_(this.targetId) instanceof Mob target) || !target.m_6084_() || !isHostileMob(target)) {
                return false;
            }

            Vec3 previous = this.position;
            Vec3 targetPoint = target.m_20191_().m_82399_();
            Vec3 toTarget = targetPoint.m_82546_(previous);
            double distanceToTarget = toTarget.m_82553_();
            Vec3 next;
            if (distanceToTarget < 0.0001) {
                next = targetPoint;
            } else {
                // The missile steps at most 0.85 toward the target's current centre, so it follows
                // a moving target. Its 40-tick life covers at most 34 blocks.
                next = previous.m_82549_(toTarget.m_82541_().m_82490_(Math.min(0.85, distanceToTarget)));
            }
            renderMageMagicMissileTrail(level, previous, next);
            this.position = next;
            this.age++;

            // A hit deals a fixed 7 damage with skill slot 0 and ends the missile.
            if (next.m_82557_(targetPoint) <= 0.25) {
                hurtWithMageSkill(owner, target, 7.0F, 0, this.refundEnergy);
                return false;
            }

            return this.age < 40;
        }
    }

    /**
     * A falling splinter stepped by hand each tick; it detonates when it hits a block or when its
     * lifetime runs out.
     */
    private static final class MageMagmaFlareSplinterProjectile {
        private final ServerLevel level;
        private final UUID ownerId;
        private final float damage;
        private final int refundEnergy;
        private Vec3 position;
        private Vec3 velocity;
        private int age;

        private MageMagmaFlareSplinterProjectile(ServerLevel level, UUID ownerId, Vec3 position, Vec3 velocity, float damage, int refundEnergy) {
            this.level = level;
            this.ownerId = ownerId;
            this.position = position;
            this.velocity = velocity;
            this.damage = damage;
            this.refundEnergy = refundEnergy;
        }

        /**
         * Returns false once the splinter is finished. If the owner lookup gives null or m_6084_
         * is false, it ends without detonating.
         */
        private boolean tick(ServerLevel level) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(this.ownerId);
            if (owner == null || !owner.m_6084_()) {
                return false;
            }

            Vec3 previous = this.position;
            // Gravity takes 0.055 off the vertical speed each tick, so over the full 20-tick life
            // it falls 1.1 faster than at launch.
            this.velocity = this.velocity.m_82520_(0.0, -0.055, 0.0);
            Vec3 next = previous.m_82549_(this.velocity);
            ClassAbilitySystem.renderScaledFireTrail(level, previous, next, MAGE_MAGMA_FLARE_PARTICLE, 0.22, 0.03);
            ClassAbilitySystem.renderScaledFireOrb(level, next, MAGE_MAGMA_FLARE_PARTICLE, MAGE_MAGMA_FLARE_CORE_PARTICLE, 0.55);
            // The ray is cast from the old to the new position before the move is kept, so a fast
            // splinter cannot pass through a thin block between ticks.
            BlockHitResult hitResult = level.m_45547_(new ClipContext(previous, next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
            if (hitResult.m_6662_() != HitResult.Type.MISS) {
                // Detonates at the exact hit point rather than at the next position, which may be
                // inside the block.
                this.detonate(level, hitResult.m_82450_());
                return false;
            }

            this.position = next;
            this.age++;
            // Lifetime cap of 20 ticks: an unobstructed splinter bursts in mid-air where it
            // stands.
            if (this.age >= 20) {
                this.detonate(level, this.position);
                return false;
            }
            return true;
        }

        /**
         * Nothing happens, including no lingering surface, if the owner is gone by the time of
         * impact.
         */
        private void detonate(ServerLevel level, Vec3 center) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(this.ownerId);
            if (owner == null || !owner.m_6084_()) {
                return;
            }

            ClassAbilitySystem.renderScaledFireOrb(level, center, MAGE_MAGMA_FLARE_PARTICLE, MAGE_MAGMA_FLARE_CORE_PARTICLE, 0.65);
            ClassAbilitySystem.renderScaledFireSurface(level, center, 2.25, MAGE_MAGMA_FLARE_PARTICLE);
            // The box is only a coarse filter. The real area is a horizontal circle of radius
            // 2.25, from 0.5 below to 0.9 above the centre.
            AABB bounds = new AABB(center.f_82479_ - 2.25, center.f_82480_ - 0.5, center.f_82481_ - 2.25, center.f_82479_ + 2.25, center.f_82480_ + 0.9, center.f_82481_ + 2.25);
            double radiusSqr = 2.25 * 2.25;
            for (LivingEntity target : level.m_6443_(
                LivingEntity.class,
                bounds,
                entity -> entity.m_6084_()
                    && entity != owner
                    && ClassAbilitySystem.horizontalDistanceSqr(entity.m_20182_(), center) <= radiusSqr
            )) {
                if (this.damage > 0.0F) {
                    ClassAbilitySystem.hurtWithMageSkill(owner, target, this.damage, 2, this.refundEnergy);
                }
            }
            // The surface is added even when the damage is zero, so a harmless splinter still
            // leaves burning ground.
            ACTIVE_MAGE_MAGMA_FLARE_SURFACES.add(new MageMagmaFlareSurface(level, this.ownerId, center));
        }
    }

    /**
     * A slash that sweeps forward along a fixed direction. Each tick it covers the next segment of
     * its 8-block path.
     */
    private static final class MageInfusionSlash {
        private final ServerLevel level;
        private final UUID ownerId;
        private final Vec3 start;
        private final Vec3 direction;
        private final float damage;
        private final Set<UUID> hitEntities = new HashSet<>();
        private double travelled;
        private int age;

        private MageInfusionSlash(ServerLevel level, UUID ownerId, Vec3 start, Vec3 direction, float damage) {
            this.level = level;
            this.ownerId = ownerId;
            this.start = start;
            this.direction = direction;
            this.damage = damage;
        }

        private boolean tick(ServerLevel level) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(this.ownerId);
            if (owner == null || !owner.m_6084_()) {
                return false;
            }

            double startDistance = this.travelled;
            // Advances about 0.267 blocks per tick, so 8 blocks take 30 ticks. The min keeps the
            // final segment from passing 8.
            double endDistance = Math.min(MAGE_INFUSION_RANGE, this.travelled + MAGE_INFUSION_SPEED_PER_TICK);
            Vec3 segmentStart = this.start.m_82549_(this.direction.m_82490_(startDistance));
            Vec3 segmentEnd = this.start.m_82549_(this.direction.m_82490_(endDistance));
            ClassAbilitySystem.renderMageInfusionSlashSegment(level, segmentStart, segmentEnd);

            AABB hitBounds = new AABB(segmentStart, segmentEnd).m_82377_(0.9, 0.9, 0.9);
            Vec3 lateral = new Vec3(-this.direction.f_82481_, 0.0, this.direction.f_82479_).m_82541_();
            for (LivingEntity target : level.m_6443_(
                LivingEntity.class,
                hitBounds,
                entity -> entity.m_6084_() && !entity.m_20148_().equals(this.ownerId)
            )) {
                Vec3 targetCenter = target.m_20191_().m_82399_();
                Vec3 relative = targetCenter.m_82546_(this.start);
                double forwardDistance = relative.m_82526_(this.direction);
                // Only targets whose centre projects inside this tick's segment count, so
                // consecutive segments do not test the same span twice.
                if (forwardDistance < startDistance || forwardDistance > endDistance) {
                    continue;
                }
                double lateralDistance = Math.abs(relative.m_82526_(lateral));
                // The set keeps one hit per entity for the whole slash, even when the padded box
                // catches it on several ticks.
                if (lateralDistance <= 0.9 && this.hitEntities.add(target.m_20148_())) {
                    target.m_6469_(owner.m_269291_().m_269104_(owner, owner), this.damage);
                }
            }

            this.travelled = endDistance;
            this.age++;
            // The age cap of 30 matches the 8-block distance. It also ends the slash if
            // floating-point sums leave travelled just under 8.
            return this.age < MAGE_INFUSION_DURATION_TICKS && this.travelled < MAGE_INFUSION_RANGE;
        }
    }

    /**
     * A sphere centred on the owner that grows for 80 ticks, pulses damage and then detonates on
     * tick 100.
     */
    private static final class MageNovaSphere {
        private final ServerLevel level;
        private final UUID ownerId;
        private final int energyConsumed;
        private final Set<UUID> affectedEntityIds = new HashSet<>();
        private int age;

        private MageNovaSphere(ServerLevel level, UUID ownerId, int energyConsumed) {
            this.level = level;
            this.ownerId = ownerId;
            this.energyConsumed = energyConsumed;
        }

        private boolean tick(ServerLevel level) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(this.ownerId);
            if (owner == null || !owner.m_6084_()) {
                return false;
            }

            Vec3 center = owner.m_20191_().m_82399_();
            double radius = this.getCurrentRadius();
            ClassAbilitySystem.renderMageNovaSphere(level, center, radius, this.age);

            // Damage lands on even ticks from 2 to 98, which is 49 pulses of 3 damage. Tick 0 is
            // skipped because the radius is still 0 there.
            if (this.age > 0 && this.age % 2 == 0) {
                AABB bounds = new AABB(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius, center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius);
                double radiusSqr = radius * radius;
                for (LivingEntity target : level.m_6443_(
                    LivingEntity.class,
                    bounds,
                    entity -> entity.m_6084_()
                        && entity != owner
                        && entity.m_20191_().m_82399_().m_82557_(center) <= radiusSqr
                )) {
                    // Anything touched by any pulse is remembered for the final detonation, even
                    // if it later leaves the sphere.
                    this.affectedEntityIds.add(target.m_20148_());
                    ClassAbilitySystem.hurtWithMageSkill(owner, target, 3.0F, 4, 0);
                }
            }

            this.age++;
            if (this.age >= 100) {
                this.detonate(owner);
                return false;
            }
            return true;
        }

        private double getCurrentRadius() {
            // Grows linearly: radius 5 at tick 40, 10 from tick 80 until the end.
            double progress = Math.min(1.0, this.age / 80.0);
            return 10.0 * progress;
        }

        /**
         * Targets are looked up again by UUID because they may have died, unloaded or moved since
         * they were recorded.
         */
        private void detonate(ServerPlayer owner) {
            Vec3 ownerCenter = owner.m_20191_().m_82399_();
            for (UUID affectedEntityId : this.affectedEntityIds) {
                LivingEntity target = ClassAbilitySystem.findLivingEntity(this.level, affectedEntityId);
                if (target == null || !target.m_6084_() || target == owner) {
                    continue;
                }

                // Scales with current health and energy spent, capped at 25. Example: 40 health ×
                // 50 energy × 0.005 = 10 damage.
                float damage = Math.min(25.0F, target.m_21223_() * this.energyConsumed * 0.005F);
                if (damage > 0.0F) {
                    ClassAbilitySystem.hurtWithMageSkill(owner, target, damage, 4, 0);
                }
                // The detonation hit may have killed the target, so the knockback is skipped in
                // that case.
                if (!target.m_6084_()) {
                    continue;
                }
                Vec3 direction = target.m_20191_().m_82399_().m_82546_(ownerCenter);
                if (direction.m_165925_() < 0.0001) {
                    direction = ClassAbilitySystem.getHorizontalLook(owner);
                }
                target.m_147240_(4.5, -direction.f_82479_, -direction.f_82481_);
                Vec3 movement = target.m_20184_();
                // Lifts the target with at least 0.45 upward speed and keeps any higher value
                // already set by the knockback call.
                target.m_20334_(movement.f_82479_, Math.max(movement.f_82480_, 0.45), movement.f_82481_);
                target.f_19864_ = true;
                if (target instanceof Mob mob) {
                    mob.m_21573_().m_26573_();
                }
            }
        }
    }

    /**
     * A burning patch, radius 5, lasting 200 ticks. Like the magma flare surface, it skips the owner.
     */
    private static final class MageFireSurface {
        private final ServerLevel level;
        private final UUID ownerId;
        private final Vec3 center;
        private int age;

        private MageFireSurface(ServerLevel level, UUID ownerId, Vec3 center) {
            this.level = level;
            this.ownerId = ownerId;
            this.center = center;
        }

        private boolean tick(ServerLevel level) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(this.ownerId);
            if (owner == null || !owner.m_6084_()) {
                return false;
            }

            ClassAbilitySystem.renderMageFireballSurface(level, this.center);
            // The vertical span runs from 0.5 below to 1.35 above the centre; the horizontal check
            // below makes the area round.
            AABB bounds = new AABB(this.center.f_82479_ - 5.0, this.center.f_82480_ - 0.5, this.center.f_82481_ - 5.0, this.center.f_82479_ + 5.0, this.center.f_82480_ + 1.35, this.center.f_82481_ + 5.0);
            for (LivingEntity target : level.m_6443_(
                LivingEntity.class,
                bounds,
                entity -> entity != owner && entity.m_6084_()
                    && ClassAbilitySystem.horizontalDistanceSqr(entity.m_20182_(), this.center) <= 5.0 * 5.0
            )) {
                target.m_20254_(5);
            }

            this.age++;
            return this.age < 200;
        }
    }

    /**
     * The smaller patch left by a splinter: radius 2.25, 200 ticks, and it skips the owner.
     */
    private static final class MageMagmaFlareSurface {
        private final ServerLevel level;
        private final UUID ownerId;
        private final Vec3 center;
        private int age;

        private MageMagmaFlareSurface(ServerLevel level, UUID ownerId, Vec3 center) {
            this.level = level;
            this.ownerId = ownerId;
            this.center = center;
        }

        private boolean tick(ServerLevel level) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(this.ownerId);
            if (owner == null || !owner.m_6084_()) {
                return false;
            }

            ClassAbilitySystem.renderScaledFireSurface(level, this.center, 2.25, MAGE_MAGMA_FLARE_PARTICLE);
            AABB bounds = new AABB(
                this.center.f_82479_ - 2.25,
                this.center.f_82480_ - 0.5,
                this.center.f_82481_ - 2.25,
                this.center.f_82479_ + 2.25,
                this.center.f_82480_ + 0.9,
                this.center.f_82481_ + 2.25
            );
            double radiusSqr = 2.25 * 2.25;
            for (LivingEntity target : level.m_6443_(
                LivingEntity.class,
                bounds,
                entity -> entity.m_6084_()
                    && entity != owner
                    && ClassAbilitySystem.horizontalDistanceSqr(entity.m_20182_(), this.center) <= radiusSqr
            )) {
                target.m_20254_(5);
            }

            this.age++;
            return this.age < 200;
        }
    }

    /**
     * A rain cloud covering a cylinder of radius 2 and height 4 above the centre, lasting 100
     * ticks.
     */
    private static final class DruidDownpourZone {
        private final ServerLevel level;
        private final UUID ownerId;
        private final Vec3 center;
        private final DruidDownpourAugmentMode augmentMode;
        private int age;

        private DruidDownpourZone(ServerLevel level, UUID ownerId, Vec3 center, DruidDownpourAugmentMode augmentMode) {
            this.level = level;
            this.ownerId = ownerId;
            this.center = center;
            this.augmentMode = augmentMode;
        }

        private boolean tick(ServerLevel level) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(this.ownerId);
            if (owner == null || !owner.m_6084_()) {
                return false;
            }

            if (this.augmentMode == DruidDownpourAugmentMode.FLASH_FLOOD) {
                ClassAbilitySystem.renderFlashFloodDownpour(level, this.center, this.age);
            } else {
                ClassAbilitySystem.renderDruidDownpour(level, this.center, this.age);
            }
            AABB bounds = new AABB(this.center.f_82479_ - 2.0, this.center.f_82480_, this.center.f_82481_ - 2.0, this.center.f_82479_ + 2.0, this.center.f_82480_ + 4.0, this.center.f_82481_ + 2.0);
            double radiusSqr = 2.0 * 2.0;
            if (this.augmentMode == DruidDownpourAugmentMode.FLASH_FLOOD) {
                // Aggro is cleared every tick, not only on pulse ticks, so hostile mobs inside
                // cannot keep the owner as a target.
                this.suppressFlashFloodAggroInCloud(level, owner, bounds, radiusSqr);
            }
            // Pulses on ticks 5, 10, … 95, which gives 19 per cast.
            if (this.age > 0 && this.age % 5 == 0) {
                for (LivingEntity target : level.m_6443_(
                    LivingEntity.class,
                    bounds,
                    entity -> entity.m_6084_() && ClassAbilitySystem.horizontalDistanceSqr(entity.m_20182_(), this.center) <= radiusSqr
                )) {
                    if (this.augmentMode == DruidDownpourAugmentMode.NONE || this.augmentMode == DruidDownpourAugmentMode.FLASH_FLOOD) {
                        if (target.m_20148_().equals(this.ownerId)) {
                            continue;
                        }
                        // 8% of m_21233_, capped at 5. Example: 40 × 0.08 = 3.2. At 62.5 and above
                        // it is always 5.
                        float damage = Math.min(5.0F, target.m_21233_() * 0.08F);
                        if (damage <= 0.0F) {
                            continue;
                        }
                        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 0, false, true, true));
                        // Stamped with game time + 1, so the mark only covers the hit that
                        // follows.
                        target.getPersistentData().m_128356_(NO_KNOCKBACK_UNTIL_TAG, level.m_46467_() + 1L);
                        ClassAbilitySystem.hurtWithDruidActiveSkill(owner, target, damage);
                        continue;
                    }

                    // The buff modes apply to every player in the cloud, including the owner.
                    if (target instanceof Player) {
                        if (this.augmentMode == DruidDownpourAugmentMode.SUNSHOWER) {
                            target.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 10, 1, false, true, true));
                        } else if (this.augmentMode == DruidDownpourAugmentMode.MOONSHOWER) {
                            target.m_7292_(new MobEffectInstance(LanvaLiaMod.BLUR.get(), 80, 0, false, true, true));
                        }
                    } else if (target instanceof Mob mob && ClassAbilitySystem.isHostileMob(mob)) {
                        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 0, false, true, true));
                    }
                }
            }
            // Lightning on ticks 30, 60 and 90 only. Tick 0 is excluded so the cast does not
            // strike at once.
            if (this.augmentMode == DruidDownpourAugmentMode.FLASH_FLOOD && this.age > 0 && this.age % 30 == 0) {
                this.strikeFlashFloodLightning(level, owner);
            }

            this.age++;
            return this.age < 100;
        }

        private void suppressFlashFloodAggroInCloud(ServerLevel level, ServerPlayer owner, AABB bounds, double radiusSqr) {
            for (Mob mob : level.m_6443_(
                Mob.class,
                bounds,
                entity -> entity.m_6084_()
                    && ClassAbilitySystem.isHostileMob(entity)
                    && ClassAbilitySystem.horizontalDistanceSqr(entity.m_20182_(), this.center) <= radiusSqr
            )) {
                // Only mobs currently targeting the owner are calmed. Mobs chasing anyone else
                // keep their target.
                if (ClassAbilitySystem.isFlashFloodAggroImmuneMob(mob) || mob.m_5448_() != owner) {
                    continue;
                }
                mob.m_6710_(null);
                mob.m_21573_().m_26573_();
            }
        }

        private void strikeFlashFloodLightning(ServerLevel level, ServerPlayer owner) {
            // The strike area is wider than the cloud: radius 5, from 1 below the centre to 1
            // above the cloud top.
            AABB strikeBounds = new AABB(this.center.f_82479_ - 5.0, this.center.f_82480_ - 1.0, this.center.f_82481_ - 5.0, this.center.f_82479_ + 5.0, this.center.f_82480_ + 4.0 + 1.0, this.center.f_82481_ + 5.0);
            double strikeRadiusSqr = 5.0 * 5.0;
            for (LivingEntity target : level.m_6443_(
                LivingEntity.class,
                strikeBounds,
                entity -> entity.m_6084_()
                    && entity != owner
                    && ClassAbilitySystem.horizontalDistanceSqr(entity.m_20182_(), this.center) <= strikeRadiusSqr
            )) {
                ClassAbilitySystem.spawnVisualLightning(level, target.m_20182_());
                // 10 base plus 25% of m_21233_, capped at 20 extra. Example: 40 gives 20 total,
                // and 80 or more gives the maximum of 30.
                float bonusDamage = Math.min(20.0F, target.m_21233_() * 0.25F);
                ClassAbilitySystem.hurtWithDruidActiveSkill(owner, target, 10.0F + bonusDamage);
            }
        }

        private boolean contains(LivingEntity entity) {
            return ClassAbilitySystem.horizontalDistanceSqr(entity.m_20182_(), this.center) <= 2.0 * 2.0
                && entity.m_20186_() >= this.center.f_82480_
                && entity.m_20186_() <= this.center.f_82480_ + 4.0;
        }
    }

    /**
     * Roots that last 100 ticks. Players count within a sphere of radius 8; hostile mobs count
     * within a sphere of radius 6.
     */
    private static final class SappingRootZone {
        private final ServerLevel level;
        private final UUID ownerId;
        private final Vec3 center;
        private final float damagePerPulse;
        private final DruidSappingRootAugmentMode augmentMode;
        private int age;

        private SappingRootZone(ServerLevel level, UUID ownerId, Vec3 center, float damagePerPulse, DruidSappingRootAugmentMode augmentMode) {
            this.level = level;
            this.ownerId = ownerId;
            this.center = center;
            this.damagePerPulse = damagePerPulse;
            this.augmentMode = augmentMode;
        }

        private boolean tick(ServerLevel level) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(this.ownerId);
            if (owner == null || !owner.m_6084_()) {
                return false;
            }

            ClassAbilitySystem.renderSappingRootCluster(level, this.center);
            AABB playerBounds = new AABB(this.center.f_82479_ - 8.0, this.center.f_82480_ - 1.0, this.center.f_82481_ - 8.0, this.center.f_82479_ + 8.0, this.center.f_82480_ + 3.0, this.center.f_82481_ + 8.0);
            double healRangeSqr = 8.0 * 8.0;
            List<Player> playersInRange = level.m_6443_(
                Player.class,
                playerBounds,
                entity -> entity.m_6084_() && entity.m_20238_(this.center) <= healRangeSqr
            );
            // Pulses fall on ticks 30, 60 and 90, so a zone gets three.
            boolean pulseTick = this.age > 0 && this.age % 30 == 0;

            // Nature's Gift only buffs players and returns early, so hostile mobs are neither
            // slowed nor damaged in this mode.
            if (this.augmentMode == DruidSappingRootAugmentMode.NATURES_GIFT) {
                // Refreshed every tick with a 2-tick window, so the regen flag expires soon after
                // a player leaves the range.
                long energyRegenUntil = level.m_46467_() + 2L;
                for (Player player : playersInRange) {
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 60, 1, false, true, true));
                    player.getPersistentData().m_128356_(DRUID_NATURES_GIFT_ENERGY_REGEN_UNTIL_TAG, energyRegenUntil);
                }
                this.age++;
                return this.age < 100;
            }

            AABB hostileBounds = new AABB(this.center.f_82479_ - 6.0, this.center.f_82480_ - 1.0, this.center.f_82481_ - 6.0, this.center.f_82479_ + 6.0, this.center.f_82480_ + 3.0, this.center.f_82481_ + 6.0);
            double hostileRangeSqr = 6.0 * 6.0;
            List<Mob> hostileTargets = level.m_6443_(
                Mob.class,
                hostileBounds,
                entity -> entity.m_6084_()
                    && ClassAbilitySystem.isHostileMob(entity)
                    && entity.m_20238_(this.center) <= hostileRangeSqr
            );
            for (Mob target : hostileTargets) {
                // The slow is reapplied each tick with a 6-tick duration, so it fades almost as
                // soon as a mob walks out.
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 6, 3, false, true, true));
            }

            // Vile Flower hurts every player in range, including the owner, even when there are no
            // hostile mobs.
            if (pulseTick && this.augmentMode == DruidSappingRootAugmentMode.VILE_FLOWER) {
                float totalPlayerDamage = 0.0F;
                for (Player player : playersInRange) {
                    float previousHealth = player.m_21223_();
                    ClassAbilitySystem.hurtWithDruidActiveSkill(owner, player, 2.0F);
                    // Counts the health actually lost rather than the requested 2, so blocked or
                    // reduced hits add less. The max ignores any rise in health.
                    totalPlayerDamage += Math.max(0.0F, previousHealth - player.m_21223_());
                }
                if (totalPlayerDamage > 0.0F) {
                    // Every hostile takes the full total. Example: 3 players each losing 2 gives 6
                    // × 2.5 = 15 to each mob.
                    float hostileDamage = totalPlayerDamage * 2.5F;
                    for (Mob target : hostileTargets) {
                        ClassAbilitySystem.hurtWithDruidActiveSkill(owner, target, hostileDamage);
                    }
                }
            } else if (pulseTick && !hostileTargets.isEmpty()) {
                float totalDamage = 0.0F;
                for (Mob target : hostileTargets) {
                    float previousHealth = target.m_21223_();
                    ClassAbilitySystem.hurtWithDruidActiveSkill(owner, target, this.damagePerPulse);
                    // Health lost is measured here too, so overkill on a nearly dead mob only
                    // counts its remaining health.
                    totalDamage += Math.max(0.0F, previousHealth - target.m_21223_());
                }

                if (totalDamage > 0.0F) {
                    // 40% of the total damage, capped at 10, given to each player in range.
                    // Example: 3 mobs losing 8 each gives 24 × 0.4 = 9.6.
                    float healing = Math.min(10.0F, totalDamage * 0.4F);
                    for (Player player : playersInRange) {
                        player.m_5634_(healing);
                    }
                }
            }

            this.age++;
            return this.age < 100;
        }
    }

    private static final class RootsOfFuryZone {
        private final ServerLevel level;
        private final UUID ownerId;
        private final boolean punchingStemsActive;
        private int age;

        private RootsOfFuryZone(ServerLevel level, UUID ownerId, boolean punchingStemsActive) {
            this.level = level;
            this.ownerId = ownerId;
            this.punchingStemsActive = punchingStemsActive;
        }

        /**
         * Returns false once the zone should be discarded.
         */
        private boolean tick(ServerLevel level) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(ownerId);
            if (owner == null || !owner.m_6084_()) {
                return false;
            }

            Vec3 center = owner.m_20182_();
            renderRootsOfFuryRing(level, center);

            int pulseInterval = punchingStemsActive ? 60 : 30;
            // Age 0 never pulses. With a 30 interval, pulses fall at 30 through 270 (9 pulses)
            // before the 300 cap. With 60, they fall at 60 through 240 (4 pulses), each doing
            // double damage.
            if (age > 0 && age % pulseInterval == 0) {
                Set<BlockPos> brushBlocks = collectBrushBlocks(level, center, 8.0);
                for (BlockPos brushPos : brushBlocks) {
                    renderRootsOfFuryBrushSpiral(level, brushPos, age);
                }

                // No brush nearby means no damage this pulse, though the ring is still drawn.
                if (!brushBlocks.isEmpty()) {
                    // The box is a cheap prefilter. The squared-distance check below trims it to
                    // radius 8.
                    AABB bounds = new AABB(
                        center.f_82479_ - 8.0, center.f_82480_ - 1.0, center.f_82481_ - 8.0,
                        center.f_82479_ + 8.0, center.f_82480_ + 3.0, center.f_82481_ + 8.0
                    );
                    double radiusSqr = 8.0 * 8.0;
                    for (LivingEntity target : level.m_6443_(
                        LivingEntity.class,
                        bounds,
                        candidate -> candidate.m_6084_() && candidate != owner
                    )) {
                        if (target.m_20238_(center) > radiusSqr) {
                            continue;
                        }
                        if (!isInsideBrush(target)) {
                            continue;
                        }

                        float damage = target.m_21233_() * 0.20F;
                        if (punchingStemsActive) {
                            damage *= 2.0F;
                        }
                        hurtWithDruidActiveSkill(owner, target, damage);
                        if (punchingStemsActive) {
                            Vec3 movement = target.m_20184_();
                            // This never lowers an existing upward speed above 1.15.
                            target.m_20334_(movement.f_82479_, Math.max(movement.f_82480_, 1.15), movement.f_82481_);
                            target.f_19864_ = true;
                        }
                    }
                }
            }

            age++;
            // The zone lasts 300 ticks unless the owner check above ends it sooner.
            return age < 300;
        }

    }

    private static final class EntangleWave {
        private final ServerLevel level;
        private final UUID ownerId;
        private final Vec3 start;
        private final Vec3 direction;
        private final boolean burrowingBushActive;
        private final boolean gashingVinesActive;
        private final Set<UUID> hitEntities = new HashSet<>();
        private double travelled;

        private EntangleWave(
            ServerLevel level,
            UUID ownerId,
            Vec3 start,
            Vec3 direction,
            boolean burrowingBushActive,
            boolean gashingVinesActive
        ) {
            this.level = level;
            this.ownerId = ownerId;
            this.start = start;
            this.direction = direction;
            this.burrowingBushActive = burrowingBushActive;
            this.gashingVinesActive = gashingVinesActive;
        }

        private boolean tick(ServerLevel level) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(ownerId);
            if (owner == null || !owner.m_6084_()) {
                return false;
            }

            double startDistance = travelled;
            // The wave advances 2.0 per tick and is capped at 16, so it lasts 8 ticks.
            double endDistance = Math.min(16.0, startDistance + 2.0);
            // The step is 0.5, so each tick samples four points, e.g. 0.5, 1.0, 1.5 and 2.0 on the
            // first tick. The 0.0001 slack keeps the last point in despite rounding.
            for (double distance = startDistance + 0.5; distance <= endDistance + 0.0001; distance += 0.5) {
                Vec3 point = start.m_82549_(direction.m_82490_(distance));
                BlockPos groundPos = BlockPos.m_274561_(point.f_82479_, point.f_82480_, point.f_82481_);
                Vec3 particlePos = new Vec3(point.f_82479_, groundPos.m_123342_() + 0.15, point.f_82481_);
                level.m_8767_(DRUID_ENTANGLE_PARTICLE, particlePos.f_82479_, particlePos.f_82480_, particlePos.f_82481_, 8, 0.22, 0.08, 0.22, 0.01);

                AABB hitBox = new AABB(
                    particlePos.f_82479_ - 0.85, particlePos.f_82480_ - 0.40, particlePos.f_82481_ - 0.85,
                    particlePos.f_82479_ + 0.85, particlePos.f_82480_ + 1.20, particlePos.f_82481_ + 0.85
                );
                for (LivingEntity target : level.m_6443_(
                    LivingEntity.class,
                    hitBox,
                    entity -> entity.m_6084_() && !entity.m_20148_().equals(ownerId)
                )) {
                    // The hit boxes of neighbouring samples overlap, so the set limits each target
                    // to one effect per wave.
                    if (hitEntities.add(target.m_20148_())) {
                        // Burrowing Bush wins over Gashing Vines if both are set. The plain
                        // entangle applies only when neither is.
                        if (burrowingBushActive) {
                            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1, false, true, true));
                        } else if (gashingVinesActive) {
                            // The bonus is capped at 15, so a hit deals at most 22. A value of 40
                            // gives 7 + 8 = 15.
                            float bonusDamage = Math.min(15.0F, target.m_21233_() * 0.20F);
                            hurtWithDruidActiveSkill(owner, target, 7.0F + bonusDamage);
                            target.m_7292_(new MobEffectInstance(LanvaLiaMod.VULNERABLE.get(), 240, 0, false, true, true));
                        } else {
                            target.m_7292_(new MobEffectInstance(LanvaLiaMod.ENTANGLED.get(), 60, 0, false, true, true));
                        }
                    }
                }
            }

            travelled = endDistance;
            // The teleport is tried only on the final tick. If no destination is found within 4,
            // the owner stays put.
            if (burrowingBushActive && travelled >= 16.0) {
                Vec3 destination = findNearbySafeTeleportDestination(owner, start.m_82549_(direction.m_82490_(travelled)), 4.0);
                if (destination != null) {
                    owner.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
                    owner.f_19864_ = true;
                }
            }

            return travelled < 16.0;
        }

    }

    private static final class ThornyBloomRing {
        private final ServerLevel level;
        private final UUID ownerId;
        private final Vec3 center;
        private final float damage;
        private final Set<UUID> hitEntities = new HashSet<>();
        private int age;
        private double travelled;

        private ThornyBloomRing(ServerLevel level, UUID ownerId, Vec3 center, float damage) {
            this.level = level;
            this.ownerId = ownerId;
            this.center = center;
            this.damage = damage;
        }

        private boolean tick(ServerLevel level) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(ownerId);
            if (owner == null || !owner.m_6084_()) {
                return false;
            }

            double startDistance = travelled;
            double endDistance = Math.min(6.0, startDistance + 0.4);
            renderThornyBloomParticles(level, center, endDistance);

            AABB hitBounds = new AABB(
                center.f_82479_ - endDistance - 0.65, center.f_82480_ - 1.0, center.f_82481_ - endDistance - 0.65,
                center.f_82479_ + endDistance + 0.65, center.f_82480_ + 1.5, center.f_82481_ + endDistance + 0.65
            );
            for (LivingEntity target : level.m_6443_(
                LivingEntity.class,
                hitBounds,
                entity -> entity.m_6084_() && !entity.m_20148_().equals(ownerId)
            )) {
                if (!shouldHitThornyBloomTarget(target)) {
                    continue;
                }
                double horizontalDistance = Math.sqrt(target.m_20275_(center.f_82479_, target.m_20186_(), center.f_82481_));
                // Only targets in the band swept this tick are hit, widened by 0.65 on each side.
                // The set keeps each target to one hit per ring.
                if (horizontalDistance >= startDistance - 0.65 && horizontalDistance <= endDistance + 0.65 && hitEntities.add(target.m_20148_())) {
                    target.m_6469_(owner.m_269291_().m_269104_(owner, owner), damage);
                    // This is checked after the damage, so energy is restored only for targets
                    // this hit leaves failing the check.
                    if (!target.m_6084_()) {
                        PlayerClassState.restoreEnergy(owner, 10);
                    }
                }
            }

            travelled = endDistance;
            age++;
            // Both limits end the ring together, since 15 steps of 0.4 reach 6.0. The age cap
            // still ends it if rounding leaves the radius just short of 6.0.
            return age < 15 && travelled < 6.0;
        }

        private boolean shouldHitThornyBloomTarget(LivingEntity target) {
            // Non-players are always hit, and players are skipped only when their selected class
            // is DRUID.
            return !(target instanceof Player playerTarget) || PlayerClassState.getSelectedClass(playerTarget) != PlayerClass.DRUID;
        }

    }

    private static final class NoxiousFumesCloud {
        private final ServerLevel level;
        private final UUID ownerId;
        private final Vec3 center;
        private int age;

        private NoxiousFumesCloud(ServerLevel level, UUID ownerId, Vec3 center) {
            this.level = level;
            this.ownerId = ownerId;
            this.center = center;
        }

        private boolean tick(ServerLevel level) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(ownerId);
            if (owner == null) {
                return false;
            }

            renderNoxiousFumesCloud(level, center, age);
            AABB bounds = new AABB(
                center.f_82479_ - 2.5, center.f_82480_, center.f_82481_ - 2.5,
                center.f_82479_ + 2.5, center.f_82480_ + 3.0, center.f_82481_ + 2.5
            );
            double radiusSqr = 2.5 * 2.5;
            // The box is a square, and the horizontal distance check makes the area a cylinder of
            // radius 2.5 and height 3.
            List<LivingEntity> cloudTargets = level.m_6443_(
                LivingEntity.class,
                bounds,
                candidate -> candidate.m_6084_()
                    && !candidate.m_20148_().equals(ownerId)
                    && candidate.m_20275_(center.f_82479_, candidate.m_20186_(), center.f_82481_) <= radiusSqr
            );
            for (LivingEntity target : cloudTargets) {
                // The effect is reapplied every tick with an 80-tick duration, so it outlasts a
                // target's exit from the cloud.
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 0, false, true, true));
            }
            // Damage lands at ages 15, 30, 45, 60 and 75, so five hits of 2.0 over the cloud's
            // life.
            if (age > 0 && age % 15 == 0) {
                for (LivingEntity target : cloudTargets) {
                    target.m_6469_(owner.m_269291_().m_269104_(owner, owner), 2.0F);
                }
            }

            age++;
            return age < 80;
        }

    }

    private static final class SpectralShield {
        private final ServerLevel level;
        private final UUID ownerId;
        private final boolean spectralFuryActive;
        private final boolean spectralAegisActive;
        private final double halfWidth;
        private final Map<UUID, Integer> contactCooldowns = new HashMap<>();
        private int remainingHits;

        private SpectralShield(ServerLevel level, UUID ownerId, boolean spectralFuryActive, boolean spectralAegisActive) {
            this.level = level;
            this.ownerId = ownerId;
            this.spectralFuryActive = spectralFuryActive;
            this.spectralAegisActive = spectralAegisActive;
            this.halfWidth = spectralAegisActive ? 2.65 : 1.65;
            // Fury takes precedence over Aegis for the hit budget, while the width follows Aegis
            // alone.
            this.remainingHits = spectralFuryActive ? 8 : (spectralAegisActive ? 10 : 5);
        }

        private boolean tick(ServerLevel level) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(ownerId);
            if (owner == null || !owner.m_6084_()) {
                return false;
            }

            // Entries are dropped at 1 before the rest are decremented, so no entry is ever stored
            // at 0. An entity stored at 8 is skipped for the next 7 ticks and can bounce again on
            // the 8th.
            contactCooldowns.entrySet().removeIf(entry -> entry.getValue() <= 1);
            contactCooldowns.replaceAll((entityId, ticks) -> ticks - 1);

            Vec3 forward = getHorizontalLook(owner);
            // This is forward turned a quarter turn in the horizontal plane, giving the shield's
            // width axis.
            Vec3 lateral = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
            // The shield plane sits 2.0 ahead of the owner and 0.05 up.
            Vec3 center = owner.m_20182_().m_82520_(0.0, 0.05, 0.0).m_82549_(forward.m_82490_(2.0));
            render(level, center, forward, lateral);

            // The box pads the shield by 1.0 sideways and 0.30 vertically, matching the vertical
            // range in isCrossingShield.
            AABB bounds = new AABB(
                center.f_82479_ - halfWidth - 1.0, center.f_82480_ - 0.30, center.f_82481_ - halfWidth - 1.0,
                center.f_82479_ + halfWidth + 1.0, center.f_82480_ + 2.25 + 0.30, center.f_82481_ + halfWidth + 1.0
            );
            for (Entity entity : level.m_6249_(
                owner,
                bounds,
                candidate -> candidate.m_6084_() && !candidate.m_20148_().equals(ownerId) && isBlockedByShield(candidate)
            )) {
                if (contactCooldowns.containsKey(entity.m_20148_()) || !isCrossingShield(entity, center, forward, lateral)) {
                    continue;
                }

                bounceEntity(entity, center, forward, lateral);
                if (spectralFuryActive && entity instanceof Mob mob && isHostileMob(mob)) {
                    mob.m_6469_(owner.m_269291_().m_269104_(owner, owner), 5.0F);
                }
                // Every bounce uses up one hit, including projectiles and non-hostile mobs.
                contactCooldowns.put(entity.m_20148_(), 8);
                remainingHits--;
                if (remainingHits <= 0) {
                    // The 400-tick cooldown is set only when the hit budget runs out.
                    PlayerClassState.setCooldownTicks(owner, PALADIN_SPECTRAL_SHIELD_ID, 400);
                    owner.m_21195_(MobEffects.f_19597_);
                    return false;
                }
            }

            return true;
        }

        private boolean isBlockedByShield(Entity entity) {
            return entity instanceof Projectile || entity instanceof Mob;
        }

        private boolean isCrossingShield(Entity entity, Vec3 center, Vec3 forward, Vec3 lateral) {
            // The sample point is at mid-height, capped at 1.125 so tall entities are tested
            // within the shield's height.
            Vec3 position = entity.m_20182_().m_82520_(0.0, Math.min(entity.m_20206_() * 0.5, 1.125), 0.0);
            // The previous position is estimated by stepping back one velocity from the current
            // sample point.
            Vec3 previous = position.m_82546_(entity.m_20184_());
            Vec3 relative = position.m_82546_(center);
            Vec3 previousRelative = previous.m_82546_(center);

            double lateralDistance = relative.m_82526_(lateral);
            // The entity's half width is included, so an entity overlapping the shield edge still
            // counts.
            if (Math.abs(lateralDistance) > halfWidth + entity.m_20205_() * 0.5) {
                return false;
            }

            AABB entityBounds = entity.m_20191_();
            double shieldMinY = center.f_82480_ - 0.30;
            double shieldMaxY = center.f_82480_ + 2.25 + 0.30;
            if (entityBounds.f_82292_ < shieldMinY || entityBounds.f_82289_ > shieldMaxY) {
                return false;
            }

            double planeDistance = relative.m_82526_(forward);
            double previousPlaneDistance = previousRelative.m_82526_(forward);
            double approach = entity.m_20184_().m_82526_(forward);

            // With Fury, any mob inside the band on either side bounces, whatever its direction of
            // travel.
            if (spectralFuryActive && entity instanceof Mob) {
                return Math.abs(planeDistance) <= 0.45 + entity.m_20205_() * 0.5;
            }

            // Without Fury, a bounce needs the entity to have crossed from beyond 0.45 in front to
            // inside it this tick, or to be within the band while moving backwards faster than
            // 0.02.
            return (previousPlaneDistance > 0.45 && planeDistance <= 0.45)
                || (Math.abs(planeDistance) <= 0.45 && approach < -0.02);
        }

        private void bounceEntity(Entity entity, Vec3 center, Vec3 forward, Vec3 lateral) {
            Vec3 position = entity.m_20182_();
            Vec3 relative = position.m_82546_(center);
            // The entity is pushed out to 0.70 past the plane plus half its width, with its
            // sideways and vertical offsets clamped to the shield's extent.
            double lateralDistance = Mth.m_14008_(relative.m_82526_(lateral), -halfWidth, halfWidth);
            double yOffset = Mth.m_14008_(relative.f_82480_, -0.20, 2.25);
            Vec3 bouncePosition = center
                .m_82549_(lateral.m_82490_(lateralDistance))
                .m_82520_(0.0, yOffset, 0.0)
                .m_82549_(forward.m_82490_(0.70 + entity.m_20205_() * 0.5));

            entity.m_6021_(bouncePosition.f_82479_, bouncePosition.f_82480_, bouncePosition.f_82481_);

            Vec3 velocity = entity.m_20184_();
            double forwardSpeed = velocity.m_82526_(forward);
            double bounceSpeed = (spectralFuryActive && entity instanceof Mob) ? 2.2 : 0.75;
            // This mirrors the forward part of the velocity and then adds a forward push. For a
            // unit forward, a forward speed of -0.5 becomes 0.5 + 0.75 = 1.25.
            Vec3 reflected = velocity.m_82546_(forward.m_82490_(2.0 * forwardSpeed))
                .m_82549_(forward.m_82490_(bounceSpeed));
            if (spectralFuryActive && entity instanceof Mob) {
                reflected = new Vec3(reflected.f_82479_, Math.max(reflected.f_82480_, 0.35), reflected.f_82481_);
            }
            entity.m_20256_(reflected);
            entity.f_19864_ = true;

            if (entity instanceof Mob mob) {
                mob.m_21573_().m_26573_();
            }
        }

        private void render(ServerLevel level, Vec3 center, Vec3 forward, Vec3 lateral) {
            DustParticleOptions particle = spectralFuryActive
                ? PALADIN_SPECTRAL_FURY_PARTICLE
                : PALADIN_SPECTRAL_SHIELD_PARTICLE;
            // The column count scales with width, giving 4 per side at the base half width of
            // 1.65.
            int halfColumnCount = Mth.m_14165_(4.0 * halfWidth / 1.65);
            for (int xIndex = -halfColumnCount; xIndex <= halfColumnCount; xIndex++) {
                double widthFactor = xIndex / (double) halfColumnCount;
                // The curve bows the centre column 0.18 forward and leaves the edges on the plane.
                double curve = (1.0 - widthFactor * widthFactor) * 0.18;
                Vec3 columnBase = center
                    .m_82549_(lateral.m_82490_(widthFactor * halfWidth))
                    .m_82549_(forward.m_82490_(curve));
                // Rows run every 0.35 up to 2.25, with the slack guarding against rounding on the
                // last row.
                for (double y = 0.0; y <= 2.25 + 1.0e-4; y += 0.35) {
                    level.m_8767_(particle, columnBase.f_82479_, columnBase.f_82480_ + y, columnBase.f_82481_, 1, 0.02, 0.02, 0.02, 0.0);
                }
            }
        }
    }

    private static void spawnWarlockMindwarpParticles(ServerLevel level, Vec3 origin, List<LivingEntity> targets) {
        level.m_8767_(WARLOCK_MINDWARP_PARTICLE, origin.f_82479_, origin.f_82480_, origin.f_82481_, 16, 0.25, 0.35, 0.25, 0.01);
        for (LivingEntity target : targets) {
            // The marker sits at mid-height, capped at 0.9 above the target's position.
            Vec3 targetCenter = target.m_20182_().m_82520_(0.0, Math.min(target.m_20206_() * 0.5, 0.9), 0.0);
            level.m_8767_(WARLOCK_MINDWARP_PARTICLE, targetCenter.f_82479_, targetCenter.f_82480_, targetCenter.f_82481_, 8, 0.18, 0.28, 0.18, 0.01);
        }
    }

    /**
     * One Fiendish Hunger field at a fixed center. tick returns false once the field should be
     * dropped, which happens when the owner is gone or dead, or after 240 ticks.
     */
    private static final class FiendishHungerZone {
        private final ServerLevel level;
        private final UUID ownerId;
        private final Vec3 center;
        private final boolean empowered;
        private final boolean darkSicknessActive;
        private int age;

        private FiendishHungerZone(ServerLevel level, UUID ownerId, Vec3 center, boolean empowered, boolean darkSicknessActive) {
            this.level = level;
            this.ownerId = ownerId;
            this.center = center;
            this.empowered = empowered;
            this.darkSicknessActive = darkSicknessActive;
        }

        private boolean tick(ServerLevel level) {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(ownerId);
            if (owner == null || !owner.m_6084_()) {
                return false;
            }

            renderParticles(level);
            double radius = getWarlockFiendishHungerRadius(empowered);
            AABB bounds = new AABB(
                    center.f_82479_ - radius, center.f_82480_ - 1.0, center.f_82481_ - radius,
                    center.f_82479_ + radius, center.f_82480_ + 3.0, center.f_82481_ + radius
            );
            // The box is grown by 2 so mobs just outside the field are also checked and can be
            // steered around it. Players use the ungrown box because only players inside are
            // affected.
            for (Mob mob : level.m_6443_(Mob.class, bounds.m_82400_(2.0), Entity::m_6084_)) {
                boolean inside = contains(mob);
                LivingEntity target = mob.m_5448_();
                if (inside) {
                    mob.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 1, false, true, true));
                    applyDarkSickness(mob);
                    // Damage lands every 50 ticks (ages 50, 100, ... 200), never on the first
                    // tick. That gives four hits over the 240-tick life.
                    if (age > 0 && age % 50 == 0) {
                        mob.m_6469_(owner.m_269291_().m_269104_(owner, owner), getWarlockFiendishHungerDamage(empowered));
                    }
                    // A mob inside whose target stands outside drops that target, unless the mob
                    // is aggro-immune. A mob whose target is also inside keeps it.
                    if (target != null && !contains(target) && !isFiendishHungerAggroImmuneMob(mob)) {
                        mob.m_6710_(null);
                        mob.m_21573_().m_26573_();
                    }
                    guideMobOutward(mob);
                } else if (target != null && !contains(target) && lineIntersectsFiendishHungerCircle(mob.m_20182_(), target.m_20182_(), center, radius)) {
                    guideMobAround(mob, target);
                }
            }

            for (Player player : level.m_6443_(Player.class, bounds, Entity::m_6084_)) {
                if (contains(player)) {
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 1, false, true, true));
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 30, 0, false, true, true));
                    applyDarkSickness(player);
                }
            }

            // The age check follows the increment, so the field runs exactly 240 ticks, with ages
            // 0 to 239.
            age++;
            return age < 240;
        }

        private void applyDarkSickness(LivingEntity entity) {
            if (!darkSicknessActive) {
                return;
            }
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 1, false, true, true));
            entity.m_7292_(new MobEffectInstance(LanvaLiaMod.VULNERABLE.get(), 60, 0, false, true, true));
        }

        /**
         * Vertically the entity's box only has to overlap the band from 1 below to 3 above the
         * center. Horizontally its position must lie within the radius; its box is not used for
         * this.
         */
        private boolean contains(Entity entity) {
            AABB bounds = entity.m_20191_();
            if (bounds.f_82292_ < center.f_82480_ - 1.0 || bounds.f_82289_ > center.f_82480_ + 3.0) {
                return false;
            }
            Vec3 position = entity.m_20182_();
            double deltaX = position.f_82479_ - center.f_82479_;
            double deltaZ = position.f_82481_ - center.f_82481_;
            double radius = getWarlockFiendishHungerRadius(empowered);
            return deltaX * deltaX + deltaZ * deltaZ <= radius * radius;
        }

        private void guideMobOutward(Mob mob) {
            Vec3 delta = mob.m_20182_().m_82546_(center);
            Vec3 direction = new Vec3(delta.f_82479_, 0.0, delta.f_82481_);
            // A mob at the exact center has no outward direction, so +X is used instead of
            // normalizing a near-zero vector.
            if (direction.m_82556_() < 0.0001) {
                direction = new Vec3(1.0, 0.0, 0.0);
            }
            // The mob is sent 1.25 past the edge so it stops fully outside the field.
            Vec3 destination = center.m_82549_(direction.m_82541_().m_82490_(getWarlockFiendishHungerRadius(empowered) + 1.25));
            mob.m_21573_().m_26519_(destination.f_82479_, mob.m_20186_(), destination.f_82481_, 1.1);
        }

        private void guideMobAround(Mob mob, LivingEntity target) {
            Vec3 mobOffset = mob.m_20182_().m_82546_(center);
            Vec3 targetOffset = target.m_20182_().m_82546_(center);
            double mobAngle = Math.atan2(mobOffset.f_82481_, mobOffset.f_82479_);
            double targetAngle = Math.atan2(targetOffset.f_82481_, targetOffset.f_82479_);
            double deltaAngle = Mth.m_14177_((float) Math.toDegrees(targetAngle - mobAngle));
            // Only the sign of the angle difference is used, so the units of deltaAngle do not
            // matter. A zero difference picks the positive side so the mob still moves. The step
            // is 0.7 radians (about 40 degrees) along the rim toward the target's side.
            double turn = Math.signum(deltaAngle == 0.0 ? 1.0 : deltaAngle) * 0.7;
            double waypointAngle = mobAngle + turn;
            double waypointRadius = getWarlockFiendishHungerRadius(empowered) + 1.25;
            Vec3 waypoint = new Vec3(
                    center.f_82479_ + Math.cos(waypointAngle) * waypointRadius,
                    mob.m_20186_(),
                    center.f_82481_ + Math.sin(waypointAngle) * waypointRadius
            );
            mob.m_21573_().m_26519_(waypoint.f_82479_, waypoint.f_82480_, waypoint.f_82481_, 1.0);
        }

        private void renderParticles(ServerLevel level) {
            for (int particleIndex = 0; particleIndex < 36; particleIndex++) {
                double angle = Math.PI * 2.0 * particleIndex / 36.0;
                // Taking the square root of a uniform random number spreads the 36 particles
                // evenly over the disc's area rather than bunching them at the center.
                double radius = Math.sqrt(level.f_46441_.m_188500_()) * getWarlockFiendishHungerRadius(empowered);
                double x = center.f_82479_ + Math.cos(angle) * radius;
                double z = center.f_82481_ + Math.sin(angle) * radius;
                double y = center.f_82480_ + 0.1 + level.f_46441_.m_188500_() * 2.4;
                level.m_8767_(WARLOCK_FIENDISH_HUNGER_PARTICLE, x, y, z, 1, 0.03, 0.05, 0.03, 0.0);
            }
        }
    }

    /**
     * Lasts up to 300 ticks and ends early if the marked target is missing or dead.
     */
    private static final class MarkOfInsanityCatalyst {
        private final ServerLevel level;
        private final UUID ownerId;
        private final UUID targetId;
        private final Set<UUID> mobsInside = new HashSet<>();
        private int age;

        private MarkOfInsanityCatalyst(ServerLevel level, UUID ownerId, UUID targetId) {
            this.level = level;
            this.ownerId = ownerId;
            this.targetId = targetId;
        }

        private boolean tick(ServerLevel level) {
            LivingEntity target = findLivingEntity(level, targetId);
            if (target == null || !target.m_6084_()) {
                return false;
            }

            // 25 is 5 squared, so hostile mobs within 5 blocks of the target count. The box grown
            // by 5 is only the coarse search area.
            double rangeSqr = 25.0;
            Set<UUID> currentlyInside = new HashSet<>();
            for (Mob mob : level.m_6443_(Mob.class, target.m_20191_().m_82400_(5.0), entity -> entity.m_6084_() && entity != target && isHostileMob(entity) && entity.m_20280_(target) <= rangeSqr)) {
                currentlyInside.add(mob.m_20148_());
                // The effect is applied only on entry. A mob that stays inside is not refreshed.
                if (!mobsInside.contains(mob.m_20148_())) {
                    mob.m_7292_(new MobEffectInstance(LanvaLiaMod.INSANE.get(), 120, 0, false, true, true));
                }
            }
            // The set is rebuilt every tick, so a mob that leaves and comes back counts as
            // entering again.
            mobsInside.clear();
            mobsInside.addAll(currentlyInside);

            age++;
            return age < 300;
        }
    }

    private static final class DarkRitualZone {
        private final ServerLevel level;
        private final UUID ownerId;
        private final Vec3 center;
        private final long createdTick;
        private final boolean cursedPentagramActive;
        private final int timeoutTicks;
        private int remainingSacrifices;
        private long lastSacrificeTick;
        private boolean resolved;

        private DarkRitualZone(ServerLevel level, UUID ownerId, Vec3 center, boolean cursedPentagramActive) {
            this.level = level;
            this.ownerId = ownerId;
            this.center = center;
            this.createdTick = level.m_46467_();
            this.cursedPentagramActive = cursedPentagramActive;
            // The cursed variant needs fewer sacrifices (3 instead of 5) but gives less time
            // between them (300 instead of 500 ticks).
            this.timeoutTicks = cursedPentagramActive ? WARLOCK_CURSED_PENTAGRAM_TIMEOUT_TICKS : WARLOCK_DARK_RITUAL_TIMEOUT_TICKS;
            this.remainingSacrifices = cursedPentagramActive ? WARLOCK_CURSED_PENTAGRAM_REQUIRED_SACRIFICES : WARLOCK_DARK_RITUAL_REQUIRED_SACRIFICES;
            this.lastSacrificeTick = createdTick;
        }

        private boolean tick(ServerLevel level) {
            if (resolved) {
                return false;
            }
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(ownerId);
            if (owner == null || !owner.m_6084_()) {
                return false;
            }
            // 1600 is 40 squared. Moving 40 or more blocks away horizontally fails the ritual.
            if (horizontalDistanceSqr(owner.m_20182_(), center) >= 1600.0) {
                fail(owner);
                return false;
            }
            // The timeout runs from the last sacrifice, not from creation, so each sacrifice
            // restarts it.
            if (level.m_46467_() - lastSacrificeTick >= timeoutTicks) {
                fail(owner);
                return false;
            }

            applyCursedPentagram(level);
            render(level);
            return true;
        }

        private void applyCursedPentagram(ServerLevel level) {
            if (!cursedPentagramActive) {
                return;
            }
            AABB bounds = new AABB(
                    center.f_82479_ - 5.0, center.f_82480_ - 1.0, center.f_82481_ - 5.0,
                    center.f_82479_ + 5.0, center.f_82480_ + 3.5, center.f_82481_ + 5.0
            );
            for (LivingEntity entity : level.m_6443_(LivingEntity.class, bounds, target -> target.m_6084_() && contains(target))) {
                // The 2-tick duration is refreshed every tick while inside, so it wears off almost
                // as soon as an entity leaves.
                entity.m_7292_(new MobEffectInstance(LanvaLiaMod.VULNERABLE.get(), 2, 0, false, true, true));
            }
        }

        /**
         * Returns true when the sacrifice counted. The owner never counts, and nothing counts once
         * the ritual is resolved.
         */
        private boolean registerSacrifice(LivingEntity entity) {
            if (resolved || entity.m_20148_().equals(ownerId) || !contains(entity)) {
                return false;
            }
            remainingSacrifices--;
            lastSacrificeTick = level.m_46467_();
            if (remainingSacrifices <= 0) {
                ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(ownerId);
                if (owner != null && owner.m_6084_()) {
                    succeed(owner);
                } else {
                    // If the owner is offline or dead at the last sacrifice, the ritual just ends.
                    // No effect is given and no cooldown is set.
                    resolved = true;
                }
            }
            return true;
        }

        private boolean contains(Entity entity) {
            AABB bounds = entity.m_20191_();
            if (bounds.f_82292_ < center.f_82480_ - 1.0 || bounds.f_82289_ > center.f_82480_ + 3.5) {
                return false;
            }
            return horizontalDistanceSqr(entity.m_20182_(), center) <= 25.0;
        }

        private void fail(ServerPlayer owner) {
            resolved = true;
            // Failing sets the shorter cooldown of 900 ticks.
            PlayerClassState.setCooldownTicks(owner, WARLOCK_DARK_RITUAL_ID, WARLOCK_DARK_RITUAL_FAILURE_COOLDOWN_TICKS);
        }

        private void succeed(ServerPlayer owner) {
            resolved = true;
            owner.m_7292_(new MobEffectInstance(LanvaLiaMod.DARK_SERVANT.get(), WARLOCK_DARK_SERVANT_DURATION_TICKS, 0, false, true, true));
            // Succeeding sets the longer cooldown of 3600 ticks. The effect above
            // lasts 2400 ticks.
            PlayerClassState.setCooldownTicks(owner, WARLOCK_DARK_RITUAL_ID, WARLOCK_DARK_RITUAL_SUCCESS_COOLDOWN_TICKS);
            level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11894_, SoundSource.HOSTILE, 1.8F, 0.92F);
        }

        private void render(ServerLevel level) {
            double y = center.f_82480_ + 0.05;
            for (int particleIndex = 0; particleIndex < 64; particleIndex++) {
                // The outer ring turns 0.02 radians per game tick.
                double angle = (createdTick + level.m_46467_()) * 0.02 + particleIndex * (Math.PI * 2.0 / 64.0);
                double x = center.f_82479_ + Math.cos(angle) * 5.0;
                double z = center.f_82481_ + Math.sin(angle) * 5.0;
                level.m_8767_(WARLOCK_DARK_RITUAL_RING_PARTICLE, x, y, z, 1, 0.01, 0.0, 0.01, 0.0);
            }

            for (int particleIndex = 0; particleIndex < 24; particleIndex++) {
                double angle = particleIndex * (Math.PI * 2.0 / 24.0);
                // Here particleIndex % 3 is an int and the division is by a double, giving 0, 0.5
                // or 1. The inner ring therefore alternates between radii 1.1, 1.275 and 1.45.
                double radius = 1.1 + 0.35 * (particleIndex % 3 / 2.0);
                double x = center.f_82479_ + Math.cos(angle) * radius;
                double z = center.f_82481_ + Math.sin(angle) * radius;
                level.m_8767_(WARLOCK_DARK_RITUAL_RING_PARTICLE, x, y, z, 1, 0.01, 0.0, 0.01, 0.0);
            }

            renderNumber(level, y + 0.12);
        }

        // Draws the remaining sacrifice count as a seven-segment digit above the circle's center.
        private void renderNumber(ServerLevel level, double y) {
            // Segment order is top, upper right, lower right, bottom, lower left, upper left,
            // middle. The default draws "5", which covers the starting count of the non-cursed
            // ritual.
            boolean[] segments = switch (remainingSacrifices) {
                case 1 -> new boolean[] {false, true, true, false, false, false, false};
                case 2 -> new boolean[] {true, true, false, true, true, false, true};
                case 3 -> new boolean[] {true, true, true, true, false, false, true};
                case 4 -> new boolean[] {false, true, true, false, false, true, true};
                default -> new boolean[] {true, false, true, true, false, true, true};
            };
            double halfWidth = 0.45;
            double midY = y + 0.75;
            double topY = y + 1.5;
            double bottomY = y;
            double leftX = center.f_82479_ - halfWidth;
            double rightX = center.f_82479_ + halfWidth;
            if (segments[0]) renderLine(level, leftX, topY, center.f_82481_, rightX, topY, center.f_82481_);
            if (segments[1]) renderLine(level, rightX, topY, center.f_82481_, rightX, midY, center.f_82481_);
            if (segments[2]) renderLine(level, rightX, midY, center.f_82481_, rightX, bottomY, center.f_82481_);
            if (segments[3]) renderLine(level, leftX, bottomY, center.f_82481_, rightX, bottomY, center.f_82481_);
            if (segments[4]) renderLine(level, leftX, midY, center.f_82481_, leftX, bottomY, center.f_82481_);
            if (segments[5]) renderLine(level, leftX, topY, center.f_82481_, leftX, midY, center.f_82481_);
            if (segments[6]) renderLine(level, leftX, midY, center.f_82481_, rightX, midY, center.f_82481_);
        }

        private void renderLine(ServerLevel level, double startX, double startY, double startZ, double endX, double endY, double endZ) {
            Vec3 start = new Vec3(startX, startY, startZ);
            Vec3 end = new Vec3(endX, endY, endZ);
            Vec3 delta = end.m_82546_(start);
            // Points are spaced about 0.12 apart, with at least 2 steps. Both ends are drawn, so
            // every line has at least three points.
            int steps = Math.max(2, Mth.m_14165_(delta.m_82553_() / 0.12));
            for (int step = 0; step <= steps; step++) {
                Vec3 point = start.m_82549_(delta.m_82490_(step / (double) steps));
                level.m_8767_(WARLOCK_DARK_RITUAL_NUMBER_PARTICLE, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.01, 0.01, 0.01, 0.0);
            }
        }
    }
}

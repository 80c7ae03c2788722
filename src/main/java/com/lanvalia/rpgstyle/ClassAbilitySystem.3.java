package com.lanvalia.rpgstyle;

/**
 * Tuning values for the Mage, Paladin, Rogue, Warlock and Druid abilities, grouped by class. Names
 * ending in TICKS are durations or intervals in game ticks. Ranges, radii, offsets and widths
 * share one distance unit, and speeds named PER_TICK are that distance per tick.
 */
public final class ClassAbilitySystem {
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

}

package com.lanvalia.rpgstyle;

/**
 * Every member is a private static constant, so a changed value reaches only code inside this
 * class.
 */
public final class ClassAbilitySystem {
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
}

package com.lanvalia.rpgstyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Holds the live state of every class ability for all players in static lists and maps, so nothing
 * here is tied to one instance. The private constructor keeps the class from being instantiated.
 */
public final class ClassAbilitySystem {
    private static final DustParticleOptions DRUID_ENTANGLE_PARTICLE = new DustParticleOptions(new Vector3f(0.2F, 0.55F,
            0.2F), 1.0F);
    private static final DustParticleOptions DRUID_LEAF_DANCE_PARTICLE = new DustParticleOptions(new Vector3f(0.34F,
            0.82F, 0.34F), 1.0F);
    private static final DustParticleOptions DRUID_SAPPING_ROOT_GREEN_PARTICLE = new DustParticleOptions(new Vector3f(0.22F,
            0.68F, 0.28F), 1.0F);
    private static final DustParticleOptions DRUID_SAPPING_ROOT_PINK_PARTICLE = new DustParticleOptions(new Vector3f(0.91F,
            0.44F, 0.7F), 1.0F);
    private static final DustParticleOptions DRUID_THORNY_BLOOM_PARTICLE = new DustParticleOptions(new Vector3f(0.24F,
            0.78F, 0.24F), 1.0F);
    private static final DustParticleOptions DRUID_NOXIOUS_FUMES_PARTICLE = new DustParticleOptions(new Vector3f(0.38F,
            0.88F, 0.34F), 1.0F);
    private static final DustParticleOptions DRUID_DOWNPOUR_CLOUD_PARTICLE = new DustParticleOptions(new Vector3f(0.62F,
            0.68F, 0.76F), 1.1F);
    private static final DustParticleOptions HUNTER_SEVER_PARTICLE = new DustParticleOptions(new Vector3f(0.92F, 0.2F,
            0.2F), 1.0F);
    private static final DustParticleOptions MAGE_VOID_PARTICLE = new DustParticleOptions(new Vector3f(0.08F, 0.04F,
            0.12F), 1.0F);
    private static final DustParticleOptions MAGE_ARCANE_SPARK_PARTICLE = new DustParticleOptions(new Vector3f(0.7F,
            0.25F, 0.85F), 1.0F);
    private static final DustParticleOptions MAGE_PROJECTION_PARTICLE = new DustParticleOptions(new Vector3f(0.82F,
            0.36F, 0.98F), 1.1F);
    private static final DustParticleOptions MAGE_MAGIC_MISSILE_PARTICLE = new DustParticleOptions(new Vector3f(0.76F,
            0.28F, 0.96F), 1.0F);
    private static final DustParticleOptions MAGE_ARCANE_SLASH_PARTICLE = new DustParticleOptions(new Vector3f(0.78F,
            0.2F, 0.98F), 1.0F);
    private static final DustParticleOptions MAGE_CHAIN_LIGHTNING_PARTICLE = new DustParticleOptions(new Vector3f(0.48F,
            0.88F, 1.0F), 1.0F);
    private static final DustParticleOptions MAGE_NOVA_PARTICLE = new DustParticleOptions(new Vector3f(0.72F, 0.18F,
            0.96F), 1.0F);
    private static final DustParticleOptions MAGE_STAR_CALLER_PARTICLE = new DustParticleOptions(new Vector3f(0.96F,
            0.88F, 0.36F), 1.0F);
    private static final DustParticleOptions MAGE_FIREBALL_PARTICLE = new DustParticleOptions(new Vector3f(0.95F, 0.48F,
            0.1F), 1.2F);
    private static final DustParticleOptions MAGE_FIREBALL_CORE_PARTICLE = new DustParticleOptions(new Vector3f(0.98F,
            0.68F, 0.2F), 1.0F);
    private static final DustParticleOptions MAGE_MAGMA_FLARE_PARTICLE = new DustParticleOptions(new Vector3f(0.98F,
            0.4F, 0.08F), 1.1F);
    private static final DustParticleOptions MAGE_MAGMA_FLARE_CORE_PARTICLE = new DustParticleOptions(new Vector3f(1.0F,
            0.72F, 0.2F), 0.9F);
    private static final DustParticleOptions MAGE_ELEMENTALIST_ARCANE_PARTICLE = new DustParticleOptions(new Vector3f(0.74F,
            0.34F, 0.96F), 0.95F);
    private static final DustParticleOptions MAGE_ELEMENTALIST_FIRE_PARTICLE = new DustParticleOptions(new Vector3f(1.0F,
            0.46F, 0.1F), 1.0F);
    private static final DustParticleOptions MAGE_ELEMENTALIST_STORM_PARTICLE = new DustParticleOptions(new Vector3f(0.42F,
            0.92F, 1.0F), 0.95F);
    private static final DustParticleOptions MAGE_ELEMENTALIST_CHAOS_PARTICLE = new DustParticleOptions(new Vector3f(0.96F,
            0.96F, 0.96F), 0.9F);
    private static final DustParticleOptions WARLOCK_CURSE_PARTICLE = new DustParticleOptions(new Vector3f(0.62F, 0.2F,
            0.85F), 1.0F);
    private static final DustParticleOptions WARLOCK_FIENDISH_HUNGER_PARTICLE = new DustParticleOptions(new Vector3f(0.12F,
            0.06F, 0.16F), 1.0F);
    private static final DustParticleOptions WARLOCK_MINDWARP_PARTICLE = new DustParticleOptions(new Vector3f(0.42F,
            0.34F, 0.48F), 1.0F);
    private static final DustParticleOptions PALADIN_SPECTRAL_SHIELD_PARTICLE = new DustParticleOptions(new Vector3f(0.94F,
            0.9F, 0.58F), 1.0F);
    private static final DustParticleOptions PALADIN_SPECTRAL_FURY_PARTICLE = new DustParticleOptions(new Vector3f(0.9F,
            0.08F, 0.08F), 1.1F);
    private static final DustParticleOptions PALADIN_DIVINE_WRATH_PARTICLE = new DustParticleOptions(new Vector3f(0.96F,
            0.06F, 0.04F), 1.1F);
    private static final DustParticleOptions FIGHTER_WHIRLWIND_SLASH_PARTICLE = new DustParticleOptions(new Vector3f(0.82F,
            0.84F, 0.88F), 1.0F);
    private static final DustParticleOptions FIGHTER_FOCUS_SLASH_PARTICLE = new DustParticleOptions(new Vector3f(0.96F,
            0.96F, 0.98F), 1.0F);
    private static final DustParticleOptions ROGUE_SHADOWSTEP_PARTICLE = new DustParticleOptions(new Vector3f(0.02F,
            0.02F, 0.02F), 1.1F);
    private static final DustParticleOptions WARLOCK_DARK_RITUAL_RING_PARTICLE = new DustParticleOptions(new Vector3f(0.02F,
            0.02F, 0.02F), 1.15F);
    private static final DustParticleOptions WARLOCK_DARK_RITUAL_NUMBER_PARTICLE = new DustParticleOptions(new Vector3f(0.9F,
            0.08F, 0.08F), 1.0F);
    private static final DustParticleOptions WARLOCK_SIPHON_PARTICLE = new DustParticleOptions(new Vector3f(0.92F,
            0.05F, 0.05F), 0.9F);
    private static final SoundEvent[] WARLOCK_MINDWARP_PLAYER_SOUNDS = {SoundEvents.f_11899_, SoundEvents.f_12432_,
            SoundEvents.f_12598_, SoundEvents.f_12423_, SoundEvents.f_12548_};
    private static final List<EntangleWave> ACTIVE_WAVES = new ArrayList<>();
    private static final List<SappingRootProjectile> ACTIVE_SAPPING_ROOT_PROJECTILES = new ArrayList<>();
    private static final List<SappingRootZone> ACTIVE_SAPPING_ROOT_ZONES = new ArrayList<>();
    private static final List<RootsOfFuryZone> ACTIVE_ROOTS_OF_FURY_ZONES = new ArrayList<>();
    private static final List<ThornyBloomRing> ACTIVE_BLOOMS = new ArrayList<>();
    private static final List<NoxiousFumesCloud> ACTIVE_NOXIOUS_FUMES_CLOUDS = new ArrayList<>();
    private static final List<DruidDownpourZone> ACTIVE_DRUID_DOWNPOURS = new ArrayList<>();
    /**
     * Keyed by player UUID, so each player has at most one leaf dance in progress, and starting
     * another replaces the old entry.
     */
    private static final Map<UUID, DruidLeafDanceState> ACTIVE_DRUID_LEAF_DANCES = new HashMap<>();
    private static final Map<UUID, FighterWhirlwindSlashState> ACTIVE_FIGHTER_WHIRLWIND_SLASHES = new HashMap<>();
    private static final List<MageProjectionDecoy> ACTIVE_MAGE_PROJECTION_DECOYS = new ArrayList<>();
    private static final List<RogueDeceiveDecoy> ACTIVE_ROGUE_DECEIVE_DECOYS = new ArrayList<>();
    private static final List<RogueShadowSubstitutionDecoy> ACTIVE_ROGUE_SHADOW_SUBSTITUTION_DECOYS = new ArrayList<>();
    private static final List<MageMagicMissile> ACTIVE_MAGE_MAGIC_MISSILES = new ArrayList<>();
    private static final List<MageChainLightningCast> ACTIVE_MAGE_CHAIN_LIGHTNING_CASTS = new ArrayList<>();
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
    private static final Map<UUID, PaladinHeroState> ACTIVE_PALADIN_HERO_DASHES = new HashMap<>();
    private static final Map<UUID, WarlockDecayAttack> WARLOCK_DECAY_ATTACKS = new HashMap<>();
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
        int drainTicks = data.m_128451_("LanvaLiaWarlockSiphonDrainTicks") + 1;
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
        data.m_128405_("LanvaLiaWarlockSiphonDrainTicks", drainTicks);

        long gameTime = player.m_9236_().m_46467_();
        if (gameTime < data.m_128454_("LanvaLiaWarlockSiphonNextPulseTick")) {
            return;
        }
        // The next pulse is scheduled before the missing-health check. Even a pulse that does
        // nothing at full health still waits another 30 ticks.
        data.m_128356_("LanvaLiaWarlockSiphonNextPulseTick", gameTime + 30L);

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
            Vec3 point = start.m_82549_(delta.m_82490_((double) step / (double) steps));
            level.m_8767_(WARLOCK_SIPHON_PARTICLE, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.01D, 0.01D, 0.01D, 0.0D);
        }
    }

    public static boolean isWarlockSiphonActive(Player player) {
        return player.getPersistentData().m_128471_("LanvaLiaWarlockSiphonActive");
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
        int previousSunbalmDuration = player.getPersistentData().m_128451_("LanvaLiaDruidSunbalmDuration");
        MobEffectInstance sunbalm = player.m_21124_(LanvaLiaMod.SUNBALM.get());
        if (sunbalm == null) {
            // Sunbalm ran out naturally on the previous tick
            if (previousSunbalmDuration > 0 && previousSunbalmDuration <= 1) {
                player.m_5634_(6.0F);
            }
            // This bookkeeping runs before the class check, so the stored duration is cleared or
            // updated even after the player changes class.
            player.getPersistentData().m_128473_("LanvaLiaDruidSunbalmDuration");
        } else {
            player.getPersistentData().m_128405_("LanvaLiaDruidSunbalmDuration", sunbalm.m_19557_());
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
        player.getPersistentData().m_128405_("LanvaLiaDruidSunbalmDuration", 900);
    }

    public static void tickDruidHoneysuckle(ServerPlayer player) {
        if (!isDruidHoneysuckleEnergyRegenActive(player)) {
            resetDruidHoneysuckleState(player);
            return;
        }

        // This counts consecutive ticks with regen active. From tick 60 on, Vulnerable is
        // refreshed every tick at 60 ticks, so it outlasts the regen by up to 60 ticks.
        int activeTicks = player.getPersistentData().m_128451_("LanvaLiaDruidHoneysuckleTicks") + 1;
        player.getPersistentData().m_128405_("LanvaLiaDruidHoneysuckleTicks", activeTicks);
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
     * Per-player charge state. The anchor coordinates are fixed when the charge is created, while
     * the direction can be reassigned during the charge.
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
        private double remainingDistance;
        private int ticksActive;
        private int windupTicksRemaining;

        private FighterChargeState(Vec3 direction, double remainingDistance, int ticksActive, int windupTicksRemaining,
                boolean bullsRushActive, double anchorX, double anchorY, double anchorZ) {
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
}

package com.lanvalia.rpgstyle;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class ClassAbilitySystem {
    private static final DustParticleOptions DRUID_SAPPING_ROOT_PINK_PARTICLE = new DustParticleOptions(new Vector3f(0.91F, 0.44F, 0.7F), 1.0F);
    /**
     * These maps are held in memory only and are not written to player data.
     */
    private static final Map<UUID, DruidLeafDanceState> ACTIVE_DRUID_LEAF_DANCES = new HashMap<>();
    private static final Map<UUID, PaladinHeroState> ACTIVE_PALADIN_HERO_DASHES = new HashMap<>();

    private record MageActiveSkillKillCredit(int skillSlot, int refundEnergy) {
    }

    private static final class PaladinHeroState {
        private final Vec3 direction;
        private final boolean sacrificeActive;
        private final boolean protectiveTackleActive;
        private Vec3 lastPosition;
        private double remainingDistance = 8.0D;
        private int ticksActive;

        private PaladinHeroState(Vec3 direction, Vec3 lastPosition, boolean sacrificeActive, boolean protectiveTackleActive) {
            this.direction = direction;
            this.lastPosition = lastPosition;
            this.sacrificeActive = sacrificeActive;
            this.protectiveTackleActive = protectiveTackleActive;
        }
    }

    public static void tickDruidPiercingPetals(ServerPlayer player) {
        if (!isDruidNaturesTempestPiercingPetalsUnlocked(player)) {
            clearDruidPiercingPetalsState(player);
            return;
        }

        // A missing key reads as 0, so the petals count as inactive.
        long activeUntil = player.getPersistentData().m_128454_("LanvaLiaDruidPiercingPetalsUntil");
        long gameTime = player.m_9236_().m_46467_();
        if (activeUntil <= gameTime) {
            clearDruidPiercingPetalsState(player);
            return;
        }

        long startTick = player.getPersistentData().m_128454_("LanvaLiaDruidPiercingPetalsStartTick");
        double startAngle = player.getPersistentData().m_128459_("LanvaLiaDruidPiercingPetalsStartAngle");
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
            player.getPersistentData().m_128473_("LanvaLiaFighterDisciplineLastActivityTick");
            return;
        }

        long gameTime = player.m_9236_().m_46467_();
        // The first tick after unlock only records the timestamp; the effect can start on the next
        // tick at the earliest.
        if (!player.getPersistentData().m_128441_("LanvaLiaFighterDisciplineLastActivityTick")) {
            player.getPersistentData().m_128356_("LanvaLiaFighterDisciplineLastActivityTick", gameTime);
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
        if (player.getPersistentData().m_128454_("LanvaLiaDruidPiercingPetalsUntil") <= gameTime) {
            player.getPersistentData().m_128356_("LanvaLiaDruidPiercingPetalsStartTick", gameTime);
            player.getPersistentData().m_128347_("LanvaLiaDruidPiercingPetalsStartAngle",
                Math.toRadians(player.m_146908_()) + Math.PI / 2.0D);
        }

        // Each qualifying kill sets the window to 160 ticks from now rather than adding to the
        // time left.
        player.getPersistentData().m_128356_("LanvaLiaDruidPiercingPetalsUntil", gameTime + 160L);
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
        return player.getPersistentData().m_128451_("LanvaLiaMageWinkTicks") > 0;
    }

    private static boolean isMageArcaneFlowUnlocked(Player player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.MAGE
            && PlayerClassState.getClassLevel(player) >= 7;
    }

    private static boolean isMageArcaneFlowDiscountActive(ServerPlayer player) {
        if (!isMageArcaneFlowUnlocked(player) || !player.getPersistentData().m_128441_("LanvaLiaMageArcaneFlowLastCastTick")) {
            return false;
        }

        long elapsed = player.m_9236_().m_46467_()
            - player.getPersistentData().m_128454_("LanvaLiaMageArcaneFlowLastCastTick");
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
            player.getPersistentData().m_128356_("LanvaLiaMageArcaneFlowLastCastTick", player.m_9236_().m_46467_());
        }
    }

    public static void tickMageWink(ServerPlayer player) {
        int remainingTicks = player.getPersistentData().m_128451_("LanvaLiaMageWinkTicks");
        if (remainingTicks <= 0) {
            return;
        }

        if (PlayerClassState.getSelectedClass(player) != PlayerClass.MAGE || PlayerClassState.getClassLevel(player) < 3) {
            // Losing Mage or dropping below level 3 ends Wink at once.
            player.getPersistentData().m_128473_("LanvaLiaMageWinkTicks");
            return;
        }

        // When the count reaches 0 the key is removed rather than stored as 0.
        remainingTicks--;
        if (remainingTicks <= 0) {
            player.getPersistentData().m_128473_("LanvaLiaMageWinkTicks");
            return;
        }

        player.getPersistentData().m_128405_("LanvaLiaMageWinkTicks", remainingTicks);
        // Aggro is cleared for every living hostile mob within 32 blocks, on every tick of Wink.
        for (Mob mob : player.m_9236_().m_6443_(Mob.class, player.m_20191_().m_82400_(32.0D), entity -> entity.m_6084_() && isHostileMob(entity))) {
            clearHiddenAggro(mob, player);
        }
    }

    public static void tickMageStarCaller(ServerPlayer player) {
        if (!player.m_21023_(LanvaLiaMod.STAR_CALLER.get())) {
            // Without the Star Caller effect, the Soul Snatcher expiry is cleared.
            player.getPersistentData().m_128473_("LanvaLiaWarlockSoulSnatcherUntil");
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
        long expiresAt = player.getPersistentData().m_128454_("LanvaLiaMageElementalistUntil");
        if (expiresAt <= player.m_9236_().m_46467_() || !isMageConjurerElementalistUnlocked(player)) {
            clearMageElementalistState(player);
            return;
        }

        int orbType = player.getPersistentData().m_128451_("LanvaLiaMageElementalistType");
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
        if (player.getPersistentData().m_128451_("LanvaLiaMageElementalistType") != 0
            && player.getPersistentData().m_128454_("LanvaLiaMageElementalistUntil") > player.m_9236_().m_46467_()) {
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
                    "LanvaLiaWarlockInsaneNextSoundTick",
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
        if (data.m_128471_("LanvaLiaRogueBlurActive")) {
            player.m_21195_(LanvaLiaMod.BLUR.get());
        }

        data.m_128473_("LanvaLiaRogueBlurActive");
        data.m_128473_("LanvaLiaRogueBlurNextPulseTicks");
        data.m_128473_("LanvaLiaRogueBlurActivePulseTicks");
        data.m_128473_("LanvaLiaRogueBlurDrainTicks");
        data.m_128473_("LanvaLiaRogueRendPrimed");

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
        if (PlayerClassState.getCooldownTicks(player, "rogue_blur") > 0) {
            PlayerClassState.setCooldownTicks(player, "rogue_blur", 0);
        }
        if (PlayerClassState.getCooldownTicks(player, "rogue_serrated_stabs") > 0) {
            PlayerClassState.setCooldownTicks(player, "rogue_serrated_stabs", 0);
        }
        if (PlayerClassState.getCooldownTicks(player, "rogue_shock_powder") > 0) {
            PlayerClassState.setCooldownTicks(player, "rogue_shock_powder", 0);
        }
    }

    public static boolean isFighterDefensiveStanceActive(Player player) {
        return player.getPersistentData().m_128471_("LanvaLiaFighterDefensiveStanceActive");
    }

    public static boolean isFighterWhirlwindSlashActive(Player player) {
        return player.getPersistentData().m_128471_("LanvaLiaFighterWhirlwindSlashActive");
    }

    public static boolean isFighterRiposteActive(Player player) {
        return player.getPersistentData().m_128454_("LanvaLiaFighterRiposteActiveUntil") > player.m_9236_().m_46467_();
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
        double anchorX = player.getPersistentData().m_128459_("LanvaLiaFighterDefensiveStanceX");
        double anchorY = player.getPersistentData().m_128459_("LanvaLiaFighterDefensiveStanceY");
        double anchorZ = player.getPersistentData().m_128459_("LanvaLiaFighterDefensiveStanceZ");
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
            ? player.getPersistentData().m_128451_("LanvaLiaFighterPatienceGazeTicks") + 1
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
        if (!player.getPersistentData().m_128441_("LanvaLiaFighterPatienceTargetLeast")
            || !player.getPersistentData().m_128441_("LanvaLiaFighterPatienceTargetMost")) {
            return null;
        }

        // The UUID constructor takes the most significant half first.
        return new UUID(
            player.getPersistentData().m_128454_("LanvaLiaFighterPatienceTargetMost"),
            player.getPersistentData().m_128454_("LanvaLiaFighterPatienceTargetLeast")
        );
    }

    private static void setFighterPatienceTarget(ServerPlayer player, UUID targetId, int gazeTicks) {
        player.getPersistentData().m_128356_("LanvaLiaFighterPatienceTargetLeast", targetId.getLeastSignificantBits());
        player.getPersistentData().m_128356_("LanvaLiaFighterPatienceTargetMost", targetId.getMostSignificantBits());
        player.getPersistentData().m_128405_("LanvaLiaFighterPatienceGazeTicks", gazeTicks);
    }

    private static void clearFighterPatienceTarget(ServerPlayer player) {
        player.getPersistentData().m_128473_("LanvaLiaFighterPatienceTargetLeast");
        player.getPersistentData().m_128473_("LanvaLiaFighterPatienceTargetMost");
        player.getPersistentData().m_128473_("LanvaLiaFighterPatienceGazeTicks");
    }

    public static boolean isFighterChargeActive(Player player) {
        return player.getPersistentData().m_128471_("LanvaLiaFighterChargeActive");
    }

    public static boolean isDruidLeafDanceActive(Player player) {
        return ACTIVE_DRUID_LEAF_DANCES.containsKey(player.m_20148_());
    }

}

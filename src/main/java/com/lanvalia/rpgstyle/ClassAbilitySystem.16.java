package com.lanvalia.rpgstyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ClassAbilitySystem {
    private static final List<MarkOfInsanityCatalyst> ACTIVE_MARK_OF_INSANITY_CATALYSTS = new ArrayList<>();

    private enum DruidSappingRootAugmentMode {
        NONE,
        NATURES_GIFT,
        VILE_FLOWER
    }

    private static void tryUseWarlockSiphon(ServerPlayer player) {
        if (PlayerClassState.getClassLevel(player) < 8) {
            // Level 8 is the unlock gate. Below it the skill only shows a message and never
            // touches energy, cooldown or the stored flags.
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", new Object[]{Component.m_237115_("skill.lanvalia.warlock.siphon")}), true);
            return;
        } else {
            CompoundTag data = player.getPersistentData();
            // The active flag is checked before the cooldown. A second press while the siphon runs
            // always stops it, even if a cooldown is somehow pending, and that stop applies the
            // cooldown.
            if (data.m_128471_("LanvaLiaWarlockSiphonActive")) {
                stopWarlockSiphon(player, true);
                return;
            } else {
                int cooldownTicks = PlayerClassState.getCooldownTicks(player, "warlock_siphon");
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
                        PlayerClassState.setCooldownTicks(player, "warlock_siphon", 500);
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
                        PlayerClassState.setCooldownTicks(player, "warlock_siphon", 500);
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
                        data.m_128379_("LanvaLiaWarlockSiphonActive", true);
                        // The first pulse time is set to the current game tick, and the drain
                        // counter is reset just below. A restarted siphon therefore never inherits
                        // old timing.
                        data.m_128356_("LanvaLiaWarlockSiphonNextPulseTick", player.m_9236_().m_46467_());
                        data.m_128405_("LanvaLiaWarlockSiphonDrainTicks", 0);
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
            player.getPersistentData().m_128473_("LanvaLiaWarlockSiphonActive");
            player.getPersistentData().m_128473_("LanvaLiaWarlockSiphonNextPulseTick");
            player.getPersistentData().m_128473_("LanvaLiaWarlockSiphonDrainTicks");
            if (applyCooldown) {
                PlayerClassState.setCooldownTicks(player, "warlock_siphon", 500);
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
        return player.getPersistentData().m_128454_("LanvaLiaDruidNaturesGiftEnergyRegenUntil")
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
                && player.getPersistentData().m_128454_("LanvaLiaFighterHonorActiveUntil") > player.m_9236_().m_46467_();
    }

    public static boolean isFighterSamuraiDisciplineActive(Player player) {
        if (!isFighterSamuraiDisciplineUnlocked(player)) {
            return false;
        } else {
            CompoundTag data = player.getPersistentData();
            if (!data.m_128441_("LanvaLiaFighterDisciplineLastActivityTick")) {
                return false;
            } else {
                // Discipline is never active until some activity has been recorded. After that it
                // holds once 160 ticks (8 seconds) pass without another recorded activity.
                return player.m_9236_().m_46467_() - data.m_128454_("LanvaLiaFighterDisciplineLastActivityTick") >= 160L;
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
            player.getPersistentData().m_128356_("LanvaLiaFighterHonorActiveUntil", player.m_9236_().m_46467_() + 60L);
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
            player.getPersistentData().m_128356_("LanvaLiaFighterDisciplineLastActivityTick", player.m_9236_().m_46467_());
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
        data.m_128473_("LanvaLiaDruidHoneysuckleTicks");
    }

    private static void clearDruidPiercingPetalsState(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        data.m_128473_("LanvaLiaDruidPiercingPetalsUntil");
        data.m_128473_("LanvaLiaDruidPiercingPetalsStartTick");
        data.m_128473_("LanvaLiaDruidPiercingPetalsStartAngle");
    }

    // Tags the target with its killer's UUID for a short window so a kill can be credited.
    private static void markDruidActiveSkillKillCredit(ServerPlayer owner, LivingEntity target) {
        target.getPersistentData().m_128356_(
                "LanvaLiaDruidActiveSkillKillOwnerLeast",
                owner.m_20148_().getLeastSignificantBits()
        );
        target.getPersistentData().m_128356_(
                "LanvaLiaDruidActiveSkillKillOwnerMost",
                owner.m_20148_().getMostSignificantBits()
        );
        // The credit lasts 2 game ticks from now, so only a death almost at once is credited to
        // the owner.
        target.getPersistentData().m_128356_(
                "LanvaLiaDruidActiveSkillKillUntil",
                owner.m_9236_().m_46467_() + 2L
        );
    }
}

package com.lanvalia.rpgstyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * All state below is static and shared by every player and level; each entry is found again only
 * by its owner's UUID. None of it is written to persistent data.
 */
public final class ClassAbilitySystem {
    private static final List<MageInfusionSlash> ACTIVE_MAGE_INFUSION_SLASHES = new ArrayList<>();
    private static final List<SpectralShield> ACTIVE_SPECTRAL_SHIELDS = new ArrayList<>();
    /**
     * Keyed by player UUID, so a player has at most one dash; starting another replaces the
     * earlier one.
     */
    private static final Map<UUID, PaladinHeroState> ACTIVE_PALADIN_HERO_DASHES = new HashMap<>();

    private static final class PaladinHeroState {
        private final Vec3 direction;
        private final boolean sacrificeActive;
        private final boolean protectiveTackleActive;
        private Vec3 lastPosition;
        /**
         * Every dash starts with 8.0 distance left, whatever the direction.
         */
        private double remainingDistance = 8.0;
        private int ticksActive;

        private PaladinHeroState(Vec3 direction, Vec3 lastPosition, boolean sacrificeActive, boolean protectiveTackleActive) {
            this.direction = direction;
            this.lastPosition = lastPosition;
            this.sacrificeActive = sacrificeActive;
            this.protectiveTackleActive = protectiveTackleActive;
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
        player.getPersistentData().m_128356_("LanvaLiaWarlockSoulSnatcherUntil", expiresAt);
        player.m_7292_(new MobEffectInstance(LanvaLiaMod.STAR_CALLER.get(), 60, 0, false, true, true));
    }

    private static boolean isWarlockSoulSnatcherStarCallerActive(ServerPlayer player) {
        long expiresAt = player.getPersistentData().m_128454_("LanvaLiaWarlockSoulSnatcherUntil");
        // A stored tick equal to the current one counts as expired. The key is removed here so a
        // stale value is not checked again.
        if (expiresAt <= player.m_9236_().m_46467_()) {
            player.getPersistentData().m_128473_("LanvaLiaWarlockSoulSnatcherUntil");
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
        if (PlayerClassState.getClassLevel(player) < 1) {
            player.m_5661_(Component.m_237110_(
                "message.lanvalia.skill_locked",
                Component.m_237115_("skill.lanvalia.paladin.devotional_fortitude")
            ), true);
            return;
        }

        int cooldownTicks = PlayerClassState.getCooldownTicks(player, "paladin_devotional_fortitude");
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
            PlayerClassState.setCooldownTicks(player, "paladin_devotional_fortitude", 400);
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
                    "LanvaLiaPaladinRestorativeFortitudeTarget",
                    serverTarget.m_20148_()
                );
                player.getPersistentData().m_128356_(
                    "LanvaLiaPaladinRestorativeFortitudeUntil",
                    player.m_9236_().m_46467_() + 80L
                );
            }
            // The caster loses 4 health, clamped at 0. The vengeance branch has no such cost.
            player.m_21153_(Math.max(0.0F, player.m_21223_() - 4.0F));
        } else {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 140, 1, false, true, true));
            player.m_21153_(Math.max(0.0F, player.m_21223_() - 4.0F));
        }
        PlayerClassState.setCooldownTicks(player, "paladin_devotional_fortitude", 400);
    }

    private static void tryUsePaladinSpectralShield(ServerPlayer player) {
        if (PlayerClassState.getClassLevel(player) < 3) {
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

        int cooldownTicks = PlayerClassState.getCooldownTicks(player, "paladin_spectral_shield");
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
        if (PlayerClassState.getClassLevel(player) < 5) {
            player.m_5661_(Component.m_237110_(
                "message.lanvalia.skill_locked",
                Component.m_237115_("skill.lanvalia.paladin.divine_smite")
            ), true);
            return;
        }

        int cooldownTicks = PlayerClassState.getCooldownTicks(player, "paladin_divine_smite");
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
        PlayerClassState.setCooldownTicks(player, "paladin_divine_smite", 480);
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
        if (PlayerClassState.getClassLevel(player) < 6) {
            player.m_5661_(Component.m_237110_(
                "message.lanvalia.skill_locked",
                Component.m_237115_("skill.lanvalia.paladin.righteous_counterattack")
            ), true);
            return;
        }

        int cooldownTicks = PlayerClassState.getCooldownTicks(player, "paladin_righteous_counterattack");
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
        PlayerClassState.setCooldownTicks(player, "paladin_righteous_counterattack", 400);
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
        if (PlayerClassState.getClassLevel(player) < 8) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", skillName), true);
            return;
        }

        int cooldownTicks = PlayerClassState.getCooldownTicks(player, "paladin_hero");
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
        PlayerClassState.setCooldownTicks(player, "paladin_hero", 500);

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
            PlayerClassState.setCooldownTicks(player, "paladin_spectral_shield", 400);
        }
    }

    private static void tryUseRogueHide(ServerPlayer player) {
        if (PlayerClassState.getClassLevel(player) < 1) {
            player.m_5661_(Component.m_237110_(
                "message.lanvalia.skill_locked",
                Component.m_237115_("skill.lanvalia.rogue.hide")
            ), true);
            return;
        }

        int cooldownTicks = PlayerClassState.getCooldownTicks(player, "rogue_hide");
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
                "LanvaLiaRogueDeceiveHiddenOverrideUntil",
                player.m_9236_().m_46467_() + 100L
            );
            spawnRogueDeceiveDecoy(player);
        } else {
            // Cleared on a normal hide so an earlier Deceive expiry cannot apply to it.
            player.getPersistentData().m_128473_("LanvaLiaRogueDeceiveHiddenOverrideUntil");
        }
        // 300 ticks is 15 seconds at the 20 ticks per second used above.
        PlayerClassState.setCooldownTicks(player, "rogue_hide", 300);
    }
}

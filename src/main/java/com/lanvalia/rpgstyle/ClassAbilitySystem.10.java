package com.lanvalia.rpgstyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side helpers that enforce crowd-control states on living entities and route class skill
 * slots to their handlers. The two lists are static, so entangle waves and sapping roots from
 * every player and level share them.
 */
public final class ClassAbilitySystem {
    private static final List<EntangleWave> ACTIVE_WAVES = new ArrayList<>();
    private static final List<SappingRootProjectile> ACTIVE_SAPPING_ROOT_PROJECTILES = new ArrayList<>();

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
        mob.getPersistentData().m_128362_("LanvaLiaWarlockTargetForcedTarget", closestTarget.m_20148_());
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
        if (!data.m_128403_("LanvaLiaWarlockTargetForcedTarget")) {
            return;
        }
        LivingEntity currentTarget = mob.m_5448_();
        if (!MobAggroCompat.isImmune(mob) && currentTarget != null && data.m_128342_("LanvaLiaWarlockTargetForcedTarget").equals(currentTarget.m_20148_())) {
            mob.m_6710_(null);
            mob.m_21573_().m_26573_();
        }
        data.m_128473_("LanvaLiaWarlockTargetForcedTarget");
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
        boolean disfiguredFear = mob.getPersistentData().m_128454_("LanvaLiaDisfiguredFrightenedUntil") > mob.m_9236_().m_46467_();
        if (!sourcePresent && !disfiguredFear) {
            clearFrightenedSource(mob);
            mob.m_21195_(LanvaLiaMod.FRIGHTENED.get());
            return;
        }
        mob.m_6710_(null);
        // Without a source, the mob flees from the stored X/Z point. Using the mob's own Y makes
        // the vertical offset zero.
        Vec3 origin = sourcePresent ? source.m_20182_() : new Vec3(mob.getPersistentData().m_128459_("LanvaLiaDisfiguredFearX"), mob.m_20186_(), mob.getPersistentData().m_128459_("LanvaLiaDisfiguredFearZ"));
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
            cooldowns[0] = PlayerClassState.getCooldownTicks(player, "druid_entangle");
            cooldowns[1] = PlayerClassState.getCooldownTicks(player, "druid_sapping_root");
            cooldowns[2] = PlayerClassState.getCooldownTicks(player, "druid_roots_of_fury");
            cooldowns[3] = PlayerClassState.getCooldownTicks(player, "druid_leaf_dance");
            cooldowns[4] = PlayerClassState.getCooldownTicks(player, "druid_downpour");
        } else if (selectedClass == PlayerClass.FIGHTER) {
            cooldowns[0] = PlayerClassState.getCooldownTicks(player, "fighter_surge");
            cooldowns[1] = PlayerClassState.getCooldownTicks(player, "fighter_defensive_stance");
            cooldowns[2] = PlayerClassState.getCooldownTicks(player, "fighter_charrrge");
            cooldowns[3] = PlayerClassState.getCooldownTicks(player, "fighter_whirlwind_slash");
            cooldowns[4] = PlayerClassState.getCooldownTicks(player, "fighter_riposte");
        } else if (selectedClass == PlayerClass.HUNTER) {
            cooldowns[0] = PlayerClassState.getCooldownTicks(player, "hunter_tripwire");
            cooldowns[1] = PlayerClassState.getCooldownTicks(player, "hunter_diversion");
            cooldowns[2] = PlayerClassState.getCooldownTicks(player, "hunter_disengage");
            cooldowns[3] = PlayerClassState.getCooldownTicks(player, "hunter_sever");
            cooldowns[4] = PlayerClassState.getCooldownTicks(player, "hunter_evade");
        } else if (selectedClass == PlayerClass.MAGE) {
            cooldowns[0] = PlayerClassState.getCooldownTicks(player, "mage_arcane_spark");
            cooldowns[1] = PlayerClassState.getCooldownTicks(player, "mage_wink");
            cooldowns[2] = PlayerClassState.getCooldownTicks(player, "mage_fireball");
            cooldowns[3] = PlayerClassState.getCooldownTicks(player, "mage_chain_lightning");
            cooldowns[4] = PlayerClassState.getCooldownTicks(player, "mage_nova");
        } else if (selectedClass == PlayerClass.PALADIN) {
            cooldowns[0] = PlayerClassState.getCooldownTicks(player, "paladin_devotional_fortitude");
            cooldowns[1] = PlayerClassState.getCooldownTicks(player, "paladin_spectral_shield");
            cooldowns[2] = PlayerClassState.getCooldownTicks(player, "paladin_divine_smite");
            cooldowns[3] = PlayerClassState.getCooldownTicks(player, "paladin_righteous_counterattack");
            cooldowns[4] = PlayerClassState.getCooldownTicks(player, "paladin_hero");
        } else if (selectedClass == PlayerClass.ROGUE) {
            cooldowns[0] = PlayerClassState.getCooldownTicks(player, "rogue_hide");
            cooldowns[1] = PlayerClassState.getCooldownTicks(player, "rogue_shiv");
            cooldowns[3] = PlayerClassState.getCooldownTicks(player, "rogue_rend");
            cooldowns[4] = PlayerClassState.getCooldownTicks(player, "rogue_slip");
            // Shadowstep shows as ready while the trickster's last trick is active
            cooldowns[2] = isRogueTricksterLastTrickActive(player) ? 0 : PlayerClassState.getCooldownTicks(player, "rogue_shadowstep");
        } else if (selectedClass == PlayerClass.WARLOCK) {
            cooldowns[0] = PlayerClassState.getCooldownTicks(player, "warlock_curse");
            cooldowns[1] = PlayerClassState.getCooldownTicks(player, "warlock_fiendish_hunger");
            cooldowns[2] = PlayerClassState.getCooldownTicks(player, "warlock_mindwarp");
            cooldowns[3] = PlayerClassState.getCooldownTicks(player, "warlock_dark_ritual");
            cooldowns[4] = PlayerClassState.getCooldownTicks(player, "warlock_siphon");
        }
        return cooldowns;
    }

    public static void reduceOtherRogueCooldowns(ServerPlayer player, int ticks) {
        // rogue_slip is not in this list, so its cooldown is never reduced here. The result is
        // clamped at zero: 40 ticks left minus 100 gives 0, not -60.
        for (String id : List.of(
                "rogue_hide",
                "rogue_shiv",
                "rogue_shadowstep",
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
        if (PlayerClassState.getClassLevel(player) < 1) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", Component.m_237115_("skill.lanvalia.druid.entangle")), true);
            return;
        }
        int cooldownTicks = PlayerClassState.getCooldownTicks(player, "druid_entangle");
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
        PlayerClassState.setCooldownTicks(player, "druid_entangle", 300);
        triggerDruidBloomAndDoomSkillUse(player, energyBeforeUse);
    }

    private static void tryUseDruidSappingRoot(ServerPlayer player) {
        if (PlayerClassState.getClassLevel(player) < 3) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", Component.m_237115_("skill.lanvalia.druid.sapping_root")), true);
            return;
        }
        int cooldownTicks = PlayerClassState.getCooldownTicks(player, "druid_sapping_root");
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
        PlayerClassState.setCooldownTicks(player, "druid_sapping_root", 480);
        triggerDruidBloomAndDoomSkillUse(player, energyBeforeUse);
    }
}

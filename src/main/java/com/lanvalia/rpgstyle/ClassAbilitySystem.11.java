package com.lanvalia.rpgstyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Holds each player's in-progress abilities in static collections. The maps are keyed by player
 * UUID, so a new cast replaces that player's previous state. The lists need an explicit removeIf
 * per owner to keep one zone each.
 */
public final class ClassAbilitySystem {
    private static final class FighterChargeState {
        private Vec3 direction;
        private final boolean bullsRushActive;
        private final double anchorX;
        private final double anchorY;
        private final double anchorZ;
        private final Set<UUID> hitEntities = new HashSet<>();
        private final Set<UUID> draggedEntities = new HashSet<>();
        private double remainingDistance;
        private int ticksActive;
        private int windupTicksRemaining;

        /**
         * Direction is the only mutable vector. remainingDistance and windupTicksRemaining count
         * down while the charge runs. The UUID sets let each entity be hit or dragged once per
         * charge.
         */
        private FighterChargeState(
                Vec3 direction,
                double remainingDistance,
                int ticksActive,
                int windupTicksRemaining,
                boolean bullsRushActive,
                double anchorX,
                double anchorY,
                double anchorZ
        ) {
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

    private static final Map<UUID, DruidLeafDanceState> ACTIVE_DRUID_LEAF_DANCES = new HashMap<>();
    private static final Map<UUID, FighterWhirlwindSlashState> ACTIVE_FIGHTER_WHIRLWIND_SLASHES = new HashMap<>();
    private static final Map<UUID, FighterChargeState> ACTIVE_FIGHTER_CHARGES = new HashMap<>();
    private static final List<RootsOfFuryZone> ACTIVE_ROOTS_OF_FURY_ZONES = new ArrayList<>();
    private static final List<DruidDownpourZone> ACTIVE_DRUID_DOWNPOURS = new ArrayList<>();

    /**
     * Checks run in the order level, cooldown, energy. The first failing check sends its message
     * and returns before any state changes, so a refused cast costs nothing.
     */
    private static void tryUseDruidRootsOfFury(ServerPlayer player) {
        if (PlayerClassState.getClassLevel(player) < 5) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", Component.m_237115_("skill.lanvalia.druid.roots_of_fury")), true);
            return;
        }

        int cooldown = PlayerClassState.getCooldownTicks(player, "druid_roots_of_fury");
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
        PlayerClassState.setCooldownTicks(player, "druid_roots_of_fury", 500);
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
        if (PlayerClassState.getClassLevel(player) < 6) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", Component.m_237115_("skill.lanvalia.druid.leaf_dance")), true);
            return;
        }

        int cooldown = PlayerClassState.getCooldownTicks(player, "druid_leaf_dance");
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
        PlayerClassState.setCooldownTicks(player, "druid_leaf_dance", 400);
        player.m_6858_(false);
        triggerDruidBloomAndDoomSkillUse(player, energyBeforeUse);
    }

    private static void tryUseDruidDownpour(ServerPlayer player) {
        if (PlayerClassState.getClassLevel(player) < 8) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", Component.m_237115_("skill.lanvalia.druid.downpour")), true);
            return;
        }

        int cooldown = PlayerClassState.getCooldownTicks(player, "druid_downpour");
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
        PlayerClassState.setCooldownTicks(player, "druid_downpour", 500);
        triggerDruidBloomAndDoomSkillUse(player, energyBeforeUse);
    }

    private static void tryUseFighterSurge(ServerPlayer player) {
        if (PlayerClassState.getClassLevel(player) < 1) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", Component.m_237115_("skill.lanvalia.fighter.surge")), true);
            return;
        }

        int cooldown = PlayerClassState.getCooldownTicks(player, "fighter_surge");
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
        PlayerClassState.setCooldownTicks(player, "fighter_surge", 240);
        markFighterDisciplineActivity(player);
    }

    private static void tryUseFighterDefensiveStance(ServerPlayer player) {
        if (PlayerClassState.getClassLevel(player) < 3) {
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

        int cooldown = PlayerClassState.getCooldownTicks(player, "fighter_defensive_stance");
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
        player.getPersistentData().m_128379_("LanvaLiaFighterDefensiveStanceActive", true);
        player.getPersistentData().m_128347_("LanvaLiaFighterDefensiveStanceX", player.m_20185_());
        player.getPersistentData().m_128347_("LanvaLiaFighterDefensiveStanceY", player.m_20186_());
        player.getPersistentData().m_128347_("LanvaLiaFighterDefensiveStanceZ", player.m_20189_());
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
        if (PlayerClassState.getClassLevel(player) < 5) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", Component.m_237115_("skill.lanvalia.fighter.charrrge")), true);
            return;
        }

        int cooldown = PlayerClassState.getCooldownTicks(player, "fighter_charrrge");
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
        player.getPersistentData().m_128379_("LanvaLiaFighterChargeActive", true);
        player.m_6858_(false);
        PlayerClassState.setCooldownTicks(player, "fighter_charrrge", 500);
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
            float damage = (float) (getHeldWeaponDamage(player) * (double) 1.3F);
            boolean damaged = target.m_6469_(player.m_269291_().m_269075_(player), damage);
            if (damaged && !target.m_6084_()) {
                cooldownTicks = 20;
            }
        }

        PlayerClassState.setCooldownTicks(player, "fighter_charrrge", cooldownTicks);
        markFighterDisciplineActivity(player);
    }

    private static void tryUseFighterWhirlwindSlash(ServerPlayer player) {
        if (PlayerClassState.getClassLevel(player) < 6) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", Component.m_237115_("skill.lanvalia.fighter.whirlwind_slash")), true);
            return;
        }

        int cooldown = PlayerClassState.getCooldownTicks(player, "fighter_whirlwind_slash");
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
        player.getPersistentData().m_128379_("LanvaLiaFighterWhirlwindSlashActive", true);
        // Only the non-Cyclone slash calls m_6858_(false).
        if (!cycloneActive) {
            player.m_6858_(false);
    }
        PlayerClassState.setCooldownTicks(player, "fighter_whirlwind_slash", 500);
        markFighterDisciplineActivity(player);
    }

    private static void tryUseFighterRiposte(ServerPlayer player) {
        if (PlayerClassState.getClassLevel(player) < 8) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", Component.m_237115_("skill.lanvalia.fighter.riposte")), true);
            return;
        }

        int cooldown = PlayerClassState.getCooldownTicks(player, "fighter_riposte");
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
        player.getPersistentData().m_128356_("LanvaLiaFighterRiposteActiveUntil", player.m_9236_().m_46467_() + (masteryActive ? 10L : 20L));
        player.getPersistentData().m_128347_("LanvaLiaFighterRiposteX", player.m_20185_());
        player.getPersistentData().m_128347_("LanvaLiaFighterRiposteY", player.m_20186_());
        player.getPersistentData().m_128347_("LanvaLiaFighterRiposteZ", player.m_20189_());
        player.m_6858_(false);
        // Mastery trades a shorter window for a longer cooldown: 1200 ticks (60 s) against 200
        // ticks (10 s).
        PlayerClassState.setCooldownTicks(player, "fighter_riposte", masteryActive ? 1200 : 200);
        markFighterDisciplineActivity(player);
    }
}

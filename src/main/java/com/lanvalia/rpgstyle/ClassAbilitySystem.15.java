package com.lanvalia.rpgstyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Server-side state here is static and shared by every player and level: the zone lists and the
 * substitution map (keyed by player UUID) outlive any single call.
 */
public final class ClassAbilitySystem {
    private static final DustParticleOptions ROGUE_SHADOWSTEP_PARTICLE = new DustParticleOptions(new Vector3f(0.02F, 0.02F, 0.02F), 1.1F);

    private static final List<FiendishHungerZone> ACTIVE_FIENDISH_HUNGER_ZONES = new ArrayList<>();
    private static final List<DarkRitualZone> ACTIVE_DARK_RITUAL_ZONES = new ArrayList<>();
    private static final Map<UUID, RogueShadowSubstitutionState> ACTIVE_ROGUE_SHADOW_SUBSTITUTIONS = new HashMap<>();
    /**
     * While this is set, both on-hit triggers below return at once, so hits made while Doomed
     * damage is being spread neither spend Cursed Edge charges nor start a new chain.
     */
    private static boolean propagatingDoomedDamage;

    public enum HiddenObscurity {
        CLEARLY_LIT("hud.lanvalia.hidden.clearly_lit"),
        LIGHTLY_OBSCURED("hud.lanvalia.hidden.lightly_obscured"),
        HEAVILY_OBSCURED("hud.lanvalia.hidden.heavily_obscured");

        private final String translationKey;

        HiddenObscurity(String translationKey) {
            this.translationKey = translationKey;
        }

        public Component displayName() {
            return Component.m_237115_(this.translationKey);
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

    /**
     * Checks run in a fixed order: class level, then a pending recall, then cooldown, hidden,
     * energy, target and destination. Energy and cooldown are only spent once a destination
     * exists, so a failed cast costs nothing.
     */
    private static void tryUseRogueShadowstep(ServerPlayer player) {
        if (PlayerClassState.getClassLevel(player) < 5) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", Component.m_237115_("skill.lanvalia.rogue.shadowstep")), true);
            return;
        }
        // A pending recall takes over the press before any cooldown, hidden or energy check, so
        // returning to the cast point is free and allowed during cooldown.
        if (tryUseRogueShadowSubstitution(player)) {
            return;
        }
        boolean lastTrickActive = isRogueTricksterLastTrickActive(player);

        int cooldownTicks = PlayerClassState.getCooldownTicks(player, "rogue_shadowstep");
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
        if (!lastTrickActive && !player.m_21023_((MobEffect) LanvaLiaMod.HIDDEN.get())) {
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
        PlayerClassState.setCooldownTicks(player, "rogue_shadowstep", lastTrickActive ? 0 : 300);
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
            player.getPersistentData().m_128379_("LanvaLiaRogueOmnipresentShadowReady", true);
        } else {
            player.getPersistentData().m_128473_("LanvaLiaRogueOmnipresentShadowReady");
        }
        // Hidden override lasts 20 ticks (1 s) after arrival.
        player.getPersistentData().m_128356_("LanvaLiaRogueShadowstepHiddenOverrideUntil", player.m_9236_().m_46467_() + 20L);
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
        player.m_21195_((MobEffect) LanvaLiaMod.HIDDEN.get());
        player.m_7292_(new MobEffectInstance((MobEffect) LanvaLiaMod.HIDDEN.get(), 200, 0, false, true, true));
        // The recall grants a longer override than a normal Shadowstep: 40 ticks against 20.
        player.getPersistentData().m_128356_("LanvaLiaRogueShadowstepHiddenOverrideUntil", player.m_9236_().m_46467_() + 40L);
        spawnRogueShadowSubstitutionDecoy(player, decoyPosition);
        player.f_19864_ = true;
        return true;
    }

    private static void tryUseWarlockCurse(ServerPlayer player) {
        if (PlayerClassState.getClassLevel(player) < 1) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", Component.m_237115_("skill.lanvalia.warlock.curse")), true);
            return;
        }

        int cooldownTicks = PlayerClassState.getCooldownTicks(player, "warlock_curse");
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
            player.getPersistentData().m_128356_("LanvaLiaWarlockCursedEdgeUntil", player.m_9236_().m_46467_() + 140L);
            player.getPersistentData().m_128405_("LanvaLiaWarlockCursedEdgeAttacks", 2);
            spawnWarlockCurseParticles(level(player), player);
            // The 4-point health cost is paid even at low health. It is only clamped so health
            // never goes below 0.
            player.m_21153_(Math.max(0.0F, player.m_21223_() - 4.0F));
            PlayerClassState.setCooldownTicks(player, "warlock_curse", 360);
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
            target.getPersistentData().m_128473_("LanvaLiaWarlockHexplagueOwner");
            if (hexplagueActive) {
                // Under Hexplague, Doomed is removed first so the shorter 60-tick instance
                // replaces a longer running one.
                target.m_21195_((MobEffect) LanvaLiaMod.DOOMED.get());
            }
            target.m_7292_(new MobEffectInstance((MobEffect) LanvaLiaMod.DOOMED.get(), hexplagueActive ? 60 : 120, empowered ? 1 : 0, false, true, true));
            if (hexplagueActive) {
                target.getPersistentData().m_128362_("LanvaLiaWarlockHexplagueOwner", player.m_20148_());
            }
        }

        spawnWarlockCurseParticles(level(player), player);
        player.m_21153_(Math.max(0.0F, player.m_21223_() - 4.0F));
        PlayerClassState.setCooldownTicks(player, "warlock_curse", 360);
    }

    public static void tryTriggerWarlockCursedEdge(ServerPlayer player, LivingEntity struckEntity) {
        if (propagatingDoomedDamage) {
            return;
        }

        CompoundTag data = player.getPersistentData();
        int attacksRemaining = data.m_128451_("LanvaLiaWarlockCursedEdgeAttacks");
        // Being inactive, having no charges left or being past the deadline all clear both keys,
        // so stale charges cannot come back later.
        if (!isWarlockHexbladeCursedEdgeActive(player)
                || attacksRemaining <= 0
                || player.m_9236_().m_46467_() > data.m_128454_("LanvaLiaWarlockCursedEdgeUntil")) {
            data.m_128473_("LanvaLiaWarlockCursedEdgeUntil");
            data.m_128473_("LanvaLiaWarlockCursedEdgeAttacks");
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
            data.m_128473_("LanvaLiaWarlockCursedEdgeUntil");
            data.m_128473_("LanvaLiaWarlockCursedEdgeAttacks");
            return;
        }
        data.m_128405_("LanvaLiaWarlockCursedEdgeAttacks", attacksRemaining);
    }

    /**
     * Always a fresh 120-tick, amplifier 0 Doomed with no Hexplague owner. The removal overrides
     * even an empowered or longer instance.
     */
    private static void applyWarlockCursedEdgeDoomed(LivingEntity entity) {
        entity.getPersistentData().m_128473_("LanvaLiaWarlockHexplagueOwner");
        entity.m_21195_((MobEffect) LanvaLiaMod.DOOMED.get());
        entity.m_7292_(new MobEffectInstance((MobEffect) LanvaLiaMod.DOOMED.get(), 120, 0, false, true, true));
    }

    private static void tryUseWarlockFiendishHunger(ServerPlayer player) {
        if (PlayerClassState.getClassLevel(player) < 3) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", Component.m_237115_("skill.lanvalia.warlock.fiendish_hunger")), true);
            return;
        }

        int cooldownTicks = PlayerClassState.getCooldownTicks(player, "warlock_fiendish_hunger");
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
        PlayerClassState.setCooldownTicks(player, "warlock_fiendish_hunger", 500);
    }

    private static void tryUseWarlockMindwarp(ServerPlayer player) {
        if (PlayerClassState.getClassLevel(player) < 5) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", Component.m_237115_("skill.lanvalia.warlock.mindwarp")), true);
            return;
        }

        int cooldownTicks = PlayerClassState.getCooldownTicks(player, "warlock_mindwarp");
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
            player.getPersistentData().m_128356_("LanvaLiaWarlockWarpedStrikeUntil", player.m_9236_().m_46467_() + 100L);
            spawnWarlockMindwarpParticles(level(player), player.m_20182_().m_82520_(0.0, 1.0, 0.0), List.of());
            PlayerClassState.setCooldownTicks(player, "warlock_mindwarp", 360);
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
            target.m_7292_(new MobEffectInstance((MobEffect) LanvaLiaMod.INSANE.get(), getWarlockMindwarpDurationTicks(player), 0, false, true, true));
            if (target instanceof ServerPlayer insanePlayer) {
                // The first insane sound for a player target is scheduled for the very next tick.
                insanePlayer.getPersistentData().m_128356_("LanvaLiaWarlockInsaneNextSoundTick", insanePlayer.m_9236_().m_46467_() + 1L);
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
                    mob.m_7292_(new MobEffectInstance((MobEffect) LanvaLiaMod.SHOCKED.get(), 40, 0, false, true, true));
                }
            }
        }
        spawnWarlockMindwarpParticles(level(player), player.m_20182_().m_82520_(0.0, 1.0, 0.0), targets);
        PlayerClassState.setCooldownTicks(player, "warlock_mindwarp", 360);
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
        if (!data.m_128441_("LanvaLiaWarlockWarpedStrikeUntil")
                || player.m_9236_().m_46467_() > data.m_128454_("LanvaLiaWarlockWarpedStrikeUntil")) {
            data.m_128473_("LanvaLiaWarlockWarpedStrikeUntil");
            return;
        }

        target.m_7292_(new MobEffectInstance((MobEffect) LanvaLiaMod.TARGET.get(), 240, 0, false, true, true));
        data.m_128473_("LanvaLiaWarlockWarpedStrikeUntil");
    }

    /**
     * No cooldown is set here. The limit is one active ritual per player, enforced by the check
     * below.
     */
    private static void tryUseWarlockDarkRitual(ServerPlayer player) {
        if (PlayerClassState.getClassLevel(player) < 6) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", Component.m_237115_("skill.lanvalia.warlock.dark_ritual")), true);
            return;
        }

        int cooldownTicks = PlayerClassState.getCooldownTicks(player, "warlock_dark_ritual");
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
}

/*
 * Implements a dash for rogues in the trickster subclass with augment 4. It offers up to two
 * charges that share the Slip cooldown, gives a short forward teleport, and grants a Flash Strike
 * effect that empowers the next melee hit. A melee hit that consumes Flash Strike is recorded per
 * player in a static map. captureMeleeDamage then stores that hit's source and amount,
 * onMeleeDamage copies the damage to entities near the target, and refundKill returns energy for
 * kills from that hit. A record is valid only in the tick it was made, so these calls must arrive
 * in that order within one tick.
 */
package com.lanvalia.rpgstyle;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class RogueFlashStepAbilitySystem {
    /**
     * Counts charges spent since the Slip cooldown last reached zero. A missing tag leaves no
     * charges while the cooldown runs.
     */
    private static final String SPENT_CHARGES_TAG =
            "LanvaLiaRogueFlashStepSpentCharges";

    private static final int MAX_CHARGES = 2;
    private static final int ENERGY_COST = 10;
    /**
     * Every dash resets the shared Slip cooldown to this value, so using the second charge
     * restarts the wait.
     */
    private static final int COOLDOWN_TICKS = 160;

    /**
     * Keyed by player UUID, so each player holds at most one pending Flash Strike record. Entries
     * are pruned by activeAttack, clearPlayer and clearLevel.
     */
    private static final Map<UUID, FlashAttack> ATTACKS = new HashMap<>();

    private RogueFlashStepAbilitySystem() {
    }

    public static boolean isActive(Player player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.ROGUE
                && PlayerClassState.getClassLevel(player) >= PlayerClassState.SUBCLASS_UNLOCK_LEVEL
                && "trickster".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.ROGUE, 4);
    }

    /**
     * Trace: a cooldown of 0 gives 2 and resets the tag. After one dash the tag holds 1, giving 1.
     * After the second dash it holds 2, giving 0 until the cooldown ends.
     */
    public static int getCharges(Player player) {
        if (!isActive(player)) {
            return 0;
        }

        if (PlayerClassState.getCooldownTicks(player, RogueSlipAbilitySystem.SLIP_ID) == 0) {
            // Writing 0 here also recreates the tag, so a tag removed by onNormalSlipUsed comes
            // back once the cooldown finishes.
            player.getPersistentData().m_128405_(SPENT_CHARGES_TAG, 0);
            return MAX_CHARGES;
        }

        // onNormalSlipUsed removes the tag, so after a normal Slip no dash charges exist until the
        // cooldown reaches zero.
        if (!player.getPersistentData().m_128441_(SPENT_CHARGES_TAG)) {
            return 0;
        }

        // Clamps a stored value outside 0..2 so the returned count also stays within 0..2.
        int spentCharges = Math.max(
                0,
                Math.min(MAX_CHARGES, player.getPersistentData().m_128451_(SPENT_CHARGES_TAG))
        );

        return MAX_CHARGES - spentCharges;
    }

    public static void onNormalSlipUsed(ServerPlayer player) {
        player.getPersistentData().m_128473_(SPENT_CHARGES_TAG);
    }

    public static void tryUse(ServerPlayer player) {
        Component skillName = Component.m_237115_("screen.lanvalia.augment.rogue.trickster.flash_step.name");

        int charges = getCharges(player);

        // With no charges, the message shows the remaining shared cooldown in seconds. For
        // example, 90 ticks shows 4.5.
        if (charges <= 0) {
            int cooldownTicks = PlayerClassState.getCooldownTicks(player, RogueSlipAbilitySystem.SLIP_ID);

            player.m_5661_(
                    Component.m_237110_(
                            "message.lanvalia.skill_cooldown",
                            skillName,
                            String.format(Locale.ROOT, "%.1f", cooldownTicks / 20.0D)
                    ),
                    true
            );

            return;
        }

        // Energy is checked before the path is traced, but nothing is spent until a usable
        // destination is found.
        if (PlayerClassState.getCurrentEnergy(player) < ENERGY_COST) {
            player.m_5661_(
                    Component.m_237110_(
                            "message.lanvalia.skill_not_enough_energy",
                            skillName,
                            ENERGY_COST
                    ),
                    true
            );

            return;
        }

        // Uses only the yaw to build a horizontal unit vector, so looking up or down does not
        // change the dash direction.
        double yaw = Math.toRadians(player.m_146908_());
        Vec3 forward = new Vec3(
                -Math.sin(yaw),
                0.0D,
                Math.cos(yaw)
        );

        Vec3 start = player.m_20182_();
        Vec3 destination = start;

        // Advance in 0.1 block steps up to 5 blocks, stopping at the first blocked position
        for (int i = 1; i <= 50; i++) {
            Vec3 candidate = start.m_82549_(forward.m_82490_(i * 0.10D));
            BlockPos feet = BlockPos.m_274446_(candidate);
            // Shifts the current bounding box by the candidate's offset, so each test covers the
            // player's full size at that spot.
            AABB candidateBox = player.m_20191_().m_82383_(candidate.m_82546_(start));

            if (!player.m_284548_().m_46805_(feet)) {
                break;
            }

            if (!player.m_284548_().m_6857_().m_61935_(candidateBox)) {
                break;
            }

            if (!player.m_284548_().m_45756_(player, candidateBox)) {
                break;
            }

            destination = candidate;
        }

        // destination is either start or a candidate at least 0.1 blocks away, so this fires only
        // when the very first step was blocked. No charge, energy or cooldown is spent in that
        // case.
        if (destination.m_82557_(start) < 0.01D) {
            player.m_5661_(
                    Component.m_237115_("message.lanvalia.flash_step_blocked"),
                    true
            );

            return;
        }

        // Increments the spent count from the charges read above: 2 charges stores 1, and 1 charge
        // stores 2.
        int spentCharges = MAX_CHARGES - charges;

        player.getPersistentData().m_128405_(
                SPENT_CHARGES_TAG,
                spentCharges + 1
        );

        PlayerClassState.setCurrentEnergy(
                player,
                PlayerClassState.getCurrentEnergy(player) - ENERGY_COST
        );

        PlayerClassState.setCooldownTicks(
                player,
                RogueSlipAbilitySystem.SLIP_ID,
                COOLDOWN_TICKS
        );

        player.m_6021_(
                destination.f_82479_,
                destination.f_82480_,
                destination.f_82481_
        );

        // Flash Strike lasts 60 ticks. The next melee attack in that window consumes it in
        // onMeleeAttack.
        player.m_7292_(
                new MobEffectInstance(
                        LanvaLiaMod.FLASH_STRIKE.get(),
                        60,
                        0,
                        false,
                        true,
                        true
                )
        );

        // Identical puffs mark both ends of the dash, 0.9 above the feet.
        player.m_284548_().m_8767_(
                ParticleTypes.f_123810_,
                start.f_82479_,
                start.f_82480_ + 0.9D,
                start.f_82481_,
                8,
                0.20D,
                0.40D,
                0.20D,
                0.02D
        );

        player.m_284548_().m_8767_(
                ParticleTypes.f_123810_,
                destination.f_82479_,
                destination.f_82480_ + 0.9D,
                destination.f_82481_,
                8,
                0.20D,
                0.40D,
                0.20D,
                0.02D
        );

        player.m_284548_().m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_11852_,
                SoundSource.PLAYERS,
                0.5F,
                1.4F
        );
    }

    public static void onMeleeAttack(ServerPlayer player, Entity target) {
        // Any previous record is dropped first, so an attack without Flash Strike never inherits
        // an older record.
        ATTACKS.remove(player.m_20148_());

        // The Flash Strike effect is consumed by the attack that uses it
        if (!player.m_6084_()
                || PlayerClassState.getSelectedClass(player) != PlayerClass.ROGUE
                || !player.m_21195_(LanvaLiaMod.FLASH_STRIKE.get())) {
            return;
        }

        // The record keeps the level, the current game tick and the target UUID. Its damage fields
        // are filled later by captureMeleeDamage.
        ATTACKS.put(
                player.m_20148_(),
                new FlashAttack(
                        player.m_284548_(),
                        target.m_20148_()
                )
        );
    }

    public static void captureMeleeDamage(
            LivingEntity target,
            DamageSource source,
            float damage
    ) {
        if (!(source.m_7639_() instanceof ServerPlayer player)) {
            return;
        }

        // Accepts only damage the player deals directly with this damage type. Rend's source is
        // excluded because it also names the player as its direct entity.
        if (source.m_7640_() != player
                || !source.m_276093_(DamageTypes.f_268464_)
                || RogueRendAbilitySystem.isRendDamage(source)) {
            return;
        }

        FlashAttack attack = activeAttack(player);

        // Only a hit on the recorded target before the splash is stored. Later hits in the same
        // tick are ignored once splashed is set.
        if (attack == null
                || attack.splashed
                || !attack.targetId.equals(target.m_20148_())) {
            return;
        }

        // The source instance is kept so onMeleeDamage and refundKill can match this exact hit by
        // reference.
        attack.source = source;
        attack.damage = damage;
    }

    public static void onMeleeDamage(LivingEntity target, DamageSource source) {
        if (!(source.m_7639_() instanceof ServerPlayer player)) {
            return;
        }

        FlashAttack attack = activeAttack(player);

        // Requires the same source object that captureMeleeDamage stored, so only that one hit
        // splashes.
        if (attack == null
                || attack.splashed
                || attack.source != source
                || attack.damage <= 0.0F
                || !attack.targetId.equals(target.m_20148_())) {
            return;
        }

        // Set before any splash damage is dealt, so damage events raised inside the loop below
        // cannot start a second splash.
        attack.splashed = true;

        Vec3 origin = target.m_20182_();

        // The player is filtered out. The 9.0 limit is 3 squared, matching the 3.0 growth of the
        // target's box.
        List<Entity> nearbyTargets = attack.level.m_6249_(
                target,
                target.m_20191_().m_82400_(3.0D),
                entity ->
                        entity != player
                                && entity.m_6084_()
                                && !entity.m_5833_()
                                && entity.m_6087_()
                                && entity.m_20182_().m_82557_(origin) <= 9.0D
        );

        for (Entity nearby : nearbyTargets) {
            // Each nearby entity takes the full main-hit damage, so a 7 damage hit deals 7 to each
            // one. Each gets its own new source that remembers that victim, so refundKill pays
            // once per victim.
            nearby.m_6469_(
                    new FlashStrikeDamageSource(
                            player,
                            nearby
                    ),
                    attack.damage
            );
        }

        // A single particle marks the main target at half its height.
        attack.level.m_8767_(
                ParticleTypes.f_123766_,
                origin.f_82479_,
                target.m_20227_(0.5D),
                origin.f_82481_,
                1,
                0.0D,
                0.0D,
                0.0D,
                0.0D
        );
    }

    /**
     * Grants 5 energy at most once per splash victim and once for the main target. Returns whether
     * this kill paid out.
     */
    public static boolean refundKill(
            ServerPlayer player,
            LivingEntity victim,
            DamageSource source
    ) {
        if (!player.m_6084_()
                || PlayerClassState.getSelectedClass(player) != PlayerClass.ROGUE) {
            return false;
        }

        boolean refund = false;

        // A splash kill must match the victim stored in its own source. The refunded flag limits
        // each source to one payout.
        if (source instanceof FlashStrikeDamageSource splash
                && source.m_7639_() == player
                && splash.targetId.equals(victim.m_20148_())
                && !splash.refunded) {
            splash.refunded = true;
            refund = true;
        } else {
            // A main-target kill must use the exact recorded source, come after the splash and
            // happen in the same tick.
            FlashAttack attack = activeAttack(player);

            if (attack != null
                    && attack.splashed
                    && attack.source == source
                    && attack.targetId.equals(victim.m_20148_())
                    && !attack.refundedMainTarget) {
                attack.refundedMainTarget = true;
                refund = true;
            }
        }

        if (refund) {
            PlayerClassState.restoreEnergy(player, 5);
        }

        return refund;
    }

    // An attack is only valid during the tick it was started in
    private static FlashAttack activeAttack(ServerPlayer player) {
        FlashAttack attack = ATTACKS.get(player.m_20148_());

        if (attack == null) {
            return null;
        }

        // Stale records are removed here rather than on a timer, so any caller that finds an
        // out-of-date record also cleans it up.
        if (attack.level != player.m_9236_()
                || attack.tick != player.m_9236_().m_46467_()
                || !player.m_6084_()
                || PlayerClassState.getSelectedClass(player) != PlayerClass.ROGUE) {
            ATTACKS.remove(player.m_20148_());
            return null;
        }

        return attack;
    }

    public static void tickPlayer(ServerPlayer player) {
        // Called for its side effect of dropping a record left over from an earlier tick.
        activeAttack(player);

        if (PlayerClassState.getSelectedClass(player) != PlayerClass.ROGUE) {
            // Leaving the rogue class strips any unused Flash Strike.
            player.m_21195_(LanvaLiaMod.FLASH_STRIKE.get());
        }
    }

    public static void clearPlayer(ServerPlayer player) {
        ATTACKS.remove(player.m_20148_());
        player.m_21195_(LanvaLiaMod.FLASH_STRIKE.get());
    }

    /**
     * Drops every record tied to the given level so none keeps referring to it.
     */
    public static void clearLevel(ServerLevel level) {
        ATTACKS.values().removeIf(
                attack -> attack.level == level
        );
    }

    /**
     * Holds one pending Flash Strike hit. Level, tick and target are fixed at creation, while the
     * other fields change as the hit is captured, splashed and refunded.
     */
    private static final class FlashAttack {
        private final ServerLevel level;
        private final long tick;
        private final UUID targetId;

        private DamageSource source;
        private float damage;
        private boolean splashed;
        private boolean refundedMainTarget;

        private FlashAttack(ServerLevel level, UUID targetId) {
            this.level = level;
            // activeAttack compares this creation tick with the level's current time to expire the
            // record.
            this.tick = level.m_46467_();
            this.targetId = targetId;
        }
    }

    /**
     * Marks splash damage. It has no direct entity, so captureMeleeDamage rejects it, and it
     * carries the victim's UUID plus a one-time refund flag.
     */
    private static final class FlashStrikeDamageSource extends DamageSource {
        private final UUID targetId;
        private boolean refunded;

        private FlashStrikeDamageSource(ServerPlayer player, Entity target) {
            super(
                    player.m_9236_()
                            .m_9598_()
                            .m_175515_(Registries.f_268580_)
                            .m_246971_(DamageTypes.f_268464_),
                    null,
                    player
            );

            this.targetId = target.m_20148_();
        }
    }
}

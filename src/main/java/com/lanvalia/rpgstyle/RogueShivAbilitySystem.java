/*
 * Throws a server-side blade projectile for rogues of level 3 and above. tryUseShiv checks class,
 * level, cooldown and energy, then builds a Shiv, adds it to a shared static list, charges energy
 * and starts the cooldown. tickLevel moves each blade of the ticking level one step at a time: it
 * traces blocks first, then entities, and drops the blade once tick returns false. A hit deals
 * damage through ShivDamageSource, which carries the target id and the coup-de-grace flag, so
 * tryResetCoupDeGraceCooldown can spot such a hit and zero the cooldown. Ricochet blades are
 * re-aimed at nearby mobs by bounce, and clearPlayer and clearLevel purge blades whose owner or
 * level goes away.
 */
package com.lanvalia.rpgstyle;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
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
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class RogueShivAbilitySystem {
    public static final String SHIV_ID = "rogue_shiv";

    /**
     * All of these are in ticks; the cooldown is shown to players divided by 20, so 200 ticks
     * displays as 10.0.
     */
    private static final int UNLOCK_LEVEL = 3;
    private static final int ENERGY_COST = 15;
    private static final int COOLDOWN_TICKS = 200;
    private static final int OPPORTUNIST_DURATION_TICKS = 100;
    /**
     * RANGE is in blocks and SPEED is blocks per tick, so a throw that hits nothing lasts 12 / 1.5
     * = 8 ticks.
     */
    private static final double RANGE = 12.0;
    private static final double SPEED = 1.5;
    /**
     * Both the per-step entity filter after a bounce and bounce itself compare squared distance
     * against 5 * 5 = 25.
     */
    private static final double RICOCHET_RANGE = 5.0;
    /**
     * Particle styles that render uses for the blade and guard points and for the single grip
     * point.
     */
    private static final DustParticleOptions BLADE =
        new DustParticleOptions(new Vector3f(0.82F, 0.85F, 0.88F), 0.6F);
    private static final DustParticleOptions HANDLE =
        new DustParticleOptions(new Vector3f(0.34F, 0.23F, 0.15F), 0.6F);
    /** All thrown blades in flight; each level only advances its own on its tick. */
    private static final List<Shiv> ACTIVE_SHIVS = new ArrayList<>();

    private RogueShivAbilitySystem() {
    }

    /**
     * The checks run in order. A failed alive or class check returns silently, while failed level,
     * cooldown or energy checks each send the player a message and stop. Energy and cooldown are
     * charged only after the Shiv is queued.
     */
    public static void tryUseShiv(ServerPlayer player) {
        if (!player.m_6084_() || player.m_5833_()
            || PlayerClassState.getSelectedClass(player) != PlayerClass.ROGUE) {
            return;
        }
        Component name = Component.m_237115_("skill.lanvalia.rogue.shiv");
        if (PlayerClassState.getClassLevel(player) < UNLOCK_LEVEL) {
            player.m_5661_(
                Component.m_237110_("message.lanvalia.skill_locked", name), true
            );
            return;
        }
        int cooldown = PlayerClassState.getCooldownTicks(player, SHIV_ID);
        if (cooldown > 0) {
            player.m_5661_(
                Component.m_237110_(
                    "message.lanvalia.skill_cooldown",
                    name,
                    String.format(Locale.ROOT, "%.1f", cooldown / 20.0D)
                ),
                true
            );
            return;
        }
        if (PlayerClassState.getCurrentEnergy(player) < ENERGY_COST) {
            player.m_5661_(
                Component.m_237110_(
                    "message.lanvalia.skill_not_enough_energy",
                    name,
                    ENERGY_COST
                ),
                true
            );
            return;
        }

        // Damage comes from the held weapon. An active OPPORTUNIST effect multiplies it by 1.5 and
        // is then removed, so it boosts one throw only; for example, 8 becomes 12.
        float damage = (float) ClassAbilitySystem.getHeldWeaponDamage(player);
        if (player.m_21023_(LanvaLiaMod.OPPORTUNIST.get())) {
            damage *= 1.5F;
            player.m_21195_(LanvaLiaMod.OPPORTUNIST.get());
        }
        // Start point, normalized direction, damage and both subclass flags are fixed now, so a
        // later change of subclass does not alter a blade already in flight.
        Shiv shiv = new Shiv(
            player.m_284548_(),
            player.m_20148_(),
            player.m_146892_(),
            player.m_20154_().m_82541_(),
            damage,
            isCoupDeGraceActive(player),
            isRicochetActive(player)
        );
        ACTIVE_SHIVS.add(shiv);
        // Draws the blade at its start point so it is visible before its first tick.
        render(player.m_284548_(), shiv.position, shiv.direction);
        PlayerClassState.setCurrentEnergy(
            player,
            PlayerClassState.getCurrentEnergy(player) - ENERGY_COST
        );
        PlayerClassState.setCooldownTicks(player, SHIV_ID, COOLDOWN_TICKS);
        player.m_284548_().m_5594_(
            null, player.m_20183_(), SoundEvents.f_12520_, SoundSource.PLAYERS, 0.6F, 1.5F
        );
    }

    /**
     * Grants OPPORTUNIST only while the shiv cooldown is exactly zero and the victim is an Enemy,
     * NeutralMob or Player other than the rogue. The effect lasts 100 ticks and is consumed by the
     * next throw.
     */
    public static void triggerOpportunist(ServerPlayer rogue, LivingEntity victim) {
        if (rogue == victim || !rogue.m_6084_() || rogue.m_5833_()
            || PlayerClassState.getSelectedClass(rogue) != PlayerClass.ROGUE
            || PlayerClassState.getClassLevel(rogue) < UNLOCK_LEVEL
            || PlayerClassState.getCooldownTicks(rogue, SHIV_ID) != 0
            || !(victim instanceof Enemy || victim instanceof NeutralMob || victim instanceof Player)) {
            return;
        }
        rogue.m_7292_(new MobEffectInstance(
            LanvaLiaMod.OPPORTUNIST.get(),
            OPPORTUNIST_DURATION_TICKS,
            0,
            false,
            true,
            true
        ));
    }

    /**
     * Needs a rogue at or above the subclass unlock level with the assassin subclass and rogue
     * augment 1 active.
     */
    private static boolean isCoupDeGraceActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.ROGUE
            && PlayerClassState.getClassLevel(player) >= PlayerClassState.SUBCLASS_UNLOCK_LEVEL
            && "assassin".equals(PlayerClassState.getSelectedSubclassId(player))
            && PlayerClassState.isAugmentActive(player, PlayerClass.ROGUE, 1);
    }

    /**
     * Unlike isCoupDeGraceActive it does not check the class itself; tryUseShiv has already
     * required ROGUE before it is called.
     */
    private static boolean isRicochetActive(ServerPlayer player) {
        return PlayerClassState.getClassLevel(player) >= PlayerClassState.SUBCLASS_UNLOCK_LEVEL
            && "trickster".equals(PlayerClassState.getSelectedSubclassId(player))
            && PlayerClassState.isAugmentActive(player, PlayerClass.ROGUE, 1);
    }

    /**
     * Only Mob instances that are also Enemy or NeutralMob qualify, so players are never chosen as
     * bounce targets.
     */
    private static boolean isRicochetMob(Entity entity) {
        return entity instanceof Mob && (entity instanceof Enemy || entity instanceof NeutralMob);
    }

    /**
     * Zeros the shiv cooldown and returns true only for a coup-de-grace shiv hit that landed on
     * the entity it was created for, with this rogue as the source entity. In every other case it
     * changes nothing and returns false.
     */
    public static boolean tryResetCoupDeGraceCooldown(
        ServerPlayer rogue,
        LivingEntity victim,
        DamageSource source
    ) {
        if (!(source instanceof ShivDamageSource shiv) || !shiv.coupDeGrace
            || !shiv.targetId.equals(victim.m_20148_()) || source.m_7639_() != rogue
            || !rogue.m_6084_()
            || PlayerClassState.getSelectedClass(rogue) != PlayerClass.ROGUE) {
            return false;
        }
        PlayerClassState.setCooldownTicks(rogue, SHIV_ID, 0);
        return true;
    }

    public static void tickLevel(ServerLevel level) {
        // Iterates over a copy because blades are removed during the loop. The contains check
        // skips any blade taken out of the live list after the copy was made.
        for (Shiv shiv : new ArrayList<>(ACTIVE_SHIVS)) {
            if (shiv.level != level || !ACTIVE_SHIVS.contains(shiv)) {
                continue;
            }
            if (!shiv.tick()) {
                ACTIVE_SHIVS.remove(shiv);
            }
        }
    }

    /**
     * Drops every blade this player threw, in any level, and removes a pending OPPORTUNIST bonus.
     */
    public static void clearPlayer(ServerPlayer player) {
        ACTIVE_SHIVS.removeIf(shiv -> shiv.ownerId.equals(player.m_20148_()));
        player.m_21195_(LanvaLiaMod.OPPORTUNIST.get());
    }

    public static void clearLevel(ServerLevel level) {
        ACTIVE_SHIVS.removeIf(shiv -> shiv.level == level);
    }

    /**
     * Draws a small knife with its tip at tip, pointing along direction. Five blade dots sit 0 to
     * 0.4 back from the tip, one handle dot sits at 0.52, and two guard dots sit at 0.42, offset
     * 0.1 to either side.
     */
    private static void render(ServerLevel level, Vec3 tip, Vec3 direction) {
        for (int i = 0; i < 5; i++) {
            Vec3 point = tip.m_82546_(direction.m_82490_(i * 0.1D));
            level.m_8767_(
                BLADE, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D
            );
        }
        Vec3 grip = tip.m_82546_(direction.m_82490_(0.52D));
        level.m_8767_(
            HANDLE, grip.f_82479_, grip.f_82480_, grip.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D
        );
        Vec3 lateral = direction.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        // When the derived sideways vector measures under 1.0E-6, the fixed x axis is used instead
        // of normalizing it.
        lateral = lateral.m_82556_() < 1.0E-6D ? new Vec3(1.0D, 0.0D, 0.0D) : lateral.m_82541_();
        for (int side : new int[] {-1, 1}) {
            Vec3 guard = tip.m_82546_(direction.m_82490_(0.42D)).m_82549_(lateral.m_82490_(side * 0.1D));
            level.m_8767_(
                BLADE, guard.f_82479_, guard.f_82480_, guard.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D
            );
        }
    }

    /**
     * One blade in flight. position advances each tick, and bounce resets direction, range and
     * distance, so each leg is measured from its own start.
     */
    private static final class Shiv {
        private final ServerLevel level;
        private final UUID ownerId;
        private Vec3 direction;
        private final float damage;
        private final boolean coupDeGrace;
        private final boolean ricochet;
        /**
         * Ids already struck by this blade, so it never hits the same entity twice across bounces.
         */
        private final Set<UUID> attacked = new HashSet<>();
        /**
         * Starts at 2 for ricochet blades and 0 otherwise. A qualifying ricochet hit on a Mob adds
         * one, and each bounce spends one.
         */
        private int remainingBounces;
        /**
         * Null until the first bounce. After that, the per-step entity filter accepts only
         * ricochet mobs within 5 blocks of this point.
         */
        private Vec3 bounceOrigin;
        /**
         * Length of the current leg: RANGE for the throw, or the distance to the chosen target
         * plus 0.15 after a bounce.
         */
        private double range = RANGE;
        private Vec3 position;
        private double distance;

        private Shiv(
            ServerLevel level,
            UUID ownerId,
            Vec3 position,
            Vec3 direction,
            float damage,
            boolean coupDeGrace,
            boolean ricochet
        ) {
            this.level = level;
            this.ownerId = ownerId;
            this.position = position;
            this.direction = direction;
            this.damage = damage;
            this.coupDeGrace = coupDeGrace;
            this.ricochet = ricochet;
            this.remainingBounces = ricochet ? 2 : 0;
        }

        /**
         * Returns false to retire the blade when the owner is missing from this level or fails the
         * alive, spectator or class checks, or when it hits a block, uses up its range, or hits an
         * entity without a successful bounce.
         */
        private boolean tick() {
            if (!(level.m_46003_(ownerId) instanceof ServerPlayer owner)
                || !owner.m_6084_() || owner.m_5833_()
                || PlayerClassState.getSelectedClass(owner) != PlayerClass.ROGUE) {
                return false;
            }
            // The last step is shortened so the blade stops exactly at range. For example, a 4.15
            // leg is covered in steps of 1.5, 1.5 and 1.15.
            double step = Math.min(SPEED, range - distance);
            Vec3 next = position.m_82549_(direction.m_82490_(step));
            // Blocks are traced first, so the entity search below only covers the segment up to
            // any wall.
            BlockHitResult block = level.m_45547_(new ClipContext(
                position,
                next,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                owner
            ));
            Vec3 end = block.m_6662_() == HitResult.Type.MISS ? next : block.m_82450_();
            // The entity search covers position to end in a box widened by 0.15 and skips ids
            // already struck. After a bounce, only ricochet mobs within 5 blocks of bounceOrigin
            // count. The last argument is the segment's squared length.
            EntityHitResult hit = ProjectileUtil.m_37287_(
                owner,
                position,
                end,
                new AABB(position, end).m_82400_(0.15D),
                candidate -> candidate.m_6084_()
                    && !candidate.m_5833_()
                    && candidate.m_6087_()
                    && !attacked.contains(candidate.m_20148_())
                    && (bounceOrigin == null
                        || (isRicochetMob(candidate)
                            && candidate.m_20182_().m_82557_(bounceOrigin) <= RICOCHET_RANGE * RICOCHET_RANGE)),
                position.m_82557_(end)
            );
            if (hit != null) {
                render(level, hit.m_82450_(), direction);
                Entity target = hit.m_82443_();
                attacked.add(target.m_20148_());
                // Records the target's id and the coup flag, which tryResetCoupDeGraceCooldown
                // reads.
                DamageSource source = new ShivDamageSource(level, owner, target, coupDeGrace);
                float hitDamage = damage;
                // Coup de grace adds 50% against living targets that carry WOUNDED, so 12 becomes
                // 18.
                if (coupDeGrace && target instanceof LivingEntity living
                    && living.m_21023_(LanvaLiaMod.WOUNDED.get())) {
                    hitDamage *= 1.5F;
                }
                boolean damaged = target.m_6469_(source, hitDamage);
                // A ricochet hit that damaged a Mob passing the m_21224_ check earns one extra
                // bounce.
                if (ricochet && damaged && target instanceof Mob mob && mob.m_21224_()) {
                    remainingBounces++;
                }
                // Any entity hit ends a non-ricochet blade; a ricochet blade continues only if
                // bounce finds a next target.
                return ricochet && bounce(target, hit.m_82450_());
            }
            render(level, end, direction);
            position = end;
            distance += step;
            // The blade survives only if no block was hit and the leg still has range left.
            return block.m_6662_() == HitResult.Type.MISS && distance < range;
        }

        /**
         * Picks the nearest eligible ricochet mob, not yet struck, within 5 blocks of the previous
         * target's position, and re-aims the blade from the impact point toward that mob's box.
         */
        private boolean bounce(Entity previousTarget, Vec3 impact) {
            if (remainingBounces <= 0) {
                return false;
            }
            Vec3 origin = previousTarget.m_20182_();
            Mob next = level.m_6443_(
                    Mob.class,
                    previousTarget.m_20191_().m_82400_(RICOCHET_RANGE),
                    candidate -> candidate.m_6084_()
                        && !candidate.m_5833_()
                        && candidate.m_6087_()
                        && isRicochetMob(candidate)
                        && !attacked.contains(candidate.m_20148_())
                        && candidate.m_20182_().m_82557_(origin) <= RICOCHET_RANGE * RICOCHET_RANGE
                ).stream()
                .min(Comparator.comparingDouble(candidate -> candidate.m_20182_().m_82557_(origin)))
                .orElse(null);
            if (next == null) {
                return false;
            }
            // A bounce is spent only once a target has been found.
            remainingBounces--;
            bounceOrigin = origin;
            position = impact;
            Vec3 trajectory = next.m_20191_().m_82399_().m_82546_(position);
            direction = trajectory.m_82541_();
            // Range is set just past the target; a target 4 blocks away gives 4.15, so the step
            // clamp stops the blade right after reaching it.
            range = trajectory.m_82553_() + 0.15D;
            distance = 0.0D;
            return true;
        }
    }

    /**
     * Besides the damage type, this source carries the intended target's id and the coup-de-grace
     * flag. The owner is passed as the causing entity, with no direct entity.
     */
    private static final class ShivDamageSource extends DamageSource {
        private final UUID targetId;
        private final boolean coupDeGrace;

        private ShivDamageSource(
            ServerLevel level,
            ServerPlayer owner,
            Entity target,
            boolean coupDeGrace
        ) {
            super(
                level.m_9598_().m_175515_(Registries.f_268580_)
                    .m_246971_(DamageTypes.f_268425_),
                null,
                owner
            );
            this.targetId = target.m_20148_();
            this.coupDeGrace = coupDeGrace;
        }
    }
}

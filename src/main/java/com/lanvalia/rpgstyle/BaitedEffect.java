/*
 * Implements a harmful mob effect that, when its bearer dies from a recorded hit, passes one and a
 * half times that hit's damage to the other Baited entities found around the victim. apply grants
 * the effect for 240 ticks. tickEntity wipes any stored hit and renews a short companion effect.
 * captureDamage stores the latest hit in the entity's persistent data, and onDeath reads that
 * record back to decide whether to burst. A death only counts as matching a hit when both share
 * the same m_46467_ value and the same DamageSource object, and the static bursting flag stops
 * deaths during a burst from starting another one.
 */
package com.lanvalia.rpgstyle;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

public final class BaitedEffect extends MobEffect
{
    /**
     * Persistent-data keys for the recorded hit: its amount, the m_46467_ value when it landed,
     * and the identity hash of its DamageSource.
     */
    private static final String DAMAGE = "LanvaLiaBaitedDamage";
    private static final String DAMAGE_TICK = "LanvaLiaBaitedDamageTick";
    private static final String DAMAGE_SOURCE = "LanvaLiaBaitedDamageSource";
    /**
     * Set only while onDeath deals burst damage, so any onDeath reached during that loop returns
     * early instead of recursing.
     */
    private static boolean bursting;

    public BaitedEffect()
    {
        super(MobEffectCategory.HARMFUL, 0xD4A046);
    }

    /**
     * The 240-tick instance is followed at once by refreshGlow, so the companion effect shows
     * without waiting for the next tickEntity call.
     */
    public static void apply(final LivingEntity entity)
    {
        entity.m_7292_(new MobEffectInstance(LanvaLiaMod.BAITED.get(), 240));
        refreshGlow(entity);
    }

    /**
     * Clearing here means a stored hit only survives until the next tickEntity call, so onDeath
     * can only match a hit recorded since then.
     */
    public static void tickEntity(final LivingEntity entity)
    {
        clearDamageRecord(entity);
        refreshGlow(entity);
    }

    private static void refreshGlow(final LivingEntity entity)
    {
        // Adds a 2-tick, amplifier-0 MobEffects.f_19619_ instance with the flags false, false,
        // true, only while the entity passes m_6084_ and still has BAITED; it must be renewed each
        // tick or it lapses.
        if (entity.m_6084_() && entity.m_21023_(LanvaLiaMod.BAITED.get()))
        {
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 2, 0, false, false, true));
        }
    }

    public static void captureDamage(final LivingEntity target, final DamageSource source, final float amount)
    {
        clearDamageRecord(target);
        // Zero, negative, NaN or infinite amounts, targets without BAITED, and burst damage itself
        // leave no record, and the clear above has already removed any older one.
        if (amount <= 0.0F || !Float.isFinite(amount) || !target.m_21023_(LanvaLiaMod.BAITED.get()) || source instanceof BaitedBurstDamageSource)
        {
            return;
        }

        // Storing the source's identity hash instead of the source lets onDeath check that the
        // fatal DamageSource is the very object that was recorded.
        final CompoundTag data = target.getPersistentData();
        data.m_128350_(DAMAGE, amount);
        data.m_128356_(DAMAGE_TICK, target.m_9236_().m_46467_());
        data.m_128405_(DAMAGE_SOURCE, System.identityHashCode(source));
    }

    public static void onDeath(final LivingEntity victim, final DamageSource source)
    {
        final CompoundTag data = victim.getPersistentData();
        final float killingBlow = data.m_128457_(DAMAGE);
        // killingBlow comes from the stored amount; matchingHit needs the tick key present, an
        // equal m_46467_ value, and an identical source hash.
        final boolean matchingHit = data.m_128441_(DAMAGE_TICK)
            && data.m_128454_(DAMAGE_TICK) == victim.m_9236_().m_46467_()
            && data.m_128451_(DAMAGE_SOURCE) == System.identityHashCode(source);

        // Always clear the record so a stale hit can't trigger a later burst.
        clearDamageRecord(victim);

        // Any one of these cases skips the burst: a burst already running, burst damage as the
        // cause, a mismatched or non-positive record, a victim that has lost BAITED, or a level
        // that is not a ServerLevel.
        if (bursting || source instanceof BaitedBurstDamageSource || !matchingHit || killingBlow <= 0.0F || !victim.m_21023_(LanvaLiaMod.BAITED.get()) || !(victim.m_9236_() instanceof ServerLevel level))
        {
            return;
        }

        // Worked in double and clamped before narrowing, so 8.0 becomes 12.0, while 3.0E38 would
        // give 4.5E38 and is held at Float.MAX_VALUE rather than becoming infinite.
        final float damage = (float)Math.min(Float.MAX_VALUE, killingBlow * 1.5D);
        // The list is taken before any damage is dealt, so entities that die during the loop are
        // still hit once each, and the victim itself is excluded by the first predicate test.
        final List<LivingEntity> targets = level.m_6443_(
            LivingEntity.class,
            victim.m_20191_().m_82400_(16.0D),
            entity -> entity != victim
                && entity.m_6084_()
                && !entity.m_5833_()
                && entity.m_21023_(LanvaLiaMod.BAITED.get())
                && entity.m_20280_(victim) <= 256.0D
        );

        // The finally block resets the flag even if a damage call throws, so a failed burst cannot
        // block every later one.
        bursting = true;
        try
        {
            for (final LivingEntity target : targets)
            {
                // A new BaitedBurstDamageSource per target carries the original source's m_7639_()
                // entity, and captureDamage and onDeath both ignore this type, so the burst cannot
                // chain.
                target.m_6469_(new BaitedBurstDamageSource(level, source), damage);
            }
        }
        finally
        {
            bursting = false;
        }

        // Visual and sound feedback happens only after a burst actually ran, centred on the
        // victim's position.
        level.m_8767_(ParticleTypes.f_123797_, victim.m_20185_(), victim.m_20186_() + 0.7D, victim.m_20189_(), 24, 0.6D, 0.4D, 0.6D, 0.15D);
        level.m_5594_(null, victim.m_20183_(), SoundEvents.f_12313_, SoundSource.PLAYERS, 0.7F, 0.8F);
    }

    private static void clearDamageRecord(final LivingEntity entity)
    {
        final CompoundTag data = entity.getPersistentData();
        data.m_128473_(DAMAGE);
        data.m_128473_(DAMAGE_TICK);
        data.m_128473_(DAMAGE_SOURCE);
    }

    /**
     * Marker damage type for burst hits; the instanceof checks in captureDamage and onDeath depend
     * on it.
     */
    private static final class BaitedBurstDamageSource extends DamageSource
    {
        private BaitedBurstDamageSource(final ServerLevel level, final DamageSource killingBlow)
        {
            // Looks up DamageTypes.f_268433_ through the level's registry access, passes null as
            // the direct entity and the killing blow's m_7639_() as the causing entity.
            super(level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(DamageTypes.f_268433_), null, killingBlow.m_7639_());
        }
    }
}

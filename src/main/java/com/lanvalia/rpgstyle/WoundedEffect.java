/*
 * A harmful effect that deals 1.0 damage once every 20 ticks of game time. The next hit's tick is
 * kept in the entity's persistent data under NEXT_DAMAGE_TICK_TAG. At amplifier 3 or more it also
 * shows a particle every 8 ticks. The tick override returns true for every duration, so the check
 * runs each tick. updateDamageSchedule pulls a stale or distant hit to one interval ahead;
 * clearDamageSchedule drops the entry so the next tick starts a fresh interval.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public final class WoundedEffect extends MobEffect {
	private static final String NEXT_DAMAGE_TICK_TAG = "LanvaLiaWoundedNextDamageTick";
	private static final int DAMAGE_INTERVAL_TICKS = 20;
	private static final int MAX_AMPLIFIER = 3;
	private static final int PARTICLE_INTERVAL_TICKS = 8;

	public WoundedEffect() {
		super(MobEffectCategory.HARMFUL, 0x8C1C13);
	}

	@Override
	public void m_6742_(LivingEntity entity, int amplifier) {
		if (!(entity.m_9236_() instanceof ServerLevel level)) {
			return;
		}
		long currentTick = level.m_46467_();
		long nextDamageTick = entity.getPersistentData().m_128454_(NEXT_DAMAGE_TICK_TAG);
		int damageInterval = DAMAGE_INTERVAL_TICKS;
		// A stored value of 0 or less means no schedule, so this tick only schedules. For example,
		// at tick 1000 the first hit lands at 1020, then at 1040.
		if (nextDamageTick <= 0L) {
			entity.getPersistentData().m_128356_(NEXT_DAMAGE_TICK_TAG, currentTick + damageInterval);
		} else if (currentTick >= nextDamageTick) {
			// f_19802_ is set to 0 only for the m_6469_ call. The finally block restores it and
			// f_20898_ even if that call throws.
			int previousInvulnerableTime = entity.f_19802_;
			float previousLastHurt = entity.f_20898_;
			try {
				entity.f_19802_ = 0;
				entity.m_6469_(entity.m_269291_().m_269425_(), 1.0F);
			} finally {
				entity.f_19802_ = previousInvulnerableTime;
				entity.f_20898_ = previousLastHurt;
			}
			entity.getPersistentData().m_128356_(NEXT_DAMAGE_TICK_TAG, currentTick + damageInterval);
		}
		if (amplifier >= MAX_AMPLIFIER && entity.f_19797_ % PARTICLE_INTERVAL_TICKS == 0) {
			level.m_8767_(ParticleTypes.f_123800_, entity.m_20185_(),
					entity.m_20186_() + entity.m_20206_() * 0.65D,
					entity.m_20189_(), 1, entity.m_20205_() * 0.2D,
					entity.m_20206_() * 0.15D, entity.m_20205_() * 0.2D, 0.0D);
		}
	}

	@Override
	public boolean m_6584_(int duration, int amplifier) {
		return true;
	}

	public static void updateDamageSchedule(LivingEntity entity, int amplifier) {
		long currentTick = entity.m_9236_().m_46467_();
		long nextDamageTick = entity.getPersistentData().m_128454_(NEXT_DAMAGE_TICK_TAG);
		long acceleratedTick = currentTick + DAMAGE_INTERVAL_TICKS;
		// Example at tick 500: a stored 530 is beyond 520 and becomes 520, a stored 510 stays, and
		// a stored 490 or a missing entry becomes 520.
		if (nextDamageTick <= currentTick || nextDamageTick > acceleratedTick) {
			entity.getPersistentData().m_128356_(NEXT_DAMAGE_TICK_TAG, acceleratedTick);
		}
	}

	public static void clearDamageSchedule(LivingEntity entity) {
		entity.getPersistentData().m_128473_(NEXT_DAMAGE_TICK_TAG);
	}
}

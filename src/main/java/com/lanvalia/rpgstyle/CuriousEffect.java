/*
 * Makes a mob walk to a stored point and ignore targets while it carries the harmful Curious
 * effect, and can apply Baited when the trip ends. investigate writes the point, its dimension and
 * a bait flag into the mob's persistent data, gives a 120-tick effect and adds an InvestigateGoal.
 * tickMob runs on the server and handles arrival, expiry and blocking effects, while the goal
 * steers the mob. The persistent-data keys are the only shared state.
 */
package com.lanvalia.rpgstyle;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.phys.Vec3;

public final class CuriousEffect extends MobEffect {
	/**
	 * Persistent-data keys. clearState removes all six together, so any new key has to be removed
	 * there too.
	 */
	private static final String X = "LanvaLiaCuriousX";
	private static final String Y = "LanvaLiaCuriousY";
	private static final String Z = "LanvaLiaCuriousZ";
	private static final String DIMENSION = "LanvaLiaCuriousDimension";
	private static final String BAIT_AND_PUNISH = "LanvaLiaCuriousBaitAndPunish";
	private static final String BAITED_PENDING = "LanvaLiaCuriousBaitedPending";

	public CuriousEffect() {
		super(MobEffectCategory.HARMFUL, 0xD7B46A);
	}

	/**
	 * Returns null when no point is stored or the point was stored in a different dimension. A mob
	 * that changes dimension therefore stops investigating instead of pathing to the same
	 * coordinates in another world.
	 */
	public static Vec3 getDestination(Mob mob) {
		CompoundTag data = mob.getPersistentData();
		if (!data.m_128441_(X) || !data.m_128461_(DIMENSION).equals(mob.m_9236_().m_46472_().m_135782_().toString())) {
			return null;
		}
		return new Vec3(data.m_128459_(X), data.m_128459_(Y), data.m_128459_(Z));
	}

	public static boolean isInvestigating(Mob mob) {
		return !MobAggroCompat.isImmune(mob)
				&& mob.m_21023_(LanvaLiaMod.CURIOUS.get())
				&& getDestination(mob) != null;
	}

	public static void investigate(Mob mob, Vec3 destination) {
		investigate(mob, destination, false);
	}

	/**
	 * State is written before tickMob runs, so a mob already within one block finishes at once,
	 * and is Baited if flagged. The later check then returns before any path is made. Removing the
	 * pending mark lets a re-baited mob start fresh.
	 */
	public static void investigate(Mob mob, Vec3 destination, boolean baitAndPunish) {
		if (MobAggroCompat.isImmune(mob)) {
			return;
		}

		CompoundTag data = mob.getPersistentData();
		data.m_128379_(BAIT_AND_PUNISH, baitAndPunish);
		data.m_128473_(BAITED_PENDING);
		data.m_128347_(X, destination.f_82479_);
		data.m_128347_(Y, destination.f_82480_);
		data.m_128347_(Z, destination.f_82481_);
		data.m_128359_(DIMENSION, mob.m_9236_().m_46472_().m_135782_().toString());
		installGoal(mob);
		// The effect lasts 120 ticks. Dropping the target and stopping the current path keeps an
		// old chase from competing with the new route.
		mob.m_7292_(new MobEffectInstance(LanvaLiaMod.CURIOUS.get(), 120));
		mob.m_6710_(null);
		mob.m_21573_().m_26573_();
		tickMob(mob);
		if (!isInvestigating(mob) || movementBlocked(mob)) {
			return;
		}
		navigate(mob, destination);
	}

	public static void tickMob(Mob mob) {
		if (mob.m_9236_().m_5776_()) {
			return;
		}

		if (MobAggroCompat.isImmune(mob)) {
			clear(mob);
			return;
		}

		// Once the effect is gone, leftover state is cleared. A Baited mark left by onExpired is
		// applied here, but only if the mob is still alive.
		if (!mob.m_21023_(LanvaLiaMod.CURIOUS.get())) {
			boolean baitedPending = mob.getPersistentData().m_128471_(BAITED_PENDING);
			if (mob.getPersistentData().m_128441_(X) || baitedPending) {
				clearState(mob);
			}
			if (baitedPending && mob.m_6084_()) {
				BaitedEffect.apply(mob);
			}
			return;
		}

		Vec3 destination = getDestination(mob);
		if (destination == null) {
			clear(mob);
			return;
		}

		// The distance is squared, so arrival means within one block. For example, an offset of
		// 0.6 on both horizontal axes gives 0.72, which counts as arrived.
		if (mob.m_20182_().m_82557_(destination) <= 1.0d) {
			boolean baitAndPunish = mob.getPersistentData().m_128471_(BAIT_AND_PUNISH);
			clear(mob);
			if (baitAndPunish && mob.m_6084_()) {
				BaitedEffect.apply(mob);
			}
			return;
		}

		// Each tick the goal is re-added if missing, and the attack target is wiped from both the
		// field and the brain memory. This stops brain-driven mobs from resuming an attack.
		installGoal(mob);
		mob.m_6710_(null);
		mob.m_6274_().m_21936_(MemoryModuleType.f_26372_);

		if (movementBlocked(mob)) {
			stopInvestigatingMovement(mob);
			mob.m_6274_().m_21936_(MemoryModuleType.f_26370_);
			return;
		}

		// Only mobs whose brain registers a walk-target memory get one. Goal-based mobs are moved
		// by InvestigateGoal instead.
		if (mob.m_6274_().m_21876_(MemoryModuleType.f_26370_, MemoryStatus.REGISTERED)) {
			mob.m_6274_().m_21879_(
				MemoryModuleType.f_26370_,
				new WalkTarget(BlockPos.m_274446_(destination), 1.0f, 1)
			);
		}
	}

	private static void installGoal(Mob mob) {
		if (mob.f_21345_.m_148105_().stream().noneMatch(goal -> goal.m_26015_() instanceof InvestigateGoal)) {
			// Priority -1 ranks ahead of goals at 0 or above. Its MOVE and LOOK flags push those
			// goals aside while it runs.
			mob.f_21345_.m_25352_(-1, new InvestigateGoal(mob));
		}
	}

	private static void navigate(Mob mob, Vec3 destination) {
		mob.m_21573_().m_26519_(destination.f_82479_, destination.f_82480_, destination.f_82481_, 1.0d);
		mob.m_21563_().m_24946_(destination.f_82479_, destination.f_82480_ + 0.25d, destination.f_82481_);
	}

	private static boolean movementBlocked(Mob mob) {
		return mob.m_21023_(LanvaLiaMod.DAZED.get())
				|| mob.m_21023_(LanvaLiaMod.SHOCKED.get())
				|| mob.m_21023_(LanvaLiaMod.ENTANGLED.get())
				|| mob.m_21023_(LanvaLiaMod.STONEBOUND.get())
				|| DisfiguredEffect.isImmobilized(mob)
				|| EnsnaredEffect.isImmobilized(mob);
	}

	private static void stopInvestigatingMovement(Mob mob) {
		mob.m_21573_().m_26573_();
		mob.m_21566_().m_6849_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), 0.0d);
	}

	public static void clear(LivingEntity entity) {
		entity.m_21195_(LanvaLiaMod.CURIOUS.get());
		if (entity instanceof Mob mob) {
			clearState(mob);
		}
	}

	/**
	 * Only sets BAITED_PENDING, and only for a living server-side mob that was baited. tickMob
	 * applies Baited once the effect is absent.
	 */
	public static void onExpired(LivingEntity entity) {
		if (MobAggroCompat.isImmune(entity)
				|| entity.m_9236_().m_5776_()
				|| !(entity instanceof Mob)
				|| !entity.m_6084_()
				|| !entity.getPersistentData().m_128471_(BAIT_AND_PUNISH)) {
			return;
		}
		entity.getPersistentData().m_128379_(BAITED_PENDING, true);
	}

	private static void clearState(Mob mob) {
		CompoundTag data = mob.getPersistentData();
		// Navigation and the walk target are reset only if a point was stored, so clearing a mob
		// that never investigated leaves its movement alone.
		if (data.m_128441_(X) && !MobAggroCompat.isImmune(mob)) {
			mob.m_21573_().m_26573_();
			mob.m_6274_().m_21936_(MemoryModuleType.f_26370_);
		}
		data.m_128473_(X);
		data.m_128473_(Y);
		data.m_128473_(Z);
		data.m_128473_(DIMENSION);
		data.m_128473_(BAIT_AND_PUNISH);
		data.m_128473_(BAITED_PENDING);
	}

	private static final class InvestigateGoal extends Goal {
		private final Mob mob;

		private InvestigateGoal(Mob mob) {
			this.mob = mob;
			this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
		}

		@Override
		public boolean m_8036_() {
			return CuriousEffect.isInvestigating(mob);
		}

		@Override
		public boolean m_8045_() {
			return CuriousEffect.isInvestigating(mob);
		}

		@Override
		public boolean m_183429_() {
			return true;
		}

		@Override
		public void m_8056_() {
			Vec3 destination = CuriousEffect.getDestination(mob);
			if (destination != null && !CuriousEffect.movementBlocked(mob)) {
				CuriousEffect.navigate(mob, destination);
			}
		}

		@Override
		public void m_8041_() {
			if (!MobAggroCompat.isImmune(mob)) {
				mob.m_21573_().m_26573_();
			}
		}

		@Override
		public void m_8037_() {
			if (MobAggroCompat.isImmune(mob)) {
				return;
			}

			Vec3 destination = CuriousEffect.getDestination(mob);
			if (destination == null) {
				return;
			}

			if (CuriousEffect.movementBlocked(mob)) {
				CuriousEffect.stopInvestigatingMovement(mob);
				return;
			}

			// Repaths when the path is done or on every tenth tick, for example at tickCount 40
			// and 50, so a stale route gets refreshed. The look target is set every tick, a
			// quarter block above the point.
			if (mob.m_21573_().m_26571_() || mob.f_19797_ % 10 == 0) {
				CuriousEffect.navigate(mob, destination);
			}
			mob.m_21563_().m_24946_(destination.f_82479_, destination.f_82480_ + 0.25d, destination.f_82481_);
		}
	}
}

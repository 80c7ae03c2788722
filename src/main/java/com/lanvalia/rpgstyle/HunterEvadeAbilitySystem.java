/*
 * Runs a hunter skill that opens a short parry window on use and, when the hunter is hit inside
 * it, does one of three things: it teleports the hunter to a free spot near the attacker, it
 * knocks the attacker back when the bloodhound variant is selected, or it hands off to
 * HunterFogStepAbilitySystem. tryUse checks the gates and writes the window end, the dimension and
 * the retaliate flag into the player's persistent data. tickPlayer clears that window once it is
 * no longer active, and tryParry consumes it on the first qualifying hit. A parry also stores a
 * per-hunter expiry in the attacker's AGGRO_TAG compound, which tickMob and shouldSuppressAggro
 * read so the mob lets go of the hunter until that expiry passes. Energy is checked at use but
 * spent only when a parry succeeds.
 */
package com.lanvalia.rpgstyle;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

/**
 * Short parry window for Evade, the Bloodhound retaliation variant and the aggro suppression it leaves on attackers.
 */
public final class HunterEvadeAbilitySystem {
	/**
	 * Key for this skill's cooldown, shared with HunterFogStepAbilitySystem, which sets the same
	 * cooldown.
	 */
	public static final String EVADE_ID = "hunter_evade";
	/**
	 * The first three keys live in the player's persistent data: the window end (an m_46467_
	 * value), the dimension string the window was opened in, and whether the retaliate variant was
	 * chosen. AGGRO_TAG instead lives on mobs, as a compound that maps hunter UUID strings to
	 * expiry values.
	 */
	private static final String WINDOW_TAG = "LanvaLiaEvadeUntil";
	private static final String DIMENSION_TAG = "LanvaLiaEvadeDimension";
	private static final String AGGRO_TAG = "LanvaLiaEvadeAggro";
	private static final String RETALIATE_TAG = "LanvaLiaEvadeRetaliate";

	private HunterEvadeAbilitySystem() {}

	/**
	 * The window counts only while the stored end is later than the current m_46467_ value and the
	 * stored dimension string matches the player's current one, so changing dimension ends it
	 * early. Class and level 8 are checked again here, so losing either also ends the window.
	 */
	public static boolean isActive(Player player) {
		return player.m_6084_() && !player.m_5833_()
				&& PlayerClassState.getSelectedClass(player) == PlayerClass.HUNTER
				&& PlayerClassState.getClassLevel(player) >= 8
				&& player.getPersistentData().m_128454_(WINDOW_TAG) > player.m_9236_().m_46467_()
				&& player.getPersistentData().m_128461_(DIMENSION_TAG).equals(player.m_9236_().m_46472_().m_135782_().toString());
	}

	/**
	 * The gates run in a fixed order and stop at the first failure. Each failure after the first
	 * check shows its own action-bar message. A remaining cooldown of 30 is shown as "1.5",
	 * because it is divided by 20.
	 */
	public static void tryUse(ServerPlayer player) {
		if (!player.m_6084_() || player.m_5833_() || PlayerClassState.getSelectedClass(player) != PlayerClass.HUNTER) {
			return;
		}
		Component name = Component.m_237115_("skill.lanvalia.hunter.evade");
		if (PlayerClassState.getClassLevel(player) < 8) {
			player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", name), true);
			return;
		}
		if (HunterTripwireAbilitySystem.isPlacing(player)) {
			player.m_5661_(Component.m_237115_("message.lanvalia.tripwire.finish_first"), true);
			return;
		}
		int cooldown = PlayerClassState.getCooldownTicks(player, EVADE_ID);
		if (cooldown > 0) {
			player.m_5661_(Component.m_237110_("message.lanvalia.skill_cooldown", name,
					String.format(Locale.ROOT, "%.1f", cooldown / 20.0D)), true);
			return;
		}
		if (PlayerClassState.getCurrentEnergy(player) < 20) {
			player.m_5661_(Component.m_237110_("message.lanvalia.skill_not_enough_energy", name, 20), true);
			return;
		}
		player.m_5810_();
		// With the fog step selected, prepareOrPlace either records a pending teleport to a nearby
		// owned cloud and returns true, so the window opens below, or it places a new cloud, sets
		// its own cooldown and returns false, in which case no window is opened.
		if (HunterFogStepAbilitySystem.isSelected(player) && !HunterFogStepAbilitySystem.prepareOrPlace(player)) {
			return;
		}
		// The window lasts 20 past the current m_46467_ value. No energy is taken here; tryParry
		// spends it.
		player.getPersistentData().m_128356_(WINDOW_TAG, player.m_9236_().m_46467_() + 20L);
		player.getPersistentData().m_128359_(DIMENSION_TAG, player.m_9236_().m_46472_().m_135782_().toString());
		boolean retaliate = isRetaliateSelected(player);
		player.getPersistentData().m_128379_(RETALIATE_TAG, retaliate);
		// The cooldown is 600 for the retaliate variant and 280 otherwise; a successful
		// retaliation later lowers it to 60.
		PlayerClassState.setCooldownTicks(player, EVADE_ID, (retaliate ? 30 : 14) * 20);
	}

	/**
	 * While the window is open this only calls m_5810_. Once it is inactive, every window tag is
	 * removed, which also cancels any pending fog-step parry.
	 */
	public static void tickPlayer(ServerPlayer player) {
		if (isActive(player)) {
			player.m_5810_();
			return;
		}
		var data = player.getPersistentData();
		// A retaliate window that reached its end unused, with the player still eligible and in
		// the same dimension, sets the full 600 cooldown again at that moment rather than leaving
		// the value set at use.
		if (data.m_128471_(RETALIATE_TAG)
				&& data.m_128441_(WINDOW_TAG)
				&& player.m_6084_()
				&& !player.m_5833_()
				&& PlayerClassState.getSelectedClass(player) == PlayerClass.HUNTER
				&& data.m_128461_(DIMENSION_TAG).equals(player.m_9236_().m_46472_().m_135782_().toString())
				&& player.m_9236_().m_46467_() >= data.m_128454_(WINDOW_TAG)) {
			PlayerClassState.setCooldownTicks(player, EVADE_ID, 20 * 30);
		}
		clearWindow(player);
	}

	/**
	 * Requires the bloodhound subclass at or above the unlock level, with HUNTER augment 4 active.
	 * The same test with gloomstalker selects the fog step instead.
	 */
	private static boolean isRetaliateSelected(ServerPlayer player) {
		return PlayerClassState.getClassLevel(player) >= PlayerClassState.SUBCLASS_UNLOCK_LEVEL
				&& "bloodhound".equals(PlayerClassState.getSelectedSubclassId(player))
				&& PlayerClassState.isAugmentActive(player, PlayerClass.HUNTER, 4);
	}

	/**
	 * Returns true when the hit is parried. It rejects damage in the tag and the type tested
	 * first, sources without a living attacker, hits from the hunter itself, attackers that fail
	 * m_6084_ or stand in another level, and hits whose direct entity is neither the attacker nor
	 * a Projectile.
	 */
	public static boolean tryParry(ServerPlayer hunter, DamageSource source) {
		if (!isActive(hunter) || source.m_269533_(DamageTypeTags.f_268738_)
				|| source.m_276093_(DamageTypes.f_268440_) || !(source.m_7639_() instanceof LivingEntity attacker)
				|| attacker == hunter || !attacker.m_6084_() || attacker.m_9236_() != hunter.m_9236_()
				|| !(source.m_7640_() == attacker || source.m_7640_() instanceof Projectile)) return false;
		if (HunterFogStepAbilitySystem.hasPendingParry(hunter)) {
			// The position is saved before the fog step moves the player, so the parry particles
			// appear where the hunter stood.
			Vec3 origin = hunter.m_20182_();
			if (!HunterFogStepAbilitySystem.tryParry(hunter)) return false;
			applyParryEffects(hunter, attacker, origin);
			return true;
		}
		// The flag must be read before clearWindow removes it. Clearing the window here consumes
		// it, so at most one hit is parried per use.
		boolean retaliate = hunter.getPersistentData().m_128471_(RETALIATE_TAG);
		Vec3 destination = retaliate ? null : findDestination(hunter, attacker);
		clearWindow(hunter);
		// Fails when the teleport branch found no free spot or energy is below 20; a failed
		// retaliation sets the 600 cooldown again.
		if (!retaliate && destination == null || PlayerClassState.getCurrentEnergy(hunter) < 20) {
			if (retaliate) PlayerClassState.setCooldownTicks(hunter, EVADE_ID, 20 * 30);
			return false;
		}
		PlayerClassState.setCurrentEnergy(hunter, PlayerClassState.getCurrentEnergy(hunter) - 20);
		Vec3 origin = hunter.m_20182_();
		if (retaliate) {
			pushAttacker(hunter, attacker);
			attacker.m_7292_(new MobEffectInstance(LanvaLiaMod.VULNERABLE.get(), 60));
			// The refund of 30 follows the 20 spent, for a net gain of 10.
			PlayerClassState.setCurrentEnergy(hunter, PlayerClassState.getCurrentEnergy(hunter) + 30);
			PlayerClassState.setCooldownTicks(hunter, EVADE_ID, 60);
		} else {
			// Turns the hunter toward the attacker's m_146892_ point, measured from the
			// destination raised by the hunter's m_20192_. Yaw is atan2(-dx, dz) in degrees, so an
			// attacker straight along +z gives 0 and one along +x gives -90. Pitch is minus the
			// angle of dy over the horizontal distance.
			Vec3 delta = attacker.m_146892_().m_82546_(destination.m_82520_(0.0D, hunter.m_20192_(), 0.0D));
			float yaw = (float) Math.toDegrees(Math.atan2(-delta.f_82479_, delta.f_82481_));
			float pitch = (float) -Math.toDegrees(Math.atan2(delta.f_82480_, delta.m_165924_()));
			hunter.m_8999_(hunter.m_284548_(), destination.f_82479_, destination.f_82480_, destination.f_82481_, yaw, pitch);
			hunter.m_20256_(Vec3.f_82478_);
			hunter.f_19864_ = true;
			hunter.f_19789_ = 0.0F;
		}
		applyParryEffects(hunter, attacker, origin);
		return true;
	}

	/**
	 * The attacker always gets FATAL_OPENING for 60. A non-immune Mob also gets an aggro block for
	 * this hunter lasting 20, stored back under AGGRO_TAG. tickMob then runs straight away, so the
	 * mob drops the hunter without waiting for a later tickMob call.
	 */
	private static void applyParryEffects(ServerPlayer hunter, LivingEntity attacker, Vec3 origin) {
		attacker.m_7292_(new MobEffectInstance(LanvaLiaMod.FATAL_OPENING.get(), 60));
		if (attacker instanceof Mob mob && !MobAggroCompat.isImmune(mob)) {
			CompoundTag blocks = mob.getPersistentData().m_128469_(AGGRO_TAG);
			blocks.m_128356_(hunter.m_20148_().toString(), hunter.m_9236_().m_46467_() + 20L);
			mob.getPersistentData().m_128365_(AGGRO_TAG, blocks);
			tickMob(mob);
		}
		hunter.m_284548_().m_8767_(ParticleTypes.f_123759_, origin.f_82479_, origin.f_82480_ + 0.8D, origin.f_82481_, 8, 0.2D, 0.3D, 0.2D, 0.03D);
		hunter.m_284548_().m_5594_(null, hunter.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 0.6F, 1.6F);
	}

	/**
	 * The direction is the horizontal offset from hunter to attacker. When the two stand at nearly
	 * the same spot (squared length under 1.0E-4), it falls back to the hunter's m_20154_ vector
	 * flattened, and then to a vector built from the hunter's yaw.
	 */
	private static void pushAttacker(ServerPlayer hunter, LivingEntity attacker) {
		Vec3 direction = attacker.m_20182_().m_82546_(hunter.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
		if (direction.m_82556_() < 1.0E-4D) {
			direction = hunter.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
		}
		if (direction.m_82556_() < 1.0E-4D) {
			double yaw = Math.toRadians(hunter.m_146908_());
			direction = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
		}
		// Horizontal knockback, weaker while the attacker is airborne
		Vec3 impulse = direction.m_82541_().m_82490_(6.0D * (attacker.m_20096_() ? 0.45399999999999996D : 0.08999999999999997D));
		// The speed is 6 x 0.454 = 2.724 when m_20096_ holds and 6 x 0.09 = 0.54 otherwise. The
		// vertical component is kept, except that a zero value while m_20096_ holds becomes
		// -0.0784.
		double vertical = attacker.m_20184_().f_82480_;
		if (attacker.m_20096_() && vertical == 0.0D) {
			vertical = -0.0784D;
		}
		attacker.m_20334_(impulse.f_82479_, vertical, impulse.f_82481_);
		attacker.f_19864_ = true;
	}

	/**
	 * Tries up to 75 spots and returns the first one that passes: distances 1.5, then 1.0, then
	 * 2.0; at each distance, angles 0, -30, 30, -60, 60 off the attacker's yaw; at each angle,
	 * heights 0, 1, -1, 2, -2. The offset (sin, -cos) is the negation of the yaw vector
	 * pushAttacker builds, so angle 0 at yaw 0 puts the spot at z - 1.5. A spot passes the three
	 * level checks on its block and on the hunter's bounding box moved there; null means no spot
	 * passed.
	 */
	private static Vec3 findDestination(ServerPlayer hunter, LivingEntity attacker) {
		double yaw = Math.toRadians(attacker.m_146908_());
		for (double distance : new double[] {1.5D, 1.0D, 2.0D}) {
			for (double angle : new double[] {0.0D, -30.0D, 30.0D, -60.0D, 60.0D}) {
				double direction = yaw + Math.toRadians(angle);
				for (double height : new double[] {0.0D, 1.0D, -1.0D, 2.0D, -2.0D}) {
					Vec3 candidate = attacker.m_20182_().m_82520_(Math.sin(direction) * distance, height, -Math.cos(direction) * distance);
					var bounds = hunter.m_20191_().m_82383_(candidate.m_82546_(hunter.m_20182_()));
					if (hunter.m_284548_().m_46805_(BlockPos.m_274446_(candidate))
							&& hunter.m_284548_().m_6857_().m_61935_(bounds)
							&& hunter.m_284548_().m_45756_(hunter, bounds)) return candidate;
				}
			}
		}
		return null;
	}

	/**
	 * An entry counts only while its stored value is later than the mob level's m_46467_ value;
	 * tickMob prunes entries once they expire.
	 */
	public static boolean shouldSuppressAggro(Mob mob, LivingEntity target) {
		return !MobAggroCompat.isImmune(mob) && target != null
				&& mob.getPersistentData().m_128469_(AGGRO_TAG).m_128454_(target.m_20148_().toString()) > mob.m_9236_().m_46467_();
	}

	/**
	 * Expired entries are pruned first, iterating over a copy of the keys so removal is allowed,
	 * and the whole compound is removed once empty. After that, every hold the mob has on a
	 * blocked hunter is cleared: the current target (with navigation stopped), the attack-target
	 * brain memory, the m_21188_ entity, the UUID brain memory, and a NeutralMob's stored UUID,
	 * with m_7870_ set to 0.
	 */
	public static void tickMob(Mob mob) {
		// Immune mobs lose any stored blocks, so suppression never applies to them.
		if (MobAggroCompat.isImmune(mob)) {
			mob.getPersistentData().m_128473_(AGGRO_TAG);
			return;
		}
		if (!mob.getPersistentData().m_128441_(AGGRO_TAG)) return;
		CompoundTag blocks = mob.getPersistentData().m_128469_(AGGRO_TAG);
		for (String key : new ArrayList<>(blocks.m_128431_())) {
			if (blocks.m_128454_(key) <= mob.m_9236_().m_46467_()) {
				blocks.m_128473_(key);
			}
		}
		if (blocks.m_128456_()) {
			mob.getPersistentData().m_128473_(AGGRO_TAG);
			return;
		}
		if (shouldSuppressAggro(mob, mob.m_5448_())) {
			mob.m_6710_(null);
			mob.m_21573_().m_26573_();
		}
		if (mob.m_6274_().m_21876_(MemoryModuleType.f_26372_, MemoryStatus.REGISTERED)) {
			Optional<LivingEntity> attackTarget = mob.m_6274_().m_21952_(MemoryModuleType.f_26372_);
			if (attackTarget.isPresent() && shouldSuppressAggro(mob, attackTarget.get())) {
				mob.m_6274_().m_21936_(MemoryModuleType.f_26372_);
			}
		}
		if (shouldSuppressAggro(mob, mob.m_21188_())) {
			mob.m_6703_(null);
		}
		if (mob.m_6274_().m_21876_(MemoryModuleType.f_26334_, MemoryStatus.REGISTERED)) {
			Optional<UUID> angryAt = mob.m_6274_().m_21952_(MemoryModuleType.f_26334_);
			// The UUID checks test only whether the key is present, which is enough because
			// expired keys were removed above.
			if (angryAt.isPresent() && blocks.m_128441_(angryAt.get().toString())) {
				mob.m_6274_().m_21936_(MemoryModuleType.f_26334_);
			}
		}
		if (mob instanceof NeutralMob neutral
				&& neutral.m_6120_() != null
				&& blocks.m_128441_(neutral.m_6120_().toString())) {
			neutral.m_6925_(null);
			neutral.m_7870_(0);
		}
	}

	/**
	 * Resets this skill's window and all fog-step state held for the player.
	 */
	public static void clearPlayer(ServerPlayer player) {
		clearWindow(player);
		HunterFogStepAbilitySystem.clearPlayer(player);
	}

	/**
	 * Removing the tags ends isActive at once. The pending fog-step parry is cancelled as well, so
	 * a pending teleport does not outlive its window.
	 */
	static void clearWindow(ServerPlayer player) {
		player.getPersistentData().m_128473_(WINDOW_TAG);
		player.getPersistentData().m_128473_(DIMENSION_TAG);
		player.getPersistentData().m_128473_(RETALIATE_TAG);
		HunterFogStepAbilitySystem.cancelParry(player);
	}
}

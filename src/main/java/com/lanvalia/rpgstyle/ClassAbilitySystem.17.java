package com.lanvalia.rpgstyle;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;

import org.joml.Vector3f;

public final class ClassAbilitySystem {
	private static final DustParticleOptions MAGE_ELEMENTALIST_ARCANE_PARTICLE =
		new DustParticleOptions(new Vector3f(0.74F, 0.34F, 0.96F), 0.95F);
	private static final DustParticleOptions MAGE_ELEMENTALIST_FIRE_PARTICLE =
		new DustParticleOptions(new Vector3f(1.0F, 0.46F, 0.10F), 1.0F);
	private static final DustParticleOptions MAGE_ELEMENTALIST_STORM_PARTICLE =
		new DustParticleOptions(new Vector3f(0.42F, 0.92F, 1.0F), 0.95F);
	private static final DustParticleOptions MAGE_ELEMENTALIST_CHAOS_PARTICLE =
		new DustParticleOptions(new Vector3f(0.96F, 0.96F, 0.96F), 0.9F);

	// Server-side player stand-in used as a decoy: attackable, never falls, and routes damage to the projection handler.
	private static final class PlayerDecoyFakePlayer extends FakePlayer {
		private PlayerDecoyFakePlayer(ServerLevel serverLevel, GameProfile gameProfile) {
			super(serverLevel, gameProfile);
		}

		@Override
		public boolean m_6673_(DamageSource source) {
			return false;
		}

		@Override
		public boolean m_7500_() {
			return false;
		}

		@Override
		public boolean m_5833_() {
			return false;
		}

		@Override
		public boolean m_271807_() {
			return true;
		}

		@Override
		public boolean m_7099_(Player player) {
			return true;
		}

		@Override
		public boolean m_6097_() {
			return true;
		}

		@Override
		public void m_8119_() {
			m_6075_();
			m_7023_(Vec3.f_82478_);
			m_267651_(true);
		}

		@Override
		public boolean m_6469_(DamageSource source, float amount) {
			return ClassAbilitySystem.handleMageProjectionDecoyAttack(this);
		}

		@Override
		public boolean m_142535_(float fallDistance, float damageMultiplier, DamageSource source) {
			return false;
		}
	}

	private enum DruidDownpourAugmentMode {
		NONE,
		SUNSHOWER,
		MOONSHOWER,
		FLASH_FLOOD
	}

	/**
	 * These lists are shared by every player and level. Each entry carries its own owner and
	 * level, so every lookup filters by both.
	 */
	private static final List<MageProjectionDecoy> ACTIVE_MAGE_PROJECTION_DECOYS = new ArrayList<>();
	private static final List<RogueDeceiveDecoy> ACTIVE_ROGUE_DECEIVE_DECOYS = new ArrayList<>();
	private static final List<RogueShadowSubstitutionDecoy> ACTIVE_ROGUE_SHADOW_SUBSTITUTION_DECOYS = new ArrayList<>();
	private static boolean hasDruidActiveSkillKillCredit(ServerPlayer owner, LivingEntity target) {
		long until = target.getPersistentData().m_128454_("LanvaLiaDruidActiveSkillKillUntil");
		// The credit still counts on the tick equal to its expiry and fails only once the game
		// time has passed it.
		if (until < owner.m_9236_().m_46467_()) {
			return false;
		}
		UUID ownerId = new UUID(
			target.getPersistentData().m_128454_("LanvaLiaDruidActiveSkillKillOwnerMost"),
			target.getPersistentData().m_128454_("LanvaLiaDruidActiveSkillKillOwnerLeast")
		);
		boolean owned = ownerId.equals(owner.m_20148_());
		// Keys are cleared only when the owner matches, so a check by another player leaves this
		// owner's mark in place.
		if (owned) {
			target.getPersistentData().m_128473_("LanvaLiaDruidActiveSkillKillOwnerLeast");
			target.getPersistentData().m_128473_("LanvaLiaDruidActiveSkillKillOwnerMost");
			target.getPersistentData().m_128473_("LanvaLiaDruidActiveSkillKillUntil");
		}
		return owned;
	}

	private static boolean hurtWithDruidActiveSkill(ServerPlayer owner, LivingEntity target, float amount) {
		if (amount <= 0.0F || !target.m_6084_()) {
			return false;
		}
		// The mark is written before the damage call so that a kill caused by this same hit
		// already finds the credit.
		markDruidActiveSkillKillCredit(owner, target);
		return target.m_6469_(owner.m_269291_().m_269104_(owner, owner), amount);
	}

	// Credit lasts two ticks so a kill from this hit can be traced back to the skill.
	private static void markMageActiveSkillKillCredit(ServerPlayer owner, LivingEntity target, int slot, int refund) {
		target.getPersistentData()
			.m_128356_("LanvaLiaMageActiveSkillKillOwnerLeast", owner.m_20148_().getLeastSignificantBits());
		target.getPersistentData()
			.m_128356_("LanvaLiaMageActiveSkillKillOwnerMost", owner.m_20148_().getMostSignificantBits());
		target.getPersistentData().m_128405_("LanvaLiaMageActiveSkillKillSlot", slot);
		target.getPersistentData().m_128405_("LanvaLiaMageActiveSkillKillRefund", refund);
		target.getPersistentData().m_128356_("LanvaLiaMageActiveSkillKillUntil", owner.m_9236_().m_46467_() + 2L);
	}

	/**
	 * Returns null when the credit has expired or belongs to someone else. A match removes all
	 * five keys, so a credit is consumed at most once.
	 */
	private static MageActiveSkillKillCredit consumeMageActiveSkillKillCredit(ServerPlayer owner, LivingEntity target) {
		long until = target.getPersistentData().m_128454_("LanvaLiaMageActiveSkillKillUntil");
		if (until < owner.m_9236_().m_46467_()) {
			return null;
		}
		UUID ownerId = new UUID(
			target.getPersistentData().m_128454_("LanvaLiaMageActiveSkillKillOwnerMost"),
			target.getPersistentData().m_128454_("LanvaLiaMageActiveSkillKillOwnerLeast")
		);
		if (!ownerId.equals(owner.m_20148_())) {
			return null;
		}

		int slot = target.getPersistentData().m_128451_("LanvaLiaMageActiveSkillKillSlot");
		int refund = target.getPersistentData().m_128451_("LanvaLiaMageActiveSkillKillRefund");
		target.getPersistentData().m_128473_("LanvaLiaMageActiveSkillKillOwnerLeast");
		target.getPersistentData().m_128473_("LanvaLiaMageActiveSkillKillOwnerMost");
		target.getPersistentData().m_128473_("LanvaLiaMageActiveSkillKillSlot");
		target.getPersistentData().m_128473_("LanvaLiaMageActiveSkillKillRefund");
		target.getPersistentData().m_128473_("LanvaLiaMageActiveSkillKillUntil");
		return new MageActiveSkillKillCredit(slot, refund);
	}

	private static boolean hurtWithMageSkill(ServerPlayer owner, LivingEntity target, float amount, int slot, int refund) {
		if (amount <= 0.0F || !target.m_6084_()) {
			return false;
		}
		// The mark is written before the damage call so that a kill caused by this same hit can be
		// traced to the slot and refund.
		markMageActiveSkillKillCredit(owner, target, slot, refund);
		boolean damaged = target.m_6469_(owner.m_269291_().m_269104_(owner, owner), amount);
		// Elementalist hit effects apply only when the damage actually landed.
		if (damaged) {
			applyMageElementalistSkillHitEffects(owner, target);
		}
		return damaged;
	}

	private record MageActiveSkillKillCredit(int skillSlot, int refundEnergy) {
	}

	private static void applyMageElementalistSkillHitEffects(ServerPlayer owner, LivingEntity target) {
		// The caster is never shocked by their own skill.
		if (target == owner) {
			return;
		}
		if (isMageConjurerStormElementalActive(owner)) {
			// 40 ticks is two seconds at 20 ticks per second.
			target.m_7292_(new MobEffectInstance(LanvaLiaMod.SHOCKED.get(), 40, 0, false, true, true));
		}
	}

	/**
	 * An orb counts only while the elementalist is unlocked, its type matches, and its expiry is
	 * still strictly in the future.
	 */
	private static boolean hasMageElementalistOrb(Player player, int type) {
		return isMageConjurerElementalistUnlocked(player)
			&& player.getPersistentData().m_128451_("LanvaLiaMageElementalistType") == type
			&& player.getPersistentData().m_128454_("LanvaLiaMageElementalistUntil") > player.m_9236_().m_46467_();
	}

	private static void grantMageElementalistOrb(ServerPlayer player, int type) {
		player.getPersistentData().m_128405_("LanvaLiaMageElementalistType", type);
		// Granting replaces any earlier orb type and restarts the timer at 240 ticks, which is 12
		// seconds.
		player.getPersistentData().m_128356_("LanvaLiaMageElementalistUntil", player.m_9236_().m_46467_() + 240L);
	}

	private static void clearMageElementalistState(Player player) {
		player.getPersistentData().m_128473_("LanvaLiaMageElementalistType");
		player.getPersistentData().m_128473_("LanvaLiaMageElementalistUntil");
	}

	// Orbits a coloured particle around the player; the phase is offset per player so orbs don't move in sync.
	private static void renderMageElementalistOrb(ServerLevel level, ServerPlayer player, int type) {
		// Only types 1 to 4 have a colour. Any other type, including 0, draws nothing.
		DustParticleOptions particle = switch (type) {
			case 1 -> MAGE_ELEMENTALIST_ARCANE_PARTICLE;
			case 2 -> MAGE_ELEMENTALIST_FIRE_PARTICLE;
			case 3 -> MAGE_ELEMENTALIST_STORM_PARTICLE;
			case 4 -> MAGE_ELEMENTALIST_CHAOS_PARTICLE;
			default -> null;
		};
		if (particle == null) {
			return;
		}
		// The angle advances 0.22 radians per tick. The phase comes from the low 8 bits of the
		// UUID hash, giving 0 to 2.55 radians; a low byte of 100 starts the orb 1.0 radian ahead.
		double angle = level.m_46467_() * 0.22D + ((player.m_20148_().hashCode() & 0xFF) * 0.01D);
		// The orb bobs up and down by at most 0.08 blocks.
		double bob = Math.sin(level.m_46467_() * 0.18D) * 0.08D;
		Vec3 bodyCenter = player.m_20191_().m_82399_().m_82520_(0.0D, 0.45D + bob, 0.0D);
		double x = bodyCenter.f_82479_ + Math.cos(angle) * 0.85D;
		double z = bodyCenter.f_82481_ + Math.sin(angle) * 0.85D;
		level.m_8767_(particle, x, bodyCenter.f_82480_, z, 2, 0.04D, 0.04D, 0.04D, 0.0D);
	}

	private static boolean isNearFlower(ServerPlayer player, double range) {
		BlockPos center = player.m_20183_();
		BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
		// The cube is (2 * intRange + 1) blocks wide on each axis, so intRange 3 reads 343 block
		// states. The hitbox check then drops corner blocks that lie beyond the range.
		int intRange = Mth.m_14165_(range);
		AABB checkedArea = player.m_20191_().m_82400_(range);
		for (int x = -intRange; x <= intRange; x++) {
			for (int y = -intRange; y <= intRange; y++) {
				for (int z = -intRange; z <= intRange; z++) {
					mutable.m_122178_(center.m_123341_() + x, center.m_123342_() + y, center.m_123343_() + z);
					if (player.m_9236_().m_8055_(mutable).m_204336_(BlockTags.f_13041_)
						&& checkedArea.m_82381_(new AABB(mutable))) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private static DruidDownpourAugmentMode getDruidDownpourAugmentMode(ServerPlayer player) {
		// Only druids with augment 4 active get a mode. Everyone else gets NONE.
		if (PlayerClassState.getSelectedClass(player) != PlayerClass.DRUID
			|| !PlayerClassState.isAugmentActive(player, PlayerClass.DRUID, 4)) {
			return DruidDownpourAugmentMode.NONE;
		}
		String subclass = PlayerClassState.getSelectedSubclassId(player);
		// Comparing from the literal keeps a null subclass from throwing; it falls through to
		// NONE.
		if ("biophile".equals(subclass)) {
			// Which of the two modes biophile gets is decided by the level state at the moment of
			// the call.
			return level(player).m_46461_() ? DruidDownpourAugmentMode.SUNSHOWER : DruidDownpourAugmentMode.MOONSHOWER;
		}
		if ("natures_tempest".equals(subclass)) {
			return DruidDownpourAugmentMode.FLASH_FLOOD;
		}
		return DruidDownpourAugmentMode.NONE;
	}

	public static void suppressFlashFloodAggro(Mob mob) {
		// Only mobs currently targeting a server player are considered. Suppression clears the
		// target and stops navigation.
		if (!(mob.m_5448_() instanceof ServerPlayer target) || !shouldSuppressFlashFloodAggro(mob, target)) {
			return;
		}
		mob.m_6710_(null);
		mob.m_21573_().m_26573_();
	}

	public static boolean shouldSuppressFlashFloodAggro(Mob mob, ServerPlayer target) {
		if (isFlashFloodAggroImmuneMob(mob)) {
			return false;
		}
		DruidDownpourZone zone = getFlashFloodZoneContaining(mob);
		// Aggro is suppressed only toward the zone's owner. Other players in the zone stay valid
		// targets.
		return zone != null && zone.ownerId.equals(target.m_20148_());
	}

	// Safe means the moved hitbox is unobstructed and there is a solid block below the feet.
	private static boolean isSafeShadowstepPosition(ServerPlayer player, Vec3 destination) {
		// The current hitbox is shifted by the move offset, so the tested box keeps the player's
		// size.
		AABB destBox = player.m_20191_().m_82383_(destination.m_82546_(player.m_20182_()));
		if (!player.m_9236_().m_45756_(player, destBox)) {
			return false;
		}
		BlockPos feet = BlockPos.m_274561_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
		return !player.m_9236_().m_8055_(feet.m_7495_()).m_60795_();
	}

	private static void faceEntity(ServerPlayer player, LivingEntity target) {
		Vec3 delta = target.m_146892_().m_82546_(player.m_146892_());
		double horzDist = Math.sqrt((delta.f_82479_ * delta.f_82479_) + (delta.f_82481_ * delta.f_82481_));
		float yaw = (float) (Mth.m_14136_(delta.f_82481_, delta.f_82479_) * (180.0D / Math.PI)) - 90.0F;
		float pitch = (float) -(Mth.m_14136_(delta.f_82480_, horzDist) * (180.0D / Math.PI));
		player.m_146922_(yaw);
		player.m_5616_(yaw);
		player.m_5618_(yaw);
		player.m_146926_(pitch);
		// The position is passed unchanged, so only the facing is updated.
		player.f_8906_.m_9774_(player.m_20185_(), player.m_20186_(), player.m_20189_(), yaw, pitch);
	}

	// Steps back from the full distance in half-block increments until the hitbox fits.
	private static Vec3 findMageWinkDestination(ServerPlayer player, double distance) {
		Vec3 forward = getHorizontalLook(player);
		Vec3 start = player.m_20182_();
		AABB localBox = player.m_20191_();
		// Candidates are distance, distance - 0.5, and so on down to 0.5. A distance of 1.2 tries
		// 1.2 and then 0.7. Any distance under 0.5 tries nothing.
		for (double currentDistance = distance; currentDistance >= 0.5D; currentDistance -= 0.5D) {
			Vec3 candidate = start.m_82549_(forward.m_82490_(currentDistance));
			if (player.m_9236_().m_45756_(player, localBox.m_82383_(candidate.m_82546_(start)))) {
				return candidate;
			}
		}
		// If no candidate fits, the player stays where they are.
		return start;
	}

	private static void clearMageProjectionDecoys(UUID ownerId, boolean poof) {
		Iterator<MageProjectionDecoy> iterator = ACTIVE_MAGE_PROJECTION_DECOYS.iterator();
		while (iterator.hasNext()) {
			MageProjectionDecoy decoy = iterator.next();
			if (!decoy.ownerId.equals(ownerId)) {
				continue;
			}
			// Removing through the iterator lets one pass drop every decoy of the owner without a
			// concurrent-modification error.
			decoy.remove(decoy.level, poof);
			iterator.remove();
		}
	}

	private static void clearRogueDeceiveDecoys(UUID ownerId, boolean poof) {
		Iterator<RogueDeceiveDecoy> iterator = ACTIVE_ROGUE_DECEIVE_DECOYS.iterator();
		while (iterator.hasNext()) {
			RogueDeceiveDecoy decoy = iterator.next();
			if (!decoy.ownerId.equals(ownerId)) {
				continue;
			}
			decoy.remove(decoy.level, poof);
			iterator.remove();
		}
	}

	private static void clearRogueShadowSubstitutionDecoys(UUID ownerId, boolean poof) {
		Iterator<RogueShadowSubstitutionDecoy> iterator = ACTIVE_ROGUE_SHADOW_SUBSTITUTION_DECOYS.iterator();
		while (iterator.hasNext()) {
			RogueShadowSubstitutionDecoy decoy = iterator.next();
			if (!decoy.ownerId.equals(ownerId)) {
				continue;
			}
			decoy.remove(decoy.level, poof);
			iterator.remove();
		}
	}
	// A mob goes for the decoy only if no visible, living real player is closer to it.
	private static boolean shouldMobTargetRogueDeceiveDecoy(ServerLevel level, Mob mob, FakePlayer decoy) {
		// The mob must be eligible, the decoy alive, and the decoy within the mob's follow range.
		if (!isEligiblePlayerDecoyTarget(mob) || !decoy.m_6084_() || mob.m_20270_(decoy) > getMobFollowRange(mob)) {
			return false;
		}

		double decoyDistanceSq = mob.m_20280_(decoy);
		for (ServerPlayer otherPlayer : level.m_6907_()) {
			// Fake players, dead players and players failing the m_5833_ check are skipped, as are
			// hidden players below.
			if (otherPlayer instanceof FakePlayer || !otherPlayer.m_6084_() || otherPlayer.m_5833_()) {
				continue;
			}
			if (otherPlayer.m_21023_(LanvaLiaMod.HIDDEN.get())) {
				continue;
			}
			// A player at exactly the decoy's distance does not win, because the comparison is
			// strict.
			if (mob.m_20280_(otherPlayer) < decoyDistanceSq) {
				return false;
			}
		}
		return true;
	}

	public static FakePlayer getPreferredRogueDeceiveDecoy(Mob mob, ServerPlayer owner) {
		if (!(mob.m_9236_() instanceof ServerLevel level)) {
			return null;
		}
		for (RogueDeceiveDecoy activeDecoy : ACTIVE_ROGUE_DECEIVE_DECOYS) {
			if (!activeDecoy.ownerId.equals(owner.m_20148_()) || !activeDecoy.level.m_46472_().equals(level.m_46472_())) {
				continue;
			}
			// Mobs forced onto the owner by a hidden attack are never redirected to this decoy.
			if (activeDecoy.isForcedOwnerTarget(mob)) {
				continue;
			}
			FakePlayer decoy = activeDecoy.getDecoy(level);
			// Only a mob with no target, or one already on this decoy, is redirected. Substitution
			// decoys below skip this condition.
			if (decoy != null && (mob.m_5448_() == null || mob.m_5448_() == decoy)
				&& shouldMobTargetRogueDeceiveDecoy(level, mob, decoy)) {
				return decoy;
			}
		}
		return null;
	}

	public static FakePlayer getPreferredRogueShadowSubstitutionDecoy(Mob mob, ServerPlayer owner) {
		if (!(mob.m_9236_() instanceof ServerLevel level)) {
			return null;
		}
		for (RogueShadowSubstitutionDecoy activeDecoy : ACTIVE_ROGUE_SHADOW_SUBSTITUTION_DECOYS) {
			if (!activeDecoy.ownerId.equals(owner.m_20148_()) || !activeDecoy.level.m_46472_().equals(level.m_46472_())) {
				continue;
			}
			FakePlayer decoy = activeDecoy.getDecoy(level);
			if (decoy != null && shouldMobTargetRogueDeceiveDecoy(level, mob, decoy)) {
				return decoy;
			}
		}
		return null;
	}

	public static void handleRogueDeceiveHiddenAttack(ServerPlayer owner, LivingEntity attackedEntity) {
		if (!(attackedEntity instanceof Mob mob) || MobAggroCompat.isImmune(mob)) {
			return;
		}
		// Only the first of the owner's decoys in the owner's level receives the forced target.
		for (RogueDeceiveDecoy activeDecoy : ACTIVE_ROGUE_DECEIVE_DECOYS) {
			if (!activeDecoy.ownerId.equals(owner.m_20148_()) || !activeDecoy.level.m_46472_().equals(owner.m_9236_().m_46472_())) {
				continue;
			}
			activeDecoy.forceOwnerTarget(mob, owner);
			return;
		}
	}

	/**
	 * If no active decoy has this id, nothing is recorded.
	 */
	private static void rememberMageProjectionTrickedMob(UUID decoyId, Mob mob) {
		for (MageProjectionDecoy decoy : ACTIVE_MAGE_PROJECTION_DECOYS) {
			if (decoy.decoyId.equals(decoyId)) {
				decoy.trickedMobIds.add(mob.m_20148_());
				return;
			}
		}
	}

	private static boolean shouldMobPreferMageProjectionDecoy(Mob mob, ServerPlayer owner, FakePlayer decoy) {
		if (!isEligiblePlayerDecoyTarget(mob) || !owner.m_6084_() || !decoy.m_6084_()) {
			return false;
		}

		double leashRange = getMobFollowRange(mob);
		// The decoy wins only when both it and the owner are within follow range and the decoy is
		// strictly closer.
		return mob.m_20270_(owner) <= leashRange
			&& mob.m_20270_(decoy) <= leashRange
			&& mob.m_20280_(decoy) < mob.m_20280_(owner);
	}

	private static boolean isEligiblePlayerDecoyTarget(Mob mob) {
		return mob.m_6084_()
			&& !MobAggroCompat.isImmune(mob)
			&& isHostileMob(mob)
			&& (!(mob instanceof NeutralMob neutralMob) || neutralMob.m_21660_());
	}

	/**
	 * This mirrors the eligibility rule: a neutral mob failing m_21660_ may not take a player
	 * decoy as its target.
	 */
	public static boolean shouldRejectCalmNeutralPlayerDecoyTarget(Mob mob, LivingEntity target) {
		return mob instanceof NeutralMob neutralMob
			&& !neutralMob.m_21660_()
			&& target instanceof PlayerDecoyFakePlayer;
	}

	private static void targetPlayerDecoy(Mob mob, FakePlayer decoy) {
		if (MobAggroCompat.isImmune(mob)) {
			return;
		}
		mob.m_6710_(decoy);
		if (!(mob instanceof NeutralMob)) {
			mob.m_6703_(decoy);
		}
	}

	// Briefly keeps tricked mobs from re-targeting the owner after the projection ends.
	private static void applyMageProjectionAggroSuppression(ServerLevel level, UUID ownerId, Set<UUID> trackedMobIds) {
		// Suppression lasts 15 ticks, which is 0.75 seconds.
		long suppressUntil = level.m_46467_() + 15L;
		for (UUID mobId : trackedMobIds) {
			if (!(level.m_8791_(mobId) instanceof Mob mob) || !mob.m_6084_() || isMageProjectionAggroImmuneMob(mob)) {
				continue;
			}

			CompoundTag data = mob.getPersistentData();
			data.m_128356_("LanvaLiaMageProjectionAggroOwnerMost", ownerId.getMostSignificantBits());
			data.m_128356_("LanvaLiaMageProjectionAggroOwnerLeast", ownerId.getLeastSignificantBits());
			data.m_128356_("LanvaLiaMageProjectionAggroUntil", suppressUntil);

			// A target on the owner goes through the hidden-aggro clear. A target on any fake
			// player is dropped and navigation stops.
			if (mob.m_5448_() instanceof ServerPlayer target && target.m_20148_().equals(ownerId)) {
				clearHiddenAggro(mob, target);
			} else if (mob.m_5448_() instanceof net.minecraftforge.common.util.FakePlayer) {
				mob.m_6710_(null);
				mob.m_21573_().m_26573_();
			}
		}
	}

	// Returns the entity whose hit point along the eye-level path is furthest from the start.
	private static LivingEntity findLastFocusSlashTarget(ServerPlayer player, Vec3 from, Vec3 to) {
		// Moves shorter than 0.01 blocks (squared distance 0.0001) have no path to test.
		if (from.m_82557_(to) < 0.0001D) {
			return null;
		}
		// The search area joins the start and end hitboxes and grows them by 0.45 blocks. Each
		// entity box is grown by 0.25 blocks for the line test.
		AABB area = player.m_20191_().m_82367_(player.m_20191_().m_82383_(to.m_82546_(from))).m_82400_(0.45D);
		Vec3 startEye = from.m_82520_(0.0D, player.m_20192_(), 0.0D);
		Vec3 endEye = to.m_82520_(0.0D, player.m_20192_(), 0.0D);
		LivingEntity best = null;
		double bestDistance = -1.0D;
		for (LivingEntity entity : player.m_9236_().m_6443_(LivingEntity.class, area, nearby -> nearby.m_6084_() && nearby != player)) {
			Optional<Vec3> hit = entity.m_20191_().m_82400_(0.25D).m_82371_(startEye, endEye);
			if (hit.isEmpty()) {
				continue;
			}
			double distance = startEye.m_82557_(hit.get());
			// Because the comparison is strict, a tie keeps the entity found first.
			if (distance > bestDistance) {
				bestDistance = distance;
				best = entity;
			}
		}
		return best;
	}

}

/*
 * Holds the gloomstalker variant of Evade in static in-memory maps: fog clouds per level, one
 * pending teleport per player and a short invulnerability per player. On use,
 * HunterEvadeAbilitySystem.tryUse calls prepareOrPlace, which either targets the nearest owned
 * cloud within distance 32 or places a new cloud. The later parry calls tryParry, which teleports
 * the player into that cloud, leaves a fresh cloud where they stood and damages the entities
 * inside the arrival cloud. tickLevel expires clouds and invulnerability and redraws clouds, while
 * clearPlayer and clearLevel drop a player's or a level's state.
 */
package com.lanvalia.rpgstyle;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Gloomstalker teleporter for Evade.
 */
public final class HunterFogStepAbilitySystem {
	/**
	 * The keys are level objects and player UUIDs. Nothing here is written to persistent data, so
	 * entries last only as long as these maps hold them.
	 */
	private static final Map<ServerLevel, List<FogCloud>> CLOUDS = new HashMap<>();
	private static final Map<UUID, PendingParry> PENDING = new HashMap<>();
	private static final Map<UUID, Invulnerability> INVULNERABLE = new HashMap<>();

	private HunterFogStepAbilitySystem() {}

	public static boolean isSelected(ServerPlayer player) {
		return PlayerClassState.getSelectedClass(player) == PlayerClass.HUNTER
				&& PlayerClassState.getClassLevel(player) >= PlayerClassState.SUBCLASS_UNLOCK_LEVEL
				&& "gloomstalker".equals(PlayerClassState.getSelectedSubclassId(player))
				&& PlayerClassState.isAugmentActive(player, PlayerClass.HUNTER, 4);
	}

	/**
	 * Expired clouds in this level are pruned first. Returning true means a pending parry now
	 * points at the nearest owned cloud whose squared distance is at most 1024. Returning false
	 * means a cloud lasting 600 was placed here, any Evade window was cleared and the cooldown was
	 * set to 100, so the caller must not open a window.
	 */
	public static boolean prepareOrPlace(ServerPlayer player) {
		ServerLevel level = player.m_284548_();
		List<FogCloud> clouds = CLOUDS.computeIfAbsent(level, ignored -> new ArrayList<>());
		clouds.removeIf(cloud -> cloud.expiresAt <= level.m_46467_());
		FogCloud destination = clouds.stream()
				.filter(cloud -> cloud.owner.equals(player.m_20148_()) && cloud.center.m_82557_(player.m_20182_()) <= 32.0D * 32.0D)
				.min(Comparator.comparingDouble(cloud -> cloud.center.m_82557_(player.m_20182_())))
				.orElse(null);
		if (destination != null) {
			PENDING.put(player.m_20148_(), new PendingParry(level, destination.id));
			return true;
		}
		HunterEvadeAbilitySystem.clearWindow(player);
		FogCloud placed = new FogCloud(UUID.randomUUID(), player.m_20148_(), player.m_20182_(), level.m_46467_() + 30L * 20L);
		clouds.add(placed);
		render(level, placed);
		PlayerClassState.setCooldownTicks(player, HunterEvadeAbilitySystem.EVADE_ID, 100);
		return false;
	}

	public static boolean hasPendingParry(ServerPlayer player) {
		return PENDING.containsKey(player.m_20148_());
	}
	static void cancelParry(ServerPlayer player) {
		PENDING.remove(player.m_20148_());
	}

	/**
	 * The pending cloud must still exist in the player's current level, be owned by the player and
	 * be unexpired.
	 */
	public static boolean tryParry(ServerPlayer player) {
		PendingParry pending = PENDING.get(player.m_20148_());
		ServerLevel level = player.m_284548_();
		List<FogCloud> clouds = CLOUDS.get(level);
		FogCloud destination = pending != null && pending.level == level && clouds != null
				? clouds.stream().filter(cloud -> cloud.id.equals(pending.cloudId)
						&& cloud.owner.equals(player.m_20148_())
						&& cloud.expiresAt > level.m_46467_()).findFirst().orElse(null)
				: null;
		// Clearing first consumes both the window and the pending entry, whether or not the
		// teleport goes ahead. On failure the cloud stays where it is.
		HunterEvadeAbilitySystem.clearWindow(player);
		if (destination == null || PlayerClassState.getCurrentEnergy(player) < 20
				|| !isSafeDestination(player, destination.center)) return false;
		Vec3 origin = player.m_20182_();
		// The arrival cloud is used up, and a new cloud lasting 600 appears at the origin, so a
		// later use can step back to it.
		clouds.remove(destination);
		FogCloud departure = new FogCloud(UUID.randomUUID(), player.m_20148_(), origin, level.m_46467_() + 30L * 20L);
		clouds.add(departure);
		PlayerClassState.setCurrentEnergy(player, PlayerClassState.getCurrentEnergy(player) - 20);
		PlayerClassState.setCooldownTicks(player, HunterEvadeAbilitySystem.EVADE_ID, 100);
		// Invulnerability lasts 20 past the current m_46467_ value and is tied to this level.
		INVULNERABLE.put(player.m_20148_(), new Invulnerability(level, level.m_46467_() + 20L));
		player.m_8999_(level, destination.center.f_82479_, destination.center.f_82480_, destination.center.f_82481_, player.m_146908_(), player.m_146909_());
		player.m_20256_(Vec3.f_82478_);
		player.f_19864_ = true;
		player.f_19789_ = 0.0F;
		ShroudedEffect.reveal(player);
		render(level, departure);
		level.m_8767_(ParticleTypes.f_123759_, destination.center.f_82479_, destination.center.f_82480_ + 0.9D,
				destination.center.f_82481_, 20, 0.5D, 0.6D, 0.5D, 0.02D);
		level.m_5594_(null, player.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 0.7F, 1.1F);
		// Damage is 1.2 times the held weapon damage, so 7 becomes 8.4. It is dealt to each other
		// entity that passes the m_6084_ and m_5833_ checks and stands inside the arrival cloud.
		// The query box is widened by 0.001, and contains then applies the exact inclusive bounds.
		float damage = (float) (ClassAbilitySystem.getHeldWeaponDamage(player) * 1.2D);
		for (LivingEntity target : level.m_6443_(LivingEntity.class, destination.bounds().m_82400_(0.001D),
				entity -> entity != player && entity.m_6084_() && !entity.m_5833_()
						&& destination.contains(entity.m_20182_()))) {
			target.m_6469_(player.m_269291_().m_269075_(player), damage);
		}
		return true;
	}

	/**
	 * On top of the three checks findDestination also uses, the moved bounding box must lie
	 * between the level's m_141937_ and m_151558_ values.
	 */
	private static boolean isSafeDestination(ServerPlayer player, Vec3 destination) {
		ServerLevel level = player.m_284548_();
		AABB bounds = player.m_20191_().m_82383_(destination.m_82546_(player.m_20182_()));
		return bounds.f_82289_ >= level.m_141937_() && bounds.f_82292_ <= level.m_151558_()
				&& level.m_46805_(BlockPos.m_274446_(destination))
				&& level.m_6857_().m_61935_(bounds)
				&& level.m_45756_(player, bounds);
	}

	/**
	 * Only ServerPlayer entries count, and only in the level where they were granted, before
	 * expiry, and while the player still passes the m_6084_, m_5833_ and HUNTER checks.
	 */
	public static boolean isInvulnerable(LivingEntity entity) {
		if (!(entity instanceof ServerPlayer player)) return false;
		Invulnerability state = INVULNERABLE.get(player.m_20148_());
		return state != null && state.level == player.m_9236_() && state.expiresAt > state.level.m_46467_()
				&& player.m_6084_() && !player.m_5833_()
				&& PlayerClassState.getSelectedClass(player) == PlayerClass.HUNTER;
	}

	/**
	 * Returns an unmodifiable list of the player's unexpired cloud centres in their current level.
	 */
	public static List<Vec3> getCloudCenters(ServerPlayer player) {
		return CLOUDS.getOrDefault(player.m_284548_(), List.of()).stream()
				.filter(cloud -> cloud.owner.equals(player.m_20148_()) && cloud.expiresAt > player.m_9236_().m_46467_())
				.map(FogCloud::center).toList();
	}

	/**
	 * Drops expired clouds and removes the level's list once it is empty. Surviving clouds are
	 * redrawn when the m_46467_ value is a multiple of 4. Invulnerability entries for this level
	 * are pruned by expiry, while pending parries are left to
	 * HunterEvadeAbilitySystem.clearWindow.
	 */
	public static void tickLevel(ServerLevel level) {
		List<FogCloud> clouds = CLOUDS.get(level);
		if (clouds != null) {
			clouds.removeIf(cloud -> cloud.expiresAt <= level.m_46467_());
			if (clouds.isEmpty()) CLOUDS.remove(level);
			else if (level.m_46467_() % 4L == 0L) {
				for (FogCloud cloud : clouds) render(level, cloud);
			}
		}
		INVULNERABLE.entrySet().removeIf(entry -> entry.getValue().level == level && entry.getValue().expiresAt <= level.m_46467_());
	}

	private static void render(ServerLevel level, FogCloud cloud) {
		level.m_8767_(ParticleTypes.f_123796_, cloud.center.f_82479_, cloud.center.f_82480_, cloud.center.f_82481_, 30, 0.6D, 0.6D, 0.6D, 0.001D);
	}

	/**
	 * Removes the player's clouds from every level, then drops any lists left empty.
	 */
	public static void clearPlayer(ServerPlayer player) {
		cancelParry(player);
		INVULNERABLE.remove(player.m_20148_());
		for (List<FogCloud> clouds : CLOUDS.values()) {
			clouds.removeIf(cloud -> cloud.owner.equals(player.m_20148_()));
		}
		CLOUDS.entrySet().removeIf(entry -> entry.getValue().isEmpty());
	}

	/**
	 * Drops every cloud, pending parry and invulnerability tied to the level, so no map keeps a
	 * reference to it.
	 */
	public static void clearLevel(ServerLevel level) {
		CLOUDS.remove(level);
		PENDING.entrySet().removeIf(entry -> entry.getValue().level == level);
		INVULNERABLE.entrySet().removeIf(entry -> entry.getValue().level == level);
	}

	private record PendingParry(ServerLevel level, UUID cloudId) {}
	private record Invulnerability(ServerLevel level, long expiresAt) {}
	/**
	 * A cloud is a cube 3 wide centred on center; contains uses the same half-size of 1.5, with
	 * the bounds included.
	 */
	private record FogCloud(UUID id, UUID owner, Vec3 center, long expiresAt) {
		private AABB bounds() {
			return new AABB(center.m_82520_(-1.5D, -1.5D, -1.5D), center.m_82520_(1.5D, 1.5D, 1.5D));
		}

		private boolean contains(Vec3 position) {
			return Math.abs(position.f_82479_ - center.f_82479_) <= 1.5D
					&& Math.abs(position.f_82480_ - center.f_82480_) <= 1.5D
					&& Math.abs(position.f_82481_ - center.f_82481_) <= 1.5D;
		}
	}
}

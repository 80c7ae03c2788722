package com.lanvalia.rpgstyle;

import com.lanvalia.rpgstyle.network.ModNetwork;
import com.lanvalia.rpgstyle.network.SyncPlayerDecoyProfilePacket;
import com.mojang.authlib.GameProfile;
import com.mojang.datafixers.util.Pair;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundRotateHeadPacket;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;

public final class ClassAbilitySystem {
	/**
	 * Active casts live in static lists shared across all players and levels; entries hold the
	 * owner UUID rather than the player.
	 */
	private static final List<MageChainLightningCast> ACTIVE_MAGE_CHAIN_LIGHTNING_CASTS = new ArrayList<>();
	private static final List<MageFireballProjectile> ACTIVE_MAGE_FIREBALL_PROJECTILES = new ArrayList<>();
	private static final List<MageMagmaFlareSplinterProjectile> ACTIVE_MAGE_MAGMA_FLARE_SPLINTERS = new ArrayList<>();
	private static final List<MageNovaSphere> ACTIVE_MAGE_NOVAS = new ArrayList<>();

	/**
	 * Player replica used as a decoy; incoming attacks are handed to the
	 * projection decoy handler instead of dealing damage.
	 */
	private static final class PlayerDecoyFakePlayer extends FakePlayer {
		private PlayerDecoyFakePlayer(ServerLevel level, GameProfile profile) {
			super(level, profile);
		}

		@Override
		public boolean m_6673_(DamageSource damageSource) {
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
		public boolean m_6469_(DamageSource damageSource, float damage) {
			return ClassAbilitySystem.handleMageProjectionDecoyAttack(this);
		}

		@Override
		public boolean m_142535_(float fallDistance, float damageMultiplier, DamageSource damageSource) {
			return false;
		}
	}

	private static FakePlayer createPlayerDecoy(ServerPlayer owner, Vec3 position, boolean copyStance) {
		ServerLevel level = owner.m_284548_();
		// A fresh UUID keeps the decoy's entity and profile distinct from the owner's while
		// showing the same name.
		UUID decoyId = UUID.randomUUID();
		GameProfile decoyProfile = new GameProfile(decoyId, owner.m_36316_().getName());
		FakePlayer decoy = new PlayerDecoyFakePlayer(level, decoyProfile);

		// An EmbeddedChannel is an in-memory Netty channel, so the decoy gets a working packet
		// listener with nothing sent over a network.
		Connection decoyConnection = new Connection(PacketFlow.CLIENTBOUND);
		decoyConnection.f_129468_ = new EmbeddedChannel();
		decoy.f_8906_ = new ServerGamePacketListenerImpl(level.m_7654_(), decoyConnection, decoy);
		decoy.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, owner.m_146908_(), owner.m_146909_());
		decoy.m_5616_(owner.m_6080_());
		decoy.m_5618_(owner.m_146908_());
		decoy.m_143403_(GameType.SURVIVAL);
		decoy.m_150110_().f_35934_ = false;
		decoy.m_150110_().f_35936_ = false;
		decoy.m_150110_().f_35935_ = false;
		decoy.m_150110_().f_35937_ = false;
		decoy.m_6885_();
		decoy.m_20124_(copyStance ? owner.m_20089_() : Pose.STANDING);
		decoy.m_20260_(copyStance && owner.m_6144_());
		decoy.m_36163_(owner.m_5737_());
		if (owner.m_8077_()) {
			decoy.m_6593_(owner.m_7770_() == null ? null : owner.m_7770_().m_6881_());
			decoy.m_20340_(owner.m_20151_());
		}
		decoy.m_20242_(false);
		decoy.m_20225_(true);
		// At least 1 so a decoy is never created with zero health.
		decoy.m_21153_(Math.max(1.0F, owner.m_21223_()));
		for (EquipmentSlot equipmentSlot : EquipmentSlot.values()) {
			decoy.m_8061_(equipmentSlot, owner.m_6844_(equipmentSlot).m_41777_());
		}

		// Clients receive the decoy's profile before the entity is added to the level.
		announcePlayerDecoyProfile(level, decoy, owner);
		if (!level.f_143244_.addNewEntityWithoutEvent(decoy)) {
			throw new IllegalStateException("Server entity manager rejected decoy " + decoyId);
		}
		decoy.onAddedToWorld();
		announcePlayerDecoySpawnCompletion(level, decoy);

		return decoy;
	}

	private static void announcePlayerDecoyProfile(ServerLevel level, FakePlayer decoy, ServerPlayer owner) {
		ClientboundPlayerInfoUpdatePacket playerInfoPacket = ClientboundPlayerInfoUpdatePacket.m_247122_(List.of(decoy));
		for (ServerPlayer viewer : level.m_6907_()) {
			// The mod packet pairs the decoy UUID with the owner's before the vanilla player info
			// arrives.
			ModNetwork.sendToPlayer(viewer, new SyncPlayerDecoyProfilePacket(decoy.m_20148_(), owner.m_20148_(), false));
			viewer.f_8906_.m_9829_(playerInfoPacket);
		}
	}

	/**
	 * Sends the decoy's head rotation and equipment to every other player in the level.
	 */
	private static void announcePlayerDecoySpawnCompletion(ServerLevel level, FakePlayer decoy) {
		ClientboundRotateHeadPacket rotateHeadPacket = new ClientboundRotateHeadPacket(
				decoy,
				(byte) Mth.m_14143_(decoy.m_6080_() * 256.0F / 360.0F)
		);
		List<Pair<EquipmentSlot, ItemStack>> equipment = new ArrayList<>();
		for (EquipmentSlot equipmentSlot : EquipmentSlot.values()) {
			equipment.add(Pair.of(equipmentSlot, decoy.m_6844_(equipmentSlot).m_41777_()));
		}
		ClientboundSetEquipmentPacket equipmentPacket = new ClientboundSetEquipmentPacket(decoy.m_19879_(), equipment);
		for (ServerPlayer viewer : level.m_6907_()) {
			// Unlike the profile announcement, which runs before the decoy is added, these loops
			// skip the decoy in case it is listed among the level's players.
			if (viewer == decoy) {
				continue;
			}
			viewer.f_8906_.m_9829_(rotateHeadPacket);
			viewer.f_8906_.m_9829_(equipmentPacket);
		}
	}

	private static void announceMageProjectionDecoyRemoval(ServerLevel level, FakePlayer decoy) {
		ClientboundRemoveEntitiesPacket removeEntityPacket = new ClientboundRemoveEntitiesPacket(decoy.m_19879_());
		ClientboundPlayerInfoRemovePacket removePacket = new ClientboundPlayerInfoRemovePacket(List.of(decoy.m_20148_()));
		for (ServerPlayer viewer : level.m_6907_()) {
			if (viewer == decoy) {
				continue;
			}
			// Removal sends the decoy UUID in both slots with the flag set.
			ModNetwork.sendToPlayer(viewer, new SyncPlayerDecoyProfilePacket(decoy.m_20148_(), decoy.m_20148_(), true));
			viewer.f_8906_.m_9829_(removeEntityPacket);
			viewer.f_8906_.m_9829_(removePacket);
		}
	}

	private static void tryUseMageFireball(ServerPlayer player) {
		Component skillName = Component.m_237115_("skill.lanvalia.mage.fireball");
		if (PlayerClassState.getClassLevel(player) < 5) {
			player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", skillName), true);
			return;
		}

		int cooldownTicks = PlayerClassState.getCooldownTicks(player, "mage_fireball");
		if (cooldownTicks > 0) {
			// 20 ticks per second with a root locale for a dot decimal: 30 ticks shows "1.5".
			float cooldownSeconds = cooldownTicks / 20.0F;
			player.m_5661_(Component.m_237110_(
					"message.lanvalia.skill_cooldown",
					skillName,
					String.format(Locale.ROOT, "%.1f", cooldownSeconds)
			), true);
			return;
		}

		int energyCost = getMageSkillEnergyCost(player, 45);
		if (!canPayMageSkillEnergyCost(player, skillName, energyCost)) {
			return;
		}

		// Energy and cooldown are applied only after a target passes the checks, so a failed aim
		// costs nothing.
		if (isMageConjurerMagmaFlareActive(player)) {
			Mob target = findAimedMobTarget(player, 8.0);
			if (target == null || !player.m_142582_(target)) {
				player.m_5661_(Component.m_237115_("message.lanvalia.magma_flare_no_target"), true);
				return;
			}

			spendMageSkillEnergy(player, energyCost);
			triggerMageMagmaFlare(player, target, energyCost);
			// 520 ticks is 26 seconds; the same cooldown applies on both fireball paths.
			PlayerClassState.setCooldownTicks(player, "mage_fireball", 520);
			return;
		}

		Vec3 look = player.m_20154_().m_82541_();
		Vec3 start = player.m_146892_().m_82549_(look.m_82490_(0.65));
		Vec3 velocity = look.m_82490_(0.95);

		spendMageSkillEnergy(player, energyCost);
		ACTIVE_MAGE_FIREBALL_PROJECTILES.add(new MageFireballProjectile(level(player), player.m_20148_(), start, velocity, 2, energyCost));
		PlayerClassState.setCooldownTicks(player, "mage_fireball", 520);
	}

	private static void tryUseMageChainLightning(ServerPlayer player) {
		Component skillName = Component.m_237115_("skill.lanvalia.mage.chain_lightning");
		if (PlayerClassState.getClassLevel(player) < 6) {
			player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", skillName), true);
			return;
		}

		int cooldownTicks = PlayerClassState.getCooldownTicks(player, "mage_chain_lightning");
		if (cooldownTicks > 0) {
			float cooldownSeconds = cooldownTicks / 20.0F;
			player.m_5661_(Component.m_237110_(
					"message.lanvalia.skill_cooldown",
					skillName,
					String.format(Locale.ROOT, "%.1f", cooldownSeconds)
			), true);
			return;
		}

		int energyCost = getMageSkillEnergyCost(player, 30);
		if (!canPayMageSkillEnergyCost(player, skillName, energyCost)) {
			return;
		}

		if (isMageConjurerStaticBlastActive(player)) {
			Vec3 start = player.m_146892_().m_82549_(player.m_20154_().m_82541_().m_82490_(0.5));
			spendMageSkillEnergy(player, energyCost);
			// Sixteen rays 22.5 degrees apart on the horizontal plane, each added as its own cast
			// with the full energy cost as its refund value.
			for (int rayIndex = 0; rayIndex < 16; rayIndex++) {
				double angle = (Math.PI * 2.0D * rayIndex) / 16.0D;
				Vec3 velocity = new Vec3(Math.cos(angle), 0.0, Math.sin(angle)).m_82541_().m_82490_(1.45);
				ACTIVE_MAGE_CHAIN_LIGHTNING_CASTS.add(new MageChainLightningCast(level(player), player.m_20148_(), start, velocity, true, energyCost));
			}
			// 260 ticks is 13 seconds, shared by all three chain lightning variants.
			PlayerClassState.setCooldownTicks(player, "mage_chain_lightning", 260);
			return;
		}

		if (isMageBattlemageZappingStrikesActive(player)) {
			spendMageSkillEnergy(player, energyCost);
			// 200 ticks is 10 seconds during which melee hits can start a zapping chain.
			player.m_7292_(new MobEffectInstance(
					LanvaLiaMod.ZAPPING_STRIKES.get(),
					200,
					0,
					false,
					true,
					true
			));
			PlayerClassState.setCooldownTicks(player, "mage_chain_lightning", 260);
			return;
		}

		Vec3 look = player.m_20154_().m_82541_();
		Vec3 start = player.m_146892_().m_82549_(look.m_82490_(0.5));
		Vec3 velocity = look.m_82490_(1.45);

		spendMageSkillEnergy(player, energyCost);
		ACTIVE_MAGE_CHAIN_LIGHTNING_CASTS.add(new MageChainLightningCast(level(player), player.m_20148_(), start, velocity, false, energyCost));
		PlayerClassState.setCooldownTicks(player, "mage_chain_lightning", 260);
	}

	public static void tryTriggerMageZappingStrikes(ServerPlayer player, LivingEntity initialTarget) {
		if (initialTarget == null || !initialTarget.m_6084_() || !player.m_21023_(LanvaLiaMod.ZAPPING_STRIKES.get())) {
			return;
		}

		ServerLevel level = level(player);
		Set<UUID> hitEntities = new HashSet<>();
		// The caster and first target start in the set so the chain can exclude them.
		hitEntities.add(player.m_20148_());
		hitEntities.add(initialTarget.m_20148_());
		LivingEntity currentSource = initialTarget;
		// Each bounce adds 0.10: a 10-damage weapon hits for 8, 9, 10 and so on with no cap. The
		// loop ends only when the finder returns null, and hitEntities is passed to it so the
		// finder can skip entities already struck.
		float damageMultiplier = 0.80F;

		while (true) {
			LivingEntity nextTarget = findMageZappingStrikesBounceTarget(level, player, currentSource, hitEntities);
			if (nextTarget == null) {
				return;
			}

			renderMageChainLightningTrail(level, currentSource.m_20191_().m_82399_(), nextTarget.m_20191_().m_82399_());
			float damage = (float) (getHeldWeaponDamage(player) * damageMultiplier);
			// Zero weapon damage skips the hit but still records the target and keeps bouncing.
			if (damage > 0.0F) {
				hurtWithMageSkill(player, nextTarget, damage, 3, 0);
			}
			hitEntities.add(nextTarget.m_20148_());
			currentSource = nextTarget;
			damageMultiplier += 0.10F;
		}
	}

	private static void triggerMageMagmaFlare(ServerPlayer player, Mob target, int refundEnergy) {
		ServerLevel level = level(player);
		Vec3 start = player.m_146892_();
		Vec3 end = target.m_20191_().m_82399_();
		renderMageMagmaFlareBeam(level, start, end);

		// A quarter of max health, capped at 15: 40 max health gives 10, 100 gives 15.
		float rawDamage = Math.min(15.0F, target.m_21233_() * 0.25F);
		float previousHealth = target.m_21223_();
		hurtWithMageSkill(player, target, rawDamage, 2, refundEnergy);
		// Measures the health actually lost after the hit, so splinters scale with real damage; a
		// blocked hit gives zero-damage splinters.
		float dealtDamage = Math.max(0.0F, previousHealth - target.m_21223_());

		target.m_20254_(10);
		spawnMageMagmaFlareSplinters(level, player, target, dealtDamage * 0.75F, refundEnergy);
	}

	private static void spawnMageMagmaFlareSplinters(ServerLevel level, ServerPlayer owner, LivingEntity source, float damage, int refundEnergy) {
		Vec3 start = source.m_20191_().m_82399_().m_82520_(0.0, 0.20, 0.0);
		Vec3[] directions = {
				new Vec3(1.0, 0.0, 0.0),
				new Vec3(-1.0, 0.0, 0.0),
				new Vec3(0.0, 0.0, 1.0),
				new Vec3(0.0, 0.0, -1.0)
		};

		// One splinter per horizontal axis direction, so four in all.
		for (int splinterIndex = 0; splinterIndex < 4 && splinterIndex < directions.length; splinterIndex++) {
			Vec3 direction = directions[splinterIndex];
			Vec3 destination = start.m_82549_(direction.m_82490_(3.0));
			Vec3 delta = destination.m_82546_(start);
			double flightTicks = 10.0;
			// For the 3-block, 10-tick throw this gives 0.3 per tick horizontally and 0.275
			// upward, the 0.0275 * t² term offsetting the drop over the flight so the splinter
			// lands level with its start.
			Vec3 velocity = new Vec3(
					delta.f_82479_ / flightTicks,
					(delta.f_82480_ + (0.0275 * flightTicks * flightTicks)) / flightTicks,
					delta.f_82481_ / flightTicks
			);
			ACTIVE_MAGE_MAGMA_FLARE_SPLINTERS.add(new MageMagmaFlareSplinterProjectile(level, owner.m_20148_(), start, velocity, damage, refundEnergy));
		}
	}

	private static void tryUseMageNova(ServerPlayer player) {
		Component skillName = Component.m_237115_("skill.lanvalia.mage.nova");
		if (PlayerClassState.getClassLevel(player) < 8) {
			player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", skillName), true);
			return;
		}

		// Star fury is checked before the cooldown so an active star caller can always be switched
		// off.
		if (isMageBattlemageStarFuryActive(player)) {
			tryUseMageStarFury(player, skillName);
			return;
		}

		int cooldownTicks = PlayerClassState.getCooldownTicks(player, "mage_nova");
		if (cooldownTicks > 0) {
			float cooldownSeconds = cooldownTicks / 20.0F;
			player.m_5661_(Component.m_237110_(
					"message.lanvalia.skill_cooldown",
					skillName,
					String.format(Locale.ROOT, "%.1f", cooldownSeconds)
			), true);
			return;
		}

		// Nova consumes all current energy; zero or below is refused, with 1 shown as the required
		// amount.
		int energyConsumed = PlayerClassState.getCurrentEnergy(player);
		if (energyConsumed <= 0) {
			player.m_5661_(Component.m_237110_("message.lanvalia.skill_not_enough_energy", skillName, 1), true);
			return;
		}

		if (isMageConjurerCataclysmActive(player)) {
			spendMageSkillEnergy(player, energyConsumed);
			// Cataclysm fireballs carry no refund energy.
			triggerMageCataclysm(player, 0);
			// 700 ticks is 35 seconds.
			PlayerClassState.setCooldownTicks(player, "mage_nova", 700);
			return;
		}

		spendMageSkillEnergy(player, energyConsumed);
		ACTIVE_MAGE_NOVAS.add(new MageNovaSphere(level(player), player.m_20148_(), energyConsumed));
		PlayerClassState.setCooldownTicks(player, "mage_nova", 700);
	}

	private static void triggerMageCataclysm(ServerPlayer player, int refundEnergy) {
		ServerLevel level = level(player);
		Vec3 forward = getHorizontalLook(player);
		// The horizontal look is near zero when looking straight up or down; without the +Z
		// fallback the lateral vector below would normalize a zero vector.
		if (forward.m_82556_() < 0.0001) {
			forward = new Vec3(0.0, 0.0, 1.0);
		}

		// Forward rotated 90 degrees in the horizontal plane.
		Vec3 lateral = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_).m_82541_();
		Vec3 center = player.m_20182_().m_82520_(0.0, 4.0, 0.0);
		Vec3 front = center.m_82549_(forward.m_82490_(10.0));
		double backForwardOffset = -5.0;
		// With the front point 10 ahead, the back points at forward -5 and lateral ±8.66 are also
		// 10 from the center (sqrt(25 + 75)), so the three fireballs form an equilateral triangle
		// 120 degrees apart.
		double backLateralOffset = (Math.sqrt(3.0) / 2.0) * 10.0;
		Vec3 backLeft = center.m_82549_(forward.m_82490_(backForwardOffset)).m_82549_(lateral.m_82490_(backLateralOffset));
		Vec3 backRight = center.m_82549_(forward.m_82490_(backForwardOffset)).m_82546_(lateral.m_82490_(backLateralOffset));
		Vec3 initialVelocity = new Vec3(0.0, -0.18, 0.0);

		ACTIVE_MAGE_FIREBALL_PROJECTILES.add(new MageFireballProjectile(level, player.m_20148_(), front, initialVelocity, 4, refundEnergy));
		ACTIVE_MAGE_FIREBALL_PROJECTILES.add(new MageFireballProjectile(level, player.m_20148_(), backLeft, initialVelocity, 4, refundEnergy));
		ACTIVE_MAGE_FIREBALL_PROJECTILES.add(new MageFireballProjectile(level, player.m_20148_(), backRight, initialVelocity, 4, refundEnergy));
	}

	private static void tryUseMageStarFury(ServerPlayer player, Component skillName) {
		if (player.m_21023_(LanvaLiaMod.STAR_CALLER.get())) {
			stopMageStarCaller(player, true);
			return;
		}

		int cooldownTicks = PlayerClassState.getCooldownTicks(player, "mage_nova");
		if (cooldownTicks > 0) {
			float cooldownSeconds = cooldownTicks / 20.0F;
			player.m_5661_(Component.m_237110_(
					"message.lanvalia.skill_cooldown",
					skillName,
					String.format(Locale.ROOT, "%.1f", cooldownSeconds)
			), true);
			return;
		}

		if (PlayerClassState.getCurrentEnergy(player) < 30) {
			player.m_5661_(Component.m_237110_("message.lanvalia.skill_not_enough_energy", skillName, 30), true);
			return;
		}

		// Integer.MAX_VALUE duration keeps the effect until stopMageStarCaller removes it;
		// activation checks for 30 energy but spends none.
		player.m_7292_(new MobEffectInstance(
				LanvaLiaMod.STAR_CALLER.get(),
				Integer.MAX_VALUE,
				0,
				false,
				true,
				true
		));
	}

	private static void stopMageStarCaller(ServerPlayer player, boolean applyCooldown) {
		// Read before the key is removed below, so a soul snatcher run ends without starting the
		// nova cooldown.
		boolean soulSnatcherActive = player.getPersistentData().m_128441_("LanvaLiaWarlockSoulSnatcherUntil");
		if (player.m_21023_(LanvaLiaMod.STAR_CALLER.get())) {
			player.m_21195_(LanvaLiaMod.STAR_CALLER.get());
		}
		player.getPersistentData().m_128473_("LanvaLiaWarlockSoulSnatcherUntil");
		// The cooldown is only set while the selected class is still mage.
		if (applyCooldown && !soulSnatcherActive && PlayerClassState.getSelectedClass(player) == PlayerClass.MAGE) {
			PlayerClassState.setCooldownTicks(player, "mage_nova", 700);
		}
	}

	public static void tryTriggerMageStarCaller(ServerPlayer player) {
		// Under soul snatcher strikes cost no energy and never end the effect for lack of it.
		boolean soulSnatcherActive = isWarlockSoulSnatcherStarCallerActive(player);
		if (!player.m_21023_(LanvaLiaMod.STAR_CALLER.get())
				|| (!soulSnatcherActive && PlayerClassState.getCurrentEnergy(player) < 30)) {
			return;
		}

		LivingEntity target = findAimedTarget(player, 10.0);
		// Also returns here when the damage below re-enters this method for the same target.
		if (target == null || target.getPersistentData().m_128471_("LanvaLiaMageStarCallerDamage")) {
			return;
		}

		if (!soulSnatcherActive) {
			PlayerClassState.setCurrentEnergy(player, PlayerClassState.getCurrentEnergy(player) - 30);
		}
		spawnMageStarCallerParticles(level(player), target.m_20182_());
		float damage = (float) (getHeldWeaponDamage(player) * 1.0);
		// Marks the target so the hit below does not trigger another star strike on it.
		target.getPersistentData().m_128379_("LanvaLiaMageStarCallerDamage", true);
		// The finally block clears the mark even if the damage call throws, so the target can be
		// struck again later.
		try {
			if (damage > 0.0F) {
				target.m_6469_(player.m_269291_().m_269104_(player, player), damage);
			}
		} finally {
			target.getPersistentData().m_128473_("LanvaLiaMageStarCallerDamage");
		}
		// Ends the effect with its cooldown once energy falls below the cost of another strike.
		if (!soulSnatcherActive && PlayerClassState.getCurrentEnergy(player) < 30) {
			stopMageStarCaller(player, true);
		}
	}
}

/*
 * Implements a beneficial effect that keeps a shrouded living entity out of mob targeting and
 * tells clients which players carry it. grant adds a 200-tick instance, syncs the state, then runs
 * suppressAggro on each Mob among the entities from m_284548_().m_8583_(). reveal removes the
 * effect and syncs again. syncState stores the last value sent in the player's persistent data
 * under SYNCED, so a packet goes out only when the state changes; syncTo sends the current value
 * to one receiver whatever was sent before.
 */
package com.lanvalia.rpgstyle;

import com.lanvalia.rpgstyle.network.ModNetwork;
import com.lanvalia.rpgstyle.network.SyncShroudedPlayerStatePacket;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;

public final class ShroudedEffect extends MobEffect {
	/**
	 * Persistent-data key for the last value broadcast for this player; if the key is absent,
	 * false was last sent or nothing has been sent yet.
	 */
	private static final String SYNCED = "LanvaLiaShroudedSynced";

	public ShroudedEffect() {
		super(MobEffectCategory.BENEFICIAL, 0x1C1E24);
	}

	/**
	 * A null entity, such as an empty target or memory, gives false; the m_6084_ check must also
	 * pass before the effect lookup.
	 */
	public static boolean isShrouded(LivingEntity entity) {
		return entity != null && entity.m_6084_() && entity.m_21023_(LanvaLiaMod.SHROUDED.get());
	}

	/**
	 * The effect is added before syncState, which reads isShrouded to choose what to send, and
	 * before the mob sweep, whose checks call isShrouded on the hunter.
	 */
	public static void grant(ServerPlayer hunter) {
		hunter.m_7292_(new MobEffectInstance(LanvaLiaMod.SHROUDED.get(),
				10 * 20, 0, false, false, true));
		syncState(hunter);
		for (Entity entity : hunter.m_284548_().m_8583_()) {
			if (entity instanceof Mob mob) {
				suppressAggro(mob);
			}
		}
	}

	/**
	 * Removing the effect first means syncState sees false, clears the key if true was last sent,
	 * and broadcasts the change.
	 */
	public static void reveal(ServerPlayer player) {
		player.m_21195_(LanvaLiaMod.SHROUDED.get());
		syncState(player);
	}

	public static void syncState(ServerPlayer player) {
		boolean active = isShrouded(player);
		// Returns early when the state equals the stored flag, so repeated calls send one packet
		// per change; for example, the first grant sends true and later syncs while shrouded send
		// nothing.
		if (active == player.getPersistentData().m_128471_(SYNCED)) {
			return;
		}
		// True is written, while false removes the key, so an unshrouded player carries no entry.
		if (active) {
			player.getPersistentData().m_128379_(SYNCED, true);
		} else {
			player.getPersistentData().m_128473_(SYNCED);
		}
		ModNetwork.sendToTrackingAndSelf(player,
				new SyncShroudedPlayerStatePacket(player.m_20148_(), active));
	}

	/**
	 * Neither reads nor updates SYNCED, so it may repeat a value that was already broadcast.
	 */
	public static void syncTo(ServerPlayer player, ServerPlayer receiver) {
		ModNetwork.sendToPlayer(receiver,
				new SyncShroudedPlayerStatePacket(player.m_20148_(), isShrouded(player)));
	}

	/**
	 * Resolves a remembered UUID through the mob's server level. A null id, a non-server level, an
	 * id that finds no LivingEntity, or an unshrouded entity gives false.
	 */
	private static boolean isShroudedId(Mob mob, UUID id) {
		return mob.m_9236_() instanceof ServerLevel level && id != null
				&& level.m_8791_(id) instanceof LivingEntity target && isShrouded(target);
	}

	/**
	 * Mobs that MobAggroCompat marks immune are left untouched. Each branch that removes a
	 * shrouded entity sets stop. Clearing m_21188_ does not set it, so that branch alone leaves
	 * navigation and the f_26370_ memory as they are.
	 */
	public static void suppressAggro(Mob mob) {
		if (MobAggroCompat.isImmune(mob)) {
			return;
		}
		boolean stop = false;
		if (isShrouded(mob.m_5448_())) {
			mob.m_6710_(null);
			stop = true;
		}
		Brain<?> brain = mob.m_6274_();
		// Both memory types hold a LivingEntity. Each is checked for registration first and erased
		// only when it holds a shrouded entity.
		for (MemoryModuleType<LivingEntity> memory : List.of(
				MemoryModuleType.f_26372_, MemoryModuleType.f_217782_)) {
			if (brain.m_21876_(memory, MemoryStatus.REGISTERED)
					&& brain.m_21952_(memory).filter(ShroudedEffect::isShrouded).isPresent()) {
				brain.m_21936_(memory);
				stop = true;
			}
		}
		// This memory holds a UUID, so the check goes through isShroudedId.
		if (brain.m_21876_(MemoryModuleType.f_26334_, MemoryStatus.REGISTERED)
				&& brain.m_21952_(MemoryModuleType.f_26334_).filter(id -> isShroudedId(mob, id)).isPresent()) {
			brain.m_21936_(MemoryModuleType.f_26334_);
			stop = true;
		}
		if (isShrouded(mob.m_21188_())) {
			mob.m_6703_(null);
		}
		// For a NeutralMob, the UUID from m_6120_ is resolved; on a match, null goes to m_6925_
		// and 0 to m_7870_.
		if (mob instanceof NeutralMob neutral && isShroudedId(mob, neutral.m_6120_())) {
			neutral.m_6925_(null);
			neutral.m_7870_(0);
			stop = true;
		}
		// A Warden gets two passes: first the entity from m_219256_, then each player of the level
		// with a positive m_219286_ value. Each shrouded match is passed to m_219266_.
		if (mob instanceof Warden warden) {
			Optional<LivingEntity> suspect = warden.m_219449_().m_219256_();
			if (suspect.filter(ShroudedEffect::isShrouded).isPresent()) {
				warden.m_219449_().m_219266_(suspect.get());
				stop = true;
			}
			for (Player player : mob.m_9236_().m_6907_()) {
				if (isShrouded(player) && warden.m_219449_().m_219286_(player) > 0) {
					warden.m_219449_().m_219266_(player);
					stop = true;
				}
			}
		}
		// Only when something was removed does the mob stop its m_21573_ navigation via m_26573_
		// and erase the f_26370_ memory.
		if (stop) {
			mob.m_21573_().m_26573_();
			brain.m_21936_(MemoryModuleType.f_26370_);
		}
	}
}

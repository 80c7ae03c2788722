/*
 * Implements the Hunter's thrown pebble that lures hostile mobs. tryUse checks level 3, cooldown
 * and 15 energy. It then spawns a DiversionPebble flagged with whether the gloomstalker
 * smokescreen augment is active, and sets a 20 second cooldown. land draws qualifying hostile mobs
 * near the landing point to investigate it, passing along the bloodhound bait-and-punish flag.
 * clearPlayer resets smokescreen state and removes every pebble the player owns in all levels.
 */
package com.lanvalia.rpgstyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class HunterDiversionAbilitySystem {
    public static final String DIVERSION_ID = "hunter_diversion";
    private static final double EFFECT_RADIUS = 16.0;

    private HunterDiversionAbilitySystem() {
    }

    public static void tryUse(ServerPlayer player) {
        if (!player.m_6084_() || player.m_5833_() || PlayerClassState.getSelectedClass(player) != PlayerClass.HUNTER) {
            return;
        }

        var skillName = Component.m_237115_("skill.lanvalia.hunter.diversion");
        if (PlayerClassState.getClassLevel(player) < 3) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_locked", skillName), true);
            return;
        }
        int remaining = PlayerClassState.getCooldownTicks(player, DIVERSION_ID);
        if (remaining > 0) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_cooldown",
                    skillName, String.format(Locale.ROOT, "%.1f", remaining / 20.0)), true);
            return;
        }
        if (PlayerClassState.getCurrentEnergy(player) < 15) {
            player.m_5661_(Component.m_237110_("message.lanvalia.skill_not_enough_energy", skillName, 15), true);
            return;
        }

        DiversionPebble pebble = new DiversionPebble(player, isSmokescreenActive(player));
        // Launched along the player's view with an upward pitch offset, speed 0.98 and no spread.
        pebble.m_37251_(player, player.m_146909_(), player.m_146908_(), -17.0F, 0.98F, 0.0F);
        player.m_284548_().m_7967_(pebble);
        PlayerClassState.setCurrentEnergy(player, PlayerClassState.getCurrentEnergy(player) - 15);
        // 20 seconds, i.e. 400 ticks.
        PlayerClassState.setCooldownTicks(player, DIVERSION_ID, 20 * 20);
        player.m_284548_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_12473_, SoundSource.PLAYERS, 0.5F, 0.75F);
    }

    public static void land(ServerLevel level, ServerPlayer hunter, Vec3 center) {
        // Checked again at landing time, since the hunter may have died, changed level or changed
        // class while the pebble flew.
        if (!hunter.m_6084_() || hunter.m_9236_() != level || PlayerClassState.getSelectedClass(hunter) != PlayerClass.HUNTER) {
            return;
        }
        boolean baitAndPunishMode = PlayerClassState.getClassLevel(hunter) >= PlayerClassState.SUBCLASS_UNLOCK_LEVEL
                && "bloodhound".equals(PlayerClassState.getSelectedSubclassId(hunter))
                && PlayerClassState.isAugmentActive(hunter, PlayerClass.HUNTER, 1);

        // Only hostile mobs at least 8 blocks from the hunter are drawn to the landing spot.
        List<Mob> mobs = level.m_6443_(Mob.class, new AABB(center, center).m_82400_(EFFECT_RADIUS),
                mob -> mob.m_6084_() && !mob.m_5833_()
                        && mob instanceof Enemy
                        && mob.m_20182_().m_82557_(center) <= EFFECT_RADIUS * EFFECT_RADIUS
                        && mob.m_20280_(hunter) >= 64.0);
        for (Mob mob : mobs) {
            CuriousEffect.investigate(mob, center, baitAndPunishMode);
        }
    }

    private static boolean isSmokescreenActive(ServerPlayer player) {
        return PlayerClassState.getClassLevel(player) >= PlayerClassState.SUBCLASS_UNLOCK_LEVEL
                && "gloomstalker".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.HUNTER, 1);
    }

    public static void clearPlayer(ServerPlayer player) {
        HunterSmokescreenAbilitySystem.clearPlayer(player);
        List<DiversionPebble> activePebbles = new ArrayList<>();
        // Pebbles are collected first and discarded afterwards, so no entity is removed while the
        // entity lists are being iterated.
        for (ServerLevel level : player.f_8924_.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (entity instanceof DiversionPebble pebble && pebble.m_19749_() == player) {
                    activePebbles.add(pebble);
                }
            }
        }
        activePebbles.forEach(Entity::m_146870_);
    }
}

package com.lanvalia.rpgstyle;

import com.lanvalia.rpgstyle.network.ModNetwork;
import com.lanvalia.rpgstyle.network.SelectClassPacket;
import com.lanvalia.rpgstyle.network.SelectClassSubclassPacket;
import com.lanvalia.rpgstyle.network.SpendClassXpPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import standin.GameHost;

/**
 * Steps the tests share, each through the mod's own messages as the client sends them.
 */
final class TestGame {
    private TestGame() {
    }

    /** A fresh server with the client's player joined as the given class at the given class level. */
    static ServerPlayer joinAs(GameHost host, String classId, int classLevel) {
        ServerPlayer player = host.join("Tester");
        ModNetwork.sendToServer(new SelectClassPacket(classId));
        // One tick for the server to handle the class choice before levelling reads the class
        // level.
        host.tick(1);
        levelTo(host, player, classLevel);
        return player;
    }

    /** Buys class levels with vanilla experience levels through SpendClassXpPacket. */
    static void levelTo(GameHost host, ServerPlayer player, int classLevel) {
        // The guard caps the loop at 20 rounds so a level that never rises cannot hang the test.
        // The test's own asserts then fail.
        for (int guard = 0; PlayerClassState.getClassLevel(player) < classLevel && guard < 20; guard++) {
            // Passes the amount PlayerClassState reports as still needed for the next level.
            player.m_6749_(PlayerClassState.getRemainingXpForNextLevel(player));
            ModNetwork.sendToServer(new SpendClassXpPacket(SpendClassXpPacket.Action.SPEND_ALL));
            ModNetwork.sendToServer(new SpendClassXpPacket(SpendClassXpPacket.Action.LEVEL_UP));
            // One tick handles both packets, in the order they were sent.
            host.tick(1);
        }
    }

    /** A zombie that only goes for a target it is given: its goal of finding players is taken away. */
    static Zombie idleZombie(GameHost host, double x, double y, double z) {
        Zombie zombie = host.spawn(EntityType.f_20501_, x, y, z);
        zombie.f_21345_.m_148105_().removeIf(goal -> goal.m_26012_() == 1);
        return zombie;
    }

    /** Levels to 9, picks the subclass, then levels on to the given level. */
    static ServerPlayer joinAsSubclass(GameHost host, String classId, String subclassId, int classLevel) {
        // Level 9 first, as the doc describes, before the subclass is chosen.
        ServerPlayer player = joinAs(host, classId, 9);
        ModNetwork.sendToServer(new SelectClassSubclassPacket(subclassId));
        host.tick(1);
        // levelTo only buys the levels still missing, so asking for 11 adds two.
        levelTo(host, player, classLevel);
        return player;
    }
}

/*
 * Checks which of a player's class data survives death, respawn, logout, login, dimension change
 * and level unload. Server values from PlayerClassState are compared with the client copy in
 * ClientPlayerState. Class, level and subclass must survive respawn. Energy and skill cooldowns
 * reset to 100 and 0 on death, respawn, removal and placement. Dimension change and level unload
 * keep energy and cooldowns but drop any laid tripwires. Each test casts slot 0 first so that
 * there is spent energy and a running cooldown to observe.
 */
package com.lanvalia.rpgstyle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvalia.rpgstyle.client.ClientPlayerState;
import com.lanvalia.rpgstyle.network.ModNetwork;
import com.lanvalia.rpgstyle.network.UseActiveSkillPacket;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class PlayerStateTest {
    /** Fighter Surge from slot 0: costs 30 energy and starts a cooldown. */
    private static void surge(GameHost host, ServerPlayer player) {
        ModNetwork.sendToServer(new UseActiveSkillPacket(0));
        host.tick(1);
        assertEquals(70, PlayerClassState.getCurrentEnergy(player));
        assertTrue(ClientPlayerState.getActiveSkillCooldown(0) > 0);
    }

    /**
     * Checks that energy is back at 100 and the fighter_surge cooldown is 0. These are the values
     * a fresh fighter shows after surge has not been used.
     */
    private static void assertSkillStateCleared(ServerPlayer player) {
        assertEquals(100, PlayerClassState.getCurrentEnergy(player));
        assertEquals(0, PlayerClassState.getCooldownTicks(player, "fighter_surge"));
    }

    /**
     * Checks the client-side values, which are read directly after the server event with no extra
     * tick in between.
     */
    private static void assertClientCleared() {
        assertEquals(100, ClientPlayerState.getCurrentEnergy());
        assertEquals(0, ClientPlayerState.getActiveSkillCooldown(0));
    }

    @Test
    void classDataSurvivesDeathAndRespawnWhileSkillStateIsCleared() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAsSubclass(host, "fighter", "samurai", 10);
        surge(host, player);
        // 1000 damage kills outright. The cleared state is asserted immediately on both the server
        // and the client, before any tick.
        player.m_6469_(player.m_269291_().m_269425_(), 1000.0F);
        assertTrue(player.m_21224_());
        assertSkillStateCleared(player);
        assertClientCleared();

        // Respawn returns a different player object, yet class, level and samurai subclass must
        // carry over to it. The client copy catches up after one tick.
        ServerPlayer respawned = host.server().m_6846_().respawn(player);
        assertNotSame(player, respawned);
        assertEquals(PlayerClass.FIGHTER, PlayerClassState.getSelectedClass(respawned));
        assertEquals(10, PlayerClassState.getClassLevel(respawned));
        assertEquals("samurai", PlayerClassState.getSelectedSubclassId(respawned));
        host.tick(1);
        assertEquals(PlayerClass.FIGHTER, ClientPlayerState.getSelectedClass());
        assertEquals(10, ClientPlayerState.getClassLevel());
    }

    @Test
    void respawnLogOutAndLogInClearSkillState() {
        GameHost host = GameHost.start();
        PlayerList players = host.server().m_6846_();
        ServerPlayer player = TestGame.joinAs(host, "fighter", 1);
        surge(host, player);
        // Returning from the End: a respawn without a death.
        player = players.respawn(player);
        assertSkillStateCleared(player);
        assertClientCleared();

        surge(host, player);
        // Skill state is cleared on removal as well. Values set while the player is out, 10 energy
        // and a 200-tick cooldown, must be reset again by placeNewPlayer.
        players.remove(player);
        assertSkillStateCleared(player);

        PlayerClassState.setCurrentEnergy(player, 10);
        PlayerClassState.setCooldownTicks(player, "fighter_surge", 200);
        players.placeNewPlayer(player);
        assertSkillStateCleared(player);
        assertClientCleared();
    }

    @Test
    void dimensionChangeAndLevelUnloadClearTripwiresButKeepCooldownsAndEnergy() {
        GameHost host = GameHost.start();
        ServerLevel overworld = host.level();
        ServerLevel nether = host.server().m_129880_(Level.f_46429_);
        ServerPlayer player = TestGame.joinAs(host, "hunter", 1);
        // Blocks are placed under (0, 0) and (3, 0) for the two stakes that layTripwire aims at.
        overworld.setBlock(new BlockPos(0, -1, 0), Blocks.f_50069_.m_49966_());
        overworld.setBlock(new BlockPos(3, -1, 0), Blocks.f_50069_.m_49966_());

        layTripwire(host, player);
        // Moving to the nether removes the wire, but the energy spent stays at 80 and the tripwire
        // cooldown keeps running.
        player.m_8999_(nether, 0.0D, 0.0D, 0.0D, 0.0F, 0.0F);
        assertEquals(0, HunterTripwireAbilitySystem.getActiveWireCount(player));
        assertEquals(80, PlayerClassState.getCurrentEnergy(player));
        assertTrue(PlayerClassState.getCooldownTicks(player, HunterTripwireAbilitySystem.TRIPWIRE_ID) > 0);

        player.m_8999_(overworld, 0.0D, 0.0D, 0.0D, 0.0F, 0.0F);
        // The 100 ticks back in the overworld must be enough for a second tripwire to be laid,
        // because layTripwire asserts a fresh active wire.
        host.tick(100);
        layTripwire(host, player);
        // Unloading the level clears the wire laid there.
        overworld.unload();
        assertEquals(0, HunterTripwireAbilitySystem.getActiveWireCount(player));
    }

    /** Looks down at one block for the first stake, then at the other for the second. */
    private static void layTripwire(GameHost host, ServerPlayer player) {
        // The first packet is sent at pitch 90 over the first block and the second over the block
        // 3 away. Both go out before the single tick, after which exactly one wire must exist.
        player.m_7678_(0.5D, 0.0D, 0.5D, 0.0F, 90.0F);
        ModNetwork.sendToServer(new UseActiveSkillPacket(0));
        player.m_7678_(3.5D, 0.0D, 0.5D, 0.0F, 90.0F);
        ModNetwork.sendToServer(new UseActiveSkillPacket(0));
        host.tick(1);
        assertEquals(1, HunterTripwireAbilitySystem.getActiveWireCount(player));
    }
}

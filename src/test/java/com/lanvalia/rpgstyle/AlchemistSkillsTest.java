package com.lanvalia.rpgstyle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.GameHost;

/**
 * Concoct, the Alchemist's one implemented skill: a lobbed bottle leaves a zone where it lands and
 * a second bottle landing in that zone turns it into the reaction of the two solutions.
 */
class AlchemistSkillsTest {
    /** Throws a bottle from the player at the origin looking along +z; it lands about 5.6 blocks ahead. */
    private static void throwAndLand(GameHost host) {
        SkillSteps.use(0);
        // Searches a box reaching 9 blocks each way from the origin; exactly one bottle must be
        // found, so a bottle left over from an earlier throw fails the check.
        List<AlchemistBottle> thrown = host.level().m_6443_(AlchemistBottle.class, new AABB(-9, -9, -9, 9, 9, 9), bottle -> true);
        assertEquals(1, thrown.size());
        assertTrue(SkillSteps.tickUntil(host, 40, thrown.get(0)::m_213877_));
    }

    @Test
    void concoctLeavesAZoneThatASecondBottleExplodes() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "alchemist", 1);
        SkillSteps.ground(host, -3, 3, -1, 12);
        Zombie zombie = TestGame.idleZombie(host, 0.0D, 0.0D, 5.6D);

        throwAndLand(host);
        // A first bottle only leaves a zone, so the zombie keeps its full 20 health.
        assertEquals(20.0F, zombie.m_21223_());
        assertTrue(PlayerClassState.getCooldownTicks(player, AlchemistAbilitySystem.CONCOCT_ID) > 0);
        // Waits up to 60 ticks for Concoct to come off cooldown before the second throw.
        assertTrue(SkillSteps.tickUntil(host, 60, () -> PlayerClassState.getCooldownTicks(player, AlchemistAbilitySystem.CONCOCT_ID) == 0));

        throwAndLand(host);
        // The second bottle lands in the first one's zone, and the reaction takes 6 health, from
        // 20 down to 14.
        assertEquals(14.0F, zombie.m_21223_());
        assertEquals(75, PlayerClassState.getCurrentEnergy(player));
        assertEquals(260, PlayerClassState.getCooldownTicks(player, AlchemistAbilitySystem.CONCOCT_ID));
        host.tick(1);
        assertTrue(zombie.m_20094_() > 0);
    }

    @Test
    void sneakingPicksTheNextSolutionAndAReactionNeedsEnergy() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "alchemist", 1);
        SkillSteps.ground(host, -3, 3, -1, 12);
        Zombie zombie = TestGame.idleZombie(host, 0.0D, 0.0D, 5.6D);

        player.m_20260_(true);
        SkillSteps.use(0);
        player.m_20260_(false);
        // With the flag set, slot 0 moves the selection on to WATER instead of throwing, and no
        // cooldown starts.
        assertEquals(AlchemistSolution.WATER, AlchemistAbilitySystem.getSelectedSolution(player));
        assertEquals(0, PlayerClassState.getCooldownTicks(player, AlchemistAbilitySystem.CONCOCT_ID));

        throwAndLand(host);
        host.tick(60);
        // 10 energy is below the 25 named in the refusal below, so this landing is refused its
        // reaction.
        PlayerClassState.setCurrentEnergy(player, 10);
        throwAndLand(host);
        assertTrue(player.getActionBarMessages().contains(Component.m_237110_("message.lanvalia.skill_not_enough_energy",
                new Object[]{Component.m_237115_("skill.lanvalia.alchemist.concoct"), 25})));
        host.tick(60);
        PlayerClassState.setCurrentEnergy(player, 100);
        throwAndLand(host);
        host.tick(2);
        // The third bottle, thrown with energy set back to 100, reacts, and two ticks later the
        // zombie's m_20186_ value is above 1.0.
        assertTrue(zombie.m_20186_() > 1.0D);
    }
}

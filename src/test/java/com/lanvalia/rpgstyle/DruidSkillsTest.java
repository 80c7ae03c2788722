/*
 * Uses each Druid skill through SkillSteps.use with its slot index from 0 to 4, against idle
 * zombies placed around a player, then ticks the host and checks health, effects, positions,
 * energy and cooldowns. Expected health values start from a zombie at 20. The last test joins as
 * the natures_tempest subclass at level 13 and turns on augments 0, 2 and 3 before casting, to
 * check how those augments change three of the skills.
 */
package com.lanvalia.rpgstyle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.GameHost;

/** The Druid's five skills, each at the level that unlocks it, used on zombies near the player. */
class DruidSkillsTest {
    @Test
    void entangleSendsAWaveThatRootsTheMobsAhead() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "druid", 1);
        Zombie ahead = TestGame.idleZombie(host, 0.0D, 0.0D, 6.0D);
        Zombie behind = TestGame.idleZombie(host, 0.0D, 0.0D, -4.0D);

        SkillSteps.use(0);
        // Right after use, before any tick, energy reads 70 and the entangle cooldown is already
        // 300 ticks.
        assertEquals(70, PlayerClassState.getCurrentEnergy(player));
        assertEquals(300, PlayerClassState.getCooldownTicks(player, "druid_entangle"));
        // The wave needs up to 8 ticks to reach the zombie 6 blocks ahead; the one 4 blocks behind
        // is never touched.
        host.tick(8);
        assertTrue(ahead.m_21023_(LanvaLiaMod.ENTANGLED.get()));
        assertFalse(behind.m_21023_(LanvaLiaMod.ENTANGLED.get()));
        // A push with x and y velocity followed by a tick leaves x and y at 0, so the rooted
        // zombie does not move.
        ahead.m_20334_(0.5D, 0.4D, 0.0D);
        host.tick(1);
        assertEquals(0.0D, ahead.m_20185_());
        assertEquals(0.0D, ahead.m_20186_());
    }

    @Test
    void sappingRootLandsAZoneThatSlowsDrainsMobsAndHealsThePlayer() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "druid", 3);
        SkillSteps.ground(host, -3, 3, -1, 10);
        Zombie zombie = TestGame.idleZombie(host, 0.0D, 0.0D, 5.0D);
        player.m_21153_(10.0F);

        SkillSteps.use(1);
        host.tick(8);
        assertTrue(zombie.m_21023_(MobEffects.f_19597_));
        // After 8 ticks the zone has already slowed the zombie but not yet drained it.
        assertEquals(20.0F, zombie.m_21223_());
        assertTrue(SkillSteps.tickUntil(host, 40, () -> zombie.m_21223_() < 20.0F));
        // The first drain takes 5, 20 to 15, and heals the player 2, 10 to 12.
        assertEquals(15.0F, zombie.m_21223_());
        assertEquals(12.0F, player.m_21223_());
    }

    @Test
    void rootsOfFuryPulsesAroundThePlayerAtMobsInBrush() {
        GameHost host = GameHost.start();
        TestGame.joinAs(host, "druid", 5);
        host.level().setBlock(new BlockPos(3, 0, 0), Blocks.f_50034_.m_49966_());
        Zombie inBrush = TestGame.idleZombie(host, 3.5D, 0.0D, 0.5D);
        Zombie inTheOpen = TestGame.idleZombie(host, -3.0D, 0.0D, 0.0D);

        SkillSteps.use(2);
        host.tick(30);
        // The pulse has not hit after 30 ticks and hits on tick 31 for 4, 20 to 16, only on the
        // zombie standing in the brush block.
        assertEquals(20.0F, inBrush.m_21223_());
        host.tick(1);
        assertEquals(16.0F, inBrush.m_21223_());
        assertEquals(20.0F, inTheOpen.m_21223_());
    }

    @Test
    void leafDanceCarriesThePlayerForwardHittingWhatItPasses() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "druid", 6);
        Zombie zombie = TestGame.idleZombie(host, 0.0D, 0.0D, 3.0D);

        SkillSteps.use(3);
        host.tick(10);
        // In 10 ticks the player travels past z 7, hitting the zombie at z 3 for 4 on the way.
        assertTrue(player.m_20189_() > 7.0D);
        assertEquals(16.0F, zombie.m_21223_());
        // While the dance lasts, a hit from that zombie is refused; the dance is over 31 ticks
        // later.
        assertFalse(player.m_6469_(player.m_269291_().m_269333_(zombie), 3.0F));
        assertTrue(ClassAbilitySystem.isDruidLeafDanceActive(player));
        host.tick(31);
        assertFalse(ClassAbilitySystem.isDruidLeafDanceActive(player));
    }

    @Test
    void downpourRainsOnTheMobsAroundWhereItWasCast() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "druid", 8);
        Zombie under = TestGame.idleZombie(host, 1.0D, 0.0D, 1.0D);
        Zombie outside = TestGame.idleZombie(host, 4.0D, 0.0D, 0.0D);

        SkillSteps.use(4);
        host.tick(6);
        // The zombie within the rain takes 1.6 in 6 ticks, 20 to 18.4, with a small tolerance for
        // float error; the one 4 blocks away and the caster take nothing.
        assertEquals(18.4F, under.m_21223_(), 1.0E-4F);
        assertTrue(under.m_21023_(MobEffects.f_19597_));
        assertEquals(20.0F, outside.m_21223_());
        assertEquals(20.0F, player.m_21223_());
    }

    @Test
    void naturesTempestAugmentsSharpenEntangleRootsAndLeafDance() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAsSubclass(host, "druid", "natures_tempest", 13);
        SkillSteps.augment(host, 0, 2, 3);
        host.level().setBlock(new BlockPos(-4, 0, 0), Blocks.f_50034_.m_49966_());

        Zombie gashed = TestGame.idleZombie(host, 0.0D, 0.0D, 6.0D);
        SkillSteps.use(0);
        host.tick(8);
        // With the augment, entangle deals 11, 20 to 9, and gives VULNERABLE in place of
        // ENTANGLED.
        assertEquals(9.0F, gashed.m_21223_());
        assertTrue(gashed.m_21023_(LanvaLiaMod.VULNERABLE.get()));
        assertFalse(gashed.m_21023_(LanvaLiaMod.ENTANGLED.get()));
        gashed.m_146870_();

        Zombie punched = TestGame.idleZombie(host, -3.5D, 0.0D, 0.5D);
        SkillSteps.use(2);
        host.tick(31);
        // With the augment no pulse lands by tick 31; by tick 61 one has dealt 8, 20 to 12, and
        // thrown the zombie up at 1.15.
        assertEquals(20.0F, punched.m_21223_());
        host.tick(30);
        assertEquals(12.0F, punched.m_21223_());
        assertEquals(1.15D, punched.m_20184_().f_82480_, 1.0E-6D);
        punched.m_146870_();

        Zombie carried = TestGame.idleZombie(host, 0.0D, 0.0D, 2.0D);
        SkillSteps.use(3);
        host.tick(10);
        // With the augment, leaf dance carries the zombie from z 2 to past z 6 instead of only
        // hitting it.
        assertTrue(carried.m_20189_() > 6.0D);
    }
}

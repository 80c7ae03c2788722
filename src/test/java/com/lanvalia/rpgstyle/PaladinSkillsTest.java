/*
 * Exercises the paladin's active skills in slots 0 to 4 by sending UseActiveSkillPacket through
 * ModNetwork and then advancing the GameHost, after which the tests read back values from zombies,
 * allies and the caster. Each test starts its own GameHost and joins a paladin at a chosen level
 * through TestGame, so no state carries over between tests. The last test joins the avenger
 * subclass and toggles augments 2 and 4 before casting, so the same slot 2 and slot 4 casts can be
 * compared with the base numbers asserted earlier.
 */
package com.lanvalia.rpgstyle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvalia.rpgstyle.network.ModNetwork;
import com.lanvalia.rpgstyle.network.ToggleClassAugmentPacket;
import com.lanvalia.rpgstyle.network.UseActiveSkillPacket;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class PaladinSkillsTest {
    /**
     * Sends the cast request and then runs the given number of ticks, because every assertion
     * after a cast reads state that exists only after those ticks. Multi-tick skills, such as the
     * 14-tick dash in slot 4 or the 20-tick shield in slot 1, need the longer count to play out.
     */
    private static void cast(GameHost host, int slot, int ticks) {
        ModNetwork.sendToServer(new UseActiveSkillPacket(slot));
        host.tick(ticks);
    }

    @Test
    void devotionalFortitudeShieldsTheAimedAllyAtTheCostOfHealth() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "paladin", 1);
        // This zombie is the only other entity at the first cast, and the first cast is expected
        // to report the no-target message, so a hostile mob in reach does not count as a target
        // for slot 0.
        TestGame.idleZombie(host, 2.0D, 0.0D, 2.0D);
        cast(host, 0, 1);
        assertTrue(player.getActionBarMessages().contains(Component.m_237115_("message.lanvalia.devotional_fortitude_no_target")));

        // The second cast succeeds right after the failed one, so a cast that finds no target must
        // not start the paladin_devotional_fortitude cooldown.
        ServerPlayer ally = host.join("Ally");
        ally.m_6034_(0.0D, 0.0D, 3.0D);
        cast(host, 0, 1);
        // The ally must hold f_19606_ at level 1, and the caster pays exactly 4.0 off m_21233_.
        // From 20, for example, the caster ends at 16.
        assertEquals(1, ally.m_21124_(MobEffects.f_19606_).m_19564_());
        assertEquals(player.m_21233_() - 4.0F, player.m_21223_());
        assertTrue(PlayerClassState.getCooldownTicks(player, "paladin_devotional_fortitude") > 0);
    }

    @Test
    void spectralShieldBouncesAWalkingZombieBackAndSlowsTheBearer() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "paladin", 3);
        // The zombie starts 5 blocks out and is handed the player through m_6710_. The 20 ticks of
        // the cast give it time to close in and be pushed back past z = 2.
        Zombie zombie = TestGame.idleZombie(host, 0.0D, 0.0D, 5.0D);
        zombie.m_6710_(player);
        cast(host, 1, 20);
        assertTrue(zombie.m_20189_() > 2.0D, "zombie at " + zombie.m_20189_());
        assertNotNull(player.m_21124_(MobEffects.f_19597_));
        // The caster's m_21223_ still equals m_21233_, so nothing gets through during the shielded
        // ticks, while the f_19597_ effect on the caster is the cost.
        assertEquals(player.m_21233_(), player.m_21223_());

        // A second one-tick cast comes before the cooldown check. The assertion only needs some
        // positive cooldown under paladin_spectral_shield.
        cast(host, 1, 1);
        assertTrue(PlayerClassState.getCooldownTicks(player, "paladin_spectral_shield") > 0);
    }

    @Test
    void divineSmiteStrikesTheTargetAndEverythingAroundIt() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "paladin", 5);
        Zombie target = TestGame.idleZombie(host, 0.0D, 0.0D, 3.0D);
        // The side zombie is 3 blocks from the target and takes the same 10 damage. The far one is
        // 10 blocks away and stays at 20, which bounds the splash radius between those distances.
        Zombie beside = TestGame.idleZombie(host, 3.0D, 0.0D, 3.0D);
        Zombie far = TestGame.idleZombie(host, 10.0D, 0.0D, 3.0D);
        cast(host, 2, 1);
        assertEquals(10.0F, target.m_21223_(), 0.01F);
        assertEquals(10.0F, beside.m_21223_(), 0.01F);
        assertEquals(20.0F, far.m_21223_());
        // Energy must end at exactly 40, which the test reads as a 40-point cost out of 80.
        assertEquals(40, 80 - PlayerClassState.getCurrentEnergy(player));
    }

    @Test
    void righteousCounterattackHitsAheadForTheHealthThePaladinLost() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "paladin", 6);
        Zombie ahead = TestGame.idleZombie(host, 0.0D, 0.0D, 2.0D);
        Zombie behind = TestGame.idleZombie(host, 0.0D, 0.0D, -2.0D);
        // Setting the caster to 10 creates a 10-point loss against a 20 ceiling. The zombie ahead
        // then drops from 20 to 10, while the one at z = -2, behind the caster, is untouched.
        player.m_21153_(10.0F);
        cast(host, 3, 1);
        assertEquals(10.0F, ahead.m_21223_(), 0.01F);
        assertEquals(20.0F, behind.m_21223_());
    }

    @Test
    void heroDashesForwardIntoTheFirstZombie() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "paladin", 8);
        Zombie zombie = TestGame.idleZombie(host, 0.0D, 0.0D, 1.5D);
        // Fourteen ticks let the dash run to completion. The zombie 1.5 blocks ahead takes 10
        // damage, and the player must stop between z = 1 and z = 8 with no remaining z component
        // in m_20184_.
        cast(host, 4, 14);
        assertEquals(10.0F, zombie.m_21223_(), 0.01F);
        assertTrue(player.m_20189_() > 1.0D && player.m_20189_() < 8.0D, "player at " + player.m_20189_());
        assertEquals(0.0D, player.m_20184_().f_82481_);
    }

    @Test
    void avengerAugmentsEmpowerSmiteAndMakeHeroHitTheCrowd() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAsSubclass(host, "paladin", "avenger", 11);
        // Augment indices 2 and 4 are toggled before any cast. The single tick after them lets the
        // toggles apply before slot 2 is used.
        ModNetwork.sendToServer(new ToggleClassAugmentPacket(2));
        ModNetwork.sendToServer(new ToggleClassAugmentPacket(4));
        host.tick(1);
        Zombie target = TestGame.idleZombie(host, 0.0D, 0.0D, 3.0D);
        Zombie beside = TestGame.idleZombie(host, 3.0D, 0.0D, 3.0D);
        cast(host, 2, 1);
        // With the augment, the target takes 12 instead of 10 and the side zombie takes 8 instead
        // of 10.
        assertEquals(8.0F, target.m_21223_(), 0.01F);
        assertEquals(12.0F, beside.m_21223_(), 0.01F);

        // The second scene is moved to x = -8 so that the earlier zombies are out of the way. The
        // "near" zombie sits 2 blocks to the side of the dash line and 1.5 blocks past the first.
        Zombie first = TestGame.idleZombie(host, -8.0D, 0.0D, 1.5D);
        Zombie near = TestGame.idleZombie(host, -6.0D, 0.0D, 3.0D);
        player.m_6034_(-8.0D, 0.0D, 0.0D);
        // Twenty-five ticks pass between the two casts before the caster's health is sampled.
        host.tick(25);
        float healthBefore = player.m_21223_();
        cast(host, 4, 14);
        assertEquals(10.0F, first.m_21223_(), 0.01F);
        assertEquals(10.0F, near.m_21223_(), 0.01F);
        // Both zombies lose 10, so the augmented dash hits the crowd, and the caster's own
        // m_21223_ falls as part of the cast.
        assertTrue(player.m_21223_() < healthBefore);
    }
}

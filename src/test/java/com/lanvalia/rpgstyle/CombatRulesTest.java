/*
 * Checks that class passives and status effects hold to their conditions, with a fresh GameHost
 * per case. It covers three kinds of condition: nothing fires below the class level that unlocks
 * it or below its threshold, hunter passives ignore hits not dealt by the hunter in person, and
 * some effects end early or refuse to chain. Zombies come from PassivesTest.zombie at a given x
 * and z offset and damage sources from PassivesTest.hitBy. The health numbers assume a zombie at
 * 20 and a plain punch of 1.
 */
package com.lanvalia.rpgstyle;

import static com.lanvalia.rpgstyle.PassivesTest.hitBy;
import static com.lanvalia.rpgstyle.PassivesTest.zombie;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.GameHost;

/** The rules under jobs 15 and 16: level gates, thresholds, which hits count, and early ends. */
class CombatRulesTest {
    @Test
    void passivesWaitForTheirClassLevel() {
        GameHost host = GameHost.start();
        ServerPlayer fighter = TestGame.joinAs(host, "fighter", 1);
        Zombie zombie = zombie(host, 1, 0);
        fighter.f_19789_ = 1.0F;
        fighter.m_5706_(zombie);
        // A level 1 fighter's hit leaves the zombie without f_19597_, so that passive is still
        // locked.
        assertFalse(zombie.m_21023_(MobEffects.f_19597_));

        host = GameHost.start();
        ServerPlayer mage = TestGame.joinAs(host, "mage", 1);
        mage.m_21153_(8.0F);
        mage.m_6469_(hitBy(zombie(host, 1, 0)), 4.0F);
        // A level 1 mage at 8 health loses the full 4 points and ends at 4, so no reduction
        // applies yet.
        assertEquals(4.0F, mage.m_21223_());

        host = GameHost.start();
        ServerPlayer warlock = TestGame.joinAs(host, "warlock", 1);
        Zombie first = zombie(host, 1, 0);
        warlock.m_5706_(first);
        warlock.m_5706_(zombie(host, -1, 0));
        // The warlock's hit on a second zombie leaves no f_19615_ on the first one at level 1.
        assertFalse(first.m_21023_(MobEffects.f_19615_));

        host = GameHost.start();
        ServerPlayer hunter = TestGame.joinAs(host, "hunter", 6);
        Zombie slowed = zombie(host, 1, 0);
        slowed.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100));
        slowed.m_21153_(1.0F);
        hunter.m_5706_(slowed);
        // At level 6 the hunter finishing a slowed zombie with 1 health left does not gain
        // BRUTAL_FOLLOW_UP, so its gate lies above 6.
        assertFalse(hunter.m_21023_(LanvaLiaMod.BRUTAL_FOLLOW_UP.get()));
    }

    @Test
    void passivesFireOnlyPastTheirThresholds() {
        GameHost host = GameHost.start();
        ServerPlayer fighter = TestGame.joinAs(host, "fighter", 7);
        Zombie zombie = zombie(host, 1, 0);
        fighter.m_6469_(hitBy(zombie), 4.0F);
        fighter.m_5706_(zombie);
        // After taking only 4 damage the next punch is a plain 1, 20 to 19, so 4 is below the
        // fighter's threshold.
        assertEquals(19.0F, zombie.m_21223_());
        fighter.f_19802_ = 0;
        fighter.m_6469_(hitBy(zombie), 5.0F);
        host.tick(11);
        fighter.m_5706_(zombie);
        // After a 5 point hit and 11 ticks the punch deals 1.5, from 19 to 17.5, so 5 reaches the
        // threshold that 4 missed.
        assertEquals(17.5F, zombie.m_21223_());

        host = GameHost.start();
        ServerPlayer mage = TestGame.joinAs(host, "mage", 2);
        mage.m_21153_(8.0F);
        PlayerClassState.setCurrentEnergy(mage, 9);
        mage.m_6469_(hitBy(zombie(host, 1, 0)), 4.0F);
        // A level 2 mage with 9 energy still takes the full 4, so 9 energy is under that passive's
        // threshold.
        assertEquals(4.0F, mage.m_21223_());

        host = GameHost.start();
        ServerPlayer rogue = TestGame.joinAs(host, "rogue", 4);
        Zombie prey = zombie(host, 1, 0);
        for (int i = 0; i < 3; i++) {
            zombie(host, -2, i);
        }
        prey.m_21153_(1.0F);
        rogue.m_5706_(prey);
        // With three other zombies nearby, the level 4 rogue's kill grants no f_19596_.
        assertFalse(rogue.m_21023_(MobEffects.f_19596_));

        host = GameHost.start();
        ServerPlayer gloomstalker = TestGame.joinAsSubclass(host, "hunter", "gloomstalker", 12);
        Zombie hurt = zombie(host, 5, 0);
        Zombie lit = zombie(host, -5, 0);
        hurt.m_21153_(19.0F);
        host.level().setSkyDarken(11);
        hurt.m_6710_(gloomstalker);
        host.level().setSkyDarken(0);
        lit.m_6710_(gloomstalker);
        // One zombie is hurt but targets in darkness, the other targets in light at full health;
        // neither gets VULNERABLE, so each missing one condition is enough to block it.
        assertFalse(hurt.m_21023_(LanvaLiaMod.VULNERABLE.get()) || lit.m_21023_(LanvaLiaMod.VULNERABLE.get()));

        Zombie strong = zombie(host, 8, 0);
        strong.setMaxHealth(60.0F);
        strong.m_7292_(new MobEffectInstance(LanvaLiaMod.ENSNARED.get(), 100));
        host.tick(3);
        // A zombie with 60 max health has still moved below x 8 three ticks after being ENSNARED,
        // so the effect does not pin it in place.
        assertTrue(strong.m_20185_() < 8.0D);
    }

    @Test
    void hunterPassivesCountOnlyHitsDealtInPerson() {
        GameHost host = GameHost.start();
        ServerPlayer hunter = TestGame.joinAs(host, "hunter", 7);
        Zombie zombie = zombie(host, 1, 0);
        zombie.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100));
        hunter.m_7292_(new MobEffectInstance(LanvaLiaMod.PREDATOR.get(), 240));
        hunter.m_7292_(new MobEffectInstance(LanvaLiaMod.BRUTAL_FOLLOW_UP.get(), 100));
        for (DamageSource source : new DamageSource[]{
                new DamageSource(DamageTypes.f_268440_, hunter, hunter), new DamageSource(DamageTypes.f_268425_, zombie(host, 2, 0), hunter)}) {
            zombie.f_19802_ = 0;
            zombie.m_6469_(source, 1.0F);
        }
        // Both hits landed at their plain 1 damage, 20 to 18, with no bonus added from PREDATOR or
        // BRUTAL_FOLLOW_UP.
        assertEquals(18.0F, zombie.m_21223_());
        assertFalse(zombie.m_21023_(LanvaLiaMod.PREY.get()) || zombie.m_21023_(LanvaLiaMod.DAZED.get()));
        assertTrue(hunter.m_21023_(LanvaLiaMod.BRUTAL_FOLLOW_UP.get()));
    }

    @Test
    void curiosityEndsWhenHurtAndShroudEndsWithAProjectileHitButNotAPebbleThrow() {
        GameHost host = GameHost.start();
        ServerPlayer hunter = TestGame.joinAs(host, "hunter", 1);
        Zombie zombie = zombie(host, 1, 0);
        CuriousEffect.investigate(zombie, new Vec3(20, 0, 0));
        zombie.m_6469_(zombie.m_269291_().m_269425_(), 1.0F);
        // Any damage, here a generic one, ends the CURIOUS effect right away.
        assertFalse(zombie.m_21023_(LanvaLiaMod.CURIOUS.get()));

        ShroudedEffect.grant(hunter);
        host.level().m_7967_(new DiversionPebble(hunter));
        // Only spawning a pebble must not end SHROUDED.
        assertTrue(hunter.m_21023_(LanvaLiaMod.SHROUDED.get()));
        zombie.f_19802_ = 0;
        zombie.m_6469_(new DamageSource(DamageTypes.f_268425_, new DiversionPebble(hunter), hunter), 1.0F);
        // A hit whose direct entity is a pebble thrown by the hunter counts as a projectile hit
        // and ends SHROUDED.
        assertFalse(hunter.m_21023_(LanvaLiaMod.SHROUDED.get()));
    }

    @Test
    void aBaitedBurstIsCreditedToTheKillerAndDoesNotSetOffAnother() {
        GameHost host = GameHost.start();
        ServerPlayer player = host.join("Player");
        Zombie bait = zombie(host, 1, 0);
        Zombie chained = zombie(host, 3, 0);
        Zombie last = zombie(host, 5, 0);
        for (Zombie zombie : new Zombie[]{bait, chained, last}) {
            BaitedEffect.apply(zombie);
        }
        bait.m_21153_(1.0F);
        chained.m_21153_(1.0F);
        player.m_5706_(bait);
        assertTrue(chained.m_21224_());
        // The last zombie took a single 1.5 burst, from 20 to 18.5, even though the chained zombie
        // also died, so a burst kill does not set off another burst.
        assertEquals(18.5F, last.m_21223_());
        assertSame(player, last.m_21232_());
    }
}

/*
 * Checks each custom status effect in play: mobs and players are spawned on a GameHost, an effect
 * is applied either as a MobEffectInstance or through the effect class's static entry point, and
 * the host is ticked a set number of ticks. The asserts then read values on the affected entity
 * and on mobs placed nearby, both while the effect runs and after its duration has lapsed.
 * Spawning and damage-source helpers come from PassivesTest. Each test calls GameHost.start()
 * first, and x offsets decide which mobs count as near one another.
 */
package com.lanvalia.rpgstyle;

import static com.lanvalia.rpgstyle.PassivesTest.hitBy;
import static com.lanvalia.rpgstyle.PassivesTest.zombie;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvalia.rpgstyle.network.ModNetwork;
import com.lanvalia.rpgstyle.network.ToggleClassAugmentPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.GameHost;

/** Job 16: the status effects with behaviour, while they last and when they run out. */
class EffectsTest {
    @Test
    void woundedBleedsOnePerSecondWithoutEatingHitImmunityAndForgetsItsScheduleAtTheEnd() {
        GameHost host = GameHost.start();
        ServerPlayer player = host.join("Player");
        Zombie zombie = zombie(host, 1, 0);
        // 45 ticks covers two full 20-tick bleed steps plus a 5-tick tail, so the last check falls
        // after expiry.
        zombie.m_7292_(new MobEffectInstance(LanvaLiaMod.WOUNDED.get(), 45));
        host.tick(20);
        // One bleed step in the first 20 ticks takes exactly one point.
        assertEquals(19.0F, zombie.m_21223_());
        // An attack straight after a bleed step still lands, so the bleed did not leave hit
        // immunity that would swallow this blow.
        player.m_5706_(zombie);
        assertEquals(18.0F, zombie.m_21223_());
        host.tick(20);
        assertEquals(17.0F, zombie.m_21223_());
        host.tick(5);
        // By tick 45 Wounded has run out, and its next-damage-tick key must be gone from the
        // persistent data.
        assertFalse(zombie.getPersistentData().m_128441_("LanvaLiaWoundedNextDamageTick"));
    }

    @Test
    void curiousMobsWalkToThePointIgnoringTargetsAndTurnBaitedOnArrivalOrExpiry() {
        GameHost host = GameHost.start();
        ServerPlayer player = host.join("Player");
        Zombie arriving = zombie(host, 1, 0);
        Zombie waiting = zombie(host, -1, 0);
        // arriving's point is 5 blocks away and reachable within ten ticks; waiting's point at x =
        // -200 cannot be reached, so only expiry can turn it Baited.
        CuriousEffect.investigate(arriving, new Vec3(6, 0, 0), true);
        CuriousEffect.investigate(waiting, new Vec3(-200, 0, 0), true);
        // Giving a Curious mob a target is refused while the effect lasts.
        arriving.m_6710_(player);
        assertNull(arriving.m_5448_());
        host.tick(10);
        assertFalse(arriving.m_21023_(LanvaLiaMod.CURIOUS.get()));
        assertTrue(arriving.m_21023_(LanvaLiaMod.BAITED.get()));
        // 10 + 111 = 121 ticks in all lets waiting's Curious run out before it arrives, and it
        // still ends up Baited.
        host.tick(111);
        assertTrue(waiting.m_21023_(LanvaLiaMod.BAITED.get()));
    }

    @Test
    void baitedMobsGlowAndTakeHalfAgainTheBlowThatKillsAnotherBaitedMob() {
        GameHost host = GameHost.start();
        ServerPlayer player = host.join("Player");
        Zombie bait = zombie(host, 1, 0);
        Zombie near = zombie(host, 5, 0);
        // bait and near stand 4 blocks apart, so near counts as close to the kill.
        BaitedEffect.apply(bait);
        BaitedEffect.apply(near);
        assertTrue(near.m_21023_(MobEffects.f_19619_));
        // bait is set to 1 so the attack kills it; near then takes half again the 1-point blow, 20
        // - 1.5 = 18.5.
        bait.m_21153_(1.0F);
        player.m_5706_(bait);
        assertEquals(18.5F, near.m_21223_());
    }

    @Test
    void disfiguredPinsAndFrightensUntilHitAndForgetsItsAnchorAtTheEnd() {
        GameHost host = GameHost.start();
        ServerPlayer player = host.join("Player");
        Zombie pinned = zombie(host, 3, 0);
        Zombie onlooker = zombie(host, 6, 0);
        // pinned is 3 blocks from onlooker, so DisfiguredEffect.apply frightens the onlooker at
        // once.
        DisfiguredEffect.apply(pinned);
        assertTrue(onlooker.m_21023_(LanvaLiaMod.FRIGHTENED.get()));
        host.tick(5);
        // onlooker stands east of pinned and moves further east within five ticks.
        assertTrue(onlooker.m_20185_() > 6.0D);
        assertEquals(new Vec3(3, 0, 0), pinned.m_20182_());
        assertNull(pinned.m_5448_());
        // A jump attempt while pinned must not give any upward velocity.
        pinned.m_6135_();
        assertTrue(pinned.m_20184_().f_82480_ <= 0.0D);
        // One hit ends Disfigured, and the Frightened it caused on the onlooker ends with it.
        player.m_5706_(pinned);
        assertFalse(pinned.m_21023_(LanvaLiaMod.DISFIGURED.get()));
        assertFalse(onlooker.m_21023_(LanvaLiaMod.FRIGHTENED.get()));
        // A 3-tick Disfigured is left to expire on its own, which must also clear the stored
        // anchor key.
        pinned.m_7292_(new MobEffectInstance(LanvaLiaMod.DISFIGURED.get(), 3));
        host.tick(3);
        assertFalse(pinned.getPersistentData().m_128441_("LanvaLiaDisfiguredX"));
    }

    @Test
    void ensnaredHoldsAMobInPlaceUntilItRunsOut() {
        GameHost host = GameHost.start();
        host.join("Player");
        Zombie zombie = zombie(host, 5, 0);
        // The speed value is recorded before the effect so that its return can be compared
        // exactly.
        double speed = zombie.m_21133_(Attributes.f_22279_);
        zombie.m_7292_(new MobEffectInstance(LanvaLiaMod.ENSNARED.get(), 20));
        host.tick(10);
        assertEquals(new Vec3(5, 0, 0), zombie.m_20182_());
        assertEquals(0.0D, zombie.m_21133_(Attributes.f_22279_));
        // A jump attempt must not lift an ensnared mob.
        zombie.m_6135_();
        assertTrue(zombie.m_20184_().f_82480_ <= 0.0D);
        // 10 + 11 = 21 ticks passes the 20-tick duration, so the recorded speed comes back.
        host.tick(11);
        assertEquals(speed, zombie.m_21133_(Attributes.f_22279_));
    }

    @Test
    void stoneboundRootsAndStopsKnockback() {
        GameHost host = GameHost.start();
        ServerPlayer player = host.join("Player");
        zombie(host, 1, 0);
        // The 30-tick effect zeroes speed on the same call, before any tick has run.
        player.m_7292_(new MobEffectInstance(LanvaLiaMod.STONEBOUND.get(), 30));
        assertEquals(0.0D, player.m_21133_(Attributes.f_22279_));
        // After 20 ticks the adjacent zombie has hurt the player, yet the velocity stays zero, so
        // no knockback was taken.
        host.tick(20);
        player.m_6135_();
        assertTrue(player.m_21223_() < 20.0F);
        assertEquals(Vec3.f_82478_, player.m_20184_());
        // At tick 40 Stonebound is over, and a blow from the zombie on the +x side pushes the
        // player toward -x.
        host.tick(20);
        assertTrue(player.m_20184_().f_82479_ < 0.0D);
    }

    @Test
    void insightDodgesSomeAttacksButNeverUnattributedHarm() {
        GameHost host = GameHost.start();
        ServerPlayer player = host.join("Player");
        Zombie zombie = zombie(host, 1, 0);
        // Amplifier 1 sets the dodge odds this test samples.
        zombie.m_7292_(new MobEffectInstance(LanvaLiaMod.INSIGHT.get(), 1000, 1));
        int landed = 0;
        for (int i = 0; i < 100; i++) {
            // The hurt-timer field and health are reset on every pass so that each attempt is a
            // fresh hit; 0.1 damage keeps the zombie alive.
            zombie.f_19802_ = 0;
            zombie.m_21153_(20.0F);
            landed += zombie.m_6469_(hitBy(player), 0.1F) ? 1 : 0;
        }
        // 25 to 75 of 100 hits is a wide window, so random dodges rarely make this fail.
        assertTrue(landed > 25 && landed < 75, "landed " + landed);
        zombie.f_19802_ = 0;
        // A damage source with no attacker lands even though Insight is active.
        assertTrue(zombie.m_6469_(zombie.m_269291_().m_269425_(), 0.1F));
    }

    @Test
    void quarryTakesAQuarterMoreFromTheFirstHitAndTurnsToWounded() {
        GameHost host = GameHost.start();
        ServerPlayer player = host.join("Player");
        Zombie zombie = zombie(host, 1, 0);
        zombie.m_7292_(new MobEffectInstance(LanvaLiaMod.QUARRY.get(), 100));
        player.m_5706_(zombie);
        // The first hit is raised by a quarter: 20 - 1 × 1.25 = 18.75.
        assertEquals(18.75F, zombie.m_21223_());
        assertFalse(zombie.m_21023_(LanvaLiaMod.QUARRY.get()));
        // Spending Quarry applies Wounded for 100 ticks.
        assertEquals(100, zombie.m_21124_(LanvaLiaMod.WOUNDED.get()).m_19557_());
    }

    @Test
    void shroudedPlayersAreDroppedAndUnseenUntilTheyAttack() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "hunter", 1);
        Zombie zombie = zombie(host, 3, 0);
        zombie.m_6710_(player);
        // Granting Shrouded drops the zombie's existing target at once and sets the player's
        // visibility to that zombie to 0.
        ShroudedEffect.grant(player);
        assertNull(zombie.m_5448_());
        assertEquals(0.0D, player.m_20968_(zombie));
        // A tick later the zombie still has no target, so its own AI does not pick the player up
        // again.
        host.tick(1);
        assertNull(zombie.m_5448_());
        player.m_5706_(zombie);
        assertFalse(player.m_21023_(LanvaLiaMod.SHROUDED.get()));
        // Once the attack has ended Shrouded, one tick lets the zombie target the player again.
        host.tick(1);
        assertSame(player, zombie.m_5448_());
    }

    @Test
    void hostageKillsCostABloodhoundEnergyAndHealHimWhileAnotherHostageIsNear() {
        GameHost host = GameHost.start();
        ServerPlayer hunter = TestGame.joinAsSubclass(host, "hunter", "bloodhound", 9);
        // Augment slot 3 is toggled on for the bloodhound before any hostage dies.
        ModNetwork.sendToServer(new ToggleClassAugmentPacket(3));
        Zombie first = zombie(host, 1, 0);
        Zombie second = zombie(host, -1, 0);
        first.m_7292_(new MobEffectInstance(LanvaLiaMod.HOSTAGE.get(), 200));
        second.m_7292_(new MobEffectInstance(LanvaLiaMod.HOSTAGE.get(), 200));
        PlayerClassState.setCurrentEnergy(hunter, 50);
        hunter.m_21153_(10.0F);
        // first is set to 1 so the attack kills it while second, 2 blocks away, is still a
        // Hostage.
        first.m_21153_(1.0F);
        hunter.m_5706_(first);
        // The kill costs 15 energy (50 to 35) and heals 2 (10 to 12).
        assertEquals(35, PlayerClassState.getCurrentEnergy(hunter));
        assertEquals(12.0F, hunter.m_21223_());
    }

    @Test
    void vulnerableAndMarkedMobsTakeMoreAndAHitSpendsTheMark() {
        GameHost host = GameHost.start();
        ServerPlayer player = host.join("Player");
        Zombie vulnerable = zombie(host, 1, 0);
        Zombie marked = zombie(host, -1, 0);
        vulnerable.m_7292_(new MobEffectInstance(LanvaLiaMod.VULNERABLE.get(), 100));
        marked.m_7292_(new MobEffectInstance(LanvaLiaMod.MARKED.get(), 100));
        player.m_5706_(vulnerable);
        player.m_5706_(marked);
        // A 1-point blow costs 1.2 on Vulnerable and 1.7 on Marked; the tolerance absorbs float
        // rounding.
        assertEquals(18.8F, vulnerable.m_21223_(), 1.0E-4F);
        assertEquals(18.3F, marked.m_21223_(), 1.0E-4F);
        // Only the Marked mark is spent by the hit.
        assertFalse(marked.m_21023_(LanvaLiaMod.MARKED.get()));
    }

    @Test
    void dazedAndShockedMobsStandStillCannotShootAndShockedOnesNeitherTargetNorHarm() {
        GameHost host = GameHost.start();
        ServerPlayer player = host.join("Player");
        Zombie dazed = zombie(host, 3, 0);
        Zombie shocked = zombie(host, 1, 0);
        dazed.m_7292_(new MobEffectInstance(LanvaLiaMod.DAZED.get(), 100));
        shocked.m_7292_(new MobEffectInstance(LanvaLiaMod.SHOCKED.get(), 100));
        // Five ticks are given for dazed to wander; it must stay at its spawn point.
        host.tick(5);
        assertEquals(new Vec3(3, 0, 0), dazed.m_20182_());
        shocked.m_6710_(player);
        assertNull(shocked.m_5448_());
        // A pebble tied to dazed is refused by the level, so a dazed mob cannot launch a
        // projectile.
        DiversionPebble shot = new DiversionPebble(LanvaLiaMod.DIVERSION_PEBBLE.get(), host.level());
        shot.m_5602_(dazed);
        assertFalse(host.level().m_7967_(shot));
        // A 3-point blow credited to shocked leaves the player at 20.
        player.m_6469_(hitBy(shocked), 3.0F);
        assertEquals(20.0F, player.m_21223_());
    }

    @Test
    void doomedMobsShareTheirHurtWithDoomedMobsNearby() {
        GameHost host = GameHost.start();
        host.join("Player");
        Zombie hurt = zombie(host, 1, 0);
        Zombie linked = zombie(host, 4, 0);
        hurt.m_7292_(new MobEffectInstance(LanvaLiaMod.DOOMED.get(), 100));
        linked.m_7292_(new MobEffectInstance(LanvaLiaMod.DOOMED.get(), 100));
        // 4 points on hurt reach linked, 3 blocks away, halved: 20 - 2 = 18.
        hurt.m_6469_(hurt.m_269291_().m_269425_(), 4.0F);
        assertEquals(18.0F, linked.m_21223_());
    }

    @Test
    void insaneMobsTurnOnTheNearestHostileAndTargetedOnesDrawMobsNear() {
        GameHost host = GameHost.start();
        host.join("Player");
        Zombie insane = zombie(host, 3, 0);
        Zombie other = zombie(host, 5, 0);
        Zombie drawn = zombie(host, 9, 0);
        insane.m_7292_(new MobEffectInstance(LanvaLiaMod.INSANE.get(), 100));
        // other carries Target for only 3 ticks, so the draw it causes can be seen ending.
        other.m_7292_(new MobEffectInstance(LanvaLiaMod.TARGET.get(), 3));
        host.tick(1);
        // insane, 2 blocks from other, turns on it, and drawn, 4 blocks away, is pulled onto it as
        // well.
        assertSame(other, insane.m_5448_());
        assertSame(other, drawn.m_5448_());
        // 1 + 3 = 4 ticks passes Target's 3-tick duration, and drawn lets go.
        host.tick(3);
        assertFalse(drawn.m_5448_() == other);
    }

    @Test
    void aDruidsSunbalmComesInSunlightAndHealsWhenItRunsOut() {
        GameHost host = GameHost.start();
        ServerPlayer druid = TestGame.joinAs(host, "druid", 4);
        // A level 4 druid has Sunbalm as soon as they join.
        assertTrue(druid.m_21023_(LanvaLiaMod.SUNBALM.get()));
        // The Sunbalm from joining is removed and re-added for 2 ticks so that its expiry falls
        // inside the test.
        druid.m_21195_(LanvaLiaMod.SUNBALM.get());
        druid.m_7292_(new MobEffectInstance(LanvaLiaMod.SUNBALM.get(), 2));
        druid.m_21153_(10.0F);
        host.tick(2);
        // Expiry heals 6, from 10 to 16.
        assertEquals(16.0F, druid.m_21223_());
    }

    @Test
    void attributeEffectsModifyWhileTheyLastAndRestoreWhenTheyRunOut() {
        GameHost host = GameHost.start();
        ServerPlayer player = host.join("Player");
        // Each row is an effect, the attribute it changes, and that attribute's expected value
        // while the effect lasts.
        Object[][] cases = {
                {LanvaLiaMod.FURY.get(), Attributes.f_22281_, 1.25D},
                {LanvaLiaMod.PRECISE.get(), Attributes.f_22283_, 4.4D},
                {LanvaLiaMod.SURGE.get(), Attributes.f_22283_, 4.3D},
                {LanvaLiaMod.DAZED.get(), Attributes.f_22279_, 0.0D},
                {LanvaLiaMod.SHOCKED.get(), Attributes.f_22279_, 0.0D},
                {LanvaLiaMod.ENTANGLED.get(), Attributes.f_22279_, 0.0D},
                {LanvaLiaMod.DISFIGURED.get(), Attributes.f_22279_, 0.0D},
                {LanvaLiaMod.STONEBOUND.get(), Attributes.f_22278_, 1.0D}};
        for (Object[] c : cases) {
            Attribute attribute = (Attribute) c[1];
            double before = player.m_21133_(attribute);
            player.m_7292_(new MobEffectInstance((MobEffect) c[0], 2));
            // The effect's toString in the message names the row that failed.
            assertEquals((double) c[2], player.m_21133_(attribute), 1.0E-9D, c[0].toString());
            // A 2-tick duration lapses within these two ticks, and the value must return exactly
            // to before.
            host.tick(2);
            assertEquals(before, player.m_21133_(attribute), 1.0E-9D, c[0].toString());
        }
    }
}

/*
 * Uses the Hunter's skill slots through SkillSteps.use and then checks effects, energy, cooldown
 * ticks and positions. Each test joins a hunter at the level given and spawns idle zombies, mostly
 * along +z in front of the player. hunterWithSword fills the main hand where a damage figure
 * depends on the weapon. SkillSteps.ground lays floor where a skill needs blocks under it, and the
 * Gloomstalker and Bloodhound tests turn on augments for slots 2 and 4 first.
 */
package com.lanvalia.rpgstyle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.GameHost;

/** The Hunter's five skills, each at the level that unlocks it, used with an iron sword (5 damage). */
class HunterSkillsTest {
    private static ServerPlayer hunterWithSword(GameHost host, int level) {
        ServerPlayer player = TestGame.joinAs(host, "hunter", level);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42383_));
        return player;
    }

    @Test
    void tripwireTakesTwoStakesAndEnsnaresWhatCrossesItOnceArmed() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "hunter", 1);
        // A 7 × 7 floor around the origin gives the stakes somewhere to stand.
        SkillSteps.ground(host, -3, 3, -3, 3);
        player.m_146926_(45.0F);

        // The first use starts placing, costs 20 energy and applies a vanilla effect to the player
        // while placing.
        SkillSteps.use(0);
        assertTrue(HunterTripwireAbilitySystem.isPlacing(player));
        assertEquals(80, PlayerClassState.getCurrentEnergy(player));
        assertTrue(player.m_21023_(MobEffects.f_19597_));
        // Turning to yaw -90 before the second use sets where the second stake goes, which
        // finishes the wire.
        player.m_146922_(-90.0F);
        SkillSteps.use(0);
        assertFalse(HunterTripwireAbilitySystem.isPlacing(player));
        assertEquals(1, HunterTripwireAbilitySystem.getActiveWireCount(player));
        assertEquals(100, PlayerClassState.getCooldownTicks(player, HunterTripwireAbilitySystem.TRIPWIRE_ID));

        Zombie zombie = TestGame.idleZombie(host, 1.0D, 0.0D, 1.0D);
        // After 18 ticks the wire is not yet armed, so the zombie crossing it is untouched.
        host.tick(18);
        assertFalse(zombie.m_21023_(LanvaLiaMod.ENSNARED.get()));
        // By tick 21 it is armed: the zombie is Ensnared and Vulnerable, and the wire is used up.
        host.tick(3);
        assertTrue(zombie.m_21023_(LanvaLiaMod.ENSNARED.get()));
        assertTrue(zombie.m_21023_(LanvaLiaMod.VULNERABLE.get()));
        assertEquals(0, HunterTripwireAbilitySystem.getActiveWireCount(player));
    }

    @Test
    void diversionThrowsAPebbleThatDrawsDistantMobsToWhereItLands() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "hunter", 3);
        // Floor runs out to z = 30 so that the pebble and the distant zombie both have ground.
        SkillSteps.ground(host, -1, 1, -1, 30);
        Zombie distant = TestGame.idleZombie(host, 0.0D, 0.0D, 26.0D);
        Zombie close = TestGame.idleZombie(host, 0.0D, 0.0D, 5.0D);

        SkillSteps.use(1);
        assertEquals(85, PlayerClassState.getCurrentEnergy(player));
        assertEquals(400, PlayerClassState.getCooldownTicks(player, HunterDiversionAbilitySystem.DIVERSION_ID));
        List<DiversionPebble> pebbles = host.level().m_6443_(DiversionPebble.class, new AABB(-5, -5, -5, 5, 5, 5), pebble -> true);
        assertEquals(1, pebbles.size());
        // The pebble is watched for up to 40 ticks until it is removed on landing.
        assertTrue(SkillSteps.tickUntil(host, 40, pebbles.get(0)::m_213877_));
        assertTrue(distant.m_21023_(LanvaLiaMod.CURIOUS.get()));
        // Only distant, 26 blocks out, turns Curious; close, 5 blocks out, is left alone.
        assertFalse(close.m_21023_(LanvaLiaMod.CURIOUS.get()));
        host.tick(10);
        // Ten ticks later distant has started walking back toward where the pebble landed.
        assertTrue(distant.m_20189_() < 25.0D);
    }

    @Test
    void disengageStabsTheMobInFrontSlowsItAndPushesTheWoundedHunterBack() {
        GameHost host = GameHost.start();
        ServerPlayer player = hunterWithSword(host, 5);
        Zombie zombie = TestGame.idleZombie(host, 0.0D, 0.0D, 1.0D);
        player.m_21153_(12.0F);

        SkillSteps.use(2);
        // The stab takes 4 (20 to 16) and slows the zombie for 80 ticks.
        assertEquals(16.0F, zombie.m_21223_());
        assertEquals(80, zombie.m_21124_(MobEffects.f_19597_).m_19557_());
        // The player, set to 12 health, is pushed back toward -z.
        assertTrue(player.m_20184_().f_82481_ < 0.0D);
        assertEquals(85, PlayerClassState.getCurrentEnergy(player));
        assertEquals(340, PlayerClassState.getCooldownTicks(player, HunterDisengageAbilitySystem.DISENGAGE_ID));
    }

    @Test
    void gloomstalkerSurpriseTeleportsBehindAFarTarget() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAsSubclass(host, "hunter", "gloomstalker", 11);
        SkillSteps.augment(host, 2);
        player.m_7292_(new MobEffectInstance(LanvaLiaMod.INSIGHT.get(), 200));
        Zombie zombie = TestGame.idleZombie(host, 0.0D, 0.0D, 6.0D);
        // Yaw 180 turns the zombie to face the player, so its back is toward +z.
        zombie.m_146922_(180.0F);

        SkillSteps.use(2);
        // The player lands at z = 7.5, 1.5 blocks behind a zombie 6 ahead, and marks it
        // Vulnerable.
        assertEquals(7.5D, player.m_20189_(), 1.0E-6D);
        assertTrue(zombie.m_21023_(LanvaLiaMod.VULNERABLE.get()));
    }

    @Test
    void severFinishesTheWeakMobAheadAndFrightensTheRest() {
        GameHost host = GameHost.start();
        ServerPlayer player = hunterWithSword(host, 6);
        Zombie weak = TestGame.idleZombie(host, 0.0D, 0.0D, 1.5D);
        // weak, at 5 health and 1.5 ahead, is in the cut; beside, also at 5 but off to the side,
        // is not.
        weak.m_21153_(5.0F);
        Zombie healthy = TestGame.idleZombie(host, 0.5D, 0.0D, 2.0D);
        Zombie aside = TestGame.idleZombie(host, 6.0D, 0.0D, 0.0D);
        Zombie beside = TestGame.idleZombie(host, 1.8D, 0.0D, 0.5D);
        beside.m_21153_(5.0F);
        // Pitch 60 tilts the aim down toward the weak zombie.
        player.m_146926_(60.0F);

        SkillSteps.use(3);
        assertFalse(weak.m_6084_());
        assertTrue(beside.m_6084_());
        // healthy, at full health, is not struck, and aside, 6 blocks off, is only frightened.
        assertEquals(20.0F, healthy.m_21223_());
        assertTrue(aside.m_21023_(LanvaLiaMod.FRIGHTENED.get()));
        assertEquals(75, PlayerClassState.getCurrentEnergy(player));
        assertEquals(400, PlayerClassState.getCooldownTicks(player, "hunter_sever"));
    }

    @Test
    void evadeParriesTheNextBlowAndSlipsBehindTheAttacker() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "hunter", 8);
        Zombie zombie = TestGame.idleZombie(host, 0.0D, 0.0D, 2.0D);
        zombie.m_146922_(180.0F);

        SkillSteps.use(4);
        assertTrue(HunterEvadeAbilitySystem.isActive(player));
        assertEquals(280, PlayerClassState.getCooldownTicks(player, HunterEvadeAbilitySystem.EVADE_ID));
        assertFalse(player.m_6469_(player.m_269291_().m_269333_(zombie), 3.0F));
        assertEquals(20.0F, player.m_21223_());
        // The parry moves the player to z = 3.5, 1.5 blocks behind a zombie at 2 that faces them.
        assertEquals(3.5D, player.m_20189_(), 1.0E-6D);
        assertEquals(80, PlayerClassState.getCurrentEnergy(player));
        assertTrue(zombie.m_21023_(LanvaLiaMod.FATAL_OPENING.get()));
        // After the parry the zombie cannot take the player as a target, and Evade is spent.
        zombie.m_6710_(player);
        assertNull(zombie.m_5448_());
        assertFalse(HunterEvadeAbilitySystem.isActive(player));
    }

    @Test
    void bloodhoundAugmentsTurnDisengageIntoMutilateAndEvadeIntoRetaliate() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAsSubclass(host, "hunter", "bloodhound", 11);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42383_));
        SkillSteps.augment(host, 2, 4);
        Zombie zombie = TestGame.idleZombie(host, 0.0D, 0.0D, 1.0D);
        player.m_21153_(12.0F);

        SkillSteps.use(2);
        // Mutilate takes 5 (20 to 15), leaves the mob Disfigured and, unlike Disengage, gives the
        // player no push.
        assertEquals(15.0F, zombie.m_21223_());
        assertTrue(zombie.m_21023_(LanvaLiaMod.DISFIGURED.get()));
        assertEquals(0.0D, player.m_20184_().f_82481_);

        SkillSteps.use(4);
        int energy = PlayerClassState.getCurrentEnergy(player);
        // Retaliate refuses the blow, keeps the player in place, pushes the zombie toward +z,
        // makes it Vulnerable, refunds 10 energy and leaves only a 60-tick cooldown.
        assertFalse(player.m_6469_(player.m_269291_().m_269333_(zombie), 3.0F));
        assertEquals(0.0D, player.m_20189_());
        assertTrue(zombie.m_20184_().f_82481_ > 0.0D);
        assertTrue(zombie.m_21023_(LanvaLiaMod.VULNERABLE.get()));
        assertEquals(energy + 10, PlayerClassState.getCurrentEnergy(player));
        assertEquals(60, PlayerClassState.getCooldownTicks(player, HunterEvadeAbilitySystem.EVADE_ID));
    }
}

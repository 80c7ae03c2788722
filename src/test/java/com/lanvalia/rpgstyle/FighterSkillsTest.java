/*
 * Uses the Fighter's skill slots through SkillSteps.use and then checks effects, energy, cooldown
 * ticks, health and position. Each test joins a fighter at the level given and spawns idle zombies
 * along +z, the direction the player's charge travels. fighterWithSword fills the main hand for
 * tests whose damage figures depend on the weapon. The last test turns on Juggernaut augments and
 * checks how slots 0, 2 and 4 change.
 */
package com.lanvalia.rpgstyle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import standin.GameHost;

/** The Fighter's five skills, each at the level that unlocks it, used with an iron sword (5 damage). */
class FighterSkillsTest {
    private static ServerPlayer fighterWithSword(GameHost host, int level) {
        ServerPlayer player = TestGame.joinAs(host, "fighter", level);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42383_));
        return player;
    }

    @Test
    void surgeQuickensAttacksForSixSeconds() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "fighter", 1);
        double attackSpeed = player.m_21133_(Attributes.f_22283_);

        SkillSteps.use(0);
        // 120 ticks is the six seconds of Surge, and attack speed rises by exactly 0.3 while it
        // lasts.
        assertEquals(120, player.m_21124_(LanvaLiaMod.SURGE.get()).m_19557_());
        assertEquals(attackSpeed + 0.3D, player.m_21133_(Attributes.f_22283_), 1.0E-9D);
        assertEquals(70, PlayerClassState.getCurrentEnergy(player));
        assertEquals(240, PlayerClassState.getCooldownTicks(player, "fighter_surge"));
        // 121 ticks passes the 120-tick duration, and attack speed must fall back to the value
        // read at the start.
        host.tick(121);
        assertFalse(player.m_21023_(LanvaLiaMod.SURGE.get()));
        assertEquals(attackSpeed, player.m_21133_(Attributes.f_22283_), 1.0E-9D);
    }

    @Test
    void defensiveStanceRootsThePlayerAndEachHitCostsEnergyUntilToggledOff() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "fighter", 3);
        Zombie zombie = TestGame.idleZombie(host, 0.0D, 0.0D, 1.5D);

        SkillSteps.use(1);
        assertTrue(ClassAbilitySystem.isFighterDefensiveStanceActive(player));
        assertTrue(player.m_21023_(MobEffects.f_19606_));
        // A push of 0.6 sideways and 0.4 upward is given, and one tick later the rooted player has
        // not moved on either axis.
        player.m_20334_(0.6D, 0.4D, 0.0D);
        host.tick(1);
        assertEquals(0.0D, player.m_20185_());
        assertEquals(0.0D, player.m_20186_());
        int energy = PlayerClassState.getCurrentEnergy(player);
        player.m_6469_(player.m_269291_().m_269333_(zombie), 3.0F);
        // A 3-point blow while in stance costs 7 energy.
        assertEquals(energy - 7, PlayerClassState.getCurrentEnergy(player));

        // Using slot 1 again toggles the stance off, and the 200-tick cooldown starts only then.
        SkillSteps.use(1);
        assertFalse(ClassAbilitySystem.isFighterDefensiveStanceActive(player));
        assertEquals(200, PlayerClassState.getCooldownTicks(player, "fighter_defensive_stance"));
    }

    @Test
    void charrrgeDashesAheadHittingAndKnockingBackWhatItMeets() {
        GameHost host = GameHost.start();
        ServerPlayer player = fighterWithSword(host, 5);
        Zombie zombie = TestGame.idleZombie(host, 0.0D, 0.0D, 4.0D);

        SkillSteps.use(2);
        assertTrue(ClassAbilitySystem.isFighterChargeActive(player));
        assertEquals(500, PlayerClassState.getCooldownTicks(player, "fighter_charrrge"));
        // Damage taken during the charge is refused.
        assertFalse(player.m_6469_(player.m_269291_().m_269333_(zombie), 3.0F));
        // The zombie 4 blocks ahead is reached within 5 ticks and takes 6.5, leaving 13.5.
        assertTrue(SkillSteps.tickUntil(host, 5, () -> zombie.m_21223_() < 20.0F));
        assertEquals(13.5F, zombie.m_21223_(), 1.0E-4F);
        assertEquals(85, PlayerClassState.getCurrentEnergy(player));
        host.tick(8);
        assertFalse(ClassAbilitySystem.isFighterChargeActive(player));
        // By the end the player has gone at least 8 blocks down +z, and the zombie has been
        // knocked back.
        assertTrue(player.m_20189_() >= 8.0D);
        assertTrue(zombie.m_20184_().m_165924_() > 0.0D);
    }

    @Test
    void whirlwindSlashHoldsThePlayerHitsAroundAndPullsTheFarOnesIn() {
        GameHost host = GameHost.start();
        ServerPlayer player = fighterWithSword(host, 6);
        Zombie near = TestGame.idleZombie(host, 1.0D, 0.0D, 1.0D);
        Zombie far = TestGame.idleZombie(host, 0.0D, 0.0D, 5.0D);

        SkillSteps.use(3);
        // The whirlwind costs 35 energy, leaving 65.
        assertEquals(65, PlayerClassState.getCurrentEnergy(player));
        host.tick(1);
        // The first swing hits both zombies for 6, including far at 5 blocks.
        assertEquals(14.0F, near.m_21223_());
        assertEquals(14.0F, far.m_21223_());
        host.tick(3);
        // By tick 4 far has been pulled under 4 blocks while the player stays at z = 0.
        assertTrue(far.m_20189_() < 4.0D);
        assertEquals(0.0D, player.m_20189_());
        host.tick(7);
        // By tick 11 near has taken a second 6-point swing, 14 - 6 = 8.
        assertEquals(8.0F, near.m_21223_());
        host.tick(2);
        // The slash has ended by tick 13.
        assertFalse(ClassAbilitySystem.isFighterWhirlwindSlashActive(player));
    }

    @Test
    void riposteTurnsTheNextBlowAsideAndDazesTheAttacker() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "fighter", 8);
        Zombie zombie = TestGame.idleZombie(host, 0.0D, 0.0D, 1.5D);

        SkillSteps.use(4);
        assertEquals(90, PlayerClassState.getCurrentEnergy(player));
        assertEquals(200, PlayerClassState.getCooldownTicks(player, "fighter_riposte"));
        host.tick(1);
        // The next blow is turned aside, the player stays at 20, the attacker is Dazed, and
        // Riposte is used up.
        assertFalse(player.m_6469_(player.m_269291_().m_269333_(zombie), 3.0F));
        assertEquals(20.0F, player.m_21223_());
        assertTrue(zombie.m_21023_(LanvaLiaMod.DAZED.get()));
        assertFalse(ClassAbilitySystem.isFighterRiposteActive(player));
    }

    @Test
    void juggernautAugmentsTurnSurgeIntoFuryChargeIntoABullsRushAndRiposteIntoAHaymaker() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAsSubclass(host, "fighter", "juggernaut", 13);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42383_));
        // Augment slots 0, 2 and 4 are turned on before any skill is used.
        SkillSteps.augment(host, 0, 2, 4);

        SkillSteps.use(0);
        assertTrue(player.m_21023_(LanvaLiaMod.FURY.get()));
        assertFalse(player.m_21023_(LanvaLiaMod.SURGE.get()));

        Zombie rammed = TestGame.idleZombie(host, 0.0D, 0.0D, 4.0D);
        SkillSteps.use(2);
        // The bull's rush winds up for 29 ticks with the player still at z = 0.
        host.tick(29);
        assertEquals(0.0D, player.m_20189_());
        host.tick(15);
        assertFalse(ClassAbilitySystem.isFighterChargeActive(player));
        // It ends within 15 more ticks, hitting rammed for 6.5 and pushing it 2.8 along z.
        assertEquals(13.5F, rammed.m_21223_(), 1.0E-4F);
        assertEquals(2.8D, rammed.m_20184_().f_82481_, 1.0E-6D);
        rammed.m_146870_();

        player.m_6021_(0.0D, 0.0D, 0.0D);
        Zombie unhurt = TestGame.idleZombie(host, 0.0D, 0.0D, 2.0D);
        SkillSteps.use(4);
        // Used on a zombie at full health, the Haymaker finds no target and only sends an
        // action-bar message.
        assertTrue(player.getActionBarMessages().contains(Component.m_237115_("message.lanvalia.haymaker_no_target")));
        // At 15 it becomes a valid target and takes 11 (15 - 11 = 4) and is frightened.
        unhurt.m_21153_(15.0F);
        SkillSteps.use(4);
        assertEquals(4.0F, unhurt.m_21223_(), 1.0E-4F);
        assertTrue(unhurt.m_21023_(LanvaLiaMod.FRIGHTENED.get()));
    }
}

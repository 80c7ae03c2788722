/*
 * Drives the warlock's five skill slots and two attritionist augments through the client's skill
 * packets on idle zombies. After each cast it checks effects such as DOOMED and INSANE, the
 * player's and zombies' numbers, cooldowns, and the siphon and dark servant flags. slay() hits a
 * zombie for 100 with a source made from the player, so the kill counts as the player's and feeds
 * the ritual's sacrifice count. Each test starts its own host.
 */
package com.lanvalia.rpgstyle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvalia.rpgstyle.network.ModNetwork;
import com.lanvalia.rpgstyle.network.ToggleClassAugmentPacket;
import com.lanvalia.rpgstyle.network.UseActiveSkillPacket;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class WarlockSkillsTest {
    /**
     * Sends the skill packet for the slot, then ticks the given number of times so the server
     * handles it and its effects run.
     */
    private static void cast(GameHost host, int slot, int ticks) {
        ModNetwork.sendToServer(new UseActiveSkillPacket(slot));
        host.tick(ticks);
    }

    private static void slay(ServerPlayer player, Zombie zombie) {
        // 100 is far above a zombie's 20, so one call kills it. The source built from the player
        // lets the kill count toward the warlock's ritual and curse spread.
        zombie.m_6469_(player.m_269291_().m_269075_(player), 100.0F);
    }

    @Test
    void curseDoomsTheTwoNearestAtTheCostOfHealth() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "warlock", 1);
        Zombie nearest = TestGame.idleZombie(host, 0.0D, 0.0D, 2.0D);
        Zombie next = TestGame.idleZombie(host, 2.0D, 0.0D, 2.0D);
        // Distances from the player are 2, about 2.83 and about 5.66, so only the first two are
        // the two nearest.
        Zombie third = TestGame.idleZombie(host, 4.0D, 0.0D, 4.0D);
        cast(host, 0, 1);
        assertTrue(nearest.m_21023_(LanvaLiaMod.DOOMED.get()));
        assertTrue(next.m_21023_(LanvaLiaMod.DOOMED.get()));
        assertFalse(third.m_21023_(LanvaLiaMod.DOOMED.get()));
        // The player ends exactly 4 below full, which is the curse's cost.
        assertEquals(player.m_21233_() - 4.0F, player.m_21223_());
    }

    @Test
    void fiendishHungerSlowsZombiesInsideAndTurnsThemAwayFromThePlayer() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "warlock", 3);
        Zombie zombie = TestGame.idleZombie(host, 0.0D, 0.0D, 8.0D);
        zombie.m_6710_(player);
        // A single tick must both give the zombie MobEffects.f_19597_ and clear its target.
        cast(host, 1, 1);
        assertNotNull(zombie.m_21124_(MobEffects.f_19597_));
        assertNull(zombie.m_5448_());
        host.tick(30);
        // Thirty ticks later the zombie has moved past x = 3, away from its start at x = 0.
        assertTrue(zombie.m_20185_() > 3.0D);
    }

    @Test
    void mindwarpDrivesWitheredZombiesInsaneAgainstTheirOwn() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "warlock", 5);
        Zombie withered = TestGame.idleZombie(host, 0.0D, 0.0D, 3.0D);
        Zombie other = TestGame.idleZombie(host, 3.0D, 0.0D, 3.0D);
        cast(host, 2, 1);
        // Neither zombie carries MobEffects.f_19615_ yet, so the first mindwarp finds no target.
        assertTrue(player.getActionBarMessages().contains(Component.m_237115_("message.lanvalia.mindwarp_no_target")));

        withered.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 100));
        // After the effect is given, two ticks let the cast land and the insane zombie pick the
        // other one, 3 blocks away, as its target.
        cast(host, 2, 2);
        assertTrue(withered.m_21023_(LanvaLiaMod.INSANE.get()));
        assertFalse(other.m_21023_(LanvaLiaMod.INSANE.get()));
        assertSame(other, withered.m_5448_());
    }

    @Test
    void darkRitualGrantsTheDarkServantAfterFiveSacrifices() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "warlock", 6);
        cast(host, 3, 1);
        for (int i = 0; i < 5; i++) {
            // Checked before each kill, so the servant must appear only once the fifth sacrifice
            // is in.
            assertFalse(ClassAbilitySystem.isWarlockDarkServantActive(player));
            // Each zombie spawns at x -2 to 2, z 2, and dies before the next one spawns.
            slay(player, TestGame.idleZombie(host, i - 2.0D, 0.0D, 2.0D));
            host.tick(1);
        }
        assertTrue(ClassAbilitySystem.isWarlockDarkServantActive(player));
        assertTrue(PlayerClassState.getCooldownTicks(player, "warlock_dark_ritual") > 0);
    }

    @Test
    void siphonDrainsWhatItAimsAtToHealUntilToggledOff() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "warlock", 8);
        Zombie zombie = TestGame.idleZombie(host, 0.0D, 0.0D, 4.0D);
        // The player is set to 12 so that the heal is visible.
        player.m_21153_(12.0F);
        cast(host, 4, 1);
        // The zombie 4 ahead takes 8 × 1.5 = 12, leaving 20 - 12 = 8.
        assertEquals(20.0F - 8.0F * 1.5F, zombie.m_21223_(), 0.01F);
        // The heal is a quarter of the 12 drained, so 12 + 3 = 15.
        assertEquals(12.0F + 12.0F * 0.25F, player.m_21223_(), 0.01F);
        assertTrue(ClassAbilitySystem.isWarlockSiphonActive(player));

        // A second use of slot 4 toggles the siphon off, and only then does its cooldown start.
        cast(host, 4, 1);
        assertFalse(ClassAbilitySystem.isWarlockSiphonActive(player));
        assertTrue(PlayerClassState.getCooldownTicks(player, "warlock_siphon") > 0);
    }

    @Test
    void attritionistAugmentsSpreadTheCurseAndShortenTheRitual() {
        GameHost host = GameHost.start();
        // Joins as an attritionist at level 11 and switches on the augments of slot 0 (curse) and
        // slot 3 (ritual).
        ServerPlayer player = TestGame.joinAsSubclass(host, "warlock", "attritionist", 11);
        ModNetwork.sendToServer(new ToggleClassAugmentPacket(0));
        ModNetwork.sendToServer(new ToggleClassAugmentPacket(3));
        host.tick(1);
        Zombie ahead = TestGame.idleZombie(host, 0.0D, 0.0D, 4.5D);
        Zombie behind = TestGame.idleZombie(host, 0.0D, 0.0D, -4.5D);
        Zombie beyond = TestGame.idleZombie(host, 0.0D, 0.0D, 7.0D);
        // The two nearest are the zombies at ±4.5, so the one at 7 stays undoomed.
        cast(host, 0, 1);
        assertFalse(beyond.m_21023_(LanvaLiaMod.DOOMED.get()));
        cast(host, 3, 1);
        assertTrue(ahead.m_21023_(LanvaLiaMod.VULNERABLE.get()));

        // Killing the doomed zombie at 4.5 spreads DOOMED to the one at 7, 2.5 away. There is no
        // tick in between, so the spread happens while the killing hit is handled.
        slay(player, ahead);
        assertTrue(beyond.m_21023_(LanvaLiaMod.DOOMED.get()));
        slay(player, behind);
        slay(player, TestGame.idleZombie(host, 2.0D, 0.0D, 0.0D));
        // With the ritual augment, three kills already grant the servant, where the plain ritual
        // needs five.
        assertTrue(ClassAbilitySystem.isWarlockDarkServantActive(player));
    }
}

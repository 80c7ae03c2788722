/*
 * Checks class progression through the mod's own client messages: class and subclass choice,
 * augment tokens and toggling, energy and skill cooldowns, and spending the f_36078_ value on
 * class levels. Messages go through ModNetwork.sendToServer, and their effect is mostly read
 * straight after the send with no tick in between. The three helpers wrap the spend, level-up and
 * augment-toggle messages.
 */
package com.lanvalia.rpgstyle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvalia.rpgstyle.client.ClientPlayerState;
import com.lanvalia.rpgstyle.network.ModNetwork;
import com.lanvalia.rpgstyle.network.SelectClassPacket;
import com.lanvalia.rpgstyle.network.SelectClassSubclassPacket;
import com.lanvalia.rpgstyle.network.SpendClassXpPacket;
import com.lanvalia.rpgstyle.network.ToggleClassAugmentPacket;
import com.lanvalia.rpgstyle.network.UseActiveSkillPacket;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class ClassProgressionTest {
    private static void spend() {
        ModNetwork.sendToServer(new SpendClassXpPacket(SpendClassXpPacket.Action.SPEND_ALL));
    }

    private static void levelUp() {
        ModNetwork.sendToServer(new SpendClassXpPacket(SpendClassXpPacket.Action.LEVEL_UP));
    }

    /**
     * Reports whether the toggle changed the active augment mask, so a refused toggle reads as
     * false.
     */
    private static boolean toggle(ServerPlayer player, int slot) {
        int before = PlayerClassState.getActiveAugmentMask(player);
        ModNetwork.sendToServer(new ToggleClassAugmentPacket(slot));
        return PlayerClassState.getActiveAugmentMask(player) != before;
    }

    @Test
    void aSubclassIsChosenFromLevelNine() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "fighter", 9);
        ModNetwork.sendToServer(new SelectClassSubclassPacket("samurai"));
        host.tick(1);
        assertEquals("samurai", PlayerClassState.getSelectedSubclassId(player));
        // The choice reaches both the server state and the client's synced copy within one tick.
        assertEquals("samurai", ClientPlayerState.getSelectedSubclassId());
    }

    @Test
    void anAugmentIsSwitchedOnWithATokenAndSynced() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAsSubclass(host, "fighter", "samurai", 9);
        ModNetwork.sendToServer(new ToggleClassAugmentPacket(1));
        host.tick(1);
        assertTrue(PlayerClassState.isAugmentActive(player, PlayerClass.FIGHTER, 1));
        assertTrue(ClientPlayerState.isAugmentActive(1));
    }

    @Test
    void energyRegeneratesAtTheIntervalWhileTheCooldownRunsOut() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "fighter", 1);
        ModNetwork.sendToServer(new UseActiveSkillPacket(0));
        // Surge takes 30 energy, the amount its refusal names, which leaves 70, and it sets a
        // 240-tick cooldown.
        assertEquals(70, PlayerClassState.getCurrentEnergy(player));
        assertEquals(240, PlayerClassState.getCooldownTicks(player, "fighter_surge"));
        host.tick(239);
        assertEquals(1, PlayerClassState.getCooldownTicks(player, "fighter_surge"));
        host.tick(1);
        // The cooldown drops by one each tick and reaches 0 at tick 240; over those 240 ticks the
        // energy gains 240 / 15 = 16.
        assertEquals(0, PlayerClassState.getCooldownTicks(player, "fighter_surge"));
        // One energy every 15 ticks.
        assertEquals(70 + 16, PlayerClassState.getCurrentEnergy(player));
        assertEquals(PlayerClassState.getCurrentEnergy(player), ClientPlayerState.getCurrentEnergy());
    }

    @Test
    void classSwitchesAreRefusedForClasslessIdsAndWaitOutTheCooldown() {
        GameHost host = GameHost.start();
        ServerPlayer player = host.join("Switcher");
        ModNetwork.sendToServer(new SelectClassPacket("classless"));
        ModNetwork.sendToServer(new SelectClassPacket("wizard"));
        // Neither the classless id nor an unknown id changes the class, and neither gets an
        // action-bar message.
        assertEquals(PlayerClass.CLASSLESS, PlayerClassState.getSelectedClass(player));
        assertTrue(player.getActionBarMessages().isEmpty());

        // The first pick, made from classless, starts no cooldown, so the switch to mage straight
        // after it still goes through.
        ModNetwork.sendToServer(new SelectClassPacket("rogue"));
        ModNetwork.sendToServer(new SelectClassPacket("mage")); // the cooldown starts with this switch
        assertEquals(PlayerClass.MAGE, PlayerClassState.getSelectedClass(player));
        host.tick(20);
        ModNetwork.sendToServer(new SelectClassPacket("druid"));
        assertEquals(PlayerClass.MAGE, PlayerClassState.getSelectedClass(player));
        // 20 ticks into a 6000-tick cooldown, 5980 ticks remain, shown as 299 seconds.
        assertTrue(player.getActionBarMessages().contains(
                Component.m_237110_("message.lanvalia.class_switch_cooldown", new Object[]{299L})));
        // Ticking out the rest of the 6000 ticks lets the next switch through.
        host.tick(6000 - 20);
        ModNetwork.sendToServer(new SelectClassPacket("druid"));
        assertEquals(PlayerClass.DRUID, PlayerClassState.getSelectedClass(player));
    }

    @Test
    void levelCostsRiseToTheirCapAndLevelsStopAtNineThenThirteen() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "fighter", 1);
        player.m_6749_(9);
        spend();
        levelUp();
        // 9 is below the first level cost of 10, so neither message changes anything.
        assertEquals(9, player.f_36078_);
        assertEquals(1, PlayerClassState.getClassLevel(player));

        player.m_6749_(991);
        spend();
        spend(); // refused: progress already covers the cost
        // Adding 991 makes 1000. The first spend moves the 10 needed for level 2 into progress,
        // leaving 990, and the second spend is refused.
        assertEquals(990, player.f_36078_);
        // Twelve rounds are more than needed; only eight level-ups happen before the cap.
        for (int i = 0; i < 12; i++) {
            spend();
            levelUp();
        }
        // 10, 15, 20, 25, 30, 35, then 40 for levels 7 and 8.
        assertEquals(9, PlayerClassState.getClassLevel(player));
        // Levels 2 to 9 cost 10+15+20+25+30+35+40+40 = 215, so 785 remains and the next cost reads
        // 0 at the cap.
        assertEquals(1000 - 215, player.f_36078_);
        assertEquals(0, PlayerClassState.getXpCostForNextLevel(player));

        // A subclass lifts the cap to 13, so only four of the six rounds level up, at 40 each,
        // taking 160 more.
        ModNetwork.sendToServer(new SelectClassSubclassPacket("juggernaut"));
        for (int i = 0; i < 6; i++) {
            spend();
            levelUp();
        }
        assertEquals(13, PlayerClassState.getClassLevel(player));
        assertEquals(1000 - 215 - 4 * 40, player.f_36078_);
    }

    @Test
    void aSubclassNeedsLevelNineAnIdOfTheClassAndIsPickedOnce() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "fighter", 8);
        ModNetwork.sendToServer(new SelectClassSubclassPacket("samurai"));
        assertEquals("", PlayerClassState.getSelectedSubclassId(player));
        TestGame.levelTo(host, player, 9);
        ModNetwork.sendToServer(new SelectClassSubclassPacket("biophile"));
        // At level 9 the pick is still refused, because biophile is not accepted for a fighter.
        assertEquals("", PlayerClassState.getSelectedSubclassId(player));
        ModNetwork.sendToServer(new SelectClassSubclassPacket("samurai"));
        ModNetwork.sendToServer(new SelectClassSubclassPacket("juggernaut"));
        // The first valid pick sticks; juggernaut, sent after samurai, is refused.
        assertEquals("samurai", PlayerClassState.getSelectedSubclassId(player));
    }

    @Test
    void augmentTokensFollowTheClassLevel() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "mage", 9);
        // Without a subclass, no augment can be switched on.
        assertFalse(toggle(player, 0));
        ModNetwork.sendToServer(new SelectClassSubclassPacket("conjurer"));
        // With the conjurer subclass, slot 5 is refused while slot 0 takes the single token of
        // level 9.
        assertFalse(toggle(player, 5));
        assertTrue(toggle(player, 0));
        assertFalse(toggle(player, 1));
        TestGame.levelTo(host, player, 10);
        // Tokens come at levels 9, 11 and 13, so slot 1 waits for 11 and slot 2 for 13, and a
        // fourth augment is refused at 13.
        assertFalse(toggle(player, 1));
        TestGame.levelTo(host, player, 11);
        assertTrue(toggle(player, 1));
        TestGame.levelTo(host, player, 12);
        assertFalse(toggle(player, 2));
        TestGame.levelTo(host, player, 13);
        assertTrue(toggle(player, 2));
        assertFalse(toggle(player, 3));
    }

    @Test
    void switchingAnAugmentOffWaitsOnlyWhileTheGameRuleIsOn() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAsSubclass(host, "warlock", "hexblade", 9);
        // On, off and on again all go through right away.
        assertTrue(toggle(player, 3));
        assertTrue(toggle(player, 3));
        assertTrue(toggle(player, 3));
        host.tick(20);
        // 20 ticks later, switching off is refused and the message gives 299 seconds, one second
        // short of a 6000-tick wait.
        assertFalse(toggle(player, 3));
        assertTrue(player.getActionBarMessages().contains(
                Component.m_237110_("message.lanvalia.augment_deactivation_cooldown", new Object[]{299L})));

        // With the DO_AUGMENT_COOLDOWN game rule off, the same switch-off goes through at once.
        host.level().m_46469_().getRule(LanvaLiaMod.DO_AUGMENT_COOLDOWN).set(false);
        assertTrue(toggle(player, 3));
    }

    @Test
    void aSkillIsRefusedWhenLockedOnCooldownOrShortOfEnergy() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "fighter", 1);
        Component surge = Component.m_237115_("skill.lanvalia.fighter.surge");
        ModNetwork.sendToServer(new UseActiveSkillPacket(1));
        // Slot 1 is locked at class level 1, and the refusal names the defensive stance skill.
        assertTrue(player.getActionBarMessages().contains(Component.m_237110_("message.lanvalia.skill_locked",
                new Object[]{Component.m_237115_("skill.lanvalia.fighter.defensive_stance")})));

        PlayerClassState.setCurrentEnergy(player, 29);
        ModNetwork.sendToServer(new UseActiveSkillPacket(0));
        assertTrue(player.getActionBarMessages().contains(
                Component.m_237110_("message.lanvalia.skill_not_enough_energy", new Object[]{surge, 30})));
        // 29 energy is one short of Surge's 30, and the refused cast takes none of it.
        assertEquals(29, PlayerClassState.getCurrentEnergy(player));

        PlayerClassState.setCurrentEnergy(player, 100);
        ModNetwork.sendToServer(new UseActiveSkillPacket(0));
        // 40 ticks into the 240-tick cooldown, 200 ticks remain; the refusal shows them as "10.0"
        // seconds and no energy is spent.
        host.tick(40);
        int energy = PlayerClassState.getCurrentEnergy(player);
        ModNetwork.sendToServer(new UseActiveSkillPacket(0));
        assertTrue(player.getActionBarMessages().contains(
                Component.m_237110_("message.lanvalia.skill_cooldown", new Object[]{surge, "10.0"})));
        assertEquals(energy, PlayerClassState.getCurrentEnergy(player));
    }
}

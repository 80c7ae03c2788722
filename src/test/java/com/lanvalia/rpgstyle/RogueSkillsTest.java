/*
 * Drives the rogue's five skill slots and two trickster augments through the client's skill and
 * augment packets. Between casts the host ticks. Each test then checks effects, positions, energy
 * and cooldowns on idle zombies. Each test starts its own host, and rogue() joins with an iron
 * sword, whose 5 attack damage the damage checks subtract from 20. Zombies come from
 * TestGame.idleZombie, so a zombie only chases the player when a test hands it the player through
 * m_6710_.
 */
package com.lanvalia.rpgstyle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvalia.rpgstyle.network.ModNetwork;
import com.lanvalia.rpgstyle.network.ToggleClassAugmentPacket;
import com.lanvalia.rpgstyle.network.UseActiveSkillPacket;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.util.FakePlayer;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class RogueSkillsTest {
    /**
     * Sends the skill packet for the slot, then ticks as many times as the effect needs to play
     * out, for example 8 ticks for the thrown shiv to reach a zombie 8 blocks away.
     */
    private static void cast(GameHost host, int slot, int ticks) {
        ModNetwork.sendToServer(new UseActiveSkillPacket(slot));
        host.tick(ticks);
    }

    /** A rogue at night holding an iron sword (5 attack damage). */
    private static ServerPlayer rogue(GameHost host, int level) {
        host.level().setSkyDarken(15);
        ServerPlayer player = TestGame.joinAs(host, "rogue", level);
        player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42383_));
        return player;
    }

    @Test
    void hideIsRefusedWhileChasedAndOtherwiseShakesOffZombies() {
        GameHost host = GameHost.start();
        ServerPlayer player = rogue(host, 1);
        Zombie zombie = TestGame.idleZombie(host, 0.0D, 0.0D, 6.0D);
        zombie.m_6710_(player);
        // The zombie has been handed the player, so the first hide is refused with the
        // hide_being_chased action-bar message and no HIDDEN effect.
        cast(host, 0, 1);
        assertTrue(player.getActionBarMessages().contains(Component.m_237115_("message.lanvalia.hide_being_chased")));
        assertFalse(player.m_21023_(LanvaLiaMod.HIDDEN.get()));

        zombie.m_6710_(null);
        // The second cast succeeds right after the refused one, so a refused hide must leave no
        // cooldown behind.
        cast(host, 0, 1);
        assertTrue(player.m_21023_(LanvaLiaMod.HIDDEN.get()));
        zombie.m_6710_(player);
        host.tick(1);
        // One tick after the zombie is handed the player again, its target is null, because hiding
        // drops the chase.
        assertNull(zombie.m_5448_());
        assertTrue(PlayerClassState.getCooldownTicks(player, "rogue_hide") > 0);
    }

    @Test
    void shivIsThrownIntoAZombieForTheSwordsDamage() {
        GameHost host = GameHost.start();
        ServerPlayer player = rogue(host, 3);
        Zombie zombie = TestGame.idleZombie(host, 0.0D, 0.0D, 8.0D);
        cast(host, 1, 8);
        // 20 less the sword's 5 leaves 15, so the shiv deals the held weapon's damage.
        assertEquals(15.0F, zombie.m_21223_(), 0.01F);
        assertTrue(PlayerClassState.getCooldownTicks(player, RogueShivAbilitySystem.SHIV_ID) > 0);
    }

    @Test
    void shadowstepNeedsHidingThenLandsBehindTheAimedZombie() {
        GameHost host = GameHost.start();
        ServerPlayer player = rogue(host, 5);
        Zombie zombie = TestGame.idleZombie(host, 0.0D, 0.0D, 10.0D);
        // With the zombie at 180 and stone under z = 12, the step must land the rogue 2 blocks
        // past the zombie, facing within 0.5 of ±180.
        zombie.m_146922_(180.0F);
        host.level().setBlock(new BlockPos(0, -1, 12), Blocks.f_50069_.m_49966_());
        // Shadowstep before any hide is refused with shadowstep_requires_hidden.
        cast(host, 2, 1);
        assertTrue(player.getActionBarMessages().contains(Component.m_237115_("message.lanvalia.shadowstep_requires_hidden")));

        // Hide first, then shadowstep; this order is what the skill requires.
        cast(host, 0, 1);
        cast(host, 2, 1);
        assertEquals(12.0D, player.m_20189_(), 0.01D);
        assertEquals(180.0F, Math.abs(player.m_146908_()), 0.5F);
        assertTrue(ClassAbilitySystem.isRogueShadowstepHiddenOverrideActive(player));
    }

    @Test
    void rendWoundsAndFrightensWhatIsInFront() {
        GameHost host = GameHost.start();
        rogue(host, 6);
        // Only the zombie at +1.5 counts as in front. The one at -1.5 must keep its full 20 and
        // gain no WOUNDED.
        Zombie ahead = TestGame.idleZombie(host, 0.0D, 0.0D, 1.5D);
        Zombie behind = TestGame.idleZombie(host, 0.0D, 0.0D, -1.5D);
        cast(host, 3, 1);
        assertEquals(15.0F, ahead.m_21223_(), 0.01F);
        assertTrue(ahead.m_21023_(LanvaLiaMod.WOUNDED.get()));
        assertTrue(ahead.m_21023_(LanvaLiaMod.FRIGHTENED.get()));
        assertEquals(20.0F, behind.m_21223_());
        assertFalse(behind.m_21023_(LanvaLiaMod.WOUNDED.get()));
    }

    @Test
    void slipThroughAZombieRefundsEnergyAndCutsCooldowns() {
        GameHost host = GameHost.start();
        ServerPlayer player = rogue(host, 8);
        // Stone under the rogue and a hide cast before the zombie appears. The hide leaves a
        // running cooldown that slip can be seen to cut, measured below 200.
        host.level().setBlock(new BlockPos(0, -1, 0), Blocks.f_50069_.m_49966_());
        cast(host, 0, 1);
        TestGame.idleZombie(host, 0.0D, 0.0D, 2.0D);
        // Energy is read after the hide and before slip, so the refund is measured against the
        // cost of slip alone.
        int energy = PlayerClassState.getCurrentEnergy(player);
        cast(host, 4, 1);
        // The value must be exactly 1.35, within 1e-6, one tick after the cast.
        assertEquals(1.35D, player.m_20184_().f_82481_, 1.0E-6D);
        host.tick(11);
        // Eleven more ticks must carry the rogue past the zombie at z = 2 to beyond 2.6.
        assertTrue(player.m_20189_() > 2.6D);
        assertTrue(PlayerClassState.getCurrentEnergy(player) >= energy + 10);
        assertTrue(PlayerClassState.getCooldownTicks(player, "rogue_hide") < 200);
    }

    @Test
    void tricksterAugmentsHideBehindADecoyAndRicochetTheShiv() {
        GameHost host = GameHost.start();
        host.level().setSkyDarken(15);
        // Joins as a trickster: the rogue levels to 9, picks the subclass, then levels on to 11.
        ServerPlayer player = TestGame.joinAsSubclass(host, "rogue", "trickster", 11);
        player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42383_));
        ModNetwork.sendToServer(new ToggleClassAugmentPacket(0));
        ModNetwork.sendToServer(new ToggleClassAugmentPacket(1));
        // One tick lets the server switch on the augments of slots 0 and 1 before any cast.
        host.tick(1);
        Zombie chaser = TestGame.idleZombie(host, 0.0D, 0.0D, 6.0D);
        chaser.m_6710_(player);
        // Unlike the first test, the augmented hide works while chased. Ten ticks later the chaser
        // has moved its target to a FakePlayer decoy.
        cast(host, 0, 10);
        assertTrue(player.m_21023_(LanvaLiaMod.HIDDEN.get()));
        assertTrue(chaser.m_5448_() instanceof FakePlayer);

        // The second zombie stands 2 off the chaser in both x and z, so the ricochet has a nearby
        // body to hit.
        Zombie second = TestGame.idleZombie(host, chaser.m_20185_() + 2.0D, 0.0D, chaser.m_20189_() + 2.0D);
        cast(host, 1, 10);
        // The first hit lands while hidden (x1.75) and reveals the rogue; the ricochet does not.
        assertEquals(20.0F - 5.0F * 1.75F, chaser.m_21223_(), 0.01F);
        // The ricochet deals the plain 5, giving 20 - 5 = 15.
        assertEquals(15.0F, second.m_21223_(), 0.01F);
    }
}

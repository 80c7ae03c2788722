/*
 * Uses the Mage's skill slots by sending UseActiveSkillPacket through cast, which also ticks the
 * host so that the spell and its projectiles can play out. The asserts check damage, burning,
 * position, targeting, energy and cooldowns on idle zombies placed in front of the player.
 * Battlemage and Conjurer tests send ToggleClassAugmentPacket and tick once before casting so that
 * the augment is on when the cast arrives.
 */
package com.lanvalia.rpgstyle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvalia.rpgstyle.network.ModNetwork;
import com.lanvalia.rpgstyle.network.ToggleClassAugmentPacket;
import com.lanvalia.rpgstyle.network.UseActiveSkillPacket;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class MageSkillsTest {
    private static void cast(GameHost host, int slot, int ticks) {
        ModNetwork.sendToServer(new UseActiveSkillPacket(slot));
        host.tick(ticks);
    }

    @Test
    void arcaneSparkBurnsTheAimedZombie() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "mage", 1);
        Zombie zombie = TestGame.idleZombie(host, 0.0D, 0.0D, 2.0D);
        PassivesTest.wear(zombie, ArmorMaterials.IRON);
        // Through iron armour the spark lands 5 (20 to 15), sets the zombie burning and costs 20
        // energy.
        cast(host, 0, 1);
        assertEquals(15.0F, zombie.m_21223_(), 0.01F);
        assertTrue(zombie.m_20094_() > 0);
        assertEquals(80, PlayerClassState.getCurrentEnergy(player));
        assertTrue(PlayerClassState.getCooldownTicks(player, "mage_arcane_spark") > 0);
    }

    @Test
    void winkBlinksFiveBlocksAheadAndShakesOffZombies() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "mage", 3);
        // The zombie stands 6 blocks behind the player, and the blink of 5 blocks forward breaks
        // its target.
        Zombie zombie = TestGame.idleZombie(host, 0.0D, 0.0D, -6.0D);
        zombie.m_6710_(player);
        cast(host, 1, 1);
        assertEquals(5.0D, player.m_20189_(), 0.01D);
        assertNull(zombie.m_5448_());
        assertTrue(ClassAbilitySystem.isMageWinkActive(player));
    }

    @Test
    void fireballBurstsOnAWallAndBurnsWhatIsNear() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "mage", 5);
        // A stone wall 2 wide and 3 high at z = 4 is where the fireball bursts.
        for (int x = -1; x <= 0; x++) {
            for (int y = 0; y <= 2; y++) {
                host.level().setBlock(new BlockPos(x, y, 4), Blocks.f_50069_.m_49966_());
            }
        }
        Zombie zombie = TestGame.idleZombie(host, 0.0D, 0.0D, 2.0D);
        cast(host, 2, 10);
        // The zombie 2 blocks from the wall loses over half its health and burns, while the caster
        // is neither hurt nor set alight.
        assertTrue(zombie.m_21223_() < 10.0F, "took " + zombie.m_21223_());
        assertTrue(zombie.m_20094_() > 0);
        assertEquals(20.0F, player.m_21223_());
        assertEquals(0, player.m_20094_());
    }

    @Test
    void hellsPullBringsTheFireballsTargetsBeforeTheBattlemage() {
        GameHost host = GameHost.start();
        TestGame.joinAsSubclass(host, "mage", "battlemage", 13);
        ModNetwork.sendToServer(new ToggleClassAugmentPacket(2));
        host.tick(1);
        // A single stone block at z = 6 gives the fireball a wall to burst on.
        host.level().setBlock(new BlockPos(0, 0, 6), Blocks.f_50069_.m_49966_());
        Zombie zombie = TestGame.idleZombie(host, 0.0D, 0.0D, 4.0D);
        // Full knockback resistance keeps the burst from moving the zombie, so its final spot
        // comes from the pull alone: z = 4 to z = 3.
        zombie.m_21051_(Attributes.f_22278_).setBaseValue(1.0D);
        cast(host, 2, 10);
        assertTrue(zombie.m_21223_() < 10.0F);
        assertEquals(new Vec3(0.0D, 0.0D, 3.0D), zombie.m_20182_());
    }

    @Test
    void chainLightningBouncesFromZombieToZombie() {
        GameHost host = GameHost.start();
        TestGame.joinAs(host, "mage", 6);
        Zombie first = TestGame.idleZombie(host, 0.0D, 0.0D, 4.0D);
        // second is 3 blocks from first, in bounce range; far, at 30, is never reached.
        Zombie second = TestGame.idleZombie(host, 3.0D, 0.0D, 5.0D);
        Zombie far = TestGame.idleZombie(host, 30.0D, 0.0D, 5.0D);
        cast(host, 3, 10);
        assertTrue(first.m_21223_() < 20.0F);
        assertTrue(second.m_21223_() < 20.0F);
        assertEquals(20.0F, far.m_21223_());
    }

    @Test
    void novaSpendsAllEnergyThenPulsesAndBlastsAway() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "mage", 8);
        Zombie zombie = TestGame.idleZombie(host, 0.0D, 0.0D, 6.0D);
        Zombie underfoot = TestGame.idleZombie(host, 0.0D, 0.0D, 0.0D);
        // A strong vanilla effect on underfoot keeps it alive for the final blast check.
        underfoot.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 200, 4));
        cast(host, 4, 1);
        // Nova empties all energy on the cast itself.
        assertEquals(0, PlayerClassState.getCurrentEnergy(player));
        host.tick(60);
        // The pulses over the next 60 ticks hurt the zombie, and after 40 more the blast has
        // pushed both zombies outward along +z.
        assertTrue(zombie.m_21223_() < 20.0F);
        host.tick(40);
        assertTrue(zombie.m_20189_() > 6.0D);
        assertTrue(underfoot.m_20184_().f_82481_ > 0.0D);
    }

    @Test
    void battlemageArcaneSlashCutsAheadAndSparesWhatIsBeside() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAsSubclass(host, "mage", "battlemage", 11);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42383_));
        ModNetwork.sendToServer(new ToggleClassAugmentPacket(0));
        host.tick(1);
        Zombie ahead = TestGame.idleZombie(host, 0.0D, 0.0D, 1.0D);
        // beside sits 1.5 to the side, outside the slash, which reaches ahead on the line that
        // pitch 60 sets.
        Zombie beside = TestGame.idleZombie(host, 1.5D, 0.0D, 0.5D);
        player.m_146926_(60.0F);
        cast(host, 0, 1);
        assertTrue(ahead.m_21223_() < 20.0F);
        assertEquals(20.0F, beside.m_21223_());
    }

    @Test
    void conjurerAugmentsTurnSparkIntoMissilesAndWinkIntoAProjection() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAsSubclass(host, "mage", "conjurer", 11);
        ModNetwork.sendToServer(new ToggleClassAugmentPacket(0));
        ModNetwork.sendToServer(new ToggleClassAugmentPacket(1));
        host.tick(1);
        Zombie left = TestGame.idleZombie(host, 3.0D, 0.0D, 3.0D);
        Zombie right = TestGame.idleZombie(host, -3.0D, 0.0D, 3.0D);
        // Nothing slows a knocked-back mob in the stand-in: these two stand firm.
        left.m_21051_(Attributes.f_22278_).setBaseValue(1.0D);
        right.m_21051_(Attributes.f_22278_).setBaseValue(1.0D);
        // Each missile volley hits both side zombies for 7 each.
        cast(host, 0, 20);
        assertEquals(13.0F, left.m_21223_(), 0.01F);
        assertEquals(13.0F, right.m_21223_(), 0.01F);

        // The projection sends the player to z = 10 and leaves a live decoy at z = 0 that both
        // zombies target.
        cast(host, 1, 5);
        assertEquals(10.0D, player.m_20189_(), 0.01D);
        assertTrue(left.m_5448_() instanceof FakePlayer decoy && decoy.m_6084_() && decoy.m_20189_() == 0.0D);
        assertTrue(right.m_5448_() instanceof FakePlayer);
        FakePlayer decoy = (FakePlayer) left.m_5448_();
        // After 60 ticks the decoy is gone.
        host.tick(60);
        assertTrue(decoy.m_213877_());
    }
}

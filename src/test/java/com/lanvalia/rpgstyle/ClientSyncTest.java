/*
 * Checks what the client shows and how it handles input once the server syncs effects and skill
 * state. It covers which players are drawn, how a decoy borrows its owner's player info, which
 * attack, use and movement inputs are held back or changed, and when the client's shrouded flags
 * for other players are set and cleared. shown finds the client's copy of a server player by
 * m_20148_, and drawn asks whether that copy is among the client's drawn players.
 */
package com.lanvalia.rpgstyle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvalia.rpgstyle.client.ClassSelectionScreen;
import com.lanvalia.rpgstyle.client.ClientPlayerState;
import com.lanvalia.rpgstyle.network.ModNetwork;
import com.lanvalia.rpgstyle.network.SelectClassPacket;
import com.lanvalia.rpgstyle.network.ToggleClassAugmentPacket;
import com.lanvalia.rpgstyle.network.UseActiveSkillPacket;
import java.util.function.Supplier;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.Input;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class ClientSyncTest {
    /** The client's copy of a server player. */
    private static Player shown(GameHost host, Player player) {
        return host.client().f_91073_.m_46003_(player.m_20148_());
    }

    private static boolean drawn(GameHost host, Player player) {
        return host.client().drawnPlayers.contains(shown(host, player));
    }

    @Test
    void shroudedAndHiddenPlayersAreNotDrawn() {
        GameHost host = GameHost.start();
        ServerPlayer viewer = host.join("Viewer");
        ServerPlayer rogue = host.join("Rogue");
        host.tick(1);
        // Each change shows on the client after a single tick: the rogue is drawn, hidden while
        // shrouded, and drawn again once revealed.
        assertTrue(drawn(host, rogue));
        ShroudedEffect.grant(rogue);
        host.tick(1);
        assertFalse(drawn(host, rogue));
        ShroudedEffect.reveal(rogue);
        host.tick(1);
        assertTrue(drawn(host, rogue));

        // The other player's client picks the Rogue and hides, with nobody within 12 blocks.
        viewer.m_6021_(20.0D, 0.0D, 0.0D);
        // The context names the rogue as sender, so both messages are handled as coming from that
        // player rather than being sent through ModNetwork.sendToServer.
        Supplier<NetworkEvent.Context> fromRogue = () -> new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, rogue);
        SelectClassPacket.handle(new SelectClassPacket("rogue"), fromRogue);
        UseActiveSkillPacket.handle(new UseActiveSkillPacket(0), fromRogue);
        host.tick(1);
        // Slot 0 gives the rogue HIDDEN, and it stops being drawn while the viewer 20 blocks away
        // still is.
        assertTrue(rogue.m_21023_(LanvaLiaMod.HIDDEN.get()));
        assertFalse(drawn(host, rogue));
        assertTrue(drawn(host, viewer));
    }

    @Test
    void decoyIsDrawnWithItsOwnersPlayerInfo() {
        GameHost host = GameHost.start();
        ServerPlayer owner = TestGame.joinAsSubclass(host, "rogue", "trickster", 9);
        // Augment 0 is switched on before slot 0 is used; a tick later, the client level holds one
        // player besides the local one, and that player is taken as the decoy.
        ModNetwork.sendToServer(new ToggleClassAugmentPacket(0));
        ModNetwork.sendToServer(new UseActiveSkillPacket(0));
        host.tick(1);
        Player decoy = host.client().f_91073_.m_6907_().stream()
                .filter(player -> player != host.client().f_91074_).findFirst().orElseThrow();
        // The decoy's player info is the same object the client connection keeps for the owner's
        // id.
        assertSame(host.client().m_91403_().m_104949_(owner.m_20148_()), ((AbstractClientPlayer) decoy).m_108555_());
        assertTrue(host.client().drawnPlayers.contains(decoy));
    }

    @Test
    void attackAndUseAreHeldDuringEvade() {
        GameHost host = GameHost.start();
        ServerPlayer hunter = TestGame.joinAs(host, "hunter", 8);
        // The hunter holds the class tome, whose use later opens ClassSelectionScreen, and the
        // crosshair is aimed at the zombie 2 blocks ahead.
        hunter.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(LanvaLiaMod.CLASS_TOME.get()));
        Zombie zombie = host.spawn(EntityType.f_20501_, 0.0D, 0.0D, 2.0D);
        host.tick(1);
        host.client().f_91077_ = new EntityHitResult(zombie, zombie.m_20182_());
        KeyMapping attack = host.client().f_91066_.f_92096_;
        KeyMapping use = host.client().f_91066_.f_92095_;
        host.press(host.key("key.lanvalia.active_skill_5"));
        host.press(attack);
        host.press(use);
        // During evade, neither the attack nor the use press takes effect: the zombie keeps full
        // health and no screen opens.
        assertEquals(zombie.m_21233_(), zombie.m_21223_());
        assertNull(host.client().f_91080_);

        // Once the evade window has closed the same clicks go through.
        host.tick(25);
        host.press(attack);
        host.press(use);
        // Now the attack damages the zombie, and using the tome opens ClassSelectionScreen.
        assertTrue(zombie.m_21223_() < zombie.m_21233_());
        assertInstanceOf(ClassSelectionScreen.class, host.client().f_91080_);
    }

    @Test
    void inputIsHeldDuringTripwirePlacementAndRiposte() {
        GameHost host = GameHost.start();
        TestGame.joinAs(host, "hunter", 1);
        // A block is placed at 0, 1, 2, with a zombie at z 1 under the crosshair.
        host.level().setBlock(new BlockPos(0, 1, 2), Blocks.f_50069_.m_49966_());
        Zombie zombie = host.spawn(EntityType.f_20501_, 0.0D, 0.0D, 1.0D);
        host.client().f_91077_ = new EntityHitResult(zombie, zombie.m_20182_());
        KeyMapping attack = host.client().f_91066_.f_92096_;
        KeyMapping use = host.client().f_91066_.f_92095_;
        host.press(host.key("key.lanvalia.active_skill_1"));
        // Slot 0 turns tripwire placement on in the client state.
        assertTrue(ClientPlayerState.isTripwirePlacementActive());
        use.m_7249_(true);
        host.press(attack);
        assertEquals(zombie.m_21233_(), zombie.m_21223_());
        // While placement is on, the attack does no damage and the held use key is let go.
        assertFalse(use.m_90857_());

        // Riposte lets go of the attack key each tick while it lasts.
        host = GameHost.start();
        // At fighter level 8, the Riposte flag set by the slot 4 press stays on.
        TestGame.joinAs(host, "fighter", 8);
        host.press(host.key("key.lanvalia.active_skill_5"));
        assertTrue(ClientPlayerState.isFighterRiposteActive());
        attack.m_7249_(true);
        host.tick(1);
        assertFalse(attack.m_90857_());
    }

    @Test
    void ensnaredDisfiguredAndInsaneChangeMovementInput() {
        GameHost host = GameHost.start();
        ServerPlayer player = host.join("Walker");
        Options options = host.client().f_91066_;
        options.keyUp.m_7249_(true);
        options.keyLeft.m_7249_(true);
        // The input is read after each tick with the forward and left keys held; at first, both
        // f_108567_ and f_108566_ are 1.0.
        Input input = host.client().f_91074_.input;
        host.tick(1);
        assertEquals(1.0F, input.f_108567_);
        assertEquals(1.0F, input.f_108566_);

        player.m_7292_(new MobEffectInstance(LanvaLiaMod.INSANE.get(), 100));
        host.tick(1);
        // INSANE turns both axes to -1.0, and of the four flags only f_108569_ and f_108571_ are
        // set.
        assertEquals(-1.0F, input.f_108567_);
        assertEquals(-1.0F, input.f_108566_);
        assertTrue(input.f_108569_ && input.f_108571_ && !input.f_108568_ && !input.f_108570_);

        player.m_7292_(new MobEffectInstance(LanvaLiaMod.ENSNARED.get(), 100));
        host.tick(1);
        // ENSNARED, added while INSANE is still on, zeroes f_108567_ and clears f_108568_ and
        // f_108569_.
        assertEquals(0.0F, input.f_108567_);
        assertFalse(input.f_108568_ || input.f_108569_);
        // ENSNARED is removed first, so the zeroed f_108566_ and its two cleared flags are seen
        // without it.
        player.m_21195_(LanvaLiaMod.ENSNARED.get());
        player.m_7292_(new MobEffectInstance(LanvaLiaMod.DISFIGURED.get(), 100));
        host.tick(1);
        assertEquals(0.0F, input.f_108566_);
        assertFalse(input.f_108570_ || input.f_108571_);
    }

    @Test
    void attackingWhileShroudedRevealsThePlayerUnlessABlockIsHit() {
        GameHost host = GameHost.start();
        ServerPlayer player = host.join("Lurker");
        ShroudedEffect.grant(player);
        host.tick(1);
        KeyMapping attack = host.client().f_91066_.f_92096_;
        host.client().f_91077_ = new BlockHitResult(new Vec3(0.5D, 1.0D, 2.0D), Direction.UP, new BlockPos(0, 0, 2), false);
        // With a block under the crosshair, the attack press keeps SHROUDED; the same press with a
        // null target removes it.
        host.press(attack);
        assertTrue(player.m_21023_(LanvaLiaMod.SHROUDED.get()));
        host.client().f_91077_ = null;
        host.press(attack);
        assertFalse(player.m_21023_(LanvaLiaMod.SHROUDED.get()));
    }

    @Test
    void shroudedFlagsClearWhenThePlayerLeavesOrTheClientLogsOut() {
        GameHost host = GameHost.start();
        ServerPlayer viewer = host.join("Viewer");
        ServerPlayer leaver = host.join("Leaver");
        ServerPlayer stayer = host.join("Stayer");
        host.tick(1);
        ShroudedEffect.grant(leaver);
        ShroudedEffect.grant(stayer);
        // The leaver is moved to the level under Level.f_46429_; after a tick the viewer's client
        // no longer flags it, while the stayer stays flagged.
        leaver.m_8999_(host.server().m_129880_(Level.f_46429_), 0.0D, 0.0D, 0.0D, 0.0F, 0.0F);
        host.tick(1);
        assertFalse(ClientPlayerState.shouldHideShroudedPlayer(viewer.m_20148_(), leaver.m_20148_()));
        assertTrue(ClientPlayerState.shouldHideShroudedPlayer(viewer.m_20148_(), stayer.m_20148_()));
        // A disconnect clears the stayer's flag too.
        host.client().disconnect();
        assertFalse(ClientPlayerState.shouldHideShroudedPlayer(viewer.m_20148_(), stayer.m_20148_()));
    }

    @Test
    void aPlayerWhoStartsTrackingAShroudedPlayerIsToldOfIt() {
        GameHost host = GameHost.start();
        ServerPlayer viewer = host.join("Viewer");
        ServerPlayer other = host.join("Other");
        // Other is moved to another level before being shrouded, so after a tick the viewer is not
        // told.
        other.m_8999_(host.server().m_129880_(Level.f_46429_), 0.0D, 0.0D, 0.0D, 0.0F, 0.0F);
        ShroudedEffect.grant(other);
        host.tick(1);
        assertFalse(ClientPlayerState.shouldHideShroudedPlayer(viewer.m_20148_(), other.m_20148_()));
        other.m_8999_(host.level(), 0.0D, 0.0D, 0.0D, 0.0F, 0.0F);
        // Moving back into the viewer's level flags it for the viewer straight away, with no tick.
        assertTrue(ClientPlayerState.shouldHideShroudedPlayer(viewer.m_20148_(), other.m_20148_()));
    }
}

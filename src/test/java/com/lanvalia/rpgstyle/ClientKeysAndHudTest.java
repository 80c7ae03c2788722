package com.lanvalia.rpgstyle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvalia.rpgstyle.client.ClassInfoScreen;
import com.lanvalia.rpgstyle.client.ClientHooks;
import com.lanvalia.rpgstyle.client.ClientPlayerState;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class ClientKeysAndHudTest {
    private static KeyMapping skillKey(GameHost host, int slot) {
        return host.key("key.lanvalia.active_skill_" + (slot + 1));
    }

    private static Component lastActionBar(ServerPlayer player) {
        List<Component> messages = player.getActionBarMessages();
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    @Test
    void skillKeysUseSlotsZeroToFourAndHOpensClassInfo() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "fighter", 1);
        List<ClassFeatureCatalog.ClassFeature> skills = ClassFeatureCatalog.getActiveFeatures(PlayerClass.FIGHTER);
        // At class level 1 the skills of slots 1 to 4 are still locked; the refusal names the skill.
        for (int slot = 1; slot < 5; slot++) {
            host.press(skillKey(host, slot));
            // Only the newest message is checked, so each press must leave its own refusal last.
            assertEquals(Component.m_237110_("message.lanvalia.skill_locked", skills.get(slot).name()), lastActionBar(player));
        }
        host.press(skillKey(host, 0));
        // Slot 0's key casts Surge, and its cooldown shows both on the server and in the client's
        // synced copy.
        assertTrue(PlayerClassState.getCooldownTicks(player, "fighter_surge") > 0);
        assertTrue(ClientPlayerState.getActiveSkillCooldown(0) > 0);

        host.press(host.key("key.lanvalia.open_class_info"));
        // The class-info key makes ClassInfoScreen the client's current screen.
        assertInstanceOf(ClassInfoScreen.class, host.client().f_91080_);
    }

    @Test
    void aSwingAtNothingTellsTheServerToEndPrecise() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "fighter", 1);
        player.m_7292_(new MobEffectInstance(LanvaLiaMod.PRECISE.get(), 160));
        // A null crosshair target makes the attack press a swing at nothing, and the server then
        // clears the 160-tick Precise effect.
        host.client().f_91077_ = null;
        host.press(host.client().f_91066_.f_92096_);
        assertFalse(player.m_21023_(LanvaLiaMod.PRECISE.get()));
    }

    @Test
    void skillClicksAreIgnoredWhileAScreenIsOpen() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "fighter", 1);
        ClientHooks.openClassInfoScreen();
        // The keyboard hands keys to an open screen; a click that still reaches the mapping waits.
        skillKey(host, 0).click();
        host.tick(1);
        // The click reached no skill: Surge's cooldown is still 0 after a tick.
        assertEquals(0, PlayerClassState.getCooldownTicks(player, "fighter_surge"));
    }

    @Test
    void predictionsReleaseTheAttackOrUseKeyAheadOfTheServer() {
        GameHost host = GameHost.start();
        TestGame.joinAs(host, "fighter", 1);
        KeyMapping attack = host.client().f_91066_.f_92096_;
        KeyMapping use = host.client().f_91066_.f_92095_;
        // Riposte is predicted with no check at all; the server's answer then clears the flag.
        attack.m_7249_(true);
        host.press(skillKey(host, 4));
        assertFalse(attack.m_90857_());
        assertFalse(ClientPlayerState.isFighterRiposteActive());

        // Tripwire placement is predicted only with the crosshair on a block, evade only from level 8.
        host = GameHost.start();
        ServerPlayer hunter = TestGame.joinAs(host, "hunter", 7);
        use.m_7249_(true);
        host.press(skillKey(host, 0));
        host.press(skillKey(host, 4));
        // Neither press let go of use: slot 0 had no block under the crosshair, and slot 4 is not
        // predicted at level 7.
        assertTrue(use.m_90857_());
        // With the crosshair on the block at 0, 0, 2, slot 0 is predicted and use is let go.
        host.client().f_91077_ = new BlockHitResult(new Vec3(0.5D, 1.0D, 2.0D), Direction.UP, new BlockPos(0, 0, 2), false);
        host.press(skillKey(host, 0));
        assertFalse(use.m_90857_());
        // At level 8 the evade press lets go of use and sets the client's evade flag.
        TestGame.levelTo(host, hunter, 8);
        use.m_7249_(true);
        host.press(skillKey(host, 4));
        assertFalse(use.m_90857_());
        assertTrue(ClientPlayerState.isHunterEvadeActive());
    }

    @Test
    void hudDrawsTheSyncedEnergyCooldownsAndStance() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "fighter", 3);
        // At level 3, slot 1 is usable, so both Surge and the defensive stance have started before
        // the frame is drawn.
        host.press(skillKey(host, 0));
        host.press(skillKey(host, 1));
        host.tick(1);
        Drawn frame = Drawn.frame(host);

        int energy = PlayerClassState.getCurrentEnergy(player);
        assertTrue(frame.texts().contains("Energy " + energy + "/" + PlayerClassState.getMaxEnergy(player)));
        // The HUD rounds cooldown ticks up to whole seconds; for example, 239 ticks gives 11.95,
        // drawn as 12.
        int seconds = (int) Math.ceil(PlayerClassState.getCooldownTicks(player, "fighter_surge") / 20.0D);
        assertTrue(frame.texts().contains(Integer.toString(seconds)));
        assertTrue(frame.texts().contains(Component.m_237115_("hud.lanvalia.defensive_stance_active").getString()));
    }
}

/*
 * Runs the lanvalia commands through GameHost and the server's Brigadier dispatcher: energy set
 * and add, setclass, status and repicksubclass. Results are checked both in PlayerClassState and
 * in ClientPlayerState, along with the exact success or failure messages sent back to the source.
 * Messages are compared as plain strings, so expected components go through text first. The
 * refusal test mixes three kinds of source: players with missing or unmet conditions, a player
 * source at permission level 0 and a source with no player at level 4.
 */
package com.lanvalia.rpgstyle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvalia.rpgstyle.client.ClientPlayerState;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class CommandsTest {
    /**
     * Each command here reports one message, so the expected value is a one-element list holding
     * the component's plain string.
     */
    private static List<String> text(Component component) {
        return List.of(component.getString());
    }

    @Test
    void commandsSetEnergyAndClassAndReportStatus() throws Exception {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "fighter", 1);
        host.command(player, "lanvalia energy set 5");
        assertEquals(5, PlayerClassState.getCurrentEnergy(player));
        assertEquals(5, ClientPlayerState.getCurrentEnergy());
        host.command(player, "lanvalia energy add 3");
        assertEquals(8, ClientPlayerState.getCurrentEnergy());
        // Adding 500 to 8 stops at 100, so energy is capped at 100.
        host.command(player, "lanvalia energy add 500");
        assertEquals(100, PlayerClassState.getCurrentEnergy(player));
        // Energy is set back to 7 so the status line below must read 7/100.
        host.command(player, "lanvalia energy set 7");

        CommandSourceStack switched = host.command(player, "lanvalia setclass mage");
        assertEquals(PlayerClass.MAGE, PlayerClassState.getSelectedClass(player));
        assertEquals(PlayerClass.MAGE, ClientPlayerState.getSelectedClass());
        assertEquals(text(Component.m_237110_("screen.lanvalia.class_selected", new Object[]{PlayerClass.MAGE.displayName()})),
                switched.getSuccessMessages());

        String status = host.command(player, "lanvalia status").getSuccessMessages().get(0);
        // The status line begins with the class id and level in key=value form, and energy appears
        // as current/max between spaces.
        assertTrue(status.startsWith("Class=mage ClassLevel=1 "), status);
        assertTrue(status.contains(" Energy=7/100 "), status);
    }

    @Test
    void repickSubclassSuggestsTheClassesSubclassesAndSwitches() throws Exception {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAsSubclass(host, "fighter", "juggernaut", 9);
        CommandDispatcher<CommandSourceStack> dispatcher = host.server().getCommandDispatcher();
        // Suggestions list both fighter subclasses, including the one already chosen.
        assertEquals(List.of("juggernaut", "samurai"),
                dispatcher.getSuggestions("lanvalia repicksubclass ", new CommandSourceStack(player, 2)));

        CommandSourceStack source = host.command(player, "lanvalia repicksubclass samurai");
        assertEquals("samurai", PlayerClassState.getSelectedSubclassId(player));
        assertEquals("samurai", ClientPlayerState.getSelectedSubclassId());
        assertEquals(text(Component.m_237110_("message.lanvalia.subclass_repick_success",
                new Object[]{ClassSubclassCatalog.getOption(PlayerClass.FIGHTER, "samurai").displayName(), PlayerClass.FIGHTER.displayName()})),
                source.getSuccessMessages());
    }

    @Test
    void commandRefusals() throws Exception {
        GameHost host = GameHost.start();
        ServerPlayer fighter = TestGame.joinAsSubclass(host, "fighter", "juggernaut", 9);
        ServerPlayer classless = host.join("Classless");
        ServerPlayer beginner = host.join("Beginner");
        // The beginner gets a class set directly but no levels, which is what makes the level 9
        // requirement refuse it below.
        PlayerClassState.setSelectedClass(beginner, PlayerClass.ROGUE);

        assertEquals(text(Component.m_237115_("message.lanvalia.subclass_repick_no_class")),
                host.command(classless, "lanvalia repicksubclass juggernaut").getFailureMessages());
        assertEquals(text(Component.m_237110_("message.lanvalia.subclass_repick_level_required", new Object[]{9})),
                host.command(beginner, "lanvalia repicksubclass assassin").getFailureMessages());
        assertEquals(text(Component.m_237110_("message.lanvalia.subclass_repick_invalid", new Object[]{PlayerClass.FIGHTER.displayName()})),
                host.command(fighter, "lanvalia repicksubclass assassin").getFailureMessages());
        assertEquals(text(Component.m_237110_("message.lanvalia.subclass_repick_already_selected",
                new Object[]{ClassSubclassCatalog.getOption(PlayerClass.FIGHTER, "juggernaut").displayName()})),
                host.command(fighter, "lanvalia repicksubclass juggernaut").getFailureMessages());
        // None of the refused repicks changed the fighter's subclass.
        assertEquals("juggernaut", PlayerClassState.getSelectedSubclassId(fighter));

        // An unknown class name and a negative energy value are rejected as syntax errors, and the
        // class stays fighter afterwards.
        assertThrows(CommandSyntaxException.class, () -> host.command(fighter, "lanvalia setclass wizard"));
        assertThrows(CommandSyntaxException.class, () -> host.command(fighter, "lanvalia energy set -1"));
        assertEquals(PlayerClass.FIGHTER, PlayerClassState.getSelectedClass(fighter));

        // A source with no player at permission 4 tests the commands that need a player to act on.
        CommandSourceStack console = new CommandSourceStack(null, 4);
        CommandDispatcher<CommandSourceStack> dispatcher = host.server().getCommandDispatcher();
        CommandSourceStack ordinary = new CommandSourceStack(fighter, 0);
        for (String line : List.of("lanvalia energy set 100", "lanvalia energy add 5", "lanvalia setclass mage", "lanvalia repicksubclass samurai")) {
            // Every state-changing command is refused at permission 0, yet status still runs at
            // that level for the player's own data.
            assertThrows(CommandSyntaxException.class, () -> dispatcher.execute(line, ordinary));
        }
        assertEquals(PlayerClass.FIGHTER, PlayerClassState.getSelectedClass(fighter));
        dispatcher.execute("lanvalia status", ordinary);
        assertTrue(ordinary.getSuccessMessages().get(0).startsWith("Class=fighter "));
        // status from a source with no player throws, and repicksubclass offers that source no
        // suggestions.
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("lanvalia status", console));
        assertEquals(List.of(), dispatcher.getSuggestions("lanvalia repicksubclass ", console));
    }
}

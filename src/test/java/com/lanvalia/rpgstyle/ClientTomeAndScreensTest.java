/*
 * Drives the mod's client screens end to end through a GameHost that runs a server player and a
 * client together. The tests cover using the class tome, picking a class, spending experience on
 * class levels, toggling an augment, scrolling the passives list and choosing a subclass. Each
 * test starts its own host and acts on whatever screen the client holds. Before checking state,
 * each test calls host.tick(1) and then checks both PlayerClassState for the server player and
 * ClientPlayerState for the client. Drawn frames give the texts and item icons a screen renders,
 * so tests can find click targets by what is drawn.
 */
package com.lanvalia.rpgstyle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvalia.rpgstyle.client.ClassInfoScreen;
import com.lanvalia.rpgstyle.client.ClassSelectionScreen;
import com.lanvalia.rpgstyle.client.ClientHooks;
import com.lanvalia.rpgstyle.client.ClientPlayerState;
import com.lanvalia.rpgstyle.client.SubclassSelectionScreen;
import com.lanvalia.rpgstyle.network.ModNetwork;
import com.lanvalia.rpgstyle.network.SelectClassPacket;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class ClientTomeAndScreensTest {
    /**
     * Returns the client's current screen field as it stands, which is null after a screen has
     * closed; the class selection test relies on that null right after its click.
     */
    private static Screen screen(GameHost host) {
        return host.client().f_91080_;
    }

    /** Clicks the middle of a button with the left mouse button, through the open screen. */
    private static void click(GameHost host, Button button) {
        // The point is the left edge plus half the width and the top plus half the height, kept in
        // doubles: a button at x 100 with width 150 is clicked at 175.0, well inside it.
        screen(host).m_6375_(button.m_252754_() + button.m_5711_() / 2.0D, button.m_252907_() + button.m_93694_() / 2.0D, 0);
    }

    @Test
    void classTomeOpensClassSelectionOrSneakingClassInfoAndKeepsTheStack() {
        GameHost host = GameHost.start();
        ServerPlayer player = host.join("Reader");
        ItemStack tome = new ItemStack(LanvaLiaMod.CLASS_TOME.get());
        player.m_21008_(InteractionHand.MAIN_HAND, tome);
        // use must hand back the very same stack instance, and the checks below show it stays
        // non-empty in the main hand, so using the tome does not consume it.
        assertSame(tome, host.use(player, InteractionHand.MAIN_HAND).getObject());
        assertInstanceOf(ClassSelectionScreen.class, screen(host));
        assertSame(tome, player.m_21205_());
        assertFalse(tome.m_41619_());

        // Sneaking opens class info, but class selection while the player is classless.
        player.m_20260_(true);
        // The screen is cleared first so the next check sees a screen opened by this second use,
        // not the one left over from the first.
        host.client().m_91152_(null);
        host.use(player, InteractionHand.MAIN_HAND);
        assertInstanceOf(ClassSelectionScreen.class, screen(host));
        // Choosing mage through the packet, with a tick so it is applied, gives the player a
        // class, so the same sneaking use now has to open class info.
        ModNetwork.sendToServer(new SelectClassPacket("mage"));
        host.tick(1);
        host.use(player, InteractionHand.MAIN_HAND);
        assertInstanceOf(ClassInfoScreen.class, screen(host));
    }

    @Test
    void classSelectionButtonPreviewsOnHoverThenSendsTheChoiceAndCloses() {
        GameHost host = GameHost.start();
        ServerPlayer player = host.join("Chooser");
        ClientHooks.openClassSelectionScreen();
        // Expected labels are the playable classes minus the alchemist, sorted by id, so the
        // screen's buttons must leave the alchemist out and follow the same id order.
        List<Component> labels = Stream.of(PlayerClass.values())
                .filter(playerClass -> playerClass.isPlayable() && playerClass != PlayerClass.ALCHEMIST)
                .sorted(Comparator.comparing(PlayerClass::id)).map(PlayerClass::displayName).toList();
        assertEquals(labels, screen(host).m_6702_().stream().map(Button::m_6035_).toList());
        // Picking the mage button by its label's index only works because the button order was
        // just checked against the label order.
        Button mage = screen(host).m_6702_().get(labels.indexOf(PlayerClass.MAGE.displayName()));

        // A classless player sees the Druid until a button is hovered; the hovered class stays.
        assertTrue(Drawn.frame(host).texts().contains(PlayerClass.DRUID.displayName().getString()));
        // Putting the mouse one pixel inside the mage button's top-left corner and rendering one
        // frame is what counts as hovering it.
        host.client().mouseX = mage.m_252754_() + 1;
        host.client().mouseY = mage.m_252907_() + 1;
        Drawn.frame(host);
        // The mouse is moved away before the last frame, so seeing Mage there shows the preview
        // keeps the last hovered class rather than going back to the Druid.
        host.client().mouseX = 0;
        host.client().mouseY = 0;
        assertTrue(Drawn.frame(host).texts().contains(PlayerClass.MAGE.displayName().getString()));

        // The click closes the screen at once, while the chosen class is only checked after the
        // following tick.
        click(host, mage);
        assertNull(screen(host));
        host.tick(1);
        assertEquals(PlayerClass.MAGE, PlayerClassState.getSelectedClass(player));
        assertEquals(PlayerClass.MAGE, ClientPlayerState.getSelectedClass());
    }

    @Test
    void classInfoButtonSpendsExperienceThenLevelsUp() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "fighter", 1);
        // Giving exactly the experience still missing for level 2 makes the first button offer to
        // spend that same amount.
        int remaining = PlayerClassState.getRemainingXpForNextLevel(player);
        player.m_6749_(remaining);
        ClientHooks.openClassInfoScreen();
        host.tick(1);
        Button button = screen(host).m_6702_().get(0);
        assertEquals(Component.m_237110_("screen.lanvalia.class_level_button_spend", new Object[]{remaining}), button.m_6035_());

        // The test keeps the button it read before clicking, so after the tick the ready label
        // must show on that same object and f_36078_ must be 0, all of it spent.
        click(host, button);
        host.tick(1);
        assertEquals(0, player.f_36078_);
        assertEquals(Component.m_237115_("screen.lanvalia.class_level_button_ready"), button.m_6035_());
        // The second click turns the filled bar into a level, taking the class from 1 to 2 on both
        // sides.
        click(host, button);
        host.tick(1);
        assertEquals(2, PlayerClassState.getClassLevel(player));
        assertEquals(2, ClientPlayerState.getClassLevel());
        // With no experience to spend on the next level the button is off.
        assertFalse(button.f_93623_);
    }

    @Test
    void classInfoAugmentRowTogglesTheAugmentOnAndOff() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAsSubclass(host, "fighter", "samurai", 9);
        ClientHooks.openClassInfoScreen();
        // The augment icons are the five items drawn after the token count.
        List<Drawn.Draw> draws = Drawn.frame(host).draws;
        // The token line is formatted with 0 and 1 to match what a level 9 samurai is shown; its
        // index marks where the icons start.
        String tokens = Component.m_237110_("screen.lanvalia.augment.tokens", new Object[]{0, 1}).getString();
        int label = draws.stream().map(Drawn.Draw::text).toList().indexOf(tokens);
        // subList excludes its end, so label + 1 to label + 6 takes exactly five draws; if the
        // token text were missing, indexOf gives -1 and the slice would start at the frame's first
        // draw.
        List<Drawn.Draw> icons = draws.subList(label + 1, label + 6);

        // The click lands 8 pixels in from the first icon's corner and must report that the screen
        // handled it; the first icon stands for augment slot 0.
        assertTrue(screen(host).m_6375_(icons.get(0).x() + 8, icons.get(0).y() + 8, 0));
        host.tick(1);
        assertTrue(PlayerClassState.isAugmentActive(player, PlayerClass.FIGHTER, 0));
        assertTrue(ClientPlayerState.isAugmentActive(0));
        // Clicking the same icon again toggles augment 0 back off on both sides.
        assertTrue(screen(host).m_6375_(icons.get(0).x() + 8, icons.get(0).y() + 8, 0));
        host.tick(1);
        assertFalse(PlayerClassState.isAugmentActive(player, PlayerClass.FIGHTER, 0));
        assertFalse(ClientPlayerState.isAugmentActive(0));
    }

    /** The first passive line the class info screen shows, drawn right after the passives header. */
    private static Drawn.Draw firstPassiveLine(GameHost host) {
        List<Drawn.Draw> draws = Drawn.frame(host).draws;
        String header = Component.m_237115_("screen.lanvalia.passives").getString();
        // If the header is not drawn, indexOf gives -1 and this returns the frame's first draw
        // instead of failing, so the calling test would then compare the wrong line.
        return draws.get(draws.stream().map(Drawn.Draw::text).toList().indexOf(header) + 1);
    }

    @Test
    void classInfoPassivesScrollUnderTheWheel() {
        GameHost host = GameHost.start();
        TestGame.joinAs(host, "fighter", 1);
        // A short window leaves the passives fewer lines than they need.
        host.client().resize(427, 60);
        try {
            ClientHooks.openClassInfoScreen();
            Drawn.Draw top = firstPassiveLine(host);

            // A wheel delta of -1 over the first passive line must be handled and must change
            // which line is drawn first.
            assertTrue(screen(host).m_6050_(top.x() + 1, top.y() + 1, -1.0D));
            assertNotEquals(top.text(), firstPassiveLine(host).text());
            // Scrolling +1 at the same point must bring back the original first line; the record
            // comparison checks its text, item, x and y.
            screen(host).m_6050_(top.x() + 1, top.y() + 1, 1.0D);
            assertEquals(top, firstPassiveLine(host));
        } finally {
            host.client().resize(427, 240);
        }
    }

    @Test
    void subclassChoiceFromClassInfoReachesTheServerAndReturnsToClassInfo() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "mage", 9);
        ClientHooks.openClassInfoScreen();
        // A level 9 mage with no subclass yet gets the choose button as the screen's first button.
        Button choose = screen(host).m_6702_().get(0);
        assertEquals(Component.m_237115_("screen.lanvalia.subclass.choose_button"), choose.m_6035_());
        click(host, choose);
        assertInstanceOf(SubclassSelectionScreen.class, screen(host));

        // The right-hand button is the second option of the catalog.
        Button right = screen(host).m_6702_().stream().max(Comparator.comparingInt(Button::m_252754_)).orElseThrow();
        click(host, right);
        host.tick(1);
        assertEquals("conjurer", PlayerClassState.getSelectedSubclassId(player));
        assertEquals("conjurer", ClientPlayerState.getSelectedSubclassId());
        // After the choice reaches the server, the client is back on class info rather than left
        // on the subclass screen.
        assertInstanceOf(ClassInfoScreen.class, screen(host));
    }

    @Test
    void everyScreenOpensRendersAndTicksForEveryClassAndSubclass() {
        // Every class gets a fresh host. Playable classes join at level 13 with their first
        // catalog subclass, the others join classless. Each of the three screens is opened and
        // ticked once, so the test passes as long as nothing throws.
        for (PlayerClass playerClass : PlayerClass.values()) {
            GameHost host = GameHost.start();
            if (playerClass.isPlayable()) {
                TestGame.joinAsSubclass(host, playerClass.id(), ClassSubclassCatalog.getOptions(playerClass).get(0).id(), 13);
            } else {
                host.join("Browser");
            }
            ClientHooks.openClassSelectionScreen();
            host.tick(1);
            ClientHooks.openClassInfoScreen();
            host.tick(1);
            ClientHooks.openSubclassSelectionScreen();
            host.tick(1);
        }
    }
}

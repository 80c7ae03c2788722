/*
 * Checks that loading puts the mod's items, effects, creative tab and game rule in place, and then
 * follows the first steps of progress through network packets. A player picks a class on the
 * server, and one tick later the server state and the client mirror must agree. Buying a class
 * level spends experience levels through SpendClassXpPacket.
 */
package com.lanvalia.rpgstyle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvalia.rpgstyle.client.ClientPlayerState;
import com.lanvalia.rpgstyle.network.ModNetwork;
import com.lanvalia.rpgstyle.network.SelectClassPacket;
import com.lanvalia.rpgstyle.network.SpendClassXpPacket;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class LoadAndProgressTest {
    @Test
    void loadingRegistersTheModsContent() {
        GameHost.start();
        assertTrue(LanvaLiaMod.CLASS_TOME.get() instanceof ClassTomeItem);
        assertNotNull(LanvaLiaMod.ALCHEMIST_BOTTLE.get());
        assertNotNull(LanvaLiaMod.DIVERSION_PEBBLE.get());
        assertTrue(LanvaLiaMod.LIGHTWEIGHT.get() instanceof LightweightEnchantment);
        assertNotNull(LanvaLiaMod.RPG_STYLE_TAB.get());
        // 44 is the size of the whole effect registry, not only the mod's own effects.
        assertEquals(44, ForgeRegistries.MOB_EFFECTS.getValues().size());
        assertTrue(ForgeRegistries.MOB_EFFECTS.getValue(ResourceLocation.fromNamespaceAndPath("lanvalia", "wounded")) instanceof WoundedEffect);
        // The augment-cooldown game rule starts out true.
        assertTrue(GameHost.start().level().m_46469_().m_46207_(LanvaLiaMod.DO_AUGMENT_COOLDOWN));
    }

    @Test
    void firstClassPickIsFreeAndSyncsTheClient() {
        GameHost host = GameHost.start();
        ServerPlayer player = host.join("Picker");
        ModNetwork.sendToServer(new SelectClassPacket("rogue"));
        // One tick lets the pick reach the client state that the next asserts read.
        host.tick(1);
        assertEquals(PlayerClass.ROGUE, PlayerClassState.getSelectedClass(player));
        assertEquals(PlayerClass.ROGUE, ClientPlayerState.getSelectedClass());
        assertTrue(player.getActionBarMessages().contains(
                Component.m_237110_("screen.lanvalia.class_selected", new Object[]{PlayerClass.ROGUE.displayName()})));
    }

    @Test
    void experienceLevelsBuyClassLevels() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "fighter", 1);
        int level = PlayerClassState.getClassLevel(player);
        int cost = PlayerClassState.getXpCostForNextLevel(player);
        // The player is given exactly the next level's cost, so SPEND_ALL drains f_36078_ to 0 and
        // LEVEL_UP can then add one class level.
        player.m_6749_(cost);
        ModNetwork.sendToServer(new SpendClassXpPacket(SpendClassXpPacket.Action.SPEND_ALL));
        assertEquals(0, player.f_36078_);
        ModNetwork.sendToServer(new SpendClassXpPacket(SpendClassXpPacket.Action.LEVEL_UP));
        assertEquals(level + 1, PlayerClassState.getClassLevel(player));
    }
}

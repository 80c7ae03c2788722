package com.lanvalia.rpgstyle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class ArmorRulesTest {
    private static final Component LIGHT_ARMOR_REQUIRED = Component.m_237115_("screen.lanvalia.light_armor_required");

    /**
     * Builds a stack carrying the mod's Lightweight enchantment at level 1; the first test shows
     * this lets a light-armour class keep leggings it would otherwise have to take off.
     */
    private static ItemStack lightweight(Item item) {
        ItemStack stack = new ItemStack(item);
        stack.enchant(LanvaLiaMod.LIGHTWEIGHT.get(), 1);
        return stack;
    }

    @Test
    void lightArmourClassTakesOffHeavyArmourButKeepsLightweight() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "mage", 1);
        ItemStack enchantedLeggings = lightweight(Items.f_42470_);
        // A mage is held to light armour, so the plain chestplate has to come off while the
        // enchanted leggings stay on.
        player.m_8061_(EquipmentSlot.CHEST, new ItemStack(Items.f_42469_));
        player.m_8061_(EquipmentSlot.LEGS, enchantedLeggings);
        host.tick(1);
        assertTrue(player.m_6844_(EquipmentSlot.CHEST).m_41619_());
        // The removed chestplate goes into the first inventory slot rather than being dropped, and
        // the player is told why on the action bar.
        assertSame(Items.f_42469_, player.m_150109_().m_8020_(0).m_41720_());
        assertSame(enchantedLeggings, player.m_6844_(EquipmentSlot.LEGS));
        assertTrue(player.getActionBarMessages().contains(LIGHT_ARMOR_REQUIRED));
        // With only the leggings still worn, f_22284_ reads 5.0.
        assertEquals(5.0D, player.m_21133_(Attributes.f_22284_));
    }

    @Test
    void heavyArmourIsDroppedWhenTheInventoryIsFull() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "warlock", 1);
        // Adds stacks until m_36054_ returns false, so no inventory slot is left for the boots.
        while (player.m_150109_().m_36054_(new ItemStack(Items.f_42484_))) {
        }
        player.m_8061_(EquipmentSlot.FEET, new ItemStack(Items.f_42471_));
        host.tick(1);
        assertTrue(player.m_6844_(EquipmentSlot.FEET).m_41619_());
        // With nowhere to put them, the boots become the single dropped stack.
        assertEquals(1, player.getDroppedItems().size());
        assertSame(Items.f_42471_, player.getDroppedItems().get(0).m_41720_());
    }

    @Test
    void onlyMageRogueAndWarlockAreHeldToLightArmourBelowTheDefenceLimits() {
        GameHost host = GameHost.start();
        ServerPlayer player = host.join("Wearer");
        ItemStack ironChestplate = new ItemStack(Items.f_42469_);
        // Every class is tried against an iron chestplate; only the three light-armour classes
        // refuse it, and the class id labels any failing assertion.
        for (PlayerClass playerClass : PlayerClass.values()) {
            PlayerClassState.setSelectedClass(player, playerClass);
            boolean light = playerClass == PlayerClass.MAGE || playerClass == PlayerClass.ROGUE || playerClass == PlayerClass.WARLOCK;
            assertEquals(!light, PlayerClassState.canWearArmor(player, ironChestplate), playerClass.id());
        }
        PlayerClassState.setSelectedClass(player, PlayerClass.ROGUE);
        // Heavy from defence 2 on the head and feet, 6 on the chest, 5 on the legs.
        assertFalse(PlayerClassState.canWearArmor(player, new ItemStack(Items.f_42464_)));
        assertTrue(PlayerClassState.canWearArmor(player, new ItemStack(Items.f_42407_)));
        assertTrue(PlayerClassState.canWearArmor(player, new ItemStack(Items.f_42477_)));
        assertFalse(PlayerClassState.canWearArmor(player, new ItemStack(Items.f_42470_)));
        assertTrue(PlayerClassState.canWearArmor(player, new ItemStack(Items.f_42466_)));
        assertFalse(PlayerClassState.canWearArmor(player, new ItemStack(Items.f_42471_)));
        assertTrue(PlayerClassState.canWearArmor(player, new ItemStack(Items.f_42463_)));
        // A Lightweight stack of f_42481_ also passes the rogue's check.
        assertTrue(PlayerClassState.canWearArmor(player, lightweight(Items.f_42481_)));
        assertTrue(PlayerClassState.canWearArmor(player, new ItemStack(Items.f_42383_)));
    }

    @Test
    void classAttributeModifiersFollowTheClass() throws Exception {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "rogue", 1);
        // A base value of 1.0 for f_22282_ lets the fighter checks below see it taken to 0.0 and
        // back.
        player.m_21051_(Attributes.f_22282_).setBaseValue(1.0D);
        player.m_8061_(EquipmentSlot.CHEST, new ItemStack(Items.f_42477_));
        player.m_8061_(EquipmentSlot.LEGS, new ItemStack(Items.f_42466_));
        host.tick(1);
        // As a rogue with two pieces on, f_22279_ reads 0.12; taking off the leggings brings it
        // down to 0.1.
        assertEquals(0.12D, player.m_21133_(Attributes.f_22279_), 1.0E-9D);
        assertEquals(9.0D, player.m_21133_(Attributes.f_22284_));
        player.m_8061_(EquipmentSlot.LEGS, ItemStack.f_41583_);
        host.tick(1);
        assertEquals(0.1D, player.m_21133_(Attributes.f_22279_), 1.0E-9D);

        // A class switch by command applies at once, with no tick: with the same armour worn,
        // f_22284_ reads 1.0 for a druid and 9.0 for a paladin.
        host.command(player, "lanvalia setclass druid");
        assertEquals(1.0D, player.m_21133_(Attributes.f_22284_));
        host.command(player, "lanvalia setclass paladin");
        assertEquals(9.0D, player.m_21133_(Attributes.f_22284_));

        host.command(player, "lanvalia setclass fighter");
        assertEquals(1.0D, player.m_21133_(Attributes.f_22282_));
        // For a fighter, m_21153_(8.0F) takes f_22282_ from 1.0 to 0.0 after a tick, and
        // m_21153_(20.0F) brings it back.
        player.m_21153_(8.0F);
        host.tick(1);
        assertEquals(0.0D, player.m_21133_(Attributes.f_22282_));
        player.m_21153_(20.0F);
        host.tick(1);
        assertEquals(1.0D, player.m_21133_(Attributes.f_22282_));
        assertEquals(5.0D, player.m_21133_(Attributes.f_22284_));
    }
}

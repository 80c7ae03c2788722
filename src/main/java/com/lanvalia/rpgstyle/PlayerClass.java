/*
 * Lists the selectable player classes, each with a string id, an icon item and translation keys
 * for its passive lines. Display text is built from the id as translatable components. fromId maps
 * stored ids back to constants and falls back to CLASSLESS. A few predicates group classes for
 * rules applied elsewhere.
 */
package com.lanvalia.rpgstyle;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public enum PlayerClass {
    /**
     * CLASSLESS has an empty icon and no passive lines. It is also the fallback returned by
     * fromId.
     */
    CLASSLESS("classless", ItemStack.f_41583_, List.of()),
    ALCHEMIST("alchemist", new ItemStack(Items.f_42543_), List.of(
            "screen.lanvalia.passive.alchemist.positive",
            "screen.lanvalia.passive.alchemist.negative")),
    DRUID("druid", new ItemStack(Items.f_151013_), List.of(
            "screen.lanvalia.passive.druid.positive",
            "screen.lanvalia.passive.druid.negative")),
    FIGHTER("fighter", new ItemStack(Items.f_42383_), List.of(
            "screen.lanvalia.passive.fighter.positive",
            "screen.lanvalia.passive.fighter.negative")),
    HUNTER("hunter", new ItemStack(Items.f_42411_), List.of(
            "screen.lanvalia.passive.hunter.positive",
            "screen.lanvalia.passive.hunter.negative")),
    MAGE("mage", new ItemStack(Items.f_42585_), List.of(
            "screen.lanvalia.passive.mage.positive",
            "screen.lanvalia.passive.mage.negative")),
    PALADIN("paladin", new ItemStack(Items.f_42740_), List.of(
            "screen.lanvalia.passive.paladin.positive",
            "screen.lanvalia.passive.paladin.negative")),
    ROGUE("rogue", new ItemStack(Items.f_42584_), List.of(
            "screen.lanvalia.passive.rogue.positive",
            "screen.lanvalia.passive.rogue.negative")),
    WARLOCK("warlock", new ItemStack(Items.f_41951_), List.of(
            "screen.lanvalia.passive.warlock.positive",
            "screen.lanvalia.passive.warlock.negative"));

    private final String id;
    private final ItemStack icon;
    private final List<String> passiveKeys;

    PlayerClass(String id, ItemStack icon, List<String> passiveKeys) {
        this.id = id;
        this.icon = icon;
        this.passiveKeys = passiveKeys;
    }

    public String id() {
        return id;
    }

    public ItemStack icon() {
        return icon.m_41777_();
    }

    /**
     * The key is formed from the id, so HUNTER yields screen.lanvalia.class.hunter.
     */
    public Component displayName() {
        return Component.m_237115_("screen.lanvalia.class." + id);
    }

    public Component description() {
        return Component.m_237115_("screen.lanvalia.description." + id);
    }

    public List<Component> passiveLines() {
        // Builds one component per key, in declaration order, so CLASSLESS yields an empty list.
        return passiveKeys.stream().map(Component::m_237115_).toList();
    }

    /**
     * Only MAGE, ROGUE and WARLOCK return true.
     */
    public boolean requiresLightArmor() {
        return this == MAGE || this == ROGUE || this == WARLOCK;
    }

    public boolean grantsWarlockKillEnergy() {
        return this == WARLOCK;
    }

    public boolean isPlayable() {
        return this != CLASSLESS;
    }

    /**
     * Does an exact, case-sensitive scan of all constants, so "rogue" gives ROGUE. "Rogue", an
     * unknown id or null all give CLASSLESS.
     */
    public static PlayerClass fromId(String id) {
        for (PlayerClass playerClass : values()) {
            if (playerClass.id.equals(id)) {
                return playerClass;
            }
        }
        return CLASSLESS;
    }
}

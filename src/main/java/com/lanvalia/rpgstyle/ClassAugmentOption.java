/*
 * Immutable value describing one augment choice: its class, subclass id, active-skill slot, id and
 * icon stack. The icon is copied with m_41777_() on the way in and again on every icon() call, so
 * callers can change the stack they receive without touching the stored one. displayName and
 * description build translatable components from one shared key prefix.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class ClassAugmentOption
{
    private final PlayerClass playerClass;
    private final String subclassId;
    private final int activeSkillSlot;
    private final String id;
    private final ItemStack icon;

    public ClassAugmentOption(final PlayerClass playerClass, final String subclassId, final int activeSkillSlot, final String id, final ItemStack icon)
    {
        this.playerClass = playerClass;
        this.subclassId = subclassId;
        this.activeSkillSlot = activeSkillSlot;
        this.id = id;
        // The passed stack is not kept; only the m_41777_() result is stored, and a null icon
        // fails here with a NullPointerException.
        this.icon = icon.m_41777_();
    }

    public PlayerClass playerClass()
    {
        return this.playerClass;
    }

    public String subclassId()
    {
        return this.subclassId;
    }

    public int activeSkillSlot()
    {
        return this.activeSkillSlot;
    }

    public String id()
    {
        return this.id;
    }

    /**
     * Returns a fresh m_41777_() result on each call, never the stored stack itself.
     */
    public ItemStack icon()
    {
        return this.icon.m_41777_();
    }

    public Component displayName()
    {
        return Component.m_237115_(this.keySuffix() + ".name");
    }

    public Component description()
    {
        return Component.m_237115_(this.keySuffix() + ".description");
    }

    /**
     * For subclass biophile and augment burrowing_bush this gives screen.lanvalia.augment. then
     * playerClass.id(), then .biophile.burrowing_bush, with .name or .description appended by the
     * callers.
     */
    private String keySuffix()
    {
        return "screen.lanvalia.augment." + this.playerClass.id() + "." + this.subclassId + "." + this.id;
    }
}

/*
 * Immutable value for one subclass choice: class, id and a copied icon stack. displayName and
 * description each build a translatable key from screen.lanvalia.subclass., playerClass.id(), the
 * subclass id and a .name or .description suffix, matching the augment keys in ClassAugmentOption.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class ClassSubclassOption
{
    private final PlayerClass playerClass;
    private final String id;
    private final ItemStack icon;

    public ClassSubclassOption(final PlayerClass playerClass, final String id, final ItemStack icon)
    {
        this.playerClass = playerClass;
        this.id = id;
        // Keeps only the m_41777_() result, so later changes to the caller's stack do not reach
        // the stored icon.
        this.icon = icon.m_41777_();
    }

    public PlayerClass playerClass()
    {
        return this.playerClass;
    }

    public String id()
    {
        return this.id;
    }

    /**
     * A new m_41777_() result on every call keeps the stored icon unchanged by callers.
     */
    public ItemStack icon()
    {
        return this.icon.m_41777_();
    }

    public Component displayName()
    {
        return Component.m_237115_("screen.lanvalia.subclass." + this.playerClass.id() + "." + this.id + ".name");
    }

    public Component description()
    {
        return Component.m_237115_("screen.lanvalia.subclass." + this.playerClass.id() + "." + this.id + ".description");
    }
}

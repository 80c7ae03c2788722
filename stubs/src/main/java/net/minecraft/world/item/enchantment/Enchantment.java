// Stand-in for Minecraft 1.20.1's Enchantment: an enchantment type with its rarity, category, slots, levels and costs.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Enchantment {
    private final Rarity rarity;
    private final EnchantmentCategory category;
    private final EquipmentSlot[] slots;

    protected Enchantment(Rarity rarity, EnchantmentCategory category, EquipmentSlot[] slots) {
        this.rarity = rarity;
        this.category = category;
        this.slots = slots.clone();
    }

    /** Lowest enchanting cost for the level. */
    public int m_6183_(int level) {
        return 1 + level * 10;
    }

    /** Highest enchanting cost for the level. */
    public int m_6175_(int level) {
        return m_6183_(level) + 5;
    }

    public int m_6586_() {
        return 1;
    }

    public boolean m_6081_(ItemStack stack) {
        return category.canEnchant(stack.m_41720_());
    }

    /** Whether villagers can offer it. */
    public boolean m_6594_() {
        return true;
    }

    /** Whether it can come from the enchanting table and random loot. */
    public boolean m_6592_() {
        return true;
    }

    public enum Rarity {
        COMMON,
        UNCOMMON,
        RARE,
        VERY_RARE
    }
}

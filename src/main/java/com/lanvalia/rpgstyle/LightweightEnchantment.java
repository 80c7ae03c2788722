/*
 * Defines an uncommon armour enchantment for the four armour slots. Its overrides return fixed
 * values that ignore the level argument, and they narrow the applicable items.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public final class LightweightEnchantment extends Enchantment {
    public LightweightEnchantment() {
        super(Rarity.UNCOMMON, EnchantmentCategory.ARMOR, new EquipmentSlot[]{
                EquipmentSlot.HEAD,
                EquipmentSlot.CHEST,
                EquipmentSlot.LEGS,
                EquipmentSlot.FEET
        });
    }

    @Override
    public int m_6183_(int level) {
        return 8;
    }

    @Override
    public int m_6175_(int level) {
        return 28;
    }

    @Override
    public int m_6586_() {
        return 1;
    }

    /**
     * Both conditions must hold: the item must be an ArmorItem, and the superclass check must also
     * accept the stack.
     */
    @Override
    public boolean m_6081_(ItemStack stack) {
        return stack.m_41720_() instanceof ArmorItem && super.m_6081_(stack);
    }

    @Override
    public boolean m_6594_() {
        return false;
    }

    @Override
    public boolean m_6592_() {
        return false;
    }
}

// Stand-in for Minecraft 1.20.1's EnchantmentCategory: which items an enchantment can go on.
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;

/**
 * Only two of vanilla's categories exist here: ARMOR and ARMOR_CHEST.
 */
public enum EnchantmentCategory {
    ARMOR(item -> item instanceof ArmorItem),
    ARMOR_CHEST(item -> item instanceof ArmorItem armor && armor.m_40402_() == EquipmentSlot.CHEST);

    private final Predicate<Item> canEnchant;

    EnchantmentCategory(Predicate<Item> canEnchant) {
        this.canEnchant = canEnchant;
    }

    public boolean canEnchant(Item item) {
        return canEnchant.test(item);
    }
}

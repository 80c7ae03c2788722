// Stand-in for Minecraft 1.20.1's Enchantments: the vanilla enchantments the mod names. Their effects are not simulated.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.EquipmentSlot;

public final class Enchantments {
    /** THORNS: chest armour, up to level 3. */
    public static final Enchantment f_44972_ = new Enchantment(Enchantment.Rarity.VERY_RARE, EnchantmentCategory.ARMOR_CHEST,
            new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
        // Only the level cap is kept; the game's Thorns also fits any armour and costs more.
        @Override
        public int m_6586_() {
            return 3;
        }
    };

    private Enchantments() {
    }
}

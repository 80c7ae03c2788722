// Stand-in for Minecraft 1.20.1's ItemSupplier: a projectile that is drawn as the item it gives.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.item.ItemStack;

public interface ItemSupplier {
    // getItem
    ItemStack m_7846_();
}

// Stand-in for Minecraft 1.20.1's player Inventory: 36 slots that take stacks until full.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int SIZE = 36;
    private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(SIZE, ItemStack.f_41583_));

    /** Puts the stack in the first empty slot; false when the inventory is full. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        int slot = items.indexOf(ItemStack.f_41583_);
        for (int i = 0; slot < 0 && i < SIZE; i++) {
            if (items.get(i).m_41619_()) {
                slot = i;
            }
        }
        if (slot < 0) {
            return false;
        }
        // Never merges into a partial stack, unlike Minecraft's inventory.
        items.set(slot, stack);
        return true;
    }

    public ItemStack m_8020_(int slot) {
        return items.get(slot);
    }
}

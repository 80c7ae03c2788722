// Stand-in for Minecraft 1.20.1's ItemStack: a count of one item, with an optional NBT tag and its enchantments
// (kept in a plain map rather than in the tag).
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.common.collect.Multimap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);

    private final Item item;
    private final int count;
    /**
     * Enchantments live here, not under the tag, so the tag shows none of them, unlike the game,
     * which keeps them in the tag.
     */
    private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? Items.f_41852_ : item.m_5456_();
        this.count = count;
    }

    public boolean m_41619_() {
        return item == Items.f_41852_ || count <= 0;
    }

    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    public ItemStack m_41777_() {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.enchantments.putAll(enchantments);
        if (tag != null) {
            copy.tag = tag.m_6426_();
        }
        return copy;
    }

    /** The item's attribute modifiers for the slot (an empty stack has none). */
    public Multimap<Attribute, AttributeModifier> m_41638_(EquipmentSlot slot) {
        return m_41720_().getDefaultAttributeModifiers(slot);
    }

    public CompoundTag m_41784_() {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    public void m_41700_(String key, Tag value) {
        m_41784_().m_128365_(key, value);
    }

    /** Sets the enchantment's level on this stack; a level of 0 or less removes it. */
    public void enchant(Enchantment enchantment, int level) {
        if (level > 0) {
            enchantments.put(enchantment, level);
        } else {
            enchantments.remove(enchantment);
        }
    }

    public int getEnchantmentLevel(Enchantment enchantment) {
        return m_41619_() ? 0 : enchantments.getOrDefault(enchantment, 0);
    }

    @Override
    public String toString() {
        return (m_41619_() ? 0 : count) + " " + m_41720_();
    }
}

// Stand-in for Minecraft 1.20.1's ArmorItem: a wearable piece of a material that gives armour in its slot.
package net.minecraft.world.item;

import java.util.UUID;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Armour pieces that grant only the armour attribute in their own slot, where Minecraft also adds
 * toughness and, for netherite, knockback resistance, and gives each piece durability.
 */
public class ArmorItem extends Item {
    private final ArmorMaterials material;
    private final Type type;

    public ArmorItem(ArmorMaterials material, Type type, Properties properties) {
        super(properties.m_41487_(1));
        this.material = material;
        this.type = type;
    }

    public ArmorMaterials m_40401_() {
        return material;
    }

    public EquipmentSlot m_40402_() {
        return type.slot;
    }

    public int m_40404_() {
        return material.getDefenseForType(type);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getDefaultAttributeModifiers(EquipmentSlot slot) {
        if (slot != type.slot) {
            return ImmutableMultimap.of();
        }
        return ImmutableMultimap.of(Attributes.f_22284_,
                new AttributeModifier(type.modifierId, "Armor modifier", m_40404_(), AttributeModifier.Operation.ADDITION));
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD),
        CHESTPLATE(EquipmentSlot.CHEST),
        LEGGINGS(EquipmentSlot.LEGS),
        BOOTS(EquipmentSlot.FEET);

        private final EquipmentSlot slot;
        // One fixed id per slot, so pieces in different slots add up on the wearer.
        private final UUID modifierId;

        Type(EquipmentSlot slot) {
            this.slot = slot;
            this.modifierId = UUID.nameUUIDFromBytes(("armor " + name()).getBytes());
        }
    }
}

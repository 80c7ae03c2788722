/*
 * Harmful effect whose only behavior is an attribute modifier that holds while it is active.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class EntangledEffect extends MobEffect {
    private static final String ENTANGLED_MOVEMENT_UUID = "7aa77c10-23af-4a6a-a6da-bdb8dab7f9e4";

    public EntangledEffect() {
        super(MobEffectCategory.HARMFUL, 0x2F6B2F);
        // MULTIPLY_TOTAL with -1.0 multiplies the final f_22279_ value by 1 + (-1) = 0.
        m_19472_(Attributes.f_22279_, ENTANGLED_MOVEMENT_UUID, -1.0,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
    }
}

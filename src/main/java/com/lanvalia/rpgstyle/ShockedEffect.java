/*
 * Declares a harmful mob effect whose constructor passes an attribute, a fixed id, -1.0 and
 * MULTIPLY_TOTAL to m_19472_. Under MULTIPLY_TOTAL, an amount of -1.0 multiplies the attribute's
 * total by 1 + (-1.0) = 0.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class ShockedEffect extends MobEffect {
    private static final String SHOCKED_MOVEMENT_UUID = "87c8df18-a518-4fcc-a562-ffba240dad40";

    public ShockedEffect() {
        super(MobEffectCategory.HARMFUL, 0xF1E15E);
        m_19472_(
            Attributes.f_22279_,
            SHOCKED_MOVEMENT_UUID,
            -1.0D,
            AttributeModifier.Operation.MULTIPLY_TOTAL
        );
    }
}

/*
 * Beneficial effect with color 0xCFD7E6 whose constructor registers one attribute modifier: a flat
 * 0.4 addition keyed by a fixed UUID string.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class PreciseEffect extends MobEffect {
    private static final String PRECISE_ATTACK_SPEED_UUID = "0e71ec8f-9de8-4a42-b00d-e8af9dbdcbf5";

    public PreciseEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xCFD7E6);
        // ADDITION adds the 0.4 directly to the attribute rather than scaling it.
        m_19472_(
                Attributes.f_22283_,
                PRECISE_ATTACK_SPEED_UUID,
                0.4D,
                AttributeModifier.Operation.ADDITION
        );
    }
}

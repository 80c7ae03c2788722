/*
 * Beneficial effect that raises the f_22281_ attribute through a modifier held while it is active.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class FuryEffect extends MobEffect {
    private static final String FURY_ATTACK_DAMAGE_UUID = "7d2c0bdc-2bc6-4f65-bb07-13f33e575fc6";

    public FuryEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xB53A1C);
        // A 0.25 MULTIPLY_TOTAL modifier scales the final value by 1.25, so 8 becomes 10.
        m_19472_(Attributes.f_22281_, FURY_ATTACK_DAMAGE_UUID, 0.25D,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
    }
}

/*
 * A beneficial effect that adds two attribute modifiers while active. The first attribute is
 * multiplied by (1 + -1.0), which at amplifier 0 brings its total to zero; the second gains 1.0.
 * The fixed UUID strings identify each modifier.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class StoneboundEffect extends MobEffect {
	public StoneboundEffect() {
		super(MobEffectCategory.BENEFICIAL, 0x926039);
		this.m_19472_(Attributes.f_22279_, "bcaa9ad9-3b52-44b6-ae1b-b73c1355ef93",
				-1.0D, AttributeModifier.Operation.MULTIPLY_TOTAL);
		this.m_19472_(Attributes.f_22278_, "2b7b3ef3-c366-4b51-b74d-65414b6cfccd",
				1.0D, AttributeModifier.Operation.ADDITION);
	}
}

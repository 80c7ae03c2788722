package com.lanvalia.rpgstyle;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Harmful effect that stops movement. Its fixed UUID makes a reapplied modifier replace the old
 * one rather than stack.
 */
public final class DazedEffect extends MobEffect {
	private static final String DAZED_MOVEMENT_UUID = "d2a2fa18-89a7-44c6-9f52-2b6c9096dc62";

	public DazedEffect() {
		super(MobEffectCategory.HARMFUL, 0xC9D26B);
		// Multiply-total by -1.0 scales speed by 1 + (-1.0) = 0. A base of 0.3 becomes 0.
		this.m_19472_(
			Attributes.f_22279_,
			DAZED_MOVEMENT_UUID,
			-1.0D,
			AttributeModifier.Operation.MULTIPLY_TOTAL
		);
	}
}

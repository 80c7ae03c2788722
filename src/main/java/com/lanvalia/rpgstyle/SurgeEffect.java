/*
 * A beneficial effect whose only behavior is one additive attribute modifier keyed by
 * SURGE_ATTACK_SPEED_UUID. The 0.30 amount is scaled by amplifier + 1, so amplifier 1 adds 0.60.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class SurgeEffect extends MobEffect {
	private static final String SURGE_ATTACK_SPEED_UUID = "4f24f6d8-28d8-4e3b-a592-585d61b06691";

	public SurgeEffect() {
		super(MobEffectCategory.BENEFICIAL, 0xD8943B);
		this.m_19472_(Attributes.f_22283_, SURGE_ATTACK_SPEED_UUID,
				0.30D, AttributeModifier.Operation.ADDITION);
	}
}

/*
 * A harmful mob effect that defines only its category and tint color and nothing else.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class TargetEffect extends MobEffect {
	public TargetEffect() {
		super(MobEffectCategory.HARMFUL, 0x9B2D30);
	}
}

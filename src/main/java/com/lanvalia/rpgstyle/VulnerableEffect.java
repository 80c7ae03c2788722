/*
 * A harmful mob effect with a tint and no overridden behavior of its own.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class VulnerableEffect extends MobEffect {
	public VulnerableEffect() {
		super(MobEffectCategory.HARMFUL, 0xF0D56A);
	}
}

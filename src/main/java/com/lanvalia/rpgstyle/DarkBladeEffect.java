/*
 * A beneficial mob effect with a fixed colour and no tick, attribute or other behaviour.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class DarkBladeEffect extends MobEffect {
	public DarkBladeEffect() {
		super(MobEffectCategory.BENEFICIAL, 0x29242E);
	}
}

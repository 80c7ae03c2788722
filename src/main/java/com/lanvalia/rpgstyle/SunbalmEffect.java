/*
 * A beneficial mob effect that defines only its category and tint color and nothing else.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class SunbalmEffect extends MobEffect {
	public SunbalmEffect() {
		super(MobEffectCategory.BENEFICIAL, 0xE9DA73);
	}
}

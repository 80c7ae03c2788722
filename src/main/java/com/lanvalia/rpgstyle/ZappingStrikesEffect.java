/*
 * A beneficial mob effect that defines only its category and tint, with no behavior of its own.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class ZappingStrikesEffect extends MobEffect {
	public ZappingStrikesEffect() {
		super(MobEffectCategory.BENEFICIAL, 0x8B3DFF);
	}
}

/*
 * A beneficial mob effect that sets only its category and colour and adds nothing else.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class DarkServantEffect extends MobEffect {
	public DarkServantEffect() {
		super(MobEffectCategory.BENEFICIAL, 0x6B0B0B);
	}
}

/*
 * A beneficial mob effect defined only by its category and colour, adding no behaviour here.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class CloakAndDaggerEffect extends MobEffect {
	public CloakAndDaggerEffect() {
		super(MobEffectCategory.BENEFICIAL, 0x4A4A52);
	}
}

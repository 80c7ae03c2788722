/*
 * Declares a beneficial mob effect with particle colour 0x8F1D2C and no extra behaviour.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class LeechingCutsEffect extends MobEffect {
    public LeechingCutsEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x8F1D2C);
    }
}

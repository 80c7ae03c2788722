/*
 * Harmful status effect that sets only its category and color, with no overrides.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class FrightenedEffect extends MobEffect {
    public FrightenedEffect() {
        super(MobEffectCategory.HARMFUL, 0xA63A3A);
    }
}

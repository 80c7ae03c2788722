/*
 * Harmful status effect that sets only a category and color, with no overrides.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class DoomedEffect extends MobEffect {
    public DoomedEffect() {
        super(MobEffectCategory.HARMFUL, 0x6A2C91);
    }
}

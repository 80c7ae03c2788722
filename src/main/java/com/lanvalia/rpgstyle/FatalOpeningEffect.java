/*
 * Harmful status effect that sets only its category and color, with no overrides.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class FatalOpeningEffect extends MobEffect {
    public FatalOpeningEffect() {
        super(MobEffectCategory.HARMFUL, 0xBC3447);
    }
}

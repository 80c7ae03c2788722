/*
 * Beneficial status effect that sets only a category and color, with no overrides.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class FrenzyEffect extends MobEffect {
    public FrenzyEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xC4472D);
    }
}

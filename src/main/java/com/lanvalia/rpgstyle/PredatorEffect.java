/*
 * Beneficial effect that sets only its category and color, with no behavior of its own.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class PredatorEffect extends MobEffect {
    public PredatorEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xD58B34);
    }
}

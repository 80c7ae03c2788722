/*
 * Harmful effect that sets only its category and color, with no further behavior.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class PreyEffect extends MobEffect {
    public PreyEffect() {
        super(MobEffectCategory.HARMFUL, 0xB85C1D);
    }
}

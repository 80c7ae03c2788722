/*
 * Beneficial status effect that sets only a category and color, with no overrides.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class EvasiveEffect extends MobEffect {
    public EvasiveEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xA7D7D2);
    }
}

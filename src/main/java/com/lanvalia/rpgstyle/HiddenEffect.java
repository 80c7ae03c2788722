/*
 * Beneficial status effect that sets only a category and color, with no overrides.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class HiddenEffect extends MobEffect {
    public HiddenEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x2E2E38);
    }
}

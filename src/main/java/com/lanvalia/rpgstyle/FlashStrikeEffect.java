/*
 * Beneficial status effect that sets only its category and color, with no overrides.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class FlashStrikeEffect extends MobEffect {
    public FlashStrikeEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xF5EBC4);
    }
}

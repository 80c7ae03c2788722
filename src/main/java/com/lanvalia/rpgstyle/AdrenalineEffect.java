/*
 * Declares a beneficial mob effect with a fixed colour and no behaviour of its own.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class AdrenalineEffect extends MobEffect {
    public AdrenalineEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xD94A3A);
    }
}

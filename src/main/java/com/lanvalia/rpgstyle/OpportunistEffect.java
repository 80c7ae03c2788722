/*
 * Declares a beneficial mob effect with particle colour 0xD5BA6A and no extra behaviour.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class OpportunistEffect extends MobEffect {
    public OpportunistEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xD5BA6A);
    }
}

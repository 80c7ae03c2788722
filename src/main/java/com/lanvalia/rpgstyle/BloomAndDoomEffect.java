/*
 * Declares a beneficial mob effect tinted 0xD86B8F that adds nothing beyond the base MobEffect.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class BloomAndDoomEffect extends MobEffect
{
    public BloomAndDoomEffect()
    {
        super(MobEffectCategory.BENEFICIAL, 0xD86B8F);
    }

}

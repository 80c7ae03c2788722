/*
 * Declares a beneficial mob effect tinted 0xB66E43 that overrides no MobEffect behaviour.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class BrutalFollowUpEffect extends MobEffect
{
    public BrutalFollowUpEffect()
    {
        super(MobEffectCategory.BENEFICIAL, 0xB66E43);
    }
}

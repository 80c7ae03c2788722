/*
 * Declares a beneficial mob effect and a static helper that damage handling can call to decide
 * whether its holder dodges a hit. A dodge is rolled only against damage caused by a living entity
 * or dealt directly by a projectile.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;

public final class InsightEffect extends MobEffect {
    public InsightEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xC9D98D);
    }

    public static boolean tryDodge(LivingEntity entity, DamageSource source) {
        MobEffectInstance effect = entity.m_21124_(LanvaLiaMod.INSIGHT.get());
        // Damage in the DamageTypeTags.f_268738_ tag is never dodged.
        if (effect == null || source.m_269533_(DamageTypeTags.f_268738_)) {
            return false;
        }

        if (!(source.m_7639_() instanceof LivingEntity) && !(source.m_7640_() instanceof Projectile)) {
            return false;
        }

        // Each amplifier step adds 25%, capped at two steps: amplifier 0 gives 25%, and amplifier
        // 1 or higher gives 50%.
        float chance = 0.25f * Math.min(2, effect.m_19564_() + 1);
        return entity.m_217043_().m_188501_() < chance;
    }
}

// Stand-in for Minecraft 1.20.1's DamageTypeTags: the damage type tags that the mod and the
// stand-in's LivingEntity test. The damage types of each tag are added (TagKey.add) where the
// damage types are defined.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/**
 * Filled by add, not data packs.
 */
public final class DamageTypeTags {
    // bypasses_armor
    public static final TagKey<DamageType> f_268490_ = TagKey.m_203882_(Registries.f_268580_,
            ResourceLocation.fromNamespaceAndPath("minecraft", "bypasses_armor"));
    // bypasses_invulnerability
    public static final TagKey<DamageType> f_268738_ = TagKey.m_203882_(Registries.f_268580_,
            ResourceLocation.fromNamespaceAndPath("minecraft", "bypasses_invulnerability"));

    private DamageTypeTags() {
    }
}

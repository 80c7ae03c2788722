// Stand-in for Minecraft 1.20.1's DamageTypes: the keys of the vanilla damage types the mod names. Meanings are
// read from the mod's use; f_268433_ and f_268425_ are the best guesses.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DamageTypes {
    /** FALL */
    public static final ResourceKey<DamageType> f_268671_ = key("fall");
    /** GENERIC (guessed) */
    public static final ResourceKey<DamageType> f_268433_ = key("generic");
    /** MOB_PROJECTILE (guessed) */
    public static final ResourceKey<DamageType> f_268425_ = key("mob_projectile");
    /** PLAYER_ATTACK */
    public static final ResourceKey<DamageType> f_268464_ = key("player_attack");
    /** THORNS */
    public static final ResourceKey<DamageType> f_268440_ = key("thorns");

    private DamageTypes() {
    }

    static ResourceKey<DamageType> key(String name) {
        return ResourceKey.m_135785_(Registries.f_268580_, ResourceLocation.fromNamespaceAndPath("minecraft", name));
    }
}

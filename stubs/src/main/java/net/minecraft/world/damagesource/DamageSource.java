// Stand-in for Minecraft 1.20.1's DamageSource: one hit's damage type, the entity that caused it and the entity
// that delivered it (the same for a melee hit; a projectile and its shooter otherwise).
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final ResourceKey<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(ResourceKey<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    /** The entity responsible (the attacker or shooter), or null. */
    public Entity m_7639_() {
        return causingEntity;
    }

    /** The entity that delivered the hit (the attacker or its projectile), or null. */
    public Entity m_7640_() {
        return directEntity;
    }

    public boolean m_276093_(ResourceKey<DamageType> key) {
        return type.equals(key);
    }

    /** Damage-type tags hold the keys of their damage types. */
    public boolean m_269533_(TagKey<DamageType> tag) {
        return tag.contains(type);
    }

    @Override
    public String toString() {
        // Shows the key's location here; Minecraft shows the type's message id.
        return "DamageSource (" + type.m_135782_() + ")";
    }
}

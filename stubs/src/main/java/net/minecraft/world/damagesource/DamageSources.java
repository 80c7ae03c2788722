// Stand-in for Minecraft 1.20.1's DamageSources: makes the damage sources of common kinds of hit;
// magic of both kinds bypasses armour.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private static final ResourceKey<DamageType> MAGIC = DamageTypes.key("magic");
    private static final ResourceKey<DamageType> INDIRECT_MAGIC = DamageTypes.key("indirect_magic");
    private static final ResourceKey<DamageType> MOB_ATTACK = DamageTypes.key("mob_attack");
    private static final ResourceKey<DamageType> EXPLOSION = DamageTypes.key("explosion");
    private static final ResourceKey<DamageType> PLAYER_EXPLOSION = DamageTypes.key("player_explosion");

    static {
        DamageTypeTags.f_268490_.add(MAGIC);
        DamageTypeTags.f_268490_.add(INDIRECT_MAGIC);
    }

    public DamageSources() {
    }

    /** Magic damage with no entity behind it. */
    public DamageSource m_269425_() {
        return new DamageSource(MAGIC, null, null);
    }

    /** A player's melee hit. */
    public DamageSource m_269075_(Player player) {
        return new DamageSource(DamageTypes.f_268464_, player, player);
    }

    /** Magic delivered by one entity on behalf of another (which may be null). */
    public DamageSource m_269104_(Entity source, Entity indirectEntity) {
        return new DamageSource(INDIRECT_MAGIC, source, indirectEntity);
    }

    /** A mob's melee hit. */
    public DamageSource m_269333_(LivingEntity mob) {
        return new DamageSource(MOB_ATTACK, mob, mob);
    }

    /** An explosion set off by source on behalf of indirectEntity; a player's explosion has its own type. */
    public DamageSource m_269036_(Entity source, Entity indirectEntity) {
        return new DamageSource(indirectEntity instanceof Player ? PLAYER_EXPLOSION : EXPLOSION, source, indirectEntity);
    }
}

/*
 * Roots an Ensnared entity in place horizontally once its health is at or below 50, while still
 * letting it fall. enforceMovement is called each tick: it zeroes horizontal motion and stops mob
 * pathing, and on the server it adds a speed modifier and pulls the entity back to an X/Z anchor
 * kept in persistent data. clearState removes the anchor keys and the modifier, and runs whenever
 * the entity stops meeting the conditions.
 */
package com.lanvalia.rpgstyle;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public final class EnsnaredEffect extends MobEffect {
    /**
     * The fixed UUID lets the root modifier be found and removed again; the anchor keeps only X, Z
     * and dimension, so Y stays free.
     */
    private static final UUID ROOT_SPEED_MODIFIER = UUID.fromString("89f39f1b-0210-4fc3-8550-a3bcdcb71ed1");
    private static final String ANCHOR_X = "LanvaLiaEnsnaredAnchorX";
    private static final String ANCHOR_Z = "LanvaLiaEnsnaredAnchorZ";
    private static final String ANCHOR_LEVEL = "LanvaLiaEnsnaredAnchorLevel";

    public EnsnaredEffect() {
        super(MobEffectCategory.HARMFUL, 0x33B340);
    }

    public static boolean isImmobilized(LivingEntity entity) {
        // An entity with the effect but above 50 health is left free to move.
        return entity.m_6084_() && entity.m_21223_() <= 50.0F
                && entity.m_21023_(LanvaLiaMod.ENSNARED.get());
    }

    public static void enforceMovement(LivingEntity entity) {
        if (!isImmobilized(entity)) {
            clearState(entity);
            return;
        }

        Vec3 motion = entity.m_20184_();
        // Horizontal motion is zeroed and upward motion is dropped, so a jump of 0.4 becomes 0
        // while a fall speed of -0.5 is kept.
        entity.m_20334_(0.0D, Math.min(0.0D, motion.f_82480_), 0.0D);
        entity.m_6858_(false);
        entity.m_6862_(false);
        if (entity instanceof Mob mob) {
            mob.m_21573_().m_26573_();
        }

        if (entity.m_9236_().m_5776_()) {
            return;
        }
        // The root depends on health, so the modifier is added by hand here instead of being
        // attached to the effect; the lookup keeps the same UUID from being added again on later
        // ticks.
        AttributeInstance speed = entity.m_21051_(Attributes.f_22279_);
        if (speed != null && speed.m_22111_(ROOT_SPEED_MODIFIER) == null) {
            speed.m_22118_(new AttributeModifier(ROOT_SPEED_MODIFIER, "lanvalia_ensnared_root",
                    -1.0D, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }

        CompoundTag persistentData = entity.getPersistentData();
        String dimensionId = entity.m_9236_().m_46472_().m_135782_().toString();
        // The anchor is taken on the first server tick and taken again after a dimension change.
        if (!persistentData.m_128441_(ANCHOR_X) || !dimensionId.equals(persistentData.m_128461_(ANCHOR_LEVEL))) {
            persistentData.m_128347_(ANCHOR_X, entity.m_20185_());
            persistentData.m_128347_(ANCHOR_Z, entity.m_20189_());
            persistentData.m_128359_(ANCHOR_LEVEL, dimensionId);
        }
        double anchorX = persistentData.m_128459_(ANCHOR_X);
        double anchorZ = persistentData.m_128459_(ANCHOR_Z);
        // Being within 0.001 blocks on both axes counts as in place; otherwise the entity is moved
        // back to the anchor at its current Y.
        if (Math.abs(entity.m_20185_() - anchorX) <= 0.001D && Math.abs(entity.m_20189_() - anchorZ) <= 0.001D) {
            return;
        }
        if (entity instanceof ServerPlayer serverPlayer) {
            serverPlayer.m_6021_(anchorX, entity.m_20186_(), anchorZ);
        } else {
            entity.m_6034_(anchorX, entity.m_20186_(), anchorZ);
        }
    }

    public static void clearState(LivingEntity entity) {
        if (entity.m_9236_().m_5776_()) {
            return;
        }
        CompoundTag persistentData = entity.getPersistentData();
        persistentData.m_128473_(ANCHOR_X);
        persistentData.m_128473_(ANCHOR_Z);
        persistentData.m_128473_(ANCHOR_LEVEL);
        AttributeInstance speed = entity.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            speed.m_22120_(ROOT_SPEED_MODIFIER);
        }
    }
}

/*
 * Runs two HUNTER passives that depend on armor. A 25% MULTIPLY_TOTAL bonus on f_22279_ applies
 * while the player wears full lightweight armor and m_21223_ is at most half of m_21233_. Each
 * damage event gives a 100-tick f_19597_ effect while the player wears full heavy armor with no
 * lightweight piece. tickPlayer keeps the bonus in sync, onDamaged handles the heavy-armor case
 * and clearPlayer drops the bonus.
 */
package com.lanvalia.rpgstyle;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class HunterInnatePassiveSystem {
    /**
     * The fixed id lets tickPlayer test for, add and remove the same modifier across calls, so it
     * is never stacked.
     */
    private static final UUID SPEED_MODIFIER = UUID.fromString("aa2a3251-4c8a-47c4-aab9-e23926a3cf8d");

    private HunterInnatePassiveSystem() {
    }

    private static boolean isHunter(ServerPlayer player) {
        return player.m_6084_() && !player.m_5833_() && PlayerClassState.getSelectedClass(player) == PlayerClass.HUNTER;
    }

    public static void tickPlayer(ServerPlayer player) {
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed == null) {
            return;
        }
        boolean shouldHaveSpeed = isHunter(player)
                && player.m_21223_() <= player.m_21233_() * 0.5
                && PlayerClassState.isWearingFullLightweightArmor(player);
        // The attribute changes only when the state flips. For example, with m_21233_ at 20, an
        // m_21223_ of 10 qualifies and 10.5 does not.
        if (shouldHaveSpeed && speed.m_22111_(SPEED_MODIFIER) == null) {
            speed.m_22118_(new AttributeModifier(
                    SPEED_MODIFIER,
                    "lanvalia_hunter_innate_speed",
                    0.25,
                    AttributeModifier.Operation.MULTIPLY_TOTAL
            ));
        } else if (!shouldHaveSpeed && speed.m_22111_(SPEED_MODIFIER) != null) {
            speed.m_22120_(SPEED_MODIFIER);
        }
    }

    public static void onDamaged(ServerPlayer player) {
        if (isHunter(player)
                && PlayerClassState.isWearingFullHeavyArmor(player)
                && !PlayerClassState.hasLightweightArmorPiece(player)) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 0));
        }
    }

    public static void clearPlayer(ServerPlayer player) {
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            speed.m_22120_(SPEED_MODIFIER);
        }
    }
}

/*
 * Harmful Hostage marker plus a death hook for the Hunter bloodhound subclass. onDeath finds the
 * player credited with the kill and checks isAugmentActive. It then heals that player if another
 * Hostage-marked entity is nearby, and costs them 15 energy when the victim itself was marked.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public final class HostageEffect extends MobEffect {
    public HostageEffect() {
        super(MobEffectCategory.HARMFUL, 0xB68E48);
    }

    public static boolean isAugmentActive(ServerPlayer player) {
        // Requires a living, non-spectator Hunter at or above the subclass unlock level, with the
        // "bloodhound" subclass and augment 3 active.
        return player.m_6084_() && !player.m_5833_()
                && PlayerClassState.getSelectedClass(player) == PlayerClass.HUNTER
                && PlayerClassState.getClassLevel(player) >= PlayerClassState.SUBCLASS_UNLOCK_LEVEL
                && "bloodhound".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.HUNTER, 3);
    }

    public static void onDeath(LivingEntity victim, DamageSource source) {
        // A player in the damage source takes priority; otherwise the kill credit comes from the
        // victim's m_21232_.
        LivingEntity credited = source.m_7639_() instanceof ServerPlayer player
                ? player
                : victim.m_21232_();
        if (!(credited instanceof ServerPlayer bloodhound) || bloodhound == victim
                || !isAugmentActive(bloodhound)) {
            return;
        }

        // Heals 2 when any other living, non-spectator entity within 12 blocks (squared distance
        // 144 = 12 * 12) has Hostage.
        if (!bloodhound.m_9236_().m_6443_(LivingEntity.class, bloodhound.m_20191_().m_82400_(12.0D),
                entity -> entity != victim && entity != bloodhound && entity.m_6084_() && !entity.m_5833_()
                        && entity.m_21023_(LanvaLiaMod.HOSTAGE.get())
                        && entity.m_20280_(bloodhound) <= 144.0D).isEmpty()) {
            bloodhound.m_5634_(2.0F);
        }
        if (victim.m_21023_(LanvaLiaMod.HOSTAGE.get())) {
            // Energy drops by 15, for example from 40 to 25; any floor on the value is left to
            // setCurrentEnergy.
            PlayerClassState.setCurrentEnergy(bloodhound, PlayerClassState.getCurrentEnergy(bloodhound) - 15);
        }
    }
}

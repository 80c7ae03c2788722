/*
 * Turns class UI actions and skill keys into either a new screen on the Minecraft client or a
 * packet sent through ModNetwork. The screen openers read ClientPlayerState to choose what to
 * show. useActiveSkill may also write predicted flags into ClientPlayerState and call
 * ClientCombatCompat before it sends, so local state changes without waiting for the server. The
 * remaining methods each build one packet from their argument and send it.
 */
package com.lanvalia.rpgstyle.client;

import com.lanvalia.rpgstyle.PlayerClass;
import com.lanvalia.rpgstyle.network.ModNetwork;
import com.lanvalia.rpgstyle.network.SelectClassPacket;
import com.lanvalia.rpgstyle.network.SelectClassSubclassPacket;
import com.lanvalia.rpgstyle.network.SpendClassXpPacket;
import com.lanvalia.rpgstyle.network.ToggleClassAugmentPacket;
import com.lanvalia.rpgstyle.network.UseActiveSkillPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public final class ClientHooks {
    /**
     * Zero-based like the key index in ClientKeybinds, so slot 4 is the fifth skill key.
     */
    private static final int FIGHTER_RIPOSTE_SKILL_SLOT = 4;

    private ClientHooks() {
    }

    public static void openClassSelectionScreen() {
        Minecraft.m_91087_().m_91152_(new ClassSelectionScreen());
    }

    public static void openClassInfoScreen() {
        // Falls back to class selection whenever the synced class is not playable.
        Minecraft.m_91087_().m_91152_(ClientPlayerState.getSelectedClass().isPlayable()
                ? new ClassInfoScreen()
                : new ClassSelectionScreen());
    }

    public static void openSubclassSelectionScreen() {
        Minecraft.m_91087_().m_91152_(new SubclassSelectionScreen());
    }

    public static void selectClass(PlayerClass playerClass) {
        ModNetwork.sendToServer(new SelectClassPacket(playerClass.id()));
    }

    public static void spendClassXp(boolean spendAll) {
        ModNetwork.sendToServer(new SpendClassXpPacket(spendAll
                ? SpendClassXpPacket.Action.SPEND_ALL
                : SpendClassXpPacket.Action.SPEND_ONE));
    }

    public static void levelUpClass() {
        ModNetwork.sendToServer(new SpendClassXpPacket(SpendClassXpPacket.Action.LEVEL_UP));
    }

    public static void selectSubclass(String subclassId) {
        ModNetwork.sendToServer(new SelectClassSubclassPacket(subclassId));
    }

    public static void toggleAugment(int skillSlot) {
        ModNetwork.sendToServer(new ToggleClassAugmentPacket(skillSlot));
    }

    public static void useActiveSkill(int skillSlot) {
        // Hunter evade is predicted only when all of these hold: slot 4, level 8 or more, at least
        // 20 energy, a ready cooldown and no running tripwire placement. A failed check skips only
        // this block, because the packet at the end is always sent.
        if (ClientPlayerState.getSelectedClass() == PlayerClass.HUNTER
                && skillSlot == 4
                && ClientPlayerState.getClassLevel() >= 8
                && ClientPlayerState.getCurrentEnergy() >= 20
                && ClientPlayerState.getActiveSkillCooldown(4) == 0
                && !ClientPlayerState.isTripwirePlacementActive()) {
            ClientPlayerState.predictHunterEvadeActivation();
            ClientCombatCompat.suppressAttackAndUse(Minecraft.m_91087_());
        }

        // Tripwire placement also needs the client's current hit result to be a block hit. Its
        // prediction sets 140 ticks, and while those ticks last both Hunter predictions are
        // skipped.
        if (ClientPlayerState.getSelectedClass() == PlayerClass.HUNTER
                && skillSlot == 0
                && !ClientPlayerState.isTripwirePlacementActive()
                && ClientPlayerState.getCurrentEnergy() >= 20
                && ClientPlayerState.getActiveSkillCooldown(0) == 0
                && Minecraft.m_91087_().f_91077_ instanceof BlockHitResult hitResult
                && hitResult.m_6662_() == HitResult.Type.BLOCK) {
            ClientPlayerState.predictTripwirePlacement();
            ClientCombatCompat.suppressAttackAndUse(Minecraft.m_91087_());
        }

        // The riposte is predicted with no energy, level or cooldown check, and only
        // ClientCombatCompat.suppressAttack is called here, not the attack-and-use variant.
        if (ClientPlayerState.getSelectedClass() == PlayerClass.FIGHTER
                && skillSlot == FIGHTER_RIPOSTE_SKILL_SLOT) {
            ClientPlayerState.predictFighterRiposteActivation();
            ClientCombatCompat.suppressAttack(Minecraft.m_91087_());
        }

        ModNetwork.sendToServer(new UseActiveSkillPacket(skillSlot));
    }
}

/*
 * Snapshots a server player's whole class state into one message and applies it on the client
 * through ClientPlayerState.update. forPlayer gathers the values from PlayerClassState and the
 * per-class ability systems. encode writes them in declaration order, and decode reads them back
 * in that same order. handle passes them on, resolving the class id through PlayerClass.fromId.
 * The server handlers in this package send it after processing a request, so the client's copy is
 * replaced wholesale rather than patched field by field.
 */
package com.lanvalia.rpgstyle.network;

import com.lanvalia.rpgstyle.AlchemistAbilitySystem;
import com.lanvalia.rpgstyle.ClassAbilitySystem;
import com.lanvalia.rpgstyle.HunterEvadeAbilitySystem;
import com.lanvalia.rpgstyle.HunterObservantPassiveSystem;
import com.lanvalia.rpgstyle.HunterTripwireAbilitySystem;
import com.lanvalia.rpgstyle.PlayerClass;
import com.lanvalia.rpgstyle.PlayerClassState;
import com.lanvalia.rpgstyle.RogueFlashStepAbilitySystem;
import com.lanvalia.rpgstyle.client.ClientPlayerState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * The wire layout is two strings, seven ints, two booleans, an int, a string, two ints, a boolean,
 * an int, a boolean, then ACTIVE_SKILL_COUNT cooldown ints. encode and decode must agree on it
 * exactly, because nothing on the wire names the fields.
 */
public record SyncPlayerClassStatePacket(
        String classId,
        String subclassId,
        int activeAugmentMask,
        int currentEnergy,
        int maxEnergy,
        int regenInterval,
        int classLevel,
        int classXpProgress,
        int nextLevelCost,
        boolean fighterDefensiveStanceActive,
        boolean fighterRiposteActive,
        int hiddenObscurityOrdinal,
        String alchemistSolutionId,
        int flashStepCharges,
        int tripwirePlacementTicks,
        boolean hunterObserving,
        int hunterObservationProgress,
        boolean hunterEvadeActive,
        int[] activeSkillCooldowns
) {
    /**
     * Every value is read live from the server-side systems when this is called, so the packet
     * must be built after the change it is meant to report. The class and alchemist solution are
     * sent by id, and the obscurity by enum ordinal.
     */
    public static SyncPlayerClassStatePacket forPlayer(ServerPlayer player) {
        return new SyncPlayerClassStatePacket(
                PlayerClassState.getSelectedClass(player).id(),
                PlayerClassState.getSelectedSubclassId(player),
                PlayerClassState.getActiveAugmentMask(player),
                PlayerClassState.getCurrentEnergy(player),
                PlayerClassState.getMaxEnergy(player),
                PlayerClassState.getRegenInterval(player),
                PlayerClassState.getClassLevel(player),
                PlayerClassState.getClassXpProgress(player),
                PlayerClassState.getXpCostForNextLevel(player),
            ClassAbilitySystem.isFighterDefensiveStanceActive(player),
            ClassAbilitySystem.isFighterRiposteActive(player),
            ClassAbilitySystem.getHiddenObscurity(player).ordinal(),
                AlchemistAbilitySystem.getSelectedSolution(player).id(),
                RogueFlashStepAbilitySystem.getCharges(player),
                HunterTripwireAbilitySystem.getPlacementTicks(player),
                HunterObservantPassiveSystem.isObserving(player),
                HunterObservantPassiveSystem.getProgressTicks(player),
                HunterEvadeAbilitySystem.isActive(player),
                ClassAbilitySystem.getActiveSkillCooldowns(player)
        );
    }

    /**
     * Fields are written in record order. The cooldown block always has exactly ACTIVE_SKILL_COUNT
     * entries: a shorter array is padded with 0 and entries past the count are dropped. With a
     * count of 4 and cooldowns {20, 5}, the ints written are 20, 5, 0, 0.
     */
    public static void encode(SyncPlayerClassStatePacket packet, FriendlyByteBuf buffer) {
        buffer.m_130070_(packet.classId);
        buffer.m_130070_(packet.subclassId);
        buffer.writeInt(packet.activeAugmentMask);
        buffer.writeInt(packet.currentEnergy);
        buffer.writeInt(packet.maxEnergy);
        buffer.writeInt(packet.regenInterval);
        buffer.writeInt(packet.classLevel);
        buffer.writeInt(packet.classXpProgress);
        buffer.writeInt(packet.nextLevelCost);
        buffer.writeBoolean(packet.fighterDefensiveStanceActive);
        buffer.writeBoolean(packet.fighterRiposteActive);
        buffer.writeInt(packet.hiddenObscurityOrdinal);
        buffer.m_130070_(packet.alchemistSolutionId);
        buffer.writeInt(packet.flashStepCharges);
        buffer.writeInt(packet.tripwirePlacementTicks);
        buffer.writeBoolean(packet.hunterObserving);
        buffer.writeInt(packet.hunterObservationProgress);
        buffer.writeBoolean(packet.hunterEvadeActive);
        for (int index = 0; index < ClassAbilitySystem.ACTIVE_SKILL_COUNT; index++) {
            buffer.writeInt(index < packet.activeSkillCooldowns.length ? packet.activeSkillCooldowns[index] : 0);
        }
    }

    /**
     * decode mirrors encode step by step. Any change to one side's order or types must be made on
     * the other too, or every later field is read from the wrong bytes.
     */
    public static SyncPlayerClassStatePacket decode(FriendlyByteBuf buffer) {
        String classId = buffer.m_130277_();
        String subclassId = buffer.m_130277_();
        int activeAugmentMask = buffer.readInt();
        int currentEnergy = buffer.readInt();
        int maxEnergy = buffer.readInt();
        int regenInterval = buffer.readInt();
        int classLevel = buffer.readInt();
        int classXpProgress = buffer.readInt();
        int nextLevelCost = buffer.readInt();
        boolean fighterDefensiveStanceActive = buffer.readBoolean();
        boolean fighterRiposteActive = buffer.readBoolean();
        int hiddenObscurityOrdinal = buffer.readInt();
        String alchemistSolutionId = buffer.m_130277_();
        int flashStepCharges = buffer.readInt();
        int tripwirePlacementTicks = buffer.readInt();
        boolean hunterObserving = buffer.readBoolean();
        int hunterObservationProgress = buffer.readInt();
        boolean hunterEvadeActive = buffer.readBoolean();
        // The array is always sized to ACTIVE_SKILL_COUNT to match the fixed block encode writes,
        // so client and server need the same constant.
        int[] cooldowns = new int[ClassAbilitySystem.ACTIVE_SKILL_COUNT];
        for (int index = 0; index < cooldowns.length; index++) {
            cooldowns[index] = buffer.readInt();
        }
        return new SyncPlayerClassStatePacket(
                classId,
                subclassId,
                activeAugmentMask,
                currentEnergy,
                maxEnergy,
                regenInterval,
                classLevel,
                classXpProgress,
                nextLevelCost,
                fighterDefensiveStanceActive,
                fighterRiposteActive,
                hiddenObscurityOrdinal,
                alchemistSolutionId,
                flashStepCharges,
            tripwirePlacementTicks,
            hunterObserving,
            hunterObservationProgress,
            hunterEvadeActive,
            cooldowns
        );
    }

    /**
     * This runs on the client, and no sender check is made because the packet comes from the
     * server. Only the class id is turned back into an enum here; the subclass and solution ids
     * stay strings, and the obscurity ordinal is passed as the raw int.
     */
    public static void handle(SyncPlayerClassStatePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> ClientPlayerState.update(
                PlayerClass.fromId(packet.classId),
                packet.subclassId,
                packet.activeAugmentMask,
                packet.currentEnergy,
                packet.maxEnergy,
                packet.regenInterval,
                packet.classLevel,
                packet.classXpProgress,
                packet.nextLevelCost,
                packet.fighterDefensiveStanceActive,
                packet.fighterRiposteActive,
                packet.hiddenObscurityOrdinal,
                packet.alchemistSolutionId,
                packet.flashStepCharges,
                packet.tripwirePlacementTicks,
                packet.hunterObserving,
                packet.hunterObservationProgress,
            packet.hunterEvadeActive,
            packet.activeSkillCooldowns
        ));
        context.setPacketHandled(true);
    }
}

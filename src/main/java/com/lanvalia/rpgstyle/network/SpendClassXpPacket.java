/*
 * Sends one of three XP actions from the client. The server applies it to the sender and then
 * always resyncs the class state, even when the action changed nothing.
 */
package com.lanvalia.rpgstyle.network;

import com.lanvalia.rpgstyle.PlayerClassState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record SpendClassXpPacket(SpendClassXpPacket.Action action) {
    public static void encode(SpendClassXpPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130068_(packet.action);
    }

    public static SpendClassXpPacket decode(FriendlyByteBuf buffer) {
        return new SpendClassXpPacket(buffer.m_130066_(Action.class));
    }

    public static void handle(SpendClassXpPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            if (context.getSender() == null) {
                return;
            }

            // SPEND_ONE and SPEND_ALL both call spendLevelsTowardsNextClassLevel and differ only
            // in its flag (false and true), while LEVEL_UP calls levelUp. The switch has no
            // default, so a constant without a case would do nothing but still trigger the resync.
            switch (packet.action) {
                case SPEND_ONE -> PlayerClassState.spendLevelsTowardsNextClassLevel(context.getSender(), false);
                case SPEND_ALL -> PlayerClassState.spendLevelsTowardsNextClassLevel(context.getSender(), true);
                case LEVEL_UP -> PlayerClassState.levelUp(context.getSender());
            }

            ModNetwork.sendToPlayer(context.getSender(), SyncPlayerClassStatePacket.forPlayer(context.getSender()));
        });
        context.setPacketHandled(true);
    }

    /**
     * m_130068_ and m_130066_(Action.class) carry this enum, so both sides must share this exact
     * constant list.
     */
    public enum Action {
        SPEND_ONE,
        SPEND_ALL,
        LEVEL_UP
    }
}

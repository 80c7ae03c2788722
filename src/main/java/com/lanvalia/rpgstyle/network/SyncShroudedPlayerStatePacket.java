/*
 * Pushes one player's shrouded flag to a client, which stores it in ClientPlayerState keyed by
 * that player's UUID.
 */
package com.lanvalia.rpgstyle.network;

import com.lanvalia.rpgstyle.client.ClientPlayerState;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record SyncShroudedPlayerStatePacket(UUID playerId, boolean shrouded) {
    public static void encode(SyncShroudedPlayerStatePacket packet, FriendlyByteBuf buffer) {
        buffer.m_130077_(packet.playerId);
        buffer.writeBoolean(packet.shrouded);
    }

    public static SyncShroudedPlayerStatePacket decode(FriendlyByteBuf buffer) {
        return new SyncShroudedPlayerStatePacket(buffer.m_130259_(), buffer.readBoolean());
    }

    public static void handle(SyncShroudedPlayerStatePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // True and false both go through the same setter, so clearing the state needs no separate
        // branch. The update is queued, and the packet is marked handled immediately.
        context.enqueueWork(() -> ClientPlayerState.setShroudedPlayer(packet.playerId, packet.shrouded));
        context.setPacketHandled(true);
    }
}

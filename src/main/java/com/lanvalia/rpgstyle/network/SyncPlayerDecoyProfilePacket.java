/*
 * Tells a client which player owns a given decoy id, or that the decoy is gone, keeping
 * ClientPlayerState's decoy-to-owner mapping current.
 */
package com.lanvalia.rpgstyle.network;

import com.lanvalia.rpgstyle.client.ClientPlayerState;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record SyncPlayerDecoyProfilePacket(UUID decoyId, UUID ownerId, boolean removed) {
    public static void encode(SyncPlayerDecoyProfilePacket packet, FriendlyByteBuf buffer) {
        buffer.m_130077_(packet.decoyId);
        buffer.m_130077_(packet.ownerId);
        buffer.writeBoolean(packet.removed);
    }

    public static SyncPlayerDecoyProfilePacket decode(FriendlyByteBuf buffer) {
        // Left-to-right argument evaluation reads decoyId before ownerId, matching the order
        // encode writes them.
        return new SyncPlayerDecoyProfilePacket(buffer.m_130259_(), buffer.m_130259_(), buffer.readBoolean());
    }

    public static void handle(SyncPlayerDecoyProfilePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // On removal, only decoyId is used to clear the mapping. ownerId is still written and
            // decoded but ignored, so both UUIDs are always on the wire.
            if (packet.removed) {
                ClientPlayerState.clearPlayerDecoyOwner(packet.decoyId);
            } else {
                ClientPlayerState.setPlayerDecoyOwner(packet.decoyId, packet.ownerId);
            }
        });
        context.setPacketHandled(true);
    }
}

/*
 * Tells a client whether a given player is hidden and at which HiddenObscurity level, and updates
 * that player's entry in ClientPlayerState.
 */
package com.lanvalia.rpgstyle.network;

import com.lanvalia.rpgstyle.ClassAbilitySystem;
import com.lanvalia.rpgstyle.client.ClientPlayerState;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record SyncHiddenPlayerStatePacket(UUID playerId, boolean hidden, int hiddenObscurityOrdinal) {
    public static void encode(SyncHiddenPlayerStatePacket packet, FriendlyByteBuf buffer) {
        buffer.m_130077_(packet.playerId);
        buffer.writeBoolean(packet.hidden);
        buffer.writeInt(packet.hiddenObscurityOrdinal);
    }

    public static SyncHiddenPlayerStatePacket decode(FriendlyByteBuf buffer) {
        // Java evaluates constructor arguments left to right, so the UUID, boolean and int are
        // read in the order encode wrote them.
        return new SyncHiddenPlayerStatePacket(buffer.m_130259_(), buffer.readBoolean(), buffer.readInt());
    }

    public static void handle(SyncHiddenPlayerStatePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // When the player is not hidden, the ordinal is ignored and the player's entry is
            // cleared.
            if (!packet.hidden) {
                ClientPlayerState.clearHiddenObscurity(packet.playerId);
                return;
            }

            ClassAbilitySystem.HiddenObscurity[] values = ClassAbilitySystem.HiddenObscurity.values();
            // The ordinal is clamped into the enum's range before indexing, so an out-of-range
            // value cannot throw. With four constants, 9 becomes 3 and -2 becomes 0.
            int obscurityIndex = Math.max(0, Math.min(packet.hiddenObscurityOrdinal, values.length - 1));
            ClientPlayerState.setHiddenObscurity(packet.playerId, values[obscurityIndex]);
        });
        context.setPacketHandled(true);
    }
}

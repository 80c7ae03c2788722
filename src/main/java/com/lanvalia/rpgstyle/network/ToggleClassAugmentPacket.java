/*
 * Asks the server to toggle the augment on one skill slot for the sender, then resyncs the class
 * state, including the active augment mask, to that player.
 */
package com.lanvalia.rpgstyle.network;

import com.lanvalia.rpgstyle.PlayerClassState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record ToggleClassAugmentPacket(int skillSlot) {
    public static void encode(ToggleClassAugmentPacket packet, FriendlyByteBuf buffer) {
        buffer.writeInt(packet.skillSlot);
    }

    public static ToggleClassAugmentPacket decode(FriendlyByteBuf buffer) {
        return new ToggleClassAugmentPacket(buffer.readInt());
    }

    public static void handle(ToggleClassAugmentPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            if (context.getSender() == null) {
                return;
            }

            // skillSlot reaches toggleAugment exactly as the client sent it. The resync follows
            // whatever toggleAugment did, so the client receives the server's resulting mask.
            PlayerClassState.toggleAugment(context.getSender(), packet.skillSlot);
            ModNetwork.sendToPlayer(context.getSender(), SyncPlayerClassStatePacket.forPlayer(context.getSender()));
        });
        context.setPacketHandled(true);
    }
}

/*
 * Carries a class id from the client. On the server it tries to switch the sender to that class.
 * On success it shows a confirmation built from the class's display name and resyncs the full
 * class state to that player.
 */
package com.lanvalia.rpgstyle.network;

import com.lanvalia.rpgstyle.PlayerClass;
import com.lanvalia.rpgstyle.PlayerClassState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.network.NetworkEvent;

public record SelectClassPacket(String classId) {
    public static void encode(SelectClassPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130070_(packet.classId);
    }

    public static SelectClassPacket decode(FriendlyByteBuf buffer) {
        return new SelectClassPacket(buffer.m_130277_());
    }

    /**
     * The work is queued onto the server thread, and the packet is marked handled at once, before
     * the queued work runs. A failed trySwitchClass returns silently, with no message and no
     * resync, so the client keeps whatever state it already had.
     */
    public static void handle(SelectClassPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            if (context.getSender() == null) {
                return;
            }

            PlayerClass selectedClass = PlayerClass.fromId(packet.classId);
            if (!PlayerClassState.trySwitchClass(context.getSender(), selectedClass)) {
                return;
            }

            context.getSender().m_5661_(
                    Component.m_237110_("screen.lanvalia.class_selected", new Object[]{selectedClass.displayName()}),
                    true
            );
            ModNetwork.sendToPlayer(context.getSender(), SyncPlayerClassStatePacket.forPlayer(context.getSender()));
        });
        context.setPacketHandled(true);
    }
}

/*
 * Lets a client pick a subclass for its current class. The server accepts the pick only at or
 * above SUBCLASS_UNLOCK_LEVEL and while no subclass is recorded for that class. Every outcome
 * after the sender check ends by sending a fresh SyncPlayerClassStatePacket, so a rejected choice
 * also resets the client's view to the server's state.
 */
package com.lanvalia.rpgstyle.network;

import com.lanvalia.rpgstyle.ClassSubclassCatalog;
import com.lanvalia.rpgstyle.PlayerClass;
import com.lanvalia.rpgstyle.PlayerClassState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record SelectClassSubclassPacket(String subclassId) {
    public static void encode(SelectClassSubclassPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130070_(packet.subclassId);
    }

    public static SelectClassSubclassPacket decode(FriendlyByteBuf buffer) {
        return new SelectClassSubclassPacket(buffer.m_130277_());
    }

    public static void handle(SelectClassSubclassPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            if (context.getSender() == null) {
                return;
            }

            PlayerClass selectedClass = PlayerClassState.getSelectedClass(context.getSender());
            // The pick is rejected when the level is below the unlock level, when the class has no
            // subclass options, or when a non-blank subclass id is already stored for this class.
            // That last check stops an earlier pick from being overwritten here.
            if (PlayerClassState.getClassLevel(context.getSender()) < PlayerClassState.SUBCLASS_UNLOCK_LEVEL
                    || !ClassSubclassCatalog.hasOptions(selectedClass)
                    || !PlayerClassState.getSelectedSubclassId(context.getSender(), selectedClass).isBlank()) {
                ModNetwork.sendToPlayer(context.getSender(), SyncPlayerClassStatePacket.forPlayer(context.getSender()));
                return;
            }

            // An id that the catalog does not list for the current class is refused in the same
            // way: the request is dropped and state is resynced.
            if (!ClassSubclassCatalog.isValidSubclass(selectedClass, packet.subclassId)) {
                ModNetwork.sendToPlayer(context.getSender(), SyncPlayerClassStatePacket.forPlayer(context.getSender()));
                return;
            }

            PlayerClassState.setSelectedSubclass(context.getSender(), selectedClass, packet.subclassId);
            ModNetwork.sendToPlayer(context.getSender(), SyncPlayerClassStatePacket.forPlayer(context.getSender()));
        });
        context.setPacketHandled(true);
    }
}

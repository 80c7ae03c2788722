/*
 * A data-free message a client sends when its shrouded player attacks; the server answers by
 * calling ShroudedEffect.reveal on the sender inside queued main-thread work.
 */
package com.lanvalia.rpgstyle.network;

import com.lanvalia.rpgstyle.ShroudedEffect;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client report that a shrouded player attacked, so the server reveals them.
 */
public record RevealShroudedPacket() {
    /**
     * Nothing is written, so decode has nothing to read and only builds a fresh empty record.
     */
    public static void encode(RevealShroudedPacket packet, FriendlyByteBuf buffer) {
    }

    public static RevealShroudedPacket decode(FriendlyByteBuf buffer) {
        return new RevealShroudedPacket();
    }

    public static void handle(RevealShroudedPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            if (context.getSender() == null) {
                return;
            }

            ShroudedEffect.reveal(context.getSender());
        });
        // The message is marked handled at once, before the queued reveal has run.
        context.setPacketHandled(true);
    }
}

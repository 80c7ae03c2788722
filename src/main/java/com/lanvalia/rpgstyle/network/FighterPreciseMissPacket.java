/*
 * Carries no data: when a client reports a melee swing that hit nothing, the server ends the
 * sending fighter's precise state by calling ClassAbilitySystem.clearFighterPreciseOnMiss on the
 * main thread.
 */
package com.lanvalia.rpgstyle.network;

import com.lanvalia.rpgstyle.ClassAbilitySystem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client report of a melee swing that hit nothing, so the server clears the fighter's precise
 * state.
 */
public record FighterPreciseMissPacket() {
    public static void encode(FighterPreciseMissPacket packet, FriendlyByteBuf buffer) {
    }

    public static FighterPreciseMissPacket decode(FriendlyByteBuf buffer) {
        return new FighterPreciseMissPacket();
    }

    public static void handle(FighterPreciseMissPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The clearing is queued onto the server thread rather than run where the message arrives,
        // and a context with no sending player skips it.
        context.enqueueWork(() -> {
            if (context.getSender() == null) {
                return;
            }

            ClassAbilitySystem.clearFighterPreciseOnMiss(context.getSender());
        });
        context.setPacketHandled(true);
    }
}

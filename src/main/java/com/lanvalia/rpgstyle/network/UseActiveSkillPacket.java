/*
 * Requests activation of the active skill in a given slot for the sender, then sends the sender a
 * fresh class-state snapshot carrying the resulting energy and cooldowns.
 */
package com.lanvalia.rpgstyle.network;

import com.lanvalia.rpgstyle.ClassAbilitySystem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record UseActiveSkillPacket(int skillSlot) {
    public static void encode(UseActiveSkillPacket packet, FriendlyByteBuf buffer) {
        buffer.writeInt(packet.skillSlot);
    }

    public static UseActiveSkillPacket decode(FriendlyByteBuf buffer) {
        return new UseActiveSkillPacket(buffer.readInt());
    }

    public static void handle(UseActiveSkillPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            if (context.getSender() == null) {
                return;
            }

            // The snapshot is sent whatever tryUseActiveSkill did, so the client's energy and
            // cooldown values are reset to the server's either way.
            ClassAbilitySystem.tryUseActiveSkill(context.getSender(), packet.skillSlot);
            ModNetwork.sendToPlayer(context.getSender(), SyncPlayerClassStatePacket.forPlayer(context.getSender()));
        });
        context.setPacketHandled(true);
    }
}

// Stand-in for Minecraft 1.20.1's ClientboundRotateHeadPacket: an entity's head yaw, in 1/256 turns.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public record ClientboundRotateHeadPacket(int entityId, byte yHeadRot) implements Packet<ClientGamePacketListener> {
    public ClientboundRotateHeadPacket(Entity entity, byte yHeadRot) {
        this(entity.m_19879_(), yHeadRot);
    }
}

// Stand-in for Minecraft 1.20.1's ClientboundSetEntityMotionPacket: an entity's velocity at the
// time the packet was made.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record ClientboundSetEntityMotionPacket(int entityId, Vec3 motion) implements Packet<ClientGamePacketListener> {
    public ClientboundSetEntityMotionPacket(Entity entity) {
        // Not clamped to ±3.9 as in Minecraft.
        this(entity.m_19879_(), entity.m_20184_());
    }
}

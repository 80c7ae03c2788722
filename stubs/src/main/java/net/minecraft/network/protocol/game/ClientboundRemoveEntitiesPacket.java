// Stand-in for Minecraft 1.20.1's ClientboundRemoveEntitiesPacket: removes entities from a client.
package net.minecraft.network.protocol.game;

import java.util.Arrays;
import java.util.List;

import net.minecraft.network.protocol.Packet;

/**
 * Keeps the ids as a boxed List, where Minecraft holds an IntList.
 */
public record ClientboundRemoveEntitiesPacket(List<Integer> entityIds) implements Packet<ClientGamePacketListener> {
    public ClientboundRemoveEntitiesPacket {
        entityIds = List.copyOf(entityIds);
    }

    public ClientboundRemoveEntitiesPacket(int... entityIds) {
        this(Arrays.stream(entityIds).boxed().toList());
    }
}

// Stand-in for Minecraft 1.20.1's PacketFlow: the direction packets travel on a connection.
package net.minecraft.network.protocol;

public enum PacketFlow {
    SERVERBOUND,
    CLIENTBOUND
}

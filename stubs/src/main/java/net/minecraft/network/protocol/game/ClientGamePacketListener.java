// Stand-in for Minecraft 1.20.1's ClientGamePacketListener: the client side that play packets are
// addressed to; only used as Packet's type argument.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}

// Stand-in for Minecraft 1.20.1's Connection: one end of a network link, backed by a netty channel.
package net.minecraft.network;

import io.netty.channel.Channel;

import net.minecraft.network.protocol.PacketFlow;

public class Connection {
    // The side whose packets this end receives.
    private final PacketFlow receiving;
    public Channel f_129468_;

    public Connection(PacketFlow receiving) {
        this.receiving = receiving;
    }
}

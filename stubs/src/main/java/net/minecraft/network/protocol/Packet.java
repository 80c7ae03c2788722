// Stand-in for Minecraft 1.20.1's Packet: a message for a listener of type T. The stand-in never
// puts vanilla packets on a wire, so they are plain value objects.
package net.minecraft.network.protocol;

/**
 * Has no write or handle methods, unlike Minecraft's.
 */
public interface Packet<T> {
}

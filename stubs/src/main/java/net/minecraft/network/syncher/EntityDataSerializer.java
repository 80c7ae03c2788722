// Stand-in for Minecraft 1.20.1's EntityDataSerializer: the value type of a synced entity data
// entry. The stand-in never sends entity data over a wire, so it has nothing to encode.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}

// Stand-in for Minecraft 1.20.1's Tag: an NBT value that can hold others (compound or list).
package net.minecraft.nbt;

public interface Tag {
    // copy: a deep copy
    Tag m_6426_();
}

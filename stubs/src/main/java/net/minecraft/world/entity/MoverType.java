// Stand-in for Minecraft 1.20.1's MoverType: what caused an entity's move.
package net.minecraft.world.entity;

public enum MoverType {
    SELF,
    PLAYER
}

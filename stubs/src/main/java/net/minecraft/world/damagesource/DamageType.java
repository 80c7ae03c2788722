// Stand-in for Minecraft 1.20.1's DamageType: the data of a kind of damage; here just its message id.
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {
}

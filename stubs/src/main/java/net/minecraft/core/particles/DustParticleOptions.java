// Stand-in for Minecraft 1.20.1's DustParticleOptions: a coloured dust particle (rgb 0..1) and its
// size. Particles are drawn nowhere.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public record DustParticleOptions(Vector3f color, float scale) implements ParticleOptions {
}

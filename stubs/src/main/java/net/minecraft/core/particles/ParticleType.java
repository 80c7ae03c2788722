// Stand-in for Minecraft 1.20.1's ParticleType: a kind of particle whose options are T.
// Particles are drawn nowhere.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
}

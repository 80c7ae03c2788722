// Stand-in for Minecraft 1.20.1's SimpleParticleType: a particle kind with no options, so it is its
// own options. Particles are drawn nowhere.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
}

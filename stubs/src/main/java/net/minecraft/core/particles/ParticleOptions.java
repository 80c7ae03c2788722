// Stand-in for Minecraft 1.20.1's ParticleOptions: what a particle to spawn looks like. Particles
// are drawn nowhere; these are plain values.
package net.minecraft.core.particles;

public interface ParticleOptions {
}

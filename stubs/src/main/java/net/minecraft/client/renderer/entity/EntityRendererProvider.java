// Stand-in for Minecraft 1.20.1's EntityRendererProvider: makes an entity type's renderer from
// the client's rendering context. No file calls its method by name; renderer constructors
// (ThrownItemRenderer::new) implement it.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    // The client's rendering context handed to each provider; nothing is drawn, so it holds nothing.
    final class Context {
    }
}

// Stand-in for Minecraft 1.20.1's EntityRenderer: the base of the client's entity renderers.
// Nothing is drawn here, so it holds no drawing members.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected EntityRenderer(EntityRendererProvider.Context context) {
    }
}

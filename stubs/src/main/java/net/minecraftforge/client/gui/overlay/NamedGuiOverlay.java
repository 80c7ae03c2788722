// Stand-in for Forge 1.20.1's NamedGuiOverlay: a registered HUD overlay, known by its id.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public record NamedGuiOverlay(ResourceLocation id) {
}

// Stand-in for Forge 1.20.1's VanillaGuiOverlay: the vanilla HUD overlays, ids in the minecraft namespace.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
    HOTBAR("hotbar"),
    PLAYER_HEALTH("player_health");

    private final NamedGuiOverlay type;

    VanillaGuiOverlay(String path) {
        this.type = new NamedGuiOverlay(ResourceLocation.fromNamespaceAndPath("minecraft", path));
    }

    public ResourceLocation id() {
        return this.type.id();
    }

    public NamedGuiOverlay type() {
        return this.type;
    }
}

// Stand-in for Minecraft 1.20.1's InputConstants: the kinds of input a key mapping can be bound to.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {
    }

    /**
     * Lacks Minecraft's SCANCODE type.
     */
    public enum Type {
        KEYSYM,
        MOUSE
    }
}

// Stand-in for Minecraft 1.20.1's Window: only the GUI-scaled size of the game window; nothing is displayed.
package com.mojang.blaze3d.platform;

public final class Window {
    private int guiScaledWidth;
    private int guiScaledHeight;

    public Window(int guiScaledWidth, int guiScaledHeight) {
        setGuiScaledSize(guiScaledWidth, guiScaledHeight);
    }

    // getGuiScaledWidth
    public int m_85445_() {
        return this.guiScaledWidth;
    }

    // getGuiScaledHeight
    public int m_85446_() {
        return this.guiScaledHeight;
    }

    // Host-facing: resizes the window (use Minecraft.resize so the open screen is laid out again).
    public void setGuiScaledSize(int width, int height) {
        this.guiScaledWidth = width;
        this.guiScaledHeight = height;
    }
}

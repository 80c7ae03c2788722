// Stand-in for Minecraft 1.20.1's Button: a clickable box with a label. Rendering only tracks whether
// the mouse is over it; nothing is drawn.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Button {
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final OnPress onPress;
    private Component message;
    private boolean hovered;
    // active (clickable) and visible
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
        this.onPress = onPress;
    }

    // builder
    public static Builder m_253074_(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    // onPress
    public void m_5691_() {
        this.onPress.m_93750_(this);
    }

    // render: remembers whether the mouse is over the button.
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (this.f_93624_) {
            this.hovered = isInside(mouseX, mouseY);
        }
    }

    // mouseClicked: a left click inside an active, visible button presses it.
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0 && this.f_93623_ && this.f_93624_ && isInside(mouseX, mouseY)) {
            m_5691_();
            return true;
        }
        return false;
    }

    // isHoveredOrFocused, as of the last render (keyboard focus is not modelled)
    public boolean m_198029_() {
        return this.hovered;
    }

    // getX, getY, getWidth, getHeight
    public int m_252754_() {
        return this.x;
    }

    public int m_252907_() {
        return this.y;
    }

    public int m_5711_() {
        return this.width;
    }

    public int m_93694_() {
        return this.height;
    }

    // getMessage, setMessage
    public Component m_6035_() {
        return this.message;
    }

    public void m_93666_(Component message) {
        this.message = message;
    }

    private boolean isInside(double mouseX, double mouseY) {
        return mouseX >= this.x && mouseY >= this.y && mouseX < this.x + this.width && mouseY < this.y + this.height;
    }

    public interface OnPress {
        void m_93750_(Button button);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        // bounds
        public Builder m_252987_(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        // build
        public Button m_253136_() {
            return new Button(this.x, this.y, this.width, this.height, this.message, this.onPress);
        }
    }
}

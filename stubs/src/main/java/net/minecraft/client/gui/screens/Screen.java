// Stand-in for Minecraft 1.20.1's Screen: a GUI screen with a title, a size and its buttons.
// Nothing is drawn; rendering passes the mouse position to the buttons.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    // title, minecraft, font, width, height (set by init)
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_;
    public int f_96544_;
    private final List<Button> children = new ArrayList<>();

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    // init(minecraft, width, height): called by Minecraft.setScreen and on resize.
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_169413_();
        // No ScreenEvent.Init Pre or Post is posted around this, unlike Forge.
        m_7856_();
    }

    // init: subclasses add their widgets here.
    protected void m_7856_() {
    }

    // render
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        for (Button child : this.children) {
            child.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    // renderBackground (drawing only)
    public void m_280273_(GuiGraphics guiGraphics) {
    }

    // tick
    public void m_86600_() {
    }

    // isPauseScreen
    public boolean m_7043_() {
        return true;
    }

    // onClose
    public void m_7379_() {
        this.f_96541_.m_91152_(null);
    }

    // mouseClicked: offered to each button in turn until one takes it.
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (Button child : List.copyOf(this.children)) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    // mouseScrolled: buttons do not scroll, so nothing takes it by default.
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    // addRenderableWidget
    protected <T extends Button> T m_142416_(T widget) {
        this.children.add(widget);
        return widget;
    }

    // clearWidgets
    protected void m_169413_() {
        this.children.clear();
    }

    // children; host-facing, to find the buttons to click.
    public List<Button> m_6702_() {
        return Collections.unmodifiableList(this.children);
    }
}

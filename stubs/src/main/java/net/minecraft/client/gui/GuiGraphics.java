// Stand-in for Minecraft 1.20.1's GuiGraphics: the 2D drawing context. Nothing is drawn: every draw
// call does nothing; the string draws return the x just after the text as the real ones do.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import java.util.Optional;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Scissors are not stacked, so an unmatched disable passes here; Minecraft throws on underflow.
 */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();

    // pose
    public PoseStack m_280168_() {
        return this.pose;
    }

    // fill
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    // blit(texture, x, y, u, v, width, height, textureWidth, textureHeight)
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
    }

    // enableScissor
    public void m_280588_(int x1, int y1, int x2, int y2) {
    }

    // disableScissor
    public void m_280618_() {
    }

    // renderItem
    public void m_280480_(ItemStack stack, int x, int y) {
    }

    // drawString(String)
    public int m_280056_(Font font, String text, int x, int y, int color, boolean dropShadow) {
        return x + font.m_92895_(text);
    }

    // drawString(Component)
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return x + font.m_92852_(text);
    }

    // drawString(FormattedCharSequence)
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return x + font.m_92724_(text);
    }

    // drawCenteredString(Component)
    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
    }

    // drawCenteredString(String)
    public void m_280137_(Font font, String text, int centerX, int y, int color) {
    }

    // renderTooltip(font, lines, optional image, mouseX, mouseY)
    public void m_280677_(Font font, List<Component> lines, Optional<?> image, int mouseX, int mouseY) {
    }
}

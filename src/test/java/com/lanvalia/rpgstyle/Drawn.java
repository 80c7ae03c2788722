/*
 * Tests render the client once into a fresh Drawn and then search its draws by text to find where
 * a label or icon landed. These searches depend on the order in which the screen issued its draw
 * calls. Every overridden text call, whether given a String, a Component or a
 * FormattedCharSequence, goes through one helper that stores a text Draw. Item draws store the
 * stack with null text, and texts drops those again.
 */
package com.lanvalia.rpgstyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import standin.GameHost;

/** A frame's drawing surface that keeps, in order, every text and item the mod asked it to draw. */
final class Drawn extends GuiGraphics {
    /** One draw: a text (item null) or an item at x, y. */
    record Draw(String text, ItemStack item, int x, int y) {
    }

    /**
     * Filled in call order by the overrides below; nothing clears it, so each frame needs a new
     * Drawn.
     */
    final List<Draw> draws = new ArrayList<>();

    /** What the client draws in one frame. */
    static Drawn frame(GameHost host) {
        Drawn frame = new Drawn();
        host.client().render(frame);
        return frame;
    }

    List<String> texts() {
        return draws.stream().filter(draw -> draw.item() == null).map(Draw::text).toList();
    }

    private int text(String text, int x, int y) {
        draws.add(new Draw(text, null, x, y));
        // Returns x unchanged, so overrides that must return an int hand back the start x rather
        // than a measured end position.
        return x;
    }

    @Override
    public int m_280056_(Font font, String text, int x, int y, int color, boolean dropShadow) {
        return text(text, x, y);
    }

    @Override
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return text(text.getString(), x, y);
    }

    @Override
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return text(text.text(), x, y);
    }

    @Override
    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        // Centred text is stored at the centre x it was given, so for these draws x is a centre,
        // not a left edge.
        text(text.getString(), centerX, y);
    }

    @Override
    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        text(text, centerX, y);
    }

    @Override
    public void m_280677_(Font font, List<Component> lines, Optional<?> image, int mouseX, int mouseY) {
        // Every line of one tooltip is stored at the mouse position, so they all share the same x
        // and y.
        lines.forEach(line -> text(line.getString(), mouseX, mouseY));
    }

    @Override
    public void m_280480_(ItemStack stack, int x, int y) {
        draws.add(new Draw(null, stack, x, y));
    }
}

// Stand-in for Minecraft 1.20.1's Font: measures and wraps text with a fixed width per character.
// Nothing is drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private static final int CHAR_WIDTH = 6;

    // lineHeight; the mod reads it under both names.
    public final int f_92710_ = 9;
    public final int f_92714_ = 9;

    // width(String)
    public int m_92895_(String text) {
        // Every character counts, § codes too; Minecraft's widths vary by glyph and skip
        // formatting codes.
        return text.length() * CHAR_WIDTH;
    }

    // width(FormattedText)
    public int m_92852_(Component text) {
        return m_92895_(text.getString());
    }

    // width(FormattedCharSequence)
    public int m_92724_(FormattedCharSequence line) {
        return m_92895_(line.text());
    }

    // split: wraps at spaces so each line fits maxWidth; a word longer than a line is cut, a
    // newline always breaks, and the space a line breaks at is dropped. Empty text has no lines.
    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        String string = text.getString();
        if (string.isEmpty()) {
            return lines;
        }
        int maxChars = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String paragraph : string.split("\n", -1)) {
            int start = 0;
            while (paragraph.length() - start > maxChars) {
                int space = paragraph.lastIndexOf(' ', start + maxChars);
                if (space > start) {
                    lines.add(new FormattedCharSequence(paragraph.substring(start, space)));
                    start = space + 1;
                } else {
                    lines.add(new FormattedCharSequence(paragraph.substring(start, start + maxChars)));
                    start += maxChars;
                }
            }
            lines.add(new FormattedCharSequence(paragraph.substring(start)));
        }
        return lines;
    }
}

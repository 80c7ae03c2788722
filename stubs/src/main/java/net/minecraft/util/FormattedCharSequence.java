// Stand-in for Minecraft 1.20.1's FormattedCharSequence: one laid-out line of text, kept as its string.
package net.minecraft.util;

public final class FormattedCharSequence {
    private final String text;

    public FormattedCharSequence(String text) {
        this.text = text;
    }

    public String text() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}

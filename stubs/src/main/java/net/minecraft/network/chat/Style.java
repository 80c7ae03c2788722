// Stand-in for Minecraft 1.20.1's Style: the colour and styles of a piece of text (immutable).
package net.minecraft.network.chat;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import net.minecraft.ChatFormatting;

public final class Style {
    // EMPTY
    public static final Style f_131099_ = new Style(EnumSet.noneOf(ChatFormatting.class));

    private final Set<ChatFormatting> formats;

    private Style(Set<ChatFormatting> formats) {
        this.formats = Collections.unmodifiableSet(formats);
    }

    // applyFormat: a colour replaces the previous colour
    public Style m_131157_(ChatFormatting format) {
        EnumSet<ChatFormatting> applied = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        if (format.isColor()) {
            applied.removeIf(ChatFormatting::isColor);
        }
        // RESET is just added here; Minecraft's applyFormat(RESET) returns the empty style.
        applied.add(format);
        return new Style(applied);
    }

    // The colour and styles applied, for reading them back.
    public Set<ChatFormatting> formats() {
        return formats;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Style s && s.formats.equals(formats);
    }

    @Override
    public int hashCode() {
        return formats.hashCode();
    }

    @Override
    public String toString() {
        return "Style" + formats;
    }
}

// Stand-in for Minecraft 1.20.1's Component: chat and screen text, a tree of literal and
// translatable pieces. getString() resolves translations from the en_us.json files on the class path.
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.ChatFormatting;

public interface Component {
    // The text with translations resolved and the siblings appended.
    String getString();

    // getStyle
    Style m_7383_();

    // getSiblings: the components appended after this one
    List<Component> m_7360_();

    // copy: same contents and style, with its own list of siblings
    MutableComponent m_6881_();

    // withStyle. Declared here as well because m_237115_ returns a Component (see there).
    MutableComponent m_130940_(ChatFormatting format);

    MutableComponent m_130944_(ChatFormatting... formats);

    // empty
    static MutableComponent m_237119_() {
        return MutableComponent.literal("");
    }

    // literal
    static MutableComponent m_237113_(String text) {
        return MutableComponent.literal(text);
    }

    // translatable. Typed Component rather than MutableComponent so that
    // stream.map(Component::m_237115_).toList() gives the List<Component> PlayerClass returns.
    static Component m_237115_(String key) {
        return MutableComponent.translatable(key, new Object[0]);
    }

    // translatable with arguments for the %s placeholders
    static MutableComponent m_237110_(String key, Object... args) {
        return MutableComponent.translatable(key, args);
    }
}

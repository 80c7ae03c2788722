// Stand-in for Minecraft 1.20.1's ChatFormatting: the text colours and styles the mod uses.
package net.minecraft;

public enum ChatFormatting {
    AQUA(true),
    BOLD(false),
    GOLD(true),
    GRAY(true),
    WHITE(true),
    YELLOW(true);

    private final boolean color;

    ChatFormatting(boolean color) {
        this.color = color;
    }

    // A colour replaces another colour; a style such as BOLD adds to what is there.
    public boolean isColor() {
        return color;
    }
}

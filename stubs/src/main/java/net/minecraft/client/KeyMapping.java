// Stand-in for Minecraft 1.20.1's KeyMapping: a named key binding with a pressed state and a queue of clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name;
    private boolean isDown;
    private int clickCount;

    // The bound key and the category only matter to a real keyboard and the controls screen.
    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        // A repeated name is listed twice; Minecraft's map keeps only the newest mapping.
        ALL.add(this);
    }

    // Host-facing (releaseAll): lets go of every key and drops the queued clicks, as opening a
    // screen does.
    public static void releaseAll() {
        for (KeyMapping mapping : ALL) {
            mapping.isDown = false;
            mapping.clickCount = 0;
        }
    }

    // getName: the translation key, e.g. "key.attack"
    public String m_90860_() {
        return this.name;
    }

    // consumeClick: true once per queued click
    public boolean m_90859_() {
        if (this.clickCount == 0) {
            return false;
        }
        this.clickCount--;
        return true;
    }

    // isDown
    public boolean m_90857_() {
        return this.isDown;
    }

    // setDown
    public void m_7249_(boolean down) {
        this.isDown = down;
    }

    // Host-facing: one press of the key, queued until consumed.
    public void click() {
        this.clickCount++;
    }
}

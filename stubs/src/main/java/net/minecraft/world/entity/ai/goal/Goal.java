// Stand-in for Minecraft 1.20.1's Goal: a unit of mob behaviour with start, tick and stop.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    public enum Flag {
        MOVE,
        LOOK,
        JUMP,
        TARGET
    }

    public abstract boolean m_8036_();

    public boolean m_8045_() {
        return m_8036_();
    }

    public boolean m_183429_() {
        return false;
    }

    public void m_8056_() {
    }

    public void m_8041_() {
    }

    public void m_8037_() {
    }

    /** The stand-in's goals do not contend for flags. */
    public void m_7021_(EnumSet<Flag> flags) {
    }
}

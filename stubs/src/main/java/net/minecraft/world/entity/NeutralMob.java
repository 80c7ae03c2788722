// Stand-in for Minecraft 1.20.1's NeutralMob: a mob that stays calm until angered at someone.
package net.minecraft.world.entity;

import java.util.UUID;

public interface NeutralMob {
    UUID m_6120_();

    void m_6925_(UUID target);

    void m_7870_(int ticks);

    boolean m_21660_();
}

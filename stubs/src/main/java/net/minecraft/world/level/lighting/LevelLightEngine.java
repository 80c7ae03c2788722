// Stand-in for Minecraft 1.20.1's LevelLightEngine: reads the level's plain light model.
package net.minecraft.world.level.lighting;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;

public class LevelLightEngine {
    private final Level level;

    public LevelLightEngine(Level level) {
        this.level = level;
    }

    public LayerLightEventListener m_75814_(LightLayer layer) {
        return pos -> level.m_45517_(layer, pos);
    }
}

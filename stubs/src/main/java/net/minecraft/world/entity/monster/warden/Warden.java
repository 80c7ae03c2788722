// Stand-in for Minecraft 1.20.1's Warden: a hostile mob that tracks anger per suspect.
package net.minecraft.world.entity.monster.warden;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Warden extends Monster {
    private final AngerManagement angerManagement = new AngerManagement();

    public Warden(EntityType<? extends Warden> type, Level level) {
        super(type, level);
    }

    public AngerManagement m_219449_() {
        return angerManagement;
    }
}

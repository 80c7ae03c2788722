// Stand-in for Minecraft 1.20.1's AngerManagement: anger scores per suspect.
package net.minecraft.world.entity.monster.warden;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Sums anger per entity with no cap, where Minecraft caps at 150, and returns the angriest.
 */
public class AngerManagement {
    private final Map<Entity, Integer> anger = new LinkedHashMap<>();

    public void increaseAnger(Entity entity, int amount) {
        anger.merge(entity, amount, Integer::sum);
    }

    public Optional<LivingEntity> m_219256_() {
        return anger.entrySet().stream()
                .filter(entry -> entry.getKey() instanceof LivingEntity && entry.getValue() > 0)
                .max(Map.Entry.comparingByValue())
                .map(entry -> (LivingEntity) entry.getKey());
    }

    public void m_219266_(Entity entity) {
        anger.remove(entity);
    }

    public int m_219286_(Entity entity) {
        return anger.getOrDefault(entity, 0);
    }
}

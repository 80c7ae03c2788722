// Stand-in for Minecraft 1.20.1's Brain: a map of memories, each registered or not.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

/**
 * Reading a memory of an unregistered type gives an empty Optional in this stub, unlike Minecraft,
 * which throws; a stored null counts as present instead of erasing the memory.
 */
public class Brain<E> {
    private final Set<MemoryModuleType<?>> registered = new HashSet<>();
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();

    /** Host: lets this brain hold a memory type, as the mob's kind decides. */
    public void register(MemoryModuleType<?> type) {
        registered.add(type);
    }

    public boolean m_21876_(MemoryModuleType<?> type, MemoryStatus status) {
        if (!registered.contains(type)) {
            return false;
        }
        return switch (status) {
            case REGISTERED -> true;
            case VALUE_PRESENT -> memories.containsKey(type);
            case VALUE_ABSENT -> !memories.containsKey(type);
        };
    }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> m_21952_(MemoryModuleType<U> type) {
        return Optional.ofNullable((U) memories.get(type));
    }

    public <U> void m_21879_(MemoryModuleType<U> type, U value) {
        if (registered.contains(type)) {
            memories.put(type, value);
        }
    }

    public void m_21936_(MemoryModuleType<?> type) {
        memories.remove(type);
    }
}

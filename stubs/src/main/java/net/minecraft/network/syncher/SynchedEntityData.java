// Stand-in for Minecraft 1.20.1's SynchedEntityData: an entity's typed data entries, keyed by
// accessors whose ids are numbered per entity class. Nothing is synced to clients.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    // Highest id handed out for each class that defined accessors.
    private static final Map<Class<?>, Integer> LAST_ID_BY_CLASS = new HashMap<>();

    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    // defineId: ids continue after those of the nearest superclass that defined any.
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner,
            EntityDataSerializer<T> serializer) {
        int id = 0;
        for (Class<?> type = owner; type != null; type = type.getSuperclass()) {
            Integer last = LAST_ID_BY_CLASS.get(type);
            if (last != null) {
                id = last + 1;
                break;
            }
        }
        // No cap here; Minecraft's defineId throws for ids above 254.
        LAST_ID_BY_CLASS.put(owner, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    // define: gives the entry its default value; each entry is defined once.
    public <T> void m_135372_(EntityDataAccessor<T> accessor, T value) {
        if (values.containsKey(accessor.id())) {
            throw new IllegalArgumentException("Duplicate id value " + accessor.id() + " for " + entity.getClass().getName());
        }
        values.put(accessor.id(), value);
    }

    // get
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> accessor) {
        return (T) values.get(checkDefined(accessor));
    }

    // set
    public <T> void m_135381_(EntityDataAccessor<T> accessor, T value) {
        // Unlike Minecraft, setting never calls the entity's onSyncedDataUpdated.
        values.put(checkDefined(accessor), value);
    }

    private int checkDefined(EntityDataAccessor<?> accessor) {
        if (!values.containsKey(accessor.id())) {
            throw new IllegalArgumentException("Data id " + accessor.id() + " is not defined for " + entity.getClass().getName());
        }
        return accessor.id();
    }
}

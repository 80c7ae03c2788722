// Stand-in for Minecraft 1.20.1's entity manager of a server level.
package net.minecraft.world.level.entity;

import java.util.function.Consumer;

public class PersistentEntitySectionManager<T> {
    private final Consumer<T> adder;

    public PersistentEntitySectionManager(Consumer<T> adder) {
        this.adder = adder;
    }

    /** Forge: adds the entity without posting EntityJoinLevelEvent. */
    public boolean addNewEntityWithoutEvent(T entity) {
        adder.accept(entity);
        // Always true in this stub, unlike the game's manager, which adds nothing and gives false
        // for a UUID already present.
        return true;
    }
}

// Stand-in for Forge's registry implementation: an insertion-ordered map of names to objects.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<T> implements IForgeRegistry<T> {
    private final String name;
    private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();

    public ForgeRegistry(String name) {
        this.name = name;
    }

    public void register(ResourceLocation key, T value) {
        if (entries.containsKey(key)) {
            throw new IllegalStateException("Duplicate " + name + " registration: " + key);
        }
        entries.put(key, value);
    }

    @Override
    public T getValue(ResourceLocation key) {
        // An unknown key gives null, even for items; Forge gives the registry's default, air.
        return entries.get(key);
    }

    @Override
    public ResourceLocation getKey(T value) {
        for (Map.Entry<ResourceLocation, T> entry : entries.entrySet()) {
            if (entry.getValue() == value) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public Collection<T> getValues() {
        return entries.values();
    }

    @Override
    public String toString() {
        return name;
    }
}

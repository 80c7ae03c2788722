// Stand-in for Minecraft 1.20.1's AttributeMap: a living entity's attribute instances, made on first use.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new HashMap<>();

    /** Every attribute is available: the instance starts at the attribute's default value. */
    public AttributeInstance getInstance(Attribute attribute) {
        // Unlike Minecraft, never null.
        return instances.computeIfAbsent(attribute, AttributeInstance::new);
    }
}

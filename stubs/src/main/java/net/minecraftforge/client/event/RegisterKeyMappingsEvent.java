// Stand-in for Forge 1.20.1's RegisterKeyMappingsEvent: the mod-bus event where mods add key mappings.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> keyMappings = new ArrayList<>();

    public void register(KeyMapping keyMapping) {
        this.keyMappings.add(keyMapping);
    }

    // Host-facing: the mappings registered so far, in order.
    public List<KeyMapping> getKeyMappings() {
        return Collections.unmodifiableList(this.keyMappings);
    }
}

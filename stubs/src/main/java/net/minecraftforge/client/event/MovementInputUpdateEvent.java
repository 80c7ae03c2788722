// Stand-in for Forge 1.20.1's MovementInputUpdateEvent: posted after the local player's movement
// input is read each tick; handlers may change the input.
package net.minecraftforge.client.event;

import net.minecraft.client.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

public class MovementInputUpdateEvent extends Event {
    private final Player player;
    private final Input input;

    public MovementInputUpdateEvent(Player player, Input input) {
        this.player = player;
        this.input = input;
    }

    public Player getEntity() {
        return this.player;
    }

    public Input getInput() {
        return this.input;
    }
}

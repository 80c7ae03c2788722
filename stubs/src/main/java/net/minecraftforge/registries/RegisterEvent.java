// Stand-in for Forge's RegisterEvent: posted on each mod bus when the game's registries open.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

/**
 * Holds no registry key, unlike Forge's.
 */
public class RegisterEvent extends Event {
}

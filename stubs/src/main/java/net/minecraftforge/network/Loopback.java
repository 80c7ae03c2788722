// Stand-in-only wiring (no Forge counterpart): the in-process link between the single client and
// the server that SimpleChannel delivers over.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public final class Loopback {
    // The server player whose client runs in this process; null when there is no client.
    public static ServerPlayer clientPlayer;

    private Loopback() {
    }
}

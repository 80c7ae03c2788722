// Stand-in for Forge 1.20.1's NetworkEvent: only its Context, handed to message consumers, is used.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public final class NetworkEvent {
    private NetworkEvent() {
    }

    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        // The player who sent the message; null for messages arriving on the client.
        public ServerPlayer getSender() {
            return sender;
        }

        // The host is single-threaded and delivers on the main thread, so the work runs right away.
        public void enqueueWork(Runnable work) {
            // Forge's enqueueWork returns a CompletableFuture; this one returns nothing.
            work.run();
        }

        // Delivery does not depend on it: every consumer runs to its end on the calling thread.
        public void setPacketHandled(boolean packetHandled) {
        }
    }
}

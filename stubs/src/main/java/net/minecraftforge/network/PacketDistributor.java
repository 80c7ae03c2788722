// Stand-in for Forge 1.20.1's PacketDistributor: picks which clients a server message reaches.
package net.minecraftforge.network;

import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER =
            new PacketDistributor<>((player, client) -> player == client);
    // The entity itself if it is a player, plus every player who can see it; in the loopback a
    // client sees everything in its own level.
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF =
            new PacketDistributor<>((entity, client) -> entity == client || entity.m_9236_() == client.m_9236_());

    private final BiPredicate<T, ServerPlayer> reachesClient;

    private PacketDistributor(BiPredicate<T, ServerPlayer> reachesClient) {
        this.reachesClient = reachesClient;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(client -> reachesClient.test(input.get(), client));
    }

    public static final class PacketTarget {
        private final Predicate<ServerPlayer> reaches;

        private PacketTarget(Predicate<ServerPlayer> reaches) {
            this.reaches = reaches;
        }

        // Whether a message sent to this target arrives at the client of the given player.
        public boolean reaches(ServerPlayer client) {
            return reaches.test(client);
        }
    }
}

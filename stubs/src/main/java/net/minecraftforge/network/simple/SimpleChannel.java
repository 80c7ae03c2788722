// Stand-in for Forge 1.20.1's SimpleChannel: registers messages by discriminator and delivers them
// over the in-process Loopback (one client and the server in the same JVM).
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.Loopback;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private final ResourceLocation name;
    // Both ends of the loopback run this same channel, so the handshake only has to check that
    // each side accepts the one version string.
    private final boolean versionAccepted;
    private final Map<Integer, Registration<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Registration<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
            Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        this.name = name;
        String version = networkProtocolVersion.get();
        this.versionAccepted = clientAcceptedVersions.test(version) && serverAcceptedVersions.test(version);
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, index, direction);
    }

    // Client to server: arrives with the loopback client's player as sender.
    public void sendToServer(Object message) {
        ServerPlayer sender = Loopback.clientPlayer;
        if (sender != null) {
            deliver(message, NetworkDirection.PLAY_TO_SERVER, sender);
        }
    }

    // Server to client: arrives only if the loopback client is among the target's players.
    public void send(PacketDistributor.PacketTarget target, Object message) {
        ServerPlayer client = Loopback.clientPlayer;
        // A target that reaches only other players is dropped, since the loopback client is the
        // only one; Forge sends to each targeted player's connection.
        if (client != null && target.reaches(client)) {
            deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
        }
    }

    private <M> void deliver(Object message, NetworkDirection direction, ServerPlayer sender) {
        @SuppressWarnings("unchecked")
        Registration<M> registration = (Registration<M>) byType.get(message.getClass());
        if (registration == null) {
            throw new IllegalArgumentException("Message " + message.getClass().getName()
                    + " is not registered on channel " + name);
        }
        // The message is dropped without error when the version was refused or the direction does
        // not match; Forge instead refuses the connection when the versions are not accepted.
        if (!versionAccepted || registration.direction != direction) {
            return;
        }
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        registration.encoder.accept(registration.type.cast(message), buffer);
        M decoded = registration.decoder.apply(buffer);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        registration.consumer.accept(decoded, () -> context);
    }

    private <M> void register(Registration<M> registration) {
        if (byIndex.containsKey(registration.index)) {
            throw new IllegalStateException("Discriminator " + registration.index + " is already used on channel " + name);
        }
        byIndex.put(registration.index, registration);
        // A type registered again is sent under its latest discriminator.
        byType.put(registration.type, registration);
    }

    private record Registration<M>(Class<M> type, int index, NetworkDirection direction,
            BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int index;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(SimpleChannel channel, Class<M> type, int index, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.index = index;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        // Delivery already happens on the main thread, so the consumer is called directly.
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            if (encoder == null || decoder == null || consumer == null) {
                throw new IllegalStateException("Message " + type.getName() + " needs an encoder, a decoder and a consumer");
            }
            channel.register(new Registration<>(type, index, direction, encoder, decoder, consumer));
        }
    }
}

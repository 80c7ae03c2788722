/*
 * Sets up the mod's single Forge SimpleChannel, registers every message that crosses it and offers
 * three send helpers that the packet handlers use. Each message gets an encoder, a decoder and a
 * handler. Seven are client-to-server requests (PLAY_TO_SERVER) and four are client-bound state
 * syncs (PLAY_TO_CLIENT). The server handlers in this package answer a request by building a
 * SyncPlayerClassStatePacket and sending it back through sendToPlayer.
 */
package com.lanvalia.rpgstyle.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ModNetwork {
    /**
     * Both acceptance checks use equals, so a client and server connect only when each reports
     * exactly this string; a peer reporting anything else is refused during the channel's version
     * handshake.
     */
    private static final String PROTOCOL_VERSION = "10";
    /**
     * The supplier reports PROTOCOL_VERSION, and the two predicates judge the client-side and
     * server-side versions in that order.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("lanvalia", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    /**
     * This is the next discriminator to hand out. Each registration takes the current value and
     * then increments it, so ids follow registration order from 0 (SelectClassPacket) to 10
     * (RevealShroudedPacket). The counter is never reset, so a second call to register would keep
     * counting from 11.
     */
    private static int packetIndex = 0;

    private ModNetwork() {
    }

    /**
     * Registration order defines the wire ids, and both sides run this same code, so moving or
     * inserting a message shifts the id of every message after it. Each handler is attached
     * through consumerMainThread, so handle runs on the receiving side's main thread rather than
     * the network thread.
     */
    public static void register() {
        CHANNEL.messageBuilder(SelectClassPacket.class, packetIndex++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(SelectClassPacket::encode)
                .decoder(SelectClassPacket::decode)
                .consumerMainThread(SelectClassPacket::handle)
                .add();

        CHANNEL.messageBuilder(SpendClassXpPacket.class, packetIndex++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(SpendClassXpPacket::encode)
                .decoder(SpendClassXpPacket::decode)
                .consumerMainThread(SpendClassXpPacket::handle)
                .add();

        CHANNEL.messageBuilder(SelectClassSubclassPacket.class, packetIndex++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(SelectClassSubclassPacket::encode)
                .decoder(SelectClassSubclassPacket::decode)
                .consumerMainThread(SelectClassSubclassPacket::handle)
                .add();

        CHANNEL.messageBuilder(ToggleClassAugmentPacket.class, packetIndex++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ToggleClassAugmentPacket::encode)
                .decoder(ToggleClassAugmentPacket::decode)
                .consumerMainThread(ToggleClassAugmentPacket::handle)
                .add();

        CHANNEL.messageBuilder(UseActiveSkillPacket.class, packetIndex++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(UseActiveSkillPacket::encode)
                .decoder(UseActiveSkillPacket::decode)
                .consumerMainThread(UseActiveSkillPacket::handle)
                .add();

        CHANNEL.messageBuilder(FighterPreciseMissPacket.class, packetIndex++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(FighterPreciseMissPacket::encode)
                .decoder(FighterPreciseMissPacket::decode)
                .consumerMainThread(FighterPreciseMissPacket::handle)
                .add();

        // This is the first client-bound message (id 6). It and the next three are decoded and
        // handled on the client.
        CHANNEL.messageBuilder(SyncPlayerClassStatePacket.class, packetIndex++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncPlayerClassStatePacket::encode)
                .decoder(SyncPlayerClassStatePacket::decode)
                .consumerMainThread(SyncPlayerClassStatePacket::handle)
                .add();

        CHANNEL.messageBuilder(SyncHiddenPlayerStatePacket.class, packetIndex++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncHiddenPlayerStatePacket::encode)
                .decoder(SyncHiddenPlayerStatePacket::decode)
                .consumerMainThread(SyncHiddenPlayerStatePacket::handle)
                .add();

        CHANNEL.messageBuilder(SyncPlayerDecoyProfilePacket.class, packetIndex++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncPlayerDecoyProfilePacket::encode)
                .decoder(SyncPlayerDecoyProfilePacket::decode)
                .consumerMainThread(SyncPlayerDecoyProfilePacket::handle)
                .add();

        CHANNEL.messageBuilder(SyncShroudedPlayerStatePacket.class, packetIndex++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncShroudedPlayerStatePacket::encode)
                .decoder(SyncShroudedPlayerStatePacket::decode)
                .consumerMainThread(SyncShroudedPlayerStatePacket::handle)
                .add();

        // This message is client-to-server even though it comes after the sync messages; its id is
        // 10.
        CHANNEL.messageBuilder(RevealShroudedPacket.class, packetIndex++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(RevealShroudedPacket::encode)
                .decoder(RevealShroudedPacket::decode)
                .consumerMainThread(RevealShroudedPacket::handle)
                .add();
    }

    /**
     * This is only usable from the client, which sends to the server it is connected to.
     */
    public static void sendToServer(Object message) {
        CHANNEL.sendToServer(message);
    }

    /**
     * PacketDistributor.PLAYER targets only this player's own connection; the lambda captures the
     * player reference.
     */
    public static void sendToPlayer(ServerPlayer player, Object message) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    /**
     * TRACKING_ENTITY_AND_SELF reaches every client tracking this player's entity as well as the
     * player's own client, for state that other players must also see.
     */
    public static void sendToTrackingAndSelf(ServerPlayer player, Object message) {
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), message);
    }
}

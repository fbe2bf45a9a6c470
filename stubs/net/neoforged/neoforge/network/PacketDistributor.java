// Stand-in for NeoForge 21.1's PacketDistributor: it sends a payload through its codec to the client's handler; the real loader provides it.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import java.util.ArrayList;
import java.util.List;

public final class PacketDistributor {
    /** What reached a player's client, in order. */
    public record Delivery(ServerPlayer player, CustomPacketPayload payload) {
    }

    private static final List<Delivery> DELIVERED = new ArrayList<>();

    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        deliver(player, payload.type(), payload);
    }

    public static List<Delivery> delivered() {
        return DELIVERED;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(ServerPlayer player, CustomPacketPayload.Type<T> type, CustomPacketPayload payload) {
        PayloadRegistrar.Registration<T> registration = PayloadRegistrar.toClient(type);
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buffer, (T) payload);
        T received = registration.codec().decode(buffer);
        System.out.println("[network] to player " + player.getId() + ": " + received);
        DELIVERED.add(new Delivery(player, received));
        // The handler runs synchronously inside sendToPlayer with an empty context; the game runs
        // it later, on the receiving client.
        registration.handler().accept(received, new IPayloadContext() {
        });
    }
}

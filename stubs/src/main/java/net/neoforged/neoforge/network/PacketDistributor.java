// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Sends payloads between the integrated server and its one client: each payload is encoded with its
 * registered codec into a buffer, decoded, and handed to the other side's handler; work the handler
 * enqueues runs once it returns. Payloads to players other than the local one are kept per player.
 */
public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sender = mc.getSingleplayerServer().getPlayerList().getPlayer(mc.player.getUUID());
        deliver(payload, false, sender);
        for (CustomPacketPayload p : payloads) deliver(p, false, sender);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(player, payload);
        for (CustomPacketPayload p : payloads) send(player, p);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = Minecraft.getInstance().getSingleplayerServer();
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            sendToPlayer(player, payload, payloads);
        }
    }

    private static void send(ServerPlayer player, CustomPacketPayload payload) {
        if (player.isLocal()) {
            deliver(payload, true, Minecraft.getInstance().player);
        } else {
            player.receivedPayloads().add(roundTrip(registration(payload, true), payload));
        }
    }

    private static PayloadRegistrar.Registration<?> registration(CustomPacketPayload payload, boolean toClient) {
        PayloadRegistrar.Registration<?> r = PayloadRegistrar.REGISTRATIONS.get(payload.type().id());
        if (r == null || r.toClient() != toClient) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to go "
                    + (toClient ? "to the client" : "to the server"));
        }
        return r;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static CustomPacketPayload roundTrip(PayloadRegistrar.Registration<?> r, CustomPacketPayload payload) {
        // The buffer carries RegistryAccess.EMPTY, unlike NeoForge, which gives codecs the
        // registry access of the connection.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
        StreamCodec codec = r.codec();
        codec.encode(buf, payload);
        return (CustomPacketPayload) codec.decode(buf);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(CustomPacketPayload payload, boolean toClient, Player receiverSide) {
        PayloadRegistrar.Registration r = registration(payload, toClient);
        CustomPacketPayload decoded = roundTrip(r, payload);
        List<Runnable> work = new ArrayList<>();
        IPayloadContext context = new IPayloadContext() {
            @Override public Player player() { return receiverSide; }
            @Override public CompletableFuture<Void> enqueueWork(Runnable task) {
                CompletableFuture<Void> done = new CompletableFuture<>();
                work.add(() -> { task.run(); done.complete(null); });
                return done;
            }
        };
        r.handler().handle(decoded, context);
        // Enqueued work runs here, on the sending thread, as soon as the handler returns and
        // before this send call ends. NeoForge instead handles payloads on the network thread and
        // runs enqueued work later on the main thread.
        for (Runnable task : work) task.run();
    }
}

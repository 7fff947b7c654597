// Stand-in for NeoForge's NetworkRegistry (stubs/): plain host code for running the mods.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * The payload types the mods registered, by direction, and the in-process loopback: a payload is
 * written with its codec, read back from the bytes, and handed to the handler of its type.
 */
public final class NetworkRegistry {
    static final Map<ResourceLocation, Registration<?>> TO_SERVER = new HashMap<>();
    static final Map<ResourceLocation, Registration<?>> TO_CLIENT = new HashMap<>();

    private NetworkRegistry() {
    }

    record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    static <T extends CustomPacketPayload> void register(Map<ResourceLocation, Registration<?>> direction, CustomPacketPayload.Type<T> type,
                                                         StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        if (direction.putIfAbsent(type.id(), new Registration<>(codec, handler)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " registered twice");
        }
    }

    /** Host helper: whether a handler is registered for the type in that direction. */
    public static boolean hasServerbound(CustomPacketPayload.Type<?> type) {
        return TO_SERVER.containsKey(type.id());
    }

    public static boolean hasClientbound(CustomPacketPayload.Type<?> type) {
        return TO_CLIENT.containsKey(type.id());
    }

    /** A payload from the local client reaches the server as sent by its player. */
    public static void receiveOnServer(ServerPlayer sender, CustomPacketPayload payload) {
        deliver(TO_SERVER, payload, sender);
    }

    /**
     * A payload for a player's client: recorded as received by that player, and handled by the
     * local client when that player is the one it plays.
     */
    public static void receiveOnClient(ServerPlayer target, CustomPacketPayload payload) {
        Player local = Minecraft.getInstance().player;
        CustomPacketPayload received = deliver(TO_CLIENT, payload, local != null && local.getUUID().equals(target.getUUID()) ? local : null);
        target.receivedPayloads.add(received);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T deliver(Map<ResourceLocation, Registration<?>> direction, T payload, Player player) {
        Registration<T> registration = (Registration<T>) direction.get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("No handler registered for payload " + payload.type().id());
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        registration.codec().encode(buffer, payload);
        T decoded = registration.codec().decode(buffer);
        if (buffer.readableBytes() != 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes() + " bytes unread");
        }
        if (player != null) {
            registration.handler().handle(decoded, () -> player);
        }
        return decoded;
    }
}

// Stand-in for NeoForge's PacketDistributor (stubs/): plain host code for running the mods.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * The local client plays as a player on the in-process server (Minecraft.getInstance().player is
 * that ServerPlayer); its payloads arrive as sent by that player.
 */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload) {
        if (!(Minecraft.getInstance().player instanceof ServerPlayer player)) {
            throw new IllegalStateException("The local client is not connected to a server");
        }
        NetworkRegistry.receiveOnServer(player, payload);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        NetworkRegistry.receiveOnClient(player, payload);
    }
}

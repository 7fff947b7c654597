// Stand-in for Minecraft's ServerPlayer (stubs/): plain host code for running the mods.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private int permissionLevel;
    /** Host record of every payload that reached this player's client, in order. */
    public final java.util.List<net.minecraft.network.protocol.common.custom.CustomPacketPayload> receivedPayloads = new java.util.ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.server = server;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level; }

    public MinecraftServer getServer() { return server; }

    /** Host helper: the op level of the player (0 to 4). */
    public void setPermissionLevel(int level) { this.permissionLevel = level; }

    public int getPermissionLevel() { return permissionLevel; }

    /** The player as a command source, at its op level. */
    public net.minecraft.commands.CommandSourceStack createCommandSourceStack() {
        return new net.minecraft.commands.CommandSourceStack(this::sendSystemMessage, serverLevel(), permissionLevel);
    }

    @Override
    public boolean hasPermissions(int level) { return permissionLevel >= level; }
}

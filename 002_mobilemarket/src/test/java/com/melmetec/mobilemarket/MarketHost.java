/*
 * Test host that loads the mods, starts a server from a save tag, and drives players through
 * clicks, placements and payloads. The static helpers act on one player: send makes that player
 * the local client before sending, and last picks the newest received payload of a type. restart
 * stops the server and starts a new host from its save, so saved state can be checked.
 */
package com.melmetec.mobilemarket;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.network.PacketDistributor;

/** A server with the mods loaded as FML loads them, and the clicks and payloads of its players. */
class MarketHost {
    static final BlockPos TERMINAL = new BlockPos(0, 64, 0);
    /**
     * Fixed positions for tests that place blocks here; they sit four blocks apart on the x axis.
     */
    static final BlockPos PVZ = new BlockPos(4, 64, 0);
    MinecraftServer server;
    ServerLevel level;

    MarketHost() {
        this(new CompoundTag());
    }

    MarketHost(CompoundTag save) {
        // Mods are loaded before the server is built, so their registrations exist when the world
        // is created.
        ModLoader.load();
        server = new MinecraftServer(save);
        level = server.overworld();
    }

    MarketHost restart() {
        // stop returns the save tag that the new host loads.
        return new MarketHost(server.stop());
    }

    /** A player standing three blocks south of the x column, looking north. */
    ServerPlayer player(String name, int x, int permission) {
        ServerPlayer player = server.addPlayer(name, new BlockPos(x, 64, 3));
        // A yaw of 180 faces north, so a placed terminal or pickup point faces south and its
        // storage is to the north, where shop puts the chest.
        player.setYRot(180);
        // The level 2 used by callers makes the player an operator for the central vault.
        player.setPermissionLevel(permission);
        return player;
    }

    static ItemStack hold(ServerPlayer player, ItemLike item, int count) {
        ItemStack stack = new ItemStack(item, count);
        // Replaces the selected hotbar slot; the returned stack is the same object, so callers can
        // check its count afterward.
        player.getInventory().setItem(player.getInventory().selected, stack);
        return stack;
    }

    InteractionResult click(ServerPlayer player, BlockPos pos) {
        // Hits the centre of the top face of pos with the main hand, as a right-click does.
        return player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    void place(ServerPlayer player, ItemStack stack, BlockPos pos) {
        // The tests expect the block to end up at pos itself, not on the block above.
        player.getInventory().setItem(player.getInventory().selected, stack);
        click(player, pos);
    }

    /** A chest holding the stacks, and the block in front of it placed by the player. */
    ChestBlockEntity shop(ServerPlayer player, ItemStack block, BlockPos pos, ItemStack... stacks) {
        // The chest goes north of pos, the storage position for a block placed by a player from
        // player.
        level.setBlock(pos.north(), Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(pos.north());
        // Stacks fill slots in order from 0.
        for (int i = 0; i < stacks.length; i++) chest.getItemHandler().setStackInSlot(i, stacks[i]);
        place(player, block, pos);
        return chest;
    }

    static int count(ChestBlockEntity chest, ItemLike item) {
        int total = 0;
        for (int i = 0; i < chest.getItemHandler().getSlots(); i++)
            if (chest.getItemHandler().getStackInSlot(i).is(item.asItem())) total += chest.getItemHandler().getStackInSlot(i).getCount();
        return total;
    }

    /** The local client plays as this player and sends the payload. */
    static void send(ServerPlayer player, CustomPacketPayload payload) {
        // The server handler takes its sender from the client player, so this decides which player
        // the payload acts for.
        Minecraft.getInstance().player = player;
        PacketDistributor.sendToServer(payload);
    }

    static <T extends CustomPacketPayload> T last(ServerPlayer player, Class<T> type) {
        List<CustomPacketPayload> received = player.receivedPayloads;
        // Searches from newest to oldest, so earlier replies of the same type are ignored.
        for (int i = received.size() - 1; i >= 0; i--) if (type.isInstance(received.get(i))) return type.cast(received.get(i));
        // Fails the test with the payload type and player name when no such payload arrived.
        throw new AssertionError("No " + type.getSimpleName() + " for " + player.getScoreboardName());
    }

    static String text(String key) {
        // Resolves the key the same way the payload messages are built, so assertions compare the
        // shown text.
        return net.minecraft.network.chat.Component.translatable(key).getString();
    }
}

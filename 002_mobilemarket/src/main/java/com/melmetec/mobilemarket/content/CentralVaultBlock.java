/*
 * Gives a block that opens the central vault screen on use. On the server, Marketplace decides
 * whether the clicking player may use it; allowed players get the vault payload for this position,
 * and the rest get a status-bar message.
 */
package com.melmetec.mobilemarket.content;

import com.melmetec.mobilemarket.market.Marketplace;
import com.melmetec.mobilemarket.network.ModNetworking;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Opens the central vault for operators and the one allowed player.
 */
public class CentralVaultBlock extends Block {
    public CentralVaultBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Access is checked and packets are sent only on the server; the client side does nothing
        // but report the click as handled.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            if (Marketplace.get(serverPlayer.serverLevel()).canUseCentralVault(serverPlayer)) {
                // The empty string is the status message, so a plain open shows no message.
                ModNetworking.sendCentralVault(serverPlayer, pos, "");
            } else {
                // true puts the text in the action bar above the hotbar, not in chat.
                serverPlayer.displayClientMessage(Component.translatable("mobilemarket.message.vault_no_access"), true);
            }
        }
        // Success on the client plays the arm swing; on the server the click is consumed, and
        // placement of a held block is not tried.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}

/*
 * Client request to resend a terminal's contents, carrying only the terminal's block position
 * through the codec. The server replies, through sendTerminalContents, only after the 250 ms
 * "terminal" throttle and a range check against Marketplace.terminalDistanceSqr().
 */
package com.melmetec.mobilemarket.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RefreshTerminalPayload(BlockPos terminalPos) implements CustomPacketPayload {
    public static final Type<RefreshTerminalPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("mobilemarket", "refresh_terminal")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, RefreshTerminalPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public RefreshTerminalPayload decode(RegistryFriendlyByteBuf buffer) {
            return new RefreshTerminalPayload(buffer.readBlockPos());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, RefreshTerminalPayload payload) {
            buffer.writeBlockPos(payload.terminalPos());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

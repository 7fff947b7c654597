/*
 * Carries a terminal position, a listing id and a password as a custom packet payload under the
 * delete_terminal_listing id. STREAM_CODEC writes and reads them in that order.
 */
package com.melmetec.mobilemarket.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record DeleteTerminalListingPayload(BlockPos terminalPos, int listingId, String password) implements CustomPacketPayload {
    public static final Type<DeleteTerminalListingPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mobilemarket", "delete_terminal_listing"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DeleteTerminalListingPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public DeleteTerminalListingPayload decode(RegistryFriendlyByteBuf buffer) {
            // The arguments are read left to right, matching the order in encode. The password
            // keeps the same 32-character limit used by CreateTerminalListingPayload.
            return new DeleteTerminalListingPayload(buffer.readBlockPos(), buffer.readVarInt(), buffer.readUtf(32));
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, DeleteTerminalListingPayload payload) {
            buffer.writeBlockPos(payload.terminalPos());
            // A VarInt takes one byte for ids 0 to 127 and two bytes for 128 to 16383, so small
            // ids stay short.
            buffer.writeVarInt(payload.listingId());
            buffer.writeUtf(payload.password(), 32);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

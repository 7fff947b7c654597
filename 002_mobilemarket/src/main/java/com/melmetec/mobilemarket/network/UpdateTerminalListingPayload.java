/*
 * Carries a change to one listing on a terminal. It holds the terminal's position, the listing id,
 * a new count and price, and a password of at most 32 characters. The codec writes and reads these
 * five values in component order.
 */
package com.melmetec.mobilemarket.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record UpdateTerminalListingPayload(BlockPos terminalPos, int listingId, int count, int price, String password) implements CustomPacketPayload {
    public static final Type<UpdateTerminalListingPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mobilemarket", "update_terminal_listing"));
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateTerminalListingPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public UpdateTerminalListingPayload decode(RegistryFriendlyByteBuf buffer) {
            // Three VarInts follow one another: listingId, count, price. Nothing on the wire
            // labels them, so reordering them on one side would still decode but fill the wrong
            // fields.
            return new UpdateTerminalListingPayload(
                    buffer.readBlockPos(),
                    buffer.readVarInt(),
                    buffer.readVarInt(),
                    buffer.readVarInt(),
                    buffer.readUtf(32)
            );
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, UpdateTerminalListingPayload payload) {
            buffer.writeBlockPos(payload.terminalPos());
            buffer.writeVarInt(payload.listingId());
            buffer.writeVarInt(payload.count());
            buffer.writeVarInt(payload.price());
            // The cap of 32 matches readUtf(32) in decode. An empty password is a valid
            // zero-length string, while a 33-character one throws an EncoderException.
            buffer.writeUtf(payload.password(), 32);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

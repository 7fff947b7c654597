/*
 * Carries a terminal block position, an item id, a count, a price and a password as one custom
 * packet payload. STREAM_CODEC writes the five fields in that order and reads them back in the
 * same order, because Java evaluates constructor arguments left to right.
 */
package com.melmetec.mobilemarket.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CreateTerminalListingPayload(BlockPos terminalPos, String itemId, int count, int price, String password) implements CustomPacketPayload {
    public static final Type<CreateTerminalListingPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mobilemarket", "create_terminal_listing"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CreateTerminalListingPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public CreateTerminalListingPayload decode(RegistryFriendlyByteBuf buffer) {
            // The string limits here must match those in encode: 128 characters for the item id
            // and 32 for the password. A longer string makes the write or the read throw rather
            // than being cut short.
            return new CreateTerminalListingPayload(
                    buffer.readBlockPos(),
                    buffer.readUtf(128),
                    buffer.readVarInt(),
                    buffer.readVarInt(),
                    buffer.readUtf(32)
            );
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, CreateTerminalListingPayload payload) {
            buffer.writeBlockPos(payload.terminalPos());
            buffer.writeUtf(payload.itemId(), 128);
            buffer.writeVarInt(payload.count());
            buffer.writeVarInt(payload.price());
            buffer.writeUtf(payload.password(), 32);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

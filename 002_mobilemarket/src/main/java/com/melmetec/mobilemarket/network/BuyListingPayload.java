/*
 * Defines the mobilemarket:buy_listing payload, which names a listing id, a number of lots and a
 * pickup point position.
 */
package com.melmetec.mobilemarket.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record BuyListingPayload(int listingId, int lots, BlockPos pickupPointPos) implements CustomPacketPayload {
    public static final Type<BuyListingPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mobilemarket", "buy_listing"));
    public static final StreamCodec<RegistryFriendlyByteBuf, BuyListingPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public BuyListingPayload decode(RegistryFriendlyByteBuf buffer) {
            // Reads the listing id, then the lots, then the position, the same order encode writes
            // them. Both ints are VarInts, so a small value such as 5 takes one byte, while a
            // negative one takes five. The position is read last because it is written last.
            return new BuyListingPayload(buffer.readVarInt(), buffer.readVarInt(), buffer.readBlockPos());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, BuyListingPayload payload) {
            buffer.writeVarInt(payload.listingId());
            buffer.writeVarInt(payload.lots());
            buffer.writeBlockPos(payload.pickupPointPos());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

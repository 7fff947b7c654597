/*
 * Defines the mobilemarket:atm_transaction payload, made of a block position, an item id, a count
 * and a deposit flag, encoded in that fixed order.
 */
package com.melmetec.mobilemarket.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AtmTransactionPayload(BlockPos pos, String itemId, int count, boolean deposit) implements CustomPacketPayload {
    public static final Type<AtmTransactionPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mobilemarket", "atm_transaction"));
    public static final StreamCodec<RegistryFriendlyByteBuf, AtmTransactionPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public AtmTransactionPayload decode(RegistryFriendlyByteBuf buffer) {
            // Java evaluates constructor arguments from left to right, so these reads consume the
            // buffer in the order encode wrote it. An item id longer than 128 characters is
            // rejected on decode.
            return new AtmTransactionPayload(buffer.readBlockPos(), buffer.readUtf(128), buffer.readVarInt(), buffer.readBoolean());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, AtmTransactionPayload payload) {
            buffer.writeBlockPos(payload.pos());
            // The same 128-character limit applies on encode, so an over-long id fails before the
            // payload is sent.
            buffer.writeUtf(payload.itemId(), 128);
            buffer.writeVarInt(payload.count());
            buffer.writeBoolean(payload.deposit());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

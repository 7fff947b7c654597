/*
 * Sends a block position and a name of at most 32 characters. Both writeUtf and readUtf enforce
 * the cap, so a longer name fails encoding on the sender and decoding on the receiver.
 */
package com.melmetec.mobilemarket.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record UpdatePickupPointPayload(BlockPos pos, String name) implements CustomPacketPayload {
    public static final Type<UpdatePickupPointPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mobilemarket", "update_pickup_point"));
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdatePickupPointPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public UpdatePickupPointPayload decode(RegistryFriendlyByteBuf buffer) {
            // The position is read first because encode writes it first, and the capped name
            // follows.
            return new UpdatePickupPointPayload(buffer.readBlockPos(), buffer.readUtf(32));
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, UpdatePickupPointPayload payload) {
            buffer.writeBlockPos(payload.pos());
            buffer.writeUtf(payload.name(), 32);
        }
    };
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}

/*
 * Client request asking the server to resend one pickup point's contents, identified only by its
 * block position, which is the single field the codec writes and reads. The server answers only
 * when the player passes the 250 ms "pickup" throttle and stands within squared distance 64 of the
 * block's centre, and sends nothing back otherwise.
 */
package com.melmetec.mobilemarket.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RefreshPickupPointPayload(BlockPos pos) implements CustomPacketPayload {
    public static final Type<RefreshPickupPointPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("mobilemarket", "refresh_pickup_point")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, RefreshPickupPointPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public RefreshPickupPointPayload decode(RegistryFriendlyByteBuf buffer) {
            return new RefreshPickupPointPayload(buffer.readBlockPos());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, RefreshPickupPointPayload payload) {
            buffer.writeBlockPos(payload.pos());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

/*
 * Carries a terminal position, a current password and a new password. Both strings are capped at
 * 32 characters on write and on read, and an oversized value throws rather than being cut short.
 */
package com.melmetec.mobilemarket.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record UpdateTerminalPasswordPayload(BlockPos terminalPos, String currentPassword, String newPassword) implements CustomPacketPayload {
    public static final Type<UpdateTerminalPasswordPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mobilemarket", "update_terminal_password"));
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateTerminalPasswordPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public UpdateTerminalPasswordPayload decode(RegistryFriendlyByteBuf buffer) {
            // Arguments are read left to right, so the first string becomes currentPassword and
            // the second newPassword. This matches encode's write order.
            return new UpdateTerminalPasswordPayload(buffer.readBlockPos(), buffer.readUtf(32), buffer.readUtf(32));
        }
        @Override
        public void encode(RegistryFriendlyByteBuf buffer, UpdateTerminalPasswordPayload payload) {
            buffer.writeBlockPos(payload.terminalPos());
            buffer.writeUtf(payload.currentPassword(), 32);
            buffer.writeUtf(payload.newPassword(), 32);
        }
    };
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}

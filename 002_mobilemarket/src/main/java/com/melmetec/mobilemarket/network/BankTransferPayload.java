/*
 * Defines the mobilemarket:bank_transfer payload, which holds a target name and an amount stored
 * as a double.
 */
package com.melmetec.mobilemarket.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record BankTransferPayload(String targetName, double amount) implements CustomPacketPayload {
    public static final Type<BankTransferPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mobilemarket", "bank_transfer"));
    public static final StreamCodec<RegistryFriendlyByteBuf, BankTransferPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public BankTransferPayload decode(RegistryFriendlyByteBuf buffer) {
            // The name is capped at 32 characters on both sides: encode refuses a longer name and
            // decode rejects one found in the buffer. The amount travels as a full 8-byte double,
            // so fractional amounts survive the trip unchanged.
            return new BankTransferPayload(buffer.readUtf(32), buffer.readDouble());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, BankTransferPayload payload) {
            buffer.writeUtf(payload.targetName(), 32);
            buffer.writeDouble(payload.amount());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

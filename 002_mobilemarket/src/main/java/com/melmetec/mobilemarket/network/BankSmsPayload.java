/*
 * Defines the mobilemarket:bank_sms payload, a title and a body that ClientPayloadSink hands to
 * PhoneSmsOverlay.show as two separate strings.
 */
package com.melmetec.mobilemarket.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record BankSmsPayload(String title, String body) implements CustomPacketPayload {
    public static final Type<BankSmsPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mobilemarket", "bank_sms"));
    public static final StreamCodec<RegistryFriendlyByteBuf, BankSmsPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public BankSmsPayload decode(RegistryFriendlyByteBuf buffer) {
            // The title is read first and the body second, the same order encode writes them.
            // Neither string has a custom length limit, so the library default applies in both
            // directions.
            return new BankSmsPayload(buffer.readUtf(), buffer.readUtf());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, BankSmsPayload payload) {
            buffer.writeUtf(payload.title());
            buffer.writeUtf(payload.body());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

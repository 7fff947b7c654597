/*
 * Field-less client request for the sender's bank snapshot. StreamCodec.unit sends no bytes and
 * decodes to the one instance built here, and the server answers through sendBank after a 250 ms
 * throttle.
 */
package com.melmetec.mobilemarket.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RequestBankPayload() implements CustomPacketPayload {
    public static final Type<RequestBankPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("mobilemarket", "request_bank")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestBankPayload> STREAM_CODEC = StreamCodec.unit(new RequestBankPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

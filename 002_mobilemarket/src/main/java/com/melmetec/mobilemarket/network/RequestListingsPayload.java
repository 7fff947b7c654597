/*
 * An empty packet whose only content is its type id, mobilemarket:request_listings. No fields are
 * sent, so the arrival of the packet is the whole message.
 */
package com.melmetec.mobilemarket.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RequestListingsPayload() implements CustomPacketPayload {
    public static final Type<RequestListingsPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mobilemarket", "request_listings"));
    /**
     * The unit codec writes no bytes and decodes to this one shared instance. Encoding accepts any
     * instance, because empty records are all equal.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestListingsPayload> STREAM_CODEC = StreamCodec.unit(new RequestListingsPayload());

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}

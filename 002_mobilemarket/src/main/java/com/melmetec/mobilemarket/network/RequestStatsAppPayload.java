/*
 * An empty packet identified only by mobilemarket:request_stats_app. It has the same shape as
 * RequestListingsPayload and differs only in that id, so receivers tell the two apart by type
 * alone.
 */
package com.melmetec.mobilemarket.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RequestStatsAppPayload() implements CustomPacketPayload {
    public static final Type<RequestStatsAppPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mobilemarket", "request_stats_app"));
    /**
     * Nothing is written on the wire. Decoding always yields this single instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestStatsAppPayload> STREAM_CODEC =
            StreamCodec.unit(new RequestStatsAppPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

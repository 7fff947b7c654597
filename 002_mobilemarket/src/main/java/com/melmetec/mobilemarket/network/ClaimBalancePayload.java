/*
 * Defines the mobilemarket:claim_balance payload, which carries no data.
 */
package com.melmetec.mobilemarket.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ClaimBalancePayload() implements CustomPacketPayload {
    public static final Type<ClaimBalancePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mobilemarket", "claim_balance"));
    /**
     * The unit codec writes no bytes and decodes to this one shared instance. Encode accepts any
     * instance because records with no components are all equal.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClaimBalancePayload> STREAM_CODEC = StreamCodec.unit(new ClaimBalancePayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

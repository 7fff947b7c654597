/*
 * Carries a count and a price as a custom packet payload under the create_listing id that type()
 * returns, with STREAM_CODEC writing each value as a variable-length int.
 */
package com.melmetec.mobilemarket.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CreateListingPayload(int count, int price) implements CustomPacketPayload {
    public static final Type<CreateListingPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mobilemarket", "create_listing"));

    /**
     * Decode reads the two ints in the same order that encode writes them. Swapping either side
     * would make count and price trade places with no error raised.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CreateListingPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public CreateListingPayload decode(RegistryFriendlyByteBuf buffer) {
            return new CreateListingPayload(buffer.readVarInt(), buffer.readVarInt());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, CreateListingPayload payload) {
            buffer.writeVarInt(payload.count());
            buffer.writeVarInt(payload.price());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

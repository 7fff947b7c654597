/*
 * Carries a list of market listings, a list of pickup points, a balance and a message as one
 * custom packet payload. STREAM_CODEC writes each list as a VarInt length followed by its entries,
 * then the balance as a double and the message as a string, and decode reads that same sequence
 * back into new lists. For example, two listings and one pickup point go out as 2, fourteen
 * listing fields, 1, a position and a name, then eight bytes of balance and finally the message.
 */
package com.melmetec.mobilemarket.network;

import com.melmetec.mobilemarket.market.MarketListingView;
import com.melmetec.mobilemarket.market.PickupPointView;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ListingsPayload(List<MarketListingView> listings, List<PickupPointView> pickupPoints, double balance, String message) implements CustomPacketPayload {
    public static final Type<ListingsPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mobilemarket", "listings"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ListingsPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ListingsPayload decode(RegistryFriendlyByteBuf buffer) {
            // The length prefix sizes the ArrayList up front, and the loop then reads exactly that
            // many entries.
            int size = buffer.readVarInt();
            List<MarketListingView> listings = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                // The seven reads follow the field order that encode writes: id, item id, count,
                // price, available lots, seller name and stat line. Left-to-right argument
                // evaluation keeps this order.
                listings.add(new MarketListingView(
                        buffer.readVarInt(),
                        buffer.readUtf(),
                        buffer.readVarInt(),
                        buffer.readVarInt(),
                        buffer.readVarInt(),
                        buffer.readUtf(),
                        buffer.readUtf()
                ));
            }
            int pickupCount = buffer.readVarInt();
            List<PickupPointView> pickupPoints = new ArrayList<>(pickupCount);
            for (int i = 0; i < pickupCount; i++) {
                pickupPoints.add(new PickupPointView(buffer.readBlockPos(), buffer.readUtf()));
            }
            // Balance and message are read after both lists because encode writes them last.
            return new ListingsPayload(listings, pickupPoints, buffer.readDouble(), buffer.readUtf());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, ListingsPayload payload) {
            buffer.writeVarInt(payload.listings().size());
            for (MarketListingView listing : payload.listings()) {
                buffer.writeVarInt(listing.id());
                buffer.writeUtf(listing.itemId());
                buffer.writeVarInt(listing.count());
                buffer.writeVarInt(listing.price());
                buffer.writeVarInt(listing.availableLots());
                buffer.writeUtf(listing.sellerName());
                buffer.writeUtf(listing.statLine());
            }
            buffer.writeVarInt(payload.pickupPoints().size());
            for (PickupPointView pickupPoint : payload.pickupPoints()) {
                buffer.writeBlockPos(pickupPoint.pos());
                buffer.writeUtf(pickupPoint.name());
            }
            buffer.writeDouble(payload.balance());
            buffer.writeUtf(payload.message());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

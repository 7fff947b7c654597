/*
 * Bundles stat lines, market listing rows, a terminal count and a message into one packet with a
 * hand-written codec. encode writes each list as a VarInt length followed by its elements, then
 * the count and then the message. decode reads the same sequence in the same order. Neither side
 * marks field boundaries, so any change to one method must be mirrored in the other. Each listing
 * is seven values laid out in MarketListingView constructor order.
 */
package com.melmetec.mobilemarket.network;

import com.melmetec.mobilemarket.market.MarketListingView;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record StatsAppPayload(List<String> stats, List<MarketListingView> listings, int terminalCount, String message) implements CustomPacketPayload {
    public static final Type<StatsAppPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mobilemarket", "stats_app"));
    public static final StreamCodec<RegistryFriendlyByteBuf, StatsAppPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public StatsAppPayload decode(RegistryFriendlyByteBuf buffer) {
            // The length prefix sizes the ArrayList. An empty list arrives as a single zero byte
            // and decodes to an empty list. Each string uses readUtf's default limit of 32767
            // characters.
            int statsCount = buffer.readVarInt();
            List<String> stats = new ArrayList<>(statsCount);
            for (int i = 0; i < statsCount; i++) {
                stats.add(buffer.readUtf());
            }
            int listingCount = buffer.readVarInt();
            List<MarketListingView> listings = new ArrayList<>(listingCount);
            for (int i = 0; i < listingCount; i++) {
                // Java evaluates arguments left to right. The reads therefore run in the write
                // order: id, itemId, count, price, availableLots, sellerName, statLine.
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
            // terminalCount is read before message, matching encode, again through left-to-right
            // argument evaluation.
            return new StatsAppPayload(stats, listings, buffer.readVarInt(), buffer.readUtf());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, StatsAppPayload payload) {
            buffer.writeVarInt(payload.stats().size());
            for (String stat : payload.stats()) {
                buffer.writeUtf(stat);
            }
            buffer.writeVarInt(payload.listings().size());
            for (MarketListingView view : payload.listings()) {
                // The write order here must mirror the constructor argument order in decode. Each
                // VarInt takes one byte for 0–127 and five bytes for any negative value.
                buffer.writeVarInt(view.id());
                buffer.writeUtf(view.itemId());
                buffer.writeVarInt(view.count());
                buffer.writeVarInt(view.price());
                buffer.writeVarInt(view.availableLots());
                buffer.writeUtf(view.sellerName());
                buffer.writeUtf(view.statLine());
            }
            buffer.writeVarInt(payload.terminalCount());
            buffer.writeUtf(payload.message());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

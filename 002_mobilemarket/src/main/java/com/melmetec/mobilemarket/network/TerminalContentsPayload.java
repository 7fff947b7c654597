/*
 * Sends a terminal's full state in one packet: its block position, stored items, listings, stats,
 * log lines and access player names, followed by shop settings and counters. encode writes the
 * position, then five length-prefixed lists, then a fixed tail of scalars. decode reads that exact
 * sequence and passes it to the constructor. The two methods share no state and agree only through
 * this order. A new field therefore needs a matching write and read at the same position.
 */
package com.melmetec.mobilemarket.network;

import com.melmetec.mobilemarket.market.MarketListingView;
import com.melmetec.mobilemarket.market.StorageItemView;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Components are declared in the order that decode passes them to the constructor.
 */
public record TerminalContentsPayload(
        BlockPos terminalPos,
        List<StorageItemView> items,
        List<MarketListingView> listings,
        List<String> stats,
        List<String> logs,
        List<String> accessPlayers,
        String shopName,
        boolean teamMode,
        boolean storageConnected,
        int activeListings,
        int totalSales,
        boolean passwordSet,
        String message
) implements CustomPacketPayload {
    public static final Type<TerminalContentsPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mobilemarket", "terminal_contents"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TerminalContentsPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public TerminalContentsPayload decode(RegistryFriendlyByteBuf buffer) {
            // readBlockPos reads the single long that writeBlockPos in encode packs the position
            // into.
            BlockPos terminalPos = buffer.readBlockPos();
            int size = buffer.readVarInt();
            List<StorageItemView> items = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                // Each item is an itemId string followed by a count VarInt. Left-to-right argument
                // evaluation keeps this read order.
                items.add(new StorageItemView(buffer.readUtf(), buffer.readVarInt()));
            }

            int listingsSize = buffer.readVarInt();
            List<MarketListingView> listings = new ArrayList<>(listingsSize);
            for (int i = 0; i < listingsSize; i++) {
                // The listing layout uses the same seven fields as in StatsAppPayload. Both codecs
                // spell this layout out separately, so a change to it must be made in both.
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

            // Stats, logs and access names follow one pattern: a VarInt count, then that many
            // strings of up to 32767 characters each. A zero count yields an empty list.
            int statSize = buffer.readVarInt();
            List<String> stats = new ArrayList<>(statSize);
            for (int i = 0; i < statSize; i++) {
                stats.add(buffer.readUtf());
            }

            int logsSize = buffer.readVarInt();
            List<String> logs = new ArrayList<>(logsSize);
            for (int i = 0; i < logsSize; i++) {
                logs.add(buffer.readUtf());
            }

            int accessSize = buffer.readVarInt();
            List<String> access = new ArrayList<>(accessSize);
            for (int i = 0; i < accessSize; i++) {
                access.add(buffer.readUtf());
            }

            // The scalar tail is shopName, teamMode, storageConnected, activeListings, totalSales,
            // passwordSet, message. Swapping two neighbours of the same type, such as the two
            // VarInt counters, would still decode without error but fill the wrong components.
            return new TerminalContentsPayload(
                    terminalPos,
                    items,
                    listings,
                    stats,
                    logs,
                    access,
                    buffer.readUtf(),
                    buffer.readBoolean(),
                    buffer.readBoolean(),
                    buffer.readVarInt(),
                    buffer.readVarInt(),
                    buffer.readBoolean(),
                    buffer.readUtf()
            );
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, TerminalContentsPayload payload) {
            buffer.writeBlockPos(payload.terminalPos());
            buffer.writeVarInt(payload.items().size());
            for (StorageItemView item : payload.items()) {
                buffer.writeUtf(item.itemId());
                buffer.writeVarInt(item.count());
            }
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
            buffer.writeVarInt(payload.stats().size());
            for (String stat : payload.stats()) {
                buffer.writeUtf(stat);
            }
            buffer.writeVarInt(payload.logs().size());
            for (String log : payload.logs()) {
                buffer.writeUtf(log);
            }
            buffer.writeVarInt(payload.accessPlayers().size());
            for (String player : payload.accessPlayers()) {
                buffer.writeUtf(player);
            }
            // The tail starts after the last list and must follow the exact order in which
            // decode's constructor call reads it.
            buffer.writeUtf(payload.shopName());
            buffer.writeBoolean(payload.teamMode());
            buffer.writeBoolean(payload.storageConnected());
            // These counters are VarInts with no range check, so a negative value is sent as-is
            // using five bytes.
            buffer.writeVarInt(payload.activeListings());
            buffer.writeVarInt(payload.totalSales());
            buffer.writeBoolean(payload.passwordSet());
            buffer.writeUtf(payload.message());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

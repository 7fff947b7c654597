/*
 * Defines the mobilemarket:central_vault payload, which ClientPayloadSink passes to
 * CentralVaultScreen.receiveContents. The class also owns the BankTradeView wire format that
 * AtmContentsPayload and BankPayload reuse. The codec writes the position, the allowed player
 * name, the treasury and the tax percent, then three size-prefixed lists (trades, stats, tax
 * stats), and finally a message; decode reads them in that same order. readTrade and writeTrade
 * must stay symmetric with each other and with the record's component order, or every payload
 * carrying trades misreads the buffer.
 */
package com.melmetec.mobilemarket.network;

import com.melmetec.mobilemarket.market.BankTradeView;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CentralVaultPayload(
        BlockPos pos,
        String allowedPlayer,
        double treasury,
        int marketTaxPercent,
        List<BankTradeView> trades,
        List<String> stats,
        List<String> taxStats,
        String message) implements CustomPacketPayload {
    public static final Type<CentralVaultPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mobilemarket", "central_vault"));
    public static final StreamCodec<RegistryFriendlyByteBuf, CentralVaultPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public CentralVaultPayload decode(RegistryFriendlyByteBuf buffer) {
            BlockPos pos = buffer.readBlockPos();
            String allowed = buffer.readUtf();
            double treasury = buffer.readDouble();
            // The tax percent travels as a VarInt, so a value such as 15 costs one byte.
            int marketTaxPercent = buffer.readVarInt();
            int tradeCount = buffer.readVarInt();
            List<BankTradeView> trades = new ArrayList<>(tradeCount);
            for (int i = 0; i < tradeCount; i++) {
                // Each trade is decoded by the shared helper below, which keeps the layout
                // identical to the one in the ATM and bank payloads.
                trades.add(readTrade(buffer));
            }
            int statCount = buffer.readVarInt();
            List<String> stats = new ArrayList<>(statCount);
            for (int i = 0; i < statCount; i++) {
                stats.add(buffer.readUtf());
            }
            int taxStatCount = buffer.readVarInt();
            List<String> taxStats = new ArrayList<>(taxStatCount);
            for (int i = 0; i < taxStatCount; i++) {
                taxStats.add(buffer.readUtf());
            }
            // The message comes last, after both string lists. Empty lists still carry a zero
            // count, which keeps the read position aligned.
            return new CentralVaultPayload(pos, allowed, treasury, marketTaxPercent, trades, stats, taxStats, buffer.readUtf());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, CentralVaultPayload payload) {
            buffer.writeBlockPos(payload.pos());
            buffer.writeUtf(payload.allowedPlayer());
            buffer.writeDouble(payload.treasury());
            buffer.writeVarInt(payload.marketTaxPercent());
            buffer.writeVarInt(payload.trades().size());
            for (BankTradeView trade : payload.trades()) {
                writeTrade(buffer, trade);
            }
            buffer.writeVarInt(payload.stats().size());
            for (String stat : payload.stats()) {
                buffer.writeUtf(stat);
            }
            buffer.writeVarInt(payload.taxStats().size());
            for (String stat : payload.taxStats()) {
                buffer.writeUtf(stat);
            }
            buffer.writeUtf(payload.message());
        }
    };

    /**
     * Reads one trade as a string item id, thirteen VarInts and a boolean. Left-to-right argument
     * evaluation maps each read onto the constructor component in the same position, from
     * basePrice through totalWithdrawn and then enabled.
     */
    public static BankTradeView readTrade(RegistryFriendlyByteBuf buffer) {
        return new BankTradeView(
                buffer.readUtf(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readBoolean());
    }

    /**
     * Writes the fields in record component order to mirror readTrade. Negative values are still
     * encoded, but VarInt spends five bytes on each one, while a value such as 64 fits in a single
     * byte.
     */
    public static void writeTrade(RegistryFriendlyByteBuf buffer, BankTradeView trade) {
        buffer.writeUtf(trade.itemId());
        buffer.writeVarInt(trade.basePrice());
        buffer.writeVarInt(trade.price());
        buffer.writeVarInt(trade.coefficient());
        buffer.writeVarInt(trade.minCoefficient());
        buffer.writeVarInt(trade.maxCoefficient());
        buffer.writeVarInt(trade.reserve());
        buffer.writeVarInt(trade.targetReserve());
        buffer.writeVarInt(trade.dailyDepositLimit());
        buffer.writeVarInt(trade.dailyWithdrawLimit());
        buffer.writeVarInt(trade.depositedToday());
        buffer.writeVarInt(trade.withdrawnToday());
        buffer.writeVarInt(trade.totalDeposited());
        buffer.writeVarInt(trade.totalWithdrawn());
        buffer.writeBoolean(trade.enabled());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

/*
 * Defines the packet payload identified as mobilemarket:atm_contents, which carries an ATM's
 * position, a balance, a list of trade views and a message; ClientPayloadSink passes it to
 * AtmScreen.receiveContents. The hand-written codec writes and reads the fields in one fixed
 * order. It borrows the per-trade format from CentralVaultPayload, so the trade layout is the same
 * in every payload that carries trades.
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

public record AtmContentsPayload(BlockPos pos,
                                 double balance,
                                 List<BankTradeView> trades,
                                 String message) implements CustomPacketPayload {
    public static final Type<AtmContentsPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mobilemarket", "atm_contents"));
    public static final StreamCodec<RegistryFriendlyByteBuf, AtmContentsPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public AtmContentsPayload decode(RegistryFriendlyByteBuf buffer) {
            BlockPos pos = buffer.readBlockPos();
            double balance = buffer.readDouble();
            // The VarInt count written by encode tells decode how many trade blocks follow; a
            // negative count makes the ArrayList constructor throw.
            int size = buffer.readVarInt();
            List<BankTradeView> trades = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                trades.add(CentralVaultPayload.readTrade(buffer));
            }
            // The message is read last because encode writes it last; readUtf without a limit
            // accepts strings up to the library's default maximum length.
            return new AtmContentsPayload(pos, balance, trades, buffer.readUtf());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, AtmContentsPayload payload) {
            buffer.writeBlockPos(payload.pos());
            buffer.writeDouble(payload.balance());
            buffer.writeVarInt(payload.trades().size());
            for (BankTradeView trade : payload.trades()) {
                CentralVaultPayload.writeTrade(buffer, trade);
            }
            buffer.writeUtf(payload.message());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

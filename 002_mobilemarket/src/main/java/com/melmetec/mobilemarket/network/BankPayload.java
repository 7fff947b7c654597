/*
 * Defines the mobilemarket:bank payload, which holds a balance, trade views, history lines and a
 * message; ClientPayloadSink passes it to PhoneScreen.receiveBank. Encode and decode mirror each
 * other field by field, and each list is prefixed by its VarInt size.
 */
package com.melmetec.mobilemarket.network;

import com.melmetec.mobilemarket.market.BankTradeView;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record BankPayload(
        double balance,
        List<BankTradeView> trades,
        List<String> history,
        String message) implements CustomPacketPayload {
    public static final Type<BankPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mobilemarket", "bank"));
    public static final StreamCodec<RegistryFriendlyByteBuf, BankPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public BankPayload decode(RegistryFriendlyByteBuf buffer) {
            // The order here must match encode: balance, then the trade count and trades, then the
            // history count and lines, then the message.
            double balance = buffer.readDouble();
            int tradeCount = buffer.readVarInt();
            List<BankTradeView> trades = new ArrayList<>(tradeCount);
            for (int i = 0; i < tradeCount; i++) {
                // Trades use the shared CentralVaultPayload format of one string, then thirteen
                // VarInts, then a boolean.
                trades.add(CentralVaultPayload.readTrade(buffer));
            }
            int historyCount = buffer.readVarInt();
            List<String> history = new ArrayList<>(historyCount);
            for (int i = 0; i < historyCount; i++) {
                history.add(buffer.readUtf());
            }
            return new BankPayload(balance, trades, history, buffer.readUtf());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, BankPayload payload) {
            buffer.writeDouble(payload.balance());
            buffer.writeVarInt(payload.trades().size());
            for (BankTradeView trade : payload.trades()) {
                CentralVaultPayload.writeTrade(buffer, trade);
            }
            // With an empty history the count 0 is still written, so decode reads zero lines and
            // moves straight on to the message. Without that count the message string would be
            // misread as a history line.
            buffer.writeVarInt(payload.history().size());
            for (String line : payload.history()) {
                buffer.writeUtf(line);
            }
            buffer.writeUtf(payload.message());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

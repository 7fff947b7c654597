/*
 * Carries an edit to a central vault entry at a block position: an allowed player name, an item
 * id, eight integer settings, an enabled flag and a remove flag. The codec writes and reads these
 * values in component order. The strings carry fixed caps of 32 characters for the player name and
 * 128 for the item id, and both sides enforce the same caps.
 */
package com.melmetec.mobilemarket.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record UpdateCentralVaultPayload(
        BlockPos pos,
        String allowedPlayer,
        String itemId,
        int basePrice,
        int minCoefficient,
        int maxCoefficient,
        int targetReserve,
        int dailyDepositLimit,
        int dailyWithdrawLimit,
        int treasuryDelta,
        int marketTaxPercent,
        boolean enabled,
        boolean remove
) implements CustomPacketPayload {
    public static final Type<UpdateCentralVaultPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mobilemarket", "update_central_vault"));
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateCentralVaultPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public UpdateCentralVaultPayload decode(RegistryFriendlyByteBuf buffer) {
            // readUtf(32) and readUtf(128) throw a DecoderException when the incoming string is
            // longer than the cap. An oversized player name or item id therefore fails the whole
            // packet.
            return new UpdateCentralVaultPayload(
                    buffer.readBlockPos(),
                    buffer.readUtf(32),
                    buffer.readUtf(128),
                    buffer.readVarInt(),
                    buffer.readVarInt(),
                    buffer.readVarInt(),
                    buffer.readVarInt(),
                    buffer.readVarInt(),
                    buffer.readVarInt(),
                    buffer.readVarInt(),
                    buffer.readVarInt(),
                    buffer.readBoolean(),
                    buffer.readBoolean()
            );
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, UpdateCentralVaultPayload payload) {
            buffer.writeBlockPos(payload.pos());
            // writeUtf enforces the same caps: a 33-character player name throws an
            // EncoderException. The sender must shorten any longer value before sending.
            buffer.writeUtf(payload.allowedPlayer(), 32);
            buffer.writeUtf(payload.itemId(), 128);
            // The eight settings go out as VarInts with no range check here. For example, a tax
            // percent of 150 or a negative treasuryDelta is encoded unchanged.
            buffer.writeVarInt(payload.basePrice());
            buffer.writeVarInt(payload.minCoefficient());
            buffer.writeVarInt(payload.maxCoefficient());
            buffer.writeVarInt(payload.targetReserve());
            buffer.writeVarInt(payload.dailyDepositLimit());
            buffer.writeVarInt(payload.dailyWithdrawLimit());
            buffer.writeVarInt(payload.treasuryDelta());
            buffer.writeVarInt(payload.marketTaxPercent());
            // enabled comes before remove. Both are one-byte booleans, and decode reads them back
            // in this order.
            buffer.writeBoolean(payload.enabled());
            buffer.writeBoolean(payload.remove());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

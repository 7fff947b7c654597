/*
 * Defines the mobilemarket:central_vault_item payload, made of a vault position, an item id, a
 * count and a withdraw flag.
 */
package com.melmetec.mobilemarket.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CentralVaultItemPayload(BlockPos pos, String itemId, int count, boolean withdraw) implements CustomPacketPayload {
    public static final Type<CentralVaultItemPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mobilemarket", "central_vault_item"));
    public static final StreamCodec<RegistryFriendlyByteBuf, CentralVaultItemPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public CentralVaultItemPayload decode(RegistryFriendlyByteBuf buffer) {
            // Arguments are evaluated from left to right, so this reads the position, the item id
            // (at most 128 characters), the count and the flag in the exact order encode writes
            // them.
            return new CentralVaultItemPayload(
                    buffer.readBlockPos(),
                    buffer.readUtf(128),
                    buffer.readVarInt(),
                    buffer.readBoolean());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, CentralVaultItemPayload payload) {
            buffer.writeBlockPos(payload.pos());
            buffer.writeUtf(payload.itemId(), 128);
            buffer.writeVarInt(payload.count());
            // The flag goes last; a new field needs its write and its read inserted at the same
            // position in both methods.
            buffer.writeBoolean(payload.withdraw());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

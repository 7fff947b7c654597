/*
 * Carries a pickup point's block position, display name, stored items and a status message from
 * server to client under the id mobilemarket:pickup_point_contents. The hand-written codec writes
 * and reads the fields in one fixed order, so any change to encode needs the matching change to
 * decode.
 */
package com.melmetec.mobilemarket.network;

import com.melmetec.mobilemarket.market.StorageItemView;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PickupPointContentsPayload(
        BlockPos pos,
        String name,
        List<StorageItemView> items,
        String message
) implements CustomPacketPayload {
    public static final Type<PickupPointContentsPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("mobilemarket", "pickup_point_contents")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, PickupPointContentsPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public PickupPointContentsPayload decode(RegistryFriendlyByteBuf buffer) {
            BlockPos pos = buffer.readBlockPos();
            String name = buffer.readUtf();
            // The item count comes first as a VarInt, followed by that many pairs, so an empty
            // list is a single zero.
            int size = buffer.readVarInt();
            List<StorageItemView> items = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                // Java evaluates arguments left to right, so the id string is read before its
                // VarInt count, matching encode.
                items.add(new StorageItemView(buffer.readUtf(), buffer.readVarInt()));
            }
            return new PickupPointContentsPayload(pos, name, items, buffer.readUtf());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, PickupPointContentsPayload payload) {
            buffer.writeBlockPos(payload.pos());
            buffer.writeUtf(payload.name());
            buffer.writeVarInt(payload.items().size());
            for (StorageItemView item : payload.items()) {
                buffer.writeUtf(item.itemId());
                buffer.writeVarInt(item.count());
            }
            // The message goes last, after the item list, which is where decode reads it.
            buffer.writeUtf(payload.message());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

/*
 * Carries a settings change for a terminal: its position, the current password, the access players
 * as one string, a shop name and a team-mode flag. All five values are written and read in
 * component order, with per-field string caps.
 */
package com.melmetec.mobilemarket.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record UpdateTerminalSettingsPayload(BlockPos terminalPos, String currentPassword, String accessPlayers, String shopName, boolean teamMode) implements CustomPacketPayload {
    public static final Type<UpdateTerminalSettingsPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mobilemarket", "update_terminal_settings"));
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateTerminalSettingsPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public UpdateTerminalSettingsPayload decode(RegistryFriendlyByteBuf buffer) {
            // The caps are 32 for the password, 120 for accessPlayers and 32 for shopName. Each
            // must equal the cap used in encode, or a value accepted on one side could be rejected
            // on the other.
            return new UpdateTerminalSettingsPayload(buffer.readBlockPos(), buffer.readUtf(32), buffer.readUtf(120), buffer.readUtf(32), buffer.readBoolean());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, UpdateTerminalSettingsPayload payload) {
            buffer.writeBlockPos(payload.terminalPos());
            buffer.writeUtf(payload.currentPassword(), 32);
            // accessPlayers travels as a single string of up to 120 characters.
            // TerminalContentsPayload, by contrast, sends access names as a list.
            buffer.writeUtf(payload.accessPlayers(), 120);
            buffer.writeUtf(payload.shopName(), 32);
            buffer.writeBoolean(payload.teamMode());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

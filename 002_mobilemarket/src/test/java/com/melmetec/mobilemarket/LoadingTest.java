/*
 * Starts a host and checks that the mod registered its content, creative tabs, payload types for
 * both directions, and command, as the mod loader would.
 */
package com.melmetec.mobilemarket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melmetec.mobilemarket.content.AtmBlockEntity;
import com.melmetec.mobilemarket.network.*;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;

class LoadingTest {
    @Test
    void loadsContentTabsPayloadsAndCommand() {
        MarketHost host = new MarketHost();
        // Each of the four blocks must have a block item with the same ID that places that block.
        for (String id : List.of("market_terminal", "pickup_point", "atm", "central_vault")) {
            ResourceLocation key = ResourceLocation.fromNamespaceAndPath("mobilemarket", id);
            assertTrue(BuiltInRegistries.BLOCK.containsKey(key), id);
            assertTrue(BuiltInRegistries.ITEM.get(key) instanceof BlockItem item && item.getBlock() == BuiltInRegistries.BLOCK.get(key), id);
        }
        // The phone does not stack.
        assertEquals(1, MobileMarketMod.PHONE.get().getDefaultInstance().getMaxStackSize());
        assertTrue(MobileMarketMod.ATM_BLOCK_ENTITY.get().create(net.minecraft.core.BlockPos.ZERO,
                MobileMarketMod.ATM.get().defaultBlockState()) instanceof AtmBlockEntity);

        var tab = MobileMarketMod.TAB.get();
        assertEquals("Mobile Market", tab.getDisplayName().getString());
        // The mod's own tab lists the phone first, then the four blocks in this order.
        assertEquals(List.of("phone", "market_terminal", "pickup_point", "atm", "central_vault"),
                tab.getDisplayItems().stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getPath()).toList());
        // The items are also added to the matching vanilla tabs.
        assertTrue(names(BuiltInRegistries.CREATIVE_MODE_TAB.get(CreativeModeTabs.TOOLS_AND_UTILITIES.location()).getDisplayItems()).contains("phone"));
        assertTrue(names(BuiltInRegistries.CREATIVE_MODE_TAB.get(CreativeModeTabs.FUNCTIONAL_BLOCKS.location()).getDisplayItems())
                .containsAll(List.of("market_terminal", "pickup_point", "atm", "central_vault")));

        // Payloads the client sends must be registered as serverbound.
        for (var type : List.of(RequestListingsPayload.TYPE, RequestStatsAppPayload.TYPE, RequestBankPayload.TYPE, BankTransferPayload.TYPE,
                AtmTransactionPayload.TYPE, UpdateCentralVaultPayload.TYPE, CentralVaultItemPayload.TYPE, RefreshTerminalPayload.TYPE,
                RefreshPickupPointPayload.TYPE, UpdatePickupPointPayload.TYPE, UpdateTerminalPasswordPayload.TYPE,
                UpdateTerminalSettingsPayload.TYPE, CreateTerminalListingPayload.TYPE, UpdateTerminalListingPayload.TYPE,
                DeleteTerminalListingPayload.TYPE, BuyListingPayload.TYPE, ClaimBalancePayload.TYPE))
            assertTrue(NetworkRegistry.hasServerbound(type), type.id().toString());
        // Payloads the server sends must be registered as clientbound.
        for (var type : List.of(ListingsPayload.TYPE, StatsAppPayload.TYPE, BankPayload.TYPE, BankSmsPayload.TYPE, AtmContentsPayload.TYPE,
                CentralVaultPayload.TYPE, TerminalContentsPayload.TYPE, PickupPointContentsPayload.TYPE))
            assertTrue(NetworkRegistry.hasClientbound(type), type.id().toString());

        // The command is registered under the literal mobilemarket.
        assertNotNull(host.server.getCommands().getDispatcher().getRoot().getChild("mobilemarket"));
    }

    /**
     * Turns stacks into item ID paths without a namespace for list comparisons.
     */
    private static List<String> names(List<ItemStack> stacks) {
        return stacks.stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getPath()).toList();
    }
}

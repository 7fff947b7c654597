/*
 * Exercises a single terminal through its payloads: storage listing, listing creation with each
 * refusal case, reach checks, password set, change and removal, and access settings. `reply` sends
 * a payload and returns the message of the newest TerminalContentsPayload. Steps run in order and
 * share the listing id and password, so the log count at the end depends on every earlier step.
 */
package com.melmetec.mobilemarket;

import static com.melmetec.mobilemarket.MarketHost.TERMINAL;
import static com.melmetec.mobilemarket.MarketHost.last;
import static com.melmetec.mobilemarket.MarketHost.send;
import static com.melmetec.mobilemarket.MarketHost.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melmetec.mobilemarket.content.MarketTerminalBlock;
import com.melmetec.mobilemarket.market.StorageItemView;
import com.melmetec.mobilemarket.network.*;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class TerminalTest {
    /**
     * Sends the payload and returns the message of the newest terminal reply. If the payload
     * produced no terminal reply, this is an older reply's message.
     */
    private static String reply(ServerPlayer player, CustomPacketPayload payload) {
        send(player, payload);
        return last(player, TerminalContentsPayload.class).message();
    }

    @Test
    void terminalListsStorageAndManagesListingsPasswordAndSettings() {
        MarketHost host = new MarketHost();
        ServerPlayer seller = host.player("TermSeller", 0, 0);
        // The chest holds 32 diamonds and 10 emeralds, in that order.
        host.shop(seller, new ItemStack(MobileMarketMod.MARKET_TERMINAL_ITEM.get()), TERMINAL, new ItemStack(Items.DIAMOND, 32), new ItemStack(Items.EMERALD, 10));
        assertEquals(Direction.SOUTH, host.level.getBlockState(TERMINAL).getValue(MarketTerminalBlock.FACING));

        MarketHost.hold(seller, Items.AIR, 0);
        // An empty-handed click opens the terminal, listing the chest stacks in slot order with
        // the storage shown as connected.
        host.click(seller, TERMINAL);
        TerminalContentsPayload opened = last(seller, TerminalContentsPayload.class);
        assertEquals(List.of(new StorageItemView("minecraft:diamond", 32), new StorageItemView("minecraft:emerald", 10)), opened.items());
        assertTrue(opened.storageConnected());

        // 8 diamonds per lot from 32 in storage give 32 / 8 = 4 lots. The first log line ends with
        // the creation entry.
        assertEquals(text("mobilemarket.message.listed"), reply(seller, new CreateTerminalListingPayload(TERMINAL, "minecraft:diamond", 8, 5, "")));
        TerminalContentsPayload listed = last(seller, TerminalContentsPayload.class);
        assertEquals(4, listed.listings().get(0).availableLots());
        assertEquals(1, listed.activeListings());
        assertTrue(listed.logs().get(0).endsWith("TermSeller создал лот #1 diamond x8 за 5"));
        int id = listed.listings().get(0).id();

        // A count or price of 0 gives bad_values, and an unknown id gives item_missing. Absent
        // stone, or 11 emeralds against 10 stored, give not_in_storage, and a second diamond
        // listing gives duplicate_listing.
        assertEquals(text("mobilemarket.message.bad_values"), reply(seller, new CreateTerminalListingPayload(TERMINAL, "minecraft:emerald", 0, 5, "")));
        assertEquals(text("mobilemarket.message.bad_values"), reply(seller, new CreateTerminalListingPayload(TERMINAL, "minecraft:emerald", 1, 0, "")));
        assertEquals(text("mobilemarket.message.item_missing"), reply(seller, new CreateTerminalListingPayload(TERMINAL, "minecraft:nothing", 1, 5, "")));
        assertEquals(text("mobilemarket.message.not_in_storage"), reply(seller, new CreateTerminalListingPayload(TERMINAL, "minecraft:stone", 1, 5, "")));
        assertEquals(text("mobilemarket.message.not_in_storage"), reply(seller, new CreateTerminalListingPayload(TERMINAL, "minecraft:emerald", 11, 5, "")));
        assertEquals(text("mobilemarket.message.duplicate_listing"), reply(seller, new CreateTerminalListingPayload(TERMINAL, "minecraft:diamond", 2, 9, "")));
        // At z = 12.5 the seller is out of the terminal's reach. Changes are refused, and a
        // refresh gets no reply at all.
        seller.setPos(0.5, 64, 12.5);
        assertEquals(text("mobilemarket.message.terminal_too_far"), reply(seller, new CreateTerminalListingPayload(TERMINAL, "minecraft:emerald", 1, 5, "")));
        int received = seller.receivedPayloads.size();
        send(seller, new RefreshTerminalPayload(TERMINAL));
        assertEquals(received, seller.receivedPayloads.size());
        seller.setPos(0.5, 64, 3.5);

        // Setting a password with an empty old password works only because none is set yet. From
        // here on, every change must quote it.
        assertEquals(text("mobilemarket.message.terminal_password_saved"), reply(seller, new UpdateTerminalPasswordPayload(TERMINAL, "", "secret")));
        assertTrue(last(seller, TerminalContentsPayload.class).passwordSet());
        assertEquals(text("mobilemarket.message.bad_terminal_password"), reply(seller, new UpdateTerminalListingPayload(TERMINAL, id, 4, 3, "wrong")));
        // Changing to 4 per lot at 3 coins gives 32 / 4 = 8 lots.
        assertEquals(text("mobilemarket.message.updated"), reply(seller, new UpdateTerminalListingPayload(TERMINAL, id, 4, 3, "secret")));
        assertEquals(8, last(seller, TerminalContentsPayload.class).listings().get(0).availableLots());

        ServerPlayer other = host.player("TermOther", 1, 0);
        // A player who is not on the access list cannot delete the seller's listing or change
        // settings, even with the right password.
        assertEquals(text("mobilemarket.message.not_your_listing"), reply(other, new DeleteTerminalListingPayload(TERMINAL, id, "secret")));
        assertEquals(text("mobilemarket.message.terminal_no_access"), reply(other, new UpdateTerminalSettingsPayload(TERMINAL, "secret", "TermOther", "", true)));
        assertEquals(text("mobilemarket.message.terminal_settings_saved"),
                reply(seller, new UpdateTerminalSettingsPayload(TERMINAL, "secret", "TermOther, Carl", "Lavka", true)));
        TerminalContentsPayload settings = last(seller, TerminalContentsPayload.class);
        assertEquals(List.of("TermOther", "Carl"), settings.accessPlayers());
        assertEquals("Lavka", settings.shopName());
        assertTrue(settings.teamMode());
        assertEquals("Lavka", settings.listings().get(0).sellerName());
        // Once on the access list, the other player can delete the listing.
        assertEquals(text("mobilemarket.message.deleted"), reply(other, new DeleteTerminalListingPayload(TERMINAL, id, "secret")));

        assertEquals(text("mobilemarket.message.terminal_password_saved"), reply(seller, new UpdateTerminalPasswordPayload(TERMINAL, "secret", "s2")));
        // A blank new password removes the password instead of setting one.
        assertEquals(text("mobilemarket.message.terminal_password_removed"), reply(seller, new UpdateTerminalPasswordPayload(TERMINAL, "s2", " ")));
        TerminalContentsPayload end = last(seller, TerminalContentsPayload.class);
        assertFalse(end.passwordSet());
        assertTrue(end.listings().isEmpty());
        // Each log line is cut after its first 12 characters before the text is compared. The 7
        // entries are creation, password set, update, settings, deletion, password change and
        // removal, so refused requests log nothing.
        assertTrue(end.logs().stream().map(line -> line.substring(12)).toList().containsAll(List.of("TermSeller снял пароль",
                "TermSeller изменил пароль", "TermOther удалил лот #1 diamond", "TermSeller изменил настройки доступа", "TermSeller изменил лот #1 x4 за 3")));
        assertEquals(7, end.logs().size());
    }
}

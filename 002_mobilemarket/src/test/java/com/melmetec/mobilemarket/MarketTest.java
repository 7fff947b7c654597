/*
 * Drives market sales end to end against a MarketHost test world: a shared seller helper puts a
 * terminal with 20 diamonds in storage and lists them, and each test then sends client payloads as
 * buyers, sellers or operators. The tests check the replies they get back and the world and ledger
 * state that result. The `stock` field links the helper to the assertions, so each test calls
 * `seller` before counting diamonds. The tests cover refusals before any money or goods move, tax
 * and treasury arithmetic, block lighting after a sale, request throttling and cleanup when a
 * terminal is destroyed.
 */
package com.melmetec.mobilemarket;

import static com.melmetec.mobilemarket.MarketHost.PVZ;
import static com.melmetec.mobilemarket.MarketHost.TERMINAL;
import static com.melmetec.mobilemarket.MarketHost.count;
import static com.melmetec.mobilemarket.MarketHost.last;
import static com.melmetec.mobilemarket.MarketHost.send;
import static com.melmetec.mobilemarket.MarketHost.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melmetec.mobilemarket.content.MarketTerminalBlock;
import com.melmetec.mobilemarket.content.PickupPointBlock;
import com.melmetec.mobilemarket.market.Marketplace;
import com.melmetec.mobilemarket.market.PickupPointView;
import com.melmetec.mobilemarket.network.*;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import org.junit.jupiter.api.Test;

class MarketTest {
    /**
     * Storage chest behind the terminal at TERMINAL. It is set by `seller` and read by the diamond
     * counts, so it only holds the current test's chest once `seller` has run.
     */
    private ChestBlockEntity stock;

    /**
     * Puts a terminal at TERMINAL backed by 20 diamonds and lists diamonds at 4 per lot for 10
     * coins, so the listing starts with 20 / 4 = 5 available lots.
     */
    private ServerPlayer seller(MarketHost host, String name) {
        ServerPlayer seller = host.player(name, 0, 0);
        // The terminal item is placed first and the diamonds go into the chest that is returned.
        stock = host.shop(seller, new ItemStack(MobileMarketMod.MARKET_TERMINAL_ITEM.get()), TERMINAL, new ItemStack(Items.DIAMOND, 20));
        // The seller receives a TerminalContentsPayload for this listing, and the tests read the
        // listing id from it.
        send(seller, new CreateTerminalListingPayload(TERMINAL, "minecraft:diamond", 4, 10, ""));
        return seller;
    }

    @Test
    void buyingMovesItemsAndMoneyLessTaxAndBlinksBothBlocks() {
        MarketHost host = new MarketHost();
        ServerPlayer seller = seller(host, "MkSeller");
        ServerPlayer buyer = host.player("MkBuyer", 4, 0);
        ChestBlockEntity pickup = host.shop(buyer, new ItemStack(MobileMarketMod.PICKUP_POINT_ITEM.get()), PVZ);
        ServerPlayer op = host.player("MkOp", 8, 4);
        host.place(op, new ItemStack(MobileMarketMod.CENTRAL_VAULT_ITEM.get()), new BlockPos(8, 64, 0));
        host.click(op, new BlockPos(8, 64, 0));
        // The 10 is the market tax percent: the 20-coin purchase below pays the seller 18 and the
        // treasury 2. The preceding 0 leaves the treasury itself unchanged.
        send(op, new UpdateCentralVaultPayload(BlockPos.ZERO, "", "minecraft:emerald", 1, 50, 200, 1024, 2048, 512, 0, 10, true, false));
        int id = last(seller, TerminalContentsPayload.class).listings().get(0).id();

        // The buyer has no balance yet, so this first purchase is refused before anything else is
        // checked.
        send(buyer, new BuyListingPayload(id, 1, PVZ));
        assertEquals(text("mobilemarket.message.not_enough_money"), last(buyer, ListingsPayload.class).message());
        buyer.getInventory().add(new ItemStack(Items.DIAMOND, 2));
        // Selling 2 diamonds at the ATM credits 56 coins, so each diamond is worth 28. The
        // treasury is read after this sale, so its later change shows only the tax.
        send(buyer, new AtmTransactionPayload(BlockPos.ZERO, "minecraft:diamond", 2, true));
        double treasury = Marketplace.get(host.level).centralTreasury();

        send(buyer, new RequestListingsPayload());
        ListingsPayload offer = last(buyer, ListingsPayload.class);
        assertEquals(5, offer.listings().get(0).availableLots());
        // A pickup point placed without a custom name gets a name built from its coordinates.
        assertEquals(List.of(new PickupPointView(PVZ, "ПВЗ 4 64 0")), offer.pickupPoints());
        assertEquals(56, offer.balance());

        // 6 lots exceed the 5 available. The next request names TERMINAL as the delivery point,
        // which is not a pickup point, so there is no storage to deliver into.
        send(buyer, new BuyListingPayload(id, 6, PVZ));
        assertEquals(text("mobilemarket.message.not_enough_lots"), last(buyer, ListingsPayload.class).message());
        send(buyer, new BuyListingPayload(id, 1, TERMINAL));
        assertEquals(text("mobilemarket.message.no_pvz_storage"), last(buyer, ListingsPayload.class).message());
        // 2 lots at 10 coins cost 20: the balance goes 56 → 36 and the lots go 5 → 3. 8 diamonds
        // move from stock (20 → 12) into the pickup chest. The seller gets 20 minus 10% = 18, and
        // the treasury gains the 2 coins of tax.
        send(buyer, new BuyListingPayload(id, 2, PVZ));
        ListingsPayload bought = last(buyer, ListingsPayload.class);
        assertEquals(text("mobilemarket.message.bought"), bought.message());
        assertEquals(36, bought.balance());
        assertEquals(3, bought.listings().get(0).availableLots());
        assertEquals(12, count(stock, Items.DIAMOND));
        assertEquals(8, count(pickup, Items.DIAMOND));
        Marketplace market = Marketplace.get(host.level);
        assertEquals(18, market.balance(seller.getUUID()));
        assertEquals(treasury + 2, market.centralTreasury());

        // A sale lights both the selling terminal and the receiving pickup point. Both go dark
        // again once 20 server ticks have passed.
        assertTrue(host.level.getBlockState(TERMINAL).getValue(MarketTerminalBlock.LIT));
        assertTrue(host.level.getBlockState(PVZ).getValue(PickupPointBlock.LIT));
        host.server.tick(20);
        assertFalse(host.level.getBlockState(TERMINAL).getValue(MarketTerminalBlock.LIT));
        assertFalse(host.level.getBlockState(PVZ).getValue(PickupPointBlock.LIT));

        // Claiming a balance through this payload is refused with a message that points the player
        // to the ATM.
        send(buyer, new ClaimBalancePayload());
        assertEquals(text("mobilemarket.message.use_atm"), last(buyer, ListingsPayload.class).message());
    }

    @Test
    void sneakUsingTerminalWithPhoneAddsItToStats() {
        MarketHost host = new MarketHost();
        ServerPlayer seller = seller(host, "StSeller");
        // Sneak-using a terminal while holding the phone must not open the terminal screen, so no
        // new payload may arrive.
        int received = seller.receivedPayloads.size();
        MarketHost.hold(seller, MobileMarketMod.PHONE.get(), 1);
        seller.setShiftKeyDown(true);
        host.click(seller, TERMINAL);
        assertEquals(received, seller.receivedPayloads.size());
        assertEquals(text("mobilemarket.message.stats_terminal_added"), seller.shownMessages.get(seller.shownMessages.size() - 1).getString());

        send(seller, new RequestStatsAppPayload());
        StatsAppPayload stats = last(seller, StatsAppPayload.class);
        assertEquals(1, stats.terminalCount());
        // With 5 lots at 10 coins, the remaining stock is worth 50, and nothing has been sold yet.
        assertEquals(List.of("Продажи: 0", "Выручка: 0e", "Активные: 1", "Товары: 1", "Доступно: 5 лотов", "Остатки: 50e"), stats.stats());
        assertEquals("minecraft:diamond", stats.listings().get(0).itemId());
    }

    @Test
    void fullPickupPointRefusesWithoutDuplicatingAndRequestsAreThrottled() {
        MarketHost host = new MarketHost();
        ServerPlayer seller = seller(host, "FlSeller");
        ServerPlayer buyer = host.player("FlBuyer", 4, 0);
        ChestBlockEntity pickup = host.shop(buyer, new ItemStack(MobileMarketMod.PICKUP_POINT_ITEM.get()), PVZ);
        // 26 slots full of stone and 60 diamonds in the last slot leave room for only 4 more
        // diamonds, fewer than the 8 that 2 lots need.
        for (int slot = 0; slot < 26; slot++) pickup.getItemHandler().setStackInSlot(slot, new ItemStack(Items.STONE, 64));
        pickup.getItemHandler().setStackInSlot(26, new ItemStack(Items.DIAMOND, 60));
        send(buyer, new RequestBankPayload());
        buyer.getInventory().add(new ItemStack(Items.DIAMOND, 2));
        send(buyer, new AtmTransactionPayload(BlockPos.ZERO, "minecraft:diamond", 2, true));

        // The purchase is refused as a whole: stock, pickup chest and balance must all stay as
        // they were, so no diamonds are lost or doubled.
        send(buyer, new BuyListingPayload(last(seller, TerminalContentsPayload.class).listings().get(0).id(), 2, PVZ));
        assertEquals(text("mobilemarket.message.storage_full"), last(buyer, ListingsPayload.class).message());
        assertEquals(20, count(stock, Items.DIAMOND));
        assertEquals(60, count(pickup, Items.DIAMOND));
        assertEquals(56, last(buyer, ListingsPayload.class).balance());

        int received = buyer.receivedPayloads.size();
        // Two identical requests sent back to back produce only one reply, because the second one
        // falls inside the throttle.
        send(buyer, new RequestListingsPayload());
        send(buyer, new RequestListingsPayload());
        assertEquals(received + 1, buyer.receivedPayloads.size());
    }

    @Test
    void breakingATerminalDropsItsListingsAndStatsEntries() {
        MarketHost host = new MarketHost();
        ServerPlayer seller = seller(host, "BrSeller");
        MarketHost.hold(seller, MobileMarketMod.PHONE.get(), 1);
        seller.setShiftKeyDown(true);
        host.click(seller, TERMINAL);
        // Entries 3 and 5 of the audit are the lot totals and the pickup-point and stats-terminal
        // counts.
        List<String> before = Marketplace.get(host.level).auditLines(host.level);
        assertEquals(List.of("Лоты: 1, активных: 1, без запаса: 0", "ПВЗ: 0, терминалов в статистике: 1"), List.of(before.get(3), before.get(5)));
        // Destroying the terminal must remove its listing and its stats registration as well as
        // the block.
        seller.gameMode.destroyBlock(TERMINAL);
        List<String> after = Marketplace.get(host.level).auditLines(host.level);
        assertEquals(List.of("Лоты: 0, активных: 0, без запаса: 0", "ПВЗ: 0, терминалов в статистике: 0"), List.of(after.get(3), after.get(5)));
    }
}

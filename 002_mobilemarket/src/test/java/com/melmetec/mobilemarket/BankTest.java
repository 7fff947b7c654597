/*
 * Runs the bank through MarketHost by sending payloads as players and reading the newest payload
 * of each type they got back. It covers transfers between players, ATM deposits and withdrawals
 * with their limits and body-block change, central vault roles, and withdrawals that do not fit
 * the inventory. Each test starts a new host, so balances and reserves begin at their defaults.
 */
package com.melmetec.mobilemarket;

import static com.melmetec.mobilemarket.MarketHost.last;
import static com.melmetec.mobilemarket.MarketHost.send;
import static com.melmetec.mobilemarket.MarketHost.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melmetec.mobilemarket.content.AtmBlock;
import com.melmetec.mobilemarket.content.AtmBlockEntity;
import com.melmetec.mobilemarket.market.BankTradeView;
import com.melmetec.mobilemarket.network.*;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import org.junit.jupiter.api.Test;

class BankTest {
    /**
     * The ATM and vault block position in every test; it is also the target of
     * AtmTransactionPayload even when no ATM was placed.
     */
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    /**
     * Returns null when the item has no trade, which the removal check relies on.
     */
    private static BankTradeView trade(List<BankTradeView> trades, String id) {
        return trades.stream().filter(t -> t.itemId().equals(id)).findFirst().orElse(null);
    }

    @Test
    void transferMovesMoneyAndNotifiesTheReceiver() {
        MarketHost host = new MarketHost();
        ServerPlayer alice = host.player("BkAlice", 0, 0);
        ServerPlayer bob = host.player("BkBob", 1, 0);
        send(alice, new RequestBankPayload());
        // The first request returns the three default trades.
        assertEquals(3, last(alice, BankPayload.class).trades().size());
        alice.getInventory().add(new ItemStack(Items.DIAMOND, 2));
        // Two diamonds at 28 each leave the sender with 56 coins.
        send(alice, new AtmTransactionPayload(POS, "minecraft:diamond", 2, true));

        // The name is given in lower case and still reaches the receiver.
        send(alice, new BankTransferPayload("bkbob", 20.5));
        BankPayload sent = last(alice, BankPayload.class);
        assertEquals(text("mobilemarket.message.transfer_sent"), sent.message());
        // 56 − 20.5 = 35.5.
        assertEquals(35.5, sent.balance());
        assertTrue(sent.history().stream().anyMatch(line -> line.endsWith("-20.5 перевод -> BkBob")));
        BankPayload got = last(bob, BankPayload.class);
        assertEquals(20.5, got.balance());
        assertTrue(got.history().get(0).endsWith("+20.5 перевод <- BkAlice"));
        assertEquals(new BankSmsPayload("Банк", "+20.5 монет от BkAlice"), last(bob, BankSmsPayload.class));

        send(alice, new BankTransferPayload("Nobody", 1));
        assertEquals(text("mobilemarket.message.player_not_found"), last(alice, BankPayload.class).message());
        // 36 is more than the 35.5 left.
        send(alice, new BankTransferPayload("BkBob", 36));
        assertEquals(text("mobilemarket.message.not_enough_money"), last(alice, BankPayload.class).message());
        // A tiny amount is refused even though it is covered by the balance.
        send(alice, new BankTransferPayload("BkBob", 0.001));
        assertEquals(text("mobilemarket.message.bad_values"), last(alice, BankPayload.class).message());
        send(alice, new BankTransferPayload("BkBob", Double.NaN));
        assertEquals(text("mobilemarket.message.bad_values"), last(alice, BankPayload.class).message());
        // None of the refused transfers reached the receiver.
        assertEquals(20.5, last(bob, BankPayload.class).balance());
    }

    @Test
    void atmStandsTwoHighTradesWithinLimitsAndTakesABodyBlock() {
        MarketHost host = new MarketHost();
        ServerPlayer player = host.player("AtmUser", 0, 0);
        // A client level mirrors the server one, so the check below can see that body changes
        // reach clients.
        var client = new net.minecraft.client.multiplayer.ClientLevel(host.level.dimension());
        host.level.setClientMirror(client);
        host.place(player, new ItemStack(MobileMarketMod.ATM_ITEM.get()), POS);
        // Placing one ATM item fills two blocks, with the upper half above POS.
        assertEquals(DoubleBlockHalf.UPPER, host.level.getBlockState(POS.above()).getValue(AtmBlock.HALF));
        assertTrue(host.level.getBlockEntity(POS.above()) instanceof AtmBlockEntity);

        MarketHost.hold(player, Items.AIR, 0);
        // A click on the upper half opens the ATM under its lower position.
        host.click(player, POS.above());
        AtmContentsPayload opened = last(player, AtmContentsPayload.class);
        assertEquals(POS, opened.pos());
        assertEquals(28, trade(opened.trades(), "minecraft:diamond").price());

        player.getInventory().add(new ItemStack(Items.DIAMOND, 10));
        send(player, new AtmTransactionPayload(POS, "minecraft:diamond", 10, true));
        AtmContentsPayload deposited = last(player, AtmContentsPayload.class);
        assertEquals(text("mobilemarket.message.bank_deposited"), deposited.message());
        // 10 diamonds × 28 = 280 coins, and the diamond reserve grows by the same 10.
        assertEquals(280, deposited.balance());
        assertEquals(74, trade(deposited.trades(), "minecraft:diamond").reserve());
        assertEquals(0, player.getInventory().countItem(Items.DIAMOND));

        send(player, new AtmTransactionPayload(POS, "minecraft:diamond", 2, false));
        assertEquals(text("mobilemarket.message.bank_withdrawn"), last(player, AtmContentsPayload.class).message());
        // Two diamonds cost 280 − 226 = 54 coins, 27 each.
        assertEquals(226, last(player, AtmContentsPayload.class).balance());
        assertEquals(2, player.getInventory().countItem(Items.DIAMOND));
        // 63 more is refused by the daily withdrawal limit, not by the balance.
        send(player, new AtmTransactionPayload(POS, "minecraft:diamond", 63, false));
        assertEquals(text("mobilemarket.message.bank_daily_withdraw_limit"), last(player, AtmContentsPayload.class).message());
        // The deposit limit is checked before whether the items are held.
        send(player, new AtmTransactionPayload(POS, "minecraft:diamond", 247, true));
        assertEquals(text("mobilemarket.message.bank_daily_deposit_limit"), last(player, AtmContentsPayload.class).message());
        // Only the 2 withdrawn diamonds are in the inventory, so 3 fails.
        send(player, new AtmTransactionPayload(POS, "minecraft:diamond", 3, true));
        assertEquals(text("mobilemarket.message.not_enough_items"), last(player, AtmContentsPayload.class).message());
        send(player, new AtmTransactionPayload(POS, "minecraft:emerald", 300, false));
        assertEquals(text("mobilemarket.message.not_enough_money"), last(player, AtmContentsPayload.class).message());

        // Sneaking with a block in hand changes the body instead of opening the ATM.
        ItemStack stone = MarketHost.hold(player, Items.STONE, 1);
        player.setShiftKeyDown(true);
        host.click(player, POS.above());
        for (BlockPos half : List.of(POS, POS.above())) {
            // Both halves change on the server and on the client.
            assertEquals(ResourceLocation.parse("minecraft:stone"), ((AtmBlockEntity) host.level.getBlockEntity(half)).bodyBlock());
            assertEquals(ResourceLocation.parse("minecraft:stone"), ((AtmBlockEntity) client.getBlockEntity(half)).bodyBlock());
        }
        assertTrue(host.level.getBlockState(POS.above(2)).isAir());
        // The stone is neither placed above the ATM nor used up.
        assertEquals(1, stone.getCount());
        assertEquals(text("mobilemarket.message.atm_texture_saved"), player.shownMessages.get(player.shownMessages.size() - 1).getString());

        // Breaking the upper half also removes the lower one.
        player.gameMode.destroyBlock(POS.above());
        assertTrue(host.level.getBlockState(POS).isAir());
    }

    @Test
    void centralVaultSeparatesOperatorAllowedPlayerAndOthers() {
        MarketHost host = new MarketHost();
        // Permission level 2 makes this player an operator; the other two have none.
        ServerPlayer op = host.player("CvOp", 0, 2);
        ServerPlayer allowed = host.player("CvAllowed", 1, 0);
        ServerPlayer other = host.player("CvOther", 2, 0);
        host.place(op, new ItemStack(MobileMarketMod.CENTRAL_VAULT_ITEM.get()), POS);
        host.click(op, POS);
        assertEquals(100000, last(op, CentralVaultPayload.class).treasury());

        send(op, new UpdateCentralVaultPayload(POS, "CvAllowed", "minecraft:stone", 5, 50, 200, 100, 10, 10, 500, 7, true, false));
        CentralVaultPayload saved = last(op, CentralVaultPayload.class);
        assertEquals(text("mobilemarket.message.bank_trade_saved"), saved.message());
        assertEquals("CvAllowed", saved.allowedPlayer());
        // The update raises the treasury from 100000 by 500 and sets the tax to 7.
        assertEquals(100500, saved.treasury());
        assertEquals(7, saved.marketTaxPercent());
        assertEquals(5, trade(saved.trades(), "minecraft:stone").basePrice());

        MarketHost.hold(allowed, Items.AIR, 0);
        host.click(allowed, POS);
        send(allowed, new UpdateCentralVaultPayload(POS, "", "minecraft:stone", 6, 50, 200, 100, 10, 10, 999, 50, true, false));
        CentralVaultPayload edited = last(allowed, CentralVaultPayload.class);
        assertEquals(6, trade(edited.trades(), "minecraft:stone").basePrice());
        // The allowed player can edit trades, but the allowed name, treasury and tax stay as the
        // operator set them.
        assertEquals("CvAllowed", edited.allowedPlayer());
        assertEquals(100500, edited.treasury());
        assertEquals(7, edited.marketTaxPercent());
        // The last flag set to true removes the trade, so the other values do not matter.
        send(allowed, new UpdateCentralVaultPayload(POS, "", "minecraft:stone", 0, 0, 0, 0, 0, 0, 0, 0, true, true));
        assertEquals(text("mobilemarket.message.bank_trade_removed"), last(allowed, CentralVaultPayload.class).message());
        assertEquals(null, trade(last(allowed, CentralVaultPayload.class).trades(), "minecraft:stone"));

        allowed.getInventory().add(new ItemStack(Items.DIAMOND, 5));
        send(allowed, new CentralVaultItemPayload(POS, "minecraft:diamond", 5, false));
        assertEquals(text("mobilemarket.message.vault_resource_deposited"), last(allowed, CentralVaultPayload.class).message());
        send(allowed, new CentralVaultItemPayload(POS, "minecraft:diamond", 3, true));
        // 5 deposited and 3 taken leave 66, so the diamond reserve started at 64.
        assertEquals(66, trade(last(allowed, CentralVaultPayload.class).trades(), "minecraft:diamond").reserve());
        assertEquals(3, allowed.getInventory().countItem(Items.DIAMOND));
        // 67 is more than the 66 in reserve.
        send(allowed, new CentralVaultItemPayload(POS, "minecraft:diamond", 67, true));
        assertEquals(text("mobilemarket.message.bank_reserve_empty"), last(allowed, CentralVaultPayload.class).message());

        MarketHost.hold(other, Items.AIR, 0);
        host.click(other, POS);
        // A player without access gets no payload at all from the click, only a message.
        assertTrue(other.receivedPayloads.isEmpty());
        assertEquals(text("mobilemarket.message.vault_no_access"), other.shownMessages.get(0).getString());
        send(other, new CentralVaultItemPayload(POS, "minecraft:diamond", 1, true));
        // Sending the payload directly is refused too, and the refusal comes back in a vault
        // payload.
        assertEquals(text("mobilemarket.message.vault_no_access"), last(other, CentralVaultPayload.class).message());
    }

    @Test
    void atmAndVaultWithdrawalsIntoAFullInventoryHandOutNothing() {
        MarketHost host = new MarketHost();
        ServerPlayer player = host.player("AtmFull", 0, 2);
        send(player, new RequestBankPayload());
        player.getInventory().add(new ItemStack(Items.DIAMOND, 10));
        send(player, new AtmTransactionPayload(POS, "minecraft:diamond", 10, true));
        // Slots 0 to 34 hold full stone stacks and slot 35 holds 62 diamonds, so only 2 more
        // diamonds fit.
        for (int slot = 0; slot < 35; slot++) player.getInventory().setItem(slot, new ItemStack(Items.STONE, 64));
        player.getInventory().setItem(35, new ItemStack(Items.DIAMOND, 62));

        send(player, new AtmTransactionPayload(POS, "minecraft:diamond", 5, false));
        assertEquals(text("mobilemarket.message.inventory_full"), last(player, AtmContentsPayload.class).message());
        assertEquals(62, player.getInventory().countItem(Items.DIAMOND));
        // Balance and reserve are the values after the deposit of 10: 280 and 74.
        assertEquals(280, last(player, AtmContentsPayload.class).balance());
        assertEquals(74, trade(last(player, AtmContentsPayload.class).trades(), "minecraft:diamond").reserve());

        send(player, new CentralVaultItemPayload(POS, "minecraft:diamond", 5, true));
        assertEquals(text("mobilemarket.message.inventory_full"), last(player, CentralVaultPayload.class).message());
        assertEquals(62, player.getInventory().countItem(Items.DIAMOND));
        assertEquals(74, trade(last(player, CentralVaultPayload.class).trades(), "minecraft:diamond").reserve());
    }
}

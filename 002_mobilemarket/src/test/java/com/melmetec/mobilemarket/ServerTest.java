/*
 * Checks the server-side parts that sit outside buying. Pickup points take their name from the
 * placed item, check reach and storage when renamed, and list their chest. Console-only audit and
 * config commands print fixed lines, and the config file is written and reread when it changes.
 * Market state must survive a restart. Each test builds its own MarketHost; the config test
 * creates and deletes the shared config file itself.
 */
package com.melmetec.mobilemarket;

import static com.melmetec.mobilemarket.MarketHost.PVZ;
import static com.melmetec.mobilemarket.MarketHost.TERMINAL;
import static com.melmetec.mobilemarket.MarketHost.last;
import static com.melmetec.mobilemarket.MarketHost.send;
import static com.melmetec.mobilemarket.MarketHost.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melmetec.mobilemarket.market.Marketplace;
import com.melmetec.mobilemarket.market.StorageItemView;
import com.melmetec.mobilemarket.network.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class ServerTest {
    @Test
    void pickupPointRegistersUnderItsNameRenamesAndListsItsChest() {
        MarketHost host = new MarketHost();
        ServerPlayer owner = host.player("PpOwner", 4, 0);
        ItemStack named = new ItemStack(MobileMarketMod.PICKUP_POINT_ITEM.get());
        named.set(DataComponents.CUSTOM_NAME, Component.literal("Склад у реки"));
        // The chest goes north of the pickup point before placement, so the point has storage when
        // it registers.
        host.level.setBlock(PVZ.north(), net.minecraft.world.level.block.Blocks.CHEST.defaultBlockState(), 3);
        // The item's custom name becomes the registered pickup point name.
        host.place(owner, named, PVZ);
        assertEquals("Склад у реки", Marketplace.get(host.level).pickupPointName(PVZ));

        // Surrounding spaces are trimmed from the new name before it is saved.
        send(owner, new UpdatePickupPointPayload(PVZ, "  Новый  "));
        PickupPointContentsPayload renamed = last(owner, PickupPointContentsPayload.class);
        assertEquals(text("mobilemarket.message.pvz_saved"), renamed.message());
        assertEquals("Новый", renamed.name());
        // At z = 20 the owner is out of reach: the refresh is dropped with no reply, while the
        // rename is answered with pvz_too_far.
        owner.setPos(4.5, 64, 20);
        int received = owner.receivedPayloads.size();
        send(owner, new RefreshPickupPointPayload(PVZ));
        assertEquals(received, owner.receivedPayloads.size());
        send(owner, new UpdatePickupPointPayload(PVZ, "Далеко"));
        assertEquals(text("mobilemarket.message.pvz_too_far"), last(owner, PickupPointContentsPayload.class).message());
        // This second point has no chest next to it. It gets the coordinate-based default name,
        // and renaming it is refused for lack of storage.
        BlockPos bare = new BlockPos(4, 64, 17);
        host.place(owner, new ItemStack(MobileMarketMod.PICKUP_POINT_ITEM.get()), bare);
        assertEquals("ПВЗ 4 64 17", Marketplace.get(host.level).pickupPointName(bare));
        send(owner, new UpdatePickupPointPayload(bare, "Пусто"));
        assertEquals(text("mobilemarket.message.no_pvz_storage"), last(owner, PickupPointContentsPayload.class).message());

        // Back within reach, 3 emeralds go into a middle slot of the chest. An empty-handed click
        // then opens the contents with the saved name and only the non-empty stack.
        owner.setPos(4.5, 64, 3.5);
        ((net.minecraft.world.level.block.entity.ChestBlockEntity) host.level.getBlockEntity(PVZ.north())).getItemHandler()
                .setStackInSlot(5, new ItemStack(Items.EMERALD, 3));
        MarketHost.hold(owner, Items.AIR, 0);
        host.click(owner, PVZ);
        PickupPointContentsPayload contents = last(owner, PickupPointContentsPayload.class);
        assertEquals("Новый", contents.name());
        assertEquals(List.of(new StorageItemView("minecraft:emerald", 3)), contents.items());
    }

    @Test
    void consoleCommandsPrintAndConfigIsWrittenAndReread() throws Exception {
        MarketHost host = new MarketHost();
        // The console command returns 1. The audit's first line is the header, and its third line
        // is the total money.
        assertEquals(1, host.server.runConsoleCommand("mobilemarket audit"));
        assertEquals("Mobile Market audit", host.server.consoleMessages.get(0).getString());
        assertEquals("Всего денег: 100000", host.server.consoleMessages.get(2).getString());
        // A leading slash is accepted from the console too. The config line is the eighth message
        // printed, out of 9 in all.
        assertEquals(1, host.server.runConsoleCommand("/mobilemarket config"));
        assertEquals("Config: config/mobilemarket-server.properties", host.server.consoleMessages.get(7).getString());
        assertEquals(9, host.server.consoleMessages.size());
        ServerPlayer player = host.player("CmdUser", 0, 1);
        // A player without raised permission gets 0 and the unknown-command message, so the
        // command does not exist for them.
        assertEquals(0, host.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), "/mobilemarket audit"));
        assertTrue(player.shownMessages.get(0).getString().startsWith("Unknown or incomplete command"));

        // The path is relative to the working directory. It is removed so that the next listing
        // creation writes a fresh file with default values.
        Path config = Path.of("config", "mobilemarket-server.properties");
        Files.deleteIfExists(config);
        ServerPlayer seller = host.player("CfgSeller", 0, 0);
        host.shop(seller, new ItemStack(MobileMarketMod.MARKET_TERMINAL_ITEM.get()), TERMINAL, new ItemStack(Items.DIAMOND, 20));
        send(seller, new CreateTerminalListingPayload(TERMINAL, "minecraft:diamond", 4, 10, ""));
        // The file is written on the first market action, with duplicate blocking on and a
        // terminal reach of 8.
        assertTrue(Files.readAllLines(config).containsAll(List.of("block_duplicate_storage_listings=true", "terminal_use_distance=8")));
        // A second diamond listing from the same storage is refused while duplicate blocking is
        // on.
        send(seller, new CreateTerminalListingPayload(TERMINAL, "minecraft:diamond", 2, 10, ""));
        assertEquals(text("mobilemarket.message.duplicate_listing"), last(seller, TerminalContentsPayload.class).message());
        try {
            // Rewriting the file and moving its modification time 5 s ahead makes it newer than
            // the loaded copy, so the next request rereads it and allows the duplicate.
            Files.writeString(config, "block_duplicate_storage_listings=false\n");
            Files.setLastModifiedTime(config, FileTime.fromMillis(System.currentTimeMillis() + 5000));
            send(seller, new CreateTerminalListingPayload(TERMINAL, "minecraft:diamond", 2, 10, ""));
            assertEquals(text("mobilemarket.message.listed"), last(seller, TerminalContentsPayload.class).message());
        } finally {
            // Deleting the file afterwards lets later tests start again from the defaults.
            Files.delete(config);
        }
    }

    @Test
    void restartKeepsMarketState() {
        MarketHost host = new MarketHost();
        ServerPlayer op = host.player("RsOp", 8, 4);
        ServerPlayer seller = host.player("RsSeller", 0, 0);
        host.shop(seller, new ItemStack(MobileMarketMod.MARKET_TERMINAL_ITEM.get()), TERMINAL, new ItemStack(Items.DIAMOND, 20));
        send(seller, new CreateTerminalListingPayload(TERMINAL, "minecraft:diamond", 4, 10, ""));
        // The password goes from none to "pw", and the settings update must quote it.
        send(seller, new UpdateTerminalPasswordPayload(TERMINAL, "", "pw"));
        send(seller, new UpdateTerminalSettingsPayload(TERMINAL, "pw", "RsFriend", "Lavka", true));
        // Sneak-using with the phone adds the terminal to the seller's stats, which the restart
        // must keep.
        MarketHost.hold(seller, MobileMarketMod.PHONE.get(), 1);
        seller.setShiftKeyDown(true);
        host.click(seller, TERMINAL);
        ItemStack named = new ItemStack(MobileMarketMod.PICKUP_POINT_ITEM.get());
        named.set(DataComponents.CUSTOM_NAME, Component.literal("Point"));
        host.shop(host.player("RsBuyer", 4, 0), named, PVZ);
        send(op, new RequestBankPayload());
        // Selling 1 diamond credits the operator 28 coins and takes 28 from the treasury.
        op.getInventory().add(new ItemStack(Items.DIAMOND, 1));
        send(op, new AtmTransactionPayload(BlockPos.ZERO, "minecraft:diamond", 1, true));
        // Restricts the vault to RsSeller, adds a stone trade at base price 5, takes a further 28
        // from the treasury and sets the tax to 12%. The treasury ends at 100000 − 28 − 28.
        send(op, new UpdateCentralVaultPayload(BlockPos.ZERO, "RsSeller", "minecraft:stone", 5, 50, 200, 100, 10, 10, -28, 12, true, false));

        // The restarted host rereads the saved data. Players have to be added again, and `market`
        // below is a fresh lookup.
        host = host.restart();
        ServerPlayer back = host.player("RsSeller", 0, 0);
        // An empty hand makes the click open the terminal screen instead of using a held item.
        MarketHost.hold(back, Items.AIR, 0);
        host.click(back, TERMINAL);
        TerminalContentsPayload terminal = last(back, TerminalContentsPayload.class);
        // The listing still has 20 / 4 = 5 lots.
        assertEquals(List.of(5), terminal.listings().stream().map(l -> l.availableLots()).toList());
        assertTrue(terminal.passwordSet());
        assertEquals(List.of("RsFriend"), terminal.accessPlayers());
        assertEquals("Lavka", terminal.shopName());
        assertTrue(terminal.teamMode());
        Marketplace market = Marketplace.get(host.level);
        // The password survived the restart, so an empty old password is refused.
        assertEquals(text("mobilemarket.message.bad_terminal_password"),
                market.updateTerminalPassword(back, TERMINAL, "", "x").message().getString());
        assertEquals(1, market.statsTerminalCount(host.level, back.getUUID()));
        assertEquals("Point", market.pickupPointName(PVZ));
        // The player is re-created by name. This assertion holds only if that player gets back the
        // UUID the balance was stored under.
        assertEquals(28, market.balance(host.player("RsOp", 8, 4).getUUID()));
        assertEquals(100000 - 28 - 28, market.centralTreasury());
        assertEquals(12, market.marketTaxPercent());
        assertEquals("RsSeller", market.centralVaultAllowedPlayer());
        assertTrue(market.bankTrades().stream().anyMatch(t -> t.itemId().equals("minecraft:stone") && t.basePrice() == 5));
    }
}

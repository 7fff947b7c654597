/*
 * Drives the client screens from a single client whose local player is Alex, with the server world
 * mirrored into the client level. Helpers place blocks, use them, set or type into fields at
 * screen coordinates, and render frames so tests can read the drawn text and pixels. Tests cover
 * the phone's market, stats and bank apps, and the terminal, ATM, central vault and pickup point
 * screens. They also check in-place refresh, the SMS shown on the HUD, the ATM block renderer's
 * geometry and sprites, and that only operators change vault money. Market calls made directly on
 * the server set up state that the screens then show.
 */
package com.melmetec.mobilemarket.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melmetec.mobilemarket.MobileMarketMod;
import com.melmetec.mobilemarket.content.AtmBlock;
import com.melmetec.mobilemarket.market.BankTradeView;
import com.melmetec.mobilemarket.market.MarketListingView;
import com.melmetec.mobilemarket.market.Marketplace;
import com.melmetec.mobilemarket.network.BankTransferPayload;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * The client screens as the local player drives them in a 640x360 window: blocks are placed and
 * used on the server, the screens open from the payloads it sends back, and clicks and keys go to
 * the open screen. Clicks use the screens' own layout (left/top of the centred panels).
 */
class MobileMarketClientTest {
    /**
     * Minecraft is a singleton shared by all tests, so `start` resets its level, player and
     * screen.
     */
    private static final Minecraft MC = Minecraft.getInstance();
    /**
     * Key code passed to `keyPressed` for erasing one character; it matches GLFW's backspace key.
     */
    private static final int BACKSPACE = 259;
    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer alex;

    @BeforeEach
    void start() {
        // Each test loads the mod, then builds a new server, an overworld and a client level that
        // mirrors the server's block changes.
        ModLoader.load();
        server = new MinecraftServer();
        level = server.overworld();
        MC.level = new ClientLevel(Level.OVERWORLD);
        level.setClientMirror(MC.level);
        alex = server.addPlayer("Alex", new BlockPos(0, 64, 0));
        // Permission level 2 lets Alex change vault settings such as the treasury and tax. The
        // ops-only test relies on Bob lacking it.
        alex.setPermissionLevel(2);
        MC.player = alex;
        // Clears any screen left open by an earlier test on the shared client.
        MC.setScreen(null);
    }

    private Marketplace market() {
        return Marketplace.get(level);
    }

    private static BlockHitResult hit(BlockPos pos) {
        // A hit on the top face at the block's centre, as a right-click from above would produce.
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    }

    /** Right-clicks the block with whatever Alex holds. */
    private void use(BlockPos pos) {
        alex.gameMode.useItemOn(alex, level, alex.getMainHandItem(), InteractionHand.MAIN_HAND, hit(pos));
    }

    private void hold(Item item, int count) {
        alex.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, count));
    }

    /** Alex places the block item facing him (he looks south), with a chest of the items behind it. */
    private BlockPos placeWithChest(Item item, BlockPos pos, ItemStack... items) {
        // The chest goes south of the block; each given stack fills the slot matching its index.
        // The hand is emptied so later uses open screens instead of placing items.
        hold(item, 1);
        use(pos);
        level.setBlock(pos.south(), Blocks.CHEST.defaultBlockState(), 3);
        for (int i = 0; i < items.length; i++) {
            chest(pos).setItem(i, items[i]);
        }
        alex.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        return pos;
    }

    private ChestBlockEntity chest(BlockPos pos) {
        return (ChestBlockEntity) level.getBlockEntity(pos.south());
    }

    /** The bank's default trades, emeralds at 2 coins and a balance from emeralds sold to the bank. */
    private void fund(ServerPlayer player, int emeralds) {
        // Trade setup uses emeralds at 2 coins with 1000 added to the treasury and 0% tax, so
        // selling n emeralds credits 2n. fund(alex, 10) gives 20.
        market().bankTrades();
        // Resets the emerald trade on each call, which also undoes earlier vault changes to it.
        market().updateCentralVault(alex, "", "minecraft:emerald", 2, 100, 100, 512, 4096, 64, 1000, 0, true, false);
        player.getInventory().add(new ItemStack(Items.EMERALD, emeralds));
        market().atmTransaction(player, "minecraft:emerald", emeralds, true);
    }

    private GuiGraphics frame() {
        // Renders one frame, whose result holds both the drawn strings and the pixel image.
        return MC.gameRenderer.render(0, 0, 0);
    }

    private String text() {
        return String.join("\n", frame().drawnText());
    }

    private void click(int x, int y) {
        // Left button, at absolute screen coordinates.
        MC.screen.mouseClicked(x, y, 0);
    }

    /** Clicks a field, erases some characters and types the text. */
    private void field(int x, int y, int erase, String text) {
        click(x, y);
        for (int i = 0; i < erase; i++) {
            MC.screen.keyPressed(BACKSPACE, 0, 0);
        }
        // Each character goes through `charTyped`, as typed keys would, so the field's own length
        // limit applies.
        text.chars().forEach(c -> MC.screen.charTyped((char) c, 0));
    }

    private int count(Item item) {
        int total = 0;
        // Sums the item over every inventory slot, since stacks can be split across slots.
        for (int slot = 0; slot < alex.getInventory().getContainerSize(); slot++) {
            ItemStack stack = alex.getInventory().getItem(slot);
            total += stack.is(item) ? stack.getCount() : 0;
        }
        return total;
    }

    @Test
    void phoneMarketStatsAndBankApps() throws InterruptedException {
        ServerPlayer bob = server.addPlayer("Bob", new BlockPos(0, 64, 0));
        // Listing ids are given in creation order: Bob's emerald listing is #1, Alex's diamond is
        // #2 and the seven other items are #3 to #9.
        BlockPos bobTerminal = placeWithChest(MobileMarketMod.MARKET_TERMINAL_ITEM.get(), new BlockPos(4, 64, 2), new ItemStack(Items.EMERALD, 20));
        List<Item> ownItems = List.of(Items.DIAMOND, Items.STONE, Items.ANDESITE, Items.OAK_LOG, Items.OAK_WOOD, Items.TORCH, Items.COAL, Items.NETHERITE_INGOT);
        BlockPos ownTerminal = placeWithChest(MobileMarketMod.MARKET_TERMINAL_ITEM.get(), new BlockPos(0, 64, 2),
                ownItems.stream().map(item -> new ItemStack(item, 10)).toArray(ItemStack[]::new));
        BlockPos pickup = placeWithChest(MobileMarketMod.PICKUP_POINT_ITEM.get(), new BlockPos(-4, 64, 2));
        market().createListing(bob, bobTerminal, "minecraft:emerald", 4, 3, "");
        market().createListing(alex, ownTerminal, "minecraft:diamond", 2, 9, "");
        // Eight own listings, #2 to #9: four stats rows fit.
        for (Item item : ownItems.subList(1, 8)) {
            market().createListing(alex, ownTerminal, BuiltInRegistries.ITEM.getKey(item).toString(), 1, 5, "");
        }
        fund(alex, 10);
        // Sneak-using the phone on his own terminal adds it to Alex's stats app.
        hold(MobileMarketMod.PHONE.get(), 1);
        alex.setShiftKeyDown(true);
        use(ownTerminal);
        alex.setShiftKeyDown(false);
        // Bob buys #3, so Alex's stats overview has more lines than fit.
        fund(bob, 5);
        // Bob buys #3, one stone at 5 coins, into Alex's pickup point. Bob goes 10 → 5 and Alex 20
        // → 25, and the stone takes the chest's first slot.
        market().buy(bob, 3, 1, pickup);

        // Using the phone opens the phone screen on this client.
        MobileMarketMod.PHONE.get().use(MC.level, alex, InteractionHand.MAIN_HAND);
        assertInstanceOf(PhoneScreen.class, MC.screen);
        Thread.sleep(250);
        assertEquals(0xFF07090E, frame().image().getRGB(204, 200), "phone shell");
        click(230, 100);
        // All 9 listings are found before searching. Searching for emerald leaves 1, and the clear
        // button brings back 9.
        assertTrue(text().contains("Найдено: 9"));
        field(250, 80, 0, "emerald");
        assertTrue(text().contains("Найдено: 1"));
        click(405, 82);
        assertTrue(text().contains("Найдено: 9"));
        field(250, 80, 0, "emerald");
        // The top edge of the first drawn card selects it.
        click(300, 116);
        assertEquals(0xFFE8F1FF, frame().image().getRGB(414, 120), "selected card");
        click(250, 283);
        assertTrue(text().contains("Выберите ПВЗ"));
        MC.screen.charTyped('q', 0);
        click(397, 138);
        click(260, 160);
        // The quantity field's one character is replaced with 2, so 2 lots of 4 emeralds at 3
        // coins are bought. 8 emeralds land in the pickup chest's second slot, and Alex goes 25 −
        // 6 = 19.
        field(230, 303, 1, "2");
        click(280, 303);
        assertEquals(8, chest(pickup).getItem(1).getCount());
        assertEquals(19, market().balance(alex.getUUID()));
        GuiGraphics popup = frame();
        assertTrue(popup.drawnText().contains("Уведомление"));
        assertEquals(0xFFFDFEFF, popup.image().getRGB(229, 172), "status pop-up");
        // Clicking the pop-up's button closes the notification.
        click(360, 230);
        assertFalse(text().contains("Уведомление"));

        click(225, 45);
        click(300, 100);
        // The stats app counts Alex's one registered terminal.
        assertTrue(text().contains("1 т."));
        for (int i = 0; i < 10; i++) {
            MC.screen.mouseScrolled(300, 200, 0, -1);
        }
        // The lots tab starts at the top, whatever the overview was scrolled to.
        click(320, 80);
        String lots = text();
        assertTrue(lots.contains("Сортировка: выручка") && lots.contains("#2 diamond"), lots);
        // Switching the sort to units sold and scrolling far down reaches listing #9.
        click(250, 105);
        assertTrue(text().contains("Сортировка: продано"));
        for (int i = 0; i < 10; i++) {
            MC.screen.mouseScrolled(300, 200, 0, -1);
        }
        assertTrue(text().contains("#9 "));

        click(225, 45);
        click(370, 100);
        // The bank app shows the 19-coin balance. Its tabs list trades including netherite and
        // history with the 6-coin purchase of lot #1.
        assertTrue(text().contains("19 монет"));
        click(292, 80);
        assertTrue(text().contains("netherite_ingot"));
        click(360, 80);
        assertTrue(text().contains("-6 покупка лота #1"));
        click(230, 80);
        field(230, 220, 0, "Bob");
        field(352, 220, 0, "5");
        // Sending 5 coins to Bob: Alex 19 → 14, Bob 5 + 6 from Alex's purchase + 5 = 16.
        click(320, 245);
        assertEquals(14, market().balance(alex.getUUID()));
        assertEquals(5 + 6 + 5, market().balance(bob.getUUID()));
        assertTrue(text().contains("Перевод отправлен"));
    }

    @Test
    void terminalTabsSendTheirPayloadsAndRefreshInPlace() {
        BlockPos terminal = placeWithChest(MobileMarketMod.MARKET_TERMINAL_ITEM.get(), new BlockPos(0, 64, 2),
                new ItemStack(Items.DIAMOND, 10), new ItemStack(Items.EMERALD, 30));
        use(terminal);
        TerminalScreen screen = assertInstanceOf(TerminalScreen.class, MC.screen);
        String storage = text();
        // The storage tab lists each stored item with its count.
        assertTrue(storage.contains("minecraft:emerald") && storage.contains("x30"), storage);

        // Selects the emerald row. The count field then loses 2 characters and the price field 1
        // before the new values are typed.
        click(250, 158);
        field(190, 300, 2, "4");
        field(270, 300, 1, "7");
        click(360, 300);
        List<MarketListingView> listings = market().visibleListings(level);
        assertEquals(1, listings.size());
        assertEquals("minecraft:emerald", listings.get(0).itemId());
        assertEquals(4, listings.get(0).count());
        assertEquals(7, listings.get(0).price());
        // The screen is the same object after the reply, so it was refreshed in place rather than
        // reopened.
        assertSame(screen, MC.screen);
        assertTrue(text().contains("Предмет: minecraft:emerald"));

        // On the listings tab the listing is picked, its price changed to 9 and then deleted.
        click(250, 70);
        click(250, 140);
        field(265, 314, 1, "9");
        click(345, 314);
        assertEquals(9, market().visibleListings(level).get(0).price());
        assertTrue(text().contains("Изменить лот #" + listings.get(0).id()));
        click(395, 314);
        assertTrue(market().visibleListings(level).isEmpty());

        // The password tab sets "pw" with no old password.
        click(315, 70);
        field(280, 305, 0, "pw");
        click(380, 305);
        assertTrue(market().hasTerminalPassword(terminal));
        assertTrue(text().contains("Защита: включена"));

        // The access tab sends the password typed on the stats tab.
        field(190, 305, 0, "pw");
        click(390, 70);
        // With the password from the stats tab, the access tab saves the shop name, turns on team
        // mode and adds Bob.
        field(190, 135, 0, "Лавка");
        click(330, 135);
        field(250, 180, 0, "Bob");
        click(400, 135);
        assertEquals("Лавка", market().terminalShopName(terminal));
        assertTrue(market().terminalTeamMode(terminal));
        assertEquals(List.of("Bob"), market().terminalAccessPlayers(terminal));
        assertSame(screen, MC.screen);
        assertTrue(text().contains("Логи действий"));
    }

    @Test
    void atmDepositsWithdrawsScrollsAndRefreshesInPlace() {
        // Only the emerald trade from funding is used; Alex sells no emeralds yet. Coal and oak
        // log trades are then added at base price 1.
        fund(alex, 0);
        market().updateCentralVault(alex, "", "minecraft:coal", 1, 100, 100, 64, 64, 64, 0, 0, true, false);
        market().updateCentralVault(alex, "", "minecraft:oak_log", 1, 100, 100, 64, 64, 64, 0, 0, true, false);
        hold(MobileMarketMod.ATM_ITEM.get(), 1);
        // The ATM is placed at (0, 64, 2) and opened by using the block above it, its upper half.
        use(new BlockPos(0, 64, 2));
        alex.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        alex.getInventory().add(new ItemStack(Items.EMERALD, 10));
        use(new BlockPos(0, 65, 2));
        AtmScreen screen = assertInstanceOf(AtmScreen.class, MC.screen);

        // Rows: coal, diamond, emerald, netherite_ingot, oak_log; four fit.
        click(300, 125 + 2 * 28);
        // Depositing 4 emeralds at 2 coins gives 8 coins, and the inventory goes 10 → 6.
        field(200, 255, 1, "4");
        click(280, 255);
        assertEquals(8, market().balance(alex.getUUID()));
        assertEquals(6, count(Items.EMERALD));
        assertSame(screen, MC.screen);
        String after = text();
        assertTrue(after.contains("Счёт: 8 монет") && after.contains("Ресурсы сданы в банк"), after);
        // Withdrawing 1 emerald costs 2 coins: balance 8 → 6, emeralds 6 → 7.
        field(200, 255, 1, "1");
        click(370, 255);
        assertEquals(6, market().balance(alex.getUUID()));
        assertEquals(7, count(Items.EMERALD));

        // One scroll step moves the list by one row, hiding coal and showing oak_log. The emerald
        // selection stays highlighted one row higher.
        MC.screen.mouseScrolled(300, 150, 0, -1);
        GuiGraphics scrolled = frame();
        assertFalse(scrolled.drawnText().contains("coal"));
        assertTrue(scrolled.drawnText().contains("oak_log"));
        assertEquals(0xFF243244, scrolled.image().getRGB(445, 148), "emerald, still selected, one row up");
    }

    @Test
    void centralVaultSettingsReserveAndTabs() {
        BlockPos vault = new BlockPos(0, 64, 2);
        // The vault is set directly as a block instead of placed from an item.
        level.setBlock(vault, MobileMarketMod.CENTRAL_VAULT.get().defaultBlockState(), 3);
        use(vault);
        CentralVaultScreen screen = assertInstanceOf(CentralVaultScreen.class, MC.screen);
        // Erases the whole default "minecraft:emerald" so the field holds only the new id.
        field(300, 118, "minecraft:emerald".length(), "minecraft:coal");
        // The price field keeps its first nine characters.
        field(140, 160, 1, "1234567890");
        click(470, 160);
        assertEquals(123456789, trade("minecraft:coal").basePrice());
        double treasury = market().centralTreasury();
        // Adds 500 to the treasury and sets the tax to 5%, both through the second row of fields.
        field(330, 200, 1, "500");
        field(400, 200, 1, "5");
        click(460, 200);
        assertEquals(treasury + 500, market().centralTreasury());
        assertEquals(5, market().marketTaxPercent());
        assertSame(screen, MC.screen);

        // Rows: coal, diamond, emerald, netherite_ingot; picking diamond fills the form.
        click(250, 275 + 34);
        // Picking diamond fills the form. Replacing 3 characters of one field sets the maximum
        // coefficient to 250, and the base price 16 from the form is kept.
        field(280, 160, 3, "250");
        click(460, 200);
        assertEquals(250, trade("minecraft:diamond").maxCoefficient());
        assertEquals(16, trade("minecraft:diamond").basePrice());
        alex.getInventory().add(new ItemStack(Items.DIAMOND, 5));
        field(140, 240, 1, "3");
        // Depositing 3 diamonds into the reserve raises it to 67, so it held 64 before. Alex's 5
        // diamonds drop to 2.
        click(220, 240);
        assertEquals(67, trade("minecraft:diamond").reserve());
        assertEquals(2, count(Items.DIAMOND));
        // The withdraw button takes the 3 diamonds back, and the inventory returns to 5.
        click(320, 240);
        assertEquals(5, count(Items.DIAMOND));
        // Selects coal, the first row, and deletes its trade.
        click(250, 275);
        click(420, 240);
        assertTrue(market().bankTrades().stream().noneMatch(t -> t.itemId().equals("minecraft:coal")));

        // The other two tabs show the reserve total and the new 5% tax.
        click(270, 72);
        assertTrue(text().contains("Ресурсов в резерве: 584 шт"));
        click(390, 72);
        assertTrue(text().contains("Налог рынка: 5%"));
    }

    private BankTradeView trade(String itemId) {
        // Fails the test with an exception if the trade does not exist.
        return market().bankTrades().stream().filter(t -> t.itemId().equals(itemId)).findFirst().orElseThrow();
    }

    @Test
    void pickupPointShowsRenamesAndRefreshes() {
        BlockPos pickup = placeWithChest(MobileMarketMod.PICKUP_POINT_ITEM.get(), new BlockPos(0, 64, 2), new ItemStack(Items.DIAMOND, 3));
        use(pickup);
        PickupPointScreen screen = assertInstanceOf(PickupPointScreen.class, MC.screen);
        String shown = text();
        // An unnamed pickup point shows its coordinate name and the chest contents.
        assertTrue(shown.contains("ПВЗ: ПВЗ 0 64 2") && shown.contains("minecraft:diamond") && shown.contains("x3"), shown);

        // Erasing 20 characters clears the 10-character default name before the new one is typed.
        field(250, 120, 20, "Склад у реки");
        click(400, 120);
        assertEquals("Склад у реки", market().pickupPointName(pickup));
        assertSame(screen, MC.screen);
        String renamed = text();
        assertTrue(renamed.contains("ПВЗ: Склад у реки") && renamed.contains("ПВЗ сохранён"), renamed);

        // An emerald stack added to the chest appears only after the refresh button, and the same
        // screen object is kept.
        chest(pickup).setItem(1, new ItemStack(Items.EMERALD, 5));
        click(420, 80);
        assertTrue(text().contains("minecraft:emerald"));
        assertSame(screen, MC.screen);
    }

    @Test
    void transferReceiverSeesTheSmsOnTheHud() {
        ServerPlayer bob = server.addPlayer("Bob", new BlockPos(0, 64, 0));
        fund(bob, 10);
        // Bob's own client sends the transfer; this client plays Alex, who receives it.
        NetworkRegistry.receiveOnServer(bob, new BankTransferPayload("Alex", 5));
        GuiGraphics hud = frame();
        // The HUD shows the transfer notice with the amount and sender, and the sampled pixel is
        // checked against a fixed colour.
        assertTrue(hud.drawnText().contains("+5 монет от Bob"), hud.drawnText().toString());
        assertEquals(0xFF16A34A, hud.image().getRGB(463, 20));
    }

    @Test
    void atmRendererDrawsBothHalvesWithTheBodySprite() {
        BlockPos atm = new BlockPos(0, 64, 2);
        hold(MobileMarketMod.ATM_ITEM.get(), 1);
        use(atm);
        TextureAtlasSprite andesite = sprite("minecraft:block/andesite");
        // The lower half draws 48 vertices (12 quads) and the upper half 24 (6 quads), both with
        // the andesite body sprite.
        assertDrawn(atm, 48, andesite);
        assertDrawn(atm.above(), 24, andesite);

        // Sneak-using the upper half with an oak log switches the body of both halves to oak log.
        alex.setShiftKeyDown(true);
        hold(Items.OAK_LOG, 1);
        use(atm.above());
        TextureAtlasSprite oakLog = sprite("minecraft:block/oak_log");
        assertDrawn(atm, 48, oakLog);
        assertDrawn(atm.above(), 24, oakLog);

        // Using the lower half again with the ATM item brings back andesite. A body of air also
        // leaves the upper half on andesite.
        hold(MobileMarketMod.ATM_ITEM.get(), 1);
        use(atm);
        assertDrawn(atm, 48, andesite);
        AtmBlock.applyBodyBlock(level, atm, ResourceLocation.withDefaultNamespace("air"));
        assertDrawn(atm.above(), 24, andesite);

        // After a reload and 64 extra sprites, the andesite sprite is fetched again. A renderer
        // still using UVs from before the reload would fail this check.
        MC.reloadResourcePacks();
        for (int i = 0; i < 64; i++) sprite("test:block/filler_" + i);
        assertDrawn(atm, 48, sprite("minecraft:block/andesite"));
    }

    private static TextureAtlasSprite sprite(String id) {
        return MC.getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(ResourceLocation.parse(id));
    }

    private void assertDrawn(BlockPos pos, int vertices, TextureAtlasSprite sprite) {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        // Renders only the block entity at the position, into a fresh buffer source.
        MC.getBlockEntityRenderDispatcher().render(MC.level.getBlockEntity(pos), 0.0F, new PoseStack(), buffers);
        List<BufferBuilder.Vertex> drawn = buffers.getBuffer(RenderType.entityCutoutNoCull(InventoryMenu.BLOCK_ATLAS)).vertices();
        assertEquals(vertices, drawn.size());
        for (BufferBuilder.Vertex vertex : drawn) {
            // Every vertex must sit on a corner of the sprite's UV rectangle.
            assertTrue(vertex.u == sprite.getU0() || vertex.u == sprite.getU1());
            assertTrue(vertex.v == sprite.getV0() || vertex.v == sprite.getV1());
        }
        // The upper half is inset by one pixel, the lower base spans the whole block.
        float minX = (float) drawn.stream().mapToDouble(v -> v.x).min().orElseThrow();
        // Only the 24-vertex upper half is inset, so its smallest x is 1/16 and the base's is 0.
        assertEquals(vertices == 24 ? 1 / 16.0F : 0.0F, minX, 1.0E-6F);
    }

    @Test
    void screensRefreshInPlaceOnlyForTheirOwnBlockAndPickupNamesStopAt32() {
        BlockPos first = placeWithChest(MobileMarketMod.PICKUP_POINT_ITEM.get(), new BlockPos(0, 64, 2));
        BlockPos second = placeWithChest(MobileMarketMod.PICKUP_POINT_ITEM.get(), new BlockPos(2, 64, 2));
        // Using a different pickup point replaces the open screen with a new one.
        use(first);
        Screen firstScreen = MC.screen;
        use(second);
        assertNotSame(firstScreen, MC.screen);
        // Longer names could not be encoded; Enter renames like OK.
        field(250, 120, 20, "x".repeat(40));
        MC.screen.keyPressed(GLFW.GLFW_KEY_ENTER, 0, 0);
        assertEquals("x".repeat(32), market().pickupPointName(second));

        BlockPos terminal = placeWithChest(MobileMarketMod.MARKET_TERMINAL_ITEM.get(), new BlockPos(4, 64, 2));
        BlockPos other = placeWithChest(MobileMarketMod.MARKET_TERMINAL_ITEM.get(), new BlockPos(-4, 64, 2));
        use(terminal);
        // Opens the access tab. Reusing the same terminal keeps both the screen and that tab,
        // while another terminal opens a new screen showing its empty storage.
        click(390, 70);
        Screen terminalScreen = MC.screen;
        use(terminal);
        assertSame(terminalScreen, MC.screen);
        assertTrue(text().contains("Логи действий"));
        use(other);
        assertNotSame(terminalScreen, MC.screen);
        assertTrue(text().contains("Хранилище пусто"));
    }

    @Test
    void phoneBuysNothingWithoutPickupPointsAndEscapeClosesThePickerFirst() {
        // Cleo is the local player here. Since no pickup point exists, the purchase stops at the
        // picker: no emeralds leave the terminal chest and her 20 coins stay.
        ServerPlayer cleo = server.addPlayer("Cleo", new BlockPos(0, 64, 0));
        MC.player = cleo;
        BlockPos terminal = placeWithChest(MobileMarketMod.MARKET_TERMINAL_ITEM.get(), new BlockPos(0, 64, 2), new ItemStack(Items.EMERALD, 20));
        market().createListing(alex, terminal, "minecraft:emerald", 4, 3, "");
        fund(cleo, 10);
        MobileMarketMod.PHONE.get().use(MC.level, cleo, InteractionHand.MAIN_HAND);
        click(230, 100);
        click(300, 140);
        click(280, 303);
        assertTrue(text().contains("Выберите ПВЗ"));
        assertEquals(20, chest(terminal).getItem(0).getCount());
        assertEquals(20, market().balance(cleo.getUUID()));

        // Reopens the picker. The first Escape closes only the picker and the second closes the
        // phone.
        click(360, 230);
        click(250, 283);
        MC.screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertInstanceOf(PhoneScreen.class, MC.screen);
        MC.screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertNull(MC.screen);
    }

    @Test
    void vaultChangesTreasuryAndTaxForOpsOnly() {
        ServerPlayer bob = server.addPlayer("Bob", new BlockPos(0, 64, 0));
        // Bob is the vault's allowed player but has no raised permission level.
        market().updateCentralVault(alex, "Bob", "minecraft:emerald", 1, 50, 200, 512, 64, 64, 0, 0, true, false);
        BlockPos vault = new BlockPos(0, 64, 2);
        level.setBlock(vault, MobileMarketMod.CENTRAL_VAULT.get().defaultBlockState(), 3);
        MC.player = bob;
        bob.gameMode.useItemOn(bob, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND, hit(vault));
        assertInstanceOf(CentralVaultScreen.class, MC.screen);
        double treasury = market().centralTreasury();
        field(140, 160, 1, "5");
        field(330, 200, 1, "500");
        field(400, 200, 1, "9");
        // Bob's save changes the emerald base price to 5, but the treasury and the 0% tax are left
        // unchanged.
        click(460, 200);
        assertEquals(5, trade("minecraft:emerald").basePrice());
        assertEquals(treasury, market().centralTreasury());
        assertEquals(0, market().marketTaxPercent());
    }
}

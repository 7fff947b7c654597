/*
 * Mod entry point that defines the content and hooks it into the game. Static deferred registers
 * declare four blocks, an ATM block entity type, block items, a phone item and the mod's own
 * creative tab. The constructor attaches those registers to the mod event bus and adds listeners
 * for networking, creative tab contents, commands and block right-clicks. The right-click handler
 * acts only on sneaking players. A phone used on a market terminal registers it as a stats
 * terminal in the level's Marketplace, and any block item used on an ATM saves that block's id as
 * the ATM body.
 */
package com.melmetec.mobilemarket;

import com.mojang.logging.LogUtils;
import com.melmetec.mobilemarket.content.AtmBlock;
import com.melmetec.mobilemarket.content.AtmBlockEntity;
import com.melmetec.mobilemarket.content.CentralVaultBlock;
import com.melmetec.mobilemarket.content.MarketTerminalBlock;
import com.melmetec.mobilemarket.content.PhoneItem;
import com.melmetec.mobilemarket.content.PickupPointBlock;
import com.melmetec.mobilemarket.market.Marketplace;
import com.melmetec.mobilemarket.network.ModNetworking;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

@Mod(MobileMarketMod.MOD_ID)
public class MobileMarketMod {
    public static final String MOD_ID = "mobilemarket";
    public static final Logger LOGGER = LogUtils.getLogger();
    /**
     * These registers only collect entries; nothing is registered until the constructor attaches
     * them to the mod event bus, so the holders below resolve only after that.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MOD_ID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MOD_ID);
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MOD_ID);

    public static final DeferredBlock<Block> MARKET_TERMINAL = BLOCKS.register("market_terminal", () -> new MarketTerminalBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(2.0F, 6.0F)
                    .lightLevel(state -> state.getValue(MarketTerminalBlock.LIT) ? 10 : 0)
                    .requiresCorrectToolForDrops()
    ));

    public static final DeferredBlock<Block> PICKUP_POINT = BLOCKS.register("pickup_point", () -> new PickupPointBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(2.0F, 6.0F)
                    .lightLevel(state -> state.getValue(PickupPointBlock.LIT) ? 10 : 0)
                    .requiresCorrectToolForDrops()
    ));

    public static final DeferredBlock<Block> ATM = BLOCKS.register("atm", () -> new AtmBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(2.0F, 6.0F)
                    .noOcclusion()
                    .requiresCorrectToolForDrops()
    ));

    public static final DeferredBlock<Block> CENTRAL_VAULT = BLOCKS.register("central_vault", () -> new CentralVaultBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(-1.0F, 3_600_000.0F)
                    .noLootTable()
                    .requiresCorrectToolForDrops()
    ));

    /**
     * The block entity type is valid only on the ATM block. ATM.get() is called inside the
     * supplier, so it runs at registration time after the block exists.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AtmBlockEntity>> ATM_BLOCK_ENTITY = BLOCK_ENTITY_TYPES.register("atm", () -> BlockEntityType.Builder.of(
            AtmBlockEntity::new,
            ATM.get()
    ).build(null));

    public static final DeferredItem<BlockItem> MARKET_TERMINAL_ITEM = ITEMS.registerSimpleBlockItem("market_terminal", MARKET_TERMINAL);
    public static final DeferredItem<BlockItem> PICKUP_POINT_ITEM = ITEMS.registerSimpleBlockItem("pickup_point", PICKUP_POINT);
    public static final DeferredItem<BlockItem> ATM_ITEM = ITEMS.registerSimpleBlockItem("atm", ATM);
    public static final DeferredItem<BlockItem> CENTRAL_VAULT_ITEM = ITEMS.registerSimpleBlockItem("central_vault", CENTRAL_VAULT);
    /**
     * The phone stacks to 1, so each phone is a separate stack.
     */
    public static final DeferredItem<Item> PHONE = ITEMS.register("phone", () -> new PhoneItem(new Item.Properties().stacksTo(1)));

    /**
     * The mod's own tab sits after the vanilla functional blocks tab, uses the phone as its icon
     * and lists all five items.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB = TABS.register("main", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.mobilemarket"))
            .withTabsBefore(CreativeModeTabs.FUNCTIONAL_BLOCKS)
            .icon(() -> PHONE.get().getDefaultInstance())
            .displayItems((parameters, output) -> {
                output.accept(PHONE.get());
                output.accept(MARKET_TERMINAL_ITEM.get());
                output.accept(PICKUP_POINT_ITEM.get());
                output.accept(ATM_ITEM.get());
                output.accept(CENTRAL_VAULT_ITEM.get());
            })
            .build());

    public MobileMarketMod(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITY_TYPES.register(modEventBus);
        TABS.register(modEventBus);
        // Networking and tab contents listen on the mod bus, while right-clicks and command
        // registration listen on the game bus.
        modEventBus.addListener(ModNetworking::register);
        modEventBus.addListener(this::addCreativeTabItems);
        NeoForge.EVENT_BUS.addListener(this::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(MobileMarketCommands::register);
    }

    /**
     * Besides the mod's own tab, the items are also added to vanilla tabs: the phone under tools
     * and the four block items under functional blocks.
     */
    private void addCreativeTabItems(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            event.accept(PHONE);
        }
        if (event.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS) {
            event.accept(MARKET_TERMINAL_ITEM);
            event.accept(PICKUP_POINT_ITEM);
            event.accept(ATM_ITEM);
            event.accept(CENTRAL_VAULT_ITEM);
        }
    }

    private void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Interactions without sneaking pass through untouched, so normal use of terminals and
        // ATMs still opens their own behaviour.
        if (!event.getEntity().isShiftKeyDown()) {
            return;
        }
        var stack = event.getItemStack();
        var state = event.getLevel().getBlockState(event.getPos());
        if (stack.getItem() == PHONE.get() && state.is(MARKET_TERMINAL.get())) {
            // Denying both item and block use and cancelling the event stops the phone's own use
            // and the terminal's normal interaction. sidedSuccess reports SUCCESS on the client
            // and CONSUME on the server.
            event.setUseItem(TriState.FALSE);
            event.setUseBlock(TriState.FALSE);
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide));
            // Marketplace changes happen only on the server and only for a ServerPlayer; the
            // result message appears in the action bar.
            if (!event.getLevel().isClientSide && event.getEntity() instanceof ServerPlayer player) {
                var result = Marketplace.get(player.serverLevel()).addStatsTerminal(player, event.getPos());
                player.displayClientMessage(result.message(), true);
            }
            return;
        }
        // Any held block item qualifies here. The item is never consumed, it only supplies a block
        // id.
        if (stack.getItem() instanceof BlockItem blockItem && state.is(ATM.get())) {
            event.setUseItem(TriState.FALSE);
            event.setUseBlock(TriState.FALSE);
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide));
            if (!event.getLevel().isClientSide) {
                // The ATM is two blocks tall, so a click on the upper half is moved to the lower
                // half. For example, an upper half at y=65 resolves to the base at y=64, and
                // applyBodyBlock always receives the base position.
                var base = state.getValue(AtmBlock.HALF) == DoubleBlockHalf.UPPER
                        ? event.getPos().below() : event.getPos();
                // The registry id of the held block, such as minecraft:stone, is what gets stored
                // as the body block.
                var bodyBlock = BuiltInRegistries.BLOCK.getKey(blockItem.getBlock());
                AtmBlock.applyBodyBlock(event.getLevel(), base, bodyBlock);
                // The confirmation is shown to the player on the server side right after
                // applyBodyBlock is called.
                event.getEntity().displayClientMessage(Component.translatable("mobilemarket.message.atm_texture_saved"), true);
            }
        }
    }
}

/*
 * Keeps the server-wide state of a player marketplace and an item bank as world saved data, held
 * once on the overworld and shared by callers in every dimension. A listing points at a market
 * terminal block, and the goods sit in the storage next to it, reached through the item-handler
 * capability. Buying pulls the goods from that storage into a pickup point's storage, then moves
 * money between player balances and sends a percentage tax to the central treasury. The central
 * bank swaps configured items for money at a price that rises as its reserve drops below target,
 * with per-item daily limits reset on each new epoch day. Terminals can also hold a password, an
 * owner, an access list, a shop name and a team-mode flag. Mutating methods call setDirty so the
 * data storage writes the state back through save, and load rebuilds the same maps from the same
 * keys.
 */
package com.melmetec.mobilemarket.market;

import com.melmetec.mobilemarket.MobileMarketConfig;
import com.melmetec.mobilemarket.MobileMarketMod;
import com.melmetec.mobilemarket.content.MarketTerminalBlock;
import com.melmetec.mobilemarket.content.PickupPointBlock;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Saved-data root for the whole market. The constructor is private, so instances come only from
 * FACTORY, either empty or through load, and callers reach the shared one through get.
 */
public final class Marketplace extends SavedData {
    /**
     * Half-width of the cube that findNearestTerminal scans around the player. 16 gives a 33 by 33
     * by 33 box, so each call checks 35937 block positions.
     */
    private static final int TERMINAL_RANGE = 16;
    /**
     * Upper bound on lots per buy call. It is checked before the price and item totals are
     * multiplied, and those totals get their own int-overflow check afterwards.
     */
    private static final int MAX_BUY_LOTS = 99999;
    /**
     * Cap on stored sale records. buy drops the oldest entries from the front once the list grows
     * past it, so every stats view only ever sees the newest 5000 sales.
     */
    private static final int MAX_SALE_RECORDS = 5000;
    /**
     * Cap shared by economyRecords and bankRecords. Both adders trim from index 0, so the oldest
     * entries go first.
     */
    private static final int MAX_ECONOMY_RECORDS = 300;
    /**
     * Treasury for a fresh marketplace, and also the value load uses when the CentralTreasury key
     * is absent.
     */
    private static final double DEFAULT_TREASURY = 100000.00D;
    /**
     * Name under which the overworld data storage files this object; get and the save file both
     * depend on it staying the same.
     */
    private static final String DATA_NAME = "mobilemarket_marketplace";
    /**
     * Formats epoch milliseconds as day.month hour:minute in the server's default zone. There is
     * no year, and it is used in log lines, bank lines and stats.
     */
    private static final DateTimeFormatter STAT_TIME = DateTimeFormatter.ofPattern("dd.MM HH:mm").withZone(ZoneId.systemDefault());
    /**
     * computeIfAbsent uses the first function when no saved data exists and load when it does.
     */
    private static final Factory<Marketplace> FACTORY = new Factory<>(Marketplace::new, Marketplace::load);

    /**
     * Listings keyed by id. Insertion order is kept, but the views sort by id anyway, so order
     * here only affects save output and audit grouping.
     */
    private final Map<Integer, MarketListing> listings = new LinkedHashMap<>();
    /**
     * Money per player as doubles, rounded to cents by normalizeMoney in transfers and taxes. A
     * player with no entry reads as 0 through balance.
     */
    private final Map<UUID, Double> balances = new HashMap<>();
    /**
     * Pickup point names by block position, kept in insertion order. Names pass through
     * sanitizePickupName, so they are never blank.
     */
    private final Map<BlockPos, String> pickupPoints = new LinkedHashMap<>();
    /**
     * Terminal passwords, stored after sanitizePassword. A key is present only when the password
     * is non-blank, because setting a blank password removes the entry.
     */
    private final Map<BlockPos, String> terminalPasswords = new HashMap<>();
    /**
     * The player who last set each terminal's password. canManageTerminal treats a terminal with
     * no owner entry as manageable by anyone.
     */
    private final Map<BlockPos, UUID> terminalPasswordOwners = new HashMap<>();
    /**
     * Per-terminal list of player names allowed to manage the terminal in team mode. Names are
     * compared case-insensitively, and an entry exists only when the list is non-empty.
     */
    private final Map<BlockPos, List<String>> terminalAccessPlayers = new HashMap<>();
    /**
     * Optional shop name per terminal. In team mode it replaces the seller name in listing views.
     */
    private final Map<BlockPos, String> terminalShopNames = new HashMap<>();
    /**
     * Only true values are stored. Clearing team mode removes the key, and readers default to
     * false.
     */
    private final Map<BlockPos, Boolean> terminalTeamModes = new HashMap<>();
    /**
     * Per player, the terminals whose listings and sales feed the stats app. Entries are pruned
     * when the terminal block disappears.
     */
    private final Map<UUID, List<BlockPos>> statsTerminals = new HashMap<>();
    /**
     * Bank trade settings and counters per item id, kept in insertion order. bankTrades() sorts
     * them by id string for display.
     */
    private final Map<ResourceLocation, BankTrade> bankTrades = new LinkedHashMap<>();
    /**
     * Bounded logs. Each adder appends at the end and removes from index 0, so the lists stay in
     * time order and the oldest entry goes first.
     */
    private final List<SaleRecord> sales = new ArrayList<>();
    private final List<EconomyRecord> economyRecords = new ArrayList<>();
    private final List<BankRecord> bankRecords = new ArrayList<>();
    private final List<TerminalLogRecord> terminalLogs = new ArrayList<>();
    private final List<PriceHistoryRecord> priceHistory = new ArrayList<>();
    /**
     * Name of the one non-operator allowed into the central vault, matched case-insensitively. A
     * blank value lets no one through this route.
     */
    private String centralVaultAllowedPlayer = "";
    /**
     * Money the bank pays out for deposits and takes in from withdrawals and market tax. It is
     * floored at 0 on load and on operator edits.
     */
    private double centralTreasury = DEFAULT_TREASURY;
    /**
     * Running total of tax taken from purchases, kept only for display.
     */
    private double totalMarketTaxCollected;
    /**
     * Whole-number tax percent, kept in 0..100 by clamp on load and on update.
     */
    private int marketTaxPercent;
    /**
     * Epoch day on which the daily bank counters were last zeroed. resetDailyLimitsIfNeeded
     * compares it with today.
     */
    private long economyDay = currentEconomyDay();
    /**
     * Id for the next listing. It is only ever incremented, so ids do not repeat while the counter
     * is carried through save and load.
     */
    private int nextListingId = 1;

    private Marketplace() {
    }

    /**
     * Always resolves through the overworld's data storage, so a call from any dimension returns
     * the same instance.
     */
    public static Marketplace get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    /**
     * Rebuilds the state from a saved tag. CompoundTag getters return 0, empty or false for
     * missing keys, which is why several fields check contains or floor their values before use.
     */
    private static Marketplace load(CompoundTag tag, HolderLookup.Provider registries) {
        Marketplace market = new Marketplace();
        // A missing or non-positive counter becomes 1, so the first listing created gets id 1.
        market.nextListingId = tag.getInt("NextListingId");
        if (market.nextListingId <= 0) {
            market.nextListingId = 1;
        }

        // getList with a type filter returns an empty list when the key is missing or holds
        // another element type, so an absent section just loads as empty.
        ListTag listingTags = tag.getList("Listings", CompoundTag.TAG_COMPOUND);
        for (int i = 0; i < listingTags.size(); i++) {
            CompoundTag listingTag = listingTags.getCompound(i);
            MarketListing listing = new MarketListing(
                    listingTag.getInt("Id"),
                    UUID.fromString(listingTag.getString("SellerId")),
                    listingTag.getString("SellerName"),
                    ResourceLocation.parse(listingTag.getString("ItemId")),
                    listingTag.getInt("Count"),
                    listingTag.getInt("Price"),
                    new BlockPos(listingTag.getInt("TerminalX"), listingTag.getInt("TerminalY"), listingTag.getInt("TerminalZ"))
            );
            // If two saved entries share an id, put keeps the later one.
            market.listings.put(listing.id(), listing);
        }

        ListTag balanceTags = tag.getList("Balances", CompoundTag.TAG_COMPOUND);
        for (int i = 0; i < balanceTags.size(); i++) {
            CompoundTag balanceTag = balanceTags.getCompound(i);
            // Negative saved amounts are floored to 0 when read back.
            market.balances.put(UUID.fromString(balanceTag.getString("PlayerId")), Math.max(0D, balanceTag.getDouble("Amount")));
        }

        ListTag pickupTags = tag.getList("PickupPoints", CompoundTag.TAG_COMPOUND);
        for (int i = 0; i < pickupTags.size(); i++) {
            CompoundTag pickupTag = pickupTags.getCompound(i);
            BlockPos pos = new BlockPos(pickupTag.getInt("X"), pickupTag.getInt("Y"), pickupTag.getInt("Z"));
            market.pickupPoints.put(pos, pickupTag.getString("Name"));
        }

        ListTag passwordTags = tag.getList("TerminalPasswords", CompoundTag.TAG_COMPOUND);
        for (int i = 0; i < passwordTags.size(); i++) {
            CompoundTag passwordTag = passwordTags.getCompound(i);
            BlockPos pos = new BlockPos(passwordTag.getInt("X"), passwordTag.getInt("Y"), passwordTag.getInt("Z"));
            String password = passwordTag.getString("Password");
            // A blank password is skipped, and so is its owner, so that terminal loads
            // unprotected.
            if (!password.isBlank()) {
                market.terminalPasswords.put(pos, password);
                String owner = passwordTag.getString("Owner");
                if (!owner.isBlank()) {
                    // An owner string that UUID.fromString rejects is dropped. The password stays,
                    // but with no owner canManageTerminal lets anyone who knows the password
                    // manage the terminal.
                    try {
                        market.terminalPasswordOwners.put(pos, UUID.fromString(owner));
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
        }

        // Each TerminalAccess entry carries three independent settings for one position: the
        // access list, the shop name and team mode. Each one is stored only when non-empty or
        // true.
        ListTag accessTags = tag.getList("TerminalAccess", CompoundTag.TAG_COMPOUND);
        for (int i = 0; i < accessTags.size(); i++) {
            CompoundTag accessTag = accessTags.getCompound(i);
            BlockPos pos = new BlockPos(accessTag.getInt("X"), accessTag.getInt("Y"), accessTag.getInt("Z"));
            List<String> players = new ArrayList<>();
            ListTag playerTags = accessTag.getList("Players", StringTag.TAG_STRING);
            for (int p = 0; p < playerTags.size(); p++) {
                String playerName = sanitizePlayerName(playerTags.getString(p));
                if (!playerName.isBlank()) {
                    players.add(playerName);
                }
            }
            // Empty lists are left out, the same as updateTerminalSettings does, so a present key
            // always means at least one name.
            if (!players.isEmpty()) {
                market.terminalAccessPlayers.put(pos, players);
            }
            String shopName = accessTag.getString("ShopName");
            if (!shopName.isBlank()) {
                market.terminalShopNames.put(pos, sanitizeShopName(shopName));
            }
            // Only true is stored, keeping the same rule as the live map.
            if (accessTag.getBoolean("TeamMode")) {
                market.terminalTeamModes.put(pos, true);
            }
        }

        ListTag statsTerminalTags = tag.getList("StatsTerminals", CompoundTag.TAG_COMPOUND);
        for (int i = 0; i < statsTerminalTags.size(); i++) {
            CompoundTag playerTag = statsTerminalTags.getCompound(i);
            UUID playerId = UUID.fromString(playerTag.getString("PlayerId"));
            List<BlockPos> positions = new ArrayList<>();
            ListTag posTags = playerTag.getList("Positions", CompoundTag.TAG_COMPOUND);
            for (int p = 0; p < posTags.size(); p++) {
                CompoundTag posTag = posTags.getCompound(p);
                positions.add(new BlockPos(posTag.getInt("X"), posTag.getInt("Y"), posTag.getInt("Z")));
            }
            market.statsTerminals.put(playerId, positions);
        }

        market.centralVaultAllowedPlayer = tag.getString("CentralVaultAllowedPlayer");
        // With no CentralTreasury key the treasury starts at DEFAULT_TREASURY, 100000; a saved
        // negative value becomes 0.
        market.centralTreasury = tag.contains("CentralTreasury") ? Math.max(0D, tag.getDouble("CentralTreasury")) : DEFAULT_TREASURY;
        market.totalMarketTaxCollected = tag.contains("TotalMarketTaxCollected") ? Math.max(0D, tag.getDouble("TotalMarketTaxCollected")) : 0D;
        market.marketTaxPercent = clamp(tag.getInt("MarketTaxPercent"), 0, 100);
        // With no EconomyDay key this becomes today, so the resetDailyLimitsIfNeeded call below
        // does not zero the saved daily counters.
        market.economyDay = tag.contains("EconomyDay") ? tag.getLong("EconomyDay") : currentEconomyDay();

        ListTag bankTradeTags = tag.getList("BankTrades", CompoundTag.TAG_COMPOUND);
        for (int i = 0; i < bankTradeTags.size(); i++) {
            CompoundTag tradeTag = bankTradeTags.getCompound(i);
            ResourceLocation itemId = ResourceLocation.parse(tradeTag.getString("ItemId"));
            // Older saves only tracked sold/bought totals; derive the reserve and totals from them when newer keys are absent.
            int oldSold = Math.max(0, tradeTag.getInt("SoldToBank"));
            int oldBought = Math.max(0, tradeTag.getInt("BoughtFromBank"));
            // Example with no Reserve or TargetReserve keys: SoldToBank 300 and BoughtFromBank 100
            // give reserve 200, target max(256, 200) = 256, deposit limit 256 and withdraw limit
            // max(64, 256 / 4) = 64.
            int reserve = tradeTag.contains("Reserve") ? Math.max(0, tradeTag.getInt("Reserve")) : Math.max(0, oldSold - oldBought);
            int target = tradeTag.contains("TargetReserve") ? Math.max(1, tradeTag.getInt("TargetReserve")) : Math.max(256, reserve);
            // Each coefficient is clamped to 10..1000 on its own, base price is at least 1, and a
            // missing Enabled key loads as enabled.
            market.bankTrades.put(itemId, new BankTrade(
                    itemId,
                    Math.max(1, tradeTag.getInt("BasePrice")),
                    clamp(tradeTag.getInt("MinCoefficient"), 10, 1000),
                    clamp(tradeTag.getInt("MaxCoefficient"), 10, 1000),
                    reserve,
                    target,
                    tradeTag.contains("DailyDepositLimit") ? Math.max(0, tradeTag.getInt("DailyDepositLimit")) : target,
                    tradeTag.contains("DailyWithdrawLimit") ? Math.max(0, tradeTag.getInt("DailyWithdrawLimit")) : Math.max(64, target / 4),
                    Math.max(0, tradeTag.getInt("DepositedToday")),
                    Math.max(0, tradeTag.getInt("WithdrawnToday")),
                    tradeTag.contains("TotalDeposited") ? Math.max(0, tradeTag.getInt("TotalDeposited")) : oldSold,
                    tradeTag.contains("TotalWithdrawn") ? Math.max(0, tradeTag.getInt("TotalWithdrawn")) : oldBought,
                    !tradeTag.contains("Enabled") || tradeTag.getBoolean("Enabled")
            ));
        }
        // An empty trade section brings back the three default trades through
        // addDefaultBankTrades, which also marks the data dirty.
        if (market.bankTrades.isEmpty()) {
            market.addDefaultBankTrades();
        }

        // Sale, economy, bank and log records are read in saved order. That keeps them oldest
        // first, which the trimming loops rely on when they drop from index 0.
        ListTag saleTags = tag.getList("Sales", CompoundTag.TAG_COMPOUND);
        for (int i = 0; i < saleTags.size(); i++) {
            CompoundTag saleTag = saleTags.getCompound(i);
            market.sales.add(new SaleRecord(
                    UUID.fromString(saleTag.getString("SellerId")),
                    saleTag.getString("SellerName"),
                    UUID.fromString(saleTag.getString("BuyerId")),
                    saleTag.getString("BuyerName"),
                    saleTag.getInt("ListingId"),
                    ResourceLocation.parse(saleTag.getString("ItemId")),
                    saleTag.getInt("LotSize"),
                    saleTag.getInt("Lots"),
                    saleTag.getInt("Items"),
                    saleTag.getInt("Emeralds"),
                    saleTag.getLong("Time")
            ));
        }

        ListTag economyTags = tag.getList("EconomyRecords", CompoundTag.TAG_COMPOUND);
        for (int i = 0; i < economyTags.size(); i++) {
            CompoundTag recordTag = economyTags.getCompound(i);
            market.economyRecords.add(new EconomyRecord(
                    recordTag.getString("PlayerName"),
                    ResourceLocation.parse(recordTag.getString("ItemId")),
                    recordTag.getInt("Count"),
                    recordTag.getInt("Price"),
                    recordTag.getInt("Total"),
                    recordTag.getBoolean("Deposit"),
                    recordTag.getLong("Time")
            ));
        }

        ListTag bankRecordTags = tag.getList("BankRecords", CompoundTag.TAG_COMPOUND);
        for (int i = 0; i < bankRecordTags.size(); i++) {
            CompoundTag recordTag = bankRecordTags.getCompound(i);
            market.bankRecords.add(new BankRecord(
                    UUID.fromString(recordTag.getString("PlayerId")),
                    recordTag.getString("Line"),
                    recordTag.getLong("Time")
            ));
        }

        ListTag terminalLogTags = tag.getList("TerminalLogs", CompoundTag.TAG_COMPOUND);
        for (int i = 0; i < terminalLogTags.size(); i++) {
            CompoundTag logTag = terminalLogTags.getCompound(i);
            market.terminalLogs.add(new TerminalLogRecord(
                    new BlockPos(logTag.getInt("X"), logTag.getInt("Y"), logTag.getInt("Z")),
                    logTag.getString("Line"),
                    logTag.getLong("Time")
            ));
        }

        ListTag priceHistoryTags = tag.getList("PriceHistory", CompoundTag.TAG_COMPOUND);
        for (int i = 0; i < priceHistoryTags.size(); i++) {
            CompoundTag historyTag = priceHistoryTags.getCompound(i);
            market.priceHistory.add(new PriceHistoryRecord(
                    ResourceLocation.parse(historyTag.getString("ItemId")),
                    historyTag.getInt("Price"),
                    historyTag.getInt("Reserve"),
                    historyTag.getLong("Time")
            ));
        }

        // If the saved day is older than today, this zeroes the per-day counters and marks the
        // loaded data dirty.
        market.resetDailyLimitsIfNeeded();
        return market;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("NextListingId", nextListingId);

        ListTag listingTags = new ListTag();
        for (MarketListing listing : listings.values()) {
            CompoundTag listingTag = new CompoundTag();
            listingTag.putInt("Id", listing.id());
            listingTag.putString("SellerId", listing.sellerId().toString());
            listingTag.putString("SellerName", listing.sellerName());
            listingTag.putString("ItemId", listing.itemId().toString());
            listingTag.putInt("Count", listing.count());
            listingTag.putInt("Price", listing.price());
            listingTag.putInt("TerminalX", listing.sellerTerminal().getX());
            listingTag.putInt("TerminalY", listing.sellerTerminal().getY());
            listingTag.putInt("TerminalZ", listing.sellerTerminal().getZ());
            listingTags.add(listingTag);
        }
        tag.put("Listings", listingTags);

        ListTag balanceTags = new ListTag();
        balances.forEach((playerId, amount) -> {
            CompoundTag balanceTag = new CompoundTag();
            balanceTag.putString("PlayerId", playerId.toString());
            // Amounts are written as they are, without rounding; load floors negatives at read
            // time.
            balanceTag.putDouble("Amount", amount);
            balanceTags.add(balanceTag);
        });
        tag.put("Balances", balanceTags);

        ListTag pickupTags = new ListTag();
        pickupPoints.forEach((pos, name) -> {
            CompoundTag pickupTag = new CompoundTag();
            pickupTag.putInt("X", pos.getX());
            pickupTag.putInt("Y", pos.getY());
            pickupTag.putInt("Z", pos.getZ());
            pickupTag.putString("Name", name);
            pickupTags.add(pickupTag);
        });
        tag.put("PickupPoints", pickupTags);

        ListTag passwordTags = new ListTag();
        terminalPasswords.forEach((pos, password) -> {
            CompoundTag passwordTag = new CompoundTag();
            passwordTag.putInt("X", pos.getX());
            passwordTag.putInt("Y", pos.getY());
            passwordTag.putInt("Z", pos.getZ());
            passwordTag.putString("Password", password);
            // An owner is written only together with its password, because the loop runs over the
            // password map.
            UUID owner = terminalPasswordOwners.get(pos);
            if (owner != null) {
                passwordTag.putString("Owner", owner.toString());
            }
            passwordTags.add(passwordTag);
        });
        tag.put("TerminalPasswords", passwordTags);

        // Terminals with an access list are written here, each with its shop name and team mode
        // attached.
        ListTag accessTags = new ListTag();
        terminalAccessPlayers.forEach((pos, players) -> {
            CompoundTag accessTag = new CompoundTag();
            accessTag.putInt("X", pos.getX());
            accessTag.putInt("Y", pos.getY());
            accessTag.putInt("Z", pos.getZ());
            ListTag playerTags = new ListTag();
            for (String playerName : players) {
                playerTags.add(StringTag.valueOf(playerName));
            }
            accessTag.put("Players", playerTags);
            accessTag.putString("ShopName", terminalShopNames.getOrDefault(pos, ""));
            accessTag.putBoolean("TeamMode", terminalTeamModes.getOrDefault(pos, false));
            accessTags.add(accessTag);
        });
        // Terminals that have a shop name but no access list get their own entry here. The check
        // against terminalAccessPlayers stops a terminal from being written twice.
        terminalShopNames.forEach((pos, shopName) -> {
            if (terminalAccessPlayers.containsKey(pos)) {
                return;
            }
            CompoundTag accessTag = new CompoundTag();
            accessTag.putInt("X", pos.getX());
            accessTag.putInt("Y", pos.getY());
            accessTag.putInt("Z", pos.getZ());
            accessTag.put("Players", new ListTag());
            accessTag.putString("ShopName", shopName);
            accessTag.putBoolean("TeamMode", terminalTeamModes.getOrDefault(pos, false));
            accessTags.add(accessTag);
        });
        tag.put("TerminalAccess", accessTags);

        ListTag statsTerminalTags = new ListTag();
        statsTerminals.forEach((playerId, positions) -> {
            CompoundTag playerTag = new CompoundTag();
            playerTag.putString("PlayerId", playerId.toString());
            ListTag posTags = new ListTag();
            for (BlockPos pos : positions) {
                CompoundTag posTag = new CompoundTag();
                posTag.putInt("X", pos.getX());
                posTag.putInt("Y", pos.getY());
                posTag.putInt("Z", pos.getZ());
                posTags.add(posTag);
            }
            playerTag.put("Positions", posTags);
            statsTerminalTags.add(playerTag);
        });
        tag.put("StatsTerminals", statsTerminalTags);

        tag.putString("CentralVaultAllowedPlayer", centralVaultAllowedPlayer);
        tag.putDouble("CentralTreasury", centralTreasury);
        tag.putDouble("TotalMarketTaxCollected", totalMarketTaxCollected);
        tag.putInt("MarketTaxPercent", marketTaxPercent);
        tag.putLong("EconomyDay", economyDay);

        ListTag bankTradeTags = new ListTag();
        bankTrades.forEach((itemId, trade) -> {
            CompoundTag tradeTag = new CompoundTag();
            tradeTag.putString("ItemId", itemId.toString());
            tradeTag.putInt("BasePrice", trade.basePrice);
            tradeTag.putInt("MinCoefficient", trade.minCoefficient);
            tradeTag.putInt("MaxCoefficient", trade.maxCoefficient);
            tradeTag.putInt("Reserve", trade.reserve);
            tradeTag.putInt("TargetReserve", trade.targetReserve);
            tradeTag.putInt("DailyDepositLimit", trade.dailyDepositLimit);
            tradeTag.putInt("DailyWithdrawLimit", trade.dailyWithdrawLimit);
            tradeTag.putInt("DepositedToday", trade.depositedToday);
            tradeTag.putInt("WithdrawnToday", trade.withdrawnToday);
            tradeTag.putInt("TotalDeposited", trade.totalDeposited);
            tradeTag.putInt("TotalWithdrawn", trade.totalWithdrawn);
            tradeTag.putBoolean("Enabled", trade.enabled);
            bankTradeTags.add(tradeTag);
        });
        tag.put("BankTrades", bankTradeTags);

        ListTag saleTags = new ListTag();
        for (SaleRecord sale : sales) {
            CompoundTag saleTag = new CompoundTag();
            saleTag.putString("SellerId", sale.sellerId().toString());
            saleTag.putString("SellerName", sale.sellerName());
            saleTag.putString("BuyerId", sale.buyerId().toString());
            saleTag.putString("BuyerName", sale.buyerName());
            saleTag.putInt("ListingId", sale.listingId());
            saleTag.putString("ItemId", sale.itemId().toString());
            saleTag.putInt("LotSize", sale.lotSize());
            saleTag.putInt("Lots", sale.lots());
            saleTag.putInt("Items", sale.items());
            saleTag.putInt("Emeralds", sale.emeralds());
            saleTag.putLong("Time", sale.time());
            saleTags.add(saleTag);
        }
        tag.put("Sales", saleTags);

        ListTag economyTags = new ListTag();
        for (EconomyRecord record : economyRecords) {
            CompoundTag recordTag = new CompoundTag();
            recordTag.putString("PlayerName", record.playerName());
            recordTag.putString("ItemId", record.itemId().toString());
            recordTag.putInt("Count", record.count());
            recordTag.putInt("Price", record.price());
            recordTag.putInt("Total", record.total());
            recordTag.putBoolean("Deposit", record.deposit());
            recordTag.putLong("Time", record.time());
            economyTags.add(recordTag);
        }
        tag.put("EconomyRecords", economyTags);

        ListTag bankRecordTags = new ListTag();
        for (BankRecord record : bankRecords) {
            CompoundTag recordTag = new CompoundTag();
            recordTag.putString("PlayerId", record.playerId().toString());
            recordTag.putString("Line", record.line());
            recordTag.putLong("Time", record.time());
            bankRecordTags.add(recordTag);
        }
        tag.put("BankRecords", bankRecordTags);

        ListTag terminalLogTags = new ListTag();
        for (TerminalLogRecord record : terminalLogs) {
            CompoundTag logTag = new CompoundTag();
            logTag.putInt("X", record.pos().getX());
            logTag.putInt("Y", record.pos().getY());
            logTag.putInt("Z", record.pos().getZ());
            logTag.putString("Line", record.line());
            logTag.putLong("Time", record.time());
            terminalLogTags.add(logTag);
        }
        tag.put("TerminalLogs", terminalLogTags);

        ListTag priceHistoryTags = new ListTag();
        for (PriceHistoryRecord record : priceHistory) {
            CompoundTag historyTag = new CompoundTag();
            historyTag.putString("ItemId", record.itemId().toString());
            historyTag.putInt("Price", record.price());
            historyTag.putInt("Reserve", record.reserve());
            historyTag.putLong("Time", record.time());
            priceHistoryTags.add(historyTag);
        }
        tag.put("PriceHistory", priceHistoryTags);

        return tag;
    }

    /**
     * Removes listings whose terminal block is gone, counts each terminal's storage once, and
     * keeps only listings that can fill at least one lot. Example: a listing of 16 per lot with 40
     * items in storage shows 2 lots.
     */
    public List<MarketListingView> visibleListings(ServerLevel level) {
        cleanupMissingListings(level);
        Map<BlockPos, Map<ResourceLocation, Integer>> storageCounts = storageCountsByTerminal(level, listings.values());
        return listings.values().stream()
                .map(listing -> MarketListingView.from(listing, availableLots(listing, storageCounts), sellerDisplayName(listing), ""))
                .filter(listing -> listing.availableLots() > 0)
                .sorted(Comparator.comparingInt(MarketListingView::id))
                .toList();
    }

    /**
     * Passes an empty name, so access-list names never match. Shared view then comes only from
     * being the password owner or from a terminal with no owner.
     */
    public List<MarketListingView> terminalListings(ServerLevel level, BlockPos terminalPos, UUID sellerId) {
        return terminalListings(level, terminalPos, sellerId, "");
    }

    public List<MarketListingView> terminalListings(ServerLevel level, BlockPos terminalPos, UUID sellerId, String playerName) {
        cleanupMissingListings(level);
        // A player who can manage the terminal sees every listing on it; anyone else sees only
        // their own.
        boolean shared = canManageTerminal(sellerId, playerName, terminalPos);
        List<MarketListing> terminalListings = listings.values().stream()
                .filter(listing -> listing.sellerTerminal().equals(terminalPos) && (shared || listing.sellerId().equals(sellerId)))
                .sorted(Comparator.comparingInt(MarketListing::id))
                .toList();
        Map<BlockPos, Map<ResourceLocation, Integer>> storageCounts = storageCountsByTerminal(level, terminalListings);
        // Each listing gets a one-line sales summary; a listing with no recorded sales gets the
        // fixed placeholder text.
        Map<Integer, String> listingStats = listingStatsLines(terminalListings);
        return terminalListings.stream()
                .map(listing -> MarketListingView.from(
                        listing,
                        availableLots(listing, storageCounts),
                        sellerDisplayName(listing),
                        listingStats.getOrDefault(listing.id(), "Продаж нет")
                ))
                .toList();
    }

    /**
     * Newest first, and at most 80 lines, for one terminal position.
     */
    public List<String> terminalLogs(BlockPos terminalPos) {
        return terminalLogs.stream()
                .filter(record -> record.pos().equals(terminalPos))
                .sorted(Comparator.comparingLong(TerminalLogRecord::time).reversed())
                .limit(80)
                .map(TerminalLogRecord::line)
                .toList();
    }

    public List<String> terminalAccessPlayers(BlockPos terminalPos) {
        // Returns a copy, so callers cannot change the stored list.
        return List.copyOf(terminalAccessPlayers.getOrDefault(terminalPos, List.of()));
    }

    public String terminalShopName(BlockPos terminalPos) {
        return terminalShopNames.getOrDefault(terminalPos, "");
    }

    public boolean terminalTeamMode(BlockPos terminalPos) {
        return terminalTeamModes.getOrDefault(terminalPos, false);
    }

    /**
     * In team mode a non-blank shop name stands in for the seller's name; otherwise the listing's
     * stored seller name is shown.
     */
    private String sellerDisplayName(MarketListing listing) {
        BlockPos terminalPos = listing.sellerTerminal();
        String shopName = terminalShopNames.getOrDefault(terminalPos, "");
        if (terminalTeamModes.getOrDefault(terminalPos, false) && !shopName.isBlank()) {
            return shopName;
        }
        return listing.sellerName();
    }

    /**
     * Counts listings on the terminal with at least one full lot in storage right now. It does not
     * remove listings whose terminal is gone first.
     */
    public int terminalActiveListings(ServerLevel level, BlockPos terminalPos) {
        List<MarketListing> terminalListings = listings.values().stream()
                .filter(listing -> listing.sellerTerminal().equals(terminalPos))
                .toList();
        Map<BlockPos, Map<ResourceLocation, Integer>> storageCounts = storageCountsByTerminal(level, terminalListings);
        return (int) terminalListings.stream()
                .filter(listing -> availableLots(listing, storageCounts) > 0)
                .count();
    }

    /**
     * Only sales of listings that still exist at this terminal count, because ids are taken from
     * the current listings. Deleting a listing removes its lots from this total.
     */
    public int terminalTotalSales(BlockPos terminalPos) {
        Set<Integer> terminalListingIds = new HashSet<>();
        for (MarketListing listing : listings.values()) {
            if (listing.sellerTerminal().equals(terminalPos)) {
                terminalListingIds.add(listing.id());
            }
        }
        return sales.stream()
                .filter(sale -> terminalListingIds.contains(sale.listingId()))
                .mapToInt(SaleRecord::lots)
                .sum();
    }

    /**
     * Drops every record keyed to the terminal position: listings, stats registrations, password
     * and owner, access list, shop name, team mode and logs. Sales and pickup points are kept, and
     * setDirty runs only if something was actually removed.
     */
    public void removeTerminal(ServerLevel level, BlockPos terminalPos) {
        BlockPos key = terminalPos.immutable();
        boolean changed = listings.values().removeIf(listing -> listing.sellerTerminal().equals(key));
        for (List<BlockPos> positions : statsTerminals.values()) {
            changed |= positions.removeIf(pos -> pos.equals(key));
        }
        // Players left with no registered terminals lose their map entry, matching what
        // cleanupMissingStatsTerminals does.
        changed |= statsTerminals.values().removeIf(List<BlockPos>::isEmpty);
        changed |= terminalPasswords.remove(key) != null;
        changed |= terminalPasswordOwners.remove(key) != null;
        changed |= terminalAccessPlayers.remove(key) != null;
        changed |= terminalShopNames.remove(key) != null;
        changed |= terminalTeamModes.remove(key) != null;
        changed |= terminalLogs.removeIf(record -> record.pos().equals(key));
        if (changed) {
            setDirty();
        }
    }

    /**
     * Registers a terminal for the player's stats app. The terminal must have connected storage. A
     * terminal whose password owner is someone else is refused, and adding the same terminal again
     * changes nothing.
     */
    public Result addStatsTerminal(ServerPlayer player, BlockPos terminalPos) {
        if (terminalLink(player.serverLevel(), terminalPos).isEmpty()) {
            return Result.error("mobilemarket.message.no_terminal");
        }
        BlockPos key = terminalPos.immutable();
        UUID passwordOwner = terminalPasswordOwners.get(key);
        // A terminal with a password but no recorded owner does not block registration, because
        // the refusal needs both.
        if (terminalPasswords.containsKey(key) && passwordOwner != null && !passwordOwner.equals(player.getUUID())) {
            return Result.error("mobilemarket.message.stats_terminal_protected");
        }
        List<BlockPos> positions = statsTerminals.computeIfAbsent(player.getUUID(), ignored -> new ArrayList<>());
        if (!positions.contains(key)) {
            positions.add(key);
            setDirty();
        }
        return Result.ok("mobilemarket.message.stats_terminal_added");
    }

    /**
     * Prunes the player's entries whose terminal block is gone before counting them.
     */
    public int statsTerminalCount(ServerLevel level, UUID playerId) {
        cleanupMissingStatsTerminals(level, playerId);
        return statsTerminals.getOrDefault(playerId, List.of()).size();
    }

    /**
     * Lists only the seller's own listings on the terminals they registered, each with its current
     * lots and its sales summary.
     */
    public List<MarketListingView> statsAppListings(ServerLevel level, UUID sellerId) {
        List<BlockPos> positions = statsTerminalPositions(level, sellerId);
        Set<BlockPos> positionSet = new HashSet<>(positions);
        List<MarketListing> sellerListings = listings.values().stream()
                .filter(listing -> listing.sellerId().equals(sellerId) && positionSet.contains(listing.sellerTerminal()))
                .sorted(Comparator.comparingInt(MarketListing::id))
                .toList();
        Map<BlockPos, Map<ResourceLocation, Integer>> storageCounts = storageCountsByTerminal(level, sellerListings);
        Map<Integer, String> listingStats = listingStatsLines(sellerListings);
        return sellerListings.stream()
                .map(listing -> MarketListingView.from(
                        listing,
                        availableLots(listing, storageCounts),
                        sellerDisplayName(listing),
                        listingStats.getOrDefault(listing.id(), "Продаж нет")
                ))
                .toList();
    }

    /**
     * With no registered terminals it returns three fixed zero lines instead of calling statsFor.
     * A null filter there would count every terminal.
     */
    public List<String> statsAppStats(ServerLevel level, UUID sellerId) {
        List<BlockPos> positions = statsTerminalPositions(level, sellerId);
        if (positions.isEmpty()) {
            return List.of("Терминалы: 0", "Продажи: 0", "Выручка: 0e");
        }
        return statsFor(level, sellerId, positions);
    }

    /**
     * Passing null as the filter counts the seller's sales and listings on every terminal.
     */
    public List<String> terminalStats(ServerLevel level, UUID sellerId) {
        return statsFor(level, sellerId, null);
    }

    /**
     * Builds the seller's stats lines. A non-null filter limits both sales and listings to those
     * terminals. Storage is read once per terminal, and all money totals are int sums of whole
     * sale prices before tax.
     */
    private List<String> statsFor(ServerLevel level, UUID sellerId, List<BlockPos> terminalFilter) {
        Set<BlockPos> terminalSet = terminalFilter == null ? null : new HashSet<>(terminalFilter);
        List<SaleRecord> sellerSales = sales.stream()
                .filter(sale -> sale.sellerId().equals(sellerId))
                .filter(sale -> terminalSet == null || listingTerminalMatches(sale.listingId(), terminalSet))
                .toList();
        List<MarketListing> sellerListings = listings.values().stream()
                .filter(listing -> listing.sellerId().equals(sellerId))
                .filter(listing -> terminalSet == null || terminalSet.contains(listing.sellerTerminal()))
                .toList();
        Map<BlockPos, Map<ResourceLocation, Integer>> storageCounts = storageCountsByTerminal(level, sellerListings);
        // Counts every matching listing, including ones with no lots left in storage.
        // terminalActiveListings, by contrast, counts only listings with stock.
        int activeListings = sellerListings.size();
        long uniqueListingItems = sellerListings.stream()
                .map(MarketListing::itemId)
                .distinct()
                .count();
        int availableLotsNow = sellerListings.stream()
                .mapToInt(listing -> availableLots(listing, storageCounts))
                .sum();
        // Stock value is available lots times lot price. Example: 3 lots at 40 gives 120.
        int listedStockValue = sellerListings.stream()
                .mapToInt(listing -> availableLots(listing, storageCounts) * listing.price())
                .sum();
        // Without sales the min, max and average lines are skipped, and only listing-side figures
        // are shown.
        if (sellerSales.isEmpty()) {
            return List.of(
                    "Продажи: 0",
                    "Выручка: 0e",
                    "Активные: " + activeListings,
                    "Товары: " + uniqueListingItems,
                    "Доступно: " + availableLotsNow + " лотов",
                    "Остатки: " + listedStockValue + "e"
            );
        }

        int totalLots = sellerSales.stream().mapToInt(SaleRecord::lots).sum();
        int totalItems = sellerSales.stream().mapToInt(SaleRecord::items).sum();
        int totalEmeralds = sellerSales.stream().mapToInt(SaleRecord::emeralds).sum();
        long uniqueBuyers = sellerSales.stream().map(SaleRecord::buyerId).distinct().count();
        // Both timestamps exist here because sellerSales is not empty; the orElse values are not
        // used on this path.
        long firstSale = sellerSales.stream().mapToLong(SaleRecord::time).min().orElse(0L);
        long lastSale = sellerSales.stream().mapToLong(SaleRecord::time).max().orElse(0L);
        // Integer average, at least 1. Example: 3 sales totaling 10 give 3, and sales totaling 0
        // still show 1.
        int averageCheck = Math.max(1, totalEmeralds / Math.max(1, sellerSales.size()));
        int averageLots = Math.max(1, totalLots / Math.max(1, sellerSales.size()));
        int biggestSale = sellerSales.stream().mapToInt(SaleRecord::emeralds).max().orElse(0);
        int uniqueSoldItems = (int) sellerSales.stream().map(SaleRecord::itemId).distinct().count();

        List<String> lines = new ArrayList<>();
        lines.add("Продажи: " + sellerSales.size());
        lines.add("Выручка: " + totalEmeralds + "e");
        lines.add("Лотов продано: " + totalLots);
        lines.add("Предметов: " + totalItems);
        lines.add("Покупатели: " + uniqueBuyers);
        lines.add("Товары: " + uniqueSoldItems);
        lines.add("Средний чек: " + averageCheck + "e");
        lines.add("Средняя покупка: " + averageLots + " лотов");
        lines.add("Макс. чек: " + biggestSale + "e");
        lines.add("Активные: " + activeListings);
        lines.add("Доступно: " + availableLotsNow + " лотов");
        lines.add("Остатки: " + listedStockValue + "e");
        lines.add("Первая: " + STAT_TIME.format(Instant.ofEpochMilli(firstSale)));
        lines.add("Последняя: " + STAT_TIME.format(Instant.ofEpochMilli(lastSale)));
        lines.add("");
        lines.add("Лучшие покупатели");
        addAggregates(lines, sellerSales, AggregateMode.BUYER, 5);
        lines.add("");
        lines.add("Лучшие товары");
        addAggregates(lines, sellerSales, AggregateMode.ITEM, 5);
        lines.add("");
        lines.add("Последние покупки");
        // The eight most recent purchases, newest first.
        sellerSales.stream()
                .sorted(Comparator.comparingLong(SaleRecord::time).reversed())
                .limit(8)
                .forEach(sale -> lines.add("#" + sale.listingId() + " " + sale.buyerName() + ": " + sale.items() + " шт, " + sale.emeralds() + "e"));
        return lines;
    }

    public double balance(UUID playerId) {
        return balances.getOrDefault(playerId, 0D);
    }

    /**
     * The player's bank lines, newest first, at most 80.
     */
    public List<String> bankHistory(UUID playerId) {
        return bankRecords.stream()
                .filter(record -> record.playerId().equals(playerId))
                .sorted(Comparator.comparingLong(BankRecord::time).reversed())
                .limit(80)
                .map(BankRecord::line)
                .toList();
    }

    /**
     * Resets the daily counters first, so the views show today's figures. It also recreates the
     * defaults if every trade was removed, then sorts by item id string.
     */
    public List<BankTradeView> bankTrades() {
        resetDailyLimitsIfNeeded();
        if (bankTrades.isEmpty()) {
            addDefaultBankTrades();
        }
        return bankTrades.values().stream()
                .sorted(Comparator.comparing(trade -> trade.itemId.toString()))
                .map(this::toView)
                .toList();
    }

    public String centralVaultAllowedPlayer() {
        return centralVaultAllowedPlayer;
    }

    public double centralTreasury() {
        return centralTreasury;
    }

    public int marketTaxPercent() {
        return marketTaxPercent;
    }

    /**
     * Vault overview lines. The reserve value uses each trade's current price, so it moves as
     * reserves move, and the figures are int sums.
     */
    public List<String> centralVaultStats() {
        resetDailyLimitsIfNeeded();
        int reserveItems = bankTrades.values().stream().mapToInt(trade -> trade.reserve).sum();
        int reserveValue = bankTrades.values().stream()
                .mapToInt(trade -> trade.reserve * currentBankPrice(trade))
                .sum();
        long enabledTrades = bankTrades.values().stream().filter(trade -> trade.enabled).count();
        int depositedToday = bankTrades.values().stream().mapToInt(trade -> trade.depositedToday).sum();
        int withdrawnToday = bankTrades.values().stream().mapToInt(trade -> trade.withdrawnToday).sum();

        List<String> lines = new ArrayList<>();
        lines.add("Ресурсов в резерве: " + reserveItems + " шт");
        lines.add("Оценка резерва: " + reserveValue + " монет");
        lines.add("Активных ресурсов: " + enabledTrades + "/" + bankTrades.size());
        lines.add("Сегодня: +" + depositedToday + " / -" + withdrawnToday + " шт");
        lines.add("");
        lines.add("Дефицит");
        // Sorting by reserve minus target puts the biggest shortfall first. Example: 10/256 gives
        // -246, which comes before 200/256 at -56, and only the first four are shown.
        bankTrades.values().stream()
                .filter(trade -> trade.reserve < trade.targetReserve)
                .sorted(Comparator.comparingInt(trade -> trade.reserve - trade.targetReserve))
                .limit(4)
                .forEach(trade -> lines.add(shortStatKey(trade.itemId.toString()) + ": " + trade.reserve + "/" + trade.targetReserve + ", " + currentBankPrice(trade)));
        lines.add("");
        lines.add("Переполнено");
        // Surpluses are sorted in descending order of reserve minus target, so the most
        // overstocked trade comes first.
        bankTrades.values().stream()
                .filter(trade -> trade.reserve > trade.targetReserve)
                .sorted(Comparator.comparingInt((BankTrade trade) -> trade.reserve - trade.targetReserve).reversed())
                .limit(4)
                .forEach(trade -> lines.add(shortStatKey(trade.itemId.toString()) + ": " + trade.reserve + "/" + trade.targetReserve + ", " + currentBankPrice(trade)));
        lines.add("");
        lines.add("Последние операции");
        // The 80 newest ATM operations. A plus sign marks a deposit of items into the bank, a
        // minus sign a withdrawal.
        economyRecords.stream()
                .sorted(Comparator.comparingLong(EconomyRecord::time).reversed())
                .limit(80)
                .forEach(record -> lines.add((record.deposit() ? "+" : "-") + record.count() + " " + shortStatKey(record.itemId().toString()) + ", " + record.total() + "м, " + record.playerName()));
        lines.add("");
        lines.add("Графики цен");
        priceGraphLines().forEach(lines::add);
        return lines;
    }

    /**
     * Money and tax overview. Player money is the rounded sum of all balances, and server money
     * adds the treasury to it. Turnover sums the prices of all stored sales, which are capped by
     * MAX_SALE_RECORDS.
     */
    public List<String> centralVaultTaxStats() {
        double playerMoney = normalizeMoney(balances.values().stream().mapToDouble(Double::doubleValue).sum());
        double serverMoney = normalizeMoney(playerMoney + centralTreasury);
        long accounts = balances.size();
        long activeAccounts = balances.values().stream().filter(amount -> amount > 0D).count();
        int taxableTurnover = sales.stream().mapToInt(SaleRecord::emeralds).sum();
        List<String> lines = new ArrayList<>();
        lines.add("Налог рынка: " + marketTaxPercent + "%");
        lines.add("Доход с налогов: " + formatMoney(totalMarketTaxCollected) + " монет");
        lines.add("Казна: " + formatMoney(centralTreasury) + " монет");
        lines.add("В обороте у игроков: " + formatMoney(playerMoney) + " монет");
        lines.add("Всего денег сервера: " + formatMoney(serverMoney) + " монет");
        lines.add("Активных счетов: " + activeAccounts + "/" + accounts);
        lines.add("Оборот рынка: " + formatMoney(taxableTurnover) + " монет");
        lines.add("");
        lines.add("Последние налоги");
        sales.stream()
                .filter(sale -> marketTaxPercent > 0 && sale.emeralds() > 0)
                .sorted(Comparator.comparingLong(SaleRecord::time).reversed())
                .limit(80)
                .forEach(sale -> {
                    // Tax per line is recomputed with the current percent, not the one in force at
                    // the time of sale. Example: a 250 sale at 7% shows 17.5.
                    double tax = normalizeMoney(sale.emeralds() * marketTaxPercent / 100D);
                    lines.add("#" + sale.listingId() + " +" + formatMoney(tax) + " м, " + sale.buyerName() + ", " + STAT_TIME.format(Instant.ofEpochMilli(sale.time())));
                });
        return lines;
    }

    /**
     * Read-only health summary. It does not prune missing terminals or pickup points first.
     */
    public List<String> auditLines(ServerLevel level) {
        Map<BlockPos, Map<ResourceLocation, Integer>> storageCounts = storageCountsByTerminal(level, listings.values());
        double playerMoney = normalizeMoney(balances.values().stream().mapToDouble(Double::doubleValue).sum());
        long activeListings = listings.values().stream()
                .filter(listing -> availableLots(listing, storageCounts) > 0)
                .count();
        long emptyListings = listings.values().stream()
                .filter(listing -> availableLots(listing, storageCounts) <= 0)
                .count();
        // Groups listings by terminal and item, and counts the groups holding more than one
        // listing. Example: two diamond listings on one terminal add 1.
        long duplicatedStorageItems = listings.values().stream()
                .collect(Collectors.groupingBy(listing -> listing.sellerTerminal() + "|" + listing.itemId(), Collectors.counting()))
                .values().stream()
                .filter(count -> count > 1)
                .count();
        List<String> lines = new ArrayList<>();
        lines.add("Mobile Market audit");
        lines.add("Игроки: " + formatMoney(playerMoney) + " монет, казна: " + formatMoney(centralTreasury));
        lines.add("Всего денег: " + formatMoney(playerMoney + centralTreasury));
        lines.add("Лоты: " + listings.size() + ", активных: " + activeListings + ", без запаса: " + emptyListings);
        lines.add("Дубли одного товара в одном хранилище: " + duplicatedStorageItems);
        lines.add("ПВЗ: " + pickupPoints.size() + ", терминалов в статистике: " + statsTerminals.values().stream().mapToInt(List::size).sum());
        lines.add("Налог: " + marketTaxPercent + "%, собрано: " + formatMoney(totalMarketTaxCollected));
        return lines;
    }

    public boolean canUseCentralVault(ServerPlayer player) {
        // Operator permission level 2 always passes. Otherwise the player's name must equal the
        // configured name ignoring case, and a blank name matches no one.
        return player.hasPermissions(2)
                || (!centralVaultAllowedPlayer.isBlank() && centralVaultAllowedPlayer.equalsIgnoreCase(player.getGameProfile().getName()));
    }

    /**
     * Edits one bank trade, and for operators the vault-wide settings as well. Operator changes to
     * the allowed player, treasury and tax are applied and marked dirty before the item is
     * checked, so they stay even when the trade step fails.
     */
    public Result updateCentralVault(
            ServerPlayer player,
            String allowedPlayer,
            String itemId,
            int basePrice,
            int minCoefficient,
            int maxCoefficient,
            int targetReserve,
            int dailyDepositLimit,
            int dailyWithdrawLimit,
            int treasuryDelta,
            int requestedMarketTaxPercent,
            boolean enabled,
            boolean remove
    ) {
        if (!canUseCentralVault(player)) {
            return Result.error("mobilemarket.message.vault_no_access");
        }
        if (player.hasPermissions(2)) {
            centralVaultAllowedPlayer = sanitizePlayerName(allowedPlayer);
            // The delta is added and the result floored at 0. Example: a treasury of 500 with
            // delta -800 becomes 0.
            centralTreasury = Math.max(0D, centralTreasury + treasuryDelta);
            marketTaxPercent = clamp(requestedMarketTaxPercent, 0, 100);
            setDirty();
        }
        ResourceLocation itemLocation;
        try {
            itemLocation = ResourceLocation.parse(itemId.trim());
        } catch (Exception ignored) {
            return Result.error("mobilemarket.message.item_missing");
        }
        // The item registry returns air for an unknown id, so air doubles as the not-found marker
        // here and in the other item lookups.
        if (BuiltInRegistries.ITEM.get(itemLocation) == Items.AIR) {
            return Result.error("mobilemarket.message.item_missing");
        }
        // Removing ignores all the numeric arguments and drops the trade along with its reserve
        // count and totals.
        if (remove) {
            bankTrades.remove(itemLocation);
            setDirty();
            return Result.ok("mobilemarket.message.bank_trade_removed");
        }
        if (basePrice <= 0) {
            return Result.error("mobilemarket.message.bad_values");
        }
        // Coefficients are kept in 10..1000 and max is raised to at least min. Example: min 5
        // becomes 10, and max 3 with min 50 becomes 50.
        int min = clamp(minCoefficient, 10, 1000);
        int max = clamp(Math.max(maxCoefficient, min), 10, 1000);
        int target = Math.max(1, targetReserve);
        // An edit keeps the old reserve and counters; a new trade starts with empty reserve and
        // counters.
        BankTrade old = bankTrades.get(itemLocation);
        bankTrades.put(itemLocation, new BankTrade(
                itemLocation,
                basePrice,
                min,
                max,
                old == null ? 0 : old.reserve,
                target,
                Math.max(0, dailyDepositLimit),
                Math.max(0, dailyWithdrawLimit),
                old == null ? 0 : old.depositedToday,
                old == null ? 0 : old.withdrawnToday,
                old == null ? 0 : old.totalDeposited,
                old == null ? 0 : old.totalWithdrawn,
                enabled
        ));
        // Logs the price that results from the new settings, so the price graphs show the change.
        addPriceHistory(bankTrades.get(itemLocation));
        setDirty();
        return Result.ok("mobilemarket.message.bank_trade_saved");
    }

    /**
     * Lets vault users move items straight into or out of a trade's reserve. No money changes
     * hands, and the enabled flag and daily limits are not checked.
     */
    public Result adjustCentralVaultReserve(ServerPlayer player, String itemId, int count, boolean withdraw) {
        if (!canUseCentralVault(player)) {
            return Result.error("mobilemarket.message.vault_no_access");
        }
        if (count <= 0) {
            return Result.error("mobilemarket.message.bad_values");
        }
        ResourceLocation itemLocation;
        try {
            itemLocation = ResourceLocation.parse(itemId);
        } catch (Exception ignored) {
            return Result.error("mobilemarket.message.item_missing");
        }
        BankTrade trade = bankTrades.get(itemLocation);
        if (trade == null) {
            return Result.error("mobilemarket.message.bank_trade_missing");
        }
        Item item = BuiltInRegistries.ITEM.get(itemLocation);
        if (item == Items.AIR) {
            return Result.error("mobilemarket.message.item_missing");
        }
        if (withdraw) {
            // A withdrawal can only take what the reserve holds.
            if (trade.reserve < count) {
                return Result.error("mobilemarket.message.bank_reserve_empty");
            }
            ItemStack stack = new ItemStack(item, count);
            if (!player.getInventory().add(stack) || !stack.isEmpty()) {
                // add() keeps the part that fitted, even when it reports success; take it back so nothing leaves the reserve unrecorded.
                removeItems(player.getInventory(), item, count - stack.getCount());
                return Result.error("mobilemarket.message.inventory_full");
            }
            trade.reserve -= count;
            addPriceHistory(trade);
            setDirty();
            return Result.ok("mobilemarket.message.vault_resource_withdrawn");
        }
        // Deposit path: the items are checked across the inventory, then removed, and only then
        // added to the reserve.
        if (!hasEnoughItems(player.getInventory(), item, count)) {
            return Result.error("mobilemarket.message.not_enough_items");
        }
        removeItems(player.getInventory(), item, count);
        trade.reserve += count;
        addPriceHistory(trade);
        setDirty();
        return Result.ok("mobilemarket.message.vault_resource_deposited");
    }

    /**
     * Moves money between two balances. The target must be online, because the lookup searches the
     * current player list by name. The amount is rounded to cents, and one history line is added
     * for each side.
     */
    public Result bankTransfer(ServerPlayer sender, String targetName, double amount) {
        if (amount <= 0D || !Double.isFinite(amount) || targetName.isBlank()) {
            return Result.error("mobilemarket.message.bad_values");
        }
        // Rounding can reach zero. Example: 0.004 becomes 0.0 and is refused by the next check.
        amount = normalizeMoney(amount);
        if (amount <= 0D) {
            return Result.error("mobilemarket.message.bad_values");
        }
        ServerPlayer target = sender.server.getPlayerList().getPlayerByName(targetName.trim());
        if (target == null) {
            return Result.error("mobilemarket.message.player_not_found");
        }
        if (balance(sender.getUUID()) < amount) {
            return Result.error("mobilemarket.message.not_enough_money");
        }
        balances.merge(sender.getUUID(), -amount, Double::sum);
        balances.merge(target.getUUID(), amount, Double::sum);
        addBankRecord(sender.getUUID(), "-" + formatMoney(amount) + " перевод -> " + target.getGameProfile().getName());
        addBankRecord(target.getUUID(), "+" + formatMoney(amount) + " перевод <- " + sender.getGameProfile().getName());
        setDirty();
        return Result.ok("mobilemarket.message.transfer_sent");
    }

    /**
     * Player-facing bank counter. Deposit sells items to the bank for treasury money; withdraw
     * buys items from the reserve with the player's balance. The whole count is priced at the rate
     * before the trade.
     */
    public Result atmTransaction(ServerPlayer player, String itemId, int count, boolean deposit) {
        resetDailyLimitsIfNeeded();
        if (count <= 0) {
            return Result.error("mobilemarket.message.bad_values");
        }
        ResourceLocation itemLocation;
        try {
            itemLocation = ResourceLocation.parse(itemId);
        } catch (Exception ignored) {
            return Result.error("mobilemarket.message.item_missing");
        }
        BankTrade trade = bankTrades.get(itemLocation);
        if (trade == null) {
            return Result.error("mobilemarket.message.bank_trade_missing");
        }
        if (!trade.enabled) {
            return Result.error("mobilemarket.message.bank_trade_disabled");
        }
        Item item = BuiltInRegistries.ITEM.get(itemLocation);
        if (item == Items.AIR) {
            return Result.error("mobilemarket.message.item_missing");
        }
        // Example with the default diamond trade at reserve 64: shortage (256-64)*100/256 = 75,
        // coefficient 175, price 16*175/100 = 28, so 10 diamonds total 280.
        int price = currentBankPrice(trade);
        // The product is computed in long so it can be checked against the int range before the
        // cast.
        long totalValue = (long) price * count;
        if (totalValue > Integer.MAX_VALUE) {
            return Result.error("mobilemarket.message.bad_values");
        }
        int total = (int) totalValue;
        if (deposit) {
            // A daily limit of 0 means no limit. Otherwise today's count plus this request must
            // stay within the limit.
            if (trade.dailyDepositLimit > 0 && trade.depositedToday + count > trade.dailyDepositLimit) {
                return Result.error("mobilemarket.message.bank_daily_deposit_limit");
            }
            // The treasury must cover the full payout before any items are taken.
            if (centralTreasury < total) {
                return Result.error("mobilemarket.message.bank_treasury_empty");
            }
            if (!hasEnoughItems(player.getInventory(), item, count)) {
                return Result.error("mobilemarket.message.not_enough_items");
            }
            // Items leave the inventory before the balance is credited, and the inventory check
            // just above makes the removal complete.
            removeItems(player.getInventory(), item, count);
            balances.merge(player.getUUID(), (double) total, Double::sum);
            centralTreasury -= total;
            trade.reserve += count;
            trade.depositedToday += count;
            trade.totalDeposited += count;
            addPriceHistory(trade);
            addEconomyRecord(player, itemLocation, count, price, total, true);
            addBankRecord(player.getUUID(), "+" + formatMoney(total) + " банкомат: сдано " + count + " " + shortStatKey(itemLocation.toString()));
            setDirty();
            return Result.ok("mobilemarket.message.bank_deposited");
        }

        // Withdraw path: the daily limit, then the reserve, then the player's money are checked,
        // all before the inventory is touched.
        if (trade.dailyWithdrawLimit > 0 && trade.withdrawnToday + count > trade.dailyWithdrawLimit) {
            return Result.error("mobilemarket.message.bank_daily_withdraw_limit");
        }
        if (trade.reserve < count) {
            return Result.error("mobilemarket.message.bank_reserve_empty");
        }
        if (balance(player.getUUID()) < total) {
            return Result.error("mobilemarket.message.not_enough_money");
        }
        ItemStack stack = new ItemStack(item, count);
        if (!player.getInventory().add(stack) || !stack.isEmpty()) {
            // add() keeps the part that fitted, even when it reports success; take it back so nothing is handed out unpaid.
            removeItems(player.getInventory(), item, count - stack.getCount());
            return Result.error("mobilemarket.message.inventory_full");
        }
        // Money, reserve and counters change only after the items were placed in full.
        balances.merge(player.getUUID(), (double) -total, Double::sum);
        centralTreasury += total;
        trade.reserve -= count;
        trade.withdrawnToday += count;
        trade.totalWithdrawn += count;
        addPriceHistory(trade);
        addEconomyRecord(player, itemLocation, count, price, total, false);
        addBankRecord(player.getUUID(), "-" + formatMoney(total) + " банкомат: снято " + count + " " + shortStatKey(itemLocation.toString()));
        setDirty();
        return Result.ok("mobilemarket.message.bank_withdrawn");
    }

    public boolean hasTerminalPassword(BlockPos terminalPos) {
        return terminalPasswords.containsKey(terminalPos);
    }

    /**
     * Sets or clears a terminal password. Checks run in this order: terminal and storage exist,
     * player within range, current password matches, player may manage. A blank new password
     * removes both password and owner.
     */
    public Result updateTerminalPassword(ServerPlayer player, BlockPos terminalPos, String currentPassword, String newPassword) {
        Optional<TerminalLink> link = terminalLink(player.serverLevel(), terminalPos);
        if (link.isEmpty()) {
            return Result.error("mobilemarket.message.no_terminal");
        }
        if (player.distanceToSqr(terminalPos.getCenter()) > terminalDistanceSqr()) {
            return Result.error("mobilemarket.message.terminal_too_far");
        }
        if (!checkTerminalPassword(terminalPos, currentPassword)) {
            return Result.error("mobilemarket.message.bad_terminal_password");
        }
        if (!canManageTerminal(player, terminalPos)) {
            return Result.error("mobilemarket.message.terminal_no_access");
        }
        String sanitized = sanitizePassword(newPassword);
        BlockPos key = terminalPos.immutable();
        if (sanitized.isBlank()) {
            terminalPasswords.remove(key);
            terminalPasswordOwners.remove(key);
            addTerminalLog(key, player.getGameProfile().getName() + " снял пароль");
            setDirty();
            return Result.ok("mobilemarket.message.terminal_password_removed");
        }
        terminalPasswords.put(key, sanitized);
        // The player who sets the password becomes the owner, which from then on decides
        // canManageTerminal for other players.
        terminalPasswordOwners.put(key, player.getUUID());
        addTerminalLog(key, player.getGameProfile().getName() + " изменил пароль");
        setDirty();
        return Result.ok("mobilemarket.message.terminal_password_saved");
    }

    /**
     * Behind the same four checks as the password change, it replaces the access list, shop name
     * and team mode as one unit. Blank inputs remove the stored value rather than storing it
     * empty.
     */
    public Result updateTerminalSettings(ServerPlayer player, BlockPos terminalPos, String currentPassword, String accessPlayers, String shopName, boolean teamMode) {
        Optional<TerminalLink> link = terminalLink(player.serverLevel(), terminalPos);
        if (link.isEmpty()) {
            return Result.error("mobilemarket.message.no_terminal");
        }
        if (player.distanceToSqr(terminalPos.getCenter()) > terminalDistanceSqr()) {
            return Result.error("mobilemarket.message.terminal_too_far");
        }
        if (!checkTerminalPassword(terminalPos, currentPassword)) {
            return Result.error("mobilemarket.message.bad_terminal_password");
        }
        if (!canManageTerminal(player, terminalPos)) {
            return Result.error("mobilemarket.message.terminal_no_access");
        }
        BlockPos key = terminalPos.immutable();
        List<String> players = parseAccessPlayers(accessPlayers);
        if (players.isEmpty()) {
            terminalAccessPlayers.remove(key);
        } else {
            terminalAccessPlayers.put(key, players);
        }
        String sanitizedShop = sanitizeShopName(shopName);
        if (sanitizedShop.isBlank()) {
            terminalShopNames.remove(key);
        } else {
            terminalShopNames.put(key, sanitizedShop);
        }
        if (teamMode) {
            terminalTeamModes.put(key, true);
        } else {
            terminalTeamModes.remove(key);
        }
        addTerminalLog(key, player.getGameProfile().getName() + " изменил настройки доступа");
        setDirty();
        return Result.ok("mobilemarket.message.terminal_settings_saved");
    }

    public static String defaultPickupPointName(BlockPos pos) {
        return "ПВЗ " + pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }

    /**
     * Names a pickup point once. putIfAbsent keeps an existing name, and a blank fallback becomes
     * the coordinate-based default.
     */
    public void registerPickupPoint(BlockPos pos, String fallbackName) {
        BlockPos key = pos.immutable();
        pickupPoints.putIfAbsent(key, sanitizePickupName(fallbackName.isBlank() ? defaultPickupPointName(key) : fallbackName, key));
        setDirty();
    }

    public Result renamePickupPoint(ServerPlayer player, BlockPos pos, String name) {
        // 64.0 is a squared distance, 8 blocks. It is fixed here, unlike terminalDistanceSqr,
        // which reads the config.
        if (player.distanceToSqr(pos.getCenter()) > 64.0D) {
            return Result.error("mobilemarket.message.pvz_too_far");
        }
        if (pickupPointLink(player.serverLevel(), pos).isEmpty()) {
            return Result.error("mobilemarket.message.no_pvz_storage");
        }
        // The name is trimmed and capped at 32 characters, and a blank name becomes the default.
        pickupPoints.put(pos.immutable(), sanitizePickupName(name, pos));
        setDirty();
        return Result.ok("mobilemarket.message.pvz_saved");
    }

    public String pickupPointName(BlockPos pos) {
        // A position without a stored name gets the coordinate-based default, so callers always
        // get a name.
        return pickupPoints.getOrDefault(pos, defaultPickupPointName(pos));
    }

    /**
     * Removes positions whose block is gone, then sorts by lower-cased name.
     */
    public List<PickupPointView> pickupPointViews(ServerLevel level) {
        cleanupMissingPickupPoints(level);
        return pickupPoints.entrySet().stream()
                .sorted(Comparator.comparing(entry -> entry.getValue().toLowerCase()))
                .map(entry -> new PickupPointView(entry.getKey(), entry.getValue()))
                .toList();
    }

    /**
     * Lists the held item at the nearest connected terminal within TERMINAL_RANGE. Only the item
     * type is used, not the held stack's components. The empty password means a password-protected
     * terminal refuses this path, because stored passwords are never blank.
     */
    public Result createListing(ServerPlayer player, int requestedCount, int price) {
        Optional<TerminalLink> link = findNearestTerminal(player);
        if (link.isEmpty()) {
            return Result.error("mobilemarket.message.no_terminal");
        }
        ItemStack held = player.getMainHandItem();
        if (held.isEmpty()) {
            return Result.error("mobilemarket.message.hold_item");
        }
        return createListing(player, link.get().terminalPos(), BuiltInRegistries.ITEM.getKey(held.getItem()).toString(), requestedCount, price, "");
    }

    /**
     * Creates a listing of requestedCount items per lot, 1 to 64, at price per lot. The storage
     * must already hold one lot, and checks follow the order of updateListing.
     */
    public Result createListing(ServerPlayer player, BlockPos terminalPos, String itemId, int requestedCount, int price, String password) {
        cleanupMissingListings(player.serverLevel());
        if (requestedCount <= 0 || requestedCount > 64 || price <= 0) {
            return Result.error("mobilemarket.message.bad_values");
        }
        ResourceLocation itemLocation;
        try {
            itemLocation = ResourceLocation.parse(itemId);
        } catch (Exception ignored) {
            return Result.error("mobilemarket.message.item_missing");
        }
        Item item = BuiltInRegistries.ITEM.get(itemLocation);
        if (item == Items.AIR) {
            return Result.error("mobilemarket.message.item_missing");
        }
        Optional<TerminalLink> link = terminalLink(player.serverLevel(), terminalPos);
        if (link.isEmpty()) {
            return Result.error("mobilemarket.message.no_terminal");
        }
        if (player.distanceToSqr(terminalPos.getCenter()) > terminalDistanceSqr()) {
            return Result.error("mobilemarket.message.terminal_too_far");
        }
        if (!checkTerminalPassword(terminalPos, password)) {
            return Result.error("mobilemarket.message.bad_terminal_password");
        }
        if (!canManageTerminal(player, terminalPos)) {
            return Result.error("mobilemarket.message.terminal_no_access");
        }

        // Only stacks with the item's default components count towards the one-lot check.
        ItemStack sample = new ItemStack(item, requestedCount);
        if (!containsExact(link.get().handler(), sample)) {
            return Result.error("mobilemarket.message.not_in_storage");
        }
        // One seller cannot list the same item, lot size and price twice on any terminal. With the
        // config option on, no terminal may hold two listings of the same item.
        boolean duplicate = listings.values().stream()
                .anyMatch(candidate -> candidate.sellerId().equals(player.getUUID())
                        && candidate.itemId().equals(itemLocation)
                        && candidate.count() == requestedCount
                        && candidate.price() == price);
        if (!duplicate && MobileMarketConfig.blockDuplicateStorageListings()) {
            duplicate = listings.values().stream()
                    .anyMatch(candidate -> candidate.sellerTerminal().equals(link.get().terminalPos()) && candidate.itemId().equals(itemLocation));
        }
        if (duplicate) {
            return Result.error("mobilemarket.message.duplicate_listing");
        }

        // The post-increment uses the current id and advances the counter for the next listing.
        MarketListing listing = new MarketListing(
                nextListingId++,
                player.getUUID(),
                player.getGameProfile().getName(),
                itemLocation,
                requestedCount,
                price,
                link.get().terminalPos()
        );
        listings.put(listing.id(), listing);
        addTerminalLog(link.get().terminalPos(), player.getGameProfile().getName() + " создал лот #" + listing.id() + " " + shortStatKey(itemLocation.toString()) + " x" + requestedCount + " за " + price);
        setDirty();
        return Result.ok("mobilemarket.message.listed");
    }

    /**
     * Totals every non-empty stack in the terminal's storage by item id, whatever its components,
     * in order of first appearance. A missing terminal or storage gives an empty list.
     */
    public static List<StorageItemView> storageItems(ServerLevel level, BlockPos terminalPos) {
        Optional<TerminalLink> link = terminalLink(level, terminalPos);
        if (link.isEmpty()) {
            return List.of();
        }
        Map<ResourceLocation, Integer> counts = new LinkedHashMap<>();
        IItemHandler handler = link.get().handler();
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            ItemStack stack = handler.getStackInSlot(slot);
            if (!stack.isEmpty()) {
                counts.merge(BuiltInRegistries.ITEM.getKey(stack.getItem()), stack.getCount(), Integer::sum);
            }
        }
        return counts.entrySet().stream()
                .map(entry -> new StorageItemView(entry.getKey().toString(), entry.getValue()))
                .toList();
    }

    public static boolean terminalStorageConnected(ServerLevel level, BlockPos terminalPos) {
        return terminalLink(level, terminalPos).isPresent();
    }

    /**
     * Changes lot size and price of an existing listing. The item, seller and terminal stay fixed,
     * and storage must still hold one lot at the new size.
     */
    public Result updateListing(ServerPlayer player, BlockPos terminalPos, int listingId, int requestedCount, int price, String password) {
        if (requestedCount <= 0 || requestedCount > 64 || price <= 0) {
            return Result.error("mobilemarket.message.bad_values");
        }
        MarketListing listing = listings.get(listingId);
        if (listing == null) {
            return Result.error("mobilemarket.message.listing_missing");
        }
        // The listing must belong to this terminal, and the player must be its seller or able to
        // manage the terminal.
        if (!listing.sellerTerminal().equals(terminalPos) || (!listing.sellerId().equals(player.getUUID()) && !canManageTerminal(player, terminalPos))) {
            return Result.error("mobilemarket.message.not_your_listing");
        }
        Optional<TerminalLink> link = terminalLink(player.serverLevel(), terminalPos);
        if (link.isEmpty()) {
            return Result.error("mobilemarket.message.no_terminal");
        }
        if (player.distanceToSqr(terminalPos.getCenter()) > terminalDistanceSqr()) {
            return Result.error("mobilemarket.message.terminal_too_far");
        }
        if (!checkTerminalPassword(terminalPos, password)) {
            return Result.error("mobilemarket.message.bad_terminal_password");
        }
        Item item = BuiltInRegistries.ITEM.get(listing.itemId());
        if (item == Items.AIR || !containsExact(link.get().handler(), new ItemStack(item, requestedCount))) {
            return Result.error("mobilemarket.message.not_in_storage");
        }
        if (MobileMarketConfig.blockDuplicateStorageListings()) {
            // The listing being edited is excluded, so it never counts as its own duplicate.
            boolean duplicate = listings.values().stream()
                    .anyMatch(other -> other.id() != listingId
                            && other.sellerTerminal().equals(terminalPos)
                            && other.itemId().equals(listing.itemId()));
            if (duplicate) {
                return Result.error("mobilemarket.message.duplicate_listing");
            }
        }
        listings.put(listingId, new MarketListing(
                listing.id(),
                listing.sellerId(),
                listing.sellerName(),
                listing.itemId(),
                requestedCount,
                price,
                listing.sellerTerminal()
        ));
        addTerminalLog(terminalPos, player.getGameProfile().getName() + " изменил лот #" + listing.id() + " x" + requestedCount + " за " + price);
        setDirty();
        return Result.ok("mobilemarket.message.updated");
    }

    /**
     * Deletion checks ownership and password but neither the distance nor whether the terminal
     * still exists.
     */
    public Result deleteListing(ServerPlayer player, BlockPos terminalPos, int listingId, String password) {
        MarketListing listing = listings.get(listingId);
        if (listing == null) {
            return Result.error("mobilemarket.message.listing_missing");
        }
        if (!listing.sellerTerminal().equals(terminalPos) || (!listing.sellerId().equals(player.getUUID()) && !canManageTerminal(player, terminalPos))) {
            return Result.error("mobilemarket.message.not_your_listing");
        }
        if (!checkTerminalPassword(terminalPos, password)) {
            return Result.error("mobilemarket.message.bad_terminal_password");
        }
        listings.remove(listingId);
        addTerminalLog(terminalPos, player.getGameProfile().getName() + " удалил лот #" + listing.id() + " " + shortStatKey(listing.itemId().toString()));
        setDirty();
        return Result.ok("mobilemarket.message.deleted");
    }

    /**
     * Buys a number of lots into a chosen pickup point. All checks run before anything moves.
     * Items go from seller storage to the pickup point first, and money changes only after both
     * transfers succeeded.
     */
    public Result buy(ServerPlayer buyer, int listingId, int lots, BlockPos pickupPointPos) {
        if (lots <= 0 || lots > MAX_BUY_LOTS) {
            return Result.error("mobilemarket.message.bad_values");
        }
        if (pickupPointPos == null) {
            return Result.error("mobilemarket.message.select_pvz");
        }
        MarketListing listing = listings.get(listingId);
        if (listing == null) {
            return Result.error("mobilemarket.message.listing_missing");
        }
        // Reads the seller's storage directly, counting stacks with default components, rather
        // than using the cached per-terminal map.
        if (availableLots(buyer.serverLevel(), listing) < lots) {
            return Result.error("mobilemarket.message.not_enough_lots");
        }

        long totalPriceValue = (long) listing.price() * lots;
        long totalItemsValue = (long) listing.count() * lots;
        // Example: price 50000 times 99999 lots gives 4,999,950,000, above the int maximum, so the
        // purchase is refused.
        if (totalPriceValue > Integer.MAX_VALUE || totalItemsValue > Integer.MAX_VALUE) {
            return Result.error("mobilemarket.message.bad_values");
        }
        int totalPrice = (int) totalPriceValue;
        int totalItems = (int) totalItemsValue;
        if (balance(buyer.getUUID()) < totalPrice) {
            return Result.error("mobilemarket.message.not_enough_money");
        }
        Optional<PickupPointLink> pickupPoint = pickupPointLink(buyer.serverLevel(), pickupPointPos);
        if (pickupPoint.isEmpty()) {
            return Result.error("mobilemarket.message.no_pvz_storage");
        }

        Item item = BuiltInRegistries.ITEM.get(listing.itemId());
        if (item == Items.AIR) {
            return Result.error("mobilemarket.message.item_missing");
        }
        ItemStack purchased = new ItemStack(item, totalItems);
        Optional<TerminalLink> sellerTerminal = terminalLink(buyer.serverLevel(), listing.sellerTerminal());
        if (sellerTerminal.isEmpty()) {
            return Result.error("mobilemarket.message.seller_storage_missing");
        }
        // Each handler call gets its own copy of the stack, so purchased keeps its full count for
        // the later steps.
        if (!extractExact(sellerTerminal.get().handler(), purchased.copy())) {
            return Result.error("mobilemarket.message.seller_storage_missing");
        }
        if (!insertAll(pickupPoint.get().handler(), purchased.copy())) {
            // Return the extracted items to the seller's storage when the pickup point cannot hold them.
            insertAll(sellerTerminal.get().handler(), purchased.copy());
            return Result.error("mobilemarket.message.storage_full");
        }

        // Example at 7% tax: totalPrice 250 gives tax 17.5 and seller income 232.5, and the
        // treasury and tax total each grow by 17.5.
        balances.merge(buyer.getUUID(), (double) -totalPrice, Double::sum);
        double tax = normalizeMoney(totalPrice * marketTaxPercent / 100D);
        double sellerIncome = normalizeMoney(Math.max(0D, totalPrice - tax));
        balances.merge(listing.sellerId(), sellerIncome, Double::sum);
        if (tax > 0D) {
            centralTreasury = normalizeMoney(centralTreasury + tax);
            totalMarketTaxCollected = normalizeMoney(totalMarketTaxCollected + tax);
        }
        addBankRecord(buyer.getUUID(), "-" + formatMoney(totalPrice) + " покупка лота #" + listing.id());
        addBankRecord(listing.sellerId(), "+" + formatMoney(sellerIncome) + " продажа лота #" + listing.id() + (tax > 0D ? ", налог " + formatMoney(tax) : ""));
        // Both blocks get a visual signal once the goods and money have moved.
        MarketTerminalBlock.blink(buyer.serverLevel(), sellerTerminal.get().terminalPos());
        PickupPointBlock.blink(buyer.serverLevel(), pickupPoint.get().pickupPointPos());
        // The record stores the listing's seller name and lot size as they were at purchase time.
        sales.add(new SaleRecord(
                listing.sellerId(),
                listing.sellerName(),
                buyer.getUUID(),
                buyer.getGameProfile().getName(),
                listing.id(),
                listing.itemId(),
                listing.count(),
                lots,
                totalItems,
                totalPrice,
                System.currentTimeMillis()
        ));
        while (sales.size() > MAX_SALE_RECORDS) {
            sales.remove(0);
        }
        setDirty();
        return Result.ok("mobilemarket.message.bought");
    }

    /**
     * Totals the pickup point storage by item id; with no block or no storage the list is empty.
     */
    public static List<StorageItemView> pickupPointStorageItems(ServerLevel level, BlockPos pickupPointPos) {
        Optional<PickupPointLink> link = pickupPointLink(level, pickupPointPos);
        return link.map(pickupPointLink -> storageItemsFromHandler(pickupPointLink.handler())).orElseGet(List::of);
    }

    /**
     * Groups sales by buyer, item or listing, then writes the top entries by money received, at
     * most limit lines.
     */
    private static void addAggregates(List<String> lines, List<SaleRecord> sellerSales, AggregateMode mode, int limit) {
        Map<String, StatAccumulator> stats = new HashMap<>();
        for (SaleRecord sale : sellerSales) {
            String key = switch (mode) {
                case BUYER -> sale.buyerName();
                case ITEM -> sale.itemId().toString();
                case LISTING -> "#" + sale.listingId() + " " + sale.itemId();
            };
            stats.computeIfAbsent(key, ignored -> new StatAccumulator()).add(sale);
        }

        stats.entrySet().stream()
                .sorted(Comparator.comparingInt((Map.Entry<String, StatAccumulator> entry) -> entry.getValue().emeralds).reversed())
                .limit(limit)
                .forEach(entry -> {
                    StatAccumulator stat = entry.getValue();
                    lines.add(shortStatKey(entry.getKey()) + ": " + stat.lots + " лот, " + stat.emeralds + "e");
                });
    }

    /**
     * Drops everything up to the first colon, then cuts names longer than 26 characters to 23 plus
     * three dots. Example: "minecraft:netherite_ingot" becomes "netherite_ingot".
     */
    private static String shortStatKey(String key) {
        int separator = key.indexOf(':');
        String value = separator >= 0 ? key.substring(separator + 1) : key;
        return value.length() > 26 ? value.substring(0, 23) + "..." : value;
    }

    /**
     * Builds one summary line per listing id from all stored sales. Ids with no sales get the
     * placeholder line, and an empty input returns an empty map.
     */
    private Map<Integer, String> listingStatsLines(List<MarketListing> targetListings) {
        Set<Integer> targetIds = new HashSet<>();
        for (MarketListing listing : targetListings) {
            targetIds.add(listing.id());
        }
        if (targetIds.isEmpty()) {
            return Map.of();
        }

        Map<Integer, ListingStatAccumulator> stats = new HashMap<>();
        for (SaleRecord sale : sales) {
            if (targetIds.contains(sale.listingId())) {
                stats.computeIfAbsent(sale.listingId(), ignored -> new ListingStatAccumulator()).add(sale);
            }
        }

        Map<Integer, String> lines = new HashMap<>();
        for (Integer listingId : targetIds) {
            ListingStatAccumulator stat = stats.get(listingId);
            lines.put(listingId, stat == null ? "Продаж нет" : stat.line());
        }
        return lines;
    }

    public Result claim(ServerPlayer player) {
        // Always refuses and points the player to the ATM.
        return Result.error("mobilemarket.message.use_atm");
    }

    /**
     * Scans every block in the cube around the player and keeps the closest terminal whose linked
     * storage has an item handler. Because the comparison is strict, the first terminal found wins
     * a tie.
     */
    private static Optional<TerminalLink> findNearestTerminal(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        BlockPos origin = player.blockPosition();
        TerminalLink best = null;
        double bestDistance = Double.MAX_VALUE;

        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-TERMINAL_RANGE, -TERMINAL_RANGE, -TERMINAL_RANGE), origin.offset(TERMINAL_RANGE, TERMINAL_RANGE, TERMINAL_RANGE))) {
            BlockState state = level.getBlockState(pos);
            if (!state.is(MobileMarketMod.MARKET_TERMINAL.get())) {
                continue;
            }
            BlockPos terminalPos = pos.immutable();
            // The storage position comes from the terminal's block state, and the capability is
            // requested on the side the terminal faces.
            BlockPos storagePos = MarketTerminalBlock.linkedStoragePos(state, terminalPos);
            Direction side = state.getValue(MarketTerminalBlock.FACING);
            IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, storagePos, side);
            if (handler == null) {
                continue;
            }
            double distance = terminalPos.distSqr(origin);
            if (distance < bestDistance) {
                best = new TerminalLink(terminalPos, handler);
                bestDistance = distance;
            }
        }

        return Optional.ofNullable(best);
    }

    /**
     * Resolves a terminal position to its storage handler. It is empty when the block is not a
     * terminal or the linked storage has no item capability, and every trade path uses it.
     */
    private static Optional<TerminalLink> terminalLink(ServerLevel level, BlockPos terminalPos) {
        BlockState state = level.getBlockState(terminalPos);
        if (!state.is(MobileMarketMod.MARKET_TERMINAL.get())) {
            return Optional.empty();
        }
        BlockPos storagePos = MarketTerminalBlock.linkedStoragePos(state, terminalPos);
        Direction side = state.getValue(MarketTerminalBlock.FACING);
        IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, storagePos, side);
        if (handler == null) {
            return Optional.empty();
        }
        return Optional.of(new TerminalLink(terminalPos.immutable(), handler));
    }

    /**
     * Same lookup for pickup points, using the pickup block's own linked position and facing.
     */
    private static Optional<PickupPointLink> pickupPointLink(ServerLevel level, BlockPos pickupPointPos) {
        BlockState state = level.getBlockState(pickupPointPos);
        if (!state.is(MobileMarketMod.PICKUP_POINT.get())) {
            return Optional.empty();
        }
        BlockPos storagePos = PickupPointBlock.linkedStoragePos(state, pickupPointPos);
        Direction side = state.getValue(PickupPointBlock.FACING);
        IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, storagePos, side);
        if (handler == null) {
            return Optional.empty();
        }
        return Optional.of(new PickupPointLink(pickupPointPos.immutable(), handler));
    }

    private void cleanupMissingPickupPoints(ServerLevel level) {
        // Removes names whose block is no longer a pickup point.
        boolean changed = pickupPoints.keySet().removeIf(pos -> !level.getBlockState(pos).is(MobileMarketMod.PICKUP_POINT.get()));
        if (changed) {
            setDirty();
        }
    }

    private List<BlockPos> statsTerminalPositions(ServerLevel level, UUID playerId) {
        cleanupMissingStatsTerminals(level, playerId);
        return statsTerminals.getOrDefault(playerId, List.of());
    }

    /**
     * Drops listings whose terminal block is gone. A terminal that still stands but lost its
     * storage keeps its listings, which then show 0 lots.
     */
    private void cleanupMissingListings(ServerLevel level) {
        boolean changed = listings.values().removeIf(listing -> !level.getBlockState(listing.sellerTerminal()).is(MobileMarketMod.MARKET_TERMINAL.get()));
        if (changed) {
            setDirty();
        }
    }

    /**
     * Prunes one player's stats terminals and removes the player's entry once it is empty.
     */
    private void cleanupMissingStatsTerminals(ServerLevel level, UUID playerId) {
        List<BlockPos> positions = statsTerminals.get(playerId);
        if (positions == null) {
            return;
        }
        boolean changed = positions.removeIf(pos -> !level.getBlockState(pos).is(MobileMarketMod.MARKET_TERMINAL.get()));
        if (positions.isEmpty()) {
            statsTerminals.remove(playerId);
            changed = true;
        }
        if (changed) {
            setDirty();
        }
    }

    private boolean listingTerminalMatches(int listingId, Set<BlockPos> terminals) {
        MarketListing listing = listings.get(listingId);
        return listing != null && terminals.contains(listing.sellerTerminal());
    }

    /**
     * Trims the name, falls back to the coordinate default when blank, and caps it at 32
     * characters.
     */
    private static String sanitizePickupName(String name, BlockPos pos) {
        String trimmed = name.trim();
        if (trimmed.isBlank()) {
            return defaultPickupPointName(pos);
        }
        return trimmed.length() > 32 ? trimmed.substring(0, 32) : trimmed;
    }

    /**
     * Without a stored password any input passes. Otherwise the input goes through the same trim
     * and 32-character cap as the stored value before comparing.
     */
    private boolean checkTerminalPassword(BlockPos terminalPos, String password) {
        String expected = terminalPasswords.get(terminalPos);
        return expected == null || expected.equals(sanitizePassword(password));
    }

    private boolean canManageTerminal(ServerPlayer player, BlockPos terminalPos) {
        return canManageTerminal(player.getUUID(), player.getGameProfile().getName(), terminalPos);
    }

    /**
     * With no owner, or when the caller is the owner, the player may manage the terminal;
     * otherwise the team-mode rule below decides.
     */
    private boolean canManageTerminal(UUID playerId, String playerName, BlockPos terminalPos) {
        BlockPos key = terminalPos.immutable();
        UUID owner = terminalPasswordOwners.get(key);
        if (owner == null || owner.equals(playerId)) {
            return true;
        }
        // Other players may manage the terminal only in team mode and only when listed for access.
        if (!MobileMarketConfig.allowTeamTerminalManagement() || !terminalTeamModes.getOrDefault(key, false)) {
            return false;
        }
        // The name is trimmed, and the access list match ignores case.
        String normalized = playerName.trim();
        return terminalAccessPlayers.getOrDefault(key, List.of()).stream()
                .anyMatch(name -> name.equalsIgnoreCase(normalized));
    }

    /**
     * Splits on commas, semicolons and whitespace, drops blanks, and keeps the first spelling of
     * names that differ only in case. Example: "Alex, steve;alex" gives Alex and steve.
     */
    private static List<String> parseAccessPlayers(String value) {
        List<String> players = new ArrayList<>();
        for (String part : value.split("[,;\\s]+")) {
            String playerName = sanitizePlayerName(part);
            if (!playerName.isBlank() && players.stream().noneMatch(existing -> existing.equalsIgnoreCase(playerName))) {
                players.add(playerName);
            }
        }
        return players;
    }

    /**
     * Trims the password and keeps at most 32 characters, so set and check treat input the same
     * way.
     */
    private static String sanitizePassword(String password) {
        String trimmed = password.trim();
        return trimmed.length() > 32 ? trimmed.substring(0, 32) : trimmed;
    }

    private static String sanitizeShopName(String name) {
        String trimmed = name.trim();
        return trimmed.length() > 32 ? trimmed.substring(0, 32) : trimmed;
    }

    /**
     * Squares the configured use distance. Example: 8 gives 64.0, compared with the player's
     * squared distance to the block centre.
     */
    public static double terminalDistanceSqr() {
        int distance = MobileMarketConfig.terminalUseDistance();
        return distance * distance;
    }

    /**
     * Prefixes the line with the formatted time and trims the oldest entries to the configured
     * maximum. It does not call setDirty itself; its callers do.
     */
    private void addTerminalLog(BlockPos pos, String line) {
        terminalLogs.add(new TerminalLogRecord(
                pos.immutable(),
                STAT_TIME.format(Instant.ofEpochMilli(System.currentTimeMillis())) + " " + line,
                System.currentTimeMillis()
        ));
        int max = MobileMarketConfig.maxTerminalLogs();
        while (terminalLogs.size() > max) {
            terminalLogs.remove(0);
        }
    }

    /**
     * Records the trade's current price and reserve, then trims the oldest entries to the
     * configured maximum.
     */
    private void addPriceHistory(BankTrade trade) {
        if (trade == null) {
            return;
        }
        priceHistory.add(new PriceHistoryRecord(trade.itemId, currentBankPrice(trade), trade.reserve, System.currentTimeMillis()));
        int max = MobileMarketConfig.maxPriceHistory();
        while (priceHistory.size() > max) {
            priceHistory.remove(0);
        }
    }

    /**
     * Groups history by item in recorded order, takes the first eight items by id, and prints each
     * one's last eight prices. The arrow compares the first and last of those eight. Example: 28
     * 27 25 gives a down arrow.
     */
    private List<String> priceGraphLines() {
        Map<ResourceLocation, List<PriceHistoryRecord>> byItem = new LinkedHashMap<>();
        for (PriceHistoryRecord record : priceHistory) {
            byItem.computeIfAbsent(record.itemId(), ignored -> new ArrayList<>()).add(record);
        }
        List<String> lines = new ArrayList<>();
        byItem.entrySet().stream()
                .sorted(Comparator.comparing(entry -> entry.getKey().toString()))
                .limit(8)
                .forEach(entry -> {
                    List<PriceHistoryRecord> records = entry.getValue();
                    if (records.isEmpty()) {
                        return;
                    }
                    // Example: 12 records give from = 4, so prices 4..11 are shown.
                    int from = Math.max(0, records.size() - 8);
                    List<PriceHistoryRecord> tail = records.subList(from, records.size());
                    int first = tail.get(0).price();
                    int last = tail.get(tail.size() - 1).price();
                    String direction = last > first ? "↑" : last < first ? "↓" : "→";
                    StringBuilder graph = new StringBuilder();
                    for (PriceHistoryRecord point : tail) {
                        graph.append(point.price()).append(' ');
                    }
                    lines.add(shortStatKey(entry.getKey().toString()) + ": " + direction + " " + graph.toString().trim());
                });
        if (lines.isEmpty()) {
            lines.add("Истории цен пока нет");
        }
        return lines;
    }

    private static List<StorageItemView> storageItemsFromHandler(IItemHandler handler) {
        return storageCountsFromHandler(handler).entrySet().stream()
                .map(entry -> new StorageItemView(entry.getKey().toString(), entry.getValue()))
                .toList();
    }

    /**
     * Scans each distinct terminal's storage once, even when several listings share it. A terminal
     * that cannot be resolved maps to an empty count, so its listings have 0 lots.
     */
    private static Map<BlockPos, Map<ResourceLocation, Integer>> storageCountsByTerminal(ServerLevel level, Iterable<MarketListing> sourceListings) {
        Map<BlockPos, Map<ResourceLocation, Integer>> countsByTerminal = new HashMap<>();
        for (MarketListing listing : sourceListings) {
            BlockPos terminalPos = listing.sellerTerminal();
            if (countsByTerminal.containsKey(terminalPos)) {
                continue;
            }
            Optional<TerminalLink> link = terminalLink(level, terminalPos);
            countsByTerminal.put(terminalPos, link.map(terminalLink -> storageCountsFromHandler(terminalLink.handler())).orElseGet(Map::of));
        }
        return countsByTerminal;
    }

    /**
     * Counts every non-empty stack under its item id, whatever its components.
     */
    private static Map<ResourceLocation, Integer> storageCountsFromHandler(IItemHandler handler) {
        Map<ResourceLocation, Integer> counts = new LinkedHashMap<>();
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            ItemStack stack = handler.getStackInSlot(slot);
            if (!stack.isEmpty()) {
                counts.merge(BuiltInRegistries.ITEM.getKey(stack.getItem()), stack.getCount(), Integer::sum);
            }
        }
        return counts;
    }

    /**
     * Lots the listing can fill right now, counting only stacks with the item's default
     * components. Example: 40 items at 16 per lot give 2.
     */
    private static int availableLots(ServerLevel level, MarketListing listing) {
        Optional<TerminalLink> link = terminalLink(level, listing.sellerTerminal());
        if (link.isEmpty() || listing.count() <= 0) {
            return 0;
        }
        Item item = BuiltInRegistries.ITEM.get(listing.itemId());
        if (item == Items.AIR) {
            return 0;
        }
        return countItem(link.get().handler(), item) / listing.count();
    }

    /**
     * Same result as above, taken from a precomputed count map; a terminal or item missing from
     * the map gives 0.
     */
    private static int availableLots(MarketListing listing, Map<BlockPos, Map<ResourceLocation, Integer>> storageCounts) {
        if (listing.count() <= 0) {
            return 0;
        }
        return storageCounts.getOrDefault(listing.sellerTerminal(), Map.of()).getOrDefault(listing.itemId(), 0) / listing.count();
    }

    private static int countItem(IItemHandler handler, Item item) {
        int total = 0;
        ItemStack sample = new ItemStack(item);
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            ItemStack stack = handler.getStackInSlot(slot);
            if (ItemStack.isSameItemSameComponents(stack, sample)) {
                total += stack.getCount();
            }
        }
        return total;
    }

    // Simulates extraction first and only extracts for real once the full amount is available.
    private static boolean extractExact(IItemHandler handler, ItemStack requested) {
        int remaining = requested.getCount();
        List<Extraction> planned = new ArrayList<>();
        for (int slot = 0; slot < handler.getSlots() && remaining > 0; slot++) {
            ItemStack stack = handler.getStackInSlot(slot);
            if (!ItemStack.isSameItemSameComponents(stack, requested)) {
                continue;
            }
            // The simulated extraction reports how much this slot can give, up to what is still
            // needed. Example: a request for 20 from slots holding 12 and 16 plans 12, then 8.
            int extracted = handler.extractItem(slot, remaining, true).getCount();
            if (extracted > 0) {
                planned.add(new Extraction(slot, extracted));
                remaining -= extracted;
            }
        }
        if (remaining > 0) {
            return false;
        }
        // The real extraction repeats the planned amounts slot by slot and ignores what each call
        // returns.
        for (Extraction extraction : planned) {
            handler.extractItem(extraction.slot(), extraction.count(), false);
        }
        return true;
    }

    /**
     * Only simulates, so storage is not changed. It checks whether matching stacks could supply
     * the requested count.
     */
    private static boolean containsExact(IItemHandler handler, ItemStack requested) {
        int remaining = requested.getCount();
        for (int slot = 0; slot < handler.getSlots() && remaining > 0; slot++) {
            ItemStack stack = handler.getStackInSlot(slot);
            if (ItemStack.isSameItemSameComponents(stack, requested)) {
                remaining -= handler.extractItem(slot, remaining, true).getCount();
            }
        }
        return remaining <= 0;
    }

    private static boolean insertAll(IItemHandler handler, ItemStack stack) {
        ItemStack remaining = stack;
        // A dry run first, so a stack that does not fit whole leaves nothing behind.
        for (int slot = 0; slot < handler.getSlots() && !remaining.isEmpty(); slot++) {
            remaining = handler.insertItem(slot, remaining, true);
        }
        if (!remaining.isEmpty()) {
            return false;
        }
        // The real pass starts again from the whole stack, so it repeats the slot order of the dry
        // run.
        remaining = stack;
        for (int slot = 0; slot < handler.getSlots() && !remaining.isEmpty(); slot++) {
            remaining = handler.insertItem(slot, remaining, false);
        }
        return remaining.isEmpty();
    }

    /**
     * Adds the emerald, diamond and netherite trades where missing, with arguments in constructor
     * order. Example: diamond's reserve 64 against target 256 starts at price 28, and netherite's
     * 8 against 32 at 448.
     */
    private void addDefaultBankTrades() {
        ResourceLocation emerald = BuiltInRegistries.ITEM.getKey(Items.EMERALD);
        bankTrades.putIfAbsent(emerald, new BankTrade(emerald, 1, 50, 200, 512, 1024, 2048, 512, 0, 0, 0, 0, true));
        ResourceLocation diamond = BuiltInRegistries.ITEM.getKey(Items.DIAMOND);
        bankTrades.putIfAbsent(diamond, new BankTrade(diamond, 16, 50, 300, 64, 256, 256, 64, 0, 0, 0, 0, true));
        ResourceLocation netherite = BuiltInRegistries.ITEM.getKey(Items.NETHERITE_INGOT);
        bankTrades.putIfAbsent(netherite, new BankTrade(netherite, 256, 75, 500, 8, 32, 64, 16, 0, 0, 0, 0, true));
        setDirty();
    }

    /**
     * Copies the trade into a view and adds the price and coefficient derived from the current
     * reserve.
     */
    private BankTradeView toView(BankTrade trade) {
        return new BankTradeView(
                trade.itemId.toString(),
                trade.basePrice,
                currentBankPrice(trade),
                currentBankCoefficient(trade),
                trade.minCoefficient,
                trade.maxCoefficient,
                trade.reserve,
                trade.targetReserve,
                trade.dailyDepositLimit,
                trade.dailyWithdrawLimit,
                trade.depositedToday,
                trade.withdrawnToday,
                trade.totalDeposited,
                trade.totalWithdrawn,
                trade.enabled
        );
    }

    private static int currentBankPrice(BankTrade trade) {
        // Integer percent of the base price, at least 1. Example: base 1 with coefficient 150
        // gives 1.
        return Math.max(1, trade.basePrice * currentBankCoefficient(trade) / 100);
    }

    // Percent coefficient grows with the shortage below the target reserve and shrinks with surplus, within the trade's bounds.
    private static int currentBankCoefficient(BankTrade trade) {
        // Example of a surplus: reserve 512 against target 256 gives (256-512)*100/256 = -100, so
        // the coefficient is 0 and is raised to the trade's minimum.
        int target = Math.max(1, trade.targetReserve);
        int shortagePercent = (target - trade.reserve) * 100 / target;
        int coefficient = 100 + shortagePercent;
        return clamp(coefficient, trade.minCoefficient, trade.maxCoefficient);
    }

    /**
     * On the first call of a new day it zeroes every trade's daily deposit and withdraw counters
     * and marks the data dirty.
     */
    private void resetDailyLimitsIfNeeded() {
        long today = currentEconomyDay();
        if (economyDay == today) {
            return;
        }
        economyDay = today;
        for (BankTrade trade : bankTrades.values()) {
            trade.depositedToday = 0;
            trade.withdrawnToday = 0;
        }
        setDirty();
    }

    private static long currentEconomyDay() {
        // Whole days since the epoch in UTC, so the limits reset at UTC midnight whatever
        // STAT_TIME's zone is.
        return System.currentTimeMillis() / (24L * 60L * 60L * 1000L);
    }

    /**
     * Appends an ATM record with the player's current name and trims to MAX_ECONOMY_RECORDS.
     */
    private void addEconomyRecord(ServerPlayer player, ResourceLocation itemId, int count, int price, int total, boolean deposit) {
        economyRecords.add(new EconomyRecord(player.getGameProfile().getName(), itemId, count, price, total, deposit, System.currentTimeMillis()));
        while (economyRecords.size() > MAX_ECONOMY_RECORDS) {
            economyRecords.remove(0);
        }
    }

    /**
     * Stores a time-prefixed history line for one player and trims to MAX_ECONOMY_RECORDS across
     * all players together.
     */
    private void addBankRecord(UUID playerId, String line) {
        bankRecords.add(new BankRecord(playerId, STAT_TIME.format(Instant.ofEpochMilli(System.currentTimeMillis())) + " " + line, System.currentTimeMillis()));
        while (bankRecords.size() > MAX_ECONOMY_RECORDS) {
            bankRecords.remove(0);
        }
    }

    /**
     * Limits value to the range min..max; both bounds are inclusive.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Rounds to cents and turns NaN or infinite input into 0. Example: 17.499999 becomes 17.5.
     */
    private static double normalizeMoney(double amount) {
        if (!Double.isFinite(amount)) {
            return 0D;
        }
        return Math.round(amount * 100D) / 100D;
    }

    /**
     * Whole amounts print without decimals; others drop trailing zeros. Example: 3.0 gives "3",
     * and 17.50 gives "17.5".
     */
    private static String formatMoney(double amount) {
        double normalized = normalizeMoney(amount);
        if (Math.abs(normalized - Math.rint(normalized)) < 0.000001D) {
            return String.valueOf((long) normalized);
        }
        String text = String.format(Locale.ROOT, "%.2f", normalized);
        while (text.endsWith("0")) {
            text = text.substring(0, text.length() - 1);
        }
        return text.endsWith(".") ? text.substring(0, text.length() - 1) : text;
    }

    /**
     * Trims the name and keeps at most 32 characters.
     */
    private static String sanitizePlayerName(String name) {
        String trimmed = name.trim();
        return trimmed.length() > 32 ? trimmed.substring(0, 32) : trimmed;
    }

    /**
     * Counts only the main inventory list and stacks with the item's default components, and stops
     * as soon as the amount is reached.
     */
    private static boolean hasEnoughItems(Inventory inventory, Item item, int amount) {
        int found = 0;
        ItemStack sample = new ItemStack(item);
        for (ItemStack stack : inventory.items) {
            if (ItemStack.isSameItemSameComponents(stack, sample)) {
                found += stack.getCount();
                if (found >= amount) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shrinks matching stacks in inventory order until the amount is gone. If fewer items are
     * found, it removes what is there and returns.
     */
    private static void removeItems(Inventory inventory, Item item, int amount) {
        int remaining = amount;
        ItemStack sample = new ItemStack(item);
        for (ItemStack stack : inventory.items) {
            if (!ItemStack.isSameItemSameComponents(stack, sample)) {
                continue;
            }
            int removed = Math.min(remaining, stack.getCount());
            stack.shrink(removed);
            remaining -= removed;
            if (remaining <= 0) {
                return;
            }
        }
    }

    /**
     * Outcome of every player action: a success flag plus a translatable message built from the
     * given key.
     */
    public record Result(boolean success, Component message) {
        static Result ok(String translationKey) {
            return new Result(true, Component.translatable(translationKey));
        }

        static Result error(String translationKey) {
            return new Result(false, Component.translatable(translationKey));
        }
    }

    /**
     * A terminal position paired with its storage's item handler, as found by terminalLink or
     * findNearestTerminal.
     */
    private record TerminalLink(BlockPos terminalPos, IItemHandler handler) {
    }

    /**
     * A pickup point position paired with its storage's item handler.
     */
    private record PickupPointLink(BlockPos pickupPointPos, IItemHandler handler) {
    }

    /**
     * One planned step of extractExact: how many items to take from one slot.
     */
    private record Extraction(int slot, int count) {
    }

    /**
     * One purchase. lotSize is the listing's count per lot at that time, items is lots times
     * lotSize, and emeralds is the full price before tax.
     */
    private record SaleRecord(UUID sellerId, String sellerName, UUID buyerId, String buyerName, int listingId, ResourceLocation itemId, int lotSize, int lots, int items, int emeralds, long time) {
    }

    /**
     * One ATM operation: item, count, unit price, total and direction.
     */
    private record EconomyRecord(String playerName, ResourceLocation itemId, int count, int price, int total, boolean deposit, long time) {
    }

    /**
     * One preformatted bank history line for one player.
     */
    private record BankRecord(UUID playerId, String line, long time) {
    }

    /**
     * One preformatted activity line for one terminal position.
     */
    private record TerminalLogRecord(BlockPos pos, String line, long time) {
    }

    /**
     * The price and reserve of one trade at the time it changed.
     */
    private record PriceHistoryRecord(ResourceLocation itemId, int price, int reserve, long time) {
    }

    /**
     * One item's bank settings plus its mutable reserve and counters. Settings are final, so
     * updateCentralVault replaces the whole object and carries the counters over.
     */
    private static final class BankTrade {
        private final ResourceLocation itemId;
        private final int basePrice;
        private final int minCoefficient;
        private final int maxCoefficient;
        private int reserve;
        private final int targetReserve;
        private final int dailyDepositLimit;
        private final int dailyWithdrawLimit;
        private int depositedToday;
        private int withdrawnToday;
        private int totalDeposited;
        private int totalWithdrawn;
        private final boolean enabled;

        private BankTrade(ResourceLocation itemId, int basePrice, int minCoefficient, int maxCoefficient, int reserve, int targetReserve, int dailyDepositLimit, int dailyWithdrawLimit, int depositedToday, int withdrawnToday, int totalDeposited, int totalWithdrawn, boolean enabled) {
            this.itemId = itemId;
            this.basePrice = basePrice;
            this.minCoefficient = minCoefficient;
            this.maxCoefficient = maxCoefficient;
            this.reserve = reserve;
            this.targetReserve = targetReserve;
            this.dailyDepositLimit = dailyDepositLimit;
            this.dailyWithdrawLimit = dailyWithdrawLimit;
            this.depositedToday = depositedToday;
            this.withdrawnToday = withdrawnToday;
            this.totalDeposited = totalDeposited;
            this.totalWithdrawn = totalWithdrawn;
            this.enabled = enabled;
        }
    }

    /**
     * Running totals for one aggregate key; addAggregates ranks and prints by emeralds and lots.
     */
    private static final class StatAccumulator {
        private int lots;
        private int items;
        private int emeralds;
        private long lastSale;

        private void add(SaleRecord sale) {
            this.lots += sale.lots();
            this.items += sale.items();
            this.emeralds += sale.emeralds();
            this.lastSale = Math.max(this.lastSale, sale.time());
        }
    }

    /**
     * Running totals for one listing: sale count, lots, items, money, distinct buyer ids, last
     * sale time and per-buyer-name totals.
     */
    private static final class ListingStatAccumulator {
        private final Set<UUID> buyers = new HashSet<>();
        private final Map<String, StatAccumulator> buyersStats = new HashMap<>();
        private int saleCount;
        private int lots;
        private int items;
        private int emeralds;
        private long lastSale;

        private void add(SaleRecord sale) {
            this.saleCount++;
            this.lots += sale.lots();
            this.items += sale.items();
            this.emeralds += sale.emeralds();
            this.buyers.add(sale.buyerId());
            this.lastSale = Math.max(this.lastSale, sale.time());
            this.buyersStats.computeIfAbsent(sale.buyerName(), ignored -> new StatAccumulator()).add(sale);
        }

        private String line() {
            // The top buyer is the buyer name with the most money spent. Without any entries it
            // shows a dash.
            String topBuyer = buyersStats.entrySet().stream()
                    .max(Comparator.comparingInt(entry -> entry.getValue().emeralds))
                    .map(Map.Entry::getKey)
                    .orElse("-");
            return "Продано: " + this.saleCount + " раз, " + this.lots + " лотов, " + this.items + " шт, " + this.emeralds + "e; покупателей " + this.buyers.size() + "; топ " + topBuyer + "; " + STAT_TIME.format(Instant.ofEpochMilli(this.lastSale));
        }
    }

    /**
     * Grouping key for addAggregates. LISTING joins the listing id and the item id.
     */
    private enum AggregateMode {
        BUYER,
        ITEM,
        LISTING
    }
}

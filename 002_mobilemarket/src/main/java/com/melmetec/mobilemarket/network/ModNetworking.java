/*
 * Routes the mod's custom network payloads between client and server. register binds each
 * client-to-server request to a handler that resolves the sending ServerPlayer, calls into the
 * per-level Marketplace, and answers with a fresh snapshot payload. The send helpers build that
 * snapshot, carrying either the Marketplace result message or an empty string for plain refreshes.
 * Read-only refreshes and balance claims first pass allowRequest, which throttles per player and
 * channel through the shared REQUEST_TIMES map. Server-to-client snapshot types are registered in
 * the same call and handed to ClientPayloadSink.
 */
package com.melmetec.mobilemarket.network;

import com.melmetec.mobilemarket.market.MarketListingView;
import com.melmetec.mobilemarket.market.Marketplace;
import com.melmetec.mobilemarket.market.StorageItemView;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ModNetworking {
    /**
     * Last allowed request time in milliseconds, keyed by player UUID plus ":" plus the channel
     * name, such as "<uuid>:bank". It is shared by every player and channel for as long as the
     * class is loaded, and only allowRequest reads or writes it.
     */
    private static final Map<String, Long> REQUEST_TIMES = new HashMap<>();

    private ModNetworking() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Every payload below is registered on this one registrar, so all of them share the
        // version string "1".
        PayloadRegistrar registrar = event.registrar("1");

        // Listing refreshes are limited to one per 250 ms per player. A throttled request is
        // dropped with no reply, and a context whose player is not a ServerPlayer also gets no
        // reply.
        registrar.playToServer(RequestListingsPayload.TYPE, RequestListingsPayload.STREAM_CODEC, (payload, context) -> {
            if (context.player() instanceof ServerPlayer player && allowRequest(player, "listings", 250L)) {
                sendListings(player, "");
            }
        });

        // Stats use a longer 500 ms cooldown on their own "stats" key, so they never compete with
        // listing or bank refreshes for the same window.
        registrar.playToServer(RequestStatsAppPayload.TYPE, RequestStatsAppPayload.STREAM_CODEC, (payload, context) -> {
            if (context.player() instanceof ServerPlayer player && allowRequest(player, "stats", 500L)) {
                sendStatsApp(player, "");
            }
        });

        registrar.playToServer(RequestBankPayload.TYPE, RequestBankPayload.STREAM_CODEC, (payload, context) -> {
            if (context.player() instanceof ServerPlayer player && allowRequest(player, "bank", 250L)) {
                sendBank(player, "");
            }
        });

        registrar.playToServer(BankTransferPayload.TYPE, BankTransferPayload.STREAM_CODEC, (payload, context) -> {
            if (context.player() instanceof ServerPlayer player) {
                Marketplace market = Marketplace.get(player.serverLevel());
                // The recipient is looked up by the trimmed name before the transfer runs, while
                // bankTransfer receives the untrimmed name. A null result means no online player
                // has that name, and then only the sender gets a reply.
                ServerPlayer target = player.server.getPlayerList().getPlayerByName(payload.targetName().trim());
                Marketplace.Result result = market.bankTransfer(player, payload.targetName(), payload.amount());
                sendBank(player, result.message().getString());
                // On success an online recipient gets a refreshed bank view and a bank notice
                // whose amount is formatted by formatMoney, so 12.5 shows as "+12.5". On a
                // self-transfer the second sendBank is skipped because the sender's view was
                // refreshed just above, but the notice is still sent.
                if (result.success() && target != null) {
                    if (!target.getUUID().equals(player.getUUID())) sendBank(target, "");
                    PacketDistributor.sendToPlayer(target, new BankSmsPayload(
                            "Банк",
                            "+" + formatMoney(payload.amount()) + " монет от " + player.getGameProfile().getName()
                    ));
                }
            }
        });

        // The ATM reply is built inline rather than through a send helper. It echoes the block
        // position from the request and reads the balance after the transaction has run.
        registrar.playToServer(AtmTransactionPayload.TYPE, AtmTransactionPayload.STREAM_CODEC, (payload, context) -> {
            if (context.player() instanceof ServerPlayer player) {
                Marketplace market = Marketplace.get(player.serverLevel());
                Marketplace.Result result = market.atmTransaction(player, payload.itemId(), payload.count(), payload.deposit());
                PacketDistributor.sendToPlayer(player, new AtmContentsPayload(
                        payload.pos(), market.balance(player.getUUID()), market.bankTrades(), result.message().getString()
                ));
            }
        });

        registrar.playToServer(UpdateCentralVaultPayload.TYPE, UpdateCentralVaultPayload.STREAM_CODEC, (payload, context) -> {
            if (context.player() instanceof ServerPlayer player) {
                Marketplace market = Marketplace.get(player.serverLevel());
                Marketplace.Result result = market.updateCentralVault(
                        player,
                        payload.allowedPlayer(),
                        payload.itemId(),
                        payload.basePrice(),
                        payload.minCoefficient(),
                        payload.maxCoefficient(),
                        payload.targetReserve(),
                        payload.dailyDepositLimit(),
                        payload.dailyWithdrawLimit(),
                        payload.treasuryDelta(),
                        payload.marketTaxPercent(),
                        payload.enabled(),
                        payload.remove()
                );
                // The vault screen is rebuilt from market state read after updateCentralVault
                // returns, so it shows whatever state the update left, plus the result message.
                sendCentralVault(player, payload.pos(), result.message().getString());
            }
        });

        registrar.playToServer(CentralVaultItemPayload.TYPE, CentralVaultItemPayload.STREAM_CODEC, (payload, context) -> {
            if (context.player() instanceof ServerPlayer player) {
                Marketplace market = Marketplace.get(player.serverLevel());
                // This handler uses the same reply path as the vault settings update, resending
                // the whole vault snapshot with the result message.
                Marketplace.Result result = market.adjustCentralVaultReserve(player, payload.itemId(), payload.count(), payload.withdraw());
                sendCentralVault(player, payload.pos(), result.message().getString());
            }
        });

        registrar.playToServer(RefreshTerminalPayload.TYPE, RefreshTerminalPayload.STREAM_CODEC, (payload, context) -> {
            // The conditions short-circuit in order. allowRequest runs first and records the time,
            // so a request from out of range still uses up the 250 ms window. Range is the squared
            // distance to the block centre compared with Marketplace.terminalDistanceSqr().
            if (context.player() instanceof ServerPlayer player && allowRequest(player, "terminal", 250L)
                    && player.distanceToSqr(payload.terminalPos().getCenter()) <= Marketplace.terminalDistanceSqr()) {
                sendTerminalContents(player, payload.terminalPos(), "");
            }
        });

        registrar.playToServer(RefreshPickupPointPayload.TYPE, RefreshPickupPointPayload.STREAM_CODEC, (payload, context) -> {
            // Pickup points use a fixed squared range of 64.0, which means within 8 blocks of the
            // block centre, instead of Marketplace.terminalDistanceSqr().
            if (context.player() instanceof ServerPlayer player && allowRequest(player, "pickup", 250L)
                    && player.distanceToSqr(payload.pos().getCenter()) <= 64.0D) {
                sendPickupPointContents(player, payload.pos(), "");
            }
        });

        registrar.playToServer(UpdatePickupPointPayload.TYPE, UpdatePickupPointPayload.STREAM_CODEC, (payload, context) -> {
            if (context.player() instanceof ServerPlayer player) {
                Marketplace market = Marketplace.get(player.serverLevel());
                Marketplace.Result result = market.renamePickupPoint(player, payload.pos(), payload.name());
                // The reply reads the pickup point name after renamePickupPoint, so a successful
                // rename shows at once.
                sendPickupPointContents(player, payload.pos(), result.message().getString());
            }
        });

        registrar.playToServer(UpdateTerminalPasswordPayload.TYPE, UpdateTerminalPasswordPayload.STREAM_CODEC, (payload, context) -> {
            if (context.player() instanceof ServerPlayer player) {
                Marketplace market = Marketplace.get(player.serverLevel());
                Marketplace.Result result = market.updateTerminalPassword(
                        player,
                        payload.terminalPos(),
                        payload.currentPassword(),
                        payload.newPassword()
                );
                // The full terminal snapshot is resent, and its hasTerminalPassword flag reflects
                // the password state after the update.
                sendTerminalContents(player, payload.terminalPos(), result.message().getString());
            }
        });

        registrar.playToServer(UpdateTerminalSettingsPayload.TYPE, UpdateTerminalSettingsPayload.STREAM_CODEC, (payload, context) -> {
            if (context.player() instanceof ServerPlayer player) {
                Marketplace market = Marketplace.get(player.serverLevel());
                Marketplace.Result result = market.updateTerminalSettings(
                        player,
                        payload.terminalPos(),
                        payload.currentPassword(),
                        payload.accessPlayers(),
                        payload.shopName(),
                        payload.teamMode()
                );
                sendTerminalContents(player, payload.terminalPos(), result.message().getString());
            }
        });

        registrar.playToServer(CreateTerminalListingPayload.TYPE, CreateTerminalListingPayload.STREAM_CODEC, (payload, context) -> {
            if (context.player() instanceof ServerPlayer player) {
                // Create, update and delete all pass the client-supplied password to Marketplace,
                // then resend the whole terminal snapshot. That keeps storage, listings, logs and
                // stats on screen consistent with the change.
                Marketplace.Result result = Marketplace.get(player.serverLevel()).createListing(
                        player,
                        payload.terminalPos(),
                        payload.itemId(),
                        payload.count(),
                        payload.price(),
                        payload.password()
                );
                sendTerminalContents(player, payload.terminalPos(), result.message().getString());
            }
        });

        registrar.playToServer(UpdateTerminalListingPayload.TYPE, UpdateTerminalListingPayload.STREAM_CODEC, (payload, context) -> {
            if (context.player() instanceof ServerPlayer player) {
                Marketplace.Result result = Marketplace.get(player.serverLevel()).updateListing(
                        player,
                        payload.terminalPos(),
                        payload.listingId(),
                        payload.count(),
                        payload.price(),
                        payload.password()
                );
                sendTerminalContents(player, payload.terminalPos(), result.message().getString());
            }
        });

        registrar.playToServer(DeleteTerminalListingPayload.TYPE, DeleteTerminalListingPayload.STREAM_CODEC, (payload, context) -> {
            if (context.player() instanceof ServerPlayer player) {
                Marketplace.Result result = Marketplace.get(player.serverLevel()).deleteListing(
                        player,
                        payload.terminalPos(),
                        payload.listingId(),
                        payload.password()
                );
                sendTerminalContents(player, payload.terminalPos(), result.message().getString());
            }
        });

        registrar.playToServer(BuyListingPayload.TYPE, BuyListingPayload.STREAM_CODEC, (payload, context) -> {
            if (context.player() instanceof ServerPlayer player) {
                // A purchase replies with the marketplace listings view rather than a terminal
                // view, so the buyer sees availability and balance as they stand after the
                // purchase.
                Marketplace.Result result = Marketplace.get(player.serverLevel()).buy(player, payload.listingId(), payload.lots(), payload.pickupPointPos());
                sendListings(player, result.message().getString());
            }
        });

        registrar.playToServer(ClaimBalancePayload.TYPE, ClaimBalancePayload.STREAM_CODEC, (payload, context) -> {
            // Claims are throttled to one per 500 ms on their own key and answer with the listings
            // view, which carries the balance after the claim.
            if (context.player() instanceof ServerPlayer player && allowRequest(player, "claim", 500L)) {
                Marketplace.Result result = Marketplace.get(player.serverLevel()).claim(player);
                sendListings(player, result.message().getString());
            }
        });

        // Server-to-client snapshots: each decoded payload goes to the matching ClientPayloadSink
        // handler.
        registrar.playToClient(ListingsPayload.TYPE, ListingsPayload.STREAM_CODEC, ClientPayloadSink::handleListings);
        registrar.playToClient(StatsAppPayload.TYPE, StatsAppPayload.STREAM_CODEC, ClientPayloadSink::handleStatsApp);
        registrar.playToClient(BankPayload.TYPE, BankPayload.STREAM_CODEC, ClientPayloadSink::handleBank);
        registrar.playToClient(BankSmsPayload.TYPE, BankSmsPayload.STREAM_CODEC, ClientPayloadSink::handleBankSms);
        registrar.playToClient(AtmContentsPayload.TYPE, AtmContentsPayload.STREAM_CODEC, ClientPayloadSink::handleAtmContents);
        registrar.playToClient(CentralVaultPayload.TYPE, CentralVaultPayload.STREAM_CODEC, ClientPayloadSink::handleCentralVault);
        registrar.playToClient(TerminalContentsPayload.TYPE, TerminalContentsPayload.STREAM_CODEC, ClientPayloadSink::handleTerminalContents);
        registrar.playToClient(PickupPointContentsPayload.TYPE, PickupPointContentsPayload.STREAM_CODEC, ClientPayloadSink::handlePickupPointContents);
    }

    private static void sendListings(ServerPlayer player, String message) {
        // Builds the marketplace screen snapshot from the listings visible in the player's level,
        // the pickup point views and the player's balance. Every value is read at send time, so
        // callers invoke it after the change they want shown.
        Marketplace market = Marketplace.get(player.serverLevel());
        PacketDistributor.sendToPlayer(player, new ListingsPayload(
                market.visibleListings(player.serverLevel()),
                market.pickupPointViews(player.serverLevel()),
                market.balance(player.getUUID()),
                message
        ));
    }

    private static void sendStatsApp(ServerPlayer player, String message) {
        // The stats snapshot covers the requesting player only: their stats, their listings and
        // their terminal count, all keyed by UUID.
        Marketplace market = Marketplace.get(player.serverLevel());
        PacketDistributor.sendToPlayer(player, new StatsAppPayload(
                market.statsAppStats(player.serverLevel(), player.getUUID()),
                market.statsAppListings(player.serverLevel(), player.getUUID()),
                market.statsTerminalCount(player.serverLevel(), player.getUUID()),
                message
        ));
    }

    private static void sendBank(ServerPlayer player, String message) {
        // Balance and history are per player, while bankTrades() takes no player argument. A
        // transfer calls this for both the sender and the recipient.
        Marketplace market = Marketplace.get(player.serverLevel());
        PacketDistributor.sendToPlayer(player, new BankPayload(
                market.balance(player.getUUID()),
                market.bankTrades(),
                market.bankHistory(player.getUUID()),
                message
        ));
    }

    // Rounds to cents and drops trailing zeros (and a dangling decimal point).
    private static String formatMoney(double amount) {
        // Rounding goes through cents first. For 12.345, Math.round(1234.5) = 1235, which gives
        // 12.35, and 1.999 rounds to 2.0.
        double normalized = Math.round(amount * 100.0) / 100.0;
        // Amounts within a millionth of a whole number print with no decimal part, so 2.0 gives
        // "2".
        if (Math.abs(normalized - Math.rint(normalized)) < 0.000001) {
            return String.valueOf((long) normalized);
        }
        // Otherwise the amount gets two fixed decimals with Locale.ROOT, which keeps a dot
        // separator on any server locale. For example, 2.5 formats as "2.50" and the loop below
        // trims it to "2.5".
        String text = String.format(Locale.ROOT, "%.2f", normalized);
        while (text.endsWith("0")) text = text.substring(0, text.length() - 1);
        return text.endsWith(".") ? text.substring(0, text.length() - 1) : text;
    }

    public static void sendTerminalContents(ServerPlayer player, BlockPos terminalPos, String message) {
        // Public, unlike the other refresh helpers except the vault and pickup ones. Storage items
        // and the connection flag come from static Marketplace lookups on the world at
        // terminalPos, while listings, stats, logs and settings come from the per-level instance.
        Marketplace market = Marketplace.get(player.serverLevel());
        List<StorageItemView> items = Marketplace.storageItems(player.serverLevel(), terminalPos);
        // The listing view depends on both the viewer's UUID and their profile name.
        List<MarketListingView> listings = market.terminalListings(player.serverLevel(), terminalPos, player.getUUID(), player.getGameProfile().getName());
        boolean storageConnected = Marketplace.terminalStorageConnected(player.serverLevel(), terminalPos);
        // Only listings with at least one available lot are counted. With 3, 0 and 1 lots the
        // count is 2, while listings still carries all three.
        int activeListings = (int) listings.stream().filter(listing -> listing.availableLots() > 0).count();
        // terminalPos.immutable() keeps the payload's position from following later changes if the
        // caller passed a mutable BlockPos.
        PacketDistributor.sendToPlayer(player, new TerminalContentsPayload(
                terminalPos.immutable(),
                items,
                listings,
                market.terminalStats(player.serverLevel(), player.getUUID()),
                market.terminalLogs(terminalPos),
                market.terminalAccessPlayers(terminalPos),
                market.terminalShopName(terminalPos),
                market.terminalTeamMode(terminalPos),
                storageConnected,
                activeListings,
                market.terminalTotalSales(terminalPos),
                market.hasTerminalPassword(terminalPos),
                message
        ));
    }

    public static void sendCentralVault(ServerPlayer player, BlockPos pos, String message) {
        Marketplace market = Marketplace.get(player.serverLevel());
        // Apart from the echoed position, every field comes from market-wide getters that take no
        // player, so any viewer receives the same data.
        PacketDistributor.sendToPlayer(player, new CentralVaultPayload(
                pos.immutable(),
                market.centralVaultAllowedPlayer(),
                market.centralTreasury(),
                market.marketTaxPercent(),
                market.bankTrades(),
                market.centralVaultStats(),
                market.centralVaultTaxStats(),
                message
        ));
    }

    public static void sendPickupPointContents(ServerPlayer player, BlockPos pos, String message) {
        Marketplace market = Marketplace.get(player.serverLevel());
        // The stored name comes from the market instance, while the storage contents are read from
        // the world through a static Marketplace lookup at pos.
        PacketDistributor.sendToPlayer(player, new PickupPointContentsPayload(
                pos.immutable(),
                market.pickupPointName(pos),
                Marketplace.pickupPointStorageItems(player.serverLevel(), pos),
                message
        ));
    }

    // Per-player, per-channel request throttle; stale entries are pruned once the map grows large.
    private static boolean allowRequest(ServerPlayer player, String channel, long cooldownMs) {
        // currentTimeMillis is wall-clock time, so cooldowns are measured in real milliseconds,
        // not game ticks.
        long now = System.currentTimeMillis();
        UUID playerId = player.getUUID();
        String key = playerId + ":" + channel;
        Long previous = REQUEST_TIMES.get(key);
        // The comparison is strict. With a 250 ms cooldown and a previous request at 1000, a
        // request at 1200 is dropped and one at 1250 passes.
        if (previous != null && now - previous < cooldownMs) {
            return false;
        }
        // Only allowed requests update the timestamp, so repeated rejected requests do not push
        // the window further out.
        REQUEST_TIMES.put(key, now);
        // Pruning runs only after an insert takes the map past 4096 keys, and it removes entries
        // older than 60 s. The longest cooldown used here is 500 ms, so a removed entry could no
        // longer block a request.
        if (REQUEST_TIMES.size() > 4096) {
            REQUEST_TIMES.entrySet().removeIf(entry -> now - entry.getValue() > 60_000L);
        }
        return true;
    }
}

/*
 * Draws a phone-shaped client screen with a home page and three apps (market, statistics, bank),
 * and turns mouse and keyboard input into request, buy, claim and transfer packets. Opening an app
 * sends a request packet. Incoming payloads are applied through the static receive methods, which
 * overwrite the static lists, balance and status message and bump version counters; these values
 * outlive any single screen instance. render picks a draw method from the current view, and
 * mouseClicked hit-tests the same pixel rectangles the draw methods paint, so any layout number
 * must change in both places together. Filtered and sorted lists are cached per screen and rebuilt
 * only when a version counter, the search text or the sort mode changes.
 */
package com.melmetec.mobilemarket.client;

import com.melmetec.mobilemarket.market.BankTradeView;
import com.melmetec.mobilemarket.market.MarketListingView;
import com.melmetec.mobilemarket.market.PickupPointView;
import com.melmetec.mobilemarket.network.BankPayload;
import com.melmetec.mobilemarket.network.BankTransferPayload;
import com.melmetec.mobilemarket.network.BuyListingPayload;
import com.melmetec.mobilemarket.network.ClaimBalancePayload;
import com.melmetec.mobilemarket.network.ListingsPayload;
import com.melmetec.mobilemarket.network.RequestBankPayload;
import com.melmetec.mobilemarket.network.RequestListingsPayload;
import com.melmetec.mobilemarket.network.RequestStatsAppPayload;
import com.melmetec.mobilemarket.network.StatsAppPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public class PhoneScreen extends Screen {
    /**
     * Every coordinate in the screen is an offset from phoneLeft/phoneTop inside this 236x340
     * frame. The usable display area starts at left+12, top+18 and is 212x302.
     */
    private static final int PHONE_WIDTH = 236;
    private static final int PHONE_HEIGHT = 340;

    /**
     * Chooses which draw method render calls and which branch of mouseClicked and mouseScrolled
     * handles input.
     */
    private enum View {
        HOME,
        MARKET,
        STATS,
        BANK
    }

    private enum StatsTab {
        OVERVIEW,
        LOTS
    }

    private enum BankTab {
        BALANCE,
        RATES,
        HISTORY
    }

    /**
     * Each constant carries the text shown on the sort bar of the lots tab; sortedStatsListings
     * maps each one to a comparator.
     */
    private enum SortMode {
        REVENUE("выручка"),
        SOLD("продано"),
        LEFT("остаток"),
        PRICE("цена"),
        ID("номер");

        private final String label;

        SortMode(String label) {
            this.label = label;
        }

        /**
         * Cycles in declaration order and wraps around. For example, ID has ordinal 4, so (4 + 1)
         * % 5 = 0 gives REVENUE.
         */
        private SortMode next() {
            SortMode[] values = values();
            return values[(this.ordinal() + 1) % values.length];
        }
    }

    /**
     * Names the single text field that receives typed characters and backspace. Every click first
     * resets it to NONE, and the click branch that hits a field sets it again.
     */
    private enum Focus {
        NONE,
        SEARCH,
        PICKUP_SEARCH,
        BUY_LOTS,
        TRANSFER_TARGET,
        TRANSFER_AMOUNT
    }

    /**
     * Held per instance, so every newly opened screen starts on the home page even though the data
     * lists below are static.
     */
    private View view = View.HOME;
    /**
     * Five digits at most. charTyped refuses a sixth digit, and readBuyLots and trimBuyLots clamp
     * every parsed value to this bound.
     */
    private static final int MAX_BUY_LOTS = 99999;
    /**
     * These static lists are replaced as a whole by the receive methods and keep their contents
     * between openings of the screen. The draw and filter code only reads them.
     */
    private static final List<MarketListingView> LISTINGS = new ArrayList<>();
    private static final List<PickupPointView> PICKUP_POINTS = new ArrayList<>();
    private static final List<String> STATS_APP_LINES = new ArrayList<>();
    private static final List<MarketListingView> STATS_APP_LISTINGS = new ArrayList<>();
    private static final List<BankTradeView> BANK_TRADES = new ArrayList<>();
    private static final List<String> BANK_HISTORY = new ArrayList<>();

    /**
     * Written by both the listings payload and the bank payload, so the market header and the bank
     * balance card show whichever arrived last.
     */
    private static double balance;
    private static int statsTerminalCount;
    /**
     * Shared notice text for all views. A blank value means no popup, and clicking OK or the close
     * mark sets it to "".
     */
    private static String status = "";
    /**
     * Set only when a non-blank message arrives or buy() posts a local notice;
     * isStatusPopupVisible measures the 6.5 second window from it.
     */
    private static long statusUpdatedAt;
    /**
     * Index into the full PICKUP_POINTS list, not into the filtered picker list. receiveListings
     * clamps it whenever the list shrinks.
     */
    private static int selectedPickupPoint;
    /**
     * Each counter is incremented on every matching payload. The per-screen caches compare against
     * it to know their copy is stale.
     */
    private static int listingsVersion;
    private static int pickupPointsVersion;
    private static int statsListingsVersion;
    private Focus focus = Focus.NONE;
    /**
     * Holds a listing id, not a row index, so the selection survives scrolling and filtering.
     * buy() and the buyer panel treat only values above zero as a selection.
     */
    private int selectedListing = -1;
    /**
     * Shared by the market list and both stats tabs. Switching the stats tab starts it at the top.
     */
    private int scroll;
    /**
     * First visible row of the filtered pickup list. It is reset to 0 whenever the pickup search
     * text changes.
     */
    private int pickupScroll;
    /**
     * Start time of the opening scale animation, read by openingProgress.
     */
    private long openedAt;
    private String searchValue = "";
    private String pickupSearchValue = "";
    /**
     * Raw text of the lot count field. It can become empty through backspace, which readBuyLots
     * then reads as 0.
     */
    private String buyLotsValue = "1";
    private String transferTargetValue = "";
    private String transferAmountValue = "";
    private boolean pickupPickerOpen;
    private StatsTab statsTab = StatsTab.OVERVIEW;
    private SortMode sortMode = SortMode.REVENUE;
    /**
     * Scroll offsets for the rates list (6 rows) and the history list (14 lines), kept apart so
     * switching bank tabs keeps each position.
     */
    private int bankScroll;
    private int bankHistoryScroll;
    private BankTab bankTab = BankTab.BALANCE;
    /**
     * A version of -1 never equals a real counter, which starts at 0 and only grows, so the first
     * lookup always builds the list.
     */
    private int cachedListingsVersion = -1;
    private String cachedListingsQuery = "";
    private List<MarketListingView> cachedListings = List.of();
    private int cachedPickupPointsVersion = -1;
    private String cachedPickupQuery = "";
    private List<PickupPointView> cachedPickupPoints = List.of();
    private int cachedStatsListingsVersion = -1;
    /**
     * Starts as null, so the first call to sortedStatsListings always sorts.
     */
    private SortMode cachedSortMode;
    private List<MarketListingView> cachedSortedStatsListings = List.of();

    public PhoneScreen() {
        // The title comes from a translation key; the visible phone chrome is drawn by render and
        // does not use it.
        super(Component.translatable("screen.mobilemarket.phone"));
    }

    /**
     * Replaces listings and pickup points together and bumps both version counters so the filtered
     * caches rebuild on the next frame. The balance and status are overwritten as well, so a blank
     * message clears any popup still showing.
     */
    public static void receiveListings(ListingsPayload payload) {
        LISTINGS.clear();
        LISTINGS.addAll(payload.listings());
        listingsVersion++;
        PICKUP_POINTS.clear();
        PICKUP_POINTS.addAll(payload.pickupPoints());
        pickupPointsVersion++;
        // Keeps the stored index valid for the new list. For example, with index 4 and a new
        // payload of 3 points the index becomes 2; with an empty list it becomes 0, and the buyer
        // panel checks isEmpty before reading that slot.
        if (selectedPickupPoint >= PICKUP_POINTS.size()) {
            selectedPickupPoint = Math.max(0, PICKUP_POINTS.size() - 1);
        }

        balance = payload.balance();
        status = payload.message();
        // The timestamp moves only for a real message, so a blank payload does not restart the
        // popup timer.
        if (!status.isBlank()) {
            statusUpdatedAt = System.currentTimeMillis();
        }
    }

    /**
     * Refreshes only the statistics data and the status. The balance is left as the last market or
     * bank payload set it.
     */
    public static void receiveStatsApp(StatsAppPayload payload) {
        STATS_APP_LINES.clear();
        STATS_APP_LINES.addAll(payload.stats());
        STATS_APP_LISTINGS.clear();
        STATS_APP_LISTINGS.addAll(payload.listings());
        // Invalidates the sorted cache used by the lots tab and by the stats scroll bound.
        statsListingsVersion++;
        statsTerminalCount = payload.terminalCount();
        status = payload.message();
        if (!status.isBlank()) {
            statusUpdatedAt = System.currentTimeMillis();
        }
    }

    /**
     * The bank lists have no version counter because the bank tabs draw straight from BANK_TRADES
     * and BANK_HISTORY without caching.
     */
    public static void receiveBank(BankPayload payload) {
        BANK_TRADES.clear();
        BANK_TRADES.addAll(payload.trades());
        BANK_HISTORY.clear();
        BANK_HISTORY.addAll(payload.history());
        balance = payload.balance();
        status = payload.message();
        if (!status.isBlank()) {
            statusUpdatedAt = System.currentTimeMillis();
        }
    }

    @Override
    protected void init() {
        // Each call to init restarts the opening animation, which includes the re-initialisation
        // the screen gets when the window is resized.
        openedAt = System.currentTimeMillis();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(graphics, mouseX, mouseY, partialTick);

        float open = openingProgress();
        int left = phoneLeft();
        int top = phoneTop();
        int centerX = left + PHONE_WIDTH / 2;
        int centerY = top + PHONE_HEIGHT / 2;

        // Translating to the centre, scaling, and translating back makes the scale pivot on the
        // phone's centre rather than the window origin. At open = 0.5 the factor is 0.84 + 0.5 *
        // 0.16 = 0.92. Hit tests in mouseClicked use unscaled coordinates, which line up with the
        // drawing once the factor reaches 1.
        graphics.pose().pushPose();
        graphics.pose().translate(centerX, centerY, 0);
        graphics.pose().scale(0.84F + open * 0.16F, 0.84F + open * 0.16F, 1);
        graphics.pose().translate(-centerX, -centerY, 0);

        // The shell is drawn first so the view's content paints over the screen area it fills.
        drawPhoneShell(graphics, left, top);
        if (view == View.HOME) {
            drawHomeAligned(graphics, left, top, mouseX, mouseY);
        } else if (view == View.MARKET) {
            drawMarket(graphics, left, top, mouseX, mouseY);
        } else if (view == View.STATS) {
            drawStatsApp(graphics, left, top, mouseX, mouseY);
        } else {
            drawBankAppTabbed(graphics, left, top, mouseX, mouseY);
        }

        graphics.pose().popPose();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int left = phoneLeft();
        int top = phoneTop();
        // Clicking anywhere blurs the current field. Only the branches that hit a text field focus
        // one again.
        this.focus = Focus.NONE;

        if (view == View.HOME) {
            // Each hit box is 52 wide and 72 tall, covering the 52x52 icon tile plus its label
            // drawn 60 px below the tile's top. Opening an app also asks the server for fresh
            // data.
            if (inside(mouseX, mouseY, left + 25, top + 76, 52, 72)) {
                view = View.MARKET;
                requestListings();
                return true;
            }
            if (inside(mouseX, mouseY, left + 92, top + 76, 52, 72)) {
                view = View.STATS;
                requestStatsApp();
                return true;
            }
            if (inside(mouseX, mouseY, left + 159, top + 76, 52, 72)) {
                view = View.BANK;
                requestBank();
                return true;
            }
            return super.mouseClicked(mouseX, mouseY, button);
        }

        // The back area is tested before the popup checks of the bank and market views, so it
        // still returns home while a notice is showing.
        if (inside(mouseX, mouseY, left + 18, top + 30, 34, 22)) {
            view = View.HOME;
            return true;
        }

        if (view == View.STATS) {
            if (inside(mouseX, mouseY, left + 20, top + 62, 88, 20)) {
                statsTab = StatsTab.OVERVIEW;
                // scroll is shared by both tabs, and their scroll limits differ (6 fewer than the
                // line count versus 4 fewer than the lot count), so it restarts at the top on
                // every tab click.
                scroll = 0;
                return true;
            }
            if (inside(mouseX, mouseY, left + 112, top + 62, 104, 20)) {
                statsTab = StatsTab.LOTS;
                scroll = 0;
                return true;
            }
            // The sort bar only exists on the lots tab. Each click advances to the next mode, and
            // the cache re-sorts because cachedSortMode no longer matches.
            if (statsTab == StatsTab.LOTS && inside(mouseX, mouseY, left + 20, top + 88, 196, 18)) {
                sortMode = sortMode.next();
                return true;
            }
            return super.mouseClicked(mouseX, mouseY, button);
        }

        if (view == View.BANK) {
            // While the notice is up, every click in the bank view is consumed. Only the OK button
            // or the close mark clears it; other clicks do nothing until the 6.5 seconds pass.
            if (isStatusPopupVisible()) {
                if (inside(mouseX, mouseY, left + 154, top + 214, 54, 20) || inside(mouseX, mouseY, left + 199, top + 108, 12, 12)) {
                    status = "";
                    return true;
                }
                return true;
            }
            if (inside(mouseX, mouseY, left + 20, top + 62, 62, 20)) {
                bankTab = BankTab.BALANCE;
                return true;
            }
            if (inside(mouseX, mouseY, left + 86, top + 62, 62, 20)) {
                bankTab = BankTab.RATES;
                return true;
            }
            if (inside(mouseX, mouseY, left + 152, top + 62, 64, 20)) {
                bankTab = BankTab.HISTORY;
                return true;
            }
            // The transfer fields and send button exist only on the balance tab, so clicks on the
            // other tabs fall through to the default handling.
            if (bankTab != BankTab.BALANCE) {
                return super.mouseClicked(mouseX, mouseY, button);
            }
            if (inside(mouseX, mouseY, left + 24, top + 206, 116, 20)) {
                focus = Focus.TRANSFER_TARGET;
                return true;
            }
            if (inside(mouseX, mouseY, left + 146, top + 206, 66, 20)) {
                focus = Focus.TRANSFER_AMOUNT;
                return true;
            }
            if (inside(mouseX, mouseY, left + 108, top + 232, 104, 20)) {
                // The amount is parsed at click time. For example, "12,5" becomes 12.5; empty or
                // unparseable text sends 0. The target name is sent exactly as typed.
                PacketDistributor.sendToServer(new BankTransferPayload(transferTargetValue, readMoney(transferAmountValue, 0)));
                return true;
            }
            return super.mouseClicked(mouseX, mouseY, button);
        }

        // Same popup rule as the bank view, applied to the market view, which is the only view
        // left at this point.
        if (isStatusPopupVisible()) {
            if (inside(mouseX, mouseY, left + 154, top + 214, 54, 20) || inside(mouseX, mouseY, left + 199, top + 108, 12, 12)) {
                status = "";
                return true;
            }
            return true;
        }

        // The picker acts as a modal layer. A click it handles is consumed, and a click outside
        // its box closes it and is consumed too, so nothing underneath reacts.
        if (pickupPickerOpen) {
            if (mouseClickedPickupPicker(mouseX, mouseY, left, top)) {
                return true;
            }
            pickupPickerOpen = false;
            return true;
        }

        // The clear mark lies inside the search box's rectangle, so it must be tested first. It
        // only responds while there is text to clear, and otherwise the click focuses the box.
        if (inside(mouseX, mouseY, left + 198, top + 66, 12, 14) && !searchValue.isBlank()) {
            searchValue = "";
            scroll = 0;
            return true;
        }
        if (inside(mouseX, mouseY, left + 22, top + 62, 192, 22)) {
            focus = Focus.SEARCH;
            return true;
        }

        // Clicking the pickup row opens the picker and puts the cursor straight into its search
        // field.
        if (inside(mouseX, mouseY, left + 20, top + 268, 196, 16)) {
            pickupPickerOpen = true;
            focus = Focus.PICKUP_SEARCH;
            return true;
        }

        if (inside(mouseX, mouseY, left + 20, top + 288, 42, 18)) {
            focus = Focus.BUY_LOTS;
            return true;
        }

        if (inside(mouseX, mouseY, left + 70, top + 288, 66, 18)) {
            buy();
            return true;
        }

        if (inside(mouseX, mouseY, left + 144, top + 288, 72, 18)) {
            PacketDistributor.sendToServer(new ClaimBalancePayload());
            return true;
        }

        // listingIndexAt returns a position in the filtered list, which is turned into the
        // listing's id here.
        int index = listingIndexAt(mouseX, mouseY, left, top);
        if (index >= 0) {
            selectedListing = filteredListings().get(index).id();
            return true;
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (view == View.STATS) {
            // Lots shows 4 rows; the overview is bounded by its line count minus 6.
            int maxScroll = Math.max(0, statsTab == StatsTab.LOTS ? sortedStatsListings().size() - 4 : STATS_APP_LINES.size() - 6);
            scroll = Math.max(0, Math.min(maxScroll, scroll - (int) Math.signum(scrollY)));
            return true;
        }
        if (view == View.BANK) {
            if (bankTab == BankTab.RATES) {
                int maxScroll = Math.max(0, BANK_TRADES.size() - 6);
                bankScroll = Math.max(0, Math.min(maxScroll, bankScroll - (int) Math.signum(scrollY)));
            } else if (bankTab == BankTab.HISTORY) {
                int maxScroll = Math.max(0, BANK_HISTORY.size() - 14);
                bankHistoryScroll = Math.max(0, Math.min(maxScroll, bankHistoryScroll - (int) Math.signum(scrollY)));
            }
            return true;
        }
        if (view != View.MARKET) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        if (pickupPickerOpen) {
            // The picker shows 5 rows at a time, so for example 8 matches give a largest offset of
            // 3.
            int maxPickupScroll = Math.max(0, filteredPickupPoints().size() - 5);
            pickupScroll = Math.max(0, Math.min(maxPickupScroll, pickupScroll - (int) Math.signum(scrollY)));
            return true;
        }

        int left = phoneLeft();
        int top = phoneTop();
        // Scrolling over the lot count field changes the number by one instead of scrolling the
        // list. Empty or invalid text counts as 0, so wheel up on "" gives "1", and the result
        // stays within 0 to MAX_BUY_LOTS.
        if (inside(mouseX, mouseY, left + 20, top + 288, 42, 18) && scrollY != 0) {
            int nextLots = readNonNegative(buyLotsValue, 0) + (scrollY > 0 ? 1 : -1);
            buyLotsValue = String.valueOf(Math.max(0, Math.min(MAX_BUY_LOTS, nextLots)));
            focus = Focus.BUY_LOTS;
            return true;
        }

        // The market list shows 3 cards, so for example 10 matches allow offsets 0 through 7.
        int maxScroll = Math.max(0, filteredListings().size() - 3);
        scroll = Math.max(0, Math.min(maxScroll, scroll - (int) Math.signum(scrollY)));
        return true;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Characters below 32 are control characters and are refused. Every change to a search
        // text puts its list back at the top, since the filtered list changes under the old
        // offset.
        if (focus == Focus.SEARCH && codePoint >= 32 && searchValue.length() < 32) {
            searchValue += codePoint;
            scroll = 0;
            return true;
        }
        if (focus == Focus.PICKUP_SEARCH && codePoint >= 32 && pickupSearchValue.length() < 32) {
            pickupSearchValue += codePoint;
            pickupScroll = 0;
            return true;
        }
        // Digits are accepted only while fewer than 5 are present. trimBuyLots then normalises the
        // text, so typing 7 after "0" gives "07", then 7, then "7".
        if (focus == Focus.BUY_LOTS && Character.isDigit(codePoint) && buyLotsValue.length() < 5) {
            buyLotsValue = trimBuyLots(buyLotsValue + codePoint);
            return true;
        }
        if (focus == Focus.TRANSFER_TARGET && codePoint >= 32 && transferTargetValue.length() < 32) {
            transferTargetValue += codePoint;
            return true;
        }
        // Up to nine characters, of which at most one may be a decimal separator, either '.' or
        // ','.
        if (focus == Focus.TRANSFER_AMOUNT && isMoneyChar(codePoint, transferAmountValue) && transferAmountValue.length() < 9) {
            transferAmountValue += codePoint;
            return true;
        }
        return super.charTyped(codePoint, modifiers);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Backspace removes the last character of the focused field. If that field is already
        // empty, the key falls through to the checks below and finally to the default handling.
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            if (focus == Focus.SEARCH && !searchValue.isEmpty()) {
                searchValue = searchValue.substring(0, searchValue.length() - 1);
                scroll = 0;
                return true;
            }
            if (focus == Focus.PICKUP_SEARCH && !pickupSearchValue.isEmpty()) {
                pickupSearchValue = pickupSearchValue.substring(0, pickupSearchValue.length() - 1);
                pickupScroll = 0;
                return true;
            }
            if (focus == Focus.BUY_LOTS && !buyLotsValue.isEmpty()) {
                buyLotsValue = buyLotsValue.substring(0, buyLotsValue.length() - 1);
                return true;
            }
            if (focus == Focus.TRANSFER_TARGET && !transferTargetValue.isEmpty()) {
                transferTargetValue = transferTargetValue.substring(0, transferTargetValue.length() - 1);
                return true;
            }
            if (focus == Focus.TRANSFER_AMOUNT && !transferAmountValue.isEmpty()) {
                transferAmountValue = transferAmountValue.substring(0, transferAmountValue.length() - 1);
                return true;
            }
        }
        // Escape first closes the picker and is consumed, so it does not also close the whole
        // screen; without the picker it goes to the default Screen handling.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && pickupPickerOpen) {
            pickupPickerOpen = false;
            focus = Focus.NONE;
            return true;
        }
        // Enter only removes focus from the field; it never submits a purchase or transfer.
        if (keyCode == GLFW.GLFW_KEY_ENTER && focus != Focus.NONE) {
            focus = Focus.NONE;
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Three stacked stepped rectangles form the dark bezel, the inner frame and the light display
     * area. Two plain fills add the top notch and the bottom home bar.
     */
    private void drawPhoneShell(GuiGraphics graphics, int left, int top) {
        fillRoundish(graphics, left, top, PHONE_WIDTH, PHONE_HEIGHT, 0xFF07090E);
        fillRoundish(graphics, left + 5, top + 5, PHONE_WIDTH - 10, PHONE_HEIGHT - 10, 0xFF171B23);
        fillRoundish(graphics, left + 12, top + 18, PHONE_WIDTH - 24, PHONE_HEIGHT - 38, 0xFFF3F6FA);
        graphics.fill(left + 86, top + 9, left + 150, top + 16, 0xFF050608);
        graphics.fill(left + 110, top + 324, left + 126, top + 328, 0xFF39414B);
    }

    /**
     * The three icon positions here must stay equal to the hit boxes in mouseClicked's home
     * branch.
     */
    private void drawHomeAligned(GuiGraphics graphics, int left, int top, int mouseX, int mouseY) {
        int screenLeft = left + 12;
        int screenTop = top + 18;
        graphics.fillGradient(screenLeft, screenTop, screenLeft + 212, screenTop + 302, 0xFF123A5D, 0xFF07121E);
        graphics.drawString(this.font, "14:08", left + 24, top + 34, 0xFFFFFFFF, false);
        graphics.drawString(this.font, Component.translatable("screen.mobilemarket.home_hint"), left + 24, top + 54, 0xCCFFFFFF, false);

        drawMarketHomeApp(graphics, left + 25, top + 76, inside(mouseX, mouseY, left + 25, top + 76, 52, 72));
        drawStatsHomeApp(graphics, left + 92, top + 76, inside(mouseX, mouseY, left + 92, top + 76, 52, 72));
        drawBankHomeApp(graphics, left + 159, top + 76, inside(mouseX, mouseY, left + 159, top + 76, 52, 72));
        drawDock(graphics, left, top);
    }

    /**
     * The tile is 52x52 with a 32x32 white card inside. The label is centred 26 px in and 60 px
     * down, inside the 72 px click box.
     */
    private void drawMarketHomeApp(GuiGraphics graphics, int x, int y, boolean hover) {
        graphics.fill(x, y, x + 52, y + 52, hover ? 0xEE2E7DFF : 0xDD1F64D8);
        graphics.fill(x + 10, y + 10, x + 42, y + 42, 0xFFFFFFFF);
        graphics.fill(x + 14, y + 16, x + 38, y + 22, 0xFF1F64D8);
        graphics.fill(x + 14, y + 28, x + 34, y + 32, 0xFFFF8A18);
        graphics.fill(x + 14, y + 36, x + 38, y + 39, 0xFF25B7F2);
        graphics.drawCenteredString(this.font, Component.translatable("screen.mobilemarket.market_app"), x + 26, y + 60, 0xFFFFFFFF);
    }

    private void drawStatsHomeApp(GuiGraphics graphics, int x, int y, boolean hover) {
        graphics.fill(x, y, x + 52, y + 52, hover ? 0xEE0E9F6E : 0xDD047857);
        graphics.fill(x + 10, y + 10, x + 42, y + 42, 0xFFFFFFFF);
        graphics.fill(x + 16, y + 34, x + 20, y + 40, 0xFF0E9F6E);
        graphics.fill(x + 24, y + 26, x + 28, y + 40, 0xFF0E9F6E);
        graphics.fill(x + 32, y + 18, x + 36, y + 40, 0xFF0E9F6E);
        graphics.drawCenteredString(this.font, "Стат.", x + 26, y + 60, 0xFFFFFFFF);
    }

    private void drawBankHomeApp(GuiGraphics graphics, int x, int y, boolean hover) {
        graphics.fill(x, y, x + 52, y + 52, hover ? 0xEE16A34A : 0xDD15803D);
        graphics.fill(x + 10, y + 14, x + 42, y + 38, 0xFFFFFFFF);
        graphics.fill(x + 14, y + 20, x + 38, y + 25, 0xFF15803D);
        graphics.fill(x + 14, y + 30, x + 38, y + 33, 0xFF15803D);
        graphics.fill(x + 30, y + 8, x + 38, y + 14, 0xFFDCFCE7);
        graphics.drawCenteredString(this.font, "Банк", x + 26, y + 60, 0xFFFFFFFF);
    }

    private void drawBankAppRich(GuiGraphics graphics, int left, int top, int mouseX, int mouseY) {
        int screenLeft = left + 12;
        int screenTop = top + 18;
        graphics.fill(screenLeft, screenTop, screenLeft + 212, screenTop + 302, 0xFFF4FAF6);
        graphics.fill(screenLeft, screenTop, screenLeft + 212, screenTop + 42, 0xFF15803D);
        graphics.drawString(this.font, "<", left + 28, top + 34, 0xFFFFFFFF, false);
        graphics.drawString(this.font, "Банк", left + 58, top + 34, 0xFFFFFFFF, false);

        graphics.fill(left + 22, top + 62, left + 214, top + 112, 0xFFFFFFFF);
        graphics.fill(left + 22, top + 62, left + 26, top + 112, 0xFF16A34A);
        graphics.drawString(this.font, "Баланс", left + 34, top + 72, 0xFF166534, false);
        graphics.drawString(this.font, formatMoney(balance) + " монет", left + 34, top + 88, 0xFF111827, false);
        graphics.drawString(this.font, "Счёт", left + 162, top + 72, 0xFF64748B, false);
        graphics.drawString(this.font, "online", left + 162, top + 88, 0xFF16A34A, false);

        graphics.drawString(this.font, "Курсы и резервы", left + 22, top + 122, 0xFF111827, false);
        if (BANK_TRADES.size() > 4) {
            graphics.drawString(this.font, (bankScroll + 1) + "-" + Math.min(BANK_TRADES.size(), bankScroll + 4) + "/" + BANK_TRADES.size(), left + 174, top + 122, 0xFF64748B, false);
        }
        int y = top + 136;
        for (int i = bankScroll; i < Math.min(BANK_TRADES.size(), bankScroll + 4); i++) {
            BankTradeView trade = BANK_TRADES.get(i);
            graphics.fill(left + 22, y, left + 214, y + 28, trade.enabled() ? 0xFFFFFFFF : 0xFFE5E7EB);
            graphics.fill(left + 22, y, left + 25, y + 28, trade.reserve() < trade.targetReserve() ? 0xFFF59E0B : 0xFF16A34A);
            graphics.drawString(this.font, trimToWidth(itemPath(trade.itemId()), 86), left + 30, y + 5, 0xFF111827, false);
            graphics.drawString(this.font, trade.price() + "м", left + 142, y + 5, 0xFF166534, false);
            graphics.drawString(this.font, trade.reserve() + "/" + trade.targetReserve() + " (" + trade.coefficient() + "%)", left + 30, y + 17, 0xFF64748B, false);
            y += 32;
        }
        if (BANK_TRADES.isEmpty()) {
            graphics.drawCenteredString(this.font, "Курсы не настроены", left + 118, top + 172, 0xFF64748B);
        }

        graphics.fill(left + 18, top + 250, left + 218, top + 310, 0xFFFFFFFF);
        graphics.fill(left + 18, top + 250, left + 218, top + 253, 0xFFDCFCE7);
        graphics.drawString(this.font, "Перевод игроку", left + 24, top + 258, 0xFF111827, false);
        drawInput(graphics, left + 24, top + 272, 116, 20, transferTargetValue, "Ник", focus == Focus.TRANSFER_TARGET);
        drawInput(graphics, left + 146, top + 272, 66, 20, transferAmountValue, "Сумма", focus == Focus.TRANSFER_AMOUNT);
        drawActionButton(graphics, left + 108, top + 294, 104, 14, ">", 0xFF16A34A);
        drawStatusPopup(graphics, left, top);
    }

    private void drawHome(GuiGraphics graphics, int left, int top, int mouseX, int mouseY) {
        int screenLeft = left + 12;
        int screenTop = top + 18;
        graphics.fillGradient(screenLeft, screenTop, screenLeft + 212, screenTop + 302, 0xFF123A5D, 0xFF07121E);
        graphics.drawString(this.font, "14:08", left + 24, top + 34, 0xFFFFFFFF, false);
        graphics.drawString(this.font, Component.translatable("screen.mobilemarket.home_hint"), left + 24, top + 54, 0xCCFFFFFF, false);

        boolean hover = inside(mouseX, mouseY, left + 24, top + 76, 58, 70);
        graphics.fill(left + 24, top + 76, left + 82, top + 134, hover ? 0xEE2E7DFF : 0xDD1F64D8);
        graphics.fill(left + 34, top + 88, left + 72, top + 124, 0xFFFFFFFF);
        graphics.fill(left + 38, top + 94, left + 68, top + 101, 0xFF1F64D8);
        graphics.fill(left + 38, top + 108, left + 62, top + 113, 0xFFFF8A18);
        graphics.fill(left + 38, top + 118, left + 66, top + 122, 0xFF25B7F2);
        graphics.drawCenteredString(this.font, Component.translatable("screen.mobilemarket.market_app"), left + 53, top + 140, 0xFFFFFFFF);

        drawSmallApp(graphics, left + 100, top + 76, 0xDD2B3140, 0xFF8EA0B2, "...");

        boolean statsHover = inside(mouseX, mouseY, left + 100, top + 76, 58, 70);
        graphics.fill(left + 100, top + 76, left + 158, top + 134, statsHover ? 0xEE0E9F6E : 0xDD047857);
        graphics.fill(left + 112, top + 88, left + 146, top + 124, 0xFFFFFFFF);
        graphics.fill(left + 118, top + 112, left + 122, top + 120, 0xFF0E9F6E);
        graphics.fill(left + 126, top + 104, left + 130, top + 120, 0xFF0E9F6E);
        graphics.fill(left + 134, top + 96, left + 138, top + 120, 0xFF0E9F6E);
        graphics.drawCenteredString(this.font, "Стат.", left + 129, top + 140, 0xFFFFFFFF);

        boolean bankHover = inside(mouseX, mouseY, left + 164, top + 76, 58, 70);
        graphics.fill(left + 164, top + 76, left + 222, top + 134, bankHover ? 0xEE16A34A : 0xDD15803D);
        graphics.fill(left + 176, top + 92, left + 210, top + 118, 0xFFFFFFFF);
        graphics.fill(left + 180, top + 98, left + 206, top + 104, 0xFF15803D);
        graphics.fill(left + 180, top + 110, left + 206, top + 114, 0xFF15803D);
        graphics.drawCenteredString(this.font, "Банк", left + 193, top + 140, 0xFFFFFFFF);

        drawDock(graphics, left, top);
    }

    private void drawBankApp(GuiGraphics graphics, int left, int top, int mouseX, int mouseY) {
        int screenLeft = left + 12;
        int screenTop = top + 18;
        graphics.fill(screenLeft, screenTop, screenLeft + 212, screenTop + 302, 0xFFF6FFF8);
        graphics.fill(screenLeft, screenTop, screenLeft + 212, screenTop + 42, 0xFF16A34A);
        graphics.drawString(this.font, "<", left + 28, top + 34, 0xFFFFFFFF, false);
        graphics.drawString(this.font, "Банк", left + 58, top + 34, 0xFFFFFFFF, false);

        graphics.fill(left + 24, top + 66, left + 212, top + 108, 0xFFFFFFFF);
        graphics.drawString(this.font, "Баланс", left + 34, top + 76, 0xFF166534, false);
        graphics.drawString(this.font, formatMoney(balance) + " монет", left + 34, top + 90, 0xFF111827, false);

        graphics.drawString(this.font, "Курсы банкомата", left + 24, top + 122, 0xFF111827, false);
        int y = top + 138;
        for (int i = 0; i < Math.min(5, BANK_TRADES.size()); i++) {
            BankTradeView trade = BANK_TRADES.get(i);
            graphics.fill(left + 24, y, left + 212, y + 18, 0xFFFFFFFF);
            graphics.drawString(this.font, trimToWidth(itemPath(trade.itemId()), 86), left + 30, y + 5, 0xFF111827, false);
            graphics.drawString(this.font, trade.price() + " (" + trade.coefficient() + "%)", left + 128, y + 5, 0xFF166534, false);
            y += 22;
        }

        graphics.drawString(this.font, "Перевод игроку", left + 24, top + 228, 0xFF111827, false);
        drawInput(graphics, left + 24, top + 246, 188, 20, transferTargetValue, "Ник игрока", focus == Focus.TRANSFER_TARGET);
        drawInput(graphics, left + 24, top + 270, 76, 20, transferAmountValue, "Сумма", focus == Focus.TRANSFER_AMOUNT);
        drawActionButton(graphics, left + 108, top + 270, 104, 20, ">", 0xFF16A34A);
        drawStatusPopup(graphics, left, top);
    }

    /**
     * Draws the header and three tab buttons, then only the selected tab's body, and finally the
     * notice popup on top. The tab, input and send-button rectangles match the bank branch of
     * mouseClicked.
     */
    private void drawBankAppTabbed(GuiGraphics graphics, int left, int top, int mouseX, int mouseY) {
        int screenLeft = left + 12;
        int screenTop = top + 18;
        graphics.fill(screenLeft, screenTop, screenLeft + 212, screenTop + 302, 0xFFF4FAF6);
        graphics.fill(screenLeft, screenTop, screenLeft + 212, screenTop + 42, 0xFF15803D);
        graphics.drawString(this.font, "<", left + 28, top + 34, 0xFFFFFFFF, false);
        graphics.drawString(this.font, "Банк", left + 58, top + 34, 0xFFFFFFFF, false);

        drawBankTabButton(graphics, left + 20, top + 62, 62, "Счёт", bankTab == BankTab.BALANCE);
        drawBankTabButton(graphics, left + 86, top + 62, 62, "Курсы", bankTab == BankTab.RATES);
        drawBankTabButton(graphics, left + 152, top + 62, 64, "История", bankTab == BankTab.HISTORY);

        if (bankTab == BankTab.BALANCE) {
            graphics.fill(left + 22, top + 94, left + 214, top + 144, 0xFFFFFFFF);
            graphics.fill(left + 22, top + 94, left + 26, top + 144, 0xFF16A34A);
            graphics.drawString(this.font, "Баланс", left + 34, top + 104, 0xFF166534, false);
            graphics.drawString(this.font, formatMoney(balance) + " монет", left + 34, top + 120, 0xFF111827, false);
            graphics.drawString(this.font, "Статус", left + 158, top + 104, 0xFF64748B, false);
            graphics.drawString(this.font, "online", left + 158, top + 120, 0xFF16A34A, false);

            graphics.fill(left + 18, top + 176, left + 218, top + 258, 0xFFFFFFFF);
            graphics.fill(left + 18, top + 176, left + 218, top + 179, 0xFFDCFCE7);
            graphics.drawString(this.font, "Перевод игроку", left + 24, top + 186, 0xFF111827, false);
            drawInput(graphics, left + 24, top + 206, 116, 20, transferTargetValue, "Ник", focus == Focus.TRANSFER_TARGET);
            drawInput(graphics, left + 146, top + 206, 66, 20, transferAmountValue, "Сумма", focus == Focus.TRANSFER_AMOUNT);
            drawActionButton(graphics, left + 108, top + 232, 104, 20, ">", 0xFF16A34A);
            // Shows how many history lines the last bank payload carried.
            graphics.drawString(this.font, "Операций: " + BANK_HISTORY.size(), left + 24, top + 276, 0xFF64748B, false);
        } else if (bankTab == BankTab.RATES) {
            graphics.drawString(this.font, "Курсы валют", left + 22, top + 94, 0xFF111827, false);
            // The range label appears only when there are more trades than the 6 visible rows. For
            // example, 10 trades at bankScroll 4 read "5-10/10".
            if (BANK_TRADES.size() > 6) {
                graphics.drawString(this.font, (bankScroll + 1) + "-" + Math.min(BANK_TRADES.size(), bankScroll + 6) + "/" + BANK_TRADES.size(), left + 174, top + 94, 0xFF64748B, false);
            }
            int y = top + 110;
            for (int i = bankScroll; i < Math.min(BANK_TRADES.size(), bankScroll + 6); i++) {
                BankTradeView trade = BANK_TRADES.get(i);
                // Disabled trades get a grey card. The side strip turns amber when the reserve is
                // below its target and green otherwise.
                graphics.fill(left + 22, y, left + 214, y + 28, trade.enabled() ? 0xFFFFFFFF : 0xFFE5E7EB);
                graphics.fill(left + 22, y, left + 25, y + 28, trade.reserve() < trade.targetReserve() ? 0xFFF59E0B : 0xFF16A34A);
                graphics.drawString(this.font, trimToWidth(itemPath(trade.itemId()), 86), left + 30, y + 5, 0xFF111827, false);
                graphics.drawString(this.font, trade.price() + "м", left + 142, y + 5, 0xFF166534, false);
                graphics.drawString(this.font, trade.reserve() + "/" + trade.targetReserve() + " (" + trade.coefficient() + "%)", left + 30, y + 17, 0xFF64748B, false);
                y += 32;
            }
            if (BANK_TRADES.isEmpty()) {
                graphics.drawCenteredString(this.font, "Курсы не настроены", left + 118, top + 174, 0xFF64748B);
            }
        } else {
            graphics.drawString(this.font, "История операций", left + 22, top + 94, 0xFF111827, false);
            // History lines are 13 px apart and 14 fit; the same range label appears once there
            // are more than 14.
            if (BANK_HISTORY.size() > 14) {
                graphics.drawString(this.font, (bankHistoryScroll + 1) + "-" + Math.min(BANK_HISTORY.size(), bankHistoryScroll + 14) + "/" + BANK_HISTORY.size(), left + 174, top + 94, 0xFF64748B, false);
            }
            int y = top + 110;
            for (int i = bankHistoryScroll; i < Math.min(BANK_HISTORY.size(), bankHistoryScroll + 14); i++) {
                String line = BANK_HISTORY.get(i);
                // A line is coloured green when it contains a plus sign anywhere and red
                // otherwise.
                graphics.drawString(this.font, trimToWidth(line, 188), left + 24, y, line.contains("+") ? 0xFF166534 : 0xFF991B1B, false);
                y += 13;
            }
            if (BANK_HISTORY.isEmpty()) {
                graphics.drawCenteredString(this.font, "Истории пока нет", left + 118, top + 174, 0xFF64748B);
            }
        }
        drawStatusPopup(graphics, left, top);
    }

    private void drawBankTabButton(GuiGraphics graphics, int x, int y, int w, String label, boolean selected) {
        graphics.fill(x, y, x + w, y + 20, selected ? 0xFFFFFFFF : 0xFFDCFCE7);
        graphics.drawCenteredString(this.font, label, x + w / 2, y + 6, selected ? 0xFF111827 : 0xFF166534);
    }

    /**
     * Shares the notice popup with the other apps, but mouseClicked's stats branch does not check
     * it, so the tabs and sort bar stay clickable under it.
     */
    private void drawStatsApp(GuiGraphics graphics, int left, int top, int mouseX, int mouseY) {
        int screenLeft = left + 12;
        int screenTop = top + 18;
        graphics.fill(screenLeft, screenTop, screenLeft + 212, screenTop + 302, 0xFFF5F7FB);
        graphics.fill(screenLeft, screenTop, screenLeft + 212, screenTop + 40, 0xFF0E9F6E);
        graphics.drawString(this.font, "<", left + 28, top + 34, 0xFFFFFFFF, false);
        graphics.drawString(this.font, "Статистика", left + 58, top + 34, 0xFFFFFFFF, false);
        graphics.drawString(this.font, statsTerminalCount + " т.", left + 178, top + 34, 0xFFFFFFFF, false);

        drawStatsTabButton(graphics, left + 20, top + 62, 88, 20, "Обзор", statsTab == StatsTab.OVERVIEW);
        drawStatsTabButton(graphics, left + 112, top + 62, 104, 20, "Лоты", statsTab == StatsTab.LOTS);

        if (statsTab == StatsTab.OVERVIEW) {
            drawStatsOverview(graphics, left, top);
        } else {
            drawStatsLots(graphics, left, top);
        }
        drawStatusPopup(graphics, left, top);
    }

    private void drawStatsTabButton(GuiGraphics graphics, int x, int y, int w, int h, String label, boolean selected) {
        graphics.fill(x, y, x + w, y + h, selected ? 0xFFDCFCE7 : 0xFFFFFFFF);
        graphics.drawCenteredString(this.font, label, x + w / 2, y + 6, selected ? 0xFF065F46 : 0xFF334155);
    }

    /**
     * Draws up to 10 lines from the scroll offset. A blank line adds a 5 px gap instead of text.
     * The three lines matched by exact text are treated as headings: they are drawn in green and
     * followed by 14 px instead of 12.
     */
    private void drawStatsOverview(GuiGraphics graphics, int left, int top) {
        int y = top + 92;
        for (int i = scroll; i < Math.min(STATS_APP_LINES.size(), scroll + 10); i++) {
            String line = STATS_APP_LINES.get(i);
            if (line.isBlank()) {
                y += 5;
                continue;
            }
            boolean header = line.equals("Лучшие покупатели") || line.equals("Лучшие товары") || line.equals("Последние покупки");
            graphics.drawString(this.font, trimToWidth(line, 190), left + 22, y, header ? 0xFF0E9F6E : 0xFF111827, false);
            y += header ? 14 : 12;
        }
        if (STATS_APP_LINES.isEmpty()) {
            graphics.drawCenteredString(this.font, "Добавь терминал: Shift+ПКМ", left + 118, top + 166, 0xFF64748B);
        }
    }

    /**
     * Each of the 4 visible rows is 42 px tall, offset from the scroll position. The third text
     * line is the listing's stat line, whose numbers also drive the revenue and sold sorting.
     */
    private void drawStatsLots(GuiGraphics graphics, int left, int top) {
        graphics.fill(left + 20, top + 88, left + 216, top + 106, 0xFFFFFFFF);
        graphics.drawString(this.font, "Сортировка: " + sortMode.label, left + 26, top + 93, 0xFF334155, false);

        List<MarketListingView> sorted = sortedStatsListings();
        int y = top + 112;
        for (int i = scroll; i < Math.min(sorted.size(), scroll + 4); i++) {
            MarketListingView listing = sorted.get(i);
            int rowY = y + (i - scroll) * 42;
            graphics.fill(left + 20, rowY, left + 216, rowY + 38, 0xFFFFFFFF);
            renderListingIcon(graphics, listing, left + 26, rowY + 11);
            graphics.drawString(this.font, "#" + listing.id() + " " + trimToWidth(itemPath(listing.itemId()), 94), left + 48, rowY + 5, 0xFF111827, false);
            graphics.drawString(this.font, "x" + listing.count() + " = " + listing.price() + "e, ост. " + listing.availableLots(), left + 48, rowY + 17, 0xFF64748B, false);
            graphics.drawString(this.font, trimToWidth(listing.statLine(), 158), left + 48, rowY + 29, 0xFF0E9F6E, false);
        }
        if (sorted.isEmpty()) {
            graphics.drawCenteredString(this.font, "Лотов по терминалам нет", left + 118, top + 166, 0xFF64748B);
        }
    }

    /**
     * Draw order sets stacking. The listings and buyer panel come first, then the picker raised by
     * 220 in depth, then the notice raised by 500, so the notice covers an open picker.
     */
    private void drawMarket(GuiGraphics graphics, int left, int top, int mouseX, int mouseY) {
        int screenLeft = left + 12;
        int screenTop = top + 18;
        graphics.fill(screenLeft, screenTop, screenLeft + 212, screenTop + 302, 0xFFF5F7FB);
        graphics.fill(screenLeft, screenTop, screenLeft + 212, screenTop + 40, 0xFF1277FF);
        graphics.drawString(this.font, "<", left + 28, top + 34, 0xFFFFFFFF, false);
        graphics.drawString(this.font, Component.translatable("screen.mobilemarket.market_title"), left + 58, top + 34, 0xFFFFFFFF, false);
        graphics.drawString(this.font, formatMoney(balance) + " монет", left + 152, top + 34, 0xFFFFFFFF, false);

        drawSearchInput(graphics, left + 22, top + 62, 192, 22);
        graphics.drawString(this.font, Component.translatable("screen.mobilemarket.section_hot"), left + 22, top + 92, 0xFF222832, false);
        graphics.drawString(this.font, Component.translatable("screen.mobilemarket.found", filteredListings().size()), left + 168, top + 92, 0xFF64748B, false);
        drawListings(graphics, left, top, mouseX, mouseY);
        drawBuyerPanel(graphics, left, top);
        drawPickupPicker(graphics, left, top, mouseX, mouseY);
        drawStatusPopup(graphics, left, top);
    }

    /**
     * Cards are 48 px apart from top+106, 3 at a time. This geometry is repeated in
     * listingIndexAt, and the two must change together.
     */
    private void drawListings(GuiGraphics graphics, int left, int top, int mouseX, int mouseY) {
        List<MarketListingView> filtered = filteredListings();
        int y = top + 106;
        for (int i = scroll; i < Math.min(filtered.size(), scroll + 3); i++) {
            MarketListingView listing = filtered.get(i);
            int cardY = y + (i - scroll) * 48;
            boolean selected = listing.id() == selectedListing;
            boolean hover = inside(mouseX, mouseY, left + 20, cardY, 196, 42);
            graphics.fill(left + 20, cardY + 2, left + 216, cardY + 45, 0x22000000);
            // The background prefers the selected colour over the hover colour over the default.
            graphics.fill(left + 20, cardY, left + 216, cardY + 43, selected ? 0xFFE8F1FF : hover ? 0xFFFFFFFF : 0xFFF8FAFD);
            graphics.fill(left + 20, cardY, left + 24, cardY + 43, selected ? 0xFF1277FF : 0xFFE5EBF3);
            graphics.fill(left + 30, cardY + 6, left + 62, cardY + 38, 0xFFE7EDF5);
            renderListingIcon(graphics, listing, left + 38, cardY + 14);
            graphics.drawString(this.font, trimToWidth(displayItemName(listing), 132), left + 70, cardY + 5, 0xFF111827, false);
            graphics.drawString(this.font, trimToWidth("Продавец: " + listing.sellerName(), 132), left + 70, cardY + 18, 0xFF64748B, false);
            graphics.fill(left + 70, cardY + 30, left + 148, cardY + 41, 0xFFFFF1E6);
            graphics.drawString(this.font, trimToWidth("x" + listing.count() + " • " + listing.price() + "м", 66), left + 76, cardY + 32, 0xFFFF6B00, false);
            // Large counts are shortened through compactCount so they fit the 58 px column.
            graphics.drawString(this.font, trimToWidth("Ост: " + compactCount(listing.availableLots()), 58), left + 154, cardY + 32, 0xFF0F766E, false);
        }
        if (filtered.isEmpty()) {
            graphics.drawCenteredString(this.font, Component.translatable("screen.mobilemarket.empty"), left + 118, top + 174, 0xFF6B7280);
        }
    }

    /**
     * Shows the chosen lot, the chosen pickup point with its drop-down arrow, the lot count field
     * and the buy and claim buttons. Their rectangles match the market branch of mouseClicked.
     */
    private void drawBuyerPanel(GuiGraphics graphics, int left, int top) {
        graphics.fill(left + 16, top + 250, left + 220, top + 310, 0xFFFFFFFF);
        graphics.fill(left + 16, top + 250, left + 220, top + 252, 0xFFE6ECF4);
        String selected = selectedListing > 0 ? Component.translatable("screen.mobilemarket.selected_lot", selectedListing).getString() : Component.translatable("screen.mobilemarket.select_lot").getString();
        graphics.drawString(this.font, trim(selected, 29), left + 20, top + 256, 0xFF1F2937, false);

        graphics.fill(left + 20, top + 268, left + 216, top + 284, 0xFFF3F6FA);
        // selectedPickupPoint is read only when the list is non-empty, and receiveListings keeps
        // it below the list size.
        String pickup = PICKUP_POINTS.isEmpty()
                ? Component.translatable("screen.mobilemarket.no_pvz").getString()
                : Component.translatable("screen.mobilemarket.selected_pvz", PICKUP_POINTS.get(selectedPickupPoint).name()).getString();
        graphics.drawString(this.font, trim(pickup, 31), left + 24, top + 272, PICKUP_POINTS.isEmpty() ? 0xFFB91C1C : 0xFF0F766E, false);
        graphics.drawString(this.font, "v", left + 206, top + 272, 0xFF64748B, false);

        drawInput(graphics, left + 20, top + 288, 42, 18, buyLotsValue, "1", focus == Focus.BUY_LOTS);
        drawActionButton(graphics, left + 70, top + 288, 66, 18, "✓", 0xFF1277FF);
        drawActionButton(graphics, left + 144, top + 288, 72, 18, "$", 0xFF0E9F6E);
    }

    /**
     * Dims the whole display and draws a 200x158 modal with its own search field and up to 5 rows
     * 18 px apart. The row geometry is repeated in mouseClickedPickupPicker.
     */
    private void drawPickupPicker(GuiGraphics graphics, int left, int top, int mouseX, int mouseY) {
        if (!pickupPickerOpen) {
            return;
        }
        graphics.pose().pushPose();
        graphics.pose().translate(0, 0, 220);
        int popupX = left + 18;
        int popupY = top + 88;
        int popupW = 200;
        int popupH = 158;
        graphics.fill(left + 12, top + 18, left + 224, top + 320, 0x55000000);
        graphics.fill(popupX + 2, popupY + 3, popupX + popupW + 2, popupY + popupH + 3, 0x66000000);
        graphics.fill(popupX, popupY, popupX + popupW, popupY + popupH, 0xFFFDFEFF);
        graphics.fill(popupX, popupY, popupX + popupW, popupY + 3, 0xFF0E9F6E);
        graphics.drawString(this.font, Component.translatable("screen.mobilemarket.choose_pvz"), popupX + 10, popupY + 12, 0xFF111827, false);
        graphics.drawString(this.font, "x", popupX + popupW - 14, popupY + 10, 0xFF64748B, false);

        drawPickupSearchInput(graphics, popupX + 10, popupY + 30, popupW - 20, 20);

        List<PickupPointView> filtered = filteredPickupPoints();
        int y = popupY + 58;
        for (int i = pickupScroll; i < Math.min(filtered.size(), pickupScroll + 5); i++) {
            PickupPointView pickupPoint = filtered.get(i);
            int rowY = y + (i - pickupScroll) * 18;
            // Rows come from the filtered list, but selection is stored as a full-list index, so
            // indexOf maps each row back before comparing.
            int originalIndex = PICKUP_POINTS.indexOf(pickupPoint);
            boolean selected = originalIndex == selectedPickupPoint;
            boolean hover = inside(mouseX, mouseY, popupX + 10, rowY, popupW - 20, 16);
            graphics.fill(popupX + 10, rowY, popupX + popupW - 10, rowY + 16, selected ? 0xFFE8F1FF : hover ? 0xFFF3F6FA : 0xFFFFFFFF);
            graphics.fill(popupX + 12, rowY + 3, popupX + 18, rowY + 13, selected ? 0xFF0E9F6E : 0xFFCBD5E1);
            graphics.drawString(this.font, trimToWidth(pickupPoint.name(), 86), popupX + 24, rowY + 2, 0xFF111827, false);
            graphics.drawString(this.font, posText(pickupPoint), popupX + 126, rowY + 2, 0xFF64748B, false);
        }
        if (filtered.isEmpty()) {
            graphics.drawCenteredString(this.font, Component.translatable("screen.mobilemarket.empty_pvz_search"), popupX + popupW / 2, popupY + 108, 0xFF64748B);
        }
        graphics.pose().popPose();
    }

    private void drawPickupSearchInput(GuiGraphics graphics, int x, int y, int w, int h) {
        graphics.fill(x, y, x + w, y + h, 0xFFFFFFFF);
        graphics.fill(x, y + h - 2, x + w, y + h, focus == Focus.PICKUP_SEARCH ? 0xFF0E9F6E : 0xFFD0D8E3);
        graphics.drawString(this.font, "⌕", x + 5, y + 6, 0xFF64748B, false);
        String text = pickupSearchValue.isEmpty() ? Component.translatable("screen.mobilemarket.search_pvz").getString() : pickupSearchValue;
        graphics.drawString(this.font, trim(text, 24), x + 18, y + 6, pickupSearchValue.isEmpty() ? 0xFF8A94A3 : 0xFF111827, false);
        if (!pickupSearchValue.isBlank()) {
            graphics.drawString(this.font, "x", x + w - 14, y + 6, 0xFF64748B, false);
        }
    }

    /**
     * Text is cut by character count, about one character per 6 px of width with at least 4. For
     * example, a 42 px field keeps 7 characters and a 116 px field keeps 19. An empty value shows
     * the grey placeholder instead.
     */
    private void drawInput(GuiGraphics graphics, int x, int y, int w, int h, String value, String placeholder, boolean focused) {
        graphics.fill(x, y, x + w, y + h, 0xFFFFFFFF);
        graphics.fill(x, y + h - 2, x + w, y + h, focused ? 0xFF1277FF : 0xFFD0D8E3);
        String text = value.isEmpty() ? placeholder : value;
        int color = value.isEmpty() ? 0xFF8A94A3 : 0xFF111827;
        graphics.drawString(this.font, trim(text, Math.max(4, w / 6)), x + 5, y + 6, color, false);
    }

    /**
     * Same layout as the pickup search box, but with a blue focus line and a 25 character limit.
     */
    private void drawSearchInput(GuiGraphics graphics, int x, int y, int w, int h) {
        graphics.fill(x, y, x + w, y + h, 0xFFFFFFFF);
        graphics.fill(x, y + h - 2, x + w, y + h, focus == Focus.SEARCH ? 0xFF1277FF : 0xFFD0D8E3);
        graphics.drawString(this.font, "⌕", x + 5, y + 6, 0xFF64748B, false);
        String text = searchValue.isEmpty() ? Component.translatable("screen.mobilemarket.search").getString() : searchValue;
        graphics.drawString(this.font, trim(text, 25), x + 18, y + 6, searchValue.isEmpty() ? 0xFF8A94A3 : 0xFF111827, false);
        if (!searchValue.isBlank()) {
            graphics.drawString(this.font, "x", x + w - 14, y + 6, 0xFF64748B, false);
        }
    }

    /**
     * A 1 px translucent white line along the top gives a highlight edge. The label is always
     * placed 6 px below the top, whatever the height.
     */
    private void drawActionButton(GuiGraphics graphics, int x, int y, int w, int h, String label, int color) {
        graphics.fill(x, y, x + w, y + h, color);
        graphics.fill(x, y, x + w, y + 1, 0x66FFFFFF);
        graphics.drawCenteredString(this.font, label, x + w / 2, y + 6, 0xFFFFFFFF);
    }

    /**
     * Dims the display and draws a 192x134 notice at depth 500 so it sits above the picker. The
     * message is wrapped to 136 px lines, and at most 4 are shown.
     */
    private void drawStatusPopup(GuiGraphics graphics, int left, int top) {
        if (!isStatusPopupVisible()) {
            return;
        }

        int popupX = left + 22;
        int popupY = top + 102;
        int popupW = 192;
        int popupH = 134;
        graphics.pose().pushPose();
        graphics.pose().translate(0, 0, 500);

        graphics.fill(left + 12, top + 18, left + 224, top + 320, 0x66000000);
        graphics.fill(popupX + 2, popupY + 3, popupX + popupW + 2, popupY + popupH + 3, 0x66000000);
        graphics.fill(popupX, popupY, popupX + popupW, popupY + popupH, 0xFFFDFEFF);
        graphics.fill(popupX, popupY, popupX + popupW, popupY + 3, 0xFF1277FF);
        graphics.drawString(this.font, "x", popupX + popupW - 14, popupY + 8, 0xFF64748B, false);
        graphics.fill(popupX + 12, popupY + 19, popupX + 30, popupY + 37, 0xFFFFB020);
        graphics.drawCenteredString(this.font, "!", popupX + 21, popupY + 24, 0xFF111827);
        graphics.drawString(this.font, Component.translatable("screen.mobilemarket.notice"), popupX + 40, popupY + 14, 0xFF111827, false);

        List<FormattedCharSequence> lines = this.font.split(Component.literal(status), 136);
        int y = popupY + 44;
        for (int i = 0; i < Math.min(4, lines.size()); i++) {
            graphics.drawString(this.font, lines.get(i), popupX + 16, y, 0xFF4B5563, false);
            y += 12;
        }

        drawActionButton(graphics, popupX + popupW - 60, popupY + popupH - 24, 54, 20, "OK", 0xFF1277FF);
        graphics.pose().popPose();
    }

    private static boolean isStatusPopupVisible() {
        // True only for a non-blank message set within the last 6500 ms, so the popup disappears
        // by itself even if never dismissed.
        return !status.isBlank() && System.currentTimeMillis() - statusUpdatedAt <= 6500;
    }

    /**
     * Returns true when the click was used or landed anywhere inside the popup. It returns false
     * only outside the popup box, which makes mouseClicked close the picker.
     */
    private boolean mouseClickedPickupPicker(double mouseX, double mouseY, int left, int top) {
        int popupX = left + 18;
        int popupY = top + 88;
        int popupW = 200;
        if (inside(mouseX, mouseY, popupX + popupW - 18, popupY + 6, 16, 18)) {
            pickupPickerOpen = false;
            focus = Focus.NONE;
            return true;
        }
        // The clear mark sits inside the search field's rectangle, so it is tested first. After
        // clearing, focus stays in the field for further typing.
        if (inside(mouseX, mouseY, popupX + popupW - 28, popupY + 34, 12, 14) && !pickupSearchValue.isBlank()) {
            pickupSearchValue = "";
            pickupScroll = 0;
            focus = Focus.PICKUP_SEARCH;
            return true;
        }
        if (inside(mouseX, mouseY, popupX + 10, popupY + 30, popupW - 20, 20)) {
            focus = Focus.PICKUP_SEARCH;
            return true;
        }
        List<PickupPointView> filtered = filteredPickupPoints();
        int y = popupY + 58;
        for (int i = pickupScroll; i < Math.min(filtered.size(), pickupScroll + 5); i++) {
            int rowY = y + (i - pickupScroll) * 18;
            if (inside(mouseX, mouseY, popupX + 10, rowY, popupW - 20, 16)) {
                // Converts the clicked filtered row back to its index in the full list before
                // storing it, then closes the picker.
                selectedPickupPoint = PICKUP_POINTS.indexOf(filtered.get(i));
                pickupPickerOpen = false;
                focus = Focus.NONE;
                return true;
            }
        }
        // Clicks on empty popup space are swallowed so the picker stays open.
        return inside(mouseX, mouseY, popupX, popupY, popupW, 158);
    }

    private void renderListingIcon(GuiGraphics graphics, MarketListingView listing, int x, int y) {
        // The item registry hands back air for an id it does not know, and that case draws
        // nothing.
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(listing.itemId()));
        ItemStack stack = item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
        if (!stack.isEmpty()) {
            graphics.renderItem(stack, x, y);
        }
    }

    /**
     * Returns the position in the filtered list of the card under the cursor, or -1. The loop only
     * covers the 3 rows currently on screen.
     */
    private int listingIndexAt(double mouseX, double mouseY, int left, int top) {
        List<MarketListingView> filtered = filteredListings();
        int y = top + 106;
        for (int i = scroll; i < Math.min(filtered.size(), scroll + 3); i++) {
            int cardY = y + (i - scroll) * 48;
            if (inside(mouseX, mouseY, left + 20, cardY, 196, 42)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The cache is reused while both the listings version and the normalised query are unchanged,
     * so typing or a new payload triggers a rebuild. A blank query returns LISTINGS itself.
     * Otherwise the query is split on whitespace, and every term must occur in the listing's text;
     * for example "iron alex" needs both words.
     */
    private List<MarketListingView> filteredListings() {
        String query = searchValue.toLowerCase(Locale.ROOT).trim();
        if (cachedListingsVersion == listingsVersion && cachedListingsQuery.equals(query)) {
            return cachedListings;
        }
        if (query.isBlank()) {
            cachedListings = LISTINGS;
        } else {
            String[] terms = query.split("\\s+");
            cachedListings = LISTINGS.stream()
                    .filter(listing -> matchesListing(listing, terms))
                    .toList();
        }
        cachedListingsVersion = listingsVersion;
        cachedListingsQuery = query;
        return cachedListings;
    }

    private List<PickupPointView> filteredPickupPoints() {
        // Commas become spaces, so coordinates typed as "10,64" split into the two terms "10" and
        // "64".
        String query = pickupSearchValue.toLowerCase(Locale.ROOT).trim().replace(',', ' ');
        if (cachedPickupPointsVersion == pickupPointsVersion && cachedPickupQuery.equals(query)) {
            return cachedPickupPoints;
        }
        if (query.isBlank()) {
            cachedPickupPoints = PICKUP_POINTS;
        } else {
            String[] terms = query.split("\\s+");
            cachedPickupPoints = PICKUP_POINTS.stream()
                    .filter(pickupPoint -> matchesPickupPoint(pickupPoint, terms))
                    .toList();
        }
        cachedPickupPointsVersion = pickupPointsVersion;
        cachedPickupQuery = query;
        return cachedPickupPoints;
    }

    private boolean matchesListing(MarketListingView listing, String[] terms) {
        // The search text joins the full id, its path, the display name and the seller.
        // Underscores become spaces, so "iron ingot" matches an id written with an underscore.
        String searchable = (listing.itemId() + " " + itemPath(listing.itemId()) + " " + displayItemName(listing) + " " + listing.sellerName())
                .toLowerCase(Locale.ROOT)
                .replace('_', ' ');
        for (String term : terms) {
            if (!searchable.contains(term)) {
                return false;
            }
        }
        return true;
    }

    private boolean matchesPickupPoint(PickupPointView pickupPoint, String[] terms) {
        // Coordinates are matched as plain substrings, so the term "64" also matches a point at
        // 164 or -640.
        String searchable = (pickupPoint.name() + " " + pickupPoint.pos().getX() + " " + pickupPoint.pos().getY() + " " + pickupPoint.pos().getZ())
                .toLowerCase(Locale.ROOT)
                .replace('_', ' ');
        for (String term : terms) {
            if (!searchable.contains(term)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Falls back to the id's path when the registry has no such item, so unknown items still get a
     * readable label.
     */
    private String displayItemName(MarketListingView listing) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(listing.itemId()));
        if (item == Items.AIR) {
            return itemPath(listing.itemId());
        }
        return new ItemStack(item).getHoverName().getString();
    }

    /**
     * Drops everything up to and including the first colon, so "minecraft:stone" gives "stone"; an
     * id without a colon is returned unchanged.
     */
    private static String itemPath(String itemId) {
        int separator = itemId.indexOf(':');
        return separator >= 0 ? itemId.substring(separator + 1) : itemId;
    }

    private static String posText(PickupPointView pickupPoint) {
        return pickupPoint.pos().getX() + " " + pickupPoint.pos().getY() + " " + pickupPoint.pos().getZ();
    }

    /**
     * Without a selected listing it does nothing. With no pickup points it shows a local notice
     * instead of sending. Otherwise it sends the listing id, the lot count clamped to 0 through
     * 99999, and the position of the chosen pickup point.
     */
    private void buy() {
        if (selectedListing > 0) {
            if (PICKUP_POINTS.isEmpty()) {
                status = Component.translatable("mobilemarket.message.select_pvz").getString();
                statusUpdatedAt = System.currentTimeMillis();
                return;
            }
            PacketDistributor.sendToServer(new BuyListingPayload(selectedListing, readBuyLots(buyLotsValue), PICKUP_POINTS.get(selectedPickupPoint).pos()));
        }
    }

    private static void requestListings() {
        PacketDistributor.sendToServer(new RequestListingsPayload());
    }

    private static void requestStatsApp() {
        PacketDistributor.sendToServer(new RequestStatsAppPayload());
    }

    private static void requestBank() {
        PacketDistributor.sendToServer(new RequestBankPayload());
    }

    private List<MarketListingView> sortedStatsListings() {
        // Re-sorts only when new stats data arrived or the mode changed. Every mode sorts largest
        // first except ID, which is ascending. Stream sorting is stable, so ties keep the
        // payload's order.
        if (cachedStatsListingsVersion == statsListingsVersion && cachedSortMode == sortMode) {
            return cachedSortedStatsListings;
        }
        Comparator<MarketListingView> comparator = switch (sortMode) {
            case REVENUE -> Comparator.comparingInt(this::statRevenue).reversed();
            case SOLD -> Comparator.comparingInt(this::statSoldItems).reversed();
            case LEFT -> Comparator.comparingInt(MarketListingView::availableLots).reversed();
            case PRICE -> Comparator.comparingInt(MarketListingView::price).reversed();
            case ID -> Comparator.comparingInt(MarketListingView::id);
        };
        cachedSortedStatsListings = STATS_APP_LISTINGS.stream()
                .sorted(comparator)
                .toList();
        cachedStatsListingsVersion = statsListingsVersion;
        cachedSortMode = sortMode;
        return cachedSortedStatsListings;
    }

    /**
     * Takes the number right before the last "e" in the stat line. A line whose text gives no such
     * number counts as 0 and sorts last.
     */
    private int statRevenue(MarketListingView listing) {
        return parseAfterLast(listing.statLine(), " ", "e");
    }

    /**
     * Reads the number between the markers "лотов, " and " шт" in the stat line, or 0 when either
     * marker is missing.
     */
    private int statSoldItems(MarketListingView listing) {
        return parseBetween(listing.statLine(), "лотов, ", " шт");
    }

    /**
     * Finds the last suffix, then the last separator before it, and parses the text between them.
     * For example, "total 960e" gives "960", so 960. If either marker is missing the result is 0,
     * and a parsed 0 is raised to 1 by readPositive.
     */
    private static int parseAfterLast(String value, String before, String suffix) {
        int end = value.lastIndexOf(suffix);
        if (end < 0) {
            return 0;
        }
        int start = value.lastIndexOf(before, end - 1);
        if (start < 0) {
            return 0;
        }
        return readPositive(value.substring(start + before.length(), end), 0);
    }

    /**
     * Uses the first prefix and the first suffix after it. For example, "3 лотов, 48 шт" gives
     * "48", so 48. If either marker is missing the result is 0.
     */
    private static int parseBetween(String value, String prefix, String suffix) {
        int start = value.indexOf(prefix);
        if (start < 0) {
            return 0;
        }
        int end = value.indexOf(suffix, start + prefix.length());
        if (end < 0) {
            return 0;
        }
        return readPositive(value.substring(start + prefix.length(), end), 0);
    }

    /**
     * Ease-out over 220 ms: linear time t in [0, 1] becomes 1 - (1 - t)^2. For example, at 110 ms
     * t is 0.5 and the progress is 0.75, so the phone grows quickly at first and settles smoothly.
     */
    private float openingProgress() {
        float elapsed = (System.currentTimeMillis() - openedAt) / 220.0F;
        float clamped = Math.max(0, Math.min(1, elapsed));
        return 1 - (1 - clamped) * (1 - clamped);
    }

    /**
     * Centres the phone using integer division. For example, a 480 px wide screen gives (480 -
     * 236) / 2 = 122.
     */
    private int phoneLeft() {
        return (this.width - PHONE_WIDTH) / 2;
    }

    private int phoneTop() {
        return (this.height - PHONE_HEIGHT) / 2;
    }

    /**
     * Overlaps a rectangle inset 8 px on the sides, one inset 8 px top and bottom, and one inset 3
     * px all round. Only a small stepped notch is left at each corner, which looks roughly
     * rounded.
     */
    private static void fillRoundish(GuiGraphics graphics, int x, int y, int w, int h, int color) {
        graphics.fill(x + 8, y, x + w - 8, y + h, color);
        graphics.fill(x, y + 8, x + w, y + h - 8, color);
        graphics.fill(x + 3, y + 3, x + w - 3, y + h - 3, color);
    }

    private void drawSmallApp(GuiGraphics graphics, int x, int y, int bg, int fg, String label) {
        graphics.fill(x, y, x + 58, y + 58, bg);
        graphics.fill(x + 16, y + 16, x + 42, y + 42, fg);
        graphics.drawCenteredString(this.font, label, x + 29, y + 64, 0xCCFFFFFF);
    }

    /**
     * Four 26 px squares 40 px apart inside a translucent strip; they have no click handling.
     */
    private void drawDock(GuiGraphics graphics, int left, int top) {
        graphics.fill(left + 28, top + 270, left + 208, top + 312, 0x66111822);
        for (int i = 0; i < 4; i++) {
            int x = left + 42 + i * 40;
            graphics.fill(x, top + 280, x + 26, top + 306, 0xDD243041);
        }
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int w, int h) {
        // The left and top edges are inside and the right and bottom edges are not, so adjacent
        // boxes never both claim a pixel.
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    /**
     * Any number below 1, including 0, becomes 1. Text that is not an integer, including values
     * beyond int range, returns the fallback.
     */
    private static int readPositive(String value, int fallback) {
        try {
            return Math.max(1, Integer.parseInt(value));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Negative numbers become 0. Empty text or text too long for an int, such as "99999999999",
     * returns the fallback.
     */
    private static int readNonNegative(String value, int fallback) {
        try {
            return Math.max(0, Integer.parseInt(value));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private static int readBuyLots(String value) {
        return Math.min(MAX_BUY_LOTS, readNonNegative(value, 0));
    }

    /**
     * Rewrites the text as its clamped integer value, which strips leading zeros: "007" becomes
     * "7" and "00" becomes "0".
     */
    private static String trimBuyLots(String value) {
        return String.valueOf(Math.min(MAX_BUY_LOTS, readNonNegative(value, 0)));
    }

    /**
     * A comma is treated as a decimal point and negatives become 0. Text such as "." or "" cannot
     * be parsed and gives the fallback.
     */
    private static double readMoney(String value, double fallback) {
        try {
            return Math.max(0, Double.parseDouble(value.replace(',', '.')));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Digits are always allowed; a '.' or ',' is allowed only if the text holds neither yet. For
     * example, after "3,5" a '.' is refused.
     */
    private static boolean isMoneyChar(char codePoint, String value) {
        if (Character.isDigit(codePoint)) {
            return true;
        }
        return (codePoint == '.' || codePoint == ',') && !value.contains(".") && !value.contains(",");
    }

    /**
     * Rounds to cents, then prints whole amounts without a fraction and strips trailing zeros
     * otherwise. For example, 3.999 becomes 4.0 and prints "4", while 12.5 formats as "12.50" and
     * prints "12.5".
     */
    private static String formatMoney(double amount) {
        double normalized = Math.round(amount * 100.0) / 100.0;
        if (Math.abs(normalized - Math.rint(normalized)) < 0.000001) {
            return String.valueOf((long) normalized);
        }
        String text = String.format(Locale.ROOT, "%.2f", normalized);
        while (text.endsWith("0")) {
            text = text.substring(0, text.length() - 1);
        }
        return text.endsWith(".") ? text.substring(0, text.length() - 1) : text;
    }

    /**
     * Values under 1000 are printed as is. Values under 10000 get one decimal, with ".0" dropped:
     * 1500 gives "1.5k" and 2000 gives "2k". Larger values are truncated to whole thousands, so
     * 25600 gives "25k".
     */
    private static String compactCount(int count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        if (count < 10000) {
            return String.format(Locale.ROOT, "%.1fk", count / 1000.0).replace(".0k", "k");
        }
        return (count / 1000) + "k";
    }

    /**
     * Counts characters, not pixels, and the three-dot ellipsis is part of the limit. For example,
     * trim("abcdefgh", 5) gives "ab...".
     */
    private static String trim(String value, int maxLength) {
        if (value.length() <= maxLength) {
            return value;
        }
        return value.substring(0, Math.max(0, maxLength - 3)) + "...";
    }

    private String trimToWidth(String value, int maxWidth) {
        // Works in font pixels. The ellipsis width is reserved first, then characters are added
        // until the next one would pass maxWidth, so the result with its ellipsis never exceeds
        // the limit.
        if (this.font.width(value) <= maxWidth) {
            return value;
        }
        String ellipsis = "...";
        int width = this.font.width(ellipsis);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            int charWidth = this.font.width(String.valueOf(value.charAt(i)));
            if (width + charWidth > maxWidth) {
                break;
            }
            builder.append(value.charAt(i));
            width += charWidth;
        }
        return builder + ellipsis;
    }
}

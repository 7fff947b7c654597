/*
 * Client screen for a storage terminal at one block position, with four tabs for storage items,
 * the player's listings, sales stats with a password form, and shop access settings. The server
 * fills it through receiveContents. That method either updates the open screen for the same
 * position in place or opens a new one. Each click or Enter press sends a payload to the server
 * and does not change the local lists. All fields live on the one instance: render draws from
 * them, and the input handlers change them. Hit boxes in the click handlers copy the rectangles
 * the draw methods use.
 */
package com.melmetec.mobilemarket.client;

import com.melmetec.mobilemarket.market.MarketListingView;
import com.melmetec.mobilemarket.market.StorageItemView;
import com.melmetec.mobilemarket.network.CreateTerminalListingPayload;
import com.melmetec.mobilemarket.network.DeleteTerminalListingPayload;
import com.melmetec.mobilemarket.network.RefreshTerminalPayload;
import com.melmetec.mobilemarket.network.TerminalContentsPayload;
import com.melmetec.mobilemarket.network.UpdateTerminalListingPayload;
import com.melmetec.mobilemarket.network.UpdateTerminalPasswordPayload;
import com.melmetec.mobilemarket.network.UpdateTerminalSettingsPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public class TerminalScreen extends Screen {
    /**
     * Fixed panel size in GUI pixels. left() and top() centre the panel, and every other
     * coordinate is an offset from that corner.
     */
    private static final int PANEL_WIDTH = 300;
    private static final int PANEL_HEIGHT = 318;

    /**
     * Identifies the terminal. receiveContents refreshes this screen only when a payload's
     * position equals this value.
     */
    private final BlockPos terminalPos;
    private final List<StorageItemView> items = new ArrayList<>();
    private final List<MarketListingView> listings = new ArrayList<>();
    /**
     * Server text lines. Lines before the first blank one become metric cards, and non-blank lines
     * after it form the scrolling sections (see metricLines and sectionLines).
     */
    private final List<String> stats = new ArrayList<>();
    private final List<String> logs = new ArrayList<>();
    private final List<String> accessPlayers = new ArrayList<>();
    /**
     * Notice text shown by drawMessage for 4.5 seconds after messageAt. A blank message shows
     * nothing.
     */
    private String message;
    private String shopName = "";
    private long messageAt;
    private boolean passwordSet;
    private boolean teamMode;
    private boolean storageConnected;
    private int activeListings;
    private int totalSales;
    /**
     * Current tab. It survives content refreshes because receiveContents never resets it.
     */
    private Tab tab = Tab.STORAGE;
    /**
     * Indexes into items and listings. -1 means nothing is selected, and receiveContents clamps
     * them down when the lists shrink.
     */
    private int selectedIndex = -1;
    private int selectedListingIndex = -1;
    /**
     * Scroll offsets are the index of the first visible row in each list. Each is kept between 0
     * and size minus the number of visible rows.
     */
    private int scroll;
    private int listingScroll;
    private int statsScroll;
    private int logsScroll;
    /**
     * The text field that receives typed characters and Backspace. Any mouse click resets it to
     * NONE before hit-testing.
     */
    private Focus focus = Focus.NONE;
    /**
     * Count and price text are shared by the storage form and the listing edit form, so a value
     * typed on one tab shows on the other.
     */
    private String countValue = "1";
    private String priceValue = "1";
    /**
     * Current password text. It is sent with every create, update, delete and settings request,
     * not only with password changes.
     */
    private String passwordValue = "";
    private String newPasswordValue = "";
    private String accessPlayersValue = "";
    private String shopNameValue = "";

    /**
     * Sets only the lists, the message and its timestamp. receiveContents assigns the other server
     * fields right after construction.
     */
    public TerminalScreen(BlockPos terminalPos, List<StorageItemView> items, List<MarketListingView> listings, List<String> stats, String message) {
        super(Component.translatable("screen.mobilemarket.terminal"));
        this.terminalPos = terminalPos;
        this.items.addAll(items);
        this.listings.addAll(listings);
        this.stats.addAll(stats);
        this.passwordSet = false;
        this.message = message;
        this.messageAt = System.currentTimeMillis();
    }

    /**
     * If this terminal's screen is already open, it replaces all server data in place and keeps
     * the tab, scroll, selection and typed count, price and password. Otherwise it builds a new
     * screen and opens it. The in-place path overwrites shopNameValue, accessPlayersValue and
     * teamMode, so unsent edits to those fields are replaced by the server values.
     */
    public static void receiveContents(TerminalContentsPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen instanceof TerminalScreen screen && screen.terminalPos.equals(payload.terminalPos())) {
            screen.items.clear();
            screen.items.addAll(payload.items());
            screen.listings.clear();
            screen.listings.addAll(payload.listings());
            screen.stats.clear();
            screen.stats.addAll(payload.stats());
            screen.logs.clear();
            screen.logs.addAll(payload.logs());
            screen.accessPlayers.clear();
            screen.accessPlayers.addAll(payload.accessPlayers());
            screen.passwordSet = payload.passwordSet();
            screen.shopName = payload.shopName();
            screen.shopNameValue = payload.shopName();
            screen.accessPlayersValue = String.join(", ", payload.accessPlayers());
            screen.teamMode = payload.teamMode();
            screen.storageConnected = payload.storageConnected();
            screen.activeListings = payload.activeListings();
            screen.totalSales = payload.totalSales();
            screen.message = payload.message();
            screen.messageAt = System.currentTimeMillis();
            // Clamping to size minus one keeps a selection in range. For example, selected 7 with
            // 5 items left gives 4, and an empty list gives -1, meaning no selection.
            screen.selectedIndex = Math.min(screen.selectedIndex, screen.items.size() - 1);
            screen.selectedListingIndex = Math.min(screen.selectedListingIndex, screen.listings.size() - 1);
            // For example, 8 items with scroll 5 clamps to 3, the largest offset that still fills
            // all 5 visible rows.
            screen.scroll = Math.min(screen.scroll, Math.max(0, screen.items.size() - 5));
            screen.listingScroll = Math.min(screen.listingScroll, Math.max(0, screen.listings.size() - 4));
            // The stats offset counts only section lines (those after the first blank stats line),
            // not the metric cards. Four of them always fit, headers included.
            screen.statsScroll = Math.min(screen.statsScroll, Math.max(0, screen.sectionLines().size() - 4));
            // Six log lines are visible on the access tab, so the largest offset is the log count
            // minus 6.
            screen.logsScroll = Math.min(screen.logsScroll, Math.max(0, screen.logs.size() - 6));
            return;
        }
        // The new screen starts with default fields, so every server value the constructor does
        // not take is copied on by hand below.
        TerminalScreen newScreen = new TerminalScreen(payload.terminalPos(), payload.items(), payload.listings(), payload.stats(), payload.message());
        newScreen.passwordSet = payload.passwordSet();
        newScreen.logs.addAll(payload.logs());
        newScreen.accessPlayers.addAll(payload.accessPlayers());
        newScreen.shopName = payload.shopName();
        newScreen.shopNameValue = payload.shopName();
        newScreen.accessPlayersValue = String.join(", ", payload.accessPlayers());
        newScreen.teamMode = payload.teamMode();
        newScreen.storageConnected = payload.storageConnected();
        newScreen.activeListings = payload.activeListings();
        newScreen.totalSales = payload.totalSales();
        minecraft.setScreen(newScreen);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draw order matters: shadow, panel, header, refresh button, status strip, tabs, tab body,
        // and the notice last so it covers the tab content.
        renderBackground(graphics, mouseX, mouseY, partialTick);
        int left = left();
        int top = top();
        // A translucent copy of the panel offset by 4 and 5 pixels acts as a drop shadow.
        graphics.fill(left + 4, top + 5, left + PANEL_WIDTH + 4, top + PANEL_HEIGHT + 5, 0x77000000);
        graphics.fill(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, 0xFF10151C);
        graphics.fill(left, top, left + PANEL_WIDTH, top + 34, 0xFF1277FF);
        graphics.drawString(font, title, left + 12, top + 13, 0xFFFFFFFF, false);
        // Refresh button. Its rectangle must match the first hit test in mouseClicked.
        drawActionButton(graphics, left + 258, top + 7, 30, 20, "\u21bb", 0xFF0F172A, 1.65F);
        drawStatusStrip(graphics, left, top);

        drawTabs(graphics, left, top);
        if (tab == Tab.STORAGE) {
            drawStorageTab(graphics, left, top, mouseX, mouseY);
        } else if (tab == Tab.LISTINGS) {
            drawListingsTab(graphics, left, top, mouseX, mouseY);
        } else if (tab == Tab.STATS) {
            drawStatsTab(graphics, left, top);
        } else {
            drawAccessTab(graphics, left, top);
        }
        drawMessage(graphics, left, top);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int left = left();
        int top = top();
        // Clearing focus first means a click anywhere outside a field unfocuses it. The field
        // handlers below set focus again when they are hit.
        focus = Focus.NONE;
        // The refresh button only asks the server to resend contents. The local lists change only
        // when a payload arrives.
        if (inside(mouseX, mouseY, left + 258, top + 7, 30, 20)) {
            PacketDistributor.sendToServer(new RefreshTerminalPayload(terminalPos));
            return true;
        }

        // Tab buttons are checked before tab content, so a tab click never reaches the body
        // handlers. Switching tabs keeps selections and typed values.
        Tab clickedTab = tabAt(mouseX, mouseY, left, top);
        if (clickedTab != null) {
            tab = clickedTab;
            return true;
        }

        if (tab == Tab.STORAGE) {
            return mouseClickedStorage(mouseX, mouseY, left, top) || super.mouseClicked(mouseX, mouseY, button);
        }
        if (tab == Tab.LISTINGS) {
            return mouseClickedListings(mouseX, mouseY, left, top) || super.mouseClicked(mouseX, mouseY, button);
        }
        if (tab == Tab.STATS) {
            return mouseClickedStats(mouseX, mouseY, left, top) || super.mouseClicked(mouseX, mouseY, button);
        }
        if (tab == Tab.ACCESS) {
            return mouseClickedAccess(mouseX, mouseY, left, top) || super.mouseClicked(mouseX, mouseY, button);
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only the sign of the wheel delta is used, so each notch moves one row. Scrolling up
        // (positive) lowers the offset.
        int delta = (int) Math.signum(scrollY);
        if (tab == Tab.STORAGE) {
            // Clamped to the range 0 to size minus visible rows. For example, 12 items allow
            // offsets 0 to 7, and 3 items lock the offset at 0.
            scroll = Math.max(0, Math.min(Math.max(0, items.size() - 5), scroll - delta));
        } else if (tab == Tab.LISTINGS) {
            listingScroll = Math.max(0, Math.min(Math.max(0, listings.size() - 4), listingScroll - delta));
        } else if (tab == Tab.STATS) {
            statsScroll = Math.max(0, Math.min(Math.max(0, sectionLines().size() - 4), statsScroll - delta));
        } else {
            // The else branch covers the ACCESS tab, which scrolls the log list.
            logsScroll = Math.max(0, Math.min(Math.max(0, logs.size() - 6), logsScroll - delta));
        }
        // Always consumes the wheel event, even outside the panel.
        return true;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // The count and price fields take digits only. Count stops at 2 characters (at most 99)
        // and price at 5 (at most 99999). Keys past the limit are still consumed.
        if ((focus == Focus.COUNT || focus == Focus.PRICE) && Character.isDigit(codePoint)) {
            if (focus == Focus.COUNT && countValue.length() < 2) {
                countValue += codePoint;
            } else if (focus == Focus.PRICE && priceValue.length() < 5) {
                priceValue += codePoint;
            }
            return true;
        }
        // The text fields skip control characters below 32. Passwords and the shop name are capped
        // at 32 characters and the player list at 120.
        if ((focus == Focus.PASSWORD || focus == Focus.NEW_PASSWORD || focus == Focus.ACCESS_PLAYERS || focus == Focus.SHOP_NAME) && codePoint >= 32) {
            if (focus == Focus.PASSWORD && passwordValue.length() < 32) {
                passwordValue += codePoint;
            } else if (focus == Focus.NEW_PASSWORD && newPasswordValue.length() < 32) {
                newPasswordValue += codePoint;
            } else if (focus == Focus.ACCESS_PLAYERS && accessPlayersValue.length() < 120) {
                accessPlayersValue += codePoint;
            } else if (focus == Focus.SHOP_NAME && shopNameValue.length() < 32) {
                shopNameValue += codePoint;
            }
            return true;
        }
        return super.charTyped(codePoint, modifiers);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Removes the last character of the focused field. If the field is empty or nothing is
        // focused, the key falls through to the superclass.
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            if (focus == Focus.COUNT && !countValue.isEmpty()) {
                countValue = countValue.substring(0, countValue.length() - 1);
                return true;
            }
            if (focus == Focus.PRICE && !priceValue.isEmpty()) {
                priceValue = priceValue.substring(0, priceValue.length() - 1);
                return true;
            }
            if (focus == Focus.PASSWORD && !passwordValue.isEmpty()) {
                passwordValue = passwordValue.substring(0, passwordValue.length() - 1);
                return true;
            }
            if (focus == Focus.NEW_PASSWORD && !newPasswordValue.isEmpty()) {
                newPasswordValue = newPasswordValue.substring(0, newPasswordValue.length() - 1);
                return true;
            }
            if (focus == Focus.ACCESS_PLAYERS && !accessPlayersValue.isEmpty()) {
                accessPlayersValue = accessPlayersValue.substring(0, accessPlayersValue.length() - 1);
                return true;
            }
            if (focus == Focus.SHOP_NAME && !shopNameValue.isEmpty()) {
                shopNameValue = shopNameValue.substring(0, shopNameValue.length() - 1);
                return true;
            }
        }
        // Enter first only unfocuses a field. A second Enter with no focus submits the current
        // tab's form, and on the stats tab that is the password change.
        if (keyCode == GLFW.GLFW_KEY_ENTER) {
            if (focus != Focus.NONE) {
                focus = Focus.NONE;
                return true;
            }
            if (tab == Tab.STORAGE) {
                createListing();
            } else if (tab == Tab.LISTINGS) {
                updateListing();
            } else if (tab == Tab.STATS) {
                updatePassword();
            } else if (tab == Tab.ACCESS) {
                updateSettings();
            }
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Tab rectangles here must stay identical to those in tabAt, or clicks will select the wrong
     * tab.
     */
    private void drawTabs(GuiGraphics graphics, int left, int top) {
        drawTab(graphics, left + 10, top + 42, 62, 22, Tab.STORAGE, "\u0421\u043a\u043b\u0430\u0434");
        drawTab(graphics, left + 78, top + 42, 58, 22, Tab.LISTINGS, "\u041b\u043e\u0442\u044b");
        drawTab(graphics, left + 142, top + 42, 70, 22, Tab.STATS, "\u0421\u0442\u0430\u0442");
        drawTab(graphics, left + 218, top + 42, 72, 22, Tab.ACCESS, "\u0414\u043e\u0441\u0442\u0443\u043f");
    }

    private void drawStatusStrip(GuiGraphics graphics, int left, int top) {
        // The first card's stripe is green when storage is connected and red otherwise. The other
        // two cards show the server's active listing and sales counts.
        drawMiniStatus(graphics, left + 10, top + 68, storageConnected ? "\u0421\u043a\u043b\u0430\u0434 OK" : "\u041d\u0435\u0442 \u0441\u043a\u043b\u0430\u0434\u0430", storageConnected ? 0xFF22C55E : 0xFFEF4444);
        drawMiniStatus(graphics, left + 102, top + 68, "\u041b\u043e\u0442\u044b " + activeListings, 0xFF60A5FA);
        drawMiniStatus(graphics, left + 194, top + 68, "\u041f\u0440\u043e\u0434. " + totalSales, 0xFFFBBF24);
        // The shop name sits just below the blue header bar and is cut to 26 characters by trim.
        if (!shopName.isBlank()) {
            graphics.drawString(font, trim(shopName, 26), left + 12, top + 35, 0xFFDBEAFE, false);
        }
    }

    /**
     * Draws an 84 by 16 card with a 3-pixel coloured stripe on the left. The label is cut to 12
     * characters so it fits.
     */
    private void drawMiniStatus(GuiGraphics graphics, int x, int y, String label, int color) {
        graphics.fill(x, y, x + 84, y + 16, 0xFF18202A);
        graphics.fill(x, y, x + 3, y + 16, color);
        graphics.drawString(font, trim(label, 12), x + 8, y + 5, 0xFFE5E7EB, false);
    }

    /**
     * The selected tab uses a light fill with dark text, and the others use a dark fill with light
     * text.
     */
    private void drawTab(GuiGraphics graphics, int x, int y, int w, int h, Tab target, String label) {
        boolean selected = tab == target;
        graphics.fill(x, y, x + w, y + h, selected ? 0xFFEEF2F7 : 0xFF18202A);
        graphics.drawCenteredString(font, label, x + w / 2, y + 7, selected ? 0xFF111827 : 0xFFE5E7EB);
    }

    /**
     * Shows up to 5 item rows on a 28-pixel stride, each 24 pixels high. For example, with scroll
     * 2, item 4 is drawn at top + 104 + 2 * 28 = top + 160. The last row ends at top + 240, above
     * the form at top + 252.
     */
    private void drawStorageTab(GuiGraphics graphics, int left, int top, int mouseX, int mouseY) {
        graphics.drawString(font, Component.translatable("screen.mobilemarket.storage_items"), left + 12, top + 88, 0xFFE5E7EB, false);
        int y = top + 104;
        for (int i = scroll; i < Math.min(items.size(), scroll + 5); i++) {
            StorageItemView item = items.get(i);
            // The same row formula is used in itemIndexAt, so drawing and clicking agree.
            int rowY = y + (i - scroll) * 28;
            boolean selected = i == selectedIndex;
            boolean hover = inside(mouseX, mouseY, left + 12, rowY, 276, 24);
            graphics.fill(left + 12, rowY, left + 288, rowY + 24, selected ? 0xFF1F64D8 : (hover ? 0xFF263241 : 0xFF18202A));
            renderItemIcon(graphics, item.itemId(), left + 16, rowY + 4);
            graphics.drawString(font, trim(item.itemId(), 30), left + 40, rowY + 5, 0xFFE5E7EB, false);
            graphics.drawString(font, "x" + item.count(), left + 238, rowY + 5, 0xFF9CA3AF, false);
        }
        if (items.isEmpty()) {
            graphics.drawCenteredString(font, Component.translatable("screen.mobilemarket.storage_empty"), left + PANEL_WIDTH / 2, top + 150, 0xFF9CA3AF);
        }
        drawStorageForm(graphics, left, top);
    }

    /**
     * Shows up to 4 listing rows on a 42-pixel stride, each 38 pixels high. The last row ends at
     * top + 268, just above the edit form at top + 270.
     */
    private void drawListingsTab(GuiGraphics graphics, int left, int top, int mouseX, int mouseY) {
        graphics.drawString(font, Component.translatable("screen.mobilemarket.your_listings"), left + 12, top + 88, 0xFFE5E7EB, false);
        int y = top + 104;
        for (int i = listingScroll; i < Math.min(listings.size(), listingScroll + 4); i++) {
            MarketListingView listing = listings.get(i);
            int rowY = y + (i - listingScroll) * 42;
            boolean selected = i == selectedListingIndex;
            boolean hover = inside(mouseX, mouseY, left + 12, rowY, 276, 38);
            graphics.fill(left + 12, rowY, left + 288, rowY + 38, selected ? 0xFF1F64D8 : (hover ? 0xFF263241 : 0xFF18202A));
            renderItemIcon(graphics, listing.itemId(), left + 18, rowY + 11);
            graphics.drawString(font, "#" + listing.id() + " " + trim(listing.itemId(), 25), left + 42, rowY + 5, 0xFFE5E7EB, false);
            graphics.drawString(font, "x" + listing.count() + " = " + listing.price() + "e", left + 42, rowY + 17, 0xFF9CA3AF, false);
            graphics.drawString(font, Component.translatable("screen.mobilemarket.lots_left", listing.availableLots()), left + 182, rowY + 17, 0xFF93C5FD, false);
            // Only the selected row shows the listing's stat line. The other rows show a fixed
            // hint string in a muted colour.
            if (selected) {
                graphics.drawString(font, trim(listing.statLine(), 42), left + 42, rowY + 29, 0xFFCBD5E1, false);
            } else {
                graphics.drawString(font, "\u041d\u0430\u0436\u043c\u0438 \u0434\u043b\u044f \u0441\u0442\u0430\u0442\u0438\u0441\u0442\u0438\u043a\u0438", left + 42, rowY + 29, 0xFF64748B, false);
            }
        }
        if (listings.isEmpty()) {
            graphics.drawCenteredString(font, Component.translatable("screen.mobilemarket.empty"), left + PANEL_WIDTH / 2, top + 150, 0xFF9CA3AF);
        }
        drawListingEditForm(graphics, left, top);
    }

    /**
     * Draws the metric cards from the lines before the first blank stat line, then the section
     * lines below them from top + 198, starting at statsScroll.
     */
    private void drawStatsTab(GuiGraphics graphics, int left, int top) {
        graphics.drawString(font, "\u0421\u0442\u0430\u0442\u0438\u0441\u0442\u0438\u043a\u0430 \u043f\u0440\u043e\u0434\u0430\u0436", left + 12, top + 88, 0xFFE5E7EB, false);
        List<String> metricLines = metricLines();
        // At most 6 metric cards in two columns. The column is i % 2 with a 138 px stride and
        // the row is i / 2 with a 30 px stride. For example, card 3 lands at x + 138, y + 30.
        int metricVisible = Math.min(metricLines.size(), 6);
        for (int i = 0; i < metricVisible; i++) {
            int x = left + 12 + (i % 2) * 138;
            int y = top + 104 + (i / 2) * 30;
            drawMetricCard(graphics, x, y, 126, 28, metricLines.get(i));
        }

        int y = top + 198;
        List<String> sectionLines = sectionLines();
        for (int i = statsScroll; i < sectionLines.size(); i++) {
            String line = sectionLines.get(i);
            // Drawing stops once the next line would start below top + 248, which keeps the text
            // above the password form at top + 258.
            if (y > top + 248) {
                break;
            }
            if (line.isBlank()) {
                y += 4;
                continue;
            }
            // Exactly these three strings are styled as headers. They get a blue colour, slightly
            // less width, and a 14-pixel step instead of 12.
            boolean header = line.equals("\u041b\u0443\u0447\u0448\u0438\u0435 \u043f\u043e\u043a\u0443\u043f\u0430\u0442\u0435\u043b\u0438")
                    || line.equals("\u041b\u0443\u0447\u0448\u0438\u0435 \u0442\u043e\u0432\u0430\u0440\u044b")
                    || line.equals("\u041f\u043e\u0441\u043b\u0435\u0434\u043d\u0438\u0435 \u043f\u043e\u043a\u0443\u043f\u043a\u0438");
            graphics.drawString(font, trimToWidth(line, header ? 260 : 266), left + 14, y, header ? 0xFF93C5FD : 0xFFE5E7EB, false);
            y += header ? 14 : 12;
        }
        drawPasswordForm(graphics, left, top);
    }

    /**
     * Only the shop name field, the team toggle and the player list are sent by the OK button. The
     * password comes from the field on the stats tab.
     */
    private void drawAccessTab(GuiGraphics graphics, int left, int top) {
        graphics.drawString(font, "\u041c\u0430\u0433\u0430\u0437\u0438\u043d \u043a\u043e\u043c\u0430\u043d\u0434\u044b/\u0433\u043e\u0440\u043e\u0434\u0430", left + 12, top + 90, 0xFFE5E7EB, false);
        drawInput(graphics, left + 12, top + 106, 128, 20, shopNameValue, "\u041d\u0430\u0437\u0432\u0430\u043d\u0438\u0435", focus == Focus.SHOP_NAME);
        drawActionButton(graphics, left + 150, top + 106, 58, 20, teamMode ? "\u041a\u043e\u043c\u0430\u043d\u0434\u0430" : "\u041b\u0438\u0447\u043d\u044b\u0439", teamMode ? 0xFF16A34A : 0xFF64748B, 0.85F);
        drawActionButton(graphics, left + 218, top + 106, 56, 20, "OK", 0xFF1277FF, 1.0F);

        graphics.drawString(font, "\u0414\u043e\u0441\u0442\u0443\u043f \u0438\u0433\u0440\u043e\u043a\u0430\u043c", left + 12, top + 134, 0xFFE5E7EB, false);
        drawInput(graphics, left + 12, top + 150, 262, 20, accessPlayersValue, "Nick1, Nick2", focus == Focus.ACCESS_PLAYERS);
        graphics.drawString(font, "\u041b\u043e\u0433\u0438 \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0439", left + 12, top + 180, 0xFF93C5FD, false);
        int y = top + 196;
        // Shows up to 6 log lines from logsScroll on a 13-pixel stride. Long entries are cut to
        // 266 pixels with an ellipsis.
        for (int i = logsScroll; i < Math.min(logs.size(), logsScroll + 6); i++) {
            graphics.drawString(font, trimToWidth(logs.get(i), 266), left + 14, y, 0xFFE5E7EB, false);
            y += 13;
        }
        // When there are no logs, the loop does not run, so y is still top + 196 and the empty
        // note takes the first log line's place.
        if (logs.isEmpty()) {
            graphics.drawString(font, "\u041b\u043e\u0433\u043e\u0432 \u043f\u043e\u043a\u0430 \u043d\u0435\u0442", left + 14, y, 0xFF94A3B8, false);
        }
        graphics.drawString(font, "\u041f\u0430\u0440\u043e\u043b\u044c \u0432\u0432\u043e\u0434\u0438\u0442\u0441\u044f \u0432\u043e \u0432\u043a\u043b\u0430\u0434\u043a\u0435 \u0421\u0442\u0430\u0442.", left + 12, top + 286, 0xFF94A3B8, false);
    }

    /**
     * The storage creation form. Its input and button rectangles are repeated in
     * mouseClickedStorage.
     */
    private void drawStorageForm(GuiGraphics graphics, int left, int top) {
        graphics.fill(left + 10, top + 252, left + 290, top + 302, 0xFFEEF2F7);
        // The bounds check guards against a stale index. Without a valid selection, the form shows
        // a prompt to pick an item.
        String selected = selectedIndex >= 0 && selectedIndex < items.size()
                ? Component.translatable("screen.mobilemarket.selected_item", trim(items.get(selectedIndex).itemId(), 28)).getString()
                : Component.translatable("screen.mobilemarket.select_storage_item").getString();
        graphics.drawString(font, selected, left + 14, top + 258, 0xFF111827, false);
        drawInput(graphics, left + 14, top + 274, 74, 20, countValue, Component.translatable("screen.mobilemarket.count_short").getString(), focus == Focus.COUNT);
        drawInput(graphics, left + 96, top + 274, 74, 20, priceValue, Component.translatable("screen.mobilemarket.price_short").getString(), focus == Focus.PRICE);
        drawActionButton(graphics, left + 182, top + 274, 46, 20, "+", 0xFF1277FF, 1.35F);
    }

    /**
     * The listing edit form is shorter, with 16-pixel fields. Its rectangles are repeated in
     * mouseClickedListings.
     */
    private void drawListingEditForm(GuiGraphics graphics, int left, int top) {
        graphics.fill(left + 10, top + 270, left + 290, top + 306, 0xFFEEF2F7);
        String selected = selectedListingIndex >= 0 && selectedListingIndex < listings.size()
                ? Component.translatable("screen.mobilemarket.edit_listing", listings.get(selectedListingIndex).id()).getString()
                : Component.translatable("screen.mobilemarket.select_lot").getString();
        graphics.drawString(font, selected, left + 14, top + 276, 0xFF111827, false);
        drawInput(graphics, left + 14, top + 288, 66, 16, countValue, Component.translatable("screen.mobilemarket.count_short").getString(), focus == Focus.COUNT);
        drawInput(graphics, left + 88, top + 288, 66, 16, priceValue, Component.translatable("screen.mobilemarket.price_short").getString(), focus == Focus.PRICE);
        drawActionButton(graphics, left + 166, top + 288, 42, 16, "\u2713", 0xFF1277FF, 1.15F);
        // The delete button is red while a listing is selected and grey otherwise. Only the colour
        // changes, and clicks are still handled.
        drawActionButton(graphics, left + 216, top + 288, 42, 16, "x", selectedListingIndex >= 0 ? 0xFFB91C1C : 0xFF94A3B8, 1.15F);
    }

    /**
     * Splits the line at the first colon into a blue label and a value underneath. For example,
     * "Sales: 12" becomes label "Sales" and value "12". A line with no colon becomes the label and
     * leaves the value empty.
     */
    private void drawMetricCard(GuiGraphics graphics, int x, int y, int w, int h, String line) {
        String label = line;
        String value = "";
        int separator = line.indexOf(':');
        if (separator >= 0) {
            label = line.substring(0, separator);
            value = line.substring(separator + 1).trim();
        }
        graphics.fill(x, y, x + w, y + h, 0xFF18202A);
        graphics.fill(x, y, x + 3, y + h, 0xFF1277FF);
        graphics.drawString(font, trimToWidth(label, w - 16), x + 8, y + 5, 0xFF93C5FD, false);
        graphics.drawString(font, trimToWidth(value, w - 16), x + 8, y + 17, 0xFFE5E7EB, false);
    }

    /**
     * Both password fields show asterisks only. The status line reflects the server's passwordSet
     * flag, not the typed text.
     */
    private void drawPasswordForm(GuiGraphics graphics, int left, int top) {
        graphics.fill(left + 10, top + 258, left + 290, top + 306, 0xFFEEF2F7);
        graphics.drawString(font, passwordSet
                        ? "\u0417\u0430\u0449\u0438\u0442\u0430: \u0432\u043a\u043b\u044e\u0447\u0435\u043d\u0430"
                        : "\u0417\u0430\u0449\u0438\u0442\u0430: \u0432\u044b\u043a\u043b\u044e\u0447\u0435\u043d\u0430",
                left + 14, top + 262, 0xFF111827, false);
        drawInput(graphics, left + 14, top + 278, 78, 20, mask(passwordValue), "\u0422\u0435\u043a\u0443\u0449\u0438\u0439", focus == Focus.PASSWORD);
        drawInput(graphics, left + 100, top + 278, 92, 20, mask(newPasswordValue), "\u041d\u043e\u0432\u044b\u0439", focus == Focus.NEW_PASSWORD);
        drawActionButton(graphics, left + 202, top + 278, 44, 20, "\u2713", 0xFF1277FF, 1.15F);
    }

    /**
     * Collects lines up to the first blank one. For example, stats [A, B, "", H, x, "", y] gives
     * [A, B].
     */
    private List<String> metricLines() {
        List<String> lines = new ArrayList<>();
        for (String line : stats) {
            if (line.isBlank()) {
                break;
            }
            lines.add(line);
        }
        return lines;
    }

    /**
     * Collects every non-blank line after the first blank one, so later blanks are dropped. The
     * same example gives [H, x, y]. statsScroll indexes into this list.
     */
    private List<String> sectionLines() {
        List<String> lines = new ArrayList<>();
        boolean sections = false;
        for (String line : stats) {
            if (line.isBlank()) {
                sections = true;
                continue;
            }
            if (sections) {
                lines.add(line);
            }
        }
        return lines;
    }

    private void drawMessage(GuiGraphics graphics, int left, int top) {
        // The notice stays up for 4500 ms from messageAt. Every place that sets message also
        // resets messageAt so the timer restarts.
        if (!message.isBlank() && System.currentTimeMillis() - messageAt <= 4500L) {
            graphics.fill(left + 32, top + 92, left + 268, top + 178, 0xFFFDFEFF);
            graphics.fill(left + 32, top + 92, left + 268, top + 96, 0xFF1277FF);
            graphics.drawString(font, Component.translatable("screen.mobilemarket.notice"), left + 48, top + 108, 0xFF111827, false);
            // The text wraps at 190 pixels, and only the first 3 wrapped lines are drawn.
            List<FormattedCharSequence> lines = font.split(Component.literal(message), 190);
            int y = top + 126;
            for (int i = 0; i < Math.min(3, lines.size()); i++) {
                graphics.drawString(font, lines.get(i), left + 48, y, 0xFF4B5563, false);
                y += 12;
            }
            return;
        }
    }

    /**
     * Row hits are checked before the form, though the two never overlap. Picking an item sets the
     * count to its stack size kept between 1 and 64 and leaves the price alone. For example, 200
     * items gives 64 and 0 gives 1.
     */
    private boolean mouseClickedStorage(double mouseX, double mouseY, int left, int top) {
        int index = itemIndexAt(mouseX, mouseY, left, top);
        if (index >= 0) {
            selectedIndex = index;
            StorageItemView item = items.get(index);
            countValue = String.valueOf(Math.min(64, Math.max(1, item.count())));
            return true;
        }
        if (inside(mouseX, mouseY, left + 14, top + 274, 74, 20)) {
            focus = Focus.COUNT;
            return true;
        }
        if (inside(mouseX, mouseY, left + 96, top + 274, 74, 20)) {
            focus = Focus.PRICE;
            return true;
        }
        if (inside(mouseX, mouseY, left + 182, top + 274, 46, 20)) {
            createListing();
            return true;
        }
        return false;
    }

    /**
     * Picking a listing loads its count and price into the shared fields, so the edit form starts
     * from the current values.
     */
    private boolean mouseClickedListings(double mouseX, double mouseY, int left, int top) {
        int listingIndex = listingIndexAt(mouseX, mouseY, left, top);
        if (listingIndex >= 0) {
            selectedListingIndex = listingIndex;
            MarketListingView listing = listings.get(listingIndex);
            countValue = String.valueOf(listing.count());
            priceValue = String.valueOf(listing.price());
            return true;
        }
        if (inside(mouseX, mouseY, left + 14, top + 288, 66, 16)) {
            focus = Focus.COUNT;
            return true;
        }
        if (inside(mouseX, mouseY, left + 88, top + 288, 66, 16)) {
            focus = Focus.PRICE;
            return true;
        }
        if (inside(mouseX, mouseY, left + 166, top + 288, 42, 16)) {
            updateListing();
            return true;
        }
        if (inside(mouseX, mouseY, left + 216, top + 288, 42, 16)) {
            deleteListing();
            return true;
        }
        return false;
    }

    /**
     * Hit boxes match drawPasswordForm: current password field, new password field, then the
     * submit button.
     */
    private boolean mouseClickedStats(double mouseX, double mouseY, int left, int top) {
        if (inside(mouseX, mouseY, left + 14, top + 278, 78, 20)) {
            focus = Focus.PASSWORD;
            return true;
        }
        if (inside(mouseX, mouseY, left + 100, top + 278, 92, 20)) {
            focus = Focus.NEW_PASSWORD;
            return true;
        }
        if (inside(mouseX, mouseY, left + 202, top + 278, 44, 20)) {
            updatePassword();
            return true;
        }
        return false;
    }

    /**
     * The team toggle flips only the local flag. The server sees the change only when OK or Enter
     * sends the settings.
     */
    private boolean mouseClickedAccess(double mouseX, double mouseY, int left, int top) {
        if (inside(mouseX, mouseY, left + 12, top + 106, 128, 20)) {
            focus = Focus.SHOP_NAME;
            return true;
        }
        if (inside(mouseX, mouseY, left + 150, top + 106, 58, 20)) {
            teamMode = !teamMode;
            return true;
        }
        if (inside(mouseX, mouseY, left + 218, top + 106, 56, 20)) {
            updateSettings();
            return true;
        }
        if (inside(mouseX, mouseY, left + 12, top + 150, 262, 20)) {
            focus = Focus.ACCESS_PLAYERS;
            return true;
        }
        return false;
    }

    /**
     * Builds the request from the selected item id and the parsed count and price. Without a valid
     * selection, it shows a local notice instead of sending.
     */
    private void createListing() {
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            StorageItemView selected = items.get(selectedIndex);
            PacketDistributor.sendToServer(new CreateTerminalListingPayload(
                    terminalPos,
                    selected.itemId(),
                    readPositive(countValue, 1),
                    readPositive(priceValue, 1),
                    passwordValue
            ));
        } else {
            message = Component.translatable("mobilemarket.message.select_item").getString();
            messageAt = System.currentTimeMillis();
        }
    }

    private void updateListing() {
        if (selectedListingIndex >= 0 && selectedListingIndex < listings.size()) {
            MarketListingView listing = listings.get(selectedListingIndex);
            PacketDistributor.sendToServer(new UpdateTerminalListingPayload(
                    terminalPos,
                    listing.id(),
                    readPositive(countValue, 1),
                    readPositive(priceValue, 1),
                    passwordValue
            ));
        } else {
            message = Component.translatable("screen.mobilemarket.select_lot").getString();
            messageAt = System.currentTimeMillis();
        }
    }

    /**
     * With nothing selected, nothing is sent and no notice is shown, unlike updateListing.
     */
    private void deleteListing() {
        if (selectedListingIndex >= 0 && selectedListingIndex < listings.size()) {
            PacketDistributor.sendToServer(new DeleteTerminalListingPayload(
                    terminalPos,
                    listings.get(selectedListingIndex).id(),
                    passwordValue
            ));
        }
    }

    /**
     * Sends both the current and the new password text, then clears both fields whatever the
     * server replies.
     */
    private void updatePassword() {
        PacketDistributor.sendToServer(new UpdateTerminalPasswordPayload(terminalPos, passwordValue, newPasswordValue));
        passwordValue = "";
        newPasswordValue = "";
        focus = Focus.NONE;
    }

    /**
     * Sends the password field along with the settings but leaves it filled, unlike
     * updatePassword.
     */
    private void updateSettings() {
        PacketDistributor.sendToServer(new UpdateTerminalSettingsPayload(
                terminalPos,
                passwordValue,
                accessPlayersValue,
                shopNameValue,
                teamMode
        ));
        focus = Focus.NONE;
    }

    private void renderItemIcon(GuiGraphics graphics, String itemId, int x, int y) {
        // ResourceLocation.parse rejects malformed ids by throwing. Ids that resolve to air draw
        // no icon.
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemId));
        ItemStack stack = item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
        if (!stack.isEmpty()) {
            graphics.renderItem(stack, x, y);
        }
    }

    /**
     * Mirrors the row geometry of drawStorageTab and returns the absolute list index under the
     * mouse, or -1.
     */
    private int itemIndexAt(double mouseX, double mouseY, int left, int top) {
        int y = top + 104;
        for (int i = scroll; i < Math.min(items.size(), scroll + 5); i++) {
            int rowY = y + (i - scroll) * 28;
            if (inside(mouseX, mouseY, left + 12, rowY, 276, 24)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Mirrors the row geometry of drawListingsTab and returns the absolute listing index under the
     * mouse, or -1.
     */
    private int listingIndexAt(double mouseX, double mouseY, int left, int top) {
        int y = top + 104;
        for (int i = listingScroll; i < Math.min(listings.size(), listingScroll + 4); i++) {
            int rowY = y + (i - listingScroll) * 42;
            if (inside(mouseX, mouseY, left + 12, rowY, 276, 38)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns null when no tab is hit, and mouseClicked then goes on to the tab body.
     */
    private Tab tabAt(double mouseX, double mouseY, int left, int top) {
        if (inside(mouseX, mouseY, left + 10, top + 42, 62, 22)) return Tab.STORAGE;
        if (inside(mouseX, mouseY, left + 78, top + 42, 58, 22)) return Tab.LISTINGS;
        if (inside(mouseX, mouseY, left + 142, top + 42, 70, 22)) return Tab.STATS;
        if (inside(mouseX, mouseY, left + 218, top + 42, 72, 22)) return Tab.ACCESS;
        return null;
    }

    /**
     * A 2-pixel underline turns blue when the field is focused. The placeholder shows in grey
     * while the value is empty.
     */
    private void drawInput(GuiGraphics graphics, int x, int y, int w, int h, String value, String placeholder, boolean focused) {
        graphics.fill(x, y, x + w, y + h, 0xFFFFFFFF);
        graphics.fill(x, y + h - 2, x + w, y + h, focused ? 0xFF1277FF : 0xFFD0D8E3);
        // The vertical text offset is (h - 8) / 2 but at least 4. For example, h = 20 gives 6 and
        // h = 16 gives 4.
        graphics.drawString(font, value.isEmpty() ? placeholder : value, x + 5, y + Math.max(4, (h - 8) / 2), value.isEmpty() ? 0xFF8A94A3 : 0xFF111827, false);
    }

    private void drawActionButton(GuiGraphics graphics, int x, int y, int w, int h, String label, int color, float scale) {
        graphics.fill(x, y, x + w, y + h, color);
        graphics.fill(x, y, x + w, y + 1, 0x66FFFFFF);
        drawScaledCenteredString(graphics, label, x + w / 2, y + h / 2, 0xFFFFFFFF, scale);
    }

    /**
     * Coordinates are divided by the scale because the pose matrix multiplies them back. For
     * example, a centre at x = 273 with scale 1.65 is drawn from about 165.5 minus half the text
     * width.
     */
    private void drawScaledCenteredString(GuiGraphics graphics, String text, int centerX, int centerY, int color, float scale) {
        graphics.pose().pushPose();
        graphics.pose().scale(scale, scale, 1.0F);
        int x = Math.round(centerX / scale - font.width(text) / 2.0F);
        // Moving up 4 scaled units, about half a text line, centres the glyphs vertically on
        // centerY.
        int y = Math.round(centerY / scale - 4.0F);
        graphics.drawString(font, text, x, y, color, false);
        // Popping restores the pose so later drawing is not scaled.
        graphics.pose().popPose();
    }

    /**
     * Integer division centres the panel. On a screen narrower than 300 pixels the result is
     * negative and the panel is clipped.
     */
    private int left() {
        return (width - PANEL_WIDTH) / 2;
    }

    private int top() {
        return (height - PANEL_HEIGHT) / 2;
    }

    /**
     * The rectangle is half-open, so a point on the right or bottom edge is outside. Adjacent
     * boxes therefore never both match.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    /**
     * Parses the text and raises it to at least 1. Text that cannot be parsed, such as empty text
     * or a number too big for an int, returns the fallback.
     */
    private static int readPositive(String value, int fallback) {
        try {
            return Math.max(1, Integer.parseInt(value));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Cuts by character count and keeps room for the ellipsis. For example, 30 characters with a
     * limit of 26 gives the first 23 plus "...".
     */
    private static String trim(String value, int maxLength) {
        if (value.length() <= maxLength) {
            return value;
        }
        return value.substring(0, Math.max(0, maxLength - 3)) + "...";
    }

    /**
     * Replaces every character with an asterisk so the length shows but the text does not.
     */
    private static String mask(String value) {
        return value.isEmpty() ? "" : "*".repeat(value.length());
    }

    /**
     * Adds characters one at a time while the ellipsis width stays reserved. It stops at the first
     * character that would pass maxWidth, then appends "...".
     */
    private String trimToWidth(String value, int maxWidth) {
        if (font.width(value) <= maxWidth) {
            return value;
        }
        String ellipsis = "...";
        int width = font.width(ellipsis);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            String next = String.valueOf(value.charAt(i));
            int nextWidth = font.width(next);
            if (width + nextWidth > maxWidth) {
                break;
            }
            builder.append(next);
            width += nextWidth;
        }
        return builder + ellipsis;
    }

    /**
     * Which body render draws and which click handler and Enter action apply.
     */
    private enum Tab {
        STORAGE,
        LISTINGS,
        STATS,
        ACCESS
    }

    /**
     * Which text field receives typed characters and Backspace. NONE lets Enter submit the current
     * tab's form.
     */
    private enum Focus {
        NONE,
        COUNT,
        PRICE,
        PASSWORD,
        NEW_PASSWORD,
        ACCESS_PLAYERS,
        SHOP_NAME
    }
}

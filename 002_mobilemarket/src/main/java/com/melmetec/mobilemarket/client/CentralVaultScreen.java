/*
 * Client screen for configuring the central vault block at one position: it draws one of three
 * tabs (settings, stats, taxes), handles clicks, wheel scrolling and typing, and sends edits to
 * the server. Server data arrives through receiveContents, which either refreshes the open screen
 * through apply or opens a new one; apply replaces the trade, stats and tax lists and clamps the
 * selection and scroll offsets. Text fields are plain strings chosen by the Focus value, and
 * charTyped and keyPressed edit them only through valueOfFocus and setValueOfFocus. save and
 * adjustReserve parse those strings with fallback defaults and send a payload, while the lists
 * themselves change only when a new CentralVaultPayload is applied.
 */
package com.melmetec.mobilemarket.client;

import com.melmetec.mobilemarket.market.BankTradeView;
import com.melmetec.mobilemarket.network.CentralVaultItemPayload;
import com.melmetec.mobilemarket.network.CentralVaultPayload;
import com.melmetec.mobilemarket.network.UpdateCentralVaultPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public class CentralVaultScreen extends Screen {
    /**
     * Chooses which text field receives typed characters and backspace; NONE lets keys fall
     * through to the superclass.
     */
    private enum Focus {
        NONE,
        ALLOWED,
        ITEM,
        PRICE,
        MIN,
        MAX,
        TARGET,
        DEPOSIT_LIMIT,
        WITHDRAW_LIMIT,
        TREASURY,
        TAX,
        MANUAL_COUNT
    }
    /**
     * Selects the panel that render draws and whether clicks reach the settings controls.
     */
    private enum Tab { SETTINGS, STATS, TAXES }

    /**
     * Block position attached to every payload this screen sends.
     */
    private final BlockPos pos;
    /**
     * Resource rows from the last applied payload; the settings tab shows two of them at a time.
     */
    private final List<BankTradeView> trades = new ArrayList<>();
    private final List<String> stats = new ArrayList<>();
    private final List<String> taxStats = new ArrayList<>();
    /**
     * Field values are kept as raw typed text and parsed only when sent; apply overwrites
     * allowedPlayer and marketTaxPercent, while the other fields keep their typed text across
     * refreshes.
     */
    private String allowedPlayer = "";
    private String itemId = "minecraft:emerald";
    private String basePrice = "1";
    private String minCoefficient = "50";
    private String maxCoefficient = "200";
    private String targetReserve = "256";
    private String dailyDepositLimit = "256";
    private String dailyWithdrawLimit = "64";
    private String treasuryDelta = "0";
    private String marketTaxPercent = "0";
    private String manualCount = "1";
    private String message = "";
    /**
     * Display only; the treasury is changed by sending treasuryDelta, never by editing this value.
     */
    private double treasury;
    private boolean enabled = true;
    private Tab tab = Tab.SETTINGS;
    private Focus focus = Focus.NONE;
    /**
     * Index into trades of the highlighted row, also the row last copied into the fields by a
     * click.
     */
    private int selected;
    /**
     * Index of the first visible trade row; the two offsets below do the same for the stats and
     * tax lines.
     */
    private int resourceScroll;
    private int statsScroll;

    private int taxScroll;

    public CentralVaultScreen(CentralVaultPayload payload) {
        super(Component.translatable("screen.mobilemarket.central_vault"));
        this.pos = payload.pos();
        apply(payload);
    }

    /**
     * Reusing an open screen keeps the tab, focus, scroll and typed field text; otherwise a fresh
     * screen starts from the default field values.
     */
    public static void receiveContents(CentralVaultPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen instanceof CentralVaultScreen screen) {
            screen.apply(payload);
            return;
        }
        minecraft.setScreen(new CentralVaultScreen(payload));
    }

    private void apply(CentralVaultPayload payload) {
        trades.clear();
        trades.addAll(payload.trades());
        stats.clear();
        stats.addAll(payload.stats());
        taxStats.clear();
        taxStats.addAll(payload.taxStats());
        allowedPlayer = payload.allowedPlayer();
        treasury = payload.treasury();
        marketTaxPercent = String.valueOf(payload.marketTaxPercent());
        message = payload.message();
        // Keeps selected inside the new list, for example 5 with three trades becomes 2, and an
        // empty list gives 0.
        if (selected >= trades.size()) selected = Math.max(0, trades.size() - 1);
        // Caps each offset so the visible window stays full: five trades allow at most 3, one
        // trade allows only 0, and the text lists use a window of 17 lines.
        resourceScroll = Math.max(0, Math.min(Math.max(0, trades.size() - 2), resourceScroll));
        statsScroll = Math.max(0, Math.min(Math.max(0, stats.size() - 17), statsScroll));
        taxScroll = Math.max(0, Math.min(Math.max(0, taxStats.size() - 17), taxScroll));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        // Centers a 400 by 314 panel; mouseClicked repeats this arithmetic, so both must change
        // together.
        int left = (width - 400) / 2;
        int top = (height - 314) / 2;
        graphics.fill(left, top, left + 400, top + 314, 0xFF101722);
        graphics.fill(left, top, left + 400, top + 34, 0xFF334155);
        graphics.drawString(font, "Центральное хранилище", left + 14, top + 13, 0xFFFFFFFF, false);
        graphics.drawString(font, "Казна: " + formatMoney(treasury), left + 276, top + 13, 0xFFFFFFFF, false);

        drawTab(graphics, left + 14, top + 44, 114, "Настройка", tab == Tab.SETTINGS);
        drawTab(graphics, left + 136, top + 44, 114, "Статистика", tab == Tab.STATS);
        drawTab(graphics, left + 258, top + 44, 114, "Налоги", tab == Tab.TAXES);
        if (tab == Tab.SETTINGS) drawSettings(graphics, left, top);
        else if (tab == Tab.STATS) drawStats(graphics, left, top);
        else drawTaxes(graphics, left, top);

        // Long messages are cut to 45 characters plus an ellipsis so they end before the page
        // indicator.
        if (!message.isBlank()) graphics.drawString(font, trim(message, 48), left + 112, top + 294, 0xFFFBBF24, false);
    }

    private void drawSettings(GuiGraphics graphics, int left, int top) {
        graphics.drawString(font, "Доступ игроку", left + 14, top + 76, 0xFFE5E7EB, false);
        drawInput(graphics, left + 14, top + 90, 132, 20, allowedPlayer, Focus.ALLOWED);
        graphics.drawString(font, "Предмет для добавления/правки", left + 158, top + 76, 0xFFE5E7EB, false);
        drawInput(graphics, left + 158, top + 90, 228, 20, itemId, Focus.ITEM);
        graphics.drawString(font, "Цена", left + 14, top + 118, 0xFFE5E7EB, false);
        drawInput(graphics, left + 14, top + 132, 58, 20, basePrice, Focus.PRICE);
        graphics.drawString(font, "Мин %", left + 82, top + 118, 0xFFE5E7EB, false);
        drawInput(graphics, left + 82, top + 132, 58, 20, minCoefficient, Focus.MIN);
        graphics.drawString(font, "Макс %", left + 150, top + 118, 0xFFE5E7EB, false);
        drawInput(graphics, left + 150, top + 132, 58, 20, maxCoefficient, Focus.MAX);
        graphics.drawString(font, "Цель", left + 218, top + 118, 0xFFE5E7EB, false);
        drawInput(graphics, left + 218, top + 132, 58, 20, targetReserve, Focus.TARGET);
        // Shows the local enabled flag that will be sent, which matches a trade only after its row
        // is clicked.
        drawButton(graphics, left + 288, top + 132, 46, 20, enabled ? "Вкл" : "Выкл", enabled ? 0xFF16A34A : 0xFF64748B);
        drawButton(graphics, left + 342, top + 132, 44, 20, "+", 0xFF2563EB);

        graphics.drawString(font, "Лимит сдачи", left + 14, top + 158, 0xFFE5E7EB, false);
        drawInput(graphics, left + 14, top + 172, 82, 20, dailyDepositLimit, Focus.DEPOSIT_LIMIT);
        graphics.drawString(font, "Лимит снятия", left + 108, top + 158, 0xFFE5E7EB, false);
        drawInput(graphics, left + 108, top + 172, 82, 20, dailyWithdrawLimit, Focus.WITHDRAW_LIMIT);
        graphics.drawString(font, "+/- казна", left + 202, top + 158, 0xFFE5E7EB, false);
        drawInput(graphics, left + 202, top + 172, 60, 20, treasuryDelta, Focus.TREASURY);
        graphics.drawString(font, "Налог %", left + 270, top + 158, 0xFFE5E7EB, false);
        drawInput(graphics, left + 270, top + 172, 48, 20, marketTaxPercent, Focus.TAX);
        drawButton(graphics, left + 326, top + 172, 60, 20, "OK", 0xFF2563EB);

        graphics.drawString(font, "Ручной резерв", left + 14, top + 198, 0xFFE5E7EB, false);
        drawInput(graphics, left + 14, top + 212, 64, 20, manualCount, Focus.MANUAL_COUNT);
        drawButton(graphics, left + 88, top + 212, 88, 20, "Положить", 0xFF16A34A);
        drawButton(graphics, left + 184, top + 212, 88, 20, "Выдать", 0xFFB91C1C);
        drawButton(graphics, left + 282, top + 212, 104, 20, "Удалить ресурс", 0xFF7F1D1D);

        // Rows are 30 high with a 34 step from top + 242; mouseClicked hit-tests the same geometry
        // and the same count of two.
        int y = top + 242;
        int visibleResources = 2;
        for (int i = resourceScroll; i < Math.min(trades.size(), resourceScroll + visibleResources); i++) {
            BankTradeView trade = trades.get(i);
            boolean active = selected == i;
            graphics.fill(left + 14, y, left + 386, y + 30, active ? 0xFF243244 : 0xFF17202C);
            graphics.drawString(font, trim(trade.itemId(), 30), left + 22, y + 5, 0xFFE5E7EB, false);
            // Base price, current price and coefficient percent, in green when the trade is
            // enabled.
            graphics.drawString(font, trade.basePrice() + " -> " + trade.price() + " (" + trade.coefficient() + "%)", left + 218, y + 5, trade.enabled() ? 0xFF86EFAC : 0xFF94A3B8, false);
            graphics.drawString(font, "резерв " + trade.reserve() + "/" + trade.targetReserve() + ", день " + trade.depositedToday() + "/" + trade.withdrawnToday(), left + 22, y + 18, 0xFF94A3B8, false);
            y += 34;
        }
        // The indicator appears only past two trades; with offset 1 and five trades it reads
        // 2-3/5.
        if (trades.size() > visibleResources) {
            graphics.drawString(font, (resourceScroll + 1) + "-" + Math.min(trades.size(), resourceScroll + visibleResources) + "/" + trades.size(), left + 322, top + 294, 0xFF94A3B8, false);
        }
    }

    private void drawStats(GuiGraphics graphics, int left, int top) {
        int y = top + 76;
        int visibleLines = 17;
        for (int i = statsScroll; i < Math.min(stats.size(), statsScroll + visibleLines); i++) {
            String line = stats.get(i);
            // Three fixed header lines are tinted blue; blank lines are spacers that draw nothing
            // and advance 6 pixels instead of 12.
            int color = line.isBlank() ? 0xFF94A3B8 : line.equals("Дефицит") || line.equals("Переполнено") || line.equals("Последние операции") ? 0xFF93C5FD : 0xFFE5E7EB;
            if (!line.isBlank()) graphics.drawString(font, trim(line, 54), left + 18, y, color, false);
            y += line.isBlank() ? 6 : 12;
        }
        if (stats.size() > visibleLines) {
            graphics.drawString(font, (statsScroll + 1) + "-" + Math.min(stats.size(), statsScroll + visibleLines) + "/" + stats.size(), left + 330, top + 294, 0xFF94A3B8, false);
        }
    }

    private void drawTaxes(GuiGraphics graphics, int left, int top) {
        int y = top + 76;
        int visibleLines = 17;
        for (int i = taxScroll; i < Math.min(taxStats.size(), taxScroll + visibleLines); i++) {
            String line = taxStats.get(i);
            // Same layout as the stats tab, with one fixed header line tinted blue.
            int color = line.isBlank() ? 0xFF94A3B8 : line.equals("Последние налоги") ? 0xFF93C5FD : 0xFFE5E7EB;
            if (!line.isBlank()) graphics.drawString(font, trim(line, 54), left + 18, y, color, false);
            y += line.isBlank() ? 6 : 12;
        }
        if (taxStats.size() > visibleLines) {
            graphics.drawString(font, (taxScroll + 1) + "-" + Math.min(taxStats.size(), taxScroll + visibleLines) + "/" + taxStats.size(), left + 330, top + 294, 0xFF94A3B8, false);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int left = (width - 400) / 2;
        int top = (height - 314) / 2;
        // Clearing focus first means a click outside every field leaves no field focused.
        focus = Focus.NONE;
        if (inside(mouseX, mouseY, left + 14, top + 44, 114, 20)) { tab = Tab.SETTINGS; return true; }
        if (inside(mouseX, mouseY, left + 136, top + 44, 114, 20)) { tab = Tab.STATS; return true; }
        if (inside(mouseX, mouseY, left + 258, top + 44, 114, 20)) { tab = Tab.TAXES; return true; }
        // The stats and tax tabs have no controls of their own below the tab headers.
        if (tab == Tab.STATS || tab == Tab.TAXES) return super.mouseClicked(mouseX, mouseY, button);

        // Field hits only set focus and keep going; the rectangles do not overlap, so later checks
        // cannot match the same click.
        if (inside(mouseX, mouseY, left + 14, top + 90, 132, 20)) focus = Focus.ALLOWED;
        if (inside(mouseX, mouseY, left + 158, top + 90, 228, 20)) focus = Focus.ITEM;
        if (inside(mouseX, mouseY, left + 14, top + 132, 58, 20)) focus = Focus.PRICE;
        if (inside(mouseX, mouseY, left + 82, top + 132, 58, 20)) focus = Focus.MIN;
        if (inside(mouseX, mouseY, left + 150, top + 132, 58, 20)) focus = Focus.MAX;
        if (inside(mouseX, mouseY, left + 218, top + 132, 58, 20)) focus = Focus.TARGET;
        if (inside(mouseX, mouseY, left + 288, top + 132, 46, 20)) { enabled = !enabled; return true; }
        // The + button and the OK button both send the same full update built from every field.
        if (inside(mouseX, mouseY, left + 342, top + 132, 44, 20)) { save(false); return true; }
        if (inside(mouseX, mouseY, left + 14, top + 172, 82, 20)) focus = Focus.DEPOSIT_LIMIT;
        if (inside(mouseX, mouseY, left + 108, top + 172, 82, 20)) focus = Focus.WITHDRAW_LIMIT;
        if (inside(mouseX, mouseY, left + 202, top + 172, 60, 20)) focus = Focus.TREASURY;
        if (inside(mouseX, mouseY, left + 270, top + 172, 48, 20)) focus = Focus.TAX;
        if (inside(mouseX, mouseY, left + 326, top + 172, 60, 20)) { save(false); return true; }
        if (inside(mouseX, mouseY, left + 14, top + 212, 64, 20)) focus = Focus.MANUAL_COUNT;
        if (inside(mouseX, mouseY, left + 88, top + 212, 88, 20)) { adjustReserve(false); return true; }
        if (inside(mouseX, mouseY, left + 184, top + 212, 88, 20)) { adjustReserve(true); return true; }
        // Removal sends the full update with the remove flag set, naming the resource by the item
        // field.
        if (inside(mouseX, mouseY, left + 282, top + 212, 104, 20)) { save(true); return true; }

        int y = top + 242;
        // Rows are 372 wide, from left + 14 to left + 386, matching the fills in drawSettings.
        for (int i = resourceScroll; i < Math.min(trades.size(), resourceScroll + 2); i++) {
            if (inside(mouseX, mouseY, left + 14, y, 372, 30)) {
                selected = i;
                // Copies the trade into the item, price, coefficient, reserve, limit and enabled
                // fields; the player, treasury, tax and manual count fields stay as typed.
                selectTrade(trades.get(i));
                return true;
            }
            y += 34;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Wheel up (positive scrollY) lowers the offset by one, for example scrollY 1.0 gives -1;
        // only the active tab's offset moves.
        int direction = -(int) Math.signum(scrollY);
        if (tab == Tab.STATS) {
            int maxScroll = Math.max(0, stats.size() - 17);
            statsScroll = Math.max(0, Math.min(maxScroll, statsScroll + direction));
            return true;
        }
        if (tab == Tab.TAXES) {
            int maxScroll = Math.max(0, taxStats.size() - 17);
            taxScroll = Math.max(0, Math.min(maxScroll, taxScroll + direction));
            return true;
        }
        int maxScroll = Math.max(0, trades.size() - 2);
        resourceScroll = Math.max(0, Math.min(maxScroll, resourceScroll + direction));
        return true;
    }

    private void selectTrade(BankTradeView trade) {
        itemId = trade.itemId();
        basePrice = String.valueOf(trade.basePrice());
        minCoefficient = String.valueOf(trade.minCoefficient());
        maxCoefficient = String.valueOf(trade.maxCoefficient());
        targetReserve = String.valueOf(trade.targetReserve());
        dailyDepositLimit = String.valueOf(trade.dailyDepositLimit());
        dailyWithdrawLimit = String.valueOf(trade.dailyWithdrawLimit());
        enabled = trade.enabled();
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Codes below 32 are control characters and never enter a field.
        if (focus != Focus.NONE && codePoint >= 32) {
            // Numeric fields take digits only, so no minus sign or decimal point can be typed
            // there.
            if ((focus == Focus.PRICE || focus == Focus.MIN || focus == Focus.MAX || focus == Focus.TARGET
                || focus == Focus.DEPOSIT_LIMIT || focus == Focus.WITHDRAW_LIMIT || focus == Focus.MANUAL_COUNT
                || focus == Focus.TAX) && !Character.isDigit(codePoint)) return super.charTyped(codePoint, modifiers);
            // The treasury delta accepts digits and a single leading minus sign
            if (focus == Focus.TREASURY && !Character.isDigit(codePoint) && !(codePoint == '-' && treasuryDelta.isEmpty())) {
                return super.charTyped(codePoint, modifiers);
            }
            // Appends and then caps, so a full field silently drops further characters.
            setValueOfFocus(valueOfFocus() + codePoint);
            return true;
        }
        return super.charTyped(codePoint, modifiers);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Backspace is consumed while a field is focused even when it is empty; other keys such as
        // Escape still reach the superclass.
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE && focus != Focus.NONE) {
            String value = valueOfFocus();
            if (!value.isEmpty()) setValueOfFocus(value.substring(0, value.length() - 1));
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Unparsable text falls back to the default shown, for example an empty price sends 1 and a
     * lone minus in the treasury field sends 0.
     */
    private void save(boolean remove) {
        PacketDistributor.sendToServer(new UpdateCentralVaultPayload(pos, allowedPlayer, itemId,
            read(basePrice, 1), read(minCoefficient, 50), read(maxCoefficient, 200), read(targetReserve, 256),
            read(dailyDepositLimit, 256), read(dailyWithdrawLimit, 64), read(treasuryDelta, 0),
            read(marketTaxPercent, 0), enabled, remove));
        // Resetting the delta keeps a later save, such as a price change, from sending the same
        // treasury change again.
        treasuryDelta = "0";
    }

    /**
     * Uses the item field rather than the selected row, and an empty count sends 1.
     */
    private void adjustReserve(boolean withdraw) {
        PacketDistributor.sendToServer(new CentralVaultItemPayload(pos, itemId, read(manualCount, 1), withdraw));
    }

    private String valueOfFocus() {
        return switch (focus) {
            case NONE -> "";
            case ALLOWED -> allowedPlayer;
            case ITEM -> itemId;
            case PRICE -> basePrice;
            case MIN -> minCoefficient;
            case MAX -> maxCoefficient;
            case TARGET -> targetReserve;
            case DEPOSIT_LIMIT -> dailyDepositLimit;
            case WITHDRAW_LIMIT -> dailyWithdrawLimit;
            case TREASURY -> treasuryDelta;
            case TAX -> marketTaxPercent;
            case MANUAL_COUNT -> manualCount;
        };
    }

    /**
     * Caps of at most 9 digits keep parsed values within int range; the 10-character treasury
     * field can still overflow, which read turns into 0.
     */
    private void setValueOfFocus(String value) {
        switch (focus) {
            case ALLOWED -> allowedPlayer = cap(value, 32);
            case ITEM -> itemId = cap(value, 64);
            case PRICE -> basePrice = cap(value, 9);
            case MIN -> minCoefficient = cap(value, 4);
            case MAX -> maxCoefficient = cap(value, 4);
            case TARGET -> targetReserve = cap(value, 9);
            case DEPOSIT_LIMIT -> dailyDepositLimit = cap(value, 9);
            case WITHDRAW_LIMIT -> dailyWithdrawLimit = cap(value, 9);
            case TREASURY -> treasuryDelta = cap(value, 10);
            case TAX -> marketTaxPercent = cap(value, 3);
            case MANUAL_COUNT -> manualCount = cap(value, 9);
            default -> {
            }
        }
    }

    private void drawTab(GuiGraphics graphics, int x, int y, int w, String label, boolean selected) {
        graphics.fill(x, y, x + w, y + 20, selected ? 0xFFE5E7EB : 0xFF17202C);
        graphics.drawCenteredString(font, label, x + w / 2, y + 6, selected ? 0xFF111827 : 0xFFE5E7EB);
    }

    /**
     * Shows up to w / 6 characters, at least 4; a 58 wide field shows 9, so longer text becomes 6
     * characters plus an ellipsis.
     */
    private void drawInput(GuiGraphics graphics, int x, int y, int w, int h, String value, Focus inputFocus) {
        graphics.fill(x, y, x + w, y + h, 0xFFFFFFFF);
        graphics.fill(x, y + h - 2, x + w, y + h, focus == inputFocus ? 0xFF2563EB : 0xFFCBD5E1);
        graphics.drawString(font, trim(value, Math.max(4, w / 6)), x + 5, y + 6, 0xFF111827, false);
    }

    private void drawButton(GuiGraphics graphics, int x, int y, int w, int h, String label, int color) {
        graphics.fill(x, y, x + w, y + h, color);
        graphics.drawCenteredString(font, label, x + w / 2, y + 6, 0xFFFFFFFF);
    }

    /**
     * Half-open bounds, so a point on the right or bottom edge is outside.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    /**
     * Any NumberFormatException gives the fallback: empty text, a lone minus, or a value such as
     * 9999999999 that exceeds int.
     */
    private static int read(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Typed fields keep their first maxLength characters, so a full field takes no more input.
     */
    private static String cap(String value, int maxLength) {
        return value.length() <= maxLength ? value : value.substring(0, maxLength);
    }

    /**
     * Reserves three characters for the ellipsis, for example a 12-character value with maxLength
     * 9 becomes 6 characters plus "...".
     */
    private static String trim(String value, int maxLength) {
        return value.length() <= maxLength ? value : value.substring(0, Math.max(0, maxLength - 3)) + "...";
    }

    /**
     * Rounds to cents, prints whole amounts without decimals and strips trailing zeros: 12.0 gives
     * 12, 3.5 gives 3.5, and 0.999 rounds to 1.0 and gives 1.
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
}

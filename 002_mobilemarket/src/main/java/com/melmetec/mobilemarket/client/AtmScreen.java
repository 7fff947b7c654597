/*
 * Client screen for an ATM, showing a scrollable list of bank trades, the balance, a digits-only
 * count field and deposit and withdraw buttons. Contents arrive through receiveContents, which
 * refreshes an open AtmScreen in place or opens a new one. apply then copies trades, balance and
 * message and clamps selection and scroll to the new list. render and mouseClicked each recompute
 * the same centred 286x214 layout, so hit boxes line up with what is drawn. Button clicks send an
 * AtmTransactionPayload; balance changes only when apply runs.
 */
package com.melmetec.mobilemarket.client;

import com.melmetec.mobilemarket.market.BankTradeView;
import com.melmetec.mobilemarket.network.AtmContentsPayload;
import com.melmetec.mobilemarket.network.AtmTransactionPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public class AtmScreen extends Screen {
    /**
     * Set once from the first payload; apply does not change it.
     */
    private final BlockPos pos;
    private final List<BankTradeView> trades = new ArrayList<>();
    private double balance;
    /**
     * render calls isBlank on it, so every payload must carry a non-null message.
     */
    private String message;
    /**
     * Index into the whole trades list, not into the visible rows.
     */
    private int selected;
    /**
     * Index of the first visible row, kept between 0 and trades.size() - visibleRows().
     */
    private int scroll;
    /**
     * Raw field text, at most 6 digits; when empty it is drawn as 1 and sent as 1.
     */
    private String countValue = "1";
    private boolean countFocused;
    private static AtmContentsPayload lastPayload;

    public AtmScreen(AtmContentsPayload payload) {
        super(Component.translatable("screen.mobilemarket.atm"));
        this.pos = payload.pos();
        apply(payload);
    }

    public static void receiveContents(AtmContentsPayload payload) {
        lastPayload = payload;
        Minecraft minecraft = Minecraft.getInstance();
        // Refreshing the open screen keeps selection, scroll and the typed count; the block
        // position is not compared.
        if (minecraft.screen instanceof AtmScreen screen) {
            screen.apply(payload);
        } else {
            minecraft.setScreen(new AtmScreen(payload));
        }
    }

    private void apply(AtmContentsPayload payload) {
        trades.clear();
        trades.addAll(payload.trades());
        balance = payload.balance();
        message = payload.message();
        // Pulls the selection back when the list shrinks; for example, selected 5 with 3 trades
        // becomes 2. An empty list gives 0, which transact rejects.
        if (selected >= trades.size()) {
            selected = Math.max(0, trades.size() - 1);
        }
        // The upper bound is size minus 4, floored at 0. With 10 trades a scroll of 8 becomes 6;
        // with 3 trades it becomes 0.
        scroll = Math.max(0, Math.min(Math.max(0, trades.size() - visibleRows()), scroll));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        // mouseClicked repeats these sizes and offsets, so the two must change together.
        int w = 286;
        int h = 214;
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        graphics.fill(left, top, left + w, top + h, 0xFF101722);
        graphics.fill(left, top, left + w, top + 34, 0xFF16A34A);
        graphics.drawString(font, "Банкомат", left + 14, top + 13, 0xFFFFFFFF, false);
        graphics.drawString(font, "Счёт: " + formatMoney(balance), left + 168, top + 13, 0xFFFFFFFF, false);

        int rowY = top + 46;
        // Draws at most four rows from scroll onward; row i sits at top + 46 + 28 * (i - scroll),
        // 24 tall with a 4 px gap.
        for (int i = scroll; i < Math.min(trades.size(), scroll + visibleRows()); i++) {
            BankTradeView trade = trades.get(i);
            boolean active = i == selected;
            graphics.fill(left + 14, rowY, left + w - 14, rowY + 24, active ? 0xFF243244 : 0xFF17202C);
            renderItem(graphics, trade.itemId(), left + 20, rowY + 4);
            graphics.drawString(font, trim(itemPath(trade.itemId()), 22), left + 42, rowY + 5, trade.enabled() ? 0xFFE5E7EB : 0xFF94A3B8, false);
            graphics.drawString(font, trade.price() + " мон. (" + trade.coefficient() + "%)", left + 166, rowY + 5, trade.enabled() ? 0xFF86EFAC : 0xFF94A3B8, false);
            // Second line of a row: the reserve, then today's deposited and withdrawn counts.
            graphics.drawString(font, "резерв " + trade.reserve() + ", день " + trade.depositedToday() + "/" + trade.withdrawnToday(), left + 42, rowY + 15, 0xFF94A3B8, false);
            rowY += 28;
        }
        if (trades.isEmpty()) {
            graphics.drawCenteredString(font, "Курсы не настроены", left + w / 2, top + 100, 0xFF94A3B8);
        }

        // 46 + 4 * 28 = 158, so the controls begin just below the fourth row slot.
        int operationY = top + 162;
        graphics.drawString(font, "Количество", left + 14, operationY, 0xFFE5E7EB, false);
        drawScrollBar(graphics, left, top);
        graphics.fill(left + 12, operationY - 2, left + w - 12, operationY - 1, 0xFF243244);
        drawInput(graphics, left + 14, operationY + 14, 64, 22);
        drawButton(graphics, left + 90, operationY + 14, 84, 22, "Внести", 0xFF16A34A);
        drawButton(graphics, left + 186, operationY + 14, 86, 22, "Снять", 0xFF2563EB);

        if (!message.isBlank()) {
            graphics.drawString(font, trim(message, 42), left + 14, top + h - 12, 0xFFFBBF24, false);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int w = 286;
        int h = 214;
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        int rowY = top + 46;
        // Uses the same row geometry as render. A row click only selects the trade and returns
        // early, leaving the field's focus as it was.
        for (int i = scroll; i < Math.min(trades.size(), scroll + visibleRows()); i++) {
            if (inside(mouseX, mouseY, left + 14, rowY, w - 28, 24)) {
                selected = i;
                return true;
            }
            rowY += 28;
        }

        int operationY = top + 162;
        // Any other click refocuses: the field gains focus only when clicked directly, so pressing
        // a button also unfocuses it.
        countFocused = inside(mouseX, mouseY, left + 14, operationY + 14, 64, 22);
        if (inside(mouseX, mouseY, left + 90, operationY + 14, 84, 22)) {
            transact(true);
            return true;
        }
        if (inside(mouseX, mouseY, left + 186, operationY + 14, 86, 22)) {
            transact(false);
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Moves one row per wheel event whatever the delta; scrolling up (positive scrollY) moves
        // toward the first row. The same clamp as apply applies, and the event is always consumed.
        scroll = Math.max(0, Math.min(Math.max(0, trades.size() - visibleRows()), scroll - (int) Math.signum(scrollY)));
        return true;
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        // Accepts only digits while focused, capped at 6 characters, so the value stays well
        // inside int range.
        if (countFocused && Character.isDigit(character) && countValue.length() < 6) {
            countValue += character;
            return true;
        }
        return super.charTyped(character, modifiers);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE && countFocused && !countValue.isEmpty()) {
            countValue = countValue.substring(0, countValue.length() - 1);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private void transact(boolean deposit) {
        // Guards an empty list, where selected is 0 but no trade exists.
        if (selected < 0 || selected >= trades.size()) {
            return;
        }
        PacketDistributor.sendToServer(new AtmTransactionPayload(
                pos,
                trades.get(selected).itemId(),
                readPositive(countValue),
                deposit
        ));
    }

    private void renderItem(GuiGraphics graphics, String itemId, int x, int y) {
        // Ids that resolve to air yield an empty stack, so nothing is drawn.
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemId));
        ItemStack stack = item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
        if (!stack.isEmpty()) {
            graphics.renderItem(stack, x, y);
        }
    }

    private void drawInput(GuiGraphics graphics, int x, int y, int w, int h) {
        graphics.fill(x, y, x + w, y + h, 0xFFFFFFFF);
        // A 2 px underline turns green while the field has focus.
        graphics.fill(x, y + h - 2, x + w, y + h, countFocused ? 0xFF16A34A : 0xFFCBD5E1);
        graphics.drawString(font, countValue.isEmpty() ? "1" : countValue, x + 6, y + 7, 0xFF111827, false);
    }

    private void drawButton(GuiGraphics graphics, int x, int y, int w, int h, String label, int color) {
        graphics.fill(x, y, x + w, y + h, color);
        graphics.drawCenteredString(font, label, x + w / 2, y + 7, 0xFFFFFFFF);
    }

    private void drawScrollBar(GuiGraphics graphics, int left, int top) {
        int visible = visibleRows();
        int maxScroll = Math.max(0, trades.size() - visible);
        // The bar appears only when there are more than four trades.
        if (maxScroll <= 0) {
            return;
        }
        int barX = left + 276;
        int barY = top + 46;
        // The track spans the four row slots: 4 * 28 - 4 = 108 px. With 10 trades the thumb is 108
        // * 4 / 10 = 43 px. At scroll 3 of max 6 it sits at barY + 65 * 3 / 6 = barY + 32.
        int barH = visible * 28 - 4;
        int thumbH = Math.max(14, barH * visible / Math.max(visible, trades.size()));
        int thumbY = barY + (barH - thumbH) * scroll / maxScroll;
        graphics.fill(barX, barY, barX + 3, barY + barH, 0xFF243244);
        graphics.fill(barX - 1, thumbY, barX + 4, thumbY + thumbH, 0xFF86EFAC);
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // Half-open box: the right and bottom edges are outside.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Fixed at four; row drawing, hit tests, scroll clamps, the scroll bar and the 162 px control
     * offset all assume this value.
     */
    private static int visibleRows() {
        return 4;
    }

    private static int readPositive(String value) {
        try {
            // An empty string throws and gives 1, and "0" becomes 1 through the max, so at least 1
            // is always sent.
            return Math.max(1, Integer.parseInt(value));
        } catch (NumberFormatException ignored) {
            return 1;
        }
    }

    private static String itemPath(String id) {
        // Drops the namespace: "minecraft:iron_ingot" becomes "iron_ingot".
        int colon = id.indexOf(':');
        return colon >= 0 ? id.substring(colon + 1) : id;
    }

    private static String trim(String text, int max) {
        // Keeps the result at max characters; with max 22, a 30-character text becomes its first
        // 19 characters plus "...".
        return text.length() <= max ? text : text.substring(0, Math.max(0, max - 3)) + "...";
    }

    private static String formatMoney(double amount) {
        // Rounds to cents; whole results print with no decimals. For example, 12.004 rounds to
        // 12.0 and prints as 12.
        double rounded = Math.round(amount * 100.0) / 100.0;
        if (Math.abs(rounded - Math.rint(rounded)) < 1.0E-6) {
            return (long) rounded + " монет";
        }
        // Locale.ROOT forces a dot separator so the stripping below works; for example, 12.5
        // formats as "12.50" and is cut to "12.5".
        String value = String.format(Locale.ROOT, "%.2f", rounded);
        while (value.endsWith("0")) {
            value = value.substring(0, value.length() - 1);
        }
        if (value.endsWith(".")) {
            value = value.substring(0, value.length() - 1);
        }
        return value + " монет";
    }
}

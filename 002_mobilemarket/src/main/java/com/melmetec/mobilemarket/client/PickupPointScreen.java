/*
 * A client screen built from a PickupPointContentsPayload. receiveContents either opens it or
 * refreshes the open one, and apply copies the items, name and message and re-clamps the scroll.
 * render draws a header with a refresh button, a name field with OK, up to six item rows and
 * footer text. mouseClicked hit-tests the same rectangles. OK or Enter sends
 * UpdatePickupPointPayload, and the refresh button sends RefreshPickupPointPayload, both for pos.
 */
package com.melmetec.mobilemarket.client;

import com.melmetec.mobilemarket.market.StorageItemView;
import com.melmetec.mobilemarket.network.PickupPointContentsPayload;
import com.melmetec.mobilemarket.network.RefreshPickupPointPayload;
import com.melmetec.mobilemarket.network.UpdatePickupPointPayload;

import java.util.ArrayList;
import java.util.List;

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

/**
 * Shows a pickup point's name and the items waiting in it, and renames or refreshes it.
 */
public class PickupPointScreen extends Screen {
    /**
     * Fixed for the screen's life. It matches incoming payloads to this screen and addresses every
     * request sent from it.
     */
    private final BlockPos pos;
    private final List<StorageItemView> items = new ArrayList<>();
    /**
     * The last name received from the server, shown in the header. nameValue holds the editable
     * field text.
     */
    private String name = "";
    private String nameValue = "";
    private String message = "";
    /**
     * Set by every click: true only when the click lands in the name field.
     */
    private boolean nameFocused;
    /**
     * Index of the first visible row, kept between 0 and max(0, items.size() - 6).
     */
    private int scroll;

    public PickupPointScreen(PickupPointContentsPayload payload) {
        super(Component.translatable("screen.mobilemarket.pickup_point"));
        this.pos = payload.pos();
        apply(payload);
    }

    /**
     * An open screen for the same position is refreshed in place, keeping the scroll position;
     * otherwise a new screen opens.
     */
    public static void receiveContents(PickupPointContentsPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen instanceof PickupPointScreen screen && screen.pos.equals(payload.pos())) {
            screen.apply(payload);
        } else {
            minecraft.setScreen(new PickupPointScreen(payload));
        }
    }

    /**
     * The name field is overwritten from the server, like the shop name on the terminal.
     */
    private void apply(PickupPointContentsPayload payload) {
        items.clear();
        items.addAll(payload.items());
        name = payload.name();
        nameValue = payload.name();
        message = payload.message();
        // Six rows are visible, so the largest offset is size - 6 and never below 0.
        scroll = Math.max(0, Math.min(Math.max(0, items.size() - 6), scroll));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        int w = 260;
        int h = 226;
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        graphics.fill(left, top, left + w, top + h, 0xFF101722);
        graphics.fill(left, top, left + w, top + 34, 0xFF0E9F6E);
        // The header text is cut to 32 characters, prefix included.
        graphics.drawString(font, trim("ПВЗ: " + name, 32), left + 12, top + 13, 0xFFFFFFFF, false);
        // The refresh button's rectangle (left + 222, top + 7, 30 by 20) matches the hit test in
        // mouseClicked.
        drawButton(graphics, left + 222, top + 7, 30, 20, "\u21bb", 0xFF0F172A);

        // The name field and OK sit under the header; mouseClicked uses the same rectangles.
        graphics.fill(left + 12, top + 44, left + 182, top + 64, 0xFFFFFFFF);
        // The bottom two pixels of the field act as an underline, green while focused.
        graphics.fill(left + 12, top + 62, left + 182, top + 64, nameFocused ? 0xFF0E9F6E : 0xFFCBD5E1);
        // An empty field shows gray placeholder text instead.
        graphics.drawString(font, nameValue.isEmpty() ? "Название" : nameValue, left + 17, top + 50, nameValue.isEmpty() ? 0xFF8A94A3 : 0xFF111827, false);
        drawButton(graphics, left + 190, top + 44, 58, 20, "OK", 0xFF1277FF);

        // Six 20-pixel rows at a 22-pixel pitch from top + 74.
        int rowY = top + 74;
        for (int i = scroll; i < Math.min(items.size(), scroll + 6); i++) {
            StorageItemView item = items.get(i);
            graphics.fill(left + 12, rowY, left + w - 12, rowY + 20, 0xFF17202C);
            renderItem(graphics, item.itemId(), left + 16, rowY + 2);
            graphics.drawString(font, trim(item.itemId(), 30), left + 38, rowY + 6, 0xFFE5E7EB, false);
            graphics.drawString(font, "x" + item.count(), left + 212, rowY + 6, 0xFF9CA3AF, false);
            rowY += 22;
        }
        if (items.isEmpty()) {
            graphics.drawCenteredString(font, "Заказов нет", left + w / 2, top + 130, 0xFF94A3B8);
        }
        // A range counter shows only when rows overflow. For example, 10 items with scroll 2 read
        // "3-8/10".
        if (items.size() > 6) {
            graphics.drawString(font, (scroll + 1) + "-" + Math.min(items.size(), scroll + 6) + "/" + items.size(), left + 190, top + 210, 0xFF94A3B8, false);
        }
        if (!message.isBlank()) {
            graphics.drawString(font, trim(message, 30), left + 12, top + 210, 0xFFFBBF24, false);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int left = (width - 260) / 2;
        int top = (height - 226) / 2;
        // Every click first resets focus, so a click anywhere outside the field unfocuses it
        // before the buttons are checked.
        nameFocused = inside(mouseX, mouseY, left + 12, top + 44, 170, 20);
        if (nameFocused) {
            return true;
        }
        if (inside(mouseX, mouseY, left + 190, top + 44, 58, 20)) {
            rename();
            return true;
        }
        if (inside(mouseX, mouseY, left + 222, top + 7, 30, 20)) {
            PacketDistributor.sendToServer(new RefreshPickupPointPayload(pos));
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // signum turns any wheel delta into one row. Scrolling up (positive) lowers the offset,
        // and the clamp keeps it in range; with 10 items the offset stays within 0 to 4.
        scroll = Math.max(0, Math.min(Math.max(0, items.size() - 6), scroll - (int) Math.signum(scrollY)));
        return true;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // The name is capped at 32 characters, the most UpdatePickupPointPayload can carry.
        if (nameFocused && codePoint >= 32 && nameValue.length() < 32) {
            nameValue += codePoint;
            return true;
        }
        return super.charTyped(codePoint, modifiers);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Backspace edits only a focused, non-empty field. Other keys, Escape included, fall
        // through to the default Screen handling.
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE && nameFocused && !nameValue.isEmpty()) {
            nameValue = nameValue.substring(0, nameValue.length() - 1);
            return true;
        }
        // Only the main Enter key confirms; GLFW reports keypad Enter as a separate key.
        if (keyCode == GLFW.GLFW_KEY_ENTER && nameFocused) {
            rename();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private void rename() {
        // Sends the field text as it stands, even if empty or unchanged. The header name changes
        // only when a later contents payload goes through apply.
        PacketDistributor.sendToServer(new UpdatePickupPointPayload(pos, nameValue));
        nameFocused = false;
    }

    private void renderItem(GuiGraphics graphics, String itemId, int x, int y) {
        // An id missing from the item registry resolves to air and draws no icon.
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemId));
        if (item != Items.AIR) {
            graphics.renderItem(new ItemStack(item), x, y);
        }
    }

    private void drawButton(GuiGraphics graphics, int x, int y, int w, int h, String label, int color) {
        graphics.fill(x, y, x + w, y + h, color);
        // y + 6 roughly centres the text in a 20-pixel-high button.
        graphics.drawCenteredString(font, label, x + w / 2, y + 6, 0xFFFFFFFF);
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int w, int h) {
        // The ranges are half-open, so the right and bottom edges fall outside.
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    private static String trim(String value, int maxLength) {
        // A 35-character value with maxLength 30 becomes its first 27 characters plus "...", 30 in
        // all.
        return value.length() <= maxLength ? value : value.substring(0, Math.max(0, maxLength - 3)) + "...";
    }
}

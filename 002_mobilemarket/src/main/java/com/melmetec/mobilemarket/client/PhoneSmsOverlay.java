/*
 * show writes static state that the render handler reads on every HUD frame, through the game
 * event bus. The card draws only while the title or body is non-empty and no more than SHOW_MILLIS
 * milliseconds have passed since show. A body too wide for the card is shortened to fit, ending in
 * "...".
 */
package com.melmetec.mobilemarket.client;

import com.melmetec.mobilemarket.MobileMarketMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * The bank SMS card in the top right corner of the HUD, shown for a few seconds after it arrives.
 */
@EventBusSubscriber(modid = MobileMarketMod.MOD_ID, value = Dist.CLIENT)
public final class PhoneSmsOverlay {
    private static final long SHOW_MILLIS = 5000L;
    private static String title = "";
    private static String body = "";
    /**
     * Starts at 0, so before any show the elapsed time is far past SHOW_MILLIS.
     */
    private static long shownAt;

    private PhoneSmsOverlay() {
    }

    /**
     * A new SMS replaces the one on screen and restarts the timer.
     */
    public static void show(String title, String body) {
        PhoneSmsOverlay.title = title;
        PhoneSmsOverlay.body = body;
        shownAt = System.currentTimeMillis();
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        // && binds tighter than ||, so the card hides either when both texts are empty or when the
        // time is up.
        if (title.isEmpty() && body.isEmpty() || System.currentTimeMillis() - shownAt > SHOW_MILLIS) {
            return;
        }
        GuiGraphics graphics = event.getGuiGraphics();
        Font font = Minecraft.getInstance().font;
        int w = 170;
        // The card is 170 pixels wide and 8 from the right edge. The body gets w - 18 = 152
        // pixels: 10 of padding on the left and 8 on the right.
        int x = graphics.guiWidth() - w - 8;
        int y = 8;
        graphics.fill(x, y, x + w, y + 36, 0xEE111827);
        graphics.fill(x, y, x + 3, y + 36, 0xFF16A34A);
        graphics.drawString(font, "SMS: " + title, x + 10, y + 6, 0xFF86EFAC, false);
        graphics.drawString(font, trimToWidth(font, body, w - 18), x + 10, y + 20, 0xFFFFFFFF, false);
    }

    private static String trimToWidth(Font font, String value, int maxWidth) {
        if (font.width(value) <= maxWidth) {
            return value;
        }
        String cut = value;
        // Drops one character at a time until the text plus "..." fits. If even "..." alone is too
        // wide, the loop empties the text and only "..." is returned.
        while (!cut.isEmpty() && font.width(cut + "...") > maxWidth) {
            cut = cut.substring(0, cut.length() - 1);
        }
        return cut + "...";
    }
}

// Stand-in for Minecraft's GuiGraphics (stubs/): plain host code for running the mods.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;

/**
 * Draws a frame into an ARGB image through the pose's 2D part (depth is ignored), so the frame can
 * be saved as a PNG. Every string drawn is also kept in drawn order.
 */
public class GuiGraphics {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    private final BufferedImage image;
    private final Graphics2D graphics;
    private final PoseStack pose = new PoseStack();
    private final List<String> drawnText = new ArrayList<>();

    public GuiGraphics(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }

    public BufferedImage image() {
        return image;
    }

    public List<String> drawnText() {
        return drawnText;
    }

    public int guiWidth() {
        return image.getWidth();
    }

    public PoseStack pose() {
        return pose;
    }

    private Graphics2D posed() {
        Matrix4f m = pose.last().pose();
        graphics.setTransform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        return graphics;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        Graphics2D g = posed();
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        Graphics2D g = posed();
        g.setPaint(new GradientPaint(0, y1, new Color(colorFrom, true), 0, y2, new Color(colorTo, true)));
        g.fillRect(x1, y1, x2 - x1, y2 - y1);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        Graphics2D g = posed();
        g.setFont(font.awtFont);
        // Text sits on a baseline 7 pixels below y; the shadow is the colour at a quarter
        // brightness, one pixel down and right.
        if (dropShadow) {
            g.setColor(new Color((color & 0xFCFCFC) >> 2 | color & 0xFF000000, true));
            g.drawString(text, x + 1, y + 8);
        }
        g.setColor(new Color(color, true));
        g.drawString(text, x, y + 7);
        drawnText.add(text);
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.text(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    /**
     * An item is a 16-pixel box in a colour taken from its id, with the id's first letter on it.
     */
    public void renderItem(ItemStack stack, int x, int y) {
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        Graphics2D g = posed();
        g.setColor(new Color(0xFF000000 | id.hashCode() & 0x7F7F7F, true));
        g.fillRect(x, y, 16, 16);
        g.setColor(Color.WHITE);
        g.drawString(id.substring(id.indexOf(':') + 1, id.indexOf(':') + 2).toUpperCase(), x + 5, y + 12);
        drawnText.add(id);
    }
}

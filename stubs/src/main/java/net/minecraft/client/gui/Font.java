// Stand-in for Minecraft's Font (stubs/): plain host code for running the mods.
package net.minecraft.client.gui;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Measures and splits text with an AWT sans-serif font; lines are 9 pixels apart.
 */
public class Font {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    public final int lineHeight = 9;
    final java.awt.Font awtFont = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 9);
    private final FontMetrics metrics;

    public Font() {
        Graphics2D scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        metrics = scratch.getFontMetrics(awtFont);
        scratch.dispose();
    }

    public int width(String text) {
        return metrics.stringWidth(text);
    }

    /**
     * Wraps at spaces so each line fits maxWidth; a word wider than a line is cut by characters.
     */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ")) {
            String candidate = line.length() == 0 ? word : line + " " + word;
            if (width(candidate) <= maxWidth) {
                line.setLength(0);
                line.append(candidate);
                continue;
            }
            if (line.length() > 0) {
                lines.add(FormattedCharSequence.forward(line.toString()));
                line.setLength(0);
            }
            for (char c : word.toCharArray()) {
                if (line.length() > 0 && width(line.toString() + c) > maxWidth) {
                    lines.add(FormattedCharSequence.forward(line.toString()));
                    line.setLength(0);
                }
                line.append(c);
            }
        }
        if (line.length() > 0) {
            lines.add(FormattedCharSequence.forward(line.toString()));
        }
        return lines;
    }
}

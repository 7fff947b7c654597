// Stand-in for Minecraft's MutableComponent (stubs/): plain host code for running the mods.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/** Literal text or a translation key with arguments, a style, and appended siblings. */
public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public String getKey() { return key; }

    public Object[] getArgs() { return args; }

    public List<Component> getSiblings() { return siblings; }

    /** This component's own text, without the siblings. */
    public String getContents() {
        if (key == null) return text;
        Object[] resolved = new Object[args.length];
        // Component arguments are flattened to plain strings before formatting, losing their
        // styles, which Minecraft's translations keep.
        for (int i = 0; i < args.length; i++) resolved[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        return Language.getInstance().format(key, resolved);
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(getContents());
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    @Override
    public Style getStyle() { return style; }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String literal) { return append(Component.literal(literal)); }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) style = style.applyFormat(f);
        return this;
    }

    public MutableComponent withStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withColor(int rgb) {
        style = style.withColor(rgb);
        return this;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    public MutableComponent plainCopy() { return new MutableComponent(text, key, args); }

    /**
     * Equal here whenever the full rendered text matches, ignoring style and structure;
     * Minecraft's equals compares contents, siblings and style.
     */
    @Override
    public boolean equals(Object o) { return o instanceof Component c && c.getString().equals(getString()); }

    @Override
    public int hashCode() { return getString().hashCode(); }

    @Override
    public String toString() { return getString(); }
}

// Stand-in for Minecraft's CompoundTag (stubs/): plain host code for running the mods.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() { return TAG_COMPOUND; }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.copy()));
        return copy;
    }

    public Tag put(String key, Tag tag) { return tags.put(key, tag); }

    public Tag get(String key) { return tags.get(key); }

    public void putInt(String key, int v) { tags.put(key, IntTag.valueOf(v)); }

    public void putLong(String key, long v) { tags.put(key, new NumericTag(TAG_LONG, v)); }

    public void putByte(String key, byte v) { tags.put(key, new NumericTag(TAG_BYTE, v)); }

    public void putBoolean(String key, boolean v) { putByte(key, (byte) (v ? 1 : 0)); }

    public void putFloat(String key, float v) { tags.put(key, new NumericTag(TAG_FLOAT, v)); }

    public void putDouble(String key, double v) { tags.put(key, new NumericTag(TAG_DOUBLE, v)); }

    public void putString(String key, String v) { tags.put(key, StringTag.valueOf(v)); }

    public void putLongArray(String key, long[] v) { tags.put(key, new LongArrayTag(v)); }

    /**
     * Stores the id as two long tags, key+"Most" and key+"Least"; Minecraft's putUUID writes one
     * array of four ints under the key itself, and its hasUUID and getUUID look for that form.
     */
    public void putUUID(String key, UUID id) {
        putLong(key + "Most", id.getMostSignificantBits());
        putLong(key + "Least", id.getLeastSignificantBits());
    }

    public boolean hasUUID(String key) { return contains(key + "Most", TAG_LONG) && contains(key + "Least", TAG_LONG); }

    public UUID getUUID(String key) { return new UUID(getLong(key + "Most"), getLong(key + "Least")); }

    public boolean contains(String key) { return tags.containsKey(key); }

    public boolean contains(String key, int type) {
        Tag t = tags.get(key);
        if (t == null) return false;
        return t.getId() == type || type == TAG_ANY_NUMERIC && t instanceof NumericTag;
    }

    public byte getTagType(String key) {
        Tag t = tags.get(key);
        return t == null ? TAG_END : t.getId();
    }

    private NumericTag num(String key) { return tags.get(key) instanceof NumericTag n ? n : null; }

    public int getInt(String key) { NumericTag n = num(key); return n == null ? 0 : n.getAsInt(); }

    public long getLong(String key) { NumericTag n = num(key); return n == null ? 0L : n.getAsLong(); }

    public byte getByte(String key) { NumericTag n = num(key); return n == null ? 0 : n.getAsByte(); }

    public boolean getBoolean(String key) { return getByte(key) != 0; }

    public float getFloat(String key) { NumericTag n = num(key); return n == null ? 0f : n.getAsFloat(); }

    public double getDouble(String key) { NumericTag n = num(key); return n == null ? 0d : n.getAsDouble(); }

    public String getString(String key) { return tags.get(key) instanceof StringTag s ? s.getAsString() : ""; }

    public long[] getLongArray(String key) { return tags.get(key) instanceof LongArrayTag t ? t.getAsLongArray() : new long[0]; }

    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    /** The list under the key when its elements have the given type (or it is empty), else a new empty list. */
    public ListTag getList(String key, int elementType) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.get(0).getId() == elementType)) return l;
        return new ListTag();
    }

    public Set<String> getAllKeys() { return tags.keySet(); }

    public void remove(String key) { tags.remove(key); }

    public boolean isEmpty() { return tags.isEmpty(); }

    public int size() { return tags.size(); }

    public CompoundTag merge(CompoundTag other) {
        // Nested compounds present on both sides are replaced whole here; Minecraft's merge merges
        // them recursively.
        other.tags.forEach((k, v) -> tags.put(k, v.copy()));
        return this;
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }

    /**
     * Prints Java map form such as {a=1, b="x"} rather than Minecraft's SNBT.
     */
    @Override
    public String toString() { return tags.toString(); }
}

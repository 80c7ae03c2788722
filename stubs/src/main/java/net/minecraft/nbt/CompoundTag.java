// Stand-in for Minecraft 1.20.1's CompoundTag: an NBT map from string keys to values.
// Numbers, strings and UUIDs are kept as Java values; compounds and lists as tags. A typed getter
// gives 0, "", false or a fresh empty tag when the key is missing or holds another type.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new HashMap<>();

    // put: stores the tag itself, not a copy
    public Tag m_128365_(String key, Tag tag) {
        Object previous = values.put(key, tag);
        return previous instanceof Tag t ? t : null;
    }

    // putShort
    public void m_128376_(String key, short value) {
        values.put(key, value);
    }

    // putInt
    public void m_128405_(String key, int value) {
        values.put(key, value);
    }

    // putLong
    public void m_128356_(String key, long value) {
        values.put(key, value);
    }

    // putFloat
    public void m_128350_(String key, float value) {
        values.put(key, value);
    }

    // putDouble
    public void m_128347_(String key, double value) {
        values.put(key, value);
    }

    // putString
    public void m_128359_(String key, String value) {
        values.put(key, value);
    }

    // putBoolean, stored as a byte as the game does
    public void m_128379_(String key, boolean value) {
        values.put(key, (byte) (value ? 1 : 0));
    }

    // putUUID
    public void m_128362_(String key, UUID value) {
        values.put(key, value);
    }

    // getInt; any number reads as int
    public int m_128451_(String key) {
        return values.get(key) instanceof Number n ? n.intValue() : 0;
    }

    // getLong
    public long m_128454_(String key) {
        return values.get(key) instanceof Number n ? n.longValue() : 0L;
    }

    // getFloat
    public float m_128457_(String key) {
        return values.get(key) instanceof Number n ? n.floatValue() : 0.0F;
    }

    // getDouble
    public double m_128459_(String key) {
        return values.get(key) instanceof Number n ? n.doubleValue() : 0.0;
    }

    // getString
    public String m_128461_(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    // getBoolean: a non-zero number
    public boolean m_128471_(String key) {
        return values.get(key) instanceof Number n && n.byteValue() != 0;
    }

    // getCompound: the stored compound itself, or a new one that is not attached
    public CompoundTag m_128469_(String key) {
        return values.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    // hasUUID
    public boolean m_128403_(String key) {
        return values.get(key) instanceof UUID;
    }

    // getUUID; like the game, a missing UUID is an error
    public UUID m_128342_(String key) {
        if (values.get(key) instanceof UUID id) {
            return id;
        }
        throw new IllegalArgumentException("No UUID stored under " + key);
    }

    // contains
    public boolean m_128441_(String key) {
        return values.containsKey(key);
    }

    // contains with the game's type id: 1 byte .. 6 double, 8 string, 9 list, 10 compound,
    // 11 int array (a UUID), 99 any number
    public boolean m_128425_(String key, int type) {
        Object value = values.get(key);
        if (value == null) {
            return false;
        }
        int actual = typeId(value);
        return actual == type || (type == 99 && actual >= 1 && actual <= 6);
    }

    private static int typeId(Object value) {
        if (value instanceof Byte) return 1;
        if (value instanceof Short) return 2;
        if (value instanceof Integer) return 3;
        if (value instanceof Long) return 4;
        if (value instanceof Float) return 5;
        if (value instanceof Double) return 6;
        if (value instanceof String) return 8;
        if (value instanceof ListTag) return 9;
        if (value instanceof CompoundTag) return 10;
        return 11;
    }

    // remove
    public void m_128473_(String key) {
        values.remove(key);
    }

    // getAllKeys: a live view of the keys
    public Set<String> m_128431_() {
        return values.keySet();
    }

    // isEmpty
    public boolean m_128456_() {
        return values.isEmpty();
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.values.put(key, value instanceof Tag t ? t.m_6426_() : value));
        return copy;
    }

    // merge: copies every entry of other in; compounds present on both sides merge recursively.
    public CompoundTag m_128391_(CompoundTag other) {
        for (Map.Entry<String, Object> entry : other.values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof CompoundTag otherChild && values.get(entry.getKey()) instanceof CompoundTag child) {
                child.m_128391_(otherChild);
            } else {
                values.put(entry.getKey(), value instanceof Tag t ? t.m_6426_() : value);
            }
        }
        return this;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag c && c.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        // Map text such as {a=1} here, not the game's SNBT.
        return values.toString();
    }
}

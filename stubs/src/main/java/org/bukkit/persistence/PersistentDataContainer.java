// Stand-in for the Paper API.
package org.bukkit.persistence;

import java.util.HashMap;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer extends HashMap<NamespacedKey, Object> {
    /**
     * The type argument is ignored when writing, where Paper converts the value through it.
     */
    public <T> void set(NamespacedKey key, PersistentDataType<T> type, T value) { put(key, value); }

    public boolean has(NamespacedKey key, PersistentDataType<?> type) { return type.type().isInstance(get(key)); }

    public <T> T getOrDefault(NamespacedKey key, PersistentDataType<T> type, T fallback) {
        return has(key, type) ? type.type().cast(get(key)) : fallback;
    }
}

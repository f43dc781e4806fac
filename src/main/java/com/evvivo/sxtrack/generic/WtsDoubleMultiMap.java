package com.evvivo.sxtrack.generic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

/**
 * A MultiMap where keys are unique and values can belong to several keys
 * @param <K> Key class
 * @param <V> Value class
 */
public class WtsDoubleMultiMap<K, V> {
    /**
     * value is used to get the keys
     */
    private WtsMultiMap<V, K> valueToKeys;

    /**
     * key is used to get the value
     */
    private HashMap<K, V> keyToValue;

    /**
     * Constructor
     */
    public WtsDoubleMultiMap() {
        keyToValue = new HashMap<>();
        valueToKeys = new WtsMultiMap<>();
    }

    /**
     * Constructor
     * @param capacity initial capacity
     */
    public WtsDoubleMultiMap(int capacity) {
        keyToValue = new HashMap<>(capacity);
        valueToKeys = new WtsMultiMap<>(capacity);
    }

    /**
     * Get the value for given key
     * @param key key
     * @return value
     */
    public V get(K key)
    {
        return keyToValue.get(key);
    }

    /**
     * Get all corresponding keys for given value
     * @param value value
     * @return keys
     */
    public ArrayList<K> getByValue(V value)
    {
        // Returns the stored list itself, or null for a value that was never put. A list emptied
        // by removals stays and comes back empty.
        return valueToKeys.get(value);
    }

    /**
     * Put a key value pair into the map
     * @param key key
     * @param value value
     */
    public void put(K key, V value)
    {
        keyToValue.put(key, value);
        // The reverse side is a multimap, so several keys can share one value; each put appends
        // the key to that value's list.
        valueToKeys.put(value, key);
    }

    /**
     * Update the map-value for an existing key
     * @param key key
     * @param oldValue old value
     * @param newValue new value
     */
    public void update(K key, V oldValue, V newValue)
    {
        // oldValue must be the value currently stored for key. Only that value decides which
        // reverse list loses the key.
        keyToValue.put(key, newValue);
        valueToKeys.remove(oldValue, key);
        valueToKeys.put(newValue, key);
    }

    /**
     * Removes all members from this map.
     */
    public void clear()
    {
        keyToValue.clear();
        valueToKeys.clear();
    }

    /**
     * Get all member values (non unique)
     * @return values
     */
    public Collection<V> getValues() {
        // May contain the same value several times, one for each key that maps to it.
        return keyToValue.values();
    }

    /**
     * Get all member keys (unique)
     * @return keys
     */
    public Set<K> getKeys() {
        return keyToValue.keySet();
    }
}

package com.evvivo.sxtrack.generic;

import java.util.HashMap;
import java.util.Set;

/**
 * A map with one to one relation
 * @param <K> Key class
 * @param <V> Value class
 */
public class WtsDoubleMap<K, V> {
    /**
     * key is used to get the value
     */
    private HashMap<K, V> keyToValue;

    /**
     * value is used to get the key
     */
    private HashMap<V, K> valueToKey;

    /**
     * Constructor
     */
    public WtsDoubleMap() {
        // Every mutator writes both maps, so a pair can be looked up from either side.
        keyToValue = new HashMap<>();
        valueToKey = new HashMap<>();
    }

    /**
     * Constructor
     * @param capacity initial capacity
     */
    public WtsDoubleMap(int capacity) {
        keyToValue = new HashMap<>(capacity);
        valueToKey = new HashMap<>(capacity);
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
     * Get the value for given key
     * @param key key
     * @param defaultValue default value to return if map entry not found
     * @return value
     */
    public V get(K key, V defaultValue)
    {
        // containsKey rather than a null check, so a key explicitly mapped to null returns null,
        // not defaultValue.
        if(!keyToValue.containsKey(key))
            return defaultValue;

        return keyToValue.get(key);
    }

    /**
     * Get the key for given value
     * @param value value
     * @return key
     */
    public K getByValue(V value)
    {
        return valueToKey.get(value);
    }

    /**
     * Get the key for given value
     * @param value value
     * @param defaultKey default key to return if map entry not found
     * @return key
     */
    public K getByValue(V value, K defaultKey)
    {
        // containsKey rather than a null check, so a value explicitly mapped to a null key returns
        // null, not defaultKey.
        if(!valueToKey.containsKey(value))
            return defaultKey;

        return valueToKey.get(value);
    }

    /**
     * Put a key value pair into the map
     * @param key key
     * @param value value
     */
    public void put(K key, V value)
    {
        if(keyToValue.containsKey(key))
            valueToKey.remove(keyToValue.get(key));
        if(valueToKey.containsKey(value))
            keyToValue.remove(valueToKey.get(value));

        keyToValue.put(key, value);
        valueToKey.put(value, key);
    }

    /**
     * Update the map-value for an existing key
     * @param key key
     * @param newValue new value
     */
    public void update(K key, V newValue)
    {
        // The old value has to be read before replace, because afterwards the key already maps to
        // newValue and the old reverse entry could not be found.
        V oldValue = keyToValue.get(key);

        keyToValue.replace(key, newValue);
        valueToKey.remove(oldValue);
        valueToKey.put(newValue, key);
    }

    /**
     * Removes map entry for a key (if existing)
     * @param key key
     */
    public void remove(K key)
    {
        // The value is read before the key is removed so that its reverse entry can be dropped as
        // well.
        V value = keyToValue.get(key);

        keyToValue.remove(key);
        valueToKey.remove(value);
    }

    /**
     * Removes map entry for a value (if existing)
     * @param value value
     */
    public void removeByValue(V value)
    {
        // The key is read before the value is removed so that its forward entry can be dropped as
        // well.
        K key = valueToKey.get(value);

        keyToValue.remove(key);
        valueToKey.remove(value);
    }

    /**
     * Check if a key exists inside the map
     * @param key key
     * @return true: exists, false: does not exist
     */
    public boolean containsKey(K key)
    {
        return keyToValue.containsKey(key);
    }

    /**
     * Check if a value exists inside the map
     * @param value value
     * @return true: exists, false: does not exist
     */
    public boolean containsValue(V value)
    {
        return valueToKey.containsKey(value);
    }

    /**
     * Get all map keys
     * @return keys
     */
    public Set<K> GetKeys()
    {
        // This is the HashMap's live key view: later changes show through it, and removing from it
        // changes only keyToValue.
        return keyToValue.keySet();
    }

    /**
     * Get all map values
     * @return values
     */
    public Set<V> GetValues()
    {
        return valueToKey.keySet();
    }
}

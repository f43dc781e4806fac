/*
 * Groups values under keys: each key owns a list of values, created on its first put, with
 * duplicates kept in insertion order.
 */
package com.evvivo.sxtrack.generic;

import java.util.ArrayList;
import java.util.HashMap;

public class WtsMultiMap<K, V> {
    private HashMap<K, ArrayList<V>> map;

    public WtsMultiMap()
    {
        map = new HashMap<>();
    }

    public WtsMultiMap(int capacity) {
        map = new HashMap<>(capacity);
    }

    public ArrayList<V> get(K key)
    {
        // Unknown keys give null, not an empty list.
        return map.get(key);
    }

    public void put(K key, V value)
    {
        if(map.containsKey(key)) {
            map.get(key).add(value);
        }else{
            ArrayList<V> values = new ArrayList<>();
            values.add(value);
            map.put(key, values);
        }
    }

    public void remove(K key, V value)
    {
        ArrayList<V> values = map.get(key);
        // Removes only the first equal element; an emptied list stays in the map, so get then
        // returns an empty list.
        if(values != null)
            values.remove(value);
    }

    public void clear()
    {
        map.clear();
    }
}

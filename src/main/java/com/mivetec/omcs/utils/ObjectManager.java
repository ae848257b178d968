package com.mivetec.omcs.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A map shared by the UI, network and camera threads. Every access is locked, and the lists it
 * returns are copies.
 */
public class ObjectManager<K, V>
{
    private HashMap<K, V> objects = new HashMap<K, V>();

    public synchronized void add(K key, V value)
    {
        objects.put(key, value);
    }

    public synchronized void remove(K key)
    {
        objects.remove(key);
    }

    public synchronized void clear()
    {
        objects.clear();
    }

    public synchronized V get(K key)
    {
        return objects.get(key);
    }

    public synchronized List<V> getAll()
    {
        return new ArrayList<V>(objects.values());
    }

    public synchronized List<K> getKeyList()
    {
        return new ArrayList<K>(objects.keySet());
    }
}

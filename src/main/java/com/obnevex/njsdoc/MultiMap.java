package com.obnevex.njsdoc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A map that keeps every value added under a key, in the order added.
 */
public class MultiMap<K, V>
{
   private final Map<K, List<V>> map = new HashMap<K, List<V>>();

   /**
    * Add a value under a key.
    *
    * @param key The key.
    * @param value The value.
    */
   public void add (K key, V value)
   {
      map.computeIfAbsent(key, k -> new ArrayList<V>()).add(value);
   }

   /**
    * Get the values of a key.
    *
    * @param key The key.
    * @return The values in the order added, empty for an unknown key.
    */
   public Collection<V> get (K key)
   {
      List<V> values = map.get(key);
      return values == null ? Collections.<V>emptyList() : values;
   }
}

/*
 * Checks the engine's LinkedList, DictionaryKeyValue and LinkedDictionaryKeyValue through the
 * calls the game makes on them. Walks always go through an Iterator wrapper, calling moveNext,
 * then getCurrent, then remove when needed. Removals made through it apply at once. In a buffered
 * list, additions wait until flushPending.
 */
package com.taltavik.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The engine's collections as the game uses them: the map's entity list buffers additions while it
 * is walked, the dictionaries are walked and pruned through their key iterator, and the linked one
 * keeps insertion order.
 */
public class CollectionsTest {

    /** PolygonMap's frame: walk allEntities, let updates add entities, drop removed ones, flush. */
    @Test
    public void entitiesAddedWhileTheListIsWalkedJoinAfterTheWalk() {
        LinkedList<String> entities = new LinkedList<>();
        entities.add("player");
        entities.add("bullet");
        entities.add("enemy");

        // The wrapper walks the list's own listIterator, so iterator.remove changes the list
        // itself.
        Iterator iterator = new Iterator(entities.listIterator());
        // Between beginBuffering and flushPending, add queues the entry instead of inserting it.
        entities.beginBuffering();
        int visited = 0;
        while (iterator.moveNext()) {
            visited++;
            String current = (String) iterator.getCurrent();
            if (current.equals("enemy")) entities.add("explosion");
            if (current.equals("bullet")) iterator.remove();
        }
        // The queued "explosion" is never reached by this walk, so only the three original entries
        // are visited.
        assertEquals(3, visited);
        // The removed bullet is already gone, while the explosion is still only pending: 3 - 1 =
        // 2.
        assertEquals(2, entities.size());
        entities.flushPending();

        // The flush appends the pending entry after the survivors: player, enemy, explosion, so it
        // sits at index 2.
        assertEquals(3, entities.size());
        assertEquals("player", entities.getFirst());
        assertEquals("explosion", entities.get(2));
        // outside a walk, adds go straight in
        entities.add("pickup");
        assertEquals(4, entities.size());
    }

    @Test
    public void dictionaryLookupsCopiesAndPruningThroughTheKeyIterator() {
        DictionaryKeyValue<Integer, Long> sounds = new DictionaryKeyValue<>();
        sounds.put(1, 100L);
        sounds.put(2, 200L);
        sounds.put(3, null);
        assertEquals(Long.valueOf(200L), sounds.get(2));
        // getOrDefault treats a key stored with null like a missing key.
        assertEquals("a key with a null value gives the default", Long.valueOf(7L), sounds.getOrDefault(3, 7L));
        assertEquals(Long.valueOf(9L), sounds.getOrDefault(4, 9L));
        assertArrayEquals(new Object[]{1, 2, 3}, sounds.sortedKeys());

        // copies are shallow and separate
        DictionaryKeyValue copy = sounds.copy();
        // Removing from the copy leaves the original's three keys in place.
        copy.remove(1);
        assertTrue(sounds.containsKey(1));
        assertEquals(2, copy.size());

        // SpineSkeleton stops and forgets sounds while it walks them
        Iterator keys = sounds.keyIterator();
        while (keys.moveNext()) {
            // Every key but 2 is removed during the walk, leaving a single entry.
            if ((Integer) keys.getCurrent() != 2) keys.remove();
        }
        assertArrayEquals(new Object[]{2}, sounds.keys());
        assertArrayEquals(new Object[]{200L}, sounds.values());

        // a permanent dictionary survives dispose
        sounds.permanent = true;
        // With permanent set, dispose keeps the entries.
        sounds.dispose();
        assertEquals(1, sounds.size());
        sounds.permanent = false;
        sounds.dispose();
        // Once permanent is cleared, dispose drops the backing map altogether.
        assertNull(sounds.map);
    }

    @Test
    public void theLinkedDictionaryKeepsInsertionOrder() {
        LinkedDictionaryKeyValue<String, Integer> stats = new LinkedDictionaryKeyValue<>();
        String[] names = {"fps", "collisionCount", "batches", "alpha", "zeta", "entities"};
        for (int i = 0; i < names.length; i++) stats.put(names[i], i);
        // Putting an existing key again changes its value but not its place in the order.
        stats.put("fps", 60);
        assertArrayEquals(names, stats.keys());
        assertEquals(60, (int) stats.get("fps"));
    }
}

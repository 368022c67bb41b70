package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RingBufferTest {

    @Test
    public void keepsTheNewestEntriesFirstAndDropsTheOldest() {
        RingBuffer<Integer> ring = new RingBuffer<>(new Integer[3]);
        for (int i = 1; i <= 4; i++) {
            ring.addFirst(i);
        }
        assertEquals(3, ring.size);
        assertEquals(Integer.valueOf(4), ring.get(0));
        assertEquals(Integer.valueOf(2), ring.removeLast());
        assertEquals(Integer.valueOf(3), ring.get(1));
        assertNull(ring.get(2));
    }
}

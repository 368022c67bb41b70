/*
 * Keeps up to buffer.length elements inside the array passed in, with the newest at head. addFirst
 * moves head back with wraparound, get(i) counts forward from head, and removeLast only shrinks
 * size.
 */
package app.util;

/**
 * Simple fixed-size list utility.
 * Allows adding elements at the front, indexing and clearing.
 *
 * @param <T> element type
 */
public final class RingBuffer<T>
{

    public int head;
    public int size;
    public final T[] buffer;

    public RingBuffer(final T[] values)
    {
        buffer = values;
        clear();
    }

    public final void addFirst(final T value)
    {
        // Head steps back one slot with wraparound. With length 3, head 0 becomes 2. Once the
        // buffer is full, that slot holds the oldest element, which is overwritten.
        head--;
        if (head < 0)
        {
            head = buffer.length - 1;
        }
        buffer[head] = value;
        if (size < buffer.length)
        {
            size++;
        }
    }

    public final void clear()
    {
        head = 0;
        size = 0;
    }

    public final T get(final int index)
    {
        if (index < 0 || index >= size)
        {
            return null;
        }
        // Head and index are both below buffer.length, so one subtraction wraps i into range.
        int i = head + index;
        if (i >= buffer.length)
        {
            i -= buffer.length;
        }
        return buffer[i];
    }

    public final T removeLast()
    {
        // On an empty buffer, get(-1) returns null and size stays 0.
        final T value = get(size - 1);
        if (size > 0)
        {
            size--;
        }
        return value;
    }
}

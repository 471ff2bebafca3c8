/*
 * Its constructor takes an int array and index but keeps neither.
 */
package main;

public final class ArrayHolder
{
    public ArrayHolder(int[] ids, int index)
    {
    }
}

// Stand-in for Minecraft's class_2371 (DefaultedList): only the members the mod uses.
package net.minecraft;

public class class_2371<E> extends java.util.AbstractList<E> {
    @Override public E get(int i) { throw new IndexOutOfBoundsException(); }
    @Override public int size() { return 0; }
}

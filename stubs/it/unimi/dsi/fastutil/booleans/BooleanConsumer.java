// Stand-in for fastutil's BooleanConsumer: only the members the mod uses.
package it.unimi.dsi.fastutil.booleans;

@FunctionalInterface
public interface BooleanConsumer {
    void accept(boolean value);
}

// Stand-in for Minecraft's class_5481 (OrderedText): only the members the mod uses.
package net.minecraft;

/** Text laid out for display: hands its characters, each with its style, to a visitor. */
@FunctionalInterface
public interface class_5481 {
    /** EMPTY */
    class_5481 field_26385 = visitor -> true;

    /** Visits the characters in order; false when the visitor stopped early. */
    boolean accept(class_5224 visitor);
}

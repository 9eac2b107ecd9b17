// Stand-in for Minecraft's class_2519 (NbtString): an NBT text value.
package net.minecraft;

import java.util.Optional;

public final class class_2519 implements class_2520 {
    private final String value;

    private class_2519(String value) {
        this.value = value;
    }

    /** of */
    public static class_2519 method_23256(String value) {
        return new class_2519(value);
    }

    @Override
    public class_2520 method_10707() {
        return this;
    }

    @Override
    public Optional<String> method_68658() {
        return Optional.of(value);
    }

    /** escape: the value in double quotes, with backslashes and quotes escaped. */
    public static String method_10706(String value) {
        // Every value is put in double quotes here. Minecraft's escape uses single quotes when the
        // first quote character in the value is a double quote, and escapes only the quote it
        // chose.
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '"') sb.append('\\');
            sb.append(c);
        }
        return sb.append('"').toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2519 other && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return method_10706(value);
    }
}

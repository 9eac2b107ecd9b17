// Stand-in for Minecraft's class_124 (Formatting): only the members the mod uses.
package net.minecraft;

/** The 22 formatting codes in game order: 16 colours, 5 modifiers, reset. */
public enum class_124 {
    /** BLACK */ field_1074('0', 0x000000),
    /** DARK_BLUE */ field_1058('1', 0x0000AA),
    /** DARK_GREEN */ field_1077('2', 0x00AA00),
    /** DARK_AQUA */ field_1062('3', 0x00AAAA),
    /** DARK_RED */ field_1079('4', 0xAA0000),
    /** DARK_PURPLE */ field_1064('5', 0xAA00AA),
    /** GOLD */ field_1065('6', 0xFFAA00),
    /** GRAY */ field_1080('7', 0xAAAAAA),
    /** DARK_GRAY */ field_1063('8', 0x555555),
    /** BLUE */ field_1078('9', 0x5555FF),
    /** GREEN */ field_1060('a', 0x55FF55),
    /** AQUA */ field_1075('b', 0x55FFFF),
    /** RED */ field_1061('c', 0xFF5555),
    /** LIGHT_PURPLE */ field_1076('d', 0xFF55FF),
    /** YELLOW */ field_1054('e', 0xFFFF55),
    /** WHITE */ field_1068('f', 0xFFFFFF),
    /** OBFUSCATED */ field_1051('k', true),
    /** BOLD */ field_1067('l', true),
    /** STRIKETHROUGH */ field_1055('m', true),
    /** UNDERLINE */ field_1073('n', true),
    /** ITALIC */ field_1056('o', true),
    /** RESET */ field_1070('r', false);

    private final char code;
    private final Integer colorValue;
    final boolean modifier;

    class_124(char code, int colorValue) {
        this.code = code;
        this.colorValue = colorValue;
        this.modifier = false;
    }

    class_124(char code, boolean modifier) {
        this.code = code;
        this.colorValue = null;
        this.modifier = modifier;
    }

    /** getCode */
    public char method_36145() {
        return code;
    }

    /** isColor */
    public boolean method_543() {
        return colorValue != null;
    }

    /** getColorValue: the RGB value, null for modifiers and reset. */
    public Integer method_532() {
        return colorValue;
    }

    /** The formatting whose code is c (either case), or null. */
    static class_124 byCode(char c) {
        char lower = Character.toLowerCase(c);
        for (class_124 f : values())
            if (f.code == lower) return f;
        return null;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}

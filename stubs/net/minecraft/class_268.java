// Stand-in for Minecraft's class_268 (Team): only the members the mod uses.
package net.minecraft;

public class class_268 {
    private final String name;
    private class_2561 prefix = class_2561.method_43473();
    private class_2561 suffix = class_2561.method_43473();
    /**
     * A null colour means no colour in this stub. Minecraft's team starts with Formatting.RESET,
     * and decorateName leaves out the colour when it is RESET.
     */
    private class_124 color;

    class_268(String name) {
        this.name = name;
    }

    /** setPrefix */
    public void method_1138(class_2561 prefix) {
        this.prefix = prefix == null ? class_2561.method_43473() : prefix;
    }

    /** setSuffix */
    public void method_1139(class_2561 suffix) {
        this.suffix = suffix == null ? class_2561.method_43473() : suffix;
    }

    /** setColor: null for none. */
    public void method_1141(class_124 color) {
        this.color = color;
    }

    /** decorateName: prefix, name and suffix, in the team colour. */
    public class_5250 method_1198(class_2561 name) {
        class_5250 text = class_2561.method_43473().method_10852(prefix).method_10852(name).method_10852(suffix);
        if (color != null) text.method_27692(color);
        return text;
    }

    /** decorateName(team, name): the name as the team shows it; a copy of the name when there is no team. */
    public static class_5250 method_1142(class_268 team, class_2561 name) {
        return team == null ? name.method_27661() : team.method_1198(name);
    }
}

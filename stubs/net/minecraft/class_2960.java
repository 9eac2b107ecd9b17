// Stand-in for Minecraft's class_2960 (Identifier): only the members the mod uses.
package net.minecraft;

/** A namespaced id "namespace:path"; namespace chars a-z 0-9 _ - ., path chars also '/'. */
public final class class_2960 {
    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** of(namespace, path): throws class_151 for an invalid id. */
    public static class_2960 method_60655(String namespace, String path) {
        if (!validNamespace(namespace) || !validPath(path))
            throw new class_151("Non [a-z0-9/._-] character in identifier: " + namespace + ":" + path);
        return new class_2960(namespace, path);
    }

    /** ofVanilla(path): the "minecraft" namespace. */
    public static class_2960 method_60656(String path) {
        return method_60655("minecraft", path);
    }

    /** tryParse("ns:path" or "path"): null when invalid. */
    public static class_2960 method_12829(String id) {
        if (id == null) return null;
        int colon = id.indexOf(':');
        String ns = colon >= 0 ? id.substring(0, colon) : "minecraft";
        String path = colon >= 0 ? id.substring(colon + 1) : id;
        if (ns.isEmpty()) ns = "minecraft";
        if (!validNamespace(ns) || !validPath(path)) return null;
        return new class_2960(ns, path);
    }

    /** getPath */
    public String method_12832() {
        return path;
    }

    /** getNamespace */
    public String method_12836() {
        return namespace;
    }

    private static boolean validNamespace(String s) {
        if (s == null) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.')) return false;
        }
        return true;
    }

    private static boolean validPath(String s) {
        if (s == null) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.' || c == '/')) return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}

// Stand-in for Minecraft's Identifier: only what DeepIn and the stand-ins call.
package net.minecraft.resources;

/** A namespaced id such as {@code minecraft:deepslate}. */
public record Identifier(String namespace, String path) {
    public static final String DEFAULT_NAMESPACE = "minecraft";

    public static Identifier withDefaultNamespace(String path) {
        return new Identifier(DEFAULT_NAMESPACE, path);
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    /** Null for a malformed id; a bare path takes the default namespace. */
    public static Identifier tryParse(String id) {
        int colon = id.indexOf(':');
        String namespace = colon < 0 ? DEFAULT_NAMESPACE : id.substring(0, colon);
        String path = id.substring(colon + 1);
        // Unlike Minecraft, which gives the default namespace to an id that starts with a colon,
        // this stub returns null for an empty namespace.
        if (namespace.isEmpty() || !valid(namespace, false) || !valid(path, true)) return null;
        return new Identifier(namespace, path);
    }

    private static boolean valid(String part, boolean slashAllowed) {
        for (char c : part.toCharArray()) {
            boolean ok = (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '-'
                    || c == '.' || (slashAllowed && c == '/');
            if (!ok) return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}

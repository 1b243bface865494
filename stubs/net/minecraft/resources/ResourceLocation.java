// Stand-in for Minecraft's namespaced id.
package net.minecraft.resources;

/**
 * Invalid ids throw IllegalArgumentException here rather than Minecraft's
 * ResourceLocationException.
 */
public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    public ResourceLocation(String id) {
        int colon = id.indexOf(':');
        this.namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
        this.path = colon < 0 ? id : id.substring(colon + 1);
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in id: " + id);
        }
    }

    public ResourceLocation(String namespace, String path) {
        this(namespace + ":" + path);
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    /** Null where the text is not a valid id. */
    public static ResourceLocation m_135820_(String id) {
        try {
            return new ResourceLocation(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static ResourceLocation tryParse(String id) { return m_135820_(id); }

    public String m_135827_() { return namespace; }
    public String getNamespace() { return namespace; }
    public String m_135815_() { return path; }
    public String getPath() { return path; }

    @Override public boolean equals(Object o) { return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path); }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    /**
     * Orders by the whole namespace:path text; Minecraft compares paths first.
     */
    @Override public int compareTo(ResourceLocation o) { return toString().compareTo(o.toString()); }
    @Override public String toString() { return namespace + ":" + path; }
}

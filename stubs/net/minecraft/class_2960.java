// Stand-in for Minecraft's Identifier (class_2960); nothing here reads it.
package net.minecraft;

public class class_2960 {
    /**
     * The arguments are ignored and not checked, while Minecraft's throws on invalid characters.
     */
    public static class_2960 method_60655(String namespace, String path) {
        return new class_2960();
    }
}

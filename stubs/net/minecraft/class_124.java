// Stand-in for Minecraft's Formatting (class_124): the colours the mod uses, with their codes.
package net.minecraft;

public enum class_124 {
    field_1060('a'),
    field_1061('c'),
    field_1065('6');

    private final char code;

    class_124(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "§" + code;
    }
}

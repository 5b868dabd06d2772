// Stand-in for Minecraft's MessageType (class_2556): only its parameters type.
package net.minecraft;

public record class_2556() {
    public record class_7602() {
    }
}

// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): only a type here.
package net.minecraft;

public class class_634 {
}

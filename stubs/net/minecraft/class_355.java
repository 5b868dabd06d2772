// Stand-in for Minecraft's PlayerListHud (class_355): only a type here.
package net.minecraft;

public class class_355 {
}

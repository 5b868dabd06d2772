// Stand-in for Minecraft's SignedMessage (class_7471): only a type here.
package net.minecraft;

public class class_7471 {
}

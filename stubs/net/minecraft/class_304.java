// Stand-in for Minecraft's KeyBinding (class_304): counts the queued presses of its key.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_304 {
    private static final List<class_304> ALL = new CopyOnWriteArrayList<>();

    private final int code;
    private int presses;

    /**
     * Only the code is kept, while Minecraft also keeps the translation key, type and category.
     */
    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.code = code;
        ALL.add(this);
    }

    /** The host's key press: queues one press on every binding of that key code. */
    public static void press(int code) {
        for (class_304 binding : ALL) {
            if (binding.code == code) binding.presses++;
        }
    }

    public boolean method_1436() {
        if (presses == 0) return false;
        presses--;
        return true;
    }

    public record class_11900(class_2960 id) {
    }
}

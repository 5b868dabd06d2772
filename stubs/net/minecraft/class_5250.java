// Stand-in for Minecraft's MutableText (class_5250): a literal, its appended texts and one colour.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5250 implements class_2561 {
    private final String text;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_124 formatting;

    class_5250(String text) {
        this.text = text;
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public class_5250 method_27692(class_124 formatting) {
        // A later call replaces the colour, while Minecraft merges formatting into the style.
        this.formatting = formatting;
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(text);
        siblings.forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }

    /** The text with its colours as section-sign codes, as the host prints it. */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(formatting == null ? "" : formatting.toString()).append(text);
        siblings.forEach(out::append);
        return formatting == null ? out.toString() : out + "§r";
    }
}

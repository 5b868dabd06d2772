// Stand-in for Minecraft's PlayerEntity (class_1657): a profile, its name and messages to the player.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 {
    private final GameProfile profile;

    protected class_1657(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile method_7334() {
        return profile;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(profile.name());
    }

    /**
     * The plain name is given here, while Minecraft's decorates it with the scoreboard team.
     */
    public class_2561 method_5476() {
        return method_5477();
    }

    /** Prints the message, with its colour codes, where the game would show it. */
    public void method_7353(class_2561 message, boolean overlay) {
        System.out.println(message);
    }
}

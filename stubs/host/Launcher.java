// Stand-in host for Fabric Loader: reads fabric.mod.json from the class path, registers its mixin
// configs with the real Mixin library, loads the game, Fabric API and the mod through Mixin's
// transformer, calls the client entrypoints and hands over to the stand-in game.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import net.fabricmc.api.ClientModInitializer;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public class Launcher extends ClassLoader {
    public static Path gameDir = Path.of("");
    static Launcher loader;

    private final IMixinTransformer transformer;

    private Launcher(IMixinTransformer transformer) {
        super(Launcher.class.getClassLoader());
        this.transformer = transformer;
    }

    public static void main(String[] args) throws Exception {
        String username = "Player";
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--username")) username = args[i + 1];
            if (args[i].equals("--gameDir")) gameDir = Path.of(args[i + 1]);
        }
        JsonObject mod;
        try (Reader in = new InputStreamReader(resource("fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(in).getAsJsonObject();
        }

        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        // Each mixins entry must be a plain string here. Fabric Loader also accepts an object with
        // config and environment fields, and getAsString throws on such an object.
        for (JsonElement config : mod.getAsJsonArray("mixins")) Mixins.addConfiguration(config.getAsString());
        loader = new Launcher(((MixinServiceHost) MixinService.getService()).transformer());

        // Only client entrypoints run, each given as a class name with a no-argument constructor.
        // Fabric Loader runs main entrypoints first and also accepts objects with adapter and
        // value fields.
        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            Class<?> type = loader.loadClass(entrypoint.getAsString());
            ((ClientModInitializer) type.getConstructor().newInstance()).onInitializeClient();
        }
        Class<?> client = loader.loadClass("net.minecraft.class_310");
        client.getMethod("run", String.class).invoke(client.getMethod("method_1551").invoke(null), username);
    }

    static InputStream resource(String name) {
        return Launcher.class.getClassLoader().getResourceAsStream(name);
    }

    static byte[] classBytes(String name) throws ClassNotFoundException {
        try (InputStream in = resource(name.replace('.', '/') + ".class")) {
            if (in == null) throw new ClassNotFoundException(name);
            return in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!name.matches("(net\\.minecraft|com\\.mojang|net\\.fabricmc\\.fabric|com\\.mibetro)\\..*")) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> type = findLoadedClass(name);
            if (type == null) {
                byte[] bytes = transformer.transformClassBytes(name, name, classBytes(name));
                type = defineClass(name, bytes, 0, bytes.length);
            }
            return type;
        }
    }
}

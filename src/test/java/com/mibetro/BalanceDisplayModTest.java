package com.mibetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import host.Launcher;
import host.StatsServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_746;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.function.Executable;
import org.lwjgl.glfw.GLFW;

// The mod's features in the order a session meets them, through the mod as onInitializeClient joins it.
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BalanceDisplayModTest {
    /**
     * The only key StatsServer accepts, and the text sent as chat in test 3.
     */
    static final String KEY = "abcdefghijklmnopqrstuvwxyz0123456789";
    static final class_310 CLIENT = class_310.method_1551();
    static Path config;
    static String initLog;

    @BeforeAll
    static void start() throws Throwable {
        // Launcher.gameDir is still its default, the empty path, so this resolves to
        // config/mibetro.properties under the working directory.
        config = FabricLoader.getInstance().getConfigDir().resolve("mibetro.properties");
        // Deleting the file makes the mod's initialisation a first run, which test 1 checks.
        Files.deleteIfExists(config);
        // The values are written into the JSON verbatim, so Carl's 1e10 reaches the mod as a JSON
        // number in exponent form; test 9 expects it shown as $10.0B.
        Path players = Files.writeString(Path.of("players"), "Steve=875500000\nBob=2500000000\nCarl=1e10\n");
        StatsServer.main(new String[] {"18085", KEY, players.toString()});
        // Initialisation runs before any player or world exists, and everything it prints lands in
        // initLog.
        initLog = output(() -> new BalanceDisplayMod().onInitializeClient());
        // Carl is deliberately left out of the world here; he only joins in the launched game of
        // test 9.
        CLIENT.field_1724 = new class_746(new GameProfile(UUID.randomUUID(), "Steve"));
        CLIENT.field_1687 = new class_638();
        CLIENT.field_1687.method_18456().add(CLIENT.field_1724);
        CLIENT.field_1687.method_18456().add(new class_742(new GameProfile(UUID.randomUUID(), "Bob")));
    }

    @Test
    @Order(1)
    void firstRunWritesThePlaceholderKeyAndWarns() throws Exception {
        assertTrue(Files.readString(config).contains("api_key=YOUR_API_KEY_HERE"));
        assertTrue(initLog.contains("No API key set!"));
    }

    @Test
    @Order(2)
    void withoutKeyChatBalancesAreReadAndCleaned() {
        // "$875.00M" is stored as "875M", so a ".00" fraction is dropped. Reading it back as
        // "steve", and later as "Steve", shows that lookups ignore case.
        game("Your balance: $875.00M", false);
        assertEquals("875M", BalanceCache.getBalance("steve"));
        // The grouping comma stays: "$1,250.00" becomes "1,250".
        game("Bob has $1,250.00", false);
        assertEquals("1,250", BalanceCache.getBalance("Bob"));
        // A chat message, with every other argument null. The "[Eco]" prefix is skipped and the
        // name is taken before the colon, so "$12.0" is stored as "12".
        ClientReceiveMessageEvents.CHAT.invoker()
                .onReceiveChatMessage(class_2561.method_43470("[Eco] Carl: $12.0"), null, null, null, null);
        assertEquals("12", BalanceCache.getBalance("Carl"));
        // Two real decimals are kept, and this replaces Steve's earlier "875M".
        game("Balance: $12.05", false);
        assertEquals("12.05", BalanceCache.getBalance("Steve"));
        // With overlay set to true the message is ignored, so Bob keeps "1,250".
        game("Bob has $5K", true);
        assertEquals("1,250", BalanceCache.getBalance("Bob"));
    }

    @Test
    @Order(3)
    void keyIsCapturedOnlyAfterApiCommand() throws Throwable {
        // Before the /api command, key-shaped text is not taken.
        game("Your key: " + KEY, false);
        assertFalse(ModConfig.hasApiKey());
        // The command arrives without its slash, as a client send event delivers it.
        ClientSendMessageEvents.COMMAND.invoker().onSendCommandMessage("api");
        assertTrue(output(() -> game("Your key: " + KEY, false)).contains("API key saved!"));
        assertTrue(Files.readString(config).contains("api_key=" + KEY));
    }

    @Test
    @Order(4)
    void firstAutomaticRefreshFetchesEveryPlayerAtTick80() throws Exception {
        // Nothing has ticked before this test, so the 79 ticks that follow leave both players
        // unfetched and the 80th marks both of them.
        BalanceCache.clear();
        tick(79);
        assertTrue(BalanceCache.shouldFetch("Steve") && BalanceCache.shouldFetch("Bob"));
        tick(1);
        assertFalse(BalanceCache.shouldFetch("Steve") || BalanceCache.shouldFetch("Bob"));
        // The fetch is asynchronous, so await polls until the answer lands. The server's 875500000
        // arrives as "875.5M".
        assertEquals("875.5M", await("Steve"));
        assertEquals("2.5B", await("Bob"));
    }

    @Test
    @Order(5)
    void keyBFetchesEveryPlayerWithinTheInterval() throws Exception {
        BalanceCache.clear();
        // Both players are marked as just fetched, so only the B key press can start the fetches
        // on the next tick.
        BalanceCache.markFetched("Steve");
        BalanceCache.markFetched("Bob");
        class_304.press(GLFW.GLFW_KEY_B);
        tick(1);
        assertEquals("875.5M", await("Steve"));
        assertEquals("2.5B", await("Bob"));
    }

    @Test
    @Order(6)
    void apiErrorAnswersCacheNothing() throws Throwable {
        BalanceCache.clear();
        String log = output(() -> {
            // The wrong key gives 401 and the unknown Zed gives 404; join() waits for each answer
            // so that the log is complete.
            DonutApi.fetchBalance("Steve", "wrong-key").join();
            DonutApi.fetchBalance("Zed", KEY).join();
        });
        assertTrue(BalanceCache.isEmpty());
        assertTrue(log.contains("API returned 401 for Steve") && log.contains("API returned 404 for Zed"));
    }

    @Test
    void formatMoneyTiers() {
        // The tiers are: 1e9 is at least a billion, giving "1.0B"; 1500 gives "1.5K"; 999.4 is
        // below 1000, has no suffix and rounds to "999".
        assertEquals("1.0B", DonutApi.formatMoney(1e9));
        assertEquals("875.5M", DonutApi.formatMoney(875_500_000));
        assertEquals("1.5K", DonutApi.formatMoney(1500));
        assertEquals("999", DonutApi.formatMoney(999.4));
    }

    @Test
    @Order(7)
    void disconnectClearsBalancesAndFetchTimes() {
        BalanceCache.setBalance("Bob", "1K");
        BalanceCache.markFetched("Bob");
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_634(), CLIENT);
        // shouldFetch("Bob") is true again, which shows that the fetch marks were cleared along
        // with the balances.
        assertTrue(BalanceCache.isEmpty() && BalanceCache.shouldFetch("Bob"));
    }

    @Test
    @Order(8)
    void configClampsTheIntervalAndKeepsTheKeyOnABadNumber() throws Exception {
        // A refresh interval of 5 seconds is raised to 10.
        Files.writeString(config, "api_key=k1\nrefresh_seconds=5\n");
        ModConfig.load();
        assertEquals(10, ModConfig.getRefreshSeconds());
        // "soon" is not a number, yet the key on the line before it is still read, and the
        // interval is 10.
        Files.writeString(config, "api_key=k2\nrefresh_seconds=soon\n");
        ModConfig.load();
        assertEquals("k2", ModConfig.getApiKey());
        assertEquals(10, ModConfig.getRefreshSeconds());
    }

    @Test
    @Order(9)
    void launchedModFetchesAndColoursNameTags() throws Throwable {
        // Only the key is written, so the launched mod takes every other setting at its default.
        Files.writeString(config, "api_key=" + KEY);
        // The client consumes one console line per tick, so the 40 blank lines leave 41 ticks
        // between the first and second "names". At the end of the input the client quits and main
        // returns.
        String lines = "connect\njoin Bob\njoin Carl\nnames\n" + "\n".repeat(40) + "names\n";
        // This must be set before main, because the client's console thread reads System.in only
        // once run starts.
        System.setIn(new ByteArrayInputStream(lines.getBytes()));
        String out = output(() -> Launcher.main(new String[] {"--username", "Steve"}));
        assertTrue(out.contains("Fetching balance for Carl"), out);
        // The expected colours are: Steve green (§a) at 875.5M, Bob gold (§6) at 2.5B, Carl red
        // (§c) at 10.0B, each separated from its name by two spaces.
        assertTrue(out.contains("Steve  §a$875.5M§r\nBob  §6$2.5B§r\nCarl  §c$10.0B§r"), out);
    }

    static void game(String text, boolean overlay) {
        // The overlay flag is passed through unchanged; test 2 relies on true being ignored.
        ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(class_2561.method_43470(text), overlay);
    }

    static void tick(int count) {
        // The ticks fire back to back on this thread with no 50 ms wait, unlike the launched game
        // loop.
        for (int i = 0; i < count; i++) ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(CLIENT);
    }

    static String await(String name) throws InterruptedException {
        // This waits at most 100 × 50 ms, that is 5 seconds, then returns whatever the cache
        // holds.
        for (int i = 0; i < 100 && !BalanceCache.hasBalance(name); i++) Thread.sleep(50);
        return BalanceCache.getBalance(name);
    }

    // Runs the action with standard output and error, where the log goes, captured.
    static String output(Executable action) throws Throwable {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        // System.out is already the capturing stream at this point, so the log's error output
        // lands in the same buffer, interleaved in order.
        System.setErr(System.out);
        try {
            action.execute();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return captured.toString();
    }
}

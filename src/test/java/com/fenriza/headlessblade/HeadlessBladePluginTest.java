/*
 * Drives the plugin compiled in target/classes through the scripted Server, feeding it
 * console-style lines and checking the text each line prints. Each test gets a fresh Server (JUnit
 * builds a new instance per test), with Alex joined as op and Steve as a plain player. The helpers
 * chain lines but keep only the last line's output, so kills(n) shows only the final kill's
 * messages. Tests cover enabling, the give command and its refusals, kill counting and upgrades,
 * both right-click abilities with their cooldowns, and the effects given while the blade is held.
 */
package com.fenriza.headlessblade;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HeadlessBladePluginTest {
    /**
     * Its constructor also makes it what Bukkit.getServer() returns, so the loaded plugin talks to
     * this instance.
     */
    private final Server server = new Server();
    private String enabled;

    @BeforeEach
    void start() throws Exception {
        // The plugin's classes must be compiled before the tests run.
        enabled = server.load(Path.of("target/classes"));
        // Only Alex's join line ends in " op", so only Alex passes the give command's permission
        // check.
        run("join Alex op", "join Steve");
    }

    /**
     * Each server.run flushes its own output, so the output of earlier lines is dropped.
     */
    private String run(String... lines) {
        String out = "";
        for (String line : lines) out = server.run(line);
        return out;
    }

    /**
     * The post-decrement loop runs exactly count times, and a count of 0 returns "".
     */
    private String kills(int count) {
        String out = "";
        while (count-- > 0) out = run("kill Alex Steve");
        return out;
    }

    private String bladeWithKills(int count) {
        run("/headlessblade give Alex");
        return kills(count);
    }

    @Test
    void enablesWithItsListenerAndTimer() {
        // The counts are what registerEvents and runTaskTimer collected during onEnable.
        assertEquals("Enabled HeadlessBlade: 2 event handlers, 1 timers\n", enabled);
    }

    @Test
    void opGivesTheBlade() {
        assertEquals("Alex: Gave Headless Blade to Alex.\n", run("say Alex /headlessblade give Alex"));
        assertTrue(run("show Alex").startsWith("Alex holds NETHERITE_SWORD\n  name: HEADLESS BLADE\n  lore: Kills: 0/10\n  lore: \n  lore: \n  lore: Next upgrade: 2 kills\n"));
    }

    @Test
    void killsCountAndUpgrade() {
        // addItem puts the blade in the first free slot, 0, which is also the held slot by
        // default.
        assertEquals("Alex (action bar): Headless Blade • 1/10 kills\n", bladeWithKills(1));
        assertTrue(kills(1).endsWith("2/10 kills\nAlex: HEADLESS BLADE UPGRADED • 2 KILLS\n"));
        assertTrue(run("show Alex").contains("Kills: 2/10\n  lore: \n  lore: Dash"));
    }

    @Test
    void dashNeedsTwoKillsEvenSneakingBelowSixThenItsCooldown() {
        bladeWithKills(1);
        assertEquals("", run("use Alex"));
        kills(1);
        // Alex faces yaw 0 and pitch 0, so his look direction is (0, 0, 1) and the dash pushes him
        // along +z.
        assertEquals("sound ENTITY_ENDER_DRAGON_FLAP\n", run("use Alex sneak"));
        assertTrue(run("show Alex").endsWith("velocity: (0.00, 0.25, 1.60)\n"));
        assertEquals("Alex (action bar): Dash: 20s\n", run("use Alex"));
    }

    @Test
    void berserkOutlastsThePassiveThenItsCooldown() {
        bladeWithKills(6);
        assertTrue(run("use Alex sneak").endsWith("Strength III for 20s\n"));
        // 20s is 400 ticks; after 10 ticks, 390 remain, so the held-blade passive has not replaced
        // Strength III.
        assertTrue(run("tick 10", "show Alex").contains("STRENGTH 3, 390 ticks"));
        assertEquals("Alex (action bar): Berserk: 60s\n", run("use Alex sneak"));
    }

    @Test
    void passivesWhileTheBladeIsHeld() {
        bladeWithKills(4);
        // Within a tick, effects count down before timers run, so an effect the timer sets shows
        // its full 30 ticks.
        assertTrue(run("tick 1", "show Alex").contains("STRENGTH 1, 30 ticks\n  effect: SPEED 1, 30"));
        kills(4);
        assertTrue(run("tick 10", "show Alex").contains("STRENGTH 2, 30 ticks\n  effect: SPEED 2, 30"));
        kills(2);
        assertTrue(run("tick 10", "show Alex").contains("RESISTANCE 2, 30"));
        // Ten ticks are fewer than the effects' 30, so the effects must be removed when the blade
        // leaves the hand, not left to expire.
        assertFalse(run("hold Alex 1", "tick 10", "show Alex").contains("effect"));
    }

    @Test
    void commandRefusesNonAdminsUnknownPlayersAndWrongArguments() {
        assertEquals("Steve: No permission.\n", run("say Steve /headlessblade give Steve"));
        assertEquals("CONSOLE: Player not found.\n", run("/headlessblade give Nobody"));
        assertEquals("CONSOLE: /headlessblade give <player>\n", run("/headlessblade take Alex"));
    }

    @Test
    void killsNeedTheBladeInHandAndStopAtTen() {
        // Slot 1 is empty, because the blade went into slot 0.
        run("/headlessblade give Alex", "hold Alex 1");
        assertEquals("", kills(1));
        run("hold Alex 0");
        // The kill made with an empty hand did not count, so ten kills go from 0 to the cap of 10.
        assertTrue(kills(10).endsWith("UPGRADED • 10 KILLS\n"));
        assertEquals("Alex (action bar): Headless Blade • 10/10 kills\n", kills(1));
    }
}

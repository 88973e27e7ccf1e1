// Stand-in for the Paper server: runs a plugin jar by its plugin.yml from console lines.
package org.bukkit;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.*;
import java.util.function.LongConsumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final Map<String, Player> players = new HashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<Method, Listener> handlers = new HashMap<>();
    private final List<LongConsumer> timers = new ArrayList<>();
    private final CommandSender console = new CommandSender("CONSOLE", true);
    private final StringBuilder out = new StringBuilder();
    private String pluginName;
    private long ticks;

    public Server() { Bukkit.server = this; }

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        System.out.print(server.load(Path.of(args[0])));
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine()) System.out.print(server.run(in.nextLine()));
    }

    /** Enables the plugin in a jar or folder by its plugin.yml. */
    public String load(Path jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toUri().toURL()}, Server.class.getClassLoader());
        Map<String, Object> yml = new Yaml().load(loader.findResource("plugin.yml").openStream());
        ((Map<String, ?>) yml.getOrDefault("commands", Map.of())).keySet().forEach(name -> commands.put(name, new Command()));
        pluginName = (String) yml.get("name");
        ((JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance()).onEnable();
        print("Enabled " + pluginName + ": " + handlers.size() + " event handlers, " + timers.size() + " timers");
        return flush();
    }

    public String run(String line) {
        String[] w = line.trim().split("\\s+");
        Player p = players.get(w.length > 1 ? w[1] : "");
        try {
            switch (line.startsWith("/") ? "/" : w[0]) {
                case "/" -> dispatch(console, w, 0);
                case "join" -> players.put(w[1], new Player(w[1], line.endsWith(" op")));
                case "say" -> dispatch(p, w, 2);
                case "kill" -> {
                    players.get(w[2]).setKiller(p);
                    fire(new PlayerDeathEvent(players.get(w[2])));
                }
                case "use" -> {
                    p.setSneaking(line.endsWith(" sneak"));
                    fire(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, EquipmentSlot.HAND));
                }
                case "hold" -> p.getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
                case "tick" -> {
                    for (int i = Integer.parseInt(w[1]); i > 0; i--) tick();
                }
                case "show" -> print(p.toString());
                default -> print("Lines: join, /COMMAND, say, kill, use, hold, tick, show");
            }
        } catch (Exception e) {
            print("Error: " + Objects.requireNonNullElse(e.getCause(), e));
        }
        return flush();
    }

    public String getPluginName() { return pluginName; }

    public Command getPluginCommand(String name) { return commands.get(name); }

    public Collection<Player> getOnlinePlayers() { return players.values(); }

    public Player getPlayerExact(String name) { return players.get(name); }

    /**
     * In this stub, both the plugin manager and the scheduler are the server itself, unlike Paper,
     * where each is a separate object.
     */
    public Server getPluginManager() { return this; }

    public Server getScheduler() { return this; }

    /**
     * Only public methods are scanned here, while Bukkit also registers declared non-public
     * handler methods.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method m : listener.getClass().getMethods()) {
            if (m.isAnnotationPresent(EventHandler.class)) handlers.put(m, listener);
        }
    }

    /**
     * The plugin argument is ignored, and timers can never be cancelled, unlike Paper's scheduler,
     * which returns a cancellable task.
     */
    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        long start = ticks + delay;
        timers.add(now -> {
            if (now >= start && (now - start) % period == 0) task.run();
        });
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) { print("sound " + sound); }

    public void print(String line) { out.append(line).append('\n'); }

    public static String plain(Component text) { return PlainTextComponentSerializer.plainText().serialize(text); }

    private String flush() {
        String text = out.toString();
        out.setLength(0);
        return text;
    }

    private void dispatch(CommandSender sender, String[] w, int at) {
        String label = w[at].substring(1);
        commands.get(label).execute(sender, label, Arrays.copyOfRange(w, at + 1, w.length));
    }

    /**
     * Handlers run in HashMap order, and EventPriority and ignoreCancelled are ignored, both of
     * which Paper honours.
     */
    private void fire(Object event) throws Exception {
        for (Map.Entry<Method, Listener> h : handlers.entrySet()) {
            if (h.getKey().getParameterTypes()[0].isInstance(event)) h.getKey().invoke(h.getValue(), event);
        }
    }

    private void tick() {
        ticks++;
        players.values().forEach(Player::tickEffects);
        timers.forEach(timer -> timer.accept(ticks));
    }
}

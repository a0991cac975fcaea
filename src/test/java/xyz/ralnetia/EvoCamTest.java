/*
 * Drives the plugin end to end through the console server. Each test starts a fresh server in its
 * own temporary folder and types console or slash lines. It then checks the chat lines Steve
 * records, the decoded LMC messages, his game mode and the plugin's stored cinematics. The
 * scheduler is ticked only by hand, at 20 ticks a second, so timed endings are checked tick by
 * tick. Tests that stop and start on the same folder check what survives in the saved YAML.
 */
package xyz.ralnetia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ConsoleServer;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xyz.ralnetia.cinematic.Cinematic;
import xyz.ralnetia.cinematic.Point;

// EvoCam in the stand-in's console server, in a folder of its own, with Steve an operator
class EvoCamTest {

    /**
     * The LMC message expected when a cinematic ends or is stopped. It holds a single point at the
     * position createIntro teleports Steve to, with duration 0.
     */
    static final String END = "cinematic {'points':[{'x':10.0,'y':70.0,'z':-5.0,'yaw':90.0,'pitch':20.0,'tilt':0.0}],'duration':0}";

    /**
     * JUnit gives each test a new empty folder, so no saved cinematics or config carry over
     * between tests.
     */
    @TempDir
    Path directory;
    ConsoleServer server;
    Player steve;

    @BeforeEach
    void start() throws Exception {
        // The constructor points the static Bukkit calls at this server. start loads plugin.yml,
        // enables the plugin and fires Steve's join. A second call to start() builds a new server
        // and a new Steve on the same folder.
        server = new ConsoleServer(directory.toFile());
        server.start();
        steve = server.getPlayer();
        // Without op every /cam line is refused, because the player's hasPermission returns only
        // the operator flag.
        server.handle("op");
    }

    // What Steve is sent for a console line, a message a line
    String send(String line) {
        // Only messages added after this index are joined, so output from earlier lines in the
        // same test is left out.
        int from = steve.getMessages().size();
        server.handle(line);
        return String.join("\n", steve.getMessages().subList(from, steve.getMessages().size()));
    }

    void expect(String ending, String line) {
        String answer = send(line);
        // The actual answer is the failure message, so a mismatch shows what Steve really got.
        assertTrue(answer.endsWith(ending), answer);
    }

    /**
     * Leaves intro with two points: the spawn 0, 64, 0 with tilt 0, then 10, 70, -5, yaw 90, pitch
     * 20 with tilt 15.
     */
    void createIntro() {
        send("/cam create intro");
        send("/cam add intro 0");
        send("tp 10 70 -5 90 20");
        send("/cam add intro 15");
    }

    List<Point> introPoints() {
        // This assumes intro is the first cinematic the plugin holds, as it is in every test that
        // calls this.
        return EvoCamPlugin.getInstance().getCinematics().get(0).getLocations();
    }

    // The LabyMod messages Steve was sent, decoded: key, a space, the JSON with ' for "
    List<String> labyModMessages() {
        List<String> messages = new ArrayList<>();
        for (byte[] bytes : steve.getPluginMessages()) {
            ByteArrayInputStream in = new ByteArrayInputStream(bytes);
            // The key is read first, then the JSON. Double quotes become single so expected JSON
            // can be written as plain Java literals.
            messages.add(readString(in) + " " + readString(in).replace('"', '\''));
        }
        return messages;
    }

    static String readString(ByteArrayInputStream in) {
        int length = 0;
        // This mirrors writeString; b starts at 0x80 only to enter the loop. The bytes 172, 2 give
        // 44 | (2 << 7) = 300.
        for (int shift = 0, b = 0x80; (b & 0x80) != 0; shift += 7) {
            b = in.read();
            length |= (b & 0x7F) << shift;
        }
        byte[] data = new byte[length];
        in.read(data, 0, length);
        return new String(data, StandardCharsets.UTF_8);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Each call runs one scheduler tick, so 20 calls stand for one second.
            Bukkit.getScheduler().tick();
        }
    }

    @Test
    void startAnswersWithTheCommands() {
        assertTrue(send("/cam").startsWith("§2§lEvoCam §8» §7Commands§8:\n §8» §7/cam create <Cinematic>"));
        expect("/cam reload", "/cam fly intro");
    }

    @Test
    void reloadReadsThePrefixColourAgain() throws Exception {
        Path config = directory.resolve("plugins/EvoCam/config.yml");
        // DARK_GREEN becomes RED, so the reloaded prefix starts with §c. PURPLE is not a colour
        // name, so the second reload falls back to §2.
        Files.writeString(config, Files.readString(config).replace("DARK_GREEN", "RED"));
        assertEquals("§c§lEvoCam §8» §7You reloaded the config.", send("/cam reload"));
        Files.writeString(config, Files.readString(config).replace("RED", "PURPLE"));
        assertEquals("§2§lEvoCam §8» §7You reloaded the config.", send("/cam reload"));
    }

    @Test
    void refusesPlayersWithoutPermissionAndTheConsole() {
        send("deop");
        assertEquals("§2§lEvoCam §8» §7§cYou do not have permission to use this command.", send("/cam list"));
        List<String> console = new ArrayList<>();
        // console::add acts as a CommandSender that collects its messages. The command is run
        // directly, so the refusal comes from the plugin's own sender check.
        EvoCamPlugin.getInstance().getCommand("cam").execute(console::add, "cam", new String[] {"list"});
        assertEquals(List.of("This command can only be used by players"), console);
    }

    @Test
    void keepsCinematicsAcrossAStopAndAStart() throws Exception {
        createIntro();
        send("/cam option intro title &aHello world");
        send("/cam create outro");
        // stop only calls onDisable, which must save what was created. start() then rebuilds
        // everything from the files.
        server.stop();
        start();
        // The list ends with a separator and an empty green entry, so the expectation ends with
        // "§8, §a".
        expect("§aintro§8, §aoutro§8, §a", "/cam list");
        Cinematic intro = EvoCamPlugin.getInstance().getCinematics().get(0);
        // fadein was never set, so it must read as absent. The second point's z and tilt must
        // survive the YAML round trip through Point.
        assertEquals(List.of("&aHello world", false, -5.0, 15f), List.of(intro.getOption("title"), intro.hasOption("fadein"), introPoints().get(1).getZ(), introPoints().get(1).getTilt()));
    }

    @Test
    void aDeletedCinematicStaysGoneAfterAStart() throws Exception {
        send("/cam create intro");
        send("/cam create outro");
        server.stop();
        start();
        // Names are matched ignoring case, so OUTRO deletes outro, and the second delete finds
        // nothing.
        expect("Cinematic §aoutro§7 has been deleted.", "/cam delete OUTRO");
        expect("This cinematic does not exist.", "/cam delete outro");
        server.stop();
        start();
        expect("§7§aintro§8, §a", "/cam list");
    }

    @Test
    void createRefusesAnExistingName() {
        expect("Cinematic §aintro§7 has been created.", "/cam create intro");
        expect("This cinematic already exists.", "/cam create INTRO");
    }

    @Test
    void addTakesThePositionWithTheTilt() {
        send("/cam create intro");
        send("tp 10 70 -5 90 20");
        expect("Point §a#1§7 has been added.", "/cam add intro 15");
        expect("Please enter a valid tilt amount.", "/cam add intro abc");
        // The point takes Steve's position after the tp, so size 1 also shows that the rejected
        // "abc" added nothing.
        assertEquals(List.of(1, 70.0, 90f, 15f), List.of(introPoints().size(), introPoints().get(0).getY(), introPoints().get(0).getYaw(), introPoints().get(0).getTilt()));
    }

    @Test
    void setReplacesPointNumberN() {
        createIntro();
        send("tp 1 2 3 4 5");
        // Indexes start at 1. Set 1 replaces the spawn point, leaving the second point's x of 10,
        // and 0 is refused.
        expect("Point §a#1§7 has been set.", "/cam set intro 1 5");
        assertEquals(List.of(1.0, 5f, 10.0), List.of(introPoints().get(0).getX(), introPoints().get(0).getTilt(), introPoints().get(1).getX()));
        expect("Please enter a valid point index.", "/cam set intro 0 5");
    }

    @Test
    void removeTakesOutPointNumberN() {
        createIntro();
        // After the first remove only one point is left, so index 2 is refused; the point kept is
        // the spawn with x 0.
        expect("Point §a#2§7 has been removed.", "/cam remove intro 2");
        expect("Please enter a valid point index.", "/cam remove intro 2");
        assertEquals(List.of(0.0), List.of(introPoints().get(0).getX()));
    }

    @Test
    void listNamesAllCinematics() {
        expect("There are currently no cinematics.", "/cam list");
        send("/cam create intro");
        send("/cam create outro");
        expect("List§8:\n§2§lEvoCam §8» §7§aintro§8, §aoutro§8, §a", "/cam list");
    }

    @Test
    void optionsNameEachOptionWithItsType() {
        String options = send("/cam options");
        assertTrue(options.contains(" §8» §afadein §8▰§7▱ §bInteger") && options.contains(" §8» §ashowtitle §8▰§7▱ §bBoolean"), options);
    }

    @Test
    void optionSetsAValueOfItsType() {
        send("/cam create intro");
        expect("Option §atitle§7 has been set to §a§aHello world§7.", "/cam option intro title &aHello world");
        expect("Invalid value parameter for option §afadein§7.", "/cam option intro fadein abc");
        // An unknown option name answers with the usage list of options rather than an error line.
        assertTrue(send("/cam option intro colour red").startsWith("§2§lEvoCam §8» §7Options§8:\n §8» §7gamemode <gamemode>"));
    }

    @Test
    void infoShowsThePointsAndEachOption() {
        createIntro();
        send("/cam option intro fadein 2");
        String info = send("/cam info intro");
        // An option that was never set shows §cNot set, as gamemode does here.
        assertTrue(info.contains("Points: §a2\n") && info.contains("» fadein§8: §a2\n") && info.contains("» gamemode§8: §a§cNot set\n"), info);
    }

    @Test
    void startPlaysEveryPointWithTheOptionsAndEndsAfterTheSeconds() {
        createIntro();
        send("/cam option intro gamemode &6Tour");
        send("/cam option intro fadein 2");
        send("/cam option intro title &aHello world");
        send("/cam option intro subtitle Part 1");
        send("/cam option intro showtitle true");
        // With showtitle true the title goes out, & codes translated, before the confirmation
        // line.
        expect("\ntitle: §aHello world / subtitle: Part 1\n§2§lEvoCam §8» §7Cinematic §aintro§7 is now playing.", "/cam start intro 3");
        assertEquals(GameMode.SPECTATOR, steve.getGameMode());
        // The four messages arrive in this order. The path holds both points with 3 seconds as
        // 3000. The gamemode name has &6 translated. The bars go to full coverage at once, then
        // clear over 2000 ms, from fadein 2.
        assertEquals(List.of("cinematic {'points':[{'x':0.0,'y':64.0,'z':0.0,'yaw':0.0,'pitch':0.0,'tilt':0.0},{'x':10.0,'y':70.0,'z':-5.0,'yaw':90.0,'pitch':20.0,'tilt':15.0}],'duration':3000}",
                "server_gamemode {'show_gamemode':true,'gamemode_name':'§6Tour'}",
                "cinescopes {'coverage':100,'duration':0}", "cinescopes {'coverage':0,'duration':2000}"), labyModMessages());
        expect("You are already playing an cinematic.", "/cam start intro 3");
        // 3 seconds are 60 ticks: after 59 Steve is still spectating, and the 60th restores
        // survival and sends END.
        tick(59);
        assertEquals(GameMode.SPECTATOR, steve.getGameMode());
        tick(1);
        assertEquals(GameMode.SURVIVAL, steve.getGameMode());
        // Index 4 comes right after the four start messages.
        assertEquals(END, labyModMessages().get(4));
    }

    @Test
    void startRefusesWhatItCannotPlay() {
        send("/cam create empty");
        expect("You need to set at least one point for traveling.", "/cam start empty 3");
        createIntro();
        expect("Please enter a valid second amount.", "/cam start intro x");
        expect("This cinematic does not exist.", "/cam start outro 3");
        // None of the refused starts sends anything on LMC.
        assertEquals(List.of(), labyModMessages());
    }

    @Test
    void stopEndsTheCinematicAtOnce() {
        expect("You are not in a cinematic scene.", "/cam stop");
        createIntro();
        send("/cam start intro 3");
        expect("Animation stopped.", "/cam stop");
        tick(60);
        assertEquals(GameMode.SURVIVAL, steve.getGameMode());
        // Without options a start sends only the path, so END is the second message. The size of 2
        // after 60 more ticks shows the scheduled end was cancelled.
        assertEquals(List.of(2, END), List.of(labyModMessages().size(), labyModMessages().get(1)));
    }

    @Test
    void quitAndAStopCancelTheEndAndRestoreTheGameMode() {
        createIntro();
        send("/cam start intro 1");
        send("quit");
        tick(40);
        // Quitting restores survival at once. Only the start message exists after 40 ticks, so no
        // END was sent to the offline player.
        assertEquals(List.of(GameMode.SURVIVAL, 1), List.of(steve.getGameMode(), labyModMessages().size()));
        send("join");
        // The start is accepted again, so the quit also cleared Steve's playing state.
        expect("Cinematic §aintro§7 is now playing.", "/cam start intro 1");
        server.stop();
        // Disabling the plugin restores the game mode of a player still in a cinematic.
        assertEquals(GameMode.SURVIVAL, steve.getGameMode());
    }
}

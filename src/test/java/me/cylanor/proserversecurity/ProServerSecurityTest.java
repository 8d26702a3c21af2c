/*
 * Runs the plug-in end to end in the Server class: start writes or removes config.yml and boots a
 * fresh server printing into one buffer, run sends console lines as players would and returns
 * their output, and each test asserts on that text and on the files left on disk. Both files sit
 * under the working directory and survive between tests, so clean and start delete them first.
 */
package me.cylanor.proserversecurity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each test starts the plug-in from its plugin.yml in the stand-in server, which runs in target/server, and feeds it
 * console lines as players would type them.
 */
class ProServerSecurityTest {

    /**
     * Relative to the working directory, the same place the plug-in reads and writes.
     */
    private static final Path CONFIG = Path.of("plugins", "ProServerSecurity", "config.yml");
    private static final Path LOG = Path.of("PSS-Logs", "Commands.log");
    /**
     * The default LoginNeeded text as the console prints it for Bob, with colour codes taken out
     * by Server.print.
     */
    private static final String LOGIN_NEEDED = "[Bob] You need to fill in your password to continue.";

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;

    @BeforeEach
    void clean() throws Exception {
        // Lets chosenCommandsAreLogged count only its own lines; starting the plug-in makes the
        // file again.
        Files.deleteIfExists(LOG);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** Starts the server with config.yml holding these lines, or with none. */
    private void start(String config) throws Exception {
        // Leaves no earlier config behind; given lines set only those keys, and every other
        // setting keeps its default.
        Files.deleteIfExists(CONFIG);
        if (config != null) {
            Files.createDirectories(CONFIG.getParent());
            Files.writeString(CONFIG, config);
        }
        server = new Server(new PrintStream(output, true, UTF_8));
        server.enable(getClass().getClassLoader());
    }

    /** Runs console lines and returns what they printed. */
    private String run(String... lines) {
        // So the returned text holds only what these lines printed, though the buffer is shared by
        // every server a test starts.
        output.reset();
        for (String line : lines) {
            server.handle(line);
        }
        return output.toString(UTF_8);
    }

    private static String find(String regex, String text) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        assertTrue(matcher.find(), text);
        return matcher.group(1);
    }

    /** The player joins, sets the password "secret" and leaves; returns the backup code. */
    private String register(String name) {
        // Quitting at the end means the next join of that name is held until /2fa login.
        return find("backup code is: (\\w+)", run("join " + name, "chat " + name + " /2fa enable secret secret", "quit " + name));
    }

    @Test
    void startWritesEveryDefaultAndCreatesTheLog() throws Exception {
        start(null);
        String config = Files.readString(CONFIG);
        // Each entry is only the start of a line, so long messages are matched by their first
        // words.
        for (String line : List.of("BlockMovement: true", "BlockChat: true", "KickOnWrongPass: true", "CaptchaEnabled: false",
                "KickOnWrongCaptcha: true", "ConfigVersion: 1", "LogCommands: true", "LoginNeeded: '&cYou need",
                "WrongPassMessage: '&4&lYou entered", "CaptchaNeeded: '&cPlease enter", "WrongCaptcha: '&c&lWrong captcha",
                "- /op", "- /deop", "- /ban", "- /unban", "- /mute", "- /give", "- /i")) {
            assertTrue(config.contains(line), line);
        }
        assertTrue(Files.exists(LOG));
    }

    @Test
    void enableStoresAHashedPasswordAndBackupCode() throws Exception {
        start(null);
        // Three refusals: no arguments gives the help page, then unequal passwords, then too few
        // arguments; none of them may store a Password key.
        String out = run("join Bob", "chat Bob /2fa", "chat Bob /2fa enable one two", "chat Bob /2fa enable one");
        assertTrue(out.contains("[Bob] 2FA Command help page"), out);
        assertTrue(out.contains("[Bob] The passwords do not match."), out);
        assertTrue(out.contains("[Bob] You did not enter the right arguments."), out);
        assertFalse(Files.readString(CONFIG).contains("Password"));

        out = run("chat Bob /2fa enable secret secret", "chat Bob /2fa enable other other");
        String config = Files.readString(CONFIG);
        // The stored value begins with the bcrypt prefix for cost 8, and the word secret is
        // nowhere in the file.
        assertTrue(config.contains("Password: $2a$08$") && !config.contains("secret"), config);
        assertTrue(config.contains("BackupCode: " + find("backup code is: (\\w+)", out)), config);
        // The second enable, with another password, is refused while 2FA is on.
        assertTrue(out.contains("[Bob] You already have 2fa enabled."), out);
    }

    @Test
    void loginFreesTheHeldPlayerAndAWrongPasswordKicks() throws Exception {
        start(null);
        register("Bob");
        String out = run("join Bob", "chat Bob /2fa login wrong");
        assertTrue(out.contains(LOGIN_NEEDED), out);
        // KickOnWrongPass defaults to on, so after the login prompt a wrong password kicks.
        assertTrue(out.contains("Bob was kicked: You entered the wrong 2FA code!"), out);

        // A repeat login is reported as already done, and moving is no longer cancelled.
        out = run("join Bob", "chat Bob /2fa login secret", "chat Bob /2fa login secret", "move Bob");
        assertTrue(out.contains("[Bob] You succesfully logged in!"), out);
        assertTrue(out.contains("[Bob] You are already logged in!"), out);
        assertTrue(out.contains("move by Bob went through"), out);
    }

    @Test
    void wrongPasswordOnlyTellsThePlayerWhenKickOnWrongPassIsOff() throws Exception {
        start("Settings:\n  KickOnWrongPass: false\n");
        register("Bob");
        String out = run("join Bob", "chat Bob /2fa login wrong", "move Bob");
        assertTrue(out.contains("[Bob] You entered the wrong 2FA code!"), out);
        assertFalse(out.contains("kicked"), out);
        // With kicking off the player stays online but held, so the later move is still cancelled.
        assertTrue(out.contains("move by Bob cancelled"), out);
    }

    @Test
    void changeNeedsTheOldPassword() throws Exception {
        start(null);
        register("Bob");
        // Each change comes after a login and is followed by quit, so the last login tests what
        // was stored: the wrong old password kept secret, the right one set newpass.
        String out = run("join Bob", "chat Bob /2fa login secret", "chat Bob /2fa change wrong other", "quit Bob",
                "join Bob", "chat Bob /2fa login secret", "chat Bob /2fa change secret newpass", "quit Bob",
                "join Bob", "chat Bob /2fa login newpass");
        assertTrue(out.contains("[Bob] Your old password is wrong!"), out);
        assertTrue(out.contains("[Bob] Your password is set to: newpass"), out);
        assertFalse(out.contains("kicked"), out);
        assertTrue(out.endsWith("[Bob] You succesfully logged in!\n"), out);
    }

    @Test
    void disableRemovesThePassword() throws Exception {
        start(null);
        register("Bob");
        String out = run("join Bob", "chat Bob /2fa login secret", "chat Bob /2fa disable", "quit Bob", "join Bob", "chat Bob /2fa disable");
        assertTrue(out.contains("[Bob] 2FA succesfully disabled!"), out);
        // After disable a rejoin prints no login prompt before the command, and a second disable
        // is refused.
        assertTrue(out.endsWith("Bob joined the game\nBob issued server command: /2fa disable\n[Bob] You don't have 2FA enabled!\n"), out);
    }

    @Test
    void forgotpassWithTheBackupCodeFreesThePlayer() throws Exception {
        start(null);
        String code = register("Bob");
        // A wrong backup code leaves the player held.
        String out = run("join Bob", "chat Bob /2fa forgotpass wrong", "move Bob");
        assertTrue(out.contains("[Bob] Wrong backup code!"), out);
        assertTrue(out.contains("move by Bob cancelled"), out);

        out = run("chat Bob /2fa forgotpass " + code, "move Bob");
        assertTrue(out.contains("[Bob] Password succesfully disabled!"), out);
        assertTrue(out.contains("move by Bob went through"), out);
        assertFalse(Files.readString(CONFIG).contains("Password"));
    }

    @Test
    void adminChangesAPasswordWithTheTargetsCode() throws Exception {
        start(null);
        // Bob is not op, so he gets the plugin.yml usage, which Server.chat prints when a command
        // returns false, and no "An admin" message; Carl never joined; a and b differ.
        String out = run("join Bob", "join Admin op", "chat Bob /pssadmin changepassword Bob a a",
                "chat Admin /pssadmin changepassword Carl a a", "chat Admin /pssadmin changepassword Bob a b");
        assertTrue(out.contains("[Bob] /pssadmin [changepassword|confirmchange]"), out);
        assertFalse(out.contains("[Bob] An admin"), out);
        assertTrue(out.contains("[Admin] Carl is not online!"), out);
        assertTrue(out.contains("[Admin] The passwords do not match!"), out);

        String code = find("confirmation code is: (\\w+)", run("chat Admin /pssadmin changepassword Bob newpass newpass"));
        // A wrong code is refused, the right one sets Bob's password, and a fresh login with
        // newpass proves it.
        out = run("chat Admin /pssadmin confirmchange Bob wrong", "chat Admin /pssadmin confirmchange Bob " + code,
                "quit Bob", "join Bob", "chat Bob /2fa login newpass");
        assertTrue(out.contains("[Admin] Wrong backup code!"), out);
        assertTrue(out.contains("[Bob] Your password is set to: newpass"), out);
        assertTrue(out.contains("[Bob] You succesfully logged in!"), out);

        code = find("confirmation code is: (\\w+)", run("chat Admin /pssadmin changepassword Bob late late"));
        // wait runs 6000 scheduler ticks before the confirmation, after which the code is no
        // longer accepted.
        out = run("wait 6000", "chat Admin /pssadmin confirmchange Bob " + code);
        assertTrue(out.contains("[Admin] Wrong backup code!"), out);
    }

    @Test
    void heldPlayerCanOnlyLogIn() throws Exception {
        start(null);
        register("Bob");
        String out = run("join Bob", "chat Bob /help", "chat Bob /2fa disable");
        assertFalse(out.contains("Unknown command") || out.contains("disabled"), out);
        // split with limit -1 keeps trailing empty parts, so n matches give n + 1 parts: aXbX
        // split on X gives a, b and an empty part, 3 parts, 2 matches.
        assertEquals(3, out.split(Pattern.quote(LOGIN_NEEDED), -1).length - 1, out);
        assertTrue(run("chat Bob /2fa login secret").contains("logged in"));
    }

    @Test
    void heldPlayerCannotChatMoveOrInteract() throws Exception {
        start("Settings:\n  BlockInteract: true\n");
        register("Bob");
        // Alice has no password, so her chat, move and interact go through while Bob's are
        // stopped.
        String out = run("join Bob", "chat Bob hi", "move Bob", "interact Bob", "join Alice", "chat Alice hi", "move Alice", "interact Alice");
        assertEquals(3, out.split(Pattern.quote(LOGIN_NEEDED), -1).length - 1, out);
        assertFalse(out.contains("<Bob> hi"), out);
        assertTrue(out.contains("move by Bob cancelled") && out.contains("interact by Bob cancelled"), out);
        assertTrue(out.contains("<Alice> hi") && out.contains("move by Alice went through") && out.contains("interact by Alice went through"), out);

        out = run("chat Bob /2fa login secret", "chat Bob hi", "move Bob", "interact Bob");
        assertTrue(out.contains("<Bob> hi") && out.contains("move by Bob went through") && out.contains("interact by Bob went through"), out);
    }

    @Test
    void blockChatOffLetsAHeldPlayerChat() throws Exception {
        start("Settings:\n  BlockChat: false\n");
        register("Bob");
        assertTrue(run("join Bob", "chat Bob hi").contains("<Bob> hi"));
    }

    @Test
    void captchaHoldsANewPlayerUntilTheExactCode() throws Exception {
        start("Settings:\n  CaptchaEnabled: true\n");
        String out = run("join Bob", "chat Bob /2fa", "move Bob");
        // The code comes from the first prompt; it appears three times over the three lines, so
        // the prompts repeat one code.
        String code = find("continue: (\\w+)", out);
        assertEquals(3, out.split("continue: " + code, -1).length - 1, out);
        assertFalse(out.contains("help page"), out);
        assertTrue(out.contains("move by Bob cancelled"), out);

        // The right code frees Bob and a wrong one kicks Eve, neither answer shown as chat; Admin
        // joins as op and is never prompted.
        out = run("chat Bob " + code, "move Bob", "join Eve", "chat Eve wrong", "join Admin op", "move Admin");
        assertTrue(out.contains("[Bob] Captcha correct!") && out.contains("move by Bob went through"), out);
        assertFalse(out.contains("<Bob>") || out.contains("<Eve>"), out);
        assertTrue(out.contains("Eve was kicked: Wrong captcha. (CaSe-SeNsItIvE)"), out);
        assertTrue(out.contains("move by Admin went through") && !out.contains("[Admin]"), out);
    }

    @Test
    void kickAndQuitEndTheHoldAndTheCaptcha() throws Exception {
        start("Settings:\n  CaptchaEnabled: true\n");
        // Bob leaves by quit and Eve by kick while both owe a captcha. Static lists such as
        // FAJoinListener.loginList outlive the restart, as start reuses the same class loader, so
        // this checks that quit and kick clear them.
        run("join Bob", "quit Bob", "join Eve", "chat Eve wrong");
        server.stop();
        start(null);
        register("Carl");
        // Carl is held again at each join, is kicked for the wrong password, and moves freely
        // after the right one.
        String out = run("join Bob", "move Bob", "join Eve", "move Eve", "join Carl", "quit Carl", "join Carl",
                "chat Carl /2fa login wrong", "join Carl", "chat Carl /2fa login secret", "move Carl");
        assertTrue(out.contains("move by Bob went through") && out.contains("move by Eve went through"), out);
        assertTrue(out.contains("Carl was kicked") && out.contains("move by Carl went through"), out);
    }

    @Test
    void chosenCommandsAreLogged() throws Exception {
        start(null);
        run("join Bob", "chat Bob /op Bob", "chat Bob /give Bob diamond 5", "chat Bob /BAN Eve", "chat Bob /2fa", "chat Bob /help");
        server.stop();
        start("Settings:\n  LogCommands: false\n");
        run("join Bob", "chat Bob /op Bob");
        List<String> log = Files.readAllLines(LOG);
        // Logged: /op, /give and /BAN, matched once lowercased; /2fa and /help are not in
        // CommandsToLog, and the /op after restarting with LogCommands off adds nothing.
        assertEquals(3, log.size(), log.toString());
        // Each line is the time as yyyy-MM-dd HH:mm:ss, the player name, a colon and the whole
        // command.
        assertTrue(log.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d Bob: /op Bob"), log.get(0));
        assertTrue(log.get(1).endsWith("Bob: /give Bob diamond 5") && log.get(2).endsWith("Bob: /BAN Eve"), log.toString());
    }
}

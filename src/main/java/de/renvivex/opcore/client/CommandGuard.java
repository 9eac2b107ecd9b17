package de.renvivex.opcore.client;

import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_310;

/**
 * Asks for confirmation before `/sign` and `/rename` are sent.<p> We hook
 * {@link ClientSendMessageEvents#ALLOW_COMMAND}: the first attempt of a protected command is blocked
 * and a confirm/cancel button is shown; repeating the same command within the time window sends it.
 * Own `/opconfirm` and `/opcancel` commands confirm or discard the pending command.
 */
@Environment(EnvType.CLIENT)
public final class CommandGuard {

    private CommandGuard() {
    }

    /**
     * Protected commands without slash, lower case.
     */
    private static final Set<String> GUARDED = Set.of("sign", "rename");

    /**
     * Time window for the confirming second attempt.
     */
    private static final long WINDOW_MS = 30_000L;
    /**
     * Only one command can be pending at a time. A newly blocked command replaces the older one.
     */
    private static String pending = null;
    private static long pendingAt = 0L;
    /**
     * Set while the confirmed command is being sent, so the guard does not intercept it again.
     */
    private static boolean bypass = false;
    /**
     * Command just confirmed; let through briefly without asking again.
     */
    private static String allowedCmd = null;
    private static long allowedUntil = 0L;
    /**
     * Last blocked command and time, so an immediate duplicate of the same command is swallowed.
     */
    private static String blockedCmd = null;
    private static long blockedAt = 0L;

    /**
     * Returns false to block a protected command until it is confirmed.
     */
    public static boolean allow(String command) {
        // While a confirmed command is being re-sent, bypass lets it pass without asking again.
        if (bypass || !OpcoreConfig.commandGuardEnabled) return true;
        String c = command.trim();
        if (c.startsWith("/")) c = c.substring(1);
        // Collapse runs of whitespace into one space so repeated commands compare equal.
        c = c.replaceAll("\\s+", " ");
        // Match on the command name and strip a namespace prefix (e.g. "minecraft:sign").
        String first = c.split(" ", 2)[0].toLowerCase(java.util.Locale.ROOT);
        // A namespaced name is reduced to its last part, e.g. "minecraft:sign" becomes "sign".
        if (first.contains(":")) first = first.substring(first.indexOf(':') + 1);
        if (!GUARDED.contains(first)) return true;
        long now = System.currentTimeMillis();
        // Already confirmed command => let it through for a short time.
        if (allowedCmd != null && allowedCmd.equalsIgnoreCase(c) && now < allowedUntil) return true;
        // Just blocked: swallow an immediate duplicate of the same command.
        if (blockedCmd != null && blockedCmd.equalsIgnoreCase(c) && (now - blockedAt) < 400L) return false;
        // The window is inclusive: a repeat exactly 30,000 ms after the first attempt still
        // confirms.
        if (pending != null && pending.equalsIgnoreCase(c) && (now - pendingAt) <= WINDOW_MS) {
            pending = null;
            allowedCmd = c;
            // The confirmed text stays allowed for 1000 ms, so a repeated dispatch of it is not
            // blocked again.
            allowedUntil = now + 1000;
            return true; // second command within the window: confirmed, go through
        }
        // First attempt: block and ask for confirmation
        pending = c;
        pendingAt = now;
        blockedCmd = c;
        blockedAt = now;
        class_2561 ok = class_2561.method_43470("[✔ Bestätigen]").method_27696(class_2583.field_24360.method_10977(class_124.field_1060).method_10982(true).method_10958(new class_2558.class_10609("/opconfirm")).method_10949(new class_2568.class_10613(class_2561.method_43470("/" + c + " jetzt senden"))));
        class_2561 no = class_2561.method_43470("[✖ Abbrechen]").method_27696(class_2583.field_24360.method_10977(class_124.field_1061).method_10982(true).method_10958(new class_2558.class_10609("/opcancel")).method_10949(new class_2568.class_10613(class_2561.method_43470("Befehl verwerfen"))));
        say(class_2561.method_43470("[OPCore] ").method_27692(class_124.field_1075).method_10852(class_2561.method_43470("/" + c).method_27692(class_124.field_1054)).method_10852(class_2561.method_43470(" ist geschützt: ").method_27692(class_124.field_1080)).method_10852(ok).method_10852(class_2561.method_43470(" ")).method_10852(no));
        return false;
    }

    public static void register() {
        // Intercept commands before they are sent (true = pass, false = blocked -> confirmation).
        ClientSendMessageEvents.ALLOW_COMMAND.register(CommandGuard::allow);
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(ClientCommandManager.literal("opcancel").executes(ctx -> {
            // This clears any pending command and always reports success, even when nothing was
            // pending.
            pending = null;
            say(class_2561.method_43470("[OPCore] Befehl verworfen.").method_27692(class_124.field_1080));
            return 1;
        })));
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(ClientCommandManager.literal("opconfirm").executes(ctx -> {
            // An expired pending command is discarded here rather than sent.
            if (pending == null || System.currentTimeMillis() - pendingAt > WINDOW_MS) {
                pending = null;
                say(class_2561.method_43470("[OPCore] Nichts zu bestätigen.").method_27692(class_124.field_1080));
                return 0;
            }
            String cmd = pending;
            // pending is cleared before sending, so the re-sent command can never confirm itself.
            pending = null;
            class_310 mc = class_310.method_1551();
            // Without a player nothing is sent, and the pending command is already gone.
            if (mc.field_1724 != null) {
                bypass = true;
                try {
                    mc.field_1724.field_3944.method_45730(cmd);
                } finally {
                    // Resetting in finally keeps the guard from staying off if sending throws.
                    bypass = false;
                }
            }
            return 1;
        })));
    }

    private static void say(class_2561 c) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1705 != null) mc.field_1705.method_1743().method_1812(c);
    }
}

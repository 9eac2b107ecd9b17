// Stand-in for Minecraft's class_310 (MinecraftClient): only the members the mod uses.
package net.minecraft;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;

/**
 * The game client, one per JVM. Its thread is the one that made it; tasks handed to execute from
 * other threads run there at the next tick. The input state (held keys and mouse buttons) is what
 * GLFW answers from.
 */
public class class_310 implements Executor {
    /** GLFW key codes held down now. */
    public static final Set<Integer> HELD_KEYS = ConcurrentHashMap.newKeySet();
    /** GLFW mouse buttons held down now. */
    public static final Set<Integer> HELD_MOUSE_BUTTONS = ConcurrentHashMap.newKeySet();

    private static class_310 instance;

    /** runDirectory: where options.txt lives. */
    public final File field_1697;
    /** currentScreen */
    public class_437 field_1755;
    /** player */
    public class_746 field_1724;
    /** world */
    public class_638 field_1687;
    /** interactionManager */
    public class_636 field_1761;
    /** inGameHud */
    public final class_329 field_1705;
    /** textRenderer */
    public final class_327 field_1772;
    /** options */
    public final class_315 field_1690;
    /** keyboard */
    public final class_309 field_1774;
    /** mouse */
    public final class_312 field_1729;

    private final class_1041 window = new class_1041();
    private final class_1144 soundManager = new class_1144();
    private final class_1060 textureManager = new class_1060();
    private final class_3300 resourceManager = new class_3300(class_310.class.getClassLoader());
    private final class_7594 messageHandler = new class_7594(this);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread thread;
    private class_642 currentServerEntry;
    private class_320 session = new class_320("Player", UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8)));
    private int currentFps;
    private int framesThisSecond;
    private long secondStart = System.currentTimeMillis();

    /** Makes the client; it becomes the one method_1551 returns. Entrypoints must have run, so the options list every registered key. */
    public class_310(File runDirectory) {
        synchronized (class_310.class) {
            if (instance != null) throw new IllegalStateException("The client exists already");
            instance = this;
        }
        this.thread = Thread.currentThread();
        this.field_1697 = runDirectory;
        this.field_1772 = new class_327();
        this.field_1690 = new class_315(new File(runDirectory, "options.txt"));
        this.field_1774 = new class_309();
        this.field_1729 = new class_312();
        this.field_1705 = new class_329(this);
    }

    /** getInstance: made on first use (run directory: the working directory) unless the start made it. */
    public static class_310 method_1551() {
        synchronized (class_310.class) {
            // Minecraft's getInstance only returns the client made at start-up and never creates
            // one. In this stub the first call with no client yet creates one, using the working
            // directory as its run directory.
            if (instance == null) new class_310(new File(System.getProperty("user.dir")));
            return instance;
        }
    }

    /** isOnThread: the caller is the client thread. */
    public boolean method_18854() {
        return Thread.currentThread() == thread;
    }

    /** Runs the task now when called on the client thread with nothing queued, else queues it for the client thread. */
    @Override
    public void execute(Runnable task) {
        if (method_18854() && tasks.isEmpty()) task.run();
        else tasks.add(task);
    }

    /** Queues the task for the client thread, even when called on it: it runs with the next tasks. */
    public void send(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks in order, those queued meanwhile too. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    /** setScreen: the old screen is removed, the new one initialised at the window's scaled size; Fabric's screen events follow. */
    public void method_1507(class_437 screen) {
        class_437 old = field_1755;
        if (old != null && screen != old) {
            old.method_25432();
            ScreenEvents.remove(old).invoker().onRemove(old);
            ScreenEvents.clearScreenEvents(old);
        }
        // A null screen stays null in this stub. Minecraft's setScreen replaces null with the
        // title screen when there is no world, and with the death screen when the player is dead.
        field_1755 = screen;
        if (screen != null) {
            class_304.method_1437();
            int width = window.method_4486();
            int height = window.method_4502();
            ScreenEvents.clearScreenEvents(screen);
            screen.method_25423(this, width, height);
            ScreenEvents.AFTER_INIT.invoker().afterInit(this, screen, width, height);
        }
    }

    /** tick: queued tasks, the screen, the HUD and the world advance one tick; then Fabric's END_CLIENT_TICK. */
    public void method_1574() {
        // Fabric's START_CLIENT_TICK is never fired in this stub. In the game it fires at the
        // start of every tick, before any of this work.
        runTasks();
        if (field_1755 != null) field_1755.method_25393();
        field_1705.method_1742();
        if (field_1755 == null && field_1724 != null) handleInputEvents();
        if (field_1687 != null) field_1687.method_8441();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** handleInputEvents (in a world, no screen open): E opens the inventory, T the chat, Q drops (with Ctrl the stack). */
    private void handleInputEvents() {
        while (field_1690.field_1822.method_1436()) method_1507(new class_490(field_1724));
        while (field_1690.field_1890.method_1436()) method_1507(new class_408(""));
        while (field_1690.field_1869.method_1436()) field_1724.method_7290(HELD_KEYS.contains(341) || HELD_KEYS.contains(345));
    }

    /**
     * Draws one frame into a fresh class_332 at the window's scaled size and returns it: the HUD
     * while in a world, then the open screen between Fabric's before- and after-render events.
     */
    public class_332 renderFrame(float tickDelta) {
        int width = window.method_4486();
        int height = window.method_4502();
        class_332 context = new class_332(width, height);
        if (field_1687 != null) field_1705.method_1753(context, class_9779.field_51955);
        class_437 screen = field_1755;
        if (screen != null) {
            int mouseX = (int) (field_1729.method_1603() * width / window.method_4480());
            int mouseY = (int) (field_1729.method_1604() * height / window.method_4507());
            ScreenEvents.beforeRender(screen).invoker().beforeRender(screen, context, mouseX, mouseY, tickDelta);
            screen.method_47413(context, mouseX, mouseY, tickDelta);
            ScreenEvents.afterRender(screen).invoker().afterRender(screen, context, mouseX, mouseY, tickDelta);
        }
        framesThisSecond++;
        long now = System.currentTimeMillis();
        if (now - secondStart >= 1000) {
            currentFps = framesThisSecond;
            framesThisSecond = 0;
            secondStart = now;
        }
        return context;
    }

    /** getCurrentFps: frames drawn in the last full second. */
    public int method_47599() {
        return currentFps;
    }

    /** getSession */
    public class_320 method_1548() {
        return session;
    }

    /** Plays as another account from the next join on. */
    public void setSession(class_320 session) {
        this.session = session;
    }

    /**
     * Joins a server as the session's account: a fresh connection, world, player and interaction
     * manager; then Fabric's JOIN.
     */
    public void connect(class_642 server) {
        if (field_1724 != null) disconnect();
        currentServerEntry = server;
        class_634 networkHandler = new class_634(this, new GameProfile(session.method_44717(), session.method_1676()));
        field_1687 = new class_638();
        field_1724 = new class_746(this, field_1687, networkHandler);
        field_1761 = new class_636(this, networkHandler);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(networkHandler, new PacketSender() {}, this);
    }

    /** The server moves the player to another world: a new world and a new player entity that keeps the inventory. */
    public void changeWorld() {
        class_746 old = field_1724;
        field_1687 = new class_638();
        field_1724 = new class_746(this, field_1687, old.field_3944);
        for (int i = 0; i < old.method_31548().method_5439(); i++)
            field_1724.method_31548().method_5447(i, old.method_31548().method_5438(i));
        field_1724.method_31548().method_61496(old.method_31548().method_67532());
        method_1507(null);
    }

    /** Leaves the server: Fabric's DISCONNECT, then no screen, world or player. */
    public void disconnect() {
        if (field_1724 != null) ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(field_1724.field_3944, this);
        method_1507(null);
        field_1724 = null;
        field_1687 = null;
        field_1761 = null;
        currentServerEntry = null;
    }

    /** Shutting down: Fabric's CLIENT_STOPPING. */
    public void stop() {
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(this);
    }

    /** getCurrentServerEntry: null when not on a server. */
    public class_642 method_1558() {
        return currentServerEntry;
    }

    /** getNetworkHandler: null when not connected. */
    public class_634 method_1562() {
        return field_1724 == null ? null : field_1724.field_3944;
    }

    /** getWindow */
    public class_1041 method_22683() {
        return window;
    }

    /** getSoundManager */
    public class_1144 method_1483() {
        return soundManager;
    }

    /** getTextureManager */
    public class_1060 method_1531() {
        return textureManager;
    }

    /** getResourceManager */
    public class_3300 method_1478() {
        return resourceManager;
    }

    /** getMessageHandler */
    public class_7594 method_44714() {
        return messageHandler;
    }
}

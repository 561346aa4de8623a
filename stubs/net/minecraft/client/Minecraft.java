// Stand-in for Minecraft's client. Each player who joins gets one, with the mod or without it (vanilla).
// getInstance() answers the client acting at that moment. The GUI is 640 x 360; the player stands for the
// synced copy of the server player. The input methods act as a user would and draw a frame after each;
// as in the real client, payloads that arrive while an input is handled are handled right after it.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    private static Minecraft instance;

    public final Gui gui = new Gui();
    public final Font font = new Font();
    public final Player player;
    public final boolean modded;
    public final int width = 640;
    public final int height = 360;
    private final ServerPlayer serverPlayer;
    private final ClientPacketListener connection;
    private GuiGraphicsExtractor frame = new GuiGraphicsExtractor();
    private int mouseX;
    private int mouseY;
    private boolean handlingInput;
    private final java.util.List<Runnable> inbox = new java.util.ArrayList<>();

    public Minecraft(ServerPlayer player, boolean modded) {
        this.player = player;
        this.serverPlayer = player;
        this.modded = modded;
        this.connection = new ClientPacketListener(player);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /**
     * Each call builds a new object, while the real client returns the one it holds.
     */
    public EntityModelSet getEntityModels() {
        return new EntityModelSet();
    }

    public SoundManager getSoundManager() {
        return new SoundManager();
    }

    /**
     * Runs the task at once on the calling thread. The real client runs a task that comes from
     * another thread later, on its own thread.
     */
    public void execute(Runnable task) {
        task.run();
    }

    /** Runs the task with this client acting, then gives the turn back. */
    public void act(Runnable task) {
        Minecraft previous = instance;
        instance = this;
        try {
            task.run();
        } finally {
            instance = previous;
        }
    }

    /** Handles a payload from the server: now, or right after the input being handled. */
    public void deliver(Runnable task) {
        if (handlingInput) {
            inbox.add(task);
        } else {
            act(task);
        }
    }

    public void setScreenAndShow(Screen screen) {
        gui.screen = screen;
        if (screen != null) {
            act(() -> screen.init(this, width, height));
            frame();
            standin.Host.print("[" + player.getPlainTextName() + "] screen: " + screen.getClass().getSimpleName() + " " + frame.strings());
        }
    }

    /** Draws the open screen and keeps what it showed. */
    public GuiGraphicsExtractor frame() {
        frame = new GuiGraphicsExtractor();
        Screen screen = gui.screen;
        if (screen != null) {
            act(() -> screen.extractRenderState(frame, mouseX, mouseY, 0));
        }
        return frame;
    }

    public GuiGraphicsExtractor lastFrame() {
        return frame;
    }

    public void click(int x, int y) {
        input(x, y, screen -> {
            screen.mouseClicked(new MouseButtonEvent(x, y, 0), false);
            // The real client sends the release to whatever screen is open at that moment. Here, a
            // press that closed or replaced the screen gets no release.
            if (gui.screen == screen) {
                screen.mouseReleased(new MouseButtonEvent(x, y, 0));
            }
        });
    }

    public void drag(int fromX, int fromY, int toX, int toY) {
        input(toX, toY, screen -> {
            screen.mouseClicked(new MouseButtonEvent(fromX, fromY, 0), false);
            screen.mouseDragged(new MouseButtonEvent(toX, toY, 0), toX - fromX, toY - fromY);
            screen.mouseReleased(new MouseButtonEvent(toX, toY, 0));
        });
    }

    public void scroll(int x, int y, double amount) {
        input(x, y, screen -> screen.mouseScrolled(x, y, 0, amount));
    }

    public void key(int key) {
        input(mouseX, mouseY, screen -> screen.keyPressed(new KeyEvent(key, 0, 0)));
    }

    public void type(String text) {
        input(mouseX, mouseY, screen -> text.chars().forEach(c -> screen.charTyped((char) c)));
    }

    private void input(int x, int y, java.util.function.Consumer<Screen> action) {
        mouseX = x;
        mouseY = y;
        Screen screen = gui.screen;
        if (screen != null) {
            handlingInput = true;
            try {
                act(() -> action.accept(screen));
            } finally {
                handlingInput = false;
            }
            while (!inbox.isEmpty()) {
                act(inbox.removeFirst());
            }
        }
        frame();
    }
}

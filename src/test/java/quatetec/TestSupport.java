/*
 * Test plumbing shared by the test classes. freshWorkingDir must be called first in each test: it
 * starts the FX toolkit and the dialog watcher once, then gives the test its own database copy
 * through user.dir. The watcher thread fills messages, which awaitMessage polls. onFx moves work
 * onto the FX thread and waits for it, and all, node and click find and press controls. db,
 * addSubwoofer and count reach the copied database directly over JDBC.
 */
package quatetec;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ToolBar;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Shared test plumbing: the FX toolkit, a private copy of Data.accdb, and a watcher that records
 * and closes the program's JOptionPane message dialogs.
 */
final class TestSupport {

    /**
     * The list is synchronized because the watcher thread adds to it while test threads read it.
     * Iterating over it still needs the list's lock, as awaitMessage takes.
     */
    static final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    /**
     * Weak keys let disposed dialogs be collected. seen makes sure each dialog's message is
     * recorded only once.
     */
    private static final Set<java.awt.Window> seen = Collections.newSetFromMap(new java.util.WeakHashMap<>());
    /**
     * This map is touched only by the watcher thread, which is why a plain WeakHashMap is used
     * here.
     */
    private static final java.util.Map<java.awt.Window, Long> shownAt = new java.util.WeakHashMap<>();
    /**
     * Guarded by the synchronized freshWorkingDir, so the toolkit and the watcher start only on
     * the first call.
     */
    private static boolean started;

    static final Material MDF75 = new Material("3-4 MDF", 0.75, 23.00, new Dimensions(48, 96, 0.718), 31.60);
    static final Material MDF100 = new Material("1 MDF", 1.00, 32.00, new Dimensions(48, 96, .987), 31.60);
    static final Material MDF25 = new Material("1-4 MDF", 0.25, 10.00, new Dimensions(48, 96, .235), 31.60);

    private TestSupport() {
    }

    /** Starts the toolkit and the dialog watcher once, and points user.dir at a fresh copy of Data.accdb. */
    static synchronized Path freshWorkingDir() throws Exception {
        // Platform.startup may be called only once per JVM; a second call throws
        // IllegalStateException.
        if (!started) {
            started = true;
            CompletableFuture<Void> up = new CompletableFuture<>();
            Platform.startup(() -> up.complete(null));
            up.get(30, TimeUnit.SECONDS);
            // Without this, closing the last FX window, such as through Done, would end the
            // toolkit, and later onFx calls would never run.
            Platform.setImplicitExit(false);
            Thread watcher = new Thread(TestSupport::watchDialogs, "dialog-watcher");
            // A daemon thread keeps this endless loop from holding the JVM open after the tests
            // finish.
            watcher.setDaemon(true);
            watcher.start();
        }
        // Each call makes a new temporary directory, so tests do not share database rows.
        Path dir = Files.createTempDirectory("quatetec");
        Files.copy(Paths.get("Data.accdb").toAbsolutePath(), dir.resolve("Data.accdb"));
        Files.createDirectories(dir.resolve("qrcodes"));
        // The program and db() both build the database path from user.dir, so both now reach the
        // copy.
        System.setProperty("user.dir", dir.toString());
        // Messages from earlier tests are dropped, so awaitMessage matches only this test's
        // dialogs.
        messages.clear();
        return dir;
    }

    private static void watchDialogs() {
        while (true) {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                // seen.add is true only the first time a dialog is seen showing, so its message
                // and start time are recorded once.
                if (w instanceof JDialog && w.isShowing() && seen.add(w)) {
                    JOptionPane pane = find(((JDialog) w).getContentPane());
                    if (pane != null) {
                        // String.valueOf also covers a null message or a message that is not a
                        // String.
                        messages.add(String.valueOf(pane.getMessage()));
                    }
                    shownAt.put(w, System.currentTimeMillis());
                }
                // A modal dialog closed before its show() starts waiting leaves the showing thread
                // waiting for good, so each dialog is left up for 200 ms first.
                Long at = shownAt.get(w);
                if (at != null && System.currentTimeMillis() - at >= 200) {
                    shownAt.remove(w);
                    // Swing windows are disposed on the event dispatch thread.
                    SwingUtilities.invokeLater(w::dispose);
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Interrupting the watcher ends its loop.
                return;
            }
        }
    }

    /**
     * Depth-first search that returns the first JOptionPane found among nested containers, or
     * null.
     */
    private static JOptionPane find(java.awt.Container c) {
        for (java.awt.Component child : c.getComponents()) {
            if (child instanceof JOptionPane) {
                return (JOptionPane) child;
            }
            if (child instanceof java.awt.Container) {
                JOptionPane p = find((java.awt.Container) child);
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    /** Waits for a dialog whose message starts with prefix and returns its whole message. */
    static String awaitMessage(String prefix, int seconds) throws Exception {
        // The 1000L keeps the multiplication in long arithmetic, so a large seconds value cannot
        // overflow int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            synchronized (messages) {
                for (String m : messages) {
                    if (m.startsWith(prefix)) {
                        return m;
                    }
                }
            }
            Thread.sleep(50);
        }
        // The failure lists every message seen so far, to show which dialogs did appear.
        throw new AssertionError("no dialog \"" + prefix + "\", saw " + messages);
    }

    static void await(BooleanSupplier condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        // The condition is evaluated on the FX thread, so it reads controls on the thread that
        // owns them.
        while (!onFx(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + seconds + " s");
            }
            Thread.sleep(50);
        }
    }

    /** Runs work on the FX thread and waits for its result. */
    static <T> T onFx(Callable<T> work) throws Exception {
        // On the FX thread the work runs inline. Posting it with runLater and then waiting would
        // block that thread until the 120 s timeout.
        if (Platform.isFxApplicationThread()) {
            return work.call();
        }
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(work.call());
            } catch (Throwable t) {
                // get rethrows this failure wrapped in an ExecutionException.
                result.completeExceptionally(t);
            }
        });
        // After 120 s, get throws TimeoutException.
        return result.get(120, TimeUnit.SECONDS);
    }

    static void onFx(Runnable work) throws Exception {
        onFx(() -> {
            work.run();
            return null;
        });
    }

    /** Every node below from, tool bar items included. */
    static List<Node> all(Node from) {
        List<Node> found = new ArrayList<>();
        found.add(from);
        List<Node> children = new ArrayList<>();
        // A ToolBar's controls are read through getItems, since its own child list does not have
        // to contain them directly.
        if (from instanceof ToolBar) {
            children.addAll(((ToolBar) from).getItems());
        } else if (from instanceof Parent) {
            children.addAll(((Parent) from).getChildrenUnmodifiable());
        }
        for (Node child : children) {
            // The walk is pre-order, so node() returns the first match in that order.
            found.addAll(all(child));
        }
        return found;
    }

    /** Finds the control of the given type whose text is text. */
    static <T extends javafx.scene.control.Labeled> T node(Node from, Class<T> type, String text) {
        for (Node n : all(from)) {
            // The text must match exactly, case included.
            if (type.isInstance(n) && text.equals(type.cast(n).getText())) {
                return type.cast(n);
            }
        }
        return null;
    }

    /** Clicks a button the way the program listens for it, with a primary mouse click. */
    static void click(Node button) {
        // Only MOUSE_CLICKED is fired, with the primary button and a click count of 1. No press or
        // release is sent, so handlers that listen for those events do not run.
        button.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null));
    }

    /** Starts the program in a window of its own, as its launcher does. */
    static Quatetec startProgram() throws Exception {
        // The program's start gets a new Stage on the FX thread.
        return onFx(() -> {
            Quatetec app = new Quatetec();
            app.start(new javafx.stage.Stage());
            return app;
        });
    }

    static Subwoofer twelveInch(String brand, String model) throws Exception {
        // An in-memory Subwoofer with the same size, mounting and volume figures as addX12.
        return new Subwoofer(brand, "Line", model, 12, 11.125, 6.5, 0.15, 1.25, 2.0, 0, 33, null, null);
    }

    static Connection db() throws Exception {
        // Each call opens a new UCanAccess connection to the current copy. Callers close it, as
        // the try blocks here do.
        return DriverManager.getConnection("jdbc:ucanaccess://" + System.getProperty("user.dir") + "/Data.accdb");
    }

    /** Adds a brand, a series and a subwoofer the way the management window stores them. */
    static void addSubwoofer(String brand, String serie, String model, double size, double mountingDiameter,
            double mountingDepth, double displacement, double sealedVolume, double portedVolume, double fb)
            throws Exception {
        try (Connection c = db()) {
            // IDs are lower case with spaces removed, so "Acme Audio" becomes "acmeaudio". A brand
            // or series row is inserted only when its ID is missing, so several models can share
            // them.
            String brandId = brand.replace(" ", "").toLowerCase();
            String serieId = serie.replace(" ", "").toLowerCase();
            PreparedStatement s = c.prepareStatement("SELECT ID FROM Brand WHERE ID = ?");
            s.setString(1, brandId);
            if (!s.executeQuery().next()) {
                s = c.prepareStatement("INSERT INTO Brand(ID, Description) VALUES(?, ?)");
                s.setString(1, brandId);
                s.setString(2, brand);
                s.executeUpdate();
            }
            s = c.prepareStatement("SELECT ID FROM Serie WHERE ID = ?");
            s.setString(1, serieId);
            if (!s.executeQuery().next()) {
                s = c.prepareStatement("INSERT INTO Serie(ID, Description, BrandID) VALUES(?, ?, ?)");
                s.setString(1, serieId);
                s.setString(2, serie);
                s.setString(3, brandId);
                s.executeUpdate();
            }
            // PortArea is fixed at 0 in the SQL itself.
            s = c.prepareStatement("INSERT INTO Subwoofer(ID, Model, SerieID, Size, MountingDiameter, MountingDepth, "
                    + "Displacement, SealedVolume, PortedVolume, FB, PortArea) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0)");
            // The model ID follows the same rule, so "X12" becomes "x12".
            s.setString(1, model.replace(" ", "").toLowerCase());
            s.setString(2, model);
            s.setString(3, serieId);
            s.setDouble(4, size);
            s.setDouble(5, mountingDiameter);
            s.setDouble(6, mountingDepth);
            s.setDouble(7, displacement);
            s.setDouble(8, sealedVolume);
            s.setDouble(9, portedVolume);
            s.setDouble(10, fb);
            s.executeUpdate();
        }
    }

    /** The 12 in subwoofer the tests share, as Acme Audio / Boom Line / X12. */
    static void addX12() throws Exception {
        addSubwoofer("Acme Audio", "Boom Line", "X12", 12, 11.125, 6.5, 0.15, 1.25, 2.0, 33);
    }

    /** Counts the rows of a favorite table (Ported or Sealed) for one model. */
    static int count(String table, String model) throws Exception {
        try (Connection c = db()) {
            // The table name is chosen between two fixed statements. Any value other than "Ported"
            // counts rows in Sealed.
            String sql = "Ported".equals(table) ? "SELECT COUNT(*) FROM Ported WHERE SubwooferID = ?"
                    : "SELECT COUNT(*) FROM Sealed WHERE SubwooferID = ?";
            PreparedStatement s = c.prepareStatement(sql);
            // The value is bound as SubwooferID unchanged, so callers pass the ID form.
            s.setString(1, model);
            ResultSet rs = s.executeQuery();
            // COUNT(*) always returns exactly one row, so next() is not checked.
            rs.next();
            return rs.getInt(1);
        }
    }

    static File tempFile(String suffix, String content) throws Exception {
        File f = File.createTempFile("quatetec", suffix);
        // The content is written as UTF-8, which is Files.writeString's default.
        Files.writeString(f.toPath(), content);
        return f;
    }
}

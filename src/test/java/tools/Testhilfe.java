package tools;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuContainer;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Enumeration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Test side of the hosts: the applet host's part (AppletStub and AppletContext, code base
 * http://localhost/, showDocument only recorded), a socket pair to play the BMX server, and waiting
 * for what the AWT and reader threads do.
 */
public class Testhilfe implements AppletStub, AppletContext {

  public static final String HOST = System.getProperty("evbelor.host", "localhost");

  /** Every URL the program asked the host to show. */
  public final Vector gezeigt = new Vector();
  final java.util.Properties parameter = new java.util.Properties();
  Applet applet = new Applet();

  public static Testhilfe applet(String... namenWerte) {
    return applet(new Applet(), namenWerte);
  }

  /**
   * Hosts that applet with those parameters (name, value, name, value, ...), in a window of its
   * own that is not shown, as the host places it on its page (it draws images through it).
   */
  public static Testhilfe applet(Applet a, String... namenWerte) {
    Testhilfe h = new Testhilfe();
    for (int i = 0; i + 1 < namenWerte.length; i += 2) h.parameter.setProperty(namenWerte[i], namenWerte[i + 1]);
    h.applet = a;
    a.setStub(h);
    java.awt.Frame seite = new java.awt.Frame();
    seite.add(a);
    seite.addNotify();
    return h;
  }

  public Applet getApplet() { return applet; }

  public boolean isActive() { return true; }
  public URL getDocumentBase() { return getCodeBase(); }
  public URL getCodeBase() {
    try { return new URL("http://" + HOST + "/"); } catch (Exception e) { throw new RuntimeException(e); }
  }
  public String getParameter(String name) { return parameter.getProperty(name); }
  public AppletContext getAppletContext() { return this; }
  public void appletResize(int width, int height) {}
  public AudioClip getAudioClip(URL url) { return null; }
  public Image getImage(URL url) { return Toolkit.getDefaultToolkit().createImage(url); }
  public Applet getApplet(String name) { return null; }
  public Enumeration getApplets() { return new Vector().elements(); }
  public void showDocument(URL url) { gezeigt.add(url.toString()); }
  public void showDocument(URL url, String target) { gezeigt.add(url.toString()); }
  public void showStatus(String status) {}
  public void setStream(String key, InputStream stream) {}
  public InputStream getStream(String key) { return null; }
  public Iterator getStreamKeys() { return null; }

  static Process web, bmx;
  static java.nio.channels.FileLock sperre;

  /**
   * Starts the web and BMX stand-ins of stubs/ once for this test run, the web one with a fresh
   * scratch folder target/testweb. A lock file keeps two test runs on one machine from sharing
   * their ports.
   */
  public static synchronized void standins() throws Exception {
    if (web != null) return;
    sperre = java.nio.channels.FileChannel.open(java.nio.file.Paths.get(System.getProperty("java.io.tmpdir"), "evbelor-standins.lock"),
        java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.WRITE).lock();
    new ProcessBuilder("rm", "-rf", "target/testweb").start().waitFor();
    String java = System.getProperty("java.home") + "/bin/java";
    web = new ProcessBuilder(java, "-Dfile.encoding=ISO-8859-1", "stubs/WebServer.java", "--scratch=target/testweb")
        .redirectErrorStream(true).redirectOutput(new java.io.File("target/webserver-test.log")).start();
    bmx = new ProcessBuilder(java, "-Dfile.encoding=ISO-8859-1", "stubs/BmxServer.java")
        .redirectErrorStream(true).redirectOutput(new java.io.File("target/bmxserver-test.log")).start();
    // Waits for both to end, so the next run holding the lock does not meet them on the ports.
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      web.destroy(); bmx.destroy();
      try { web.waitFor(); bmx.waitFor(); } catch (InterruptedException e) {}
    }));
    for (int port : new int[] {80, 1735}) {
      for (int i = 0; ; i++) {
        try (Socket s = new Socket(HOST, port)) { break; } catch (java.io.IOException e) {
          if (i > 300) throw e;
          Thread.sleep(100);
        }
      }
    }
  }

  /** [0] the client side, [1] the server side of a fresh local connection. */
  public static Socket[] socketPaar() throws Exception {
    try (ServerSocket ss = new ServerSocket(0)) {
      Socket client = new Socket("localhost", ss.getLocalPort());
      return new Socket[] { client, ss.accept() };
    }
  }

  /** A BMX packet: length and command as little-endian words, then the payload from offset 4. */
  public static byte[] paket(int befehl, byte[] nutzdaten) {
    byte[] p = new byte[4 + nutzdaten.length];
    p[0] = (byte) p.length; p[1] = (byte) (p.length >> 8); p[2] = (byte) befehl; p[3] = (byte) (befehl >> 8);
    System.arraycopy(nutzdaten, 0, p, 4, nutzdaten.length);
    return p;
  }

  /** The bytes, then the string (Latin-1) and its terminating NUL. */
  public static byte[] mitString(byte[] kopf, String text) throws Exception {
    byte[] t = text.getBytes("ISO-8859-1"), p = new byte[kopf.length + t.length + 1];
    System.arraycopy(kopf, 0, p, 0, kopf.length);
    System.arraycopy(t, 0, p, kopf.length, t.length);
    return p;
  }

  public static void sende(Socket s, byte[] paket) throws Exception {
    OutputStream out = s.getOutputStream();
    out.write(paket);
    out.flush();
  }

  /** Reads one whole BMX packet. */
  public static byte[] lesePaket(Socket s) throws Exception {
    s.setSoTimeout(5000);
    DataInputStream in = new DataInputStream(s.getInputStream());
    int l0 = in.readUnsignedByte(), l1 = in.readUnsignedByte();
    byte[] p = new byte[l0 | (l1 << 8)];
    p[0] = (byte) l0; p[1] = (byte) l1;
    in.readFully(p, 2, p.length - 2);
    return p;
  }

  public interface Bedingung { boolean erfuellt() throws Exception; }

  /** Waits up to 10 s for the condition; false if it never held. */
  public static boolean warte(Bedingung b) throws Exception {
    for (int i = 0; i < 200; i++) {
      EventQueue.invokeAndWait(() -> {});
      if (b.erfuellt()) return true;
      Thread.sleep(50);
    }
    return false;
  }

  /** A field of the object or its superclasses, also a package-private one of another package. */
  public static Object feld(Object o, String name) throws Exception {
    return zugriff(o.getClass(), name).get(o);
  }

  public static void setze(Object o, String name, Object wert) throws Exception {
    zugriff(o.getClass(), name).set(o, wert);
  }

  static java.lang.reflect.Field zugriff(Class c, String name) throws Exception {
    for (; c != null; c = c.getSuperclass()) {
      try {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
      } catch (NoSuchFieldException e) {}
    }
    throw new NoSuchFieldException(name);
  }

  /** Runs an action on the AWT thread without waiting, for actions that open a modal dialog. */
  public static void spaeter(Runnable r) { EventQueue.invokeLater(r); }

  /** The visible dialog with that title, waited for up to 10 s; null if none appears. */
  public static Dialog dialog(String titel) throws Exception {
    Dialog[] gefunden = new Dialog[1];
    warte(() -> {
      for (Window w : Window.getWindows())
        if (w instanceof Dialog && w.isVisible() && titel.equals(((Dialog) w).getTitle())) gefunden[0] = (Dialog) w;
      return gefunden[0] != null;
    });
    return gefunden[0];
  }

  /** Waits for the error dialog, closes it and returns its message; null if none appeared. */
  public static String fehler() throws Exception {
    return fehler("Error");
  }

  /** The same for an ErrorDialog with another title. */
  public static String fehler(String titel) throws Exception {
    ErrorDialog d = (ErrorDialog) dialog(titel);
    if (d == null) return null;
    String text = d.label_error.getText();
    EventQueue.invokeAndWait(d::dispose);
    return text;
  }

  /** The components of that class inside the container, nested ones too, in their order. */
  public static <T> List<T> teile(Container c, Class<T> art) {
    List<T> l = new ArrayList<>();
    for (Component k : c.getComponents()) {
      if (art.isInstance(k)) l.add(art.cast(k));
      if (k instanceof Container) l.addAll(teile((Container) k, art));
    }
    return l;
  }

  /** Presses the button with that label in the container, on the AWT thread without waiting. */
  public static void klick(Container c, String beschriftung) {
    for (Button b : teile(c, Button.class))
      if (beschriftung.equals(b.getLabel())) {
        spaeter(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand())));
        return;
      }
    throw new AssertionError("no button " + beschriftung);
  }

  /**
   * Chooses the enabled menu item with that label in the frame's menu bar or in the (popup) menu,
   * delivered as AWT does (to the menu's listeners), on the AWT thread without waiting.
   */
  public static void menue(MenuContainer wo, String eintrag) {
    MenuItem m = eintrag(wo instanceof Frame ? ((Frame) wo).getMenuBar() : wo, eintrag);
    if (m == null || !m.isEnabled()) throw new AssertionError("no enabled menu item " + eintrag);
    spaeter(() -> m.dispatchEvent(new ActionEvent(m, ActionEvent.ACTION_PERFORMED, m.getActionCommand())));
  }

  static MenuItem eintrag(Object wo, String eintrag) {
    List<MenuItem> l = new ArrayList<>();
    if (wo instanceof MenuBar) for (int i = 0; i < ((MenuBar) wo).getMenuCount(); i++) l.add(((MenuBar) wo).getMenu(i));
    if (wo instanceof Menu) for (int i = 0; i < ((Menu) wo).getItemCount(); i++) l.add(((Menu) wo).getItem(i));
    for (MenuItem m : l) {
      MenuItem t = m instanceof Menu ? eintrag(m, eintrag) : eintrag.equals(m.getLabel()) ? m : null;
      if (t != null) return t;
    }
    return null;
  }

  /**
   * Gives the field the focus, as a click into it does, then closes its window as the window
   * manager does, on the AWT thread without waiting.
   */
  public static void schliesseFenster(Window w, Component feld) throws Exception {
    // Asked again until it holds: the window's own first focus may still be on its way.
    if (!warte(() -> { if (!feld.hasFocus()) EventQueue.invokeAndWait(feld::requestFocus); return feld.hasFocus(); }))
      throw new AssertionError("no focus for " + feld);
    spaeter(() -> w.dispatchEvent(new java.awt.event.WindowEvent(w, java.awt.event.WindowEvent.WINDOW_CLOSING)));
  }

  /** A mouse event of that id at x/y on the component, dispatched on the AWT thread. */
  public static void maus(Component c, int id, int x, int y) throws Exception {
    EventQueue.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false)));
  }

  /** Selects the entry of the Choice, or sets the Checkbox, and fires its item event, as the user does. */
  public static void waehle(Component c, Object wert) throws Exception {
    EventQueue.invokeAndWait(() -> {
      if (c instanceof Choice) ((Choice) c).select((String) wert);
      else ((Checkbox) c).setState((Boolean) wert);
      boolean an = !(c instanceof Checkbox) || (Boolean) wert;
      c.dispatchEvent(new ItemEvent((java.awt.ItemSelectable) c, ItemEvent.ITEM_STATE_CHANGED, wert, an ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
    });
  }
}

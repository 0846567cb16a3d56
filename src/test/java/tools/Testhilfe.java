package tools;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dialog;
import java.awt.EventQueue;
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
import java.util.Iterator;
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
  final Applet applet = new Applet();

  public static Testhilfe applet(String... namenWerte) {
    Testhilfe h = new Testhilfe();
    for (int i = 0; i + 1 < namenWerte.length; i += 2) h.parameter.setProperty(namenWerte[i], namenWerte[i + 1]);
    h.applet.setStub(h);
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
    ErrorDialog d = (ErrorDialog) dialog("Error");
    if (d == null) return null;
    String text = d.label_error.getText();
    EventQueue.invokeAndWait(d::dispose);
    return text;
  }
}

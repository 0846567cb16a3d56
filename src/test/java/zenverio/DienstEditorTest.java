package zenverio;

import static org.junit.Assert.*;
import static tools.Testhilfe.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextComponent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import tools.Testhilfe;

/**
 * The Dienst-Editor as BMXEditApplet starts it (new BMXEdit(applet), init(), show()) against the
 * BMX and web stand-ins: its menus, service list, dialogs and the 14 service editors (JOBS.md,
 * Dienst-Editor, jobs 1-6). What the server holds is checked over a socket of the test's own.
 */
public class DienstEditorTest {

  static final java.nio.charset.Charset L1 = java.nio.charset.StandardCharsets.ISO_8859_1;
  static final DateTimeFormatter ZEIT = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");
  /** Keeps the service names of this run apart from those of earlier runs on the same stand-in. */
  static final String LAUF = Long.toString(System.nanoTime() & 0xFFFFFF, 36);
  static final byte[] GATTER = {0, 1, 2, 0};

  /**
   * Row i: the editor class for SUPPORTED_ELEMENTS[i], then what the test enters ("field=value",
   * "array.i.j=value"; a Choice takes the index, a Checkbox the state) and expects back.
   */
  static final String[][] TYPEN = {
    {"logikGat", "eEingang1=1/2", "eAusgang=1/3", "eGatterTyp=2"},
    {"wuhr", "dlgAusgang=2/1", "dlgModiinit=true"},
    {"juhr", "dlgAusgang=2/2", "uhrTyp=1"},
    {"sms", "eAusloeser=2/3", "eNummer=0171 555", "eProvider=4"},
    {"verz", "eEingang=2/4", "eVerzoegerung=300", "eVerzTyp=2"},
    {"treppe", "eAusgang=2/5", "eVerzoegerung=90", "eInvert=true"},
    {"szene", "eStart=2/6", "adressen.0=2/16", "eistyp.0=1", "werte.0=1"},
    {"Hysterese", "eAusgang=2/7", "eEingang=2/17", "eEingangTyp=5"},
    {"usender", "eHost=evbelor2", "eRule.0.0=1/1", "eRule.1.0=6/1"},
    {"Hysterese2", "eAusgang=2/9", "eEingang=2/19", "eEingangTyp=4"},
    {"Systr", "eoInput=2/10", "maxDelta=30", "checkDate=true"},
    {"Sysdr", "eoInput=2/11", "checkTime=true"},
    {"Systs", "eoOutput=2/12", "delay=120"},
    {"Sysds", "eoOutput=2/13", "delay=90"}};

  /** A modal dialog left open must fail the test, not block the stand-in lock for everyone. */
  @Rule
  public Timeout grenze = Timeout.seconds(60);

  Testhilfe h;
  BMXEdit bmx;

  /** Outside the time limit: standins() may wait for another test run to release the ports. */
  @BeforeClass
  public static void standinsStarten() throws Exception {
    standins();
  }

  @Before
  public void vorbereiten() {
    h = applet();
  }

  @After
  public void aufraeumen() throws Exception {
    if (bmx == null) return;
    if (bmx.socket != null) bmx.socket.close();
    EventQueue.invokeAndWait(bmx::dispose);
  }

  /** As BMXEditApplet.init does it. */
  void starte() {
    bmx = new BMXEdit(h.getApplet());
    bmx.init();
    bmx.show();
  }

  /** Presses a dialog button through its own listeners, without waiting. */
  static void druecke(Button knopf) {
    spaeter(() -> {
      for (ActionListener l : knopf.getActionListeners())
        l.actionPerformed(new ActionEvent(knopf, ActionEvent.ACTION_PERFORMED, knopf.getActionCommand()));
    });
  }

  /** Selects the service's (first) row of the list, as a click on it would. */
  void waehle(String name) throws Exception {
    assertTrue(name, warte(() -> Arrays.asList(bmx.elementList.getItems()).contains(name)));
    int zeile = Arrays.asList(bmx.elementList.getItems()).indexOf(name);
    EventQueue.invokeAndWait(() -> {
      bmx.elementList.select(zeile);
      bmx.elementList.dispatchEvent(new ItemEvent(bmx.elementList, ItemEvent.ITEM_STATE_CHANGED, zeile, ItemEvent.SELECTED));
    });
  }

  boolean offen(Object vorher, String klasse) {
    return bmx.objektAktuell != vorher && bmx.objektAktuell != null
        && bmx.objektAktuell.getClass().getSimpleName().equals(klasse);
  }

  static Object teil(Object editor, String pfad) throws Exception {
    String[] t = pfad.split("\\.");
    Object o = feld(editor, t[0]);
    for (int k = 1; k < t.length; k++) o = java.lang.reflect.Array.get(o, Integer.parseInt(t[k]));
    return o;
  }

  static void trageEin(Object editor, String zuweisung) throws Exception {
    String[] fw = zuweisung.split("=", 2);
    Object c = teil(editor, fw[0]);
    if (c instanceof TextComponent) ((TextComponent) c).setText(fw[1]);
    else if (c instanceof Choice) ((Choice) c).select(Integer.parseInt(fw[1]));
    else ((Checkbox) c).setState(Boolean.parseBoolean(fw[1]));
  }

  static String wert(Object editor, String pfad) throws Exception {
    Object c = teil(editor, pfad);
    if (c instanceof TextComponent) return ((TextComponent) c).getText();
    if (c instanceof Choice) return "" + ((Choice) c).getSelectedIndex();
    return "" + ((Checkbox) c).getState();
  }

  // ---- the stand-in seen from a client of the test's own ----

  /** Sends the packet, then a clock request; returns every answer up to that of the clock. */
  static List<byte[]> frage(byte[] paket) throws Exception {
    List<byte[]> antworten = new ArrayList<>();
    try (Socket s = new Socket(HOST, 1735)) {
      sende(s, paket);
      sende(s, paket(30, new byte[0]));
      while (true) {
        byte[] p = lesePaket(s);
        antworten.add(p);
        if (p[2] == 30 && p[3] == 0) return antworten;
      }
    }
  }

  /** The stored record (as the 102 answer), or null if the server has no such service. */
  static byte[] dienst(byte[] libID, String name) throws Exception {
    List<byte[]> l = frage(paket(102, mitString(libID, name)));
    return l.size() > 1 ? l.get(0) : null;
  }

  static String text(byte[] p) {
    int e = 8;
    while (p[e] != 0) e++;
    return new String(p, 8, e - 8, L1);
  }

  static String uhr() throws Exception {
    return text(frage(paket(30, new byte[0])).get(0));
  }

  /**
   * Stores a Logikgatter as its editor writes it, from another client: Freigabe 1/1, Eingang 1
   * 1/2, Eingang 2 1/3, Ausgang 3/1029.
   */
  static void gatterAnlegen(String name) throws Exception {
    byte[] r = new byte[143];
    r[0] = (byte) 143;
    r[2] = 104;
    r[4] = (byte) 139;
    System.arraycopy(mitString(GATTER, name), 0, r, 6, 4 + name.length());
    r[26] = 1;
    r[29] = 112;
    int[] adr = {2049, 2050, 2051, 7173};
    for (int k = 0; k < 4; k++) {
      r[31 + 28 * k] = (byte) adr[k];
      r[32 + 28 * k] = (byte) (adr[k] >> 8);
    }
    assertEquals(0, frage(r).get(0)[4]);
  }

  // ---- job 1 ----

  @Test
  public void startMeldetSichAnUndLiestTypenUndDienste() throws Exception {
    String name = "D" + LAUF + "start";
    gatterAnlegen(name);
    PrintStream alt = System.out;
    ByteArrayOutputStream ausgabe = new ByteArrayOutputStream();
    System.setOut(new PrintStream(ausgabe, true));
    try {
      starte();
      assertTrue(warte(() -> ausgabe.toString().contains("connected to 'evbeLor BMX-Stub'")));
    } finally {
      System.setOut(alt);
    }
    assertTrue(warte(() -> bmx.dlg_type_choice.getItemCount() == BMXEdit.SUPPORTED_ELEMENT_COUNT));
    // Every type of the stand-in is offered, and row i of the choice creates with row i's ID.
    for (int i = 0; i < BMXEdit.SUPPORTED_ELEMENT_COUNT; i++) {
      SupportedElements s = null;
      for (SupportedElements e : bmx.SUPPORTED_ELEMENTS)
        if (e.name.equals(bmx.dlg_type_choice.getItem(i))) s = e;
      assertNotNull(bmx.dlg_type_choice.getItem(i), s);
      assertArrayEquals(s.name, s.libID, bmx.LISTED_ELEMENTS[i].libID);
    }
    assertTrue(warte(() -> Arrays.asList(bmx.elementList.getItems()).contains(name)));
  }

  @Test
  public void ohneServerFehlermeldungUndSchliessen() throws Exception {
    Testhilfe fern = new Testhilfe() {
      public URL getCodeBase() {
        try { return new URL("http://nirgends.invalid/"); } catch (Exception e) { throw new RuntimeException(e); }
      }
    };
    BMXEditApplet applet = new BMXEditApplet();
    applet.setStub(fern);
    spaeter(applet::init);
    assertEquals("Konnte keine Verbindung mit dem Server herstellen!", fehler());
    assertTrue(warte(() -> fern.gezeigt.contains("http://nirgends.invalid/close.html")));
    // Once init has returned, the editor stays hidden.
    EventQueue.invokeAndWait(() -> {});
    for (java.awt.Window w : java.awt.Window.getWindows())
      if (w instanceof BMXEdit && w.isDisplayable()) bmx = (BMXEdit) w;
    assertFalse(bmx.connected);
    assertFalse(bmx.isVisible());
  }

  // ---- jobs 2 and 3 ----

  @Test
  public void jederDiensttypWirdAngelegtGespeichertUndGeladen() throws Exception {
    starte();
    assertTrue(warte(() -> bmx.dlg_type_choice.getItemCount() == BMXEdit.SUPPORTED_ELEMENT_COUNT));
    for (int i = 0; i < TYPEN.length; i++) {
      String[] typ = TYPEN[i];
      String name = "D\u00e4" + LAUF + "." + i;
      menue(bmx, "Neuer Dienst");
      Dialog d = dialog("Neuer Dienst");
      bmx.dlg_type_choice.select(bmx.SUPPORTED_ELEMENTS[i].name);
      bmx.dlg_name_textField.setText(name);
      druecke(bmx.dlg_speichern);
      assertTrue(typ[0], warte(() -> !d.isVisible() && offen(null, typ[0])));
      assertEquals(Color.RED, bmx.element.getForeground());
      objekt neu = bmx.objektAktuell;
      for (int k = 1; k < typ.length; k++) trageEin(neu, typ[k]);

      menue(bmx, "Dienst speichern");
      byte[] libID = bmx.SUPPORTED_ELEMENTS[i].libID;
      assertTrue(typ[0] + " nicht gespeichert", warte(() -> dienst(libID, name) != null));
      assertEquals(Color.BLACK, bmx.element.getForeground());
      assertTrue(warte(() -> listeStimmt(name)));
      listeFertig();

      waehle(name);
      assertTrue(typ[0] + " nicht geladen", warte(() -> offen(neu, typ[0])));
      assertTrue(warte(() -> bmx.element.getText().endsWith(": " + name)));
      for (int k = 1; k < typ.length; k++) {
        String[] fw = typ[k].split("=", 2);
        assertEquals(typ[0] + " " + fw[0], fw[1], wert(bmx.objektAktuell, fw[0]));
      }
    }
  }

  @Test
  public void leererUndDoppelterNameWerdenAbgelehnt() throws Exception {
    String name = "D" + LAUF + "doppelt";
    gatterAnlegen(name);
    starte();
    assertTrue(warte(() -> Arrays.asList(bmx.elementList.getItems()).contains(name)));
    menue(bmx, "Neuer Dienst");
    Dialog d = dialog("Neuer Dienst");
    bmx.dlg_type_choice.select("Logikgatter");
    bmx.dlg_name_textField.setText("   ");
    druecke(bmx.dlg_speichern);
    assertEquals("Bitte einen Namen eingeben!", fehler());
    bmx.dlg_name_textField.setText(name);
    druecke(bmx.dlg_speichern);
    assertEquals("Ein Dienst mit dem Namen besteht bereits", fehler());
    assertTrue(d.isVisible());
    assertNull(bmx.objektAktuell);
    // The name is taken only together with the type: as an SMS it is free.
    bmx.dlg_type_choice.select("SMS");
    druecke(bmx.dlg_speichern);
    assertTrue(warte(() -> !d.isVisible() && offen(null, "sms")));
  }

  @Test
  public void vorhandenerDienstWirdErsetztUndFehlerDesServersGemeldet() throws Exception {
    String name = "D" + LAUF + "ersetzt";
    gatterAnlegen(name);
    starte();
    waehle(name);
    assertTrue(warte(() -> offen(null, "logikGat")));
    trageEin(bmx.objektAktuell, "eAusgang=3/7");
    // 103 replaces the record: the Ausgang slot now holds 3/7 = 0x1807.
    menue(bmx, "Dienst speichern");
    assertTrue(warte(() -> {
      byte[] r = dienst(GATTER, name);
      return r != null && r[115] == 7 && r[116] == 0x18;
    }));
    // Meanwhile another client deletes it: the server's refusal is shown.
    frage(paket(105, mitString(GATTER, name)));
    menue(bmx, "Dienst speichern");
    assertEquals("Fehler beim Sichern des Dienstes. Meldung war: 'Dienst '" + name + "' ist unbekannt'", fehler());
  }

  /**
   * Waits until the list has stopped filling, as a user would before the next reload: answers to
   * a reload still on their way would land in the list emptied by the next one.
   */
  void listeFertig() throws Exception {
    warte(() -> {
      int vorher = bmx.elementList.getItemCount();
      Thread.sleep(200);
      return vorher == bmx.elementList.getItemCount();
    });
  }

  /** Each service once in the list, in the rows of objektArray, and those names among them. */
  boolean listeStimmt(String... namen) {
    List<String> zeilen = Arrays.asList(bmx.elementList.getItems());
    if (zeilen.size() != bmx.objektAnzahl || new java.util.HashSet<>(zeilen).size() != zeilen.size()) return false;
    for (int i = 0; i < zeilen.size(); i++)
      if (!zeilen.get(i).equals(new String(bmx.objektArray[i].name, L1))) return false;
    return zeilen.containsAll(Arrays.asList(namen));
  }

  @Test
  public void neuEinlesenUndLoeschenNachBestaetigung() throws Exception {
    starte();
    String name = "D" + LAUF + "weg", bleibt = "D" + LAUF + "bleibt";
    gatterAnlegen(name);
    gatterAnlegen(bleibt);
    listeFertig();
    menue(bmx, "Dienste neu einlesen");
    assertTrue(warte(() -> listeStimmt(name, bleibt)));
    listeFertig();
    menue(bmx, "Dienste neu einlesen");
    assertTrue(warte(() -> listeStimmt(name, bleibt)));
    listeFertig();
    waehle(name);
    assertTrue(warte(() -> offen(null, "logikGat")));
    // A new service shown instead, not yet stored: "Dienst l\u00f6schen" deletes nothing.
    objekt gespeichert = bmx.objektAktuell;
    menue(bmx, "Neuer Dienst");
    Dialog neu = dialog("Neuer Dienst");
    bmx.dlg_type_choice.select("SMS");
    bmx.dlg_name_textField.setText("D" + LAUF + "neu");
    druecke(bmx.dlg_speichern);
    assertTrue(warte(() -> !neu.isVisible() && offen(gespeichert, "sms")));
    menue(bmx, "Dienst l\u00f6schen");
    druecke(bmx.dlg_yes);
    listeFertig();
    assertNotNull(dienst(GATTER, name));
    waehle(name);
    assertTrue(warte(() -> offen(null, "logikGat")));

    menue(bmx, "Dienst l\u00f6schen");
    Dialog frage = dialog("Dienst L\u00f6schen");
    assertNotNull(frage);
    druecke(bmx.dlg_abbrechen);
    assertTrue(warte(() -> !frage.isVisible()));
    assertNotNull(dienst(GATTER, name));

    menue(bmx, "Dienst l\u00f6schen");
    Dialog nochmal = dialog("Dienst L\u00f6schen");
    druecke(bmx.dlg_yes);
    assertTrue(warte(() -> !nochmal.isVisible() && dienst(GATTER, name) == null));
    assertTrue(warte(() -> listeStimmt(bleibt) && !listeStimmt(name)));
    assertTrue(warte(() -> bmx.element.getText().equals("") && bmx.center.getComponentCount() == 0));
  }

  // ---- job 4 ----

  static long abstand(String a, String b) {
    return Math.abs(Duration.between(LocalDateTime.parse(a, ZEIT), LocalDateTime.parse(b, ZEIT)).getSeconds());
  }

  @Test
  public void uhrzeitLesenPruefenUndSetzen() throws Exception {
    starte();
    try {
      menue(bmx, "Uhrzeit einstellen");
      Dialog d = dialog("Uhrzeit einstellen");
      assertNotNull(d);
      assertTrue(bmx.dlg_time_textField.getText(), abstand(bmx.dlg_time_textField.getText(), uhr()) <= 5);

      bmx.dlg_time_textField.setText("24.12.2030 18:00");
      druecke(bmx.dlg_time_speichern);
      assertEquals("Die Zeit muss folgendes Format haben: \"DD.MM.YYYY HH:MM:SS\"", fehler());
      assertTrue(d.isVisible());

      bmx.dlg_time_textField.setText("24.12.2030 18:00:00");
      druecke(bmx.dlg_time_speichern);
      assertTrue(warte(() -> !d.isVisible()));
      assertTrue(warte(() -> abstand(uhr(), "24.12.2030 18:00:00") <= 5));
    } finally {
      byte[] jetzt = mitString(new byte[4], LocalDateTime.now().format(ZEIT));
      frage(paket(31, jetzt));
    }
  }

  // ---- job 5 ----

  @Test
  public void providerLesenZaehltDieLeerenPlaetze() throws Exception {
    List<byte[]> tabelle = frage(paket(120, new byte[0]));
    tabelle.remove(tabelle.size() - 1);
    int leer = 0;
    for (byte[] p : tabelle) if (p[8] == 0) leer++;
    int leere = leer;
    assertTrue("stubs/provider.txt ohne leeren Platz", leere > 0);

    starte();
    Component[] knoepfe = ((ToolBar) bmx.oben.getComponent(0)).getComponents();
    Component provider = knoepfe[knoepfe.length - 1];
    Runnable klick = () -> provider.dispatchEvent(new MouseEvent(provider, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
    spaeter(klick);
    assertTrue(warte(() -> bmx.provider.slots.size() == tabelle.size()));
    assertEquals(leere, bmx.provider.getUninitializedCount());
    spaeter(klick);
    Dialog d = dialog("Provider-Liste");
    assertEquals("Count: " + leere, ((Label) bmx.dlg_oben.getComponent(0)).getText());
    druecke(bmx.dlg_abbrechen);
    assertTrue(warte(() -> !d.isVisible()));
  }

  // ---- job 6 ----

  @Test
  public void ebenenHilfeUeberUndSchliessen() throws Exception {
    String name = "D" + LAUF + "ebenen";
    gatterAnlegen(name);
    starte();
    waehle(name);
    assertTrue(warte(() -> offen(null, "logikGat")));
    objekt g = bmx.objektAktuell;
    menue(bmx, "3 Ebenen");
    assertTrue(warte(() -> wert(g, "eFreigabe").equals("1/0/1") && wert(g, "eAusgang").equals("3/4/5")));
    assertTrue(bmx.adrTyp);
    // A service read from now on comes in the same form.
    waehle(name);
    assertTrue(warte(() -> bmx.objektAktuell != g && wert(bmx.objektAktuell, "eAusgang").equals("3/4/5")));
    objekt g2 = bmx.objektAktuell;
    menue(bmx, "2 Ebenen");
    assertTrue(warte(() -> wert(g2, "eFreigabe").equals("1/1") && wert(g2, "eAusgang").equals("3/1029")));

    String basis = h.getCodeBase().toString();
    menue(bmx, "Hilfe");
    assertTrue(warte(() -> h.gezeigt.contains(basis + "hilfe/index.html")));
    menue(bmx, "\u00dcber...");
    Dialog ueber = dialog("\u00dcber Dienst-Editor");
    assertNotNull(ueber);
    EventQueue.invokeAndWait(ueber::dispose);
    menue(bmx, "Schliessen");
    assertTrue(warte(() -> !bmx.isVisible() && h.gezeigt.contains(basis + "close.html")));

    // Started again and closed by its window after a field had focus: the connection ends too.
    bmx.socket.close();
    EventQueue.invokeAndWait(bmx::dispose);
    h.gezeigt.clear();
    starte();
    waehle(name);
    assertTrue(warte(() -> offen(null, "logikGat")));
    schliesseFenster(bmx, (Component) feld(bmx.objektAktuell, "eAusgang"));
    assertTrue(warte(() -> !bmx.isVisible() && bmx.socket.isClosed() && h.gezeigt.contains(basis + "close.html")));
  }
}

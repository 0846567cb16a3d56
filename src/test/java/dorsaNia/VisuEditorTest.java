package dorsaNia;

import static org.junit.Assert.*;
import static tools.Testhilfe.*;

import java.awt.*;
import java.awt.event.*;
import java.awt.image.ImageObserver;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import dorsaNia.objekte.*;
import tools.MyTools;
import tools.Testhilfe;
import user.User;

/**
 * The Visualisierungs-Editor as the applet starts it, against the web and BMX stand-ins: jobs 1-8
 * of JOBS.md and the rules they rest on. Projects visu10..visu19 and visu97, BMX services named
 * "V...".
 */
public class VisuEditorTest {

  static final Charset L1 = StandardCharsets.ISO_8859_1;
  static final String DIENST = "VUhr";

  /**
   * Per toolbar type: number, class, what its tooltip or saved record then shows, the entry to pick
   * in the dialog's first Choice holding it, the values for the dialog's text fields in order.
   */
  static final Object[][] TYPEN = {
    {1, schalter.class, "Adresse: 1/2/3", null, "1/2/3"},
    {2, lampe.class, "Adresse: 1/2/5", null, "1/2/5"},
    {3, dimmer.class, "Adresse: 1/2/6", null, "1/2/6"},
    {4, jalousie.class, "Step: 1/4/2", null, "1/4/1", "1/4/2", "1/4/3(1/4/4,1/4/5,1/4/6,1/4/7)"},
    {5, dimmScha.class, "Dimm-Adresse: 1/3/2", null, "1/3/1", "1/3/2"},
    {6, anzeige.class, "Adresse: 1/5/1", null, "1/5/1", "0.0", "2,5", "1"},
    {7, tempAnz.class, "Soll-Adresse: 1/5/3", null, "1/5/2", "1/5/3"},
    {8, tempScha.class, "Adresse 1/5/4", null, "1/5/4"},
    {9, text.class, "Hallo", null, "Hallo", "14"},
    {10, text2.class, "Adresse 1/1/8", null, "1/1/8", "Aus", "An"},
    {11, kamera.class, "URL: http://cam/bild.jpg", null, "http://cam/bild.jpg", "8080"},
    {12, jumper.class, "Sprung", "Seite 1", "Sprung"},
    {13, taster.class, "Adresse: 1/2/4", null, "1/2/4"},
    {14, stoerung.class, "Quittierungsadresse: 1/6/2", null, "1/6/1", "1/6/2", "Brand"},
    {15, camAlarm.class, "Adresse: 1/7/1", null, "1/7/1", "http://cam/alarm.jpg"},
    {16, ServiceEdit.class, DIENST, DIENST, "Heizung"}};

  /** The types whose picture is their gif scaled to the icon size. */
  static final List<Class<?>> SKALIERT = Arrays.asList(schalter.class, lampe.class, dimmer.class, jalousie.class,
      dimmScha.class, tempAnz.class, tempScha.class, kamera.class, taster.class, camAlarm.class);

  @Rule public Timeout zeit = Timeout.seconds(120); // a stray modal dialog must not hang the run
  final Testhilfe host = applet();
  final List<Frame> offen = new ArrayList<>();

  @BeforeClass
  public static void standinsUndDienst() throws Exception {
    standins();
    dienst(DIENST, 1, 3); // a Wochenuhr
  }

  @After
  public void aufraeumen() throws Exception {
    EventQueue.invokeAndWait(() -> {
      for (Window w : Window.getWindows()) if (w instanceof Dialog && w.isVisible()) w.dispose();
      for (Frame f : offen) { // closing the editor's window closes its BMX connection
        if (f instanceof DorsaNia) f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
        f.dispose();
      }
    });
  }

  // ---------------------------------------------------------------- helpers

  /** Puts a service with libID 0, b1, b2, 0 into the BMX stand-in (cmd 104). */
  static void dienst(String name, int b1, int b2) throws Exception {
    byte[] n = new byte[26];
    n[0] = 26; n[3] = (byte) b1; n[4] = (byte) b2;
    System.arraycopy(name.getBytes(L1), 0, n, 6, name.length());
    try (Socket s = new Socket(HOST, 1735)) {
      sende(s, paket(104, n));
      assertEquals(103, lesePaket(s)[2]);
    }
  }

  DorsaNia editor(int projekt) throws Exception {
    DorsaNia dn = new DorsaNia(host.getApplet(), projekt, null, false);
    offen.add(dn);
    EventQueue.invokeAndWait(dn::show); // as DorsaNiaApplet does
    return dn;
  }

  void lege(String pfad, byte[] inhalt) throws Exception {
    URLConnection c = MyTools.createHttpOutputConnection(host.getApplet(), "application/binary", pfad, inhalt.length);
    try (OutputStream o = c.getOutputStream()) { o.write(inhalt); }
    MyTools.finalizeOutputConnection(c);
  }

  /** The file as the web server has it once the actions queued so far have run. */
  byte[] datei(String pfad) throws Exception {
    warte(() -> true);
    byte[] b = MyTools.getHttpFile(host.getApplet(), pfad);
    assertNotNull(pfad, b);
    return b;
  }

  static byte[] seite(String name, int farbe, String bild, int typ) {
    byte[] b = new byte[29];
    b[0] = 29;
    System.arraycopy(name.getBytes(L1), 0, b, 2, name.length());
    b[18] = (byte) farbe; b[19] = (byte) (farbe >> 8); b[20] = (byte) (farbe >> 16);
    System.arraycopy(bild.getBytes(L1), 0, b, 21, bild.length());
    b[28] = (byte) typ;
    return b;
  }

  /** Page names; the Seite menu (after its 6 fixed items) and the page choice show the same. */
  static List<String> namen(DorsaNia dn) {
    List<String> l = new ArrayList<>();
    for (int i = 0; i < dn.zf.seitenAnzahl; i++) l.add(dn.zf.seite[i].name);
    assertEquals(l, liste(dn.seitenWahl));
    assertEquals(6 + l.size(), dn.menu_seite.getItemCount());
    for (int i = 0; i < l.size(); i++) assertEquals(l.get(i), dn.menu_seite.getItem(6 + i).getLabel());
    return l;
  }

  static List<String> liste(Choice c) {
    List<String> l = new ArrayList<>();
    for (int i = 0; i < c.getItemCount(); i++) l.add(c.getItem(i));
    return l;
  }

  static void neueSeiten(DorsaNia dn, int anzahl) throws Exception {
    for (int i = 0; i < anzahl; i++) {
      int soll = dn.zf.seitenAnzahl + 1;
      menue(dn, "Neue Seite Einfügen");
      assertTrue(warte(() -> dn.zf.seitenAnzahl == soll));
    }
  }

  static void zeige(DorsaNia dn, String seite) throws Exception {
    menue(dn, seite);
    assertTrue(warte(() -> dn.zf.seite[dn.zf.seiteAktuell].name.equals(seite)));
  }

  static List<String> dienste(DorsaNia dn) {
    List<String> l = new ArrayList<>();
    for (Object e : new ArrayList<>(dn.getBMXServiceElemente())) l.add(((BMXServiceElement) e).getName());
    return l;
  }

  /** What the user sees of an object in its tooltip, and what it saves. */
  static String sicht(objekt o) {
    ToolTip t = new ToolTip(null);
    o.initiateToolTip(t);
    return t.getTitle() + t.getTooltip() + new String(o.saveData(0), L1);
  }

  /** Adds an object by its toolbar button and drags it from the top left corner to x/y. */
  static objekt neu(DorsaNia dn, int nr, int x, int y) throws Exception {
    Seite s = dn.zf.seite[dn.zf.seiteAktuell];
    int vorher = s.objektAnzahl;
    for (Component k : dn.toolbar.getComponents())
      if (((ToolBarItem) k).index == nr) maus(k, MouseEvent.MOUSE_CLICKED, 5, 5);
    assertEquals(vorher + 1, s.objektAnzahl);
    objekt o = s.objekt[vorher];
    assertTrue(warte(() -> o.width > 3 && o.height > 3)); // drawn
    maus(dn.zf, MouseEvent.MOUSE_PRESSED, 8, 8);
    maus(dn.zf, MouseEvent.MOUSE_DRAGGED, x + 8, y + 8);
    maus(dn.zf, MouseEvent.MOUSE_RELEASED, x + 8, y + 8);
    assertEquals(x, o.xpos);
    assertEquals(y, o.ypos);
    return o;
  }

  /** Opens "Eigenschaften" of the object last pressed and fills its dialog, not yet saved. */
  static Dialog eigenschaften(DorsaNia dn, Object wahl, Object... felder) throws Exception {
    menue(dn.zf.popup, "Eigenschaften");
    Dialog d = dialog("Objekt Optionen");
    for (Choice c : teile(d, Choice.class))
      if (liste(c).contains(wahl)) { waehle(c, wahl); break; }
    List<TextField> f = teile(d, TextField.class);
    EventQueue.invokeAndWait(() -> { for (int i = 0; i < felder.length; i++) f.get(i).setText((String) felder[i]); });
    return d;
  }

  /** One row of TYPEN: add, drag, edit and save its dialog. */
  static objekt anlegen(DorsaNia dn, Object[] typ, int x, int y) throws Exception {
    objekt o = neu(dn, (Integer) typ[0], x, y);
    assertTrue(typ[1] + "", ((Class<?>) typ[1]).isInstance(o));
    Dialog d = eigenschaften(dn, typ[3], Arrays.copyOfRange(typ, 4, typ.length));
    klick(d, "Speichern");
    assertTrue(typ[1] + "", warte(() -> !d.isVisible()));
    if (SKALIERT.contains(typ[1])) // made before it is drawn, else a repaint can lose it
      assertEquals(typ[1] + "", ImageObserver.ALLBITS, dn.zf.checkImage(o.getImage(), null) & (ImageObserver.ALLBITS | ImageObserver.ERROR));
    assertTrue(sicht(o), sicht(o).contains((String) typ[2]));
    return o;
  }

  /** Fills "Eigenschaften der Seite" (colour 10/20/30) and presses its Speichern. */
  static Dialog seiteEinstellen(DorsaNia dn, String name, String bild, String typ, boolean start) throws Exception {
    menue(dn, "Eigenschaften der Seite");
    Dialog d = dialog("Eigenschaften der Seite");
    EventQueue.invokeAndWait(() -> {
      dn.dlgSeitenNameField.setText(name);
      dn.dlgRedField.setText("10");
      dn.dlgGreenField.setText("20");
      dn.dlgBlueField.setText("30");
      dn.dlgBgImageSelect.select(bild);
      dn.dlgBgTypSelect.select(typ);
      dn.dlgStartseiteCheckbox.setState(start);
    });
    klick(d, "Speichern");
    return d;
  }

  /** "1/2/3" in 2-level notation, "1/515". */
  static String zwei(String s) {
    Matcher m = Pattern.compile("(\\d+)/(\\d+)/(\\d+)").matcher(s);
    return m.find() ? m.replaceFirst(m.group(1) + "/" + (Integer.parseInt(m.group(2)) * 256 + Integer.parseInt(m.group(3)))) : s;
  }

  // ---------------------------------------------------------------- one test per job

  /** Job 1: the applet starts the editor for its project: pages, objects, users, services. */
  @Test
  public void start_laedtSeitenObjekteBenutzerUndDienste() throws Exception {
    ByteArrayOutputStream d = new ByteArrayOutputStream();
    d.write(new byte[] {3, 0, 1, 1}); // version 3, 3 Ebenen, start page 1
    d.write(seite("Flur", 0x102030, "bg800", 1));
    d.write(seite("Bad", 0xFFFFFF, "", 0));
    d.write(new byte[] {0, 0});
    d.write(new byte[] {25, 0, 1, 1, 19, 0, 1, 0, 1, 100, 0, 50, 0, 3, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}); // schalter 1/2/3 on "Bad"
    lege("visu10/data.bin", d.toByteArray());
    byte[] u = new byte[3 + 74];
    u[0] = 1; u[2] = 1;
    System.arraycopy("Vera".getBytes(L1), 0, u, 3, 4);
    System.arraycopy("pw".getBytes(L1), 0, u, 3 + 15, 2);
    u[3 + 24 + 1] = 1; // may see "Bad"
    lege("visu10/userdata.bin", u);

    DorsaNiaApplet a = new DorsaNiaApplet();
    a.setStub(applet("projekt", "10"));
    a.init();
    DorsaNia dn = null;
    for (Frame f : Frame.getFrames())
      if (f instanceof DorsaNia && f.isVisible() && ((DorsaNia) f).editverz.equals("visu10")) dn = (DorsaNia) f;
    assertNotNull(dn);
    offen.add(dn);

    assertEquals(Arrays.asList("Flur", "Bad"), namen(dn));
    Seite flur = dn.zf.seite[0];
    assertEquals(Arrays.asList(0x102030, "bg800", 1), Arrays.asList(flur.color, flur.bgImageString, flur.bgImageTyp));
    assertTrue(dn.zf.getStartseite() == 1 && dn.zf.seiteAktuell == 1 && dn.adrTyp);
    assertEquals("Bad", dn.seitenWahl.getSelectedItem());
    assertEquals(1, dn.zf.seite[1].objektAnzahl);
    objekt o = dn.zf.seite[1].objekt[0];
    assertTrue(o instanceof schalter && o.xpos == 100 && o.ypos == 50);
    assertTrue(sicht(o).contains("Adresse: 1/2/3"));
    User[] b = dn.getUserData();
    assertEquals(1, b.length);
    assertEquals("Vera pw 0 1", b[0].name + " " + b[0].password + " " + b[0].seite[0] + " " + b[0].seite[1]);
    DorsaNia editor = dn;
    assertTrue(warte(() -> dienste(editor).contains(DIENST)));
  }

  /** Job 2: insert pages, choose them in menu and choice, set their properties, delete them. */
  @Test
  public void seiten_einfuegenEinstellenWaehlenLoeschen() throws Exception {
    DorsaNia dn = editor(11);
    assertFalse(dn.menu_seite.getItem(1).isEnabled());
    neueSeiten(dn, 2);
    zeige(dn, "Seite 1");
    assertEquals(0, dn.seitenWahl.getSelectedIndex());
    neueSeiten(dn, 1); // goes in behind the current page and becomes current
    assertEquals(Arrays.asList("Seite 1", "Seite 3", "Seite 2"), namen(dn));
    assertEquals(1, dn.zf.seiteAktuell);

    Dialog d = seiteEinstellen(dn, "Wohnen", "Kachel 100x100", "Gekachelt", true);
    assertTrue(warte(() -> !d.isVisible()));
    Seite s = dn.zf.seite[1];
    assertEquals(Arrays.asList("Seite 1", "Wohnen", "Seite 2"), namen(dn));
    assertEquals(Arrays.asList(new Color(10, 20, 30).getRGB(), "kachel", 3, 1),
        Arrays.asList(s.color, s.bgImageString, s.bgImageTyp, dn.zf.getStartseite()));

    waehle(dn.seitenWahl, "Seite 2");
    assertEquals(2, dn.zf.seiteAktuell);
    for (int n = 2; n >= 0; n--) {
      int soll = n;
      menue(dn, "Aktuelle Seite Löschen");
      assertTrue(warte(() -> dn.zf.seitenAnzahl == soll));
      if (n == 2) { // the choice shows the page that is now current
        assertEquals(Arrays.asList("Seite 1", "Wohnen"), namen(dn));
        assertEquals("Wohnen", dn.seitenWahl.getSelectedItem());
      }
    }
    assertEquals(Arrays.asList(), namen(dn));
    assertFalse(dn.menu_seite.getItem(1).isEnabled());
  }

  /** Job 3: each of the 16 toolbar types is added, dragged, edited and deleted. */
  @Test
  public void objekte_alleSechzehnAnlegenZiehenBearbeitenLoeschen() throws Exception {
    DorsaNia dn = editor(12);
    neueSeiten(dn, 1);
    assertTrue(warte(() -> dienste(dn).contains(DIENST)));
    assertEquals(TYPEN.length, dn.toolbar.getComponentCount());
    Seite s = dn.zf.seite[0];
    for (Object[] typ : TYPEN) {
      anlegen(dn, typ, 300, 200);
      menue(dn.zf.popup, "Löschen");
      assertTrue(typ[1] + "", warte(() -> s.objektAnzahl == 0));
    }
    objekt t = anlegen(dn, TYPEN[12], 300, 200); // a taster's mode picked and then cancelled
    Dialog d = eigenschaften(dn, "Nur Aus");
    klick(d, "Abbrechen");
    assertTrue(warte(() -> !d.isVisible()));
    assertEquals(0, t.saveData(0)[13]);
    // text2 shows its first text, however wide and small the second is
    objekt z = anlegen(dn, new Object[] {10, text2.class, "Adresse 1/1/8", null, "1/1/8", "A", "Zustand eins, breiter", "40", "8"}, 100, 100);
    assertTrue(z.height >= z.getFontMetrics(new Font("Arial", Font.PLAIN, 40)).getHeight());
  }

  /** Job 4: Speichern, Alles Löschen (cancel, confirm), Neu Laden gives the same file, Status. */
  @Test
  public void projekt_speichernLoeschenNeuLadenStatus() throws Exception {
    DorsaNia dn = editor(13);
    neueSeiten(dn, 2);
    Dialog e = seiteEinstellen(dn, "Keller", "Hintergrund hell 800x600", "Zentriert", true);
    assertTrue(warte(() -> !e.isVisible()));
    List<Object[]> typen = Arrays.asList(TYPEN);
    for (int i = 0; i < typen.size(); i++) {
      if (i == 6) zeige(dn, "Seite 1");
      anlegen(dn, typen.get(i), 40 + 25 * i, 60 + 20 * i);
    }
    klick(dn, "Speichern"); // the button beside the page choice
    byte[] gespeichert = datei("visu13/data.bin");
    assertArrayEquals(new byte[] {1, 0, 0}, datei("visu13/userdata.bin"));
    assertArrayEquals(new byte[] {3, 0, 0, 1}, Arrays.copyOf(gespeichert, 4));

    menue(dn, "Alles Löschen");
    Dialog frage = dialog("Alles löschen");
    klick(frage, "Abbrechen");
    assertTrue(warte(() -> !frage.isVisible()));
    assertEquals(2, dn.zf.seitenAnzahl);
    menue(dn, "Alles Löschen");
    klick(dialog("Alles löschen"), "Alles Löschen");
    assertTrue(warte(() -> dn.zf.seitenAnzahl == 0));
    assertEquals(Arrays.asList(), namen(dn));

    menue(dn, "Neu Laden");
    assertTrue(warte(() -> dn.zf.seitenAnzahl == 2));
    assertEquals(Arrays.asList("Seite 1", "Keller"), namen(dn));
    assertEquals(1, dn.zf.seiteAktuell);
    assertEquals(10, dn.zf.seite[0].objektAnzahl);
    assertEquals(6, dn.zf.seite[1].objektAnzahl);
    for (int i = 0; i < typen.size(); i++) {
      objekt o = i < 6 ? dn.zf.seite[1].objekt[i] : dn.zf.seite[0].objekt[i - 6];
      assertTrue(((Class<?>) typen.get(i)[1]).isInstance(o) && o.xpos == 40 + 25 * i);
    }
    lege("visu13/data.bin", new byte[] {9, 9}); // so that the comparison sees the new save
    menue(dn, "Speichern");
    assertArrayEquals(gespeichert, datei("visu13/data.bin"));

    menue(dn, "Status");
    Dialog st = dialog("Visualisierungs Status");
    List<String> texte = new ArrayList<>();
    for (Label l : teile(st, Label.class)) texte.add(l.getText());
    assertTrue(texte.toString(), texte.containsAll(Arrays.asList("2 von 50 verwendet", "16", "6 von 200 verwendet")));
    waehle(teile(st, Choice.class).get(0), "Seite 1");
    assertEquals("10 von 200 verwendet", teile(st, Label.class).get(6).getText());
    klick(st, "OK");
    assertTrue(warte(() -> !st.isVisible()));
  }

  /** Job 4: a save the web server refuses is reported, not taken as done. */
  @Test
  public void projekt_speichernFehlschlagWirdGemeldet() throws Exception {
    lege("visu97/data.bin/x", new byte[] {1}); // data.bin is a folder there, so storing it fails
    DorsaNia dn = editor(97);
    neueSeiten(dn, 1);
    menue(dn, "Speichern");
    assertEquals("Das Projekt konnte nicht gespeichert werden!", fehler());
  }

  /** Job 5: 2/3 Ebenen re-notates every object's addresses and is kept in byte 2 of data.bin. */
  @Test
  public void adressen_zweiUndDreiEbenen() throws Exception {
    DorsaNia dn = editor(14);
    neueSeiten(dn, 1);
    List<Object[]> typen = new ArrayList<>();
    for (Object[] t : TYPEN)
      if (((String) t[2]).matches(".* 1/\\d/\\d+")) typen.add(t);
    assertEquals(12, typen.size());
    for (int i = 0; i < typen.size(); i++) anlegen(dn, typen.get(i), 40 + 25 * i, 60 + 20 * i);
    DorsaNia[] ed = {dn};
    for (String ebenen : new String[] {"2 Ebenen", "3 Ebenen", "2 Ebenen"}) {
      boolean drei = ebenen.startsWith("3");
      menue(ed[0], ebenen);
      assertTrue(warte(() -> ed[0].adrTyp == drei));
      for (int i = 0; i < typen.size(); i++) {
        String soll = (String) typen.get(i)[2];
        assertTrue(sicht(ed[0].zf.seite[0].objekt[i]).contains(drei ? soll : zwei(soll)));
      }
      menue(ed[0], "Speichern");
      assertEquals(drei ? 1 : 0, datei("visu14/data.bin")[2]);
      if (drei) {
        ed[0] = editor(14); // a new start reads the notation from the header
        assertTrue(ed[0].adrTyp);
        assertTrue(sicht(ed[0].zf.seite[0].objekt[0]).contains("Adresse: 1/2/3"));
      }
    }
  }

  /** Job 6: the ServiceEdit dialog offers the server's clock and scene services to pick one. */
  @Test
  public void serviceEdit_waehltDienstDesServers() throws Exception {
    dienst("VGatter", 1, 2); // a Logikgatter, not for ServiceEdit
    dienst("VSzene", 4, 2);
    DorsaNia dn = editor(15);
    assertTrue(warte(() -> dienste(dn).contains("VSzene")));
    assertTrue(dienste(dn).contains(DIENST));
    assertFalse(dienste(dn).contains("VGatter"));
    neueSeiten(dn, 1);
    objekt o = neu(dn, 16, 100, 100);
    Dialog d = eigenschaften(dn, "VSzene", "Heizung");
    assertEquals(dienste(dn), liste(teile(d, Choice.class).get(0)));
    klick(d, "Speichern");
    assertTrue(warte(() -> !d.isVisible()));
    Dialog wieder = eigenschaften(dn, null); // offers each service once again
    assertEquals(dienste(dn), liste(teile(wieder, Choice.class).get(0)));
    klick(wieder, "Abbrechen");
    assertTrue(warte(() -> !wieder.isVisible()));
    byte[] satz = o.saveData(0);
    assertArrayEquals(new byte[] {0, 4, 2, 0}, Arrays.copyOfRange(satz, 14, 18)); // libID, caption, service
    assertEquals("Heizung VSzene", MyTools.byteArrayToString(satz, 18, 16) + " " + MyTools.byteArrayToString(satz, 34, 15));
  }

  /** Job 7: Benutzerverwaltung: new, delete, name, password, admin, page right, Übernehmen; saved. */
  @Test
  public void benutzerverwaltung_bearbeitenUebernehmenSpeichern() throws Exception {
    DorsaNia dn = editor(16);
    neueSeiten(dn, 2);
    menue(dn, "Benutzerverwaltung");
    Frame[] ue = new Frame[1];
    assertTrue(warte(() -> {
      for (Frame f : Frame.getFrames()) if (f.isVisible() && f.getTitle().equals("evbeLor - Benutzerverwaltung")) ue[0] = f;
      return ue[0] != null;
    }));
    offen.add(ue[0]);
    assertFalse(dn.isVisible());
    for (String name : new String[] {"Vera", "Vito", "Vroni"}) {
      if (name.equals("Vroni")) { // after a close question dismissed by its own close
        schliesseFenster(ue[0], teile(ue[0], TextField.class).get(0));
        Dialog frage = dialog("Fenster Schliessen");
        spaeter(() -> frage.dispatchEvent(new WindowEvent(frage, WindowEvent.WINDOW_CLOSING)));
        assertTrue(warte(() -> !frage.isVisible()));
      }
      menue(ue[0], "Neuer Benutzer...");
      Dialog d = dialog("Neuer Benutzer...");
      List<TextField> f = teile(d, TextField.class);
      f.get(0).setText(name);
      f.get(1).setText("pw");
      klick(d, "Benutzer erstellen");
      assertTrue(warte(() -> !d.isVisible()));
    }
    menue(ue[0], "Benutzer löschen...");
    Dialog d = dialog("Benutzer löschen...");
    waehle(teile(d, Choice.class).get(0), "Vito");
    klick(d, "Benutzer löschen");
    assertTrue(warte(() -> !d.isVisible()));

    List<TextField> f = teile(ue[0], TextField.class); // name, password per user
    assertEquals(4, f.size());
    assertEquals("Vroni", f.get(2).getText());
    f.get(2).setText("J\u00fcrgen");
    f.get(3).setText("s\u00fc\u00df"); // Latin-1 both ways
    List<Checkbox> k = teile(ue[0], Checkbox.class); // per user: admin, Seite 1, Seite 2
    waehle(k.get(2), true);
    waehle(k.get(3), true);
    assertFalse(k.get(4).isVisible()); // an admin sees every page
    f.get(1).setText(" ");
    menue(ue[0], "Übernehmen");
    assertTrue(fehler("Fehler beim Speichern").contains("leer"));
    menue(ue[0], "Übernehmen & Schliessen"); // refused too: the window stays with its edits
    assertTrue(fehler("Fehler beim Speichern").contains("leer"));
    EventQueue.invokeAndWait(() -> {});
    assertTrue(ue[0].isDisplayable() && !dn.isVisible());
    for (User u : dn.getUserData()) assertNotEquals("J\u00fcrgen", u.name);
    f.get(1).setText("geheim");
    menue(ue[0], "Übernehmen");
    assertTrue(warte(() -> dn.getUserData()[1].name.equals("J\u00fcrgen")));
    // Its window's close, after a field had focus, asks whether to keep the changes.
    schliesseFenster(ue[0], f.get(0));
    klick(dialog("Fenster Schliessen"), "Übernehmen");
    assertTrue(warte(() -> dn.isVisible() && !ue[0].isDisplayable()));

    menue(dn, "Speichern");
    datei("visu16/data.bin");
    User[] u = MyTools.loadUserData(host.getApplet(), "visu16/userdata.bin");
    assertEquals(2, u.length);
    assertEquals("Vera geheim 0 0 1", u[0].name + " " + u[0].password + " " + u[0].admin + " " + u[0].seite[0] + " " + u[0].seite[1]);
    assertEquals("J\u00fcrgen s\u00fc\u00df 1", u[1].name + " " + u[1].password + " " + u[1].admin);
  }

  /** Job 8: the host is asked to show help, project admin, upload and close pages; Über... */
  @Test
  public void hilfeUeberVerwaltungHochladenSchliessen() throws Exception {
    DorsaNia dn = editor(17);
    menue(dn, "Hilfe");
    menue(dn, "Über...");
    Dialog ueber = dialog("Über Visualisierungs-Editor");
    assertNotNull(ueber);
    EventQueue.invokeAndWait(() -> ueber.dispatchEvent(new WindowEvent(ueber, WindowEvent.WINDOW_CLOSING)));
    assertTrue(warte(() -> !ueber.isVisible()));
    menue(dn, "Projektverwaltung");
    menue(dn, "Hintergrundbild hochladen");
    menue(dn, "Editor Schliessen");
    assertTrue(warte(() -> !dn.isVisible()));
    String h = "http://" + HOST + "/";
    assertEquals(Arrays.asList(h + "hilfe/index.html", h + "cfg/project.php", h + "cgi-bin/imgpoolcgi", h + "close.html"), host.gezeigt);
  }

  // ---------------------------------------------------------------- rules the jobs rest on

  /**
   * Inserting a page moves the start page, jumper targets and users' page rights with the pages
   * behind it; a page name in use is refused; "-" takes the background away again.
   */
  @Test
  public void seitenEinfuegenUndEigenschaften_regeln() throws Exception {
    DorsaNia dn = editor(18);
    neueSeiten(dn, 2);
    Dialog d = seiteEinstellen(dn, "Seite 2", "Kachel 100x100", "Gekachelt", true); // own name is fine
    assertTrue(warte(() -> !d.isVisible()));
    jumper j = (jumper) anlegen(dn, new Object[] {12, jumper.class, "Seite 2", "Seite 2", "Ziel"}, 100, 100);
    dn.setUserData(new User[] {new User("Vera", "pw")});
    dn.getUserData()[0].seite[1] = 1;
    zeige(dn, "Seite 1");
    neueSeiten(dn, 1);
    assertEquals(Arrays.asList("Seite 1", "Seite 3", "Seite 2"), namen(dn));
    assertEquals(2, dn.zf.getStartseite());
    assertEquals("Seite 2", dn.zf.seite[j.getPage() - 1].name);
    assertArrayEquals(new byte[] {0, 0, 1}, Arrays.copyOf(dn.getUserData()[0].seite, 3));

    Dialog e = seiteEinstellen(dn, "Seite 1", "Kachel 100x100", "Gekachelt", false);
    assertEquals("Eine Seite mit diesem Namen besteht bereits!", fehler("Seitennamen doppelt"));
    assertTrue(e.isVisible());
    assertEquals("Seite 3", dn.zf.seite[1].name);
    assertNull(dn.zf.seite[1].bgImageString);
    klick(e, "Abbrechen");
    assertTrue(warte(() -> !e.isVisible()));

    zeige(dn, "Seite 2");
    Dialog f = seiteEinstellen(dn, "Seite 2", "-", "Standard", true);
    assertTrue(warte(() -> !f.isVisible()));
    assertNull(dn.zf.seite[2].bgImageString);
    assertNull(dn.zf.seite[2].bgImage);
  }

  /**
   * Deleting a page: the start page behind it moves down with it, jumpers keep their targets
   * (stored as page number, 0 for none) and one to the deleted page loses its target.
   */
  @Test
  public void seiteLoeschen_startseiteUndSprungziele() throws Exception {
    DorsaNia dn = editor(19);
    neueSeiten(dn, 3);
    Dialog d = seiteEinstellen(dn, "Seite 3", "-", "Standard", true);
    assertTrue(warte(() -> !d.isVisible()));
    jumper[] j = new jumper[3];
    for (int i = 0; i < 3; i++)
      j[i] = (jumper) anlegen(dn, new Object[] {12, jumper.class, "Sprung", "Seite " + (i + 1), "Sprung"}, 100 + 150 * i, 100);
    zeige(dn, "Seite 2");
    menue(dn, "Aktuelle Seite L\u00f6schen");
    assertTrue(warte(() -> dn.zf.seitenAnzahl == 2));
    assertEquals("Seite 3", dn.zf.seite[dn.zf.getStartseite()].name);
    assertEquals(Arrays.asList(1, 0, 2), Arrays.asList(j[0].getPage(), j[1].getPage(), j[2].getPage()));
  }

  /** The object dialogs refuse what they cannot use and stay open; a typed space becomes "/". */
  @Test
  public void objektDialoge_weisenFalscheEingabenAb() throws Exception {
    DorsaNia dn = editor(12);
    neueSeiten(dn, 1);
    Object[][] faelle = {
      {1, "Adressangabe fehlerhaft", "1/2/3/4"},
      {7, "Adressangabe fehlerhaft", "1/2/3", "1/2/x"}, // the second address is checked too
      {6, "Ungültige Formatangabe", "1/5/1", "0.0", "zwei", "0"},
      {11, "Portangabe fehlerhaft", "http://cam/", "achtzig"},
      {15, "URL fehlerhaft", "1/7/1", "kein url"},
      {14, "Adressangabe fehlerhaft", "1/6/1", "1/6/x"}, // the Quittierungs address too
      {9, "Grössenangabe fehlerhaft", "Neu", "gross"},
      {10, "Eingabe fehlerhaft (wahrscheinlich Textgrösse oder Farbwerte)", "1/1/8", "Aus", "An", "20", "gross"}};
    for (int i = 0; i < faelle.length; i++) {
      Object[] fall = faelle[i];
      objekt o = neu(dn, (Integer) fall[0], 20 + 40 * i, 100);
      String vorher = sicht(o);
      Dialog d = eigenschaften(dn, null, Arrays.copyOfRange(fall, 2, fall.length));
      klick(d, "Speichern");
      assertEquals("" + fall[0], fall[1], fehler());
      assertTrue(d.isVisible());
      if ((Integer) fall[0] != 15) assertEquals(vorher, sicht(o)); // camAlarm takes its fields first
      if (i > 0) {
        klick(d, "Abbrechen");
        assertTrue(warte(() -> !d.isVisible()));
        continue;
      }
      TextField adresse = teile(d, TextField.class).get(0);
      EventQueue.invokeAndWait(() -> {
        adresse.setText("1 2 3");
        adresse.dispatchEvent(new KeyEvent(adresse, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_SPACE, ' '));
      });
      assertEquals("1/2/3", adresse.getText());
      klick(d, "Speichern");
      assertTrue(warte(() -> !d.isVisible()));
      assertTrue(sicht(o).contains("Adresse: 1/2/3"));
    }
  }
}

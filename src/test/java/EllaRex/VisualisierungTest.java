package EllaRex;

import static org.junit.Assert.*;
import static tools.Testhilfe.*;

import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.net.Socket;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import EllaRex.objekte.ServiceEditFrame;
import EllaRex.objekte.camAlarm;
import EllaRex.objekte.kamera;
import EllaRex.objekte.lampe;
import EllaRex.objekte.objekt;
import EllaRex.objekte.schalter;
import EllaRex.objekte.stoerung;
import EllaRex.objekte.tempAnz;
import dorsaNia.DorsaNia;
import tools.MyTools;
import tools.Testhilfe;
import user.User;

/**
 * The Visualisierung as its applet starts it, against the web and BMX stand-ins, on projects that
 * the Visualisierungs-Editor saved: visu20, visu24 and visu25 with a user, visu21 to visu23 and
 * visu26 without.
 */
public class VisualisierungTest {

  static Socket bus;

  @BeforeClass
  public static void projekte() throws Exception {
    standins();
    bus = new Socket(HOST, 1735);
    // visu20: pages 1 to 3; page 1 with a schalter and a lampe on 1/1 and a tempAnz on 1/2.
    DorsaNia dn = new DorsaNia(applet().getApplet(), 20, null, false);
    neueSeite(dn);
    stelle(dn, 1, 0, "adresse", "1/1");
    stelle(dn, 2, 1, "adresse", "1/1");
    stelle(dn, 7, 2, "istAdresse", "1/2");
    neueSeite(dn);
    neueSeite(dn);
    User anna = new User("anna", "geheim");
    anna.seite[0] = 1;
    anna.seite[2] = 1;
    dn.setUserData(new User[] {anna});
    dn.save("data");
    // visu21: a stoerung on page 2, fault on 2/3, acknowledged on 2/4 or 2/5.
    dn = new DorsaNia(applet().getApplet(), 21, null, false);
    neueSeite(dn);
    neueSeite(dn);
    stelle(dn, 14, 0, "stoermeldeAdresse", "2/3");
    setze(objekt(dn, 1, 0), "quittierungsAdresse", "2/4(2/5)");
    dn.save("data");
    // visu22, page 1: the objects operated in main group 3; page 2: those showing main group 4;
    // page 3: a ServiceEdit for the Lichtszene RSzene and a kamera.
    dn = new DorsaNia(applet().getApplet(), 22, null, false);
    neueSeite(dn);
    for (int typ = 0; typ < 3; typ++) stelle(dn, 13, typ, "adresse", "3/" + (typ + 1), "typ", typ);
    stelle(dn, 3, 3, "adresse", "3/4");
    stelle(dn, 5, 4, "dimmAdresse", "3/5", "schaltAdresse", "3/6");
    stelle(dn, 4, 5, "adresse1", "3/7", "adresse2", "3/8", "adresse3", "3/9");
    for (int eis = 0; eis < 3; eis++) stelle(dn, 6, 6 + eis, "adresse", "3/" + (10 + eis), "eis", eis, "editable", 1, "faktor", 2f, "offset", 1f);
    stelle(dn, 8, 9, "adresse", "3/13");
    neueSeite(dn);
    stelle(dn, 1, 0, "adresse", "4/1");
    stelle(dn, 13, 1, "adresse", "4/2");
    stelle(dn, 3, 2, "adresse", "4/3");
    for (int eis = 0; eis < 3; eis++) stelle(dn, 6, 3 + eis, "adresse", "4/" + (4 + eis), "eis", eis, "faktor", 2f, "offset", 1f);
    stelle(dn, 10, 6, "adresse", "4/7", "text", "Aus", "text2", "Ein und mehr");
    stelle(dn, 15, 7, "adresse", "4/8", "url", "http://cam.local/alarm.jpg");
    neueSeite(dn);
    stelle(dn, 16, 0, "label", "Szene", "libID", SZENE, "service", "RSzene");
    stelle(dn, 11, 1, "url", "http://cam.local/live.html");
    dn.save("data");
    // visu23: a stoerung on 5/1.
    dn = new DorsaNia(applet().getApplet(), 23, null, false);
    neueSeite(dn);
    stelle(dn, 14, 0, "stoermeldeAdresse", "5/1");
    dn.save("data");
    // visu24: pages 1 to 3, anna may see 1 and 3; a jumper to page 3 on page 1 and one to page 1
    // on page 3 (the editor counts jumper targets from 1).
    dn = new DorsaNia(applet().getApplet(), 24, null, false);
    neueSeite(dn);
    stelle(dn, 12, 0);
    neueSeite(dn);
    neueSeite(dn);
    stelle(dn, 12, 0, "page", 1);
    setze(objekt(dn, 0, 0), "page", 3);
    dn.setUserData(new User[] {anna});
    dn.save("data");
    // visu25: pages 1 to 3, anna may see 1 and 3; a stoerung on page 3, fault on 5/2.
    dn = new DorsaNia(applet().getApplet(), 25, null, false);
    for (int i = 0; i < 3; i++) neueSeite(dn);
    stelle(dn, 14, 0, "stoermeldeAdresse", "5/2");
    dn.setUserData(new User[] {anna});
    dn.save("data");
    // visu26: a dimmer, a taster and an anzeige (in %) each on two addresses, the second without
    // a value; a tempScha on 6/7, which has none.
    dn = new DorsaNia(applet().getApplet(), 26, null, false);
    neueSeite(dn);
    stelle(dn, 3, 0, "adresse", "6/1(6/2)");
    stelle(dn, 13, 1, "adresse", "6/3(6/4)");
    stelle(dn, 6, 2, "adresse", "6/5(6/6)", "eis", 1);
    stelle(dn, 8, 3, "adresse", "6/7");
    dn.save("data");
    dn.dispose();
    telegramm(6 * 2048 + 1, new byte[] {(byte) 200});
    telegramm(6 * 2048 + 3, new byte[] {1});
    telegramm(6 * 2048 + 5, new byte[] {(byte) 128});
    // 21.0 degrees on the tempScha's 3/13 at the start.
    telegramm(3 * 2048 + 13, MyTools.makeEIS5Wert(21.0));
    // In the value table at the start: 21.5 degrees on 1/2.
    telegramm(2048 + 2, MyTools.makeEIS5Wert(21.5));
  }

  static void neueSeite(DorsaNia dn) {
    dn.actionPerformed(new ActionEvent(dn, 0, "Neue Seite Einf\u00fcgen"));
  }

  static final byte[] SZENE = {0, 4, 2, 0};

  /**
   * Adds an object of that type to the current page (unless it is there), four in a row, and sets
   * fields (name, value, ...; a Choice gets the index).
   */
  static void stelle(DorsaNia dn, int typ, int index, Object... felder) throws Exception {
    Object[] seite = (Object[]) feld(dn.zf, "seite");
    Object[] objekte = (Object[]) feld(seite[(int) feld(dn.zf, "seiteAktuell")], "objekt");
    if (objekte[index] == null) dn.addObjekt(typ);
    dorsaNia.objekte.objekt o = (dorsaNia.objekte.objekt) objekte[index];
    o.xpos = 100 + 160 * (index % 4);
    o.ypos = 100 + 150 * (index / 4);
    for (int i = 0; i + 1 < felder.length; i += 2) {
      if (feld(o, (String) felder[i]) instanceof Choice) ((Choice) feld(o, (String) felder[i])).select((int) felder[i + 1]);
      else setze(o, (String) felder[i], felder[i + 1]);
    }
  }

  static Object objekt(DorsaNia dn, int seite, int index) throws Exception {
    return ((Object[]) feld(((Object[]) feld(dn.zf, "seite"))[seite], "objekt"))[index];
  }

  static void telegramm(int adresse, byte[] wert) throws Exception {
    byte[] p = new byte[4 + wert.length];
    p[0] = (byte) adresse; p[1] = (byte) (adresse >> 8); p[2] = 0x61;
    System.arraycopy(wert, 0, p, 4, wert.length);
    sende(bus, paket(4, p));
  }

  /**
   * Waits for a telegram with that first value byte to that address, as the server passes it on
   * to every client; fails when none comes within 5 s.
   */
  static byte[] naechstes(int adresse, int wert) throws Exception {
    while (true) {
      byte[] p = lesePaket(bus);
      if (p[2] == 4 && ((p[4] & 0xff) | (p[5] & 0xff) << 8) == adresse && (p[8] & 0xff) == (wert & 0xff)) return p;
    }
  }

  /** The same, and checks the status bytes (status, 0) and the value bytes after the first. */
  static void erwarte(int adresse, int status, int... wert) throws Exception {
    byte[] p = naechstes(adresse, wert[0]);
    assertEquals(status, p[6] & 0xff);
    assertEquals(0, p[7]);
    for (int i = 1; i < wert.length; i++) assertEquals(wert[i], p[8 + i] & 0xff);
  }

  /** Presses the object at x/y of its own and lets go there, as the mouse on the page does. */
  static void klicke(ellaRex v, objekt o, int x, int y) {
    v.zf.mouseDown(null, 5 + o.xpos + x, 5 + o.ypos + y);
    v.zf.mouseUp(null, 5 + o.xpos + x, 5 + o.ypos + y);
  }

  /** The next packet of that command on the bus socket. */
  static byte[] antwort(int befehl) throws Exception {
    while (true) {
      byte[] p = lesePaket(bus);
      if (p[2] == befehl) return p;
    }
  }

  /** The service as the BMX stand-in holds it (its 102 answer). */
  static byte[] dienst(byte[] libID, String name) throws Exception {
    sende(bus, paket(102, mitString(libID, name)));
    return antwort(102);
  }

  final java.util.List<ellaRex> offen = new java.util.ArrayList<>();
  /** The applet host of the last start. */
  Testhilfe wirt;

  @After
  public void schliessen() {
    for (ellaRex v : offen) { v.mainRef.stop(); v.dispose(); }
  }

  /** Starts the runtime applet for the project as the host does; logs in when asked to. */
  ellaRex starte(int projekt, String passwort) throws Exception {
    serApplet ser = new serApplet();
    wirt = Testhilfe.applet(ser, "projekt", "" + projekt, "ip", "false");
    new Thread(ser::init).start();
    if (passwort != null) {
      Dialog anmeldung = dialog("Anmeldung");
      ellaRex v = (ellaRex) anmeldung.getOwner();
      v.userField.setText("anna");
      v.passField.setText(passwort);
      spaeter(() -> v.actionPerformed(new ActionEvent(v.anmelden, 0, "Anmelden")));
    }
    assertTrue(warte(() -> ser.visu != null && ser.visu.isVisible()));
    offen.add(ser.visu);
    return ser.visu;
  }

  @Test
  public void anmeldungUndSeitenrechte() throws Exception {
    serApplet ser = new serApplet();
    Testhilfe.applet(ser, "projekt", "20", "ip", "false");
    new Thread(ser::init).start();
    Dialog anmeldung = dialog("Anmeldung");
    ellaRex v = (ellaRex) anmeldung.getOwner();
    v.userField.setText("anna");
    v.passField.setText("falsch");
    spaeter(() -> v.actionPerformed(new ActionEvent(v.anmelden, 0, "Anmelden")));
    dialog("Fehler bei der Anmeldung").dispose();
    assertTrue(anmeldung.isVisible());
    v.passField.setText("geheim");
    spaeter(() -> v.actionPerformed(new ActionEvent(v.anmelden, 0, "Anmelden")));
    assertTrue(warte(() -> ser.visu != null && ser.visu.isVisible()));
    offen.add(v);
    // The project it was started for, with only the pages the user may see.
    assertEquals(3, v.seitenAnzahl);
    assertArrayEquals(new String[] {"Seite 1", "Seite 3"}, new String[] {v.seitenWahl.getItem(0), v.seitenWahl.getItem(1)});
    assertEquals(2, v.seitenWahl.getItemCount());
    assertEquals("evbeLor - Visualisierung      Eingeloggt als anna", v.getTitle());
  }

  @Test
  public void schalterSendetUndLampeZeigt() throws Exception {
    ellaRex erste = starte(20, "geheim");
    ellaRex zweite = starte(20, "geheim");
    schalter s = (schalter) erste.page[0].objekte[0];
    lampe l1 = (lampe) erste.page[0].objekte[1];
    lampe l2 = (lampe) zweite.page[0].objekte[1];
    // The upper half switches on, the lower half off.
    erste.zf.mouseDown(null, 5 + s.xpos + 10, 5 + s.ypos + 5);
    naechstes(2049, 1);
    assertTrue(warte(() -> (int) feld(l1, "wert") == 1 && (int) feld(l2, "wert") == 1 && (int) feld(s, "wert") == 1));
    erste.zf.mouseDown(null, 5 + s.xpos + 10, 5 + s.ypos + s.height - 5);
    naechstes(2049, 0);
    assertTrue(warte(() -> (int) feld(l2, "wert") == 0));
  }

  @Test
  public void wertAusDerTabelle() throws Exception {
    ellaRex v = starte(20, "geheim");
    assertEquals(21.5, (double) feld((tempAnz) v.page[0].objekte[2], "ist"), 0.001);
    // The value of the first address stays when the second has none.
    v = starte(26, null);
    objekt[] o = v.page[0].objekte;
    assertEquals(200, (int) feld(o[0], "wert"));
    assertEquals(1, (int) feld(o[1], "wert"));
    assertEquals(50.0, (double) feld(o[2], "wert"), 0.001);
    // Down from 0, with no value yet, sends 0.0: sign 0, exponent 1, mantissa 0.
    klicke(v, o[3], 20, 35);
    erwarte(6 * 2048 + 7, 0x66, 0x08, 0);
  }

  @Test
  public void stoermeldungUndQuittierung() throws Exception {
    // A fault, then its acknowledgement on the second address, both before the start.
    telegramm(2 * 2048 + 3, new byte[] {1});
    Thread.sleep(1100);
    telegramm(2 * 2048 + 5, new byte[] {1});
    Thread.sleep(100);
    ellaRex v = starte(21, null);
    stoerung st = (stoerung) v.page[1].objekte[0];
    assertEquals(3, feld(st, "status")); // fault, acknowledged
    assertEquals(1, v.seiteAktuell);

    // The fault goes, comes again while page 1 is shown: its page comes up, unacknowledged.
    telegramm(2 * 2048 + 3, new byte[] {0});
    assertTrue(warte(() -> (int) feld(st, "status") == 0));
    v.seiteAktuell = 0;
    telegramm(2 * 2048 + 3, new byte[] {1});
    assertTrue(warte(() -> (int) feld(st, "status") == 1 && v.seiteAktuell == 1));
    naechstes(2 * 2048 + 4, 0);

    spaeter(() -> st.down(5, 5));
    assertNotNull(dialog("St\u00f6rmeldung quittieren?"));
    spaeter(() -> st.actionPerformed(new ActionEvent(this, 0, "Quittieren")));
    naechstes(2 * 2048 + 4, 1);
    assertTrue(warte(() -> (int) feld(st, "status") == 3));
    st.stopBeep();
  }

  // ---- job 2 ----

  @Test
  public void seitenwahlUndJumperWechselnDieSeite() throws Exception {
    ellaRex v = starte(24, "geheim");
    // The chooser holds the pages anna may see, "Seite 3" is its second entry.
    waehle(v.seitenWahl, "Seite 3");
    assertEquals(2, v.seiteAktuell);
    klicke(v, v.page[2].objekte[0], 10, 10);
    assertEquals(0, v.seiteAktuell);
    assertEquals("Seite 1", v.seitenWahl.getSelectedItem());
    klicke(v, v.page[0].objekte[0], 10, 10);
    assertEquals(2, v.seiteAktuell);
    assertEquals("Seite 3", v.seitenWahl.getSelectedItem());
  }

  /**
   * A fault brings up its page in the chooser of a user who may not see every page, at the start
   * and later, and the window goes on receiving.
   */
  @Test
  public void stoermeldungBeiSeitenrechten() throws Exception {
    telegramm(5 * 2048 + 2, new byte[] {1});
    Thread.sleep(100);
    ellaRex v = starte(25, "geheim");
    assertEquals(2, v.seiteAktuell);
    assertEquals("Seite 3", v.seitenWahl.getSelectedItem());
    assertTrue(v.getTitle().endsWith("Eingeloggt als anna"));
    stoerung st = (stoerung) v.page[2].objekte[0];
    telegramm(5 * 2048 + 2, new byte[] {0});
    assertTrue(warte(() -> (int) feld(st, "status") == 2)); // gone, not acknowledged
    waehle(v.seitenWahl, "Seite 1");
    telegramm(5 * 2048 + 2, new byte[] {1});
    assertTrue(warte(() -> v.seiteAktuell == 2 && "Seite 3".equals(v.seitenWahl.getSelectedItem())));
    telegramm(5 * 2048 + 2, new byte[] {0});
    assertTrue(warte(() -> (int) feld(st, "status") == 2));
    st.stopBeep();
  }

  // ---- job 3 ----

  @Test
  public void bedienenSendetTelegramme() throws Exception {
    ellaRex v = starte(22, null);
    objekt[] o = v.page[0].objekte;
    int g = 3 * 2048;
    // taster: toggles (0 shown, so 1; then 1 shown, so 0), only on, only off.
    klicke(v, o[0], 20, 20);
    erwarte(g + 1, 0x61, 1);
    assertTrue(warte(() -> (int) feld(o[0], "wert") == 1));
    klicke(v, o[0], 20, 20);
    erwarte(g + 1, 0x61, 0);
    for (int typ = 1; typ < 3; typ++) {
      klicke(v, o[typ], 20, 20);
      klicke(v, o[typ], 20, 20);
      erwarte(g + 1 + typ, 0x61, 2 - typ);
      erwarte(g + 1 + typ, 0x61, 2 - typ);
    }
    // dimmer: the knob (at the bottom for 0) dragged to y 37 of the slider sends 127.
    v.zf.mouseDown(null, 5 + o[3].xpos + 20, 5 + o[3].ypos + 75);
    v.zf.mouseDrag(null, 5 + o[3].xpos + 20, 5 + o[3].ypos + 50);
    v.zf.mouseUp(null, 5 + o[3].xpos + 20, 5 + o[3].ypos + 37);
    erwarte(g + 4, 0x65, 127);
    // dimmScha: a short press above switches on 3/6, a long one below dims down on 3/5 and stops.
    klicke(v, o[4], 20, 5);
    erwarte(g + 6, 0x61, 1);
    v.zf.mouseDown(null, 5 + o[4].xpos + 20, 5 + o[4].ypos + 35);
    erwarte(g + 5, 0x64, 1);
    assertTrue(warte(() -> (boolean) feld(o[4], "dimmen")));
    v.zf.mouseUp(null, 5 + o[4].xpos + 20, 5 + o[4].ypos + 35);
    erwarte(g + 5, 0x64, 0);
    // jalousie, 40 wide: zones of 8 pixels; x, address, value. The middle one repeats the
    // direction of 3/7, which the last zone has just set to 1.
    int[][] zonen = {{4, 8, 0}, {12, 8, 1}, {28, 7, 0}, {36, 7, 1}};
    for (int[] z : zonen) {
      klicke(v, o[5], z[0], 20);
      erwarte(g + z[1], 0x61, z[2]);
    }
    assertTrue(warte(() -> (byte) feld(o[5], "richtung") == 1));
    klicke(v, o[5], 20, 20);
    erwarte(g + 8, 0x61, 1);
    // anzeige, Faktor 2, Offset 1, "Senden": EIS5 and EIS11 send (wert - 1) / 2, EIS6 the percent.
    byte[] eis5 = MyTools.makeEIS5Wert(10.25);
    Object[][] anzeigen = {
      {"21,5", 0x66, new int[] {eis5[0] & 0xff, eis5[1] & 0xff}},
      {"80", 0x65, new int[] {204}},
      {"601", 0x68, new int[] {0, 0, 1, 0x2c}}};
    for (int i = 0; i < 3; i++) {
      objekt a = o[6 + i];
      spaeter(() -> v.zf.mouseDown(null, 5 + a.xpos + 20, 5 + a.ypos + 30));
      Dialog d = dialog("Anzeige");
      teile(d, TextField.class).get(0).setText((String) anzeigen[i][0]);
      klick(d, "Senden");
      erwarte(g + 10 + i, (int) anzeigen[i][1], (int[]) anzeigen[i][2]);
      assertTrue(warte(() -> !d.isVisible()));
    }
    // tempScha, 21.0 from the table: up sends 21.5, then (21.5 come back) down sends 21.0.
    byte[] t = MyTools.makeEIS5Wert(21.5);
    klicke(v, o[9], 20, 5);
    erwarte(g + 13, 0x66, t[0], t[1] & 0xff);
    assertTrue(warte(() -> Math.abs((double) feld(o[9], "wert") - 21.5) < 0.001));
    t = MyTools.makeEIS5Wert(21.0);
    klicke(v, o[9], 20, 35);
    erwarte(g + 13, 0x66, t[0], t[1] & 0xff);
  }

  // ---- job 4 ----

  @Test
  public void telegrammeZeigen() throws Exception {
    ellaRex v = starte(22, null);
    objekt[] o = v.page[1].objekte;
    int g = 4 * 2048;
    // Object, value bytes, field, what it shows. anzeige with Faktor 2, Offset 1 (EIS6 in %).
    Object[][] faelle = {
      {o[0], new byte[] {1}, "wert", 1.0},
      {o[1], new byte[] {1}, "wert", 1.0},
      {o[2], new byte[] {(byte) 200}, "wert", 200.0},
      {o[3], MyTools.makeEIS5Wert(10.25), "wert", 21.5},
      {o[4], new byte[] {(byte) 128}, "wert", 50.0},
      {o[5], new byte[] {0, 0, 1, 0x2c}, "wert", 601.0},
      {o[6], new byte[] {1}, "wert", 1.0}};
    for (int i = 0; i < faelle.length; i++) telegramm(g + 1 + i, (byte[]) faelle[i][1]);
    for (Object[] f : faelle)
      assertTrue(f[0].getClass().getSimpleName(), warte(() -> Math.abs(((Number) feld(f[0], (String) f[2])).doubleValue() - (double) f[3]) < 0.001));
    // The dimmer's knob at 200, text2 with its second text.
    assertTrue(warte(() -> (int) feld(o[2], "sliderPos") == 15));
    int breite = o[6].getFontMetrics(new java.awt.Font("Arial", 0, 20)).stringWidth("Ein und mehr") + 1;
    assertTrue(warte(() -> o[6].width == breite));
    // camAlarm: 1 opens its page.
    telegramm(g + 8, new byte[] {1});
    assertTrue(warte(() -> wirt.gezeigt.contains(wirt.getCodeBase() + "camAlarm.php?camURL=\"http://cam.local/alarm.jpg\"")));
    // A camAlarm of the old format, without header and so without address, lets a telegram pass.
    camAlarm alt = new camAlarm(v.mainRef, v);
    alt.loadData(new byte[31]);
    teleItem t = new teleItem();
    t.adresse = g + 8;
    alt.getTelegramm(t);
  }

  // ---- job 5 ----

  @Test
  public void kameraUndServiceEdit() throws Exception {
    // A Lichtszene as its editor writes it (104): 1 output, EIS 1 value 1 on 6/9, delay 0; one
    // left on the stand-in is removed first (105).
    byte[] r = new byte[429];
    r[0] = (byte) 429; r[1] = 1; r[2] = 104; r[4] = (byte) 425; r[5] = 1;
    System.arraycopy(SZENE, 0, r, 6, 4);
    System.arraycopy("RSzene".getBytes("ISO-8859-1"), 0, r, 10, 6);
    r[26] = (byte) 287; r[27] = 1;
    r[28] = (byte) 0x85; r[34] = 1; r[35] = 1; r[37] = 1;
    r[315] = 112;
    r[401] = 9; r[402] = 6 * 8;
    sende(bus, paket(105, mitString(SZENE, "RSzene")));
    sende(bus, r);
    assertEquals(0, antwort(103)[4]);

    ellaRex v = starte(22, null);
    waehle(v.seitenWahl, "Seite 3");
    objekt[] o = v.page[2].objekte;
    klicke(v, o[1], 100, 100);
    assertTrue(warte(() -> wirt.gezeigt.contains("http://cam.local/live.html")));
    // The tile is drawn again over the loaded camera picture.
    ((kamera) o[1]).drawImage();

    // The ServiceEdit opens its frame, which loads the service from the server.
    klicke(v, o[0], 10, 10);
    ServiceEditFrame[] f = new ServiceEditFrame[1];
    assertTrue(warte(() -> {
      for (Window w : Window.getWindows())
        if (w instanceof ServiceEditFrame && w.isVisible() && feld(w, "objektAktuell") != null) f[0] = (ServiceEditFrame) w;
      return f[0] != null;
    }));
    Object szene = feld(f[0], "objektAktuell");
    TextField[] werte = (TextField[]) feld(szene, "werte");
    assertEquals("Szene", f[0].getTitle());
    assertEquals("6/9", ((TextField[]) feld(szene, "adressen"))[0].getText());
    assertEquals("1", werte[0].getText());
    // Edited and stored with "Speichern": the server holds value 0 and 30 s delay.
    werte[0].setText("0");
    ((TextField) feld(szene, "eVerzoegerung")).setText("30");
    klick(f[0], "Speichern");
    assertTrue(warte(() -> {
      byte[] d = dienst(SZENE, "RSzene");
      return d[37] == 0 && d[29] == 30 && d[401] == 9;
    }));
    // Closed by its window after one of its fields had focus.
    schliesseFenster(f[0], werte[0]);
    assertTrue(warte(() -> !f[0].isDisplayable()));
  }

  // ---- job 6 ----

  @Test
  public void schliessenBeendetBeepUndZeigtClose() throws Exception {
    ellaRex v = starte(23, null);
    stoerung st = (stoerung) v.page[0].objekte[0];
    telegramm(5 * 2048 + 1, new byte[] {1});
    assertTrue(warte(() -> ((Thread) feld(st, "t")).isAlive()));
    spaeter(() -> v.handleEvent(new Event(v, Event.WINDOW_DESTROY, null)));
    assertTrue(warte(() -> !((Thread) feld(st, "t")).isAlive() && !v.isDisplayable()));
    assertTrue(wirt.gezeigt.contains(wirt.getCodeBase() + "close.html"));
    // The window has left the bus: the server has ended its connection.
    assertTrue(warte(() -> !v.mainRef.con.isAlive()));
  }
}

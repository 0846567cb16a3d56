package EllaRex;

import static org.junit.Assert.*;
import static tools.Testhilfe.*;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.net.Socket;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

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
 * the Visualisierungs-Editor saved: visu20 with a user, visu21 without.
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
    dn.dispose();
    // In the value table at the start: 21.5 degrees on 1/2.
    telegramm(2048 + 2, MyTools.makeEIS5Wert(21.5));
  }

  static void neueSeite(DorsaNia dn) {
    dn.actionPerformed(new ActionEvent(dn, 0, "Neue Seite Einf\u00fcgen"));
  }

  /** Adds an object of that type to the current page (unless it is there) and sets a field. */
  static void stelle(DorsaNia dn, int typ, int index, String feld, String wert) throws Exception {
    Object[] seite = (Object[]) feld(dn.zf, "seite");
    Object[] objekte = (Object[]) feld(seite[(int) feld(dn.zf, "seiteAktuell")], "objekt");
    if (objekte[index] == null) dn.addObjekt(typ);
    dorsaNia.objekte.objekt o = (dorsaNia.objekte.objekt) objekte[index];
    o.xpos = 100 + 100 * index;
    o.ypos = 100;
    if (feld != null) setze(o, feld, wert);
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
  static void naechstes(int adresse, int wert) throws Exception {
    while (true) {
      byte[] p = lesePaket(bus);
      if (p[2] == 4 && ((p[4] & 0xff) | (p[5] & 0xff) << 8) == adresse && p[8] == wert) return;
    }
  }

  final java.util.List<ellaRex> offen = new java.util.ArrayList<>();

  @After
  public void schliessen() {
    for (ellaRex v : offen) { v.mainRef.stop(); v.dispose(); }
  }

  /** Starts the runtime applet for the project as the host does; logs in when asked to. */
  ellaRex starte(int projekt, String passwort) throws Exception {
    serApplet ser = new serApplet();
    Testhilfe.applet(ser, "projekt", "" + projekt, "ip", "false");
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
}

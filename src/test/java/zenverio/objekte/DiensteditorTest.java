package zenverio.objekte;

import static org.junit.Assert.*;
import static tools.Testhilfe.*;

import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import BrabeNix.Connection;
import zenverio.BMXEdit;
import zenverio.objPaket;
import zenverio.objekt;

/**
 * Each editor added to the Dienst-Editor writes its record with "Dienst speichern", and the record
 * sent back as the server's 102 answer gives the same fields again. The test plays the server.
 */
public class DiensteditorTest {

  BMXEdit bmx;
  Socket server;
  Connection con;

  @Before
  public void verbinden() throws Exception {
    bmx = new BMXEdit(applet().getApplet());
    Socket[] paar = socketPaar();
    server = paar[1];
    con = new Connection(bmx, paar[0], false);
    setze(bmx, "con", con);
    con.start();
  }

  @After
  public void schliessen() throws Exception {
    server.close();
    bmx.dispose();
  }

  /** Opens a new service of that type as "Neuer Dienst" does. */
  objekt neu(int a, int b, int c, String name) throws Exception {
    objPaket p = new objPaket();
    p.libID = new byte[] {0, (byte) a, (byte) b, 0};
    p.name = name.getBytes();
    bmx.showObjekt(p, true);
    return (objekt) feld(bmx, "objektAktuell");
  }

  /** Saves the open editor, checks the record, and loads it back as the server's 102 answer. */
  objekt speichernUndLaden(objekt editor, int laenge) throws Exception {
    assertTrue(editor.saveData(con.getOutputStream()));
    byte[] satz = lesePaket(server);
    assertEquals(laenge, satz.length);
    assertEquals(104, satz[2]);
    // [4-5] total - 4; a new service asks for the list again.
    assertEquals(laenge - 4, (satz[4] & 0xff) | (satz[5] & 0xff) << 8);
    assertArrayEquals(new byte[] {4, 0, 101, 0}, lesePaket(server));
    satz[2] = 102;
    sende(server, satz);
    assertTrue(warte(() -> feld(bmx, "objektAktuell") != editor));
    return (objekt) feld(bmx, "objektAktuell");
  }

  @Test
  public void logikgatter() throws Exception {
    logikGat g = (logikGat) neu(1, 2, 0, "Gatter");
    g.eFreigabe.setText("1/1");
    g.eEingang1.setText("1/2");
    g.eEingang2.setText("1/3");
    g.eAusgang.setText("2/7");
    g.eGatterTyp.select(3);
    logikGat l = (logikGat) speichernUndLaden(g, 143);
    assertEquals("1/1", l.eFreigabe.getText());
    assertEquals("1/2", l.eEingang1.getText());
    assertEquals("1/3", l.eEingang2.getText());
    assertEquals("2/7", l.eAusgang.getText());
    assertEquals(3, l.eGatterTyp.getSelectedIndex());
  }

  @Test
  public void logikgatterOhneAusgangWirdAbgelehnt() throws Exception {
    logikGat g = (logikGat) neu(1, 2, 0, "Gatter");
    g.eEingang1.setText("1/2");
    spaeter(() -> assertFalse(g.saveData(con.getOutputStream())));
    assertEquals("Adressenangaben nicht korrekt oder Daten konnten nicht gesendet werden!", fehler());
  }

  @Test
  public void wochenuhrMarkenAmEndeDerTage() throws Exception {
    wuhr w = (wuhr) neu(1, 3, 0, "Woche");
    // Overview: one 10-minute block per 4 px from x=95, one day per 38 px from y=50; the bar's
    // top third sets a start marker, its middle third removes the block's marker.
    w.zf.mouseDown(null, 96, 50 + 38 + 5);
    assertEquals(3, w.min[1440]);
    w.zf.mouseDown(null, 95 + 143 * 4 + 1, 50 + 15);
    assertEquals("Montag 00:00 bleibt", 3, w.min[1440]);
    // The same on the last block of Sondertag 3 reads nothing past the table.
    w.zf.mouseDown(null, 95 + 143 * 4 + 1, 50 + 9 * 38 + 15);
  }

  @Test
  public void jahresuhrAlsEis1UeberDenZweitenKonstruktor() throws Exception {
    objPaket p = new objPaket();
    p.libID = new byte[] {0, 2, 3, 0};
    p.name = "Jahr".getBytes();
    p.param = new byte[376];
    p.param[0] = 0x09;
    p.adresse[0] = "";
    p.adresse[1] = "2/2";
    juhr j = new juhr(bmx, p);
    assertEquals(1, j.uhrTyp.getSelectedIndex());
    assertTrue(j.saveData(con.getOutputStream()));
    byte[] satz = lesePaket(server);
    assertEquals(0x67, satz[2]);
    assertEquals(0x09, satz[28]);
  }

  @Test
  public void sms() throws Exception {
    sms s = (sms) neu(1, 4, 0, "Alarm-SMS");
    s.eAusloeser.setText("3/100");
    s.eNummer.setText("0171 1234567");
    s.eText.setText("Wasser im K\u00e4ller");
    s.eProvider.select(11);
    sms l = (sms) speichernUndLaden(s, 243);
    assertEquals("3/100", l.eAusloeser.getText());
    assertEquals("0171 1234567", l.eNummer.getText());
    assertEquals("Wasser im K\u00e4ller", l.eText.getText());
    assertEquals("Provider11", l.eProvider.getSelectedItem());
  }

  @Test
  public void smsOhneRufnummerWirdAbgelehnt() throws Exception {
    sms s = (sms) neu(1, 4, 0, "Alarm-SMS");
    s.eAusloeser.setText("3/100");
    spaeter(() -> assertFalse(s.saveData(con.getOutputStream())));
    assertEquals("Keine Rufnummer angegeben!", fehler());
  }

  @Test
  public void schwellwert() throws Exception {
    Hysterese2 h = (Hysterese2) neu(9, 2, 0, "Frost");
    h.eAusgang.setText("4/1");
    h.eEingang.setText("4/2");
    h.eEingangTyp.select(5);
    h.eUpperLimit.setText("4/3");
    h.eUpperTyp.select(5);
    h.eUpperKonstante.setText("3,5");
    Hysterese2 l = (Hysterese2) speichernUndLaden(h, 237);
    assertEquals("4/1", l.eAusgang.getText());
    assertEquals("4/2", l.eEingang.getText());
    assertEquals(objekt.EIS5_TXT, l.eEingangTyp.getSelectedItem());
    assertEquals("4/3", l.eUpperLimit.getText());
    assertEquals("3.5", l.eUpperKonstante.getText());
    assertEquals("1.0", l.eLowerMaxValue.getText());
  }

  @Test
  public void anlagenkopplungMitRegeln() throws Exception {
    usender u = (usender) neu(1, 0x10, 0, "Kopplung");
    u.eGate.setText("5/1");
    u.eHost.setText("evbelor2");
    u.eRule[0][0].setText("1/1");
    u.eRule[1][0].setText("6/1");
    // Rule rows are packed on save: the rule of row 3 comes back as row 1; 3 levels in, 2 out.
    u.eRule[0][3].setText("1/2/3");
    u.eRule[1][3].setText("");
    usender l = (usender) speichernUndLaden(u, 212);
    assertEquals("5/1", l.eGate.getText());
    assertEquals("evbelor2", l.eHost.getText());
    assertEquals("1/1", l.eRule[0][0].getText());
    assertEquals("6/1", l.eRule[1][0].getText());
    assertEquals("1/515", l.eRule[0][1].getText());
    assertEquals("", l.eRule[1][1].getText());
    assertEquals("", l.eRule[0][3].getText());
  }

  @Test
  public void anlagenkopplungMitFalscherRegelWirdAbgelehnt() throws Exception {
    usender u = (usender) neu(1, 0x10, 0, "Kopplung");
    u.eHost.setText("evbelor2");
    u.eRule[0][0].setText("1/1");
    u.eRule[1][0].setText("1/1(1/2)");
    spaeter(() -> assertFalse(u.saveData(con.getOutputStream())));
    assertEquals("Parameter nicht korrekt oder Daten konnten nicht gesendet werden!", fehler());
  }
}

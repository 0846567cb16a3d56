package wap;

import static org.junit.Assert.*;
import static tools.Testhilfe.*;

import java.awt.Button;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import tools.Testhilfe;

/**
 * The WAP-Editor's jobs, started as its applet starts it, against the web stand-in.
 */
public class WapEditorTest {

  Testhilfe host;
  wapFrame wap;

  @Before
  public void starten() throws Exception {
    standins();
    host = applet();
    // Only the save test starts from wap/data.bin; the others from a file that is never written.
    wap = neu("leer");
  }

  @After
  public void schliessen() {
    wap.dispose();
  }

  wapFrame neu(String datei) {
    wapFrame f = new wapFrame(host.getApplet(), datei);
    f.init();
    f.show();
    return f;
  }

  void klick(Button knopf) {
    wap.actionPerformed(new ActionEvent(knopf, ActionEvent.ACTION_PERFORMED, knopf.getLabel()));
  }

  /** A button that opens a modal dialog, then the dialog's own button after filling it in. */
  void imDialog(Object quelle, Runnable ausfuellen, Button speichern) throws Exception {
    spaeter(() -> wap.actionPerformed(new ActionEvent(quelle, ActionEvent.ACTION_PERFORMED, "")));
    assertNotNull(dialog("WAP"));
    ausfuellen.run();
    spaeter(() -> klick(speichern));
  }

  void neueSeite(String name) throws Exception {
    imDialog(wap.neuSeite, () -> wap.seitenDlgName.setText(name), wap.seitenDlgSave);
    assertTrue(warte(() -> !wap.seitenDialog.isVisible()));
  }

  /** The address as if typed: the key release after it lets the editor rewrite it. */
  void neuesObjekt(String name, String adresse) throws Exception {
    imDialog(wap.neuObjekt, () -> {
      wap.objektDlgName.setText(name);
      wap.objektDlgAddr.setText(adresse);
      wap.objektDlgAddr.dispatchEvent(new KeyEvent(wap.objektDlgAddr, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_SPACE, ' '));
    }, wap.objektDlgSave);
  }

  String[] seiten(wapFrame f) {
    String[] s = new String[f.seitenAnzahl];
    for (int i = 0; i < s.length; i++) s[i] = f.seite[i].name;
    return s;
  }

  @Test
  public void seitenAnlegenUmbenennenVerschiebenLoeschen() throws Exception {
    imDialog(wap.neuSeite, () -> wap.seitenDlgName.setText(""), wap.seitenDlgSave);
    assertEquals("Bitte geben Sie einen Seitennamen an", fehler());
    spaeter(() -> klick(wap.seitenDlgStop));
    assertTrue(warte(() -> !wap.seitenDialog.isVisible()));
    neueSeite("Keller");
    neueSeite("Garten");
    neueSeite("Dach");
    // A double click on a page renames it.
    wap.seiten.select(1);
    imDialog(wap.seiten, () -> wap.seitenDlgName.setText("Terrasse"), wap.seitenDlgSave);
    assertTrue(warte(() -> "Terrasse".equals(wap.seiten.getItem(1))));
    wap.itemStateChanged(new ItemEvent(wap.seiten, ItemEvent.ITEM_STATE_CHANGED, 1, ItemEvent.SELECTED));
    klick(wap.upSeite);
    assertArrayEquals(new String[] {"Terrasse", "Keller", "Dach"}, seiten(wap));
    assertEquals(0, wap.seiten.getSelectedIndex());
    // A new object goes onto the page that moved along with the selection.
    neuesObjekt("Licht", "1/1");
    assertTrue(warte(() -> wap.seite[0].objektAnzahl == 1));
    klick(wap.downSeite);
    klick(wap.downSeite);
    assertArrayEquals(new String[] {"Keller", "Dach", "Terrasse"}, seiten(wap));
    neuesObjekt("Markise", "1/2");
    assertTrue(warte(() -> wap.seite[2].objektAnzahl == 2));
    wap.seiten.select(1);
    klick(wap.delSeite);
    assertArrayEquals(new String[] {"Keller", "Terrasse"}, seiten(wap));
    assertArrayEquals(new String[] {"Keller", "Terrasse"}, wap.seiten.getItems());
  }

  @Test
  public void objekteAnlegenAendernVerschiebenLoeschen() throws Exception {
    neueSeite("Wohnen");
    neuesObjekt("Licht", "1/2/3/4");
    assertEquals("Name fehlt oder Adresse fehlerhaft", fehler());
    wap.objektDlgAddr.setText("32/5"); // the right shape, out of range
    spaeter(() -> klick(wap.objektDlgSave));
    assertEquals("Name fehlt oder Adresse fehlerhaft", fehler());
    wap.objektDlgAddr.setText("1/1");
    spaeter(() -> klick(wap.objektDlgSave));
    assertTrue(warte(() -> !wap.objektDialog.isVisible()));
    neuesObjekt("Rollo", "1/2");
    neuesObjekt("Heizung", "1 3");
    assertTrue(warte(() -> wap.seite[0].objektAnzahl == 3));
    // Its close button, after a field had focus, closes the object dialog and adds nothing.
    spaeter(() -> wap.actionPerformed(new ActionEvent(wap.neuObjekt, ActionEvent.ACTION_PERFORMED, "")));
    assertNotNull(dialog("WAP"));
    schliesseFenster(wap.objektDialog, wap.objektDlgName);
    assertTrue(warte(() -> !wap.objektDialog.isVisible()));
    assertEquals(3, wap.seite[0].objektAnzahl);
    // A space typed in the address becomes "/" as the key is released.
    assertEquals("1/3", wap.seite[0].objekt[2].adresse);
    // A double click on an object edits it.
    wap.objekte.select(1);
    imDialog(wap.objekte, () -> wap.objektDlgAddr.setText("1/5"), wap.objektDlgSave);
    assertTrue(warte(() -> "1/5".equals(wap.seite[0].objekt[1].adresse)));
    wap.objekte.select(2);
    klick(wap.upObjekt);
    assertArrayEquals(new String[] {"Licht", "Heizung", "Rollo"}, wap.objekte.getItems());
    klick(wap.downObjekt);
    assertArrayEquals(new String[] {"Licht", "Rollo", "Heizung"}, wap.objekte.getItems());
    wap.objekte.select(0);
    klick(wap.delObjekt);
    assertArrayEquals(new String[] {"Rollo", "Heizung"}, wap.objekte.getItems());
    assertEquals(2, wap.seite[0].objektAnzahl);
  }

  @Test
  public void speichernUndNeuLaden() throws Exception {
    neueSeite("Erdgeschoss");
    neuesObjekt("Flur & Bad", "1/515");
    neueSeite("K"); // a one-letter name does not end the page list
    neueSeite("Keller");
    neuesObjekt("Pumpe", "2/1");
    assertTrue(warte(() -> wap.seite[2] != null && wap.seite[2].objektAnzahl == 1));
    wap.actionPerformed(new ActionEvent(wap, 0, "Speichern"));

    String wml = new String(new URL("http://" + HOST + "/index.wml").openStream().readAllBytes(), "ISO-8859-1");
    assertTrue(wml.contains("<anchor>Flur&nbsp;&amp;&nbsp;Bad<go href=\"#eis1choice\"><setvar name=\"adr\" value=\"1/515\"/>"));
    assertTrue(wml.contains("<card id=\"frame2\" title=\"Keller\">"));

    wapFrame geladen = neu(null);
    assertArrayEquals(new String[] {"Erdgeschoss", "K", "Keller"}, seiten(geladen));
    assertEquals("Flur & Bad", geladen.seite[0].objekt[0].name);
    assertEquals("1/515", geladen.seite[0].objekt[0].adresse);
    assertEquals("Pumpe", geladen.seite[2].objekt[0].name);
    // Neu Laden reads the file again instead of adding to what is shown, and shows the first page.
    geladen.seiten.select(2);
    geladen.itemStateChanged(new ItemEvent(geladen.seiten, ItemEvent.ITEM_STATE_CHANGED, 2, ItemEvent.SELECTED));
    geladen.actionPerformed(new ActionEvent(geladen, 0, "Neu Laden"));
    assertArrayEquals(new String[] {"Erdgeschoss", "K", "Keller"}, seiten(geladen));
    assertEquals(0, geladen.seiten.getSelectedIndex());
    assertArrayEquals(new String[] {"Flur & Bad"}, geladen.objekte.getItems());
    geladen.dispose();
  }

  @Test
  public void adressenHilfeUeberSchliessen() throws Exception {
    neueSeite("Flur");
    neuesObjekt("Licht", "1/515");
    assertTrue(warte(() -> wap.seite[0].objektAnzahl == 1));
    wap.actionPerformed(new ActionEvent(wap, 0, "3 Ebenen"));
    assertEquals("1/2/3", wap.seite[0].objekt[0].adresse);
    wap.actionPerformed(new ActionEvent(wap, 0, "2 Ebenen"));
    assertEquals("1/515", wap.seite[0].objekt[0].adresse);

    wap.actionPerformed(new ActionEvent(wap, 0, "Hilfe"));
    spaeter(() -> wap.actionPerformed(new ActionEvent(wap, 0, "\u00dcber...")));
    dialog("\u00dcber WAP-Editor").dispose();
    wap.actionPerformed(new ActionEvent(wap, 0, "Schliessen"));
    assertFalse(wap.isVisible());
    assertEquals("[http://" + HOST + "/hilfe/index.html, http://" + HOST + "/close.html]", host.gezeigt.toString());
  }
}

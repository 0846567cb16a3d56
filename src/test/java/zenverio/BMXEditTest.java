package zenverio;

import static org.junit.Assert.*;
import static tools.Testhilfe.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import BrabeNix.Connection;
import zenverio.objekte.logikGat;

/**
 * The Dienst-Editor's requests and the answers that its Connection turns into the editor's
 * element types, clock and provider table, and the toolbar built on them. The test plays the
 * server on the other end of the socket.
 */
public class BMXEditTest {

  BMXEdit bmx;
  Socket server;

  @Before
  public void verbinden() throws Exception {
    bmx = new BMXEdit(applet().getApplet());
    Socket[] paar = socketPaar();
    server = paar[1];
    bmx.con = new Connection(bmx, paar[0], bmx.adrTyp);
    bmx.con.start();
  }

  @After
  public void schliessen() throws Exception {
    server.close();
    bmx.dispose();
  }

  @Test
  public void elementeUhrzeitUndProvider() throws Exception {
    bmx.con.getElements();
    assertArrayEquals(new byte[] {4, 0, 100, 0}, lesePaket(server));
    // A supported type is listed under the editor's name with the server's ID; others are dropped.
    sende(server, paket(100, mitString(new byte[] {0, 9, 2, 0}, "threshold")));
    sende(server, paket(100, mitString(new byte[] {0, 7, 7, 0}, "unbekannt")));
    sende(server, paket(100, mitString(new byte[] {0, 1, 2, 0}, "gate")));
    assertTrue(warte(() -> bmx.dlg_type_choice.getItemCount() == 2));
    assertEquals("Schwellwert", bmx.dlg_type_choice.getItem(0));
    assertEquals("Logikgatter", bmx.dlg_type_choice.getItem(1));
    assertArrayEquals(new byte[] {0, 1, 2, 0}, bmx.LISTED_ELEMENTS[1].libID);

    bmx.con.getProvider();
    assertArrayEquals(new byte[] {4, 0, 120, 0}, lesePaket(server));
    sende(server, paket(120, mitString(new byte[] {0, 0, 0, 0}, "T-Online")));
    sende(server, paket(120, mitString(new byte[] {1, 0, 0, 0}, "")));
    sende(server, paket(120, mitString(new byte[] {11, 0, 0, 0}, "")));
    assertTrue(warte(() -> bmx.provider.getUninitializedCount() == 2));

    // The clock: the answer opens the dialog with the server's time; a valid new time is sent.
    bmx.actionPerformed(new ActionEvent(this, 0, "Uhrzeit einstellen"));
    assertArrayEquals(new byte[] {4, 0, 30, 0}, lesePaket(server));
    sende(server, paket(30, mitString(new byte[4], "17.12.2026 13:14:15")));
    assertNotNull(dialog("Uhrzeit einstellen"));
    assertEquals("17.12.2026 13:14:15", bmx.dlg_time_textField.getText());
    bmx.dlg_time_textField.setText("01.02.2027 03:04:05");
    spaeter(() -> bmx.actionPerformed(new ActionEvent(bmx.dlg_time_speichern, 0, "Uhrzeit speichern")));
    assertArrayEquals(mitString(new byte[] {28, 0, 31, 0, 0, 0, 0, 0}, "01.02.2027 03:04:05"), lesePaket(server));
    assertTrue(warte(() -> !bmx.dialog.isVisible()));
  }

  @Test
  public void paketUeber255Byte() throws Exception {
    // Both length bytes are sent: 8 + 247 + 1 = 256 = 0x0100.
    String name = "x".repeat(247);
    bmx.con.sendTBMXIndexPaket((byte) 102, new byte[4], name.getBytes("ISO-8859-1"));
    assertArrayEquals(mitString(new byte[] {0, 1, 102, 0, 0, 0, 0, 0}, name), lesePaket(server));
  }

  @Test
  public void werkzeugleiste() throws Exception {
    sende(server, paket(100, mitString(new byte[] {0, 1, 2, 0}, "gate")));
    assertTrue(warte(() -> bmx.dlg_type_choice.getItemCount() == 1));
    Component[] knopf = ((ToolBar) bmx.oben.getComponent(0)).getComponents();
    assertEquals(BMXEdit.SUPPORTED_ELEMENT_COUNT + 1, knopf.length);

    // The first button opens "Neuer Dienst" for the Logikgatter, shown as a fixed label.
    spaeter(() -> knopf[0].dispatchEvent(new MouseEvent(knopf[0], MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
    Dialog d = dialog("Neuer Dienst");
    assertEquals("Logikgatter", ((Label) bmx.dlg_oben.getComponent(1)).getText());
    bmx.dlg_name_textField.setText("Gatter");
    spaeter(() -> bmx.actionPerformed(new ActionEvent(bmx.dlg_speichern, 0, "Erstellen")));
    assertTrue(warte(() -> bmx.objektAktuell instanceof logikGat && !d.isVisible()));

    // The last one reads the provider list; once a slot came back empty it shows their count.
    Component provider = knopf[knopf.length - 1];
    spaeter(() -> provider.dispatchEvent(new MouseEvent(provider, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
    assertArrayEquals(new byte[] {4, 0, 120, 0}, lesePaket(server));
    sende(server, paket(120, mitString(new byte[] {3, 0, 0, 0}, "")));
    assertTrue(warte(() -> bmx.provider.getUninitializedCount() == 1));
    spaeter(() -> provider.dispatchEvent(new MouseEvent(provider, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
    assertNotNull(dialog("Provider-Liste"));
    assertEquals("Count: 1", ((Label) bmx.dlg_oben.getComponent(0)).getText());
    // Its button reads the list again; a time left in the clock's field is not sent.
    bmx.dlg_time_textField.setText("01.02.2027 03:04:05");
    Button lesen = (Button) bmx.dlg_unten.getComponent(0);
    spaeter(() -> bmx.actionPerformed(new ActionEvent(lesen, 0, lesen.getActionCommand())));
    assertArrayEquals(new byte[] {4, 0, 120, 0}, lesePaket(server));
    assertTrue(warte(() -> !bmx.dialog.isVisible()));
  }
}

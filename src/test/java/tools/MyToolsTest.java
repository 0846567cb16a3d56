package tools;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The address and time checks that the editors rest on, through gnu-regexp.
 */
public class MyToolsTest {

  @Test
  public void zeitformat() {
    assertTrue(MyTools.validTimeFormat("31.12.2026 23:59:59"));
    assertFalse(MyTools.validTimeFormat("32.12.2026 12:00:00"));
    assertFalse(MyTools.validTimeFormat("01.13.2026 12:00:00"));
    assertFalse(MyTools.validTimeFormat("01.12.2026 24:00:00"));
    assertFalse(MyTools.validTimeFormat("01.12.2026 12:00"));
    assertFalse(MyTools.validTimeFormat("24-12-2026 18:00:00"));
    assertFalse(MyTools.validTimeFormat("DD.MM.YYYY HH:MM:SS"));
  }

  @Test
  public void adressenZweiUndDreiEbenen() throws Exception {
    assertTrue(MyTools.validStringAdresse("1/2"));
    assertTrue(MyTools.validStringAdresse(" 31/7/255 "));
    assertTrue(MyTools.validStringAdresse("1/2(1/3,1/4)"));
    assertFalse(MyTools.validStringAdresse("1/2/3/4"));
    assertFalse(MyTools.validStringAdresse("a/b"));
    assertFalse(MyTools.validStringAdresse(""));
    // 3 levels: main*2048 + middle*256 + sub; 2 levels: main*2048 + sub; a 0 ends the list.
    assertArrayEquals(new int[] {1*2048 + 2*256 + 3, 0}, MyTools.strToInt("1/2/3"));
    assertArrayEquals(new int[] {2048 + 515, 0}, MyTools.strToInt("1/515"));
    // Out of range or all zero: refused.
    assertNull(MyTools.strToInt("32/1"));
    assertNull(MyTools.strToInt("1/8/1"));
    assertNull(MyTools.strToInt("1/2048"));
    assertNull(MyTools.strToInt("0/0"));
    // The addresses in brackets are sorted; the first one stays in front.
    assertArrayEquals(new int[] {2053, 2049, 2051, 0}, MyTools.strToInt("1/5(1/3,1/1)"));
    assertEquals("1/5(1/1,1/3)", MyTools.getAdresse(MyTools.stringToByte("1/5(1/3,1/1)"), false));
    assertEquals("1/2/3", MyTools.getAdresse(MyTools.stringToByte("1/515"), true));
  }

  /** IniFile as the editor reads imgpool.ini: plain "key=value" lines and setValue keep the key. */
  @Test
  public void iniDatei() throws Exception {
    Testhilfe.standins();
    File pool = new File("target/testweb/imgpool/probe.ini"); // the web stand-in's scratch folder
    pool.getParentFile().mkdirs();
    Files.write(pool.toPath(), "[bg800]\nfilesize=5911\nsizeX = 800\n".getBytes("ISO-8859-1"));
    java.applet.Applet a = Testhilfe.applet().getApplet();
    IniFile ini = new IniFile("/imgpool/probe.ini", false, a);
    assertEquals("5911 800", ini.getValue("bg800", "filesize") + " " + ini.getValue("bg800", "sizeX"));
    ini.setValue("bg800", "sizeY", "600");
    assertEquals("600", ini.getValue("bg800", "sizeY"));
    assertEquals("sizeY=600", ini.getLines().lastElement());
    // A file the web server does not have: the failed load leaves the local file as it is.
    File lokal = File.createTempFile("probe", ".ini");
    Files.write(lokal.toPath(), "[a]\nb=1\n".getBytes("ISO-8859-1"));
    new IniFile(lokal.getPath(), false, a).finalize();
    assertEquals("[a]\nb=1\n", new String(Files.readAllBytes(lokal.toPath()), "ISO-8859-1"));
    lokal.delete();
  }
}

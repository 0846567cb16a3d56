// Stand-in fuer den BMX-Busserver der Box (TCP 1735), nur zum Testen und Vorfuehren.
// Nicht Teil des Produkts. Protokoll: die Pakete von BrabeNix.Connection und EllaRex.conThread
// (alle Strings Latin-1).
// Start: java -Dfile.encoding=ISO-8859-1 [-Dbmx.provider=stubs/provider.txt] stubs/BmxServer.java [port]

import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.*;
import java.time.format.*;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

public class BmxServer
{
    static final Charset L1 = StandardCharsets.ISO_8859_1;
    static final String SERVERNAME = "evbeLor BMX-Stub";
    static final DateTimeFormatter ZEITFORMAT =
        DateTimeFormatter.ofPattern("dd.MM.uuuu HH:mm:ss").withResolverStyle(ResolverStyle.STRICT);

    // Elementtypen wie SUPPORTED_ELEMENTS in zenverio/BMXEdit.java
    static final byte[][] LIB_IDS = {
        {0, 1, 2, 0}, {0, 1, 3, 0}, {0, 2, 3, 0}, {0, 1, 4, 0}, {0, 3, 2, 0}, {0, 2, 2, 0}, {0, 4, 2, 0},
        {0, 8, 2, 0}, {0, 1, 0x10, 0}, {0, 9, 2, 0}, {0, 2, 9, 0}, {0, 3, 9, 0}, {0, 3, 3, 0}, {0, 4, 3, 0}};
    static final String[] TYPNAMEN = {
        "Logikgatter", "Wochenuhr", "Jahresuhr", "SMS", "Verz\u00F6gerer", "Treppenhaus", "Szene",
        "Hysterese", "Anlagenkopplung", "Schwellwert", "Uhrzeit-Empf\u00E4nger", "Datum-Empf\u00E4nger",
        "Uhrzeit-Sender", "Datum-Sender"};
    // Antworttexte fuer 103/104, Index = Fehlercode in [4]
    static final String[] MELDUNGEN = {"OK", "Dienst '%' existiert bereits", "Dienst '%' ist unbekannt",
        "Datensatz zu kurz", "Dienst ohne Namen"};

    static final Map<String, byte[]> dienste = new LinkedHashMap<>();   // libID+Name -> Datensatz
    static final Map<Integer, byte[]> werte = new TreeMap<>();          // Gruppenadresse -> cmd-6-Paket
    static final List<Client> clients = new CopyOnWriteArrayList<>();
    static final String[] provider = new String[12];
    static volatile long uhrOffset = 0;                                  // ms zur Systemuhr

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 1735;
        String datei = System.getProperty("bmx.provider", "stubs/provider.txt");
        Arrays.fill(provider, "");
        try {
            List<String> zeilen = Files.readAllLines(Paths.get(datei), L1);
            for (int i = 0; i < provider.length && i < zeilen.size(); i++)
                provider[i] = zeilen.get(i).trim();
        } catch (IOException e) {
            System.out.println("Providerliste " + datei + " nicht lesbar, alle Slots leer");
        }
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(port));
        System.out.println("BMX-Stub '" + SERVERNAME + "' auf Port " + port + ", Provider aus " + datei);
        while (true) {
            Socket s = server.accept();
            try {
                Client c = new Client(s);
                clients.add(c);
                c.start();
            } catch (IOException e) {
                s.close();
            }
        }
    }

    // ---- Hilfen fuer Pakete (alles little-endian) ----
    static int u16(byte[] b, int i) { return (b[i] & 0xFF) | ((b[i + 1] & 0xFF) << 8); }

    static void put16(byte[] b, int i, int v) { b[i] = (byte)v; b[i + 1] = (byte)(v >> 8); }

    static byte[] paket(int cmd, int laenge)
    {
        byte[] p = new byte[laenge];
        put16(p, 0, laenge); put16(p, 2, cmd);
        return p;
    }

    /** Paket mit nullterminiertem String ab Offset 8; [4-7] bleiben 0. */
    static byte[] stringPaket(int cmd, String s)
    {
        byte[] t = s.getBytes(L1);
        byte[] p = paket(cmd, 8 + t.length + 1);
        System.arraycopy(t, 0, p, 8, t.length);
        return p;
    }

    /** String ab Offset ab bis zum ersten NUL oder bis bis (exklusiv). */
    static String cString(byte[] b, int ab, int bis)
    {
        int e = ab;
        while (e < bis && e < b.length && b[e] != 0) e++;
        return new String(b, ab, Math.max(0, e - ab), L1);
    }

    /** Schluessel eines Dienstes: libID (4 Bytes ab ab) und Name. */
    static String schluessel(byte[] b, int ab, String name)
    {
        return Arrays.toString(Arrays.copyOfRange(b, ab, ab + 4)) + "/" + name;
    }

    static long jetzt() { return System.currentTimeMillis() + uhrOffset; }

    static void log(String s) { System.out.println(s); }

    // ---- eine Verbindung ----
    static class Client extends Thread
    {
        final Socket socket;
        final String wer;
        final OutputStream out;

        Client(Socket s) throws IOException
        {
            socket = s;
            wer = s.getInetAddress().getHostAddress() + ":" + s.getPort();
            out = new BufferedOutputStream(s.getOutputStream());
        }

        /** Schreibt Pakete am Stueck, damit Broadcasts nicht dazwischenfunken. */
        synchronized void senden(byte[]... pakete)
        {
            try {
                for (byte[] p : pakete) out.write(p);
                out.flush();
            } catch (IOException e) {
                schliessen();
            }
        }

        void schliessen()
        {
            clients.remove(this);
            try { socket.close(); } catch (IOException e) { }
        }

        public void run()
        {
            log(wer + " verbunden");
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] kopf = new byte[2];
                while (true) {
                    in.readFully(kopf);
                    int laenge = u16(kopf, 0);
                    if (laenge < 4) {
                        log(wer + " Paketlaenge " + laenge + " < 4, Verbindung wird getrennt");
                        break;
                    }
                    byte[] p = new byte[laenge];
                    p[0] = kopf[0];
                    p[1] = kopf[1];
                    in.readFully(p, 2, laenge - 2);
                    if (!befehl(p, u16(p, 2))) break;
                }
            } catch (EOFException e) {
            } catch (IOException e) {
                log(wer + " " + e.getMessage());
            } finally {
                schliessen();
                log(wer + " getrennt");
            }
        }

        /** Bearbeitet ein Paket; false beendet die Verbindung. */
        boolean befehl(byte[] p, int cmd)
        {
            int n = p.length;
            switch (cmd) {
            case 0: // Identification
                log(wer + " cmd 0 Identifikation '" + cString(p, 8, n) + "'");
                senden(stringPaket(0, SERVERNAME));
                break;
            case 2: // Disconnect
                log(wer + " cmd 2 Disconnect");
                return false;
            case 4: { // Telegramm: merken und an alle verteilen
                if (n < 9) { log(wer + " cmd 4 ohne Wert, ignoriert"); break; }
                int adr = u16(p, 4);
                byte[] e = paket(6, 28);
                System.arraycopy(p, 4, e, 4, 4);
                long t = jetzt() / 1000;
                for (int i = 0; i < 4; i++) e[8 + i] = (byte)(t >> (8 * i));
                System.arraycopy(p, 8, e, 12, Math.min(16, n - 8));
                synchronized (werte) { werte.put(adr, e); }
                log(wer + " cmd 4 Telegramm an " + adr + " (" + (n - 8) + " Byte) an " + clients.size() + " Clients");
                for (Client c : clients) c.senden(p);
                break;
            }
            case 6: { // Wertetabelle
                List<byte[]> l = new ArrayList<>();
                synchronized (werte) { l.addAll(werte.values()); }
                l.add(paket(6, 4));
                log(wer + " cmd 6 Wertetabelle, " + (l.size() - 1) + " Adressen");
                senden(l.toArray(new byte[0][]));
                break;
            }
            case 30: // Uhrzeit lesen
                String zeit = ZEITFORMAT.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(jetzt()), ZoneId.systemDefault()));
                log(wer + " cmd 30 Uhrzeit " + zeit);
                senden(stringPaket(30, zeit));
                break;
            case 31: { // Uhrzeit setzen
                String s = cString(p, 8, n).trim();
                try {
                    long ziel = LocalDateTime.parse(s, ZEITFORMAT).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
                    uhrOffset = ziel - System.currentTimeMillis();
                    log(wer + " cmd 31 Uhrzeit gesetzt auf " + s);
                } catch (Exception e) {
                    log(wer + " cmd 31 ungueltige Zeit '" + s + "', ignoriert");
                }
                break;
            }
            case 100: { // moegliche Elementtypen
                byte[][] l = new byte[LIB_IDS.length][];
                for (int i = 0; i < l.length; i++) {
                    l[i] = stringPaket(100, TYPNAMEN[i]);
                    System.arraycopy(LIB_IDS[i], 0, l[i], 4, 4);
                }
                log(wer + " cmd 100 Elementtypen, " + l.length);
                senden(l);
                break;
            }
            case 101: { // Dienstliste
                List<byte[]> l = new ArrayList<>();
                synchronized (dienste) {
                    for (byte[] d : dienste.values()) {
                        byte[] e = stringPaket(101, cString(d, 10, 26));
                        System.arraycopy(d, 6, e, 4, 4);
                        l.add(e);
                    }
                }
                log(wer + " cmd 101 Dienstliste, " + l.size() + " Dienste");
                senden(l.toArray(new byte[0][]));
                break;
            }
            case 102: // Dienst lesen
            case 105: { // Dienst loeschen
                if (n < 8) { log(wer + " cmd " + cmd + " zu kurz, ignoriert"); break; }
                String name = cString(p, 8, n);
                String k = schluessel(p, 4, name);
                byte[] d;
                synchronized (dienste) { d = cmd == 102 ? dienste.get(k) : dienste.remove(k); }
                log(wer + " cmd " + cmd + " " + k + (d == null ? " unbekannt" : cmd == 102 ? " gelesen" : " geloescht"));
                if (cmd == 102 && d != null) {
                    byte[] a = d.clone();
                    put16(a, 2, 102);
                    senden(a);
                }
                break;
            }
            case 103: // Dienst speichern (ersetzen)
            case 104: { // Dienst neu anlegen
                String name = n < 26 ? "" : cString(p, 10, 26);
                String k = n < 26 ? "?" : schluessel(p, 6, name);
                int fehler;
                synchronized (dienste) {
                    boolean da = dienste.containsKey(k);
                    fehler = n < 26 ? 3 : name.isEmpty() ? 4 : (cmd == 104 && da) ? 1 : (cmd == 103 && !da) ? 2 : 0;
                    if (fehler == 0) dienste.put(k, p.clone());
                }
                String meldung = MELDUNGEN[fehler].replace("%", name);
                log(wer + " cmd " + cmd + " " + k + " (" + n + " Byte): " + meldung);
                byte[] a = stringPaket(103, meldung);
                a[4] = (byte)fehler;
                senden(a);
                break;
            }
            case 120: { // Providerliste
                byte[][] l = new byte[provider.length][];
                for (int i = 0; i < l.length; i++) {
                    l[i] = stringPaket(120, provider[i]);
                    put16(l[i], 4, i);
                }
                log(wer + " cmd 120 Providerliste");
                senden(l);
                break;
            }
            default:
                log(wer + " cmd " + cmd + " unbekannt, ignoriert");
            }
            return true;
        }
    }
}

/*
 * Runs a client for a packet protocol over a socket: run reads bytes on its own thread into a ring
 * of ints, and bearbeiteBefehl cuts complete packets out of that ring and hands their contents to
 * the IBMXConnection callbacks. Every packet starts with a 16-bit little-endian total length at
 * offsets 0-1 and a 16-bit command at 2-3, and the request methods build packets the same way
 * before writing them through sendeBefehl. The reader loop and the parser share the ring positions
 * start and ende and the count daten, and all ring positions wrap through incZeiger. adrTyp, set
 * in the constructor or by setAdrTyp, decides how service addresses in replies are decoded.
 */
package BrabeNix;

import zenverio.objPaket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;

import tools.ErrorDialog;
import tools.MyTools;

public class Connection extends Thread
{
    BufferedOutputStream out;
    BufferedInputStream in;
    IBMXConnection mainRef;
    boolean connected = false;
    /**
     * start is where the next unparsed packet begins in befehlsArray, ende is where the next
     * received byte goes, and daten is how many received bytes are not yet consumed.
     */
    int start = 0;
    int ende = 0;
    int daten = 0;
    /**
     * Ring of received bytes, one unsigned value 0-255 per int; every index into it goes through
     * incZeiger.
     */
    int befehlsArray[] = new int[0x4000];
    /**
     * Raw read buffer, so one read delivers at most 8192 bytes.
     */
    byte byteArray[] = new byte[8192];
    int startZeiger = 0;
    int endeZeiger = 0;
    int befehlsDaten = 0;
    /**
     * Byte count of the last read, or -1 once the stream has ended.
     */
    int laenge = 0;

    Socket socket;
    /**
     * Replaced by a new object for each GetAutoItem reply and handed to showObjekt.
     */
    objPaket objektPaket;
    /**
     * Passed to MyTools.getAdresse for every address decoded from a GetAutoItem reply.
     */
    private boolean adrTyp;

    /**
     * Command codes carried at packet offsets 2-3; a received code without a case in
     * bearbeiteBefehl is only printed as unhandled.
     */
    static final int BMX_Identification = 0;
    static final int BMX_Connect = 1;
    static final int BMX_Disconnect = 2;
    static final int BMX_Telegram = 4;
    static final int BMX_GetTeleTable = 6;
    static final int BMX_BusOnline = 8;
    static final int	BMX_BusOffline	= 9;
    static final int	BMX_Ping = 10;
    static final int	BMX_Pong = 11;
    static final int	BMX_GetSystem = 30;
    static final int	BMX_SetSystem = 31;
    static final int	BMX_ServerConnections = 40;
    static final int	BMX_ServerProtokoll = 41;
    static final int	BMX_DriverProtokoll = 42;
    static final int	BMX_TraceListe = 43;
    static final int	BMX_AutoPossibility = 100;
    static final int	BMX_AutoListe = 101;
    static final int	BMX_GetAutoItem = 102;
    static final int	BMX_StoreAutoItem = 103;
    static final int	BMX_AddAutoItem = 104;
    static final int	BMX_DeleteAutoItem = 105;
    static final int	BMX_ChangeAutoItem = 110;
    static final int	BMX_GetProviderList = 120;
    static final int	BMX_GetProviderItem = 121;
    static final int	BMX_SetProviderItem = 122;


    /**
     * Only wraps the socket streams; start() must be called for replies to be read. If getting a
     * stream fails, the error is printed and the stream stays null.
     */
    public Connection(IBMXConnection mainRef, Socket socket, boolean adrTyp)
    {
        this.mainRef = mainRef;
        this.socket = socket;
        this.adrTyp = adrTyp;
        try
        {
            out = new BufferedOutputStream(this.socket.getOutputStream());
            in = new BufferedInputStream(this.socket.getInputStream());
        } catch (IOException he)
        {
            he.printStackTrace();
        }
    }

    public void run()
    {
        try
        {
            // Loops until the thread is interrupted or the stream ends; any exception, including a
            // failed read, ends the thread silently through the empty catch.
            while (!this.isInterrupted())
            {
                laenge = in.read(byteArray);
                if (laenge < 0)
                {
                    // Verbindung wurde vom Server geschlossen
                    break;
                }
                for (int n = 0; n < laenge; n++)
                {
                    // Turns the signed byte into 0-255: byte -1 gives 0x7F + 128 = 255, byte 5
                    // gives 5.
                    befehlsArray[this.ende] = (byteArray[n] & 0x7F) + (byteArray[n] < 0 ? 128 : 0);
                    this.ende = incZeiger(this.ende, 1);
                }
                // A packet that is still partial stays counted in daten, so bearbeiteBefehl
                // finishes it after a later read.
                this.daten += laenge;
                bearbeiteBefehl();
            }
        } catch (Exception exc)
        {
        }
    }

    /**
     * Handles every complete packet in the ring, in order. Example: daten = 30 with a 23-byte
     * packet followed by 7 bytes of the next one; the first packet is handled, start moves on 23
     * and daten drops to 7, and if the next length is over 7 the loop stops until more bytes
     * arrive.
     */
    public synchronized void bearbeiteBefehl()
    {
        String zeile = "";
        boolean weiter = true;

        while (weiter)
        {
            int befehlsLaenge = befehlsArray[start] & 0xFF;
            befehlsLaenge |= (befehlsArray[incZeiger(start, 1)] & 0xFF) << 8;
            // daten > 1 ensures both length bytes have arrived; the length counts the 4-byte
            // header too, so it is compared with all buffered bytes.
            if ((daten > 1) && (befehlsLaenge <= daten))
            {
                int befehl = befehlsArray[incZeiger(start, 2)] & 0xFF;
                befehl |= (befehlsArray[incZeiger(start, 3)] & 0xFF) << 8;
                switch (befehl)
                {
                    case BMX_Identification:
                        {
                            StringBuffer buffer = new StringBuffer(32);
                            // The server name is zero-terminated from offset 8; an empty name is
                            // printed as unknown server.
                            for (int k = 0; befehlsArray[incZeiger(start, 8 + k)] != 0; k++)
                            {
                                buffer.append((char)befehlsArray[incZeiger(start, 8 + k)]);
                            }
                            System.out.println("connected to '" + (buffer.length() == 0 ? "unknown server" : buffer.toString()) + "'");

                            break;
                        }
                    case BMX_AutoListe:
                        {
                            String name = "";
                            byte libID[] = new byte[4];
                            // Bytes 4-7 hold the libID and the name starts at offset 8.
                            // Entries with an empty name are skipped.
                            libID[0] = (byte)befehlsArray[incZeiger(start, 4)];
                            libID[1] = (byte)befehlsArray[incZeiger(start, 5)];
                            libID[2] = (byte)befehlsArray[incZeiger(start, 6)];
                            libID[3] = (byte)befehlsArray[incZeiger(start, 7)];
                            for (int k = 0; befehlsArray[incZeiger(start, 8 + k)] != 0; k++)
                            {
                                name = name + (char)befehlsArray[incZeiger(start, 8 + k)];
                            }
                            if (!name.equals(""))
                            {
                                mainRef.addObjekt(libID, name);
                            }
                            break;
                        }
                    case BMX_GetAutoItem:
                        {
                            objektPaket = new objPaket();
                            byte adrBytes[] = new byte[12];
                            for (int k=0;k<4;k++)
                                objektPaket.libID[k] = (byte)befehlsArray[incZeiger(start, 6+k)];
                            for (int k=0;k<16;k++)
                                objektPaket.name[k] = (byte)befehlsArray[incZeiger(start, 10+k)];
                            // Parameter length is little-endian at 26-27, for example bytes 0x10,
                            // 0x00 give 16 parameter bytes at offsets 28-43.
                            int paramLaenge = (befehlsArray[incZeiger(start,26)] & 0xFF) | ((befehlsArray[incZeiger(start,27)] & 0xFF) << 8);
                            objektPaket.param = new byte[paramLaenge];
                            for (int m=0;m<paramLaenge;m++)
                            {
                                objektPaket.param[m] = (byte)befehlsArray[incZeiger(start,28+m)];
                            }
                            int adrZeiger = incZeiger(start,28+paramLaenge);
                            // The address block starts with a 2-byte size right after the
                            // parameters, and each address takes 28 bytes: size 56 gives 2
                            // addresses.
                            int adrAnzahl = ((befehlsArray[adrZeiger] & 0xFF) | ((befehlsArray[incZeiger(adrZeiger,1)] & 0xFF) << 8)) / 28;
                            // Caps the count at the capacity of objektPaket.adresse, so a larger
                            // announced size never writes past that array.
                            adrAnzahl = Math.min(adrAnzahl, objektPaket.adresse.length);
                            objektPaket.adrAnzahl = adrAnzahl;
                            for (int j = 0; j<adrAnzahl; j++)
                            {
                                for (int n=0; n<12; n++) {
                                    // Only the first 12 of each 28-byte address record, after the
                                    // 2-byte size field, are decoded.
                                    adrBytes[n] = (byte)befehlsArray[incZeiger(adrZeiger, j*28+2+n)];
                                }
                                objektPaket.adresse[j] = MyTools.getAdresse(adrBytes, adrTyp);
                            }
                            mainRef.showObjekt(objektPaket, false);
                            break;
                        }
                    case BMX_StoreAutoItem:
                        {
                            String meldung = "";
                            for (int k = 0; befehlsArray[incZeiger(start, 8 + k)] != 0; k++)
                            {
                                meldung = meldung + (char)befehlsArray[incZeiger(start, 8 + k)];
                            }
                            // A nonzero byte 4 signals a failed store; the message from offset 8
                            // is then shown in a dialog owned by the main frame.
                            if(befehlsArray[incZeiger(start, 4)] != 0)
                            {
                                ErrorDialog errorDlg = new ErrorDialog(mainRef.getFrame(), "Fehler beim Sichern des Dienstes. Meldung war: '"+meldung+"'", "Error", 470);
                                errorDlg.show();
                            }
                            break;
                        }
                    case BMX_AutoPossibility:
                        {
                            // One element type: libID at 4-7, its name from offset 8.
                            byte libID[] = new byte[4];
                            for (int k=0;k<4;k++)
                                libID[k] = (byte)befehlsArray[incZeiger(start, 4+k)];
                            mainRef.elementIncoming(libID, leseString(8));
                            break;
                        }
                    case BMX_GetSystem:
                        {
                            // The server's local time "DD.MM.YYYY HH:MM:SS" from offset 8.
                            mainRef.systemTimeIncoming(leseString(8));
                            break;
                        }
                    case BMX_GetProviderList:
                        {
                            // One provider slot: its index at 4-5, its name (empty when the slot
                            // is not configured) from offset 8.
                            int index = befehlsArray[incZeiger(start, 4)] | (befehlsArray[incZeiger(start, 5)] << 8);
                            mainRef.providerIncoming(index, leseString(8));
                            break;
                        }
                    case BMX_ChangeAutoItem:
                        {
                            // ChangeAutoItem replies are consumed without any action.
                            break;
                        }
                    default:
                        {
                            System.out.println("unhandled command: "+befehl);
                            break;
                        }

                }
                // Skips the whole packet by its announced length, whether or not its command was
                // handled.
                start = incZeiger(start, befehlsLaenge);
                daten -= befehlsLaenge;
            }
            else
            {
                weiter = false;
            }
        }
    }

    /**
     * Sends a header-only request; each AutoListe reply packet then becomes one addObjekt call in
     * bearbeiteBefehl.
     */
    public void getObjekte()
    {
        byte paket[] = new byte[4];
        paket[0] = (byte)paket.length; //Paketlänge L0+ L1
        paket[1] = (byte)0;
        paket[2] = (byte)BMX_AutoListe; //Befehl B0+B1:
        paket[3] = 0x0;
        sendeBefehl(paket, true);
    }

    /**
     * Reads the zero-terminated string that starts at offset of the current packet.
     */
    private String leseString(int offset)
    {
        // Reads until the first zero, wrapping through the ring; there is no length limit.
        StringBuffer buffer = new StringBuffer(32);
        for (int k = 0; befehlsArray[incZeiger(start, offset + k)] != 0; k++)
        {
            buffer.append((char)befehlsArray[incZeiger(start, offset + k)]);
        }
        return buffer.toString();
    }

    /**
     * Bytes 1 and 3 stay zero from array creation, so only the low byte of befehl is sent and the
     * length is always 4.
     */
    private void sendeKopf(int befehl)
    {
        byte paket[] = new byte[4];
        paket[0] = (byte)paket.length;
        paket[2] = (byte)befehl;
        sendeBefehl(paket, true);
    }

    public void getElements()
    {
        // Each answer packet reaches elementIncoming through the AutoPossibility case.
        sendeKopf(BMX_AutoPossibility);
    }

    public void getSystem()
    {
        // The answer reaches systemTimeIncoming as a string.
        sendeKopf(BMX_GetSystem);
    }

    /**
     * Sets the server's local time, given as "DD.MM.YYYY HH:MM:SS".
     */
    public void setSystem(String zeit)
    {
        // A 19-character time gives a 9 + 19 = 28-byte packet with an all-zero service address.
        sendTBMXIndexPaket((byte)BMX_SetSystem, new byte[4], zeit.getBytes());
    }

    public void getProvider()
    {
        // Each answer packet reaches providerIncoming with one slot index and name.
        sendeKopf(BMX_GetProviderList);
    }

    /**
     * Layout: length at 0-1, command at 2 with byte 3 zero, the 4-byte service address at 4-7,
     * then the data; DienstAdresse needs at least 4 bytes.
     */
    public void sendTBMXIndexPaket(byte Befehl, byte[] DienstAdresse, byte[] Daten)
    {
        // The extra byte after the data stays zero from fill and terminates the string, for
        // example 4 data bytes give a 13-byte packet.
        byte paket[] = new byte[9 + Daten.length];
        MyTools.fill(paket, (byte)0);
        paket[0] = (byte)paket.length; //Paketlänge L0+ L1
        paket[1] = (byte)(paket.length >> 8);
        paket[2] = Befehl; //Befehl B0+B1:
        paket[4] = DienstAdresse[0];
        paket[5] = DienstAdresse[1];
        paket[6] = DienstAdresse[2];
        paket[7] = DienstAdresse[3];
        for (int n=0; n<Daten.length; n++)
            paket[8+n] = Daten[n];

        sendeBefehl(paket, true);
    }

    /**
     * Asks the server to identify itself; the Identification case prints its answer. Only the low
     * 8 bits of dauer are sent, in byte 4.
     */
    public void requestIdentification(int dauer)
    {
        byte paket[] = new byte[23];

        paket[0] = (byte)paket.length; //Paketlänge L0+ L1
        paket[1] = 0x0;
        paket[2] = (byte)BMX_Identification; //Befehl B0+B1: 0x0 -> Identification
        paket[3] = 0x0;
        paket[4] = (byte)dauer;
        paket[5] = 0x0;
        paket[6] = 0x0;
        paket[7] = 0x0;
        // Kennung des Clients als nullterminierter String
        paket[8] = 0x62;
        paket[9] = 0x6D;
        paket[10] = 0x78;
        paket[11] = 0x4A;
        paket[12] = 0x61;
        paket[13] = 0x76;
        paket[14] = 0x61;
        paket[15] = 0x2D;
        paket[16] = 0x45;
        paket[17] = 0x64;
        paket[18] = 0x69;
        paket[19] = 0x74;
        paket[20] = 0x6F;
        paket[21] = 0x72;
        paket[22] = 0x0;

        sendeBefehl(paket, true);
    }

    public void sendDisconnect()
    {
        // Header-only packet with command Disconnect; the socket itself is not closed here.
        byte paket[] = new byte[4];
        paket[0] = (byte)paket.length; //Paketlänge L0+ L1
        paket[1] = 0x0;
        paket[2] = (byte)BMX_Disconnect; //Befehl B0+B1: 0x2 -> Disconnect
        paket[3] = 0x0;
        sendeBefehl(paket, true);
    }

    /**
     * Writes the whole packet and flushes; an IOException is only printed, so the caller does not
     * learn of the failure.
     */
    public void sendeBefehl(byte paket[], boolean flush)
    {
      try {
        out.write(paket);
        boolean bereit = true;
        // bereit is always true here, so every packet is flushed right after writing, whatever
        // flush says.
        if ((bereit) || (flush))
        {
          out.flush();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    /**
     * Wraps a ring position modulo 0x3FFF: incZeiger(16380, 5) = 16385 % 16383 = 2.
     */
    public int incZeiger(int zeiger, int wert)
    {
        return (zeiger + wert) % (0x4000-1);
    }

    public BufferedOutputStream getOutputStream()
    {
        return out;
    }

    /**
     * Addresses of services read from now on are written in this form (true: 3 levels).
     */
    public void setAdrTyp(boolean adrTyp)
    {
        this.adrTyp = adrTyp;
    }

};

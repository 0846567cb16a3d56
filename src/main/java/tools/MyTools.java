/*
 * Static helpers for an AWT applet that move group addresses, two-byte values, user records and
 * colours between text fields, byte arrays and the web server the applet came from. An address
 * string such as "1/5(1/6,1/7)" is checked against AdrObj2 or AdrObj3, turned by strToInt into
 * ints of main*2048+sub (or main*2048+middle*256+sub) ending in a 0, and packed by stringToByte
 * into little-endian 16-bit words. getAdresse, byteToZwei and byteToDrei read those words back,
 * stop at the first zero word and format them through intToZwei or intToDrei. Files are fetched
 * from the code-base host with getHttpFile. Writes need createHttpOutputConnection, then a body
 * the caller writes and closes, then finalizeOutputConnection, the order saveUser follows;
 * loadUserData reads the same three-byte header and 74-byte records that saveUser writes.
 */
package tools;

import gnu.regexp.RE;
import gnu.regexp.REException;

import java.applet.Applet;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

import user.User;

public class MyTools {

  /**
   * Accepts one two-part address of 1–2 and 1–4 digits, optionally followed by one to four more in
   * parentheses separated by commas, e.g. "1/5(1/6,1/7)"; only digit counts are checked here, the
   * numeric ranges are checked in strToInt.
   */
  private static final String AdrObj2 = "\\A\\d{1,2}\\/\\d{1,4}(\\((\\d{1,2}\\/\\d{1,4},){0,3}\\d{1,2}\\/\\d{1,4}\\)){0,1}\\Z";
  /**
   * Same shape for three-part addresses of 1–2, 1–2 and 1–3 digits, e.g. "1/0/5(1/0/6)"; a string
   * matching one pattern cannot mix two- and three-part entries.
   */
  private static final String AdrObj3 = "\\A\\d{1,2}\\/\\d{1,2}\\/\\d{1,3}(\\((\\d{1,2}\\/\\d{1,2}\\/\\d{1,3},){0,3}\\d{1,2}\\/\\d{1,2}\\/\\d{1,3}\\)){0,1}\\Z";
  /**
   * Whole string must be "dd.mm.yyyy hh:mm:ss": day up to 31, month up to 12, four-digit year,
   * hour 00–23, minutes and seconds 00–59, one space between date and time.
   */
  private static final String validTime = "\\A([0-2]\\d|3[0-1])\\.(0\\d|1[0-2])\\.\\d{4} ([0-1]\\d|2[0-3]):[0-5]\\d:[0-5]\\d\\Z";
  /**
   * Tried by getHttpFile only after the datafileBase attempts give no content.
   */
  private static final String oldDatafileBase = "/bmxJava";
  /**
   * Server directory for relative file names, used both when reading and when posting.
   */
  private static final String datafileBase = "/cfg/bmxJava";

  /**
   * getCenteredPosition
   */

  public static Point getCenteredPosition( Frame referenceFrame, Dialog targetFrame)
  {
    // Offsets from the frame's top-left by half the size difference on each axis: a frame at
    // (100,50) sized 800x600 and a 200x100 dialog give (400,300). A dialog larger than the frame
    // gets a negative offset and sits up and left of the frame's corner.
    return( new Point( referenceFrame.getLocation().x + ( referenceFrame.getSize().width - targetFrame.getSize().width)/2,
                       referenceFrame.getLocation().y + ( referenceFrame.getSize().height - targetFrame.getSize().height)/2  ));

  }


  /**
   * getSizeFactor
   */

  public static double getSizeFactor( int index) {
    double rv;
    // Index 0 halves, 2 doubles, and any other index, negative or out of range included, keeps
    // scale 1.0.
    switch ( index) {
      case 0:
        rv = 0.5;
        break;
      case 2:
        rv = 2.0;
        break;
      default:
        rv = 1.0;
    }
    return( rv);
  }


  /**
   * ersetzt Zeichen im Text
   */
   public static void replaceChar( String str_old, String str_new, TextField text) {
     String zielText = text.getText();
     int position = text.getCaretPosition();
     // Only the first character of each string is used, and every occurrence in the field is
     // replaced; an empty string throws StringIndexOutOfBoundsException.
     zielText = zielText.replace( str_old.charAt( 0), str_new.charAt( 0));
     text.setText( zielText);
     // setText moves the caret, so the saved position is put back; a char-for-char replace keeps
     // the length, so that position still lies within the text.
     text.setCaretPosition( position);
   }

   /**
    * create Output Connection
    */

   public static URLConnection createHttpOutputConnection(Applet app, String mimeInput, String filename, int length) throws IOException {

     String path =   " ";
     // A leading '/' marks an absolute server path used unchanged; anything else goes under
     // datafileBase, e.g. "users.dat" becomes "/cfg/bmxJava/users.dat". An empty name throws at
     // charAt(0).
     if (filename.charAt(0)=='/'){
       path =  filename;
     } else {
       path = datafileBase +"/"+ filename;
     }
     String host  = app.getCodeBase().getHost();
     // An applet loaded without a host, such as from a local file, reports an empty host string,
     // so the request goes to localhost instead.
     if( host.equals( "")) host = "localhost";
     // The target path travels as the query parameter of the CGI script that receives the body.
     URL u = new URL("http", host, "/cgi-bin/postcgi"+"?path="+path);
     URLConnection uc = u.openConnection();
     // Output must be enabled before getOutputStream is called or that call throws; input is
     // enabled so finalizeOutputConnection can read the reply.
     uc.setDoOutput(true);
     uc.setDoInput(true);
     uc.setDoInput(true);
     uc.setUseCaches(false);

     uc.setRequestProperty("Content-Type", mimeInput);
     // The caller must write exactly length bytes, close the output stream, then pass the
     // connection to finalizeOutputConnection.
     uc.setRequestProperty("Content-Length", length+"");

     return uc;
   }

   /**
    * Reads the server's reply to its end and discards it; reading the response is what completes
    * the HTTP exchange, so skipping this can leave the upload unfinished.
    */
   public static void finalizeOutputConnection(URLConnection uc) throws IOException {

     DataInputStream is = new DataInputStream(uc.getInputStream());

     // The loop body is empty; readLine returns null at end of stream.
     for (String buf; (buf=is.readLine()) != null; );

     is.close();
   }

  /**
   * Returns the whole file body, or null when neither directory yields content or the read fails.
   */
  public static byte[] getHttpFile(Applet app, String filename) {
    URLConnection uc = null;
    byte[] hilfeFile = null;
    DataInputStream stream = null;
    int bytesgesamt = 0;
    int laenge = 0;
    int count = 1;
    String protokoll = "http";
    String host  = app.getCodeBase().getHost();
    if( host.equals( "")) host = "localhost";

    try {
      String dateiname = datafileBase + "/" + filename;
      // Up to three connections are opened while the reported content length is still 0 or -1
      // (unknown), so a reply without a length is retried before giving up.
      for( int k = 0; ((laenge <= 0) && ( k < 3)); k++) {
        URL url = new URL( protokoll, host, dateiname);
        uc = url.openConnection();
        uc.setUseCaches( false);
        uc.connect();
        laenge = uc.getContentLength();
      }
      // Forces the fallback to oldDatafileBase after three attempts with no length; an IOException
      // from any attempt lands there too, with laenge still not positive.
      if (laenge <= 0) throw new IOException();
    } catch( IOException e) {
      // fall back to the old data directory
      try {
        String dateiname = oldDatafileBase + "/" + filename;
        for( int k = 0; ((laenge <= 0) && ( k < 3)); k++) {
          URL url = new URL( protokoll, host, dateiname);
          uc = url.openConnection();
          uc.setUseCaches( false);
          uc.connect();
          laenge = uc.getContentLength();
        }
      } catch( IOException e1) {
      }
    }


    try {

      // Both directories failed; jumping to the catch ends in null.
      if ( laenge <= 0) {
        throw new Exception( );
      }

      // Only a body of two or more bytes is read; a one-byte body takes the else branch, whose
      // close on a null stream throws and also ends in null.
      if( laenge >= 2) {
        hilfeFile = new byte[laenge];
        stream = new DataInputStream( new BufferedInputStream( uc.getInputStream()));

        // read may deliver fewer bytes than asked, so reading continues at offset bytesgesamt
        // until laenge bytes are in; a -1 before that means the stream ended early and the result
        // is null.
        while(( bytesgesamt < laenge) && ( count > 0)) {
          count = stream.read( hilfeFile, bytesgesamt, laenge - bytesgesamt);
          if( count < 0) {
            throw new Exception();
          }
          if( count > 0) {
            bytesgesamt += count;
          }
        }


        try {
          stream.close();
        } catch( Exception ef) {
        }
        return(hilfeFile);
      } else {
        stream.close();
      }
    } catch( Exception e) {
      try {
        stream.close();
      } catch( Exception ef) {
      }
    }
    return( null);
  }

  /**
   * Writes a three-byte header (version 1 as bytes 1, 0, then the user count) followed by one
   * 74-byte record per user, and posts it to userFile.
   */
  public static void saveUser(Applet applet, String userFile, user.User[] userliste) {

    ByteArrayOutputStream datenZeug = new ByteArrayOutputStream();
    // Reused for the header and every record; 74 is the record size loadUserData steps by.
    byte[] eintrag = new byte[74];

    eintrag[0] = 1;
    eintrag[1] = 0;
    // The count is stored in one byte, so it holds 0–255; loadUserData reads it back with & 0xFF.
    eintrag[2] = (byte)userliste.length;
    datenZeug.write( eintrag, 0, 3);

    for( int k = 0; k < userliste.length; k++) {
      try {
        // Clears the previous user's bytes so shorter names and passwords are followed by zeros.
        fill( eintrag, (byte)0); // reset
        // Record layout: name in bytes 0–14 (at most 15 characters), password in 15–22 (at most
        // 8), admin flag at 23, seite from 24, leaving 50 bytes for seite.
        System.arraycopy( userliste[ k].name.getBytes(), 0, eintrag, 0, Math.min( userliste[ k].name.length(), 15));
        System.arraycopy( userliste[ k].password.getBytes(), 0, eintrag, 15, Math.min( userliste[ k].password.length(), 8));
        eintrag[23] = userliste[ k].admin;
        System.arraycopy( userliste[ k].seite, 0, eintrag, 24, userliste[ k].seite.length);
        // When a copy throws, e.g. for a seite longer than 50 bytes, the trace is printed and that
        // record is not written.
        datenZeug.write( eintrag, 0, 74);
      } catch( Exception ef) {
        ef.printStackTrace();
      }
    }

    try{
      // Content-Length is the exact size of the assembled header and records.
      URLConnection urlconn = createHttpOutputConnection(applet,"application/binary",userFile,datenZeug.size());

      DataOutputStream stream = new DataOutputStream(urlconn.getOutputStream());
      stream.write(datenZeug.toByteArray());
      stream.flush();
      stream.close();
      // Called after close so the finished body is sent before the reply is drained.
      finalizeOutputConnection(urlconn);

    } catch(IOException e){

      // Errors are only printed; the caller gets no sign that saving failed.
      System.out.println("IO Error: "+e.getMessage());
    }

  }


  public static User[] loadUserData(Applet app, String filename) {
    byte[] hilfeFile = null;
    int version = 0;

    hilfeFile = getHttpFile( app, filename);

    // A missing file or fewer than three bytes leaves no header to read, so an empty list is
    // returned.
    if(( hilfeFile != null) && ( hilfeFile.length >2)) {
      // The version is stored low byte first, matching saveUser's bytes 1, 0; it is printed but
      // doesn't change how records are read.
      version = hilfeFile[0]; // switch for new File version
      version |= ( hilfeFile[1] << 8);
      System.out.println( "user file version: " +version);
      // The count byte is read unsigned, 0–255; records then start at offsets 3, 77, 151 and so
      // on.
      user.User[] data = new user.User[hilfeFile[2] & 0xFF];
      for (int k = 0; k < data.length; k++){
        data[k]= new user.User(hilfeFile,3+k*74);
      }
      return( data);

    } else {

      System.out.println("using (new) empty userdata file");
      return( new user.User[0]);
    }
  }

  /**
   * intToZwei
   */

  public static String intToZwei( int adresse ) {
    String adresstring = "";

    // Zero means no address and yields ""; otherwise main = adresse/2048 and sub = adresse%2048,
    // e.g. 2053 gives "1/5".
    if(adresse!=0) {
      adresstring +=  (int)java.lang.Math.floor( adresse/2048) + "/" + (adresse % 2048);
    }

    return( adresstring);
  }

  /**
   * getAdresse
   */

  public static String getAdresse( byte[] adresse, boolean drei) {

    // Counts 16-bit words until one whose two bytes are both zero; the array must hold such a zero
    // word or the scan runs past its end. maxLength counts bytes and is always even.
    int maxLength = 0;
    while( adresse[maxLength+1] != 0 || adresse[maxLength] != 0) maxLength += 2;
    int[] daten = new int[maxLength / 2];

    for( int k = 0; k < daten.length; k++) {
      // Little-endian: the odd byte is the high one, so bytes 0x05, 0x08 give 0x0805 = 2053,
      // formatted "1/5" or, with drei, "1/0/5".
      daten[k]= MyTools.uB2I( adresse[k*2+1]) << 8;
      daten[k]= daten[k] | MyTools.uB2I( adresse[k*2]);
    }
    if( drei == false) {
      return( MyTools.intToZwei( daten));
    }
    return( MyTools.intToDrei( daten));

  }

  /**
   * Same as the two-argument form, but the scan starts at offSet.
   */
  public static String getAdresse( byte[] adresse, int offSet, boolean drei) {

    int maxLength = 0;
    while( adresse[offSet + maxLength+1] != 0 || adresse[offSet + maxLength] != 0) maxLength += 2;
    int[] daten = new int[maxLength / 2];

    for( int k = 0; k < daten.length; k++) {
      daten[k]= MyTools.uB2I( adresse[offSet + k*2+1]) << 8;
      daten[k]= daten[k] | MyTools.uB2I( adresse[offSet + k*2]);
    }
    if( drei == false) {
      return( MyTools.intToZwei( daten));
    }
    return( MyTools.intToDrei( daten));

  }

  /**
   * mit prüfung auf Endstring
   */

  public static String getAdresse( byte[] adresse, int offSet, int length, boolean drei) {
    int maxLength = 0;
    while(( maxLength < length && ( adresse[offSet + maxLength+1] != 0 || adresse[offSet + maxLength] != 0))) maxLength += 2;
    int[] daten = new int[maxLength / 2];

    for( int k = 0; k < daten.length; k++) {
      daten[k]= MyTools.uB2I( adresse[offSet + k*2+1]) << 8;
      daten[k]= daten[k] | MyTools.uB2I( adresse[offSet + k*2]);
    }
    if( drei == false) {
      return( MyTools.intToZwei( daten));
    }

    return( MyTools.intToDrei( daten));
  }



  /**
   * byteToZwei
   */

  public static String byteToZwei( byte[] adresse) {
    int maxLength = 0;
    while( adresse[maxLength+1] != 0 || adresse[maxLength] != 0) maxLength += 2;
    int[] daten = new int[maxLength / 2];

    for( int k = 0; k < daten.length; k++) {
      daten[k]= MyTools.uB2I( adresse[k*2+1]) << 8;
      daten[k]= daten[k] | MyTools.uB2I( adresse[k*2]);
    }
    return( MyTools.intToZwei( daten));
  }


  /**
   * mit prüfung auf Endstring
   */

  public static String byteToZwei( byte[] adresse, int anfang, int length) {
    int maxLength = 0;
    while((( adresse[anfang + maxLength+1] != 0 || adresse[anfang + maxLength] != 0) && maxLength < length)) maxLength += 2;
    int[] daten = new int[maxLength / 2];

    for( int k = 0; k < daten.length; k++) {
      daten[k]= MyTools.uB2I( adresse[anfang + k*2+1]) << 8;
      daten[k]= daten[k] | MyTools.uB2I( adresse[anfang + k*2]);
    }
    return( MyTools.intToZwei( daten));
  }

  public static String byteToZwei( byte[] adresse, int anfang) {
    int maxLength = 0;
    while((( adresse[anfang + maxLength+1] != 0 || adresse[anfang + maxLength] != 0))) maxLength += 2;
    int[] daten = new int[maxLength / 2];

    for( int k = 0; k < daten.length; k++) {
      daten[k]= MyTools.uB2I( adresse[anfang + k*2+1]) << 8;
      daten[k]= daten[k] | MyTools.uB2I( adresse[anfang + k*2]);
    }
    return( MyTools.intToZwei( daten));
  }


  /**
   * byteToIntAdresse
   */

  public static int[] byteToIntAdresse( byte[] adresse, int anfang) {

    int maxLength = 0;
    while( adresse[anfang + maxLength+1] != 0 || adresse[anfang + maxLength] != 0) maxLength += 2;
    int[] daten = new int[maxLength / 2];

    for( int k = 0; k < daten.length; k++) {
      daten[k]= MyTools.uB2I( adresse[anfang + k*2+1]) << 8;
      daten[k]= daten[k] | MyTools.uB2I( adresse[anfang + k*2]);
    }
    return( daten);
  }

  public static String byteToDrei( byte[] adresse) {
    int maxLength = 0;
    while( adresse[maxLength+1] != 0 || adresse[maxLength] != 0) maxLength += 2;
    int[] daten = new int[maxLength / 2];

    for( int k = 0; k < daten.length; k++) {
      // Builds the same little-endian word as getAdresse, low byte first.
      daten[k]= MyTools.uB2I( adresse[k*2]);
      daten[k]= daten[k] | ( MyTools.uB2I( adresse[k*2+1]) << 8);
    }
    return( MyTools.intToDrei( daten));
  }


  /**
   * makeEIS5Wert
   */

  public static byte[] makeEIS5Wert( double wert) {
    // The two bytes hold, from the top bit down, a sign bit, a 4-bit exponent and an 11-bit
    // mantissa in hundredths, the value being 0.01 * mantissa * 2^exponent; ret[0] is the high
    // byte.
    byte[] ret = new byte[2];
    int exponent = 0;

    int vorzeichen = 0;
    String zeichen = "";

    if( wert < 0 ) {
      vorzeichen = 1;
      // The magnitude is encoded; the sign returns below as a two's-complement mantissa.
      wert = wert*(-1); // nur für die Berechnung
    }

    //anzahl der verschiebungen bis zur 11 Bit grenze berechnen
    if( vorzeichen == 1) {
      // Halves until the hundredths fit 11 signed bits: up to 2048 for negatives, 2047 for
      // positives. For 30.0 one halving gives 15.0 and exponent 1.
      while (wert > 20.48 && exponent <16) {
        wert = wert / 2;
        exponent++;
      }
    } else {
      while (wert > 20.47 && exponent <16) {
        wert = wert / 2;
        exponent++;
      }
    }

    // A value too large even at exponent 15 saturates to the largest positive word 0x7FFF or the
    // most negative 0xF800.
    if( exponent > 15) {
      if( vorzeichen == 1) {
        ret[0] = (byte)0xF8;
        ret[1] = (byte)0x0000;
      } else {
        ret[0] = (byte)0x7F;
        ret[1] = (byte)0xFF;
      }
    } else {
      if( vorzeichen == 1) {
        // With a String operand, 1 + concatenates, giving a 16-character bit string; the mantissa
        // is the 11-bit two's complement of the truncated hundredths, so -1.0 gives 100 and then
        // 1948.
        zeichen = 1+toBitString( exponent, 4)+ toBitString( ((~(int)(wert*100))&0x07FF)+1, 11);
        ret[0] = (byte)Integer.parseInt( zeichen.substring (0,8),2);
        ret[1] = (byte)Integer.parseInt( zeichen.substring (8),2);

      } else {
        // The int cast truncates, so 1.239 is stored as 123 hundredths (1.23). For 30.0: "0" +
        // "0001" + "10111011100" (1500) splits into 0x0D and 0xDC.
        zeichen = 0+toBitString( exponent, 4)+ toBitString( (int)(wert*100), 11);
        ret[0] = (byte)Integer.parseInt( zeichen.substring (0,8), 2);
        ret[1] = (byte)Integer.parseInt( zeichen.substring (8), 2);
      }

    }

    return ret;
  }

  /**
   * getEIS5Wert
   */

  public static double getEIS5Wert( byte[] in) {
    double mantisse = 0;
    int exponent = 0;
    String zeichen = "";
    // in[0] is the high byte, the order makeEIS5Wert writes, so 0x0D, 0xDC decodes as sign 0,
    // exponent 1, mantissa 1500.
    zeichen = toBitString( MyTools.uB2I(in[0])) + toBitString( MyTools.uB2I(in[1]));

    //msb zeichen extrahieren
    int vorzeichen = Integer.parseInt(""+zeichen.charAt( 0), 2);
    //exponent extrahieren
    exponent = Integer.parseInt( zeichen.substring( 1,5), 2);
    //mantisse extrahieren
    mantisse = Integer.parseInt( zeichen.substring( 5, 16), 2);

    if (vorzeichen == 1) {
      // A negative mantissa is turned back into its magnitude, e.g. 1948 gives 100; the sign is
      // applied after scaling.
      mantisse = (~(int)mantisse&0x07FF)+1;
    }

    // E.g. 0.01 * 1500 * 2^1 = 30.0.
    mantisse = 0.01*mantisse*java.lang.Math.pow( 2.0, exponent);
    if (vorzeichen ==1) {
      mantisse *= -1;
    }
    return mantisse;
  }


  /**
   * toBitString
   */

  public static String toBitString( int i) {
    // Writes the lowest 8 bits most significant first, e.g. 5 gives "00000101"; higher bits are
    // ignored.
    int k;
    int mask = 1;
    char[] chars = new char[8];
    for ( k = 0; k < chars.length; k++) {
        chars[ chars.length - 1 - k] = ((i & mask) != 0) ? '1' : '0';
        mask <<= 1;
    }
    return new String( chars);
  }

  /**
   * toBitString
   */

  public static String toBitString( int i, int len) {
    // Same for the lowest len bits, e.g. (5, 4) gives "0101"; dropping higher bits is what keeps
    // makeEIS5Wert's mantissa to 11 characters.
    int k;
    int mask = 1;
    char[] chars = new char[len];
    for ( k = 0; k < chars.length; k++) {
      chars[ chars.length - 1 - k] = ((i & mask) != 0) ? '1' : '0';
      mask <<= 1;
    }
    return new String( chars);
  }

  /**
   * stringToByte
   */
  public static byte[] stringToByte( String text) throws Exception {
    // Six little-endian words; strToInt yields at most five addresses plus its closing 0, so they
    // fit, and unused words stay zero as the terminator the readers stop at. "1/5" gives 05 08 00
    // 00 and zeros after.
    byte[] ergebnis = new byte[12];
    final int max = ergebnis.length / 2;
    int[] daten = new int[max];
    for ( int k = 0; k < max; k++) {
      daten[k] = 0;
    }
    daten = strToInt( text);
    if( daten != null) {
      for( int k = 0; k < daten.length; k++) {
        ergebnis[k*2+1] = (byte)(java.lang.Math.floor( daten[k] / 256));
        ergebnis[k*2] = (byte)(daten[k] % 256);
      }
    } else {
      // Text failing the pattern or a range check is rejected with IllegalArgumentException.
      throw( new IllegalArgumentException());



    }
    return( ergebnis);
  }

   public static String intToZwei( int[] adresse ) {
    int z = 0;
    String adresstring = "";
    // Zero entries are skipped; the first address is written plain, the second opens "(", later
    // ones follow a comma, and ")" closes when more than one was written. {2053, 2054, 2055, 0}
    // gives "1/5(1/6,1/7)", the form AdrObj2 accepts.
    for( int k = 0; k < adresse.length; k++) {
      if( adresse[k]!=0) {
        if( z==1) {
          adresstring += "(";
        }
        if(z>1){
          adresstring +=  ",";
        }
        adresstring +=  (int)java.lang.Math.floor( adresse[k]/2048) + "/" + (adresse[k] % 2048);
        z++;
      }
    }
    if(z > 1) {
      adresstring += ")";
    }
    return( adresstring);
  }

  public static String intToDrei( int[] adresse ) {
    String adresstring = "";
    int z = 0;
    for( int k = 0; k < adresse.length; k++) {
      if( adresse[k]!=0) {
        if( z==1){
           adresstring += "(";
        }
        if(z>1){
          adresstring +=  ",";
        }
        // Splits into main = x/2048, middle = (x%2048)/256 (0–7) and sub = x%256; 2053 gives
        // "1/0/5", the inverse of strToInt's main*2048+middle*256+sub.
        adresstring +=  (int)(java.lang.Math.floor( adresse[k]/2048)) + "/" + (int)(java.lang.Math.floor((adresse[k] % 2048)/256))+ "/" + (adresse[k] % 256);
        z++;
      }
    }
    if(z > 1) {
      adresstring += ")";
    }
    return( adresstring);

  }


  /**
   * validTimeFormat
   */

  public static boolean validTimeFormat( String formattime) {
    RE rexDatum1;
    try {
        // The pattern is compiled on each call; a compile failure is reported as false rather than
        // thrown.
        rexDatum1 = new RE(validTime);
    } catch (REException ex) {
        return( false);
    }
    if( rexDatum1.isMatch( formattime)) {
      return( true);
    }
    return( false);
  }


  /**
   * validStringAdresse
   */

  public static boolean validStringAdresse( String adresse) {
    // Surrounding spaces are ignored, and only the shape is checked: "99/9999" passes here
    // although strToInt rejects it for main above 31.
    adresse = adresse.trim();

    try {
      RE rexOBJ2 = new RE(AdrObj2);
      RE rexOBJ3 = new RE(AdrObj3);
      if( rexOBJ2.isMatch( adresse) || rexOBJ3.isMatch( adresse)) {
        return( true);
      }

    } catch (REException ex) {
      return( false);
    }
    return( false);
  }


  /**
   * strToInt
   */

  public static int[] strToInt( String adresse) {
    int[] adr = null;
    adresse = adresse.trim();

    boolean dreiElemente = false;

    try {
      RE rexOBJ2 = new RE(AdrObj2);
      RE rexOBJ3 = new RE(AdrObj3);
      if( rexOBJ2.isMatch( adresse) || rexOBJ3.isMatch( adresse)) {

        // A list such as "1/5(1/6,1/7)" becomes "1/5,1/6,1/7": "(" turns into a separator and the
        // closing ")" is cut off.
        if (adresse.endsWith( ")")) {
            adresse = adresse.replace('(', ',');
            int ende = adresse.length();
            adresse = adresse.substring( 0, ende-1);
        }
        StringTokenizer adt = new StringTokenizer( adresse, ",");
        // One extra slot stays 0 and ends the list, the terminator the byte readers stop at.
        adr = new int[adt.countTokens()+1 ];
        int rep = adr.length;
        adr[ rep - 1] = 0;

        // jetzt in die einzelnen adr[k] umwandeln
        for( int k = 0; adt.hasMoreTokens(); k++) {
          StringTokenizer adt1 = new StringTokenizer( adt.nextToken(), "/");
          // Two parts mean main/sub; any other token here has three, since the patterns allow no
          // other count.
          if( adt1.countTokens() == 2) {
            dreiElemente = false;
          } else {
            dreiElemente = true;
          }

          int main = Integer.parseInt( adt1.nextToken());
          if( dreiElemente) {
            int middle = Integer.parseInt( adt1.nextToken());
            int sub = Integer.parseInt( adt1.nextToken());
            // main 0–31, middle 0–7, sub 0–255; 0/0/0 is rejected because 0 marks the end of the
            // list.
            if(main  > 31
            || middle > 7
            || sub  > 255
            || main < 0
            || middle < 0
            || sub < 0
            || (main == 0
            && middle == 0
            && sub == 0)) {
              return( null); // nicht gefunden
            }
            adr[ k ] = main*2048 + middle*256 + sub;
          } else {
            int sub =  Integer.parseInt( adt1.nextToken());
            if(main > 31
            || sub > 2047
            || main < 0
            || sub < 0
            || (main == 0
            && sub == 0)) {
              return( null);
            }
            // main 0–31 with sub 0–2047, e.g. "1/5" gives 2053; 0/0 is rejected as it would read
            // as the terminator.
            adr[ k ] = main*2048 + sub;
          }
        }

        // sorieren
        for( int k = adr.length - 1; k > 1; k--) {
          for( int i = 1; i < k; i++) {
            if( adr[ i] > adr[ i+1]&& adr[i+1]!=0) {
              int tp = adr[ i];
              adr[ i] = adr[ i+1];
              adr[ i+1] = tp;
            }
          }
        }
      } else {
        return( null);
      }
    } catch( REException ex) {
      return( null);
    }
    return( adr);


  }



  /**
   * getColor
   */

  public static int getColor( TextField farbe) {

    String text = farbe.getText();
    int wert = 0;
    // Text longer than three characters is cut to characters 1–3, dropping the first, e.g. "1234"
    // becomes "234".
    if (text.length() > 3) text = text.substring( 1,4);


    // The value is normalised to 0–255 and written back: "300" gives 255 and the field shows
    // "255", unparsable text gives 0 and "0".
    try {
      wert = Integer.parseInt( text);
      if (text == "" || wert <0) {
        wert = 0;
        text = "0";
      }
      if (wert > 255) {
        wert = 255;
        text= "255";
      }
    } catch (NumberFormatException iex) {
      wert = 0;
      text = "0";
    }
    farbe.setText( text);
    farbe.setCaretPosition( 3 );

    return( wert);
  }



  /**
   * Index 1–16 gives an opaque ARGB colour; with setColors' leading "Benutzerdefiniert" entry,
   * Choice index k names the colour returned for k. Any other index gives 0.
   */
  public static int getColorByIndex( int index) {
    int ret = 0;

    switch( index ) {
      case 1:
        ret = 0xFF000000; //clBlack
        break;
      case 2:
        ret = 0xFF800000; //clMaroon
        break;
      case 3:
        ret = 0xFF008000; //clGreen
        break;
      case 4:
        ret = 0xFF808000; //clOlive
        break;
      case 5:
        ret = 0xFF000080; //clNavy
        break;
      case 6:
        ret = 0xFF800080; //clPurple
        break;
      case 7:
        ret = 0xFF008080; //clTeal
        break;
      case 8:
        ret = 0xFF808080; //clGray
        break;
      case 9:
        ret = 0xFFC0C0C0; //clSilver
        break;
      case 10:
        ret = 0xFFFF0000; //clRed
        break;
      case 11:
        ret = 0xFF00FF00; //clLime
        break;
      case 12:
        ret = 0xFFFFFF00; //clYellow
        break;
      case 13:
        ret = 0xFF0000FF; //clBlue
        break;
      case 14:
        ret = 0xFFFF00FF; //clFuchsia
        break;
      case 15:
        ret = 0xFF00FFFF; //clAqua
        break;
      case 16:
        ret = 0xFFFFFFFF; //clWhite
        break;
      default:
        // Fehler ???
    }

    return( ret);
  }


  public static int getIndexByColor( int col1) {
    int ret = 0;

    // Inverse of getColorByIndex; alpha must be 0xFF to match, and an unlisted colour gives 0, the
    // index of the leading custom entry when setColors adds it.
    switch( col1 ) {
      case 0xFF000000: //clBlack
        ret = 1;
        break;
      case 0xFF800000: //clMaroon
        ret = 2;
        break;
      case 0xFF008000: //clGreen
        ret = 3;
        break;
      case 0xFF808000: //clOlive
        ret = 4;
        break;
      case 0xFF000080: //clNavy
        ret = 5;
        break;
      case 0xFF800080: //clPurple
        ret = 6;
        break;
      case 0xFF008080: //clTeal
        ret = 7;
        break;
      case 0xFF808080: //clGray
        ret = 8;
        break;
      case 0xFFC0C0C0: //clSilver
        ret = 9;
        break;
      case 0xFFFF0000: //clRed
        ret = 10;
        break;
      case 0xFF00FF00: //clLime
        ret = 11;
        break;
      case 0xFFFFFF00: //clYellow
        ret = 12;
        break;
      case 0xFF0000FF: //clBlue
        ret = 13;
        break;
      case 0xFFFF00FF: //clFuchsia
        ret = 14;
        break;
      case 0xFF00FFFF: //clAqua
        ret = 15;
        break;
      case 0xFFFFFFFF: //clWhite
        ret = 16;
        break;
      default:
        // Fehler ???
    }

    return( ret);
  }



  /**
   * substr
   */

  public static StringBuffer substr( StringBuffer input, String first, String second) {
    StringBuffer fertig = new StringBuffer();
    int start1 = 0;
    int pos2 = 0;
    // Replaces every non-overlapping occurrence of first, left to right: "a-b-c" with "-" and "+"
    // gives "a+b+c". first must not be empty, since indexOf finds an empty string at start1 each
    // time and start1 would not advance.
    while ( pos2 > -1 ) {
      pos2 = input.toString().indexOf( first, start1);
      if ( pos2 > -1 ) {
        fertig.append( input.substring( start1, pos2));
        fertig.append( second);
        start1 = pos2 + first.length();
      }
    }
    // Appends the tail after the last match, or the whole input when nothing matched.
    fertig.append( input.substring( start1, input.length()));

    return( fertig);
  }


  /**
   * setColors
   */

  public static void setColors( Choice list, boolean erstesBenutzerdefiniert){

    // With the extra first entry, the colour names sit at indices 1–16, the numbering
    // getColorByIndex and getIndexByColor use.
    if( erstesBenutzerdefiniert == true) {
      list.add("Benutzerdefiniert");
    }
    list.add( "clBlack");
    list.add( "clMaroon");
    list.add( "clGreen");
    list.add( "clOlive");
    list.add( "clNavy");
    list.add( "clPurple");
    list.add( "clTeal");
    list.add( "clGray");
    list.add( "clSilver");
    list.add( "clRed");
    list.add( "clLime");
    list.add( "clYellow");
    list.add( "clBlue");
    list.add( "clFuchsia");
    list.add( "clAqua");
    list.add( "clWhite");
  }


  /**
   * unsigned byte to int
   */

  public static int uB2I( byte in) {
    // Masks off sign extension: (byte)0xF8 is -8 and becomes 248.
    return(0x000000FF & in);
  }

  /**
   * byteArrayToString
   */

  public static String byteArrayToString( byte[]in, int anfang, int maxlen) {
    String ret = "";
    // Each byte becomes the char with the same code, 0–255; stops at a zero byte, the array end or
    // after maxlen bytes.
    for ( int k = anfang; k < in.length && k < anfang+maxlen && in[k]!=0; k++) {
      ret += (char)(MyTools.uB2I( in[k]));
    }
    return(ret);
  }


  public static int byteArrayToInt( byte[]in, int anfang, int max) {
    int ret = 0;
    for ( int k = 0; k < max; k++) {
      // Little-endian over max bytes, e.g. 05 08 with max 2 gives 2053.
      ret += ( MyTools.uB2I(in[anfang+k])<<(8*k));
    }
    return(ret);
  }


  /**
   * cString zu String
   */

  public static String CstringToString( byte[] in, int start, int maxlength) throws Exception {
    String cString = "";
    byte[] cStringData = new byte[maxlength];
    int cStringEnd = cStringData.length - 1;

    // Copies bytes until a zero; with no zero in the first maxlength bytes, cStringEnd stays
    // maxlength-1 and the last byte is left out, matching StringToCstring's limit of maxlength-1
    // characters.
    for( int k = 0; k < cStringData.length; k++) { // highest index
      if( in[start + k] == 0) { // cString end
        cStringEnd = k;
        break;
      } else {
        cStringData[k] = in[start+k];
      }
    }
    byte[] hilfeArray = new byte[ cStringEnd];
    System.arraycopy( cStringData, 0, hilfeArray, 0, cStringEnd); // wegschneiden des cString-Terminators
    // ISO-8859-1 maps each byte to exactly one char.
    cString = new String( hilfeArray, "8859_1");

    return( cString);

  }

  /**
   * StringToCstring
   */

  public static int StringToCstring( String in, byte[] zielArray, int start, int maxlength) throws Exception {
    int length = 0;
    // An empty string writes nothing, not even a terminator, and returns 0.
    if( in.length() > 0 ) {
      byte[] hilfe = in.getBytes( "8859_1");
      // Keeps room for the zero byte: "Kitchen" with maxlength 5 stores "Kitc" plus 0 and returns
      // 4.
      length = Math.min( maxlength - 1, hilfe.length); // hier muss cString Terminator bedacht werden
      if( length > 0 ) {
        System.arraycopy( hilfe, 0, zielArray, start, length);
        zielArray[ start + length] = 0; // hier muss Terminer eingesetzt werden
      } else {
        // A maxlength of 1 or less leaves no room for a character and is reported as a plain
        // Exception.
        throw( new Exception() );
      }
    }
    return( length);
  }


  /**
   * for WORD, Integer to byte convert
   */

  public static byte[] shortToByte( int eingang) {
    byte[] ret = new byte[2];
    // Bits above the lowest 16 are discarded; 2053 gives {0x05, 0x08}.
    ret[0]= (byte)(eingang);              //low byte
    ret[1]= (byte)(eingang >>> 8);        //high byte

    return( ret);
  }

  /**
   * for WORD, String to byte convert
   */

  public static byte[] shortTextToByte( String textwert) throws Exception {
    try {
      // Any parse failure, such as NumberFormatException for "abc", is passed on to the caller.
      int eingang = Integer.parseInt(textwert);
      return(shortToByte(eingang));
    } catch( Exception ed) {
      throw(ed);
    }
  }

  public static String shortByteToString( byte[] eingang, int start){
    // Reads the two bytes as an unsigned little-endian value, so the text lies in 0–65535; 05 08
    // gives "2053".
    return( Integer.toString((0x000000ff & eingang[start + 0])
                          | (0x000000ff & eingang[start + 1]) << 8));
  }

  /**
   * compare zum vergleich von zwei byte arrays
   */

  public static boolean compare( byte[] first, byte[] second) {
    boolean ret = true;
    // Arrays of different length are unequal; otherwise the loop stops at the first differing
    // byte.
    if( first.length == second.length) {
      for( int k = 0; k < first.length && ret == true; k++) {
        if( first[k] != second[k]) {
          ret = false;
        }
      }
    } else {
        ret = false;
    }
    return( ret);
  }

  /**
   * fill
   */

  public static void fill( byte[] feld, byte inhalt) {
    for( int k = 0; k < feld.length; k++) {
      feld[ k] = inhalt;
    }
  }

  public static void fill( int[] feld, int inhalt) {
    for( int k = 0; k < feld.length; k++) {
      feld[ k] = inhalt;
    }
  }

  /**
   * getBoolean
   */

  public static boolean getBoolean( int wert) {
    // Only positive values are true; 0 and negatives give false.
    if( wert > 0) {
      return( true);
    } else {
      return( false);
    }
  }


   public static Image makeColorTransparent(Image image, final Color color)
   {
       RGBImageFilter filter = new RGBImageFilter() {
           // Alpha bits are set to 255 filter them
           public int markerRGB = color.getRGB() | 0xFF000000;

           public final int filterRGB(int x, int y, int rgb)
           {
               // A matching pixel keeps its RGB but gets alpha 0, which makes it transparent;
               // other pixels pass through as they are.
               if ((rgb | 0xFF000000) == markerRGB) {
                   // Mark the alpha bits as zero - transparent
                   return 0x00FFFFFF & rgb;
               } else {
                   // nothing to do
                   return rgb;
               }
           }
       };

       // The result is a new Image built from the filtered source; the source image itself is not
       // changed.
       FilteredImageSource ip = new FilteredImageSource(image.getSource(), filter);
       return Toolkit.getDefaultToolkit().createImage(ip);
   }

  /**
   * closeByHandleEvent: closing the window runs its handleEvent with WINDOW_DESTROY.
   * AWT hands a window's own events to handleEvent only while it has no listeners, and a text
   * field's input method adds one once it has had focus.
   */

  public static void closeByHandleEvent( final Window window) {
    window.addWindowListener( new WindowAdapter() {
      public void windowClosing( WindowEvent e) {
        // Builds the old-style event with the window as its target and no argument.
        window.handleEvent( new Event( window, Event.WINDOW_DESTROY, null));
      }
    });
  }
}

/*
 * Watches group addresses for a switch telegram. When one carries 1, it asks the applet context to
 * open camAlarm.php from the code base, with the configured camera URL, in a window named
 * camAlarm. loadData reads position, addresses, URL and refresh code; the object draws no image.
 */
package EllaRex.objekte;

import EllaRex.ellaRex;
import EllaRex.serClass;
import EllaRex.teleItem;

import java.awt.Image;
import java.net.URL;

import tools.MyTools;

public class camAlarm extends objekt {
  int[] adresse = new int[0];
  double datum = 0.0;
  int wert;
  String urlString;
  int refresh;
  int port;
  
  //Objekt für Signalisierung  
  public camAlarm(serClass mainRef, ellaRex visuRef) {
      this.mainRef = mainRef;
      this.visuRef = visuRef;
    }
  
  public Image getImage() {
    return null;
  }

   public void loadData(byte[] bb){
     int ind=0;
     int l;
     // Configuration is read only when bytes 0 and 1 are 0xFF and the little-endian word that
     // follows is nonzero.
     if (bb[0]==(byte)255&&bb[1]==(byte)255) ind=(uB2I(bb[2])|(uB2I(bb[3])<<8));
     //nur Objekte mit Kennung und Größenangabe werden gelesen
     if(ind>0){
       size=bb[4];
       ind=5;
       xpos=((bb[ind+1]&0xFF)<<8)|(bb[ind]&0xFF);
       ind+=2;
       ypos=((bb[ind+1]&0xFF)<<8)|(bb[ind]&0xFF);
       ind+=2;
       adresse=MyTools.byteToIntAdresse(bb,ind);
       // Länge der URL steht an fester Position nach dem Adressblock
       ind=21;
       l=((bb[ind+1]&0xFF)<<8)|(bb[ind]&0xFF);
       ind+=2;
       urlString=MyTools.byteArrayToString(bb,ind,l);
       ind+=l;
       refresh = bb[ind];
     }
    // Codes 0 to 3 become milliseconds (5000, 10000, 15000, 200000); code 4 and other values stay
    // as read, and a missing header leaves 0, which becomes 5000.
    switch(refresh){
      case 0: refresh=5000;break; // 5 Sekunden
      case 1: refresh=10000;break;// 10 Sekunden
      case 2: refresh=15000;break;// 15 Sekunden
      case 3: refresh=20*10000;break;// 200 Sekunden
      case 4: break;
    }
  }

  public void getTelegramm(teleItem item) {
    for (int i = 0; i < adresse.length; i++) {
      if ( item.adresse == adresse[i]) {
          // Uses the telegram's own first byte, not the table; every telegram with 1 opens the
          // page again.
          if( item.wert[0]==1) {
        	  wert = 1;
	          try{
	  	    	visuRef.mainRef.getAppletContext().showDocument(new URL(visuRef.mainRef.getCodeBase()+"camAlarm.php?camURL=\""+urlString+"\""),"camAlarm");
	          	}catch(Exception e){e.printStackTrace();}
          }
          if( item.wert[0]==0){        
        	  wert = 0;
          }
      }
    }
  }

  /** Keine Adressdaten aus der Tabelle benötigt */
  public void getAdressDataFromTable() {
  }
  
  /**
   * Fixed type number reported for this object.
   */
  public int getType() {
	  return 15;
  }
}

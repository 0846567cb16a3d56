/*
 * Holds one visualisation page: its colour, background image data and up to 200 display objects in
 * insertion order. addObjekt maps a numeric type code from the data file to the matching object
 * class and appends the new object.
 */
package EllaRex;

import EllaRex.objekte.ServiceEdit;
import EllaRex.objekte.anzeige;
import EllaRex.objekte.camAlarm;
import EllaRex.objekte.dimmScha;
import EllaRex.objekte.dimmer;
import EllaRex.objekte.jalousie;
import EllaRex.objekte.jumper;
import EllaRex.objekte.kamera;
import EllaRex.objekte.lampe;
import EllaRex.objekte.objekt;
import EllaRex.objekte.schalter;
import EllaRex.objekte.stoerung;
import EllaRex.objekte.taster;
import EllaRex.objekte.tempAnz;
import EllaRex.objekte.tempScha;
import EllaRex.objekte.text;
import EllaRex.objekte.text2;

import java.awt.Image;

class seite {
    /**
     * Capacity of objekte, which objektAnzahl never exceeds.
     */
    public final int MAX_OBJS_PER_PAGE=200;

    /**
     * Count of filled slots. Objects sit at indices 0 to objektAnzahl-1, and the loader uses the
     * last one right after addObjekt.
     */
    int objektAnzahl=0;
    objekt[] objekte=new objekt[MAX_OBJS_PER_PAGE];
    int color;
    Image bgImage=null;
    String bgImageString=null;
    int bgImageTyp=0;



    public seite() {
	}

    /**
     * Type codes 1 to 16 each create one object, and only codes 11 and 14 also receive the page
     * index. Any other code adds nothing and leaves objektAnzahl unchanged; for example, code 0 or
     * 17 is ignored.
     */
    public void addObjekt(int obj, serClass mainRef,ellaRex visuRef,int seite) {
        // The check comes first, so a full page raises an exception instead of indexing past the
        // array.
        if (objektAnzahl >= MAX_OBJS_PER_PAGE)
            throw new RuntimeException("max. # of Objects per page reached");
        switch (obj) {
        case 1:
          objekte[objektAnzahl++]=new schalter(mainRef,visuRef);
    		break;
        case 2:
          objekte[objektAnzahl++]=new lampe(mainRef,visuRef);
    		break;
        case 3:
          objekte[objektAnzahl++]=new dimmer(mainRef,visuRef);
    		break;
        case 4:
          objekte[objektAnzahl++]=new jalousie(mainRef,visuRef);
    	  break;
        case 5:
          objekte[objektAnzahl++]=new dimmScha(mainRef,visuRef);
    	  break;
        case 6:
          objekte[objektAnzahl++]=new anzeige(mainRef,visuRef);
    	  break;
        case 7:
          objekte[objektAnzahl++]=new tempAnz(mainRef,visuRef);
    	  break;
        case 8:
          objekte[objektAnzahl++]=new tempScha(mainRef,visuRef);
    	  break;
        case 9:
          objekte[objektAnzahl++]=new text(mainRef,visuRef);
    	  break;
        case 10:
          objekte[objektAnzahl++]=new text2(mainRef,visuRef);
    	break;
        case 11:
          objekte[objektAnzahl++]=new kamera(mainRef,visuRef,seite);
    	break;
        case 12:
          objekte[objektAnzahl++]=new jumper(mainRef,visuRef);
    	break;
        case 13:
          objekte[objektAnzahl++]=new taster(mainRef,visuRef);
    	break;
        case 14:
          objekte[objektAnzahl++]=new stoerung(mainRef,visuRef,seite);
    	break;
        case 15:
      	  objekte[objektAnzahl++]=new camAlarm(mainRef,visuRef);
      	break;
        case 16:
        	objekte[objektAnzahl++]=new ServiceEdit(mainRef,visuRef);
      	break;
        }

	}


}

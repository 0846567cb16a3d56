/*
 * Models one page of the canvas as a fixed array of up to MAX_OBJS_PER_PAGE elements, with slots 0
 * to objektAnzahl-1 in use, plus a name, a background colour and background image settings.
 * addObjekt appends a new element picked by a type code, or shows an error dialog when the page is
 * full. Flaeche and StatusDialog read and change these fields directly rather than through
 * methods.
 */
package dorsaNia;

import java.awt.Image;

import tools.ErrorDialog;

import dorsaNia.objekte.ServiceEdit;
import dorsaNia.objekte.anzeige;
import dorsaNia.objekte.camAlarm;
import dorsaNia.objekte.dimmScha;
import dorsaNia.objekte.dimmer;
import dorsaNia.objekte.jalousie;
import dorsaNia.objekte.jumper;
import dorsaNia.objekte.kamera;
import dorsaNia.objekte.lampe;
import dorsaNia.objekte.objekt;
import dorsaNia.objekte.schalter;
import dorsaNia.objekte.stoerung;
import dorsaNia.objekte.taster;
import dorsaNia.objekte.tempAnz;
import dorsaNia.objekte.tempScha;
import dorsaNia.objekte.text;
import dorsaNia.objekte.text2;

class Seite
{
	/**
	 * StatusDialog also reads this limit to report how full a page is.
	 */
	public static final int MAX_OBJS_PER_PAGE = 200;
	//creates an array with MAX_OBJS_PER_PAGE objects
	objekt[] objekt = new objekt[MAX_OBJS_PER_PAGE];
	//counts the actual objects on the page
	int objektAnzahl = 0;
	String name = new String();
	/**
	 * Packed RGB value; Flaeche.paint passes it to new Color(int) to fill the page area.
	 */
	int color = 15132390;
	//reference to the main window
	DorsaNia mainRef;
	Image bgImage = null;
	String bgImageString = null;
	/**
	 * Flaeche.paint draws the image top-left for 0, centred for 1, stretched for 2 and tiled for
	 * 3.
	 */
	int bgImageTyp = 0;


	/**
	 *  Constructor for the Seite object
	 */
	public Seite(int seitenNummer, DorsaNia mainRef)
	{
		this.mainRef = mainRef;
		// Flaeche.addSeite raises the number until "Seite n" matches no existing page name.
		name = "Seite " + seitenNummer;
	}


	public void addObjekt(int typ)
	{
		// Checking before the switch keeps objektAnzahl++ inside the array bounds, so the 201st
		// add on a page is refused rather than thrown.
		if (objektAnzahl >= MAX_OBJS_PER_PAGE)
		{
			ErrorDialog ed = new ErrorDialog(mainRef,
				"Maximale Anzahl von Elementen pro Seite (" + MAX_OBJS_PER_PAGE + ") erreicht. Es kann kein weiteres Element auf dieser Seite mehr angelegt werden.",
				"Zuviele Elemente pro Seite",
				700);
			ed.show();
			return;
		}
		// Type 12 creates the jumper that Flaeche recognises by getObjektTyp() == 12. Type 0 and
		// unknown types add nothing. Image indexes do not follow the type order.
		switch (typ)
		{
			case 0:
				break;
			case 1:
				objekt[objektAnzahl++] = new schalter(mainRef, mainRef.img[0]);
				break;
			case 2:
				objekt[objektAnzahl++] = new lampe(mainRef, mainRef.img[1]);
				break;
			case 3:
				objekt[objektAnzahl++] = new dimmer(mainRef, mainRef.img[7]);
				break;
			case 4:
				objekt[objektAnzahl++] = new jalousie(mainRef, mainRef.img[8]);
				break;
			case 5:
				objekt[objektAnzahl++] = new dimmScha(mainRef, mainRef.img[10]);
				break;
			case 6:
				objekt[objektAnzahl++] = new anzeige(mainRef, mainRef.img[4], mainRef.img[5]);
				break;
			case 7:
				objekt[objektAnzahl++] = new tempAnz(mainRef, mainRef.img[2]);
				break;
			case 8:
				objekt[objektAnzahl++] = new tempScha(mainRef, mainRef.img[3]);
				break;
			case 9:
				objekt[objektAnzahl++] = new text(mainRef);
				break;
			case 10:
				objekt[objektAnzahl++] = new text2(mainRef);
				break;
			case 11:
				objekt[objektAnzahl++] = new kamera(mainRef, mainRef.img[6]);
				break;
			case 12:
				objekt[objektAnzahl++] = new jumper(mainRef, mainRef.img[12]);
				break;
			case 13:
				objekt[objektAnzahl++] = new taster(mainRef, mainRef.img[11]);
				break;
			case 14:
				objekt[objektAnzahl++] = new stoerung(mainRef, mainRef.img[14]);
				break;
			case 15:
				objekt[objektAnzahl++] = new camAlarm(mainRef, mainRef.img[13]);
				break;
			case 16:
				objekt[objektAnzahl++] = new ServiceEdit(mainRef, mainRef.img[15]);
				break;
			default:
				break;
		}
	}
}

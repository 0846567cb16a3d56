/*
 * Draws the day-mode table held in juhr and lets the user paint it with the mouse. Clicks and
 * drags store the index selected in juhr.aktion into the cell under the pointer, and mouse moves
 * show that cell's month and day in juhr.zeit. update draws through an off-screen image and then
 * copies it to the screen. The constructor calls validate on juhr.ground, so the owning juhr must
 * already have created it.
 */
package zenverio.objekte;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Year grid of 12 rows by 31 day columns. Cells are 19 px wide and 30 px tall, rows are 38 px
 * apart, and the grid starts at x=95, y=50. Cell values live in mainRef.tagModus at month*31+day.
 */
class jUhrZF extends Canvas {

  juhr mainRef;

  final int XOFF=10;
  final int XOFF2=95;
  final int YOFF=5;
  final int YOFF2=50;
  boolean zoom=false;

  final String[] monat=new String[12];
  /**
   * Day counts per month, with February at 29; only these cells are drawn. Clicks can still reach
   * columns past a month's end, which are stored but neither drawn nor sent by juhr.saveData.
   */
  final int[] tag=new int[12];

  // definiere Images und Graphics fuer Doublebuffering
  Image dbImage;
  Graphics dbGraphics;

  public jUhrZF(juhr ref){
  	super();

    monat[0]="Januar";
    monat[1]="Februar";
    monat[2]="März";
    monat[3]="April";
    monat[4]="Mai";
    monat[5]="Juni";
    monat[6]="Juli";
    monat[7]="August";
    monat[8]="September";
    monat[9]="Oktober";
    monat[10]="November";
    monat[11]="Dezember";

  	tag[0]=31;
  	tag[1]=29;
  	tag[2]=31;
  	tag[3]=30;
  	tag[4]=31;
  	tag[5]=30;
  	tag[6]=31;
  	tag[7]=31;
  	tag[8]=30;
  	tag[9]=31;
  	tag[10]=30;
  	tag[11]=31;

  	mainRef=ref;

  	setSize(700, 510);

  	// relayout
  	mainRef.ground.validate();

  	setBackground(Color.white);
  }

  public boolean mouseDown(Event evt, int x, int y) {
   if((x>XOFF2)&&(x<(XOFF2+31*19))){

	// Rows repeat every 38 px. The offset check rejects the gap between rows and, because Java's
	// remainder of a negative y is never positive, every point above the grid. Example: x=200,
	// y=130 gives y=80, month 2, column 105/19 = 5 and position 67.
	y-=YOFF2;
	int month=y/((30+8));
	int offset=y%(30+8);
	if((month<12)&&(offset>0)&&(offset<=30)){

		int position=month*31+(x-XOFF2)/19;

		mainRef.tagModus[position]=(byte)mainRef.aktion.getSelectedIndex();
		repaint();
	}

   }
   return true;
  }

  public boolean mouseDrag(Event evt, int x, int y) {
   // Uses the same hit test as mouseDown, so dragging sets each cell passed over.
   if((x>XOFF2)&&(x<(XOFF2+31*19))){

	y-=YOFF2;
	int month=y/((30+8));
	int offset=y%(30+8);
	if((month<12)&&(offset>0)&&(offset<=30)){

		int position=month*31+(x-XOFF2)/19;

		mainRef.tagModus[position]=(byte)mainRef.aktion.getSelectedIndex();
		repaint();
	}

   }
   return true;
  }

  public boolean mouseMove(Event evt, int x, int y) {
   String zeitString;
   if((x>XOFF2)&&(x<(XOFF2+31*19))){

	y-=YOFF2;
	int month=y/((30+8));
	int offset=y%(30+8);
	if((month<12)&&(offset>0)&&(offset<=30)){

		zeitString=monat[month]+" "+(int)(Math.floor((x-XOFF2)/19)+1);

	}else{
        zeitString="";
	}

   }else{
        zeitString="";
   }
    mainRef.zeit.setText(zeitString);
   	return true;
  }

  public void update(Graphics g) {

    // initialisiere Double-Buffering
    if (dbImage == null) {
        // Created once, at the first update, with the current size, which the constructor fixed at
        // 700 by 510.
        dbImage = createImage(this.getSize().width, this.getSize().height);
        dbGraphics = dbImage.getGraphics();
    }

    // Lösche die Komponente
    dbGraphics.setColor(new Color(255,255,255));
    dbGraphics.fillRect(0, 0, getSize().width, getSize().height);

    // Zeichne den Bildschirm-Inhalt mit paint
    // auf den Double-Buffer
    paint(dbGraphics);

    // Zeichne das Bild vom Double-Buffer auf
    // den Bildschirm.
    g.drawImage(dbImage, 0, 0, this);
  }

  public void paint(Graphics g) {

	g.setColor(Color.black);
	for(int i=0; i<=31; i++){
	  // Labels columns 1, 6, 11 and so on up to 31; i=0 gets no label because -1 % 5 is -1. The 32
	  // lines bound the 31 columns.
	  if(((i-1)%5)==0){
		if(i<10)g.drawString("0"+i, XOFF2-15+i*19, YOFF+30);
		else g.drawString(""+i, XOFF2-15+i*19, YOFF+30);
	  }

	  // Zeichne Gitterraster:
	  g.drawLine(XOFF2+i*19, YOFF+35, XOFF2+i*19, YOFF+495);
	}

  	for(int mon=0; mon<12; mon++){
	  g.setColor(Color.black);
	  g.drawString(this.monat[mon], XOFF+12, YOFF+65+mon*38);

	  for(int i=0; i<tag[mon]; i++){
		byte value=mainRef.tagModus[mon*31+i];
		if(!mainRef.nonBinary){
		  value=(value==0)?(byte)0:(byte)1;
		}
		// Values loaded through juhr.parseUhrenDaten can range from 0 to 7. In EIS6 mode, 5 to 7
		// are drawn orange with no text.
		switch(value){
		  case 0:g.setColor(Color.blue);break;
		  case 1:g.setColor(Color.red);break;
		  default:g.setColor(Color.orange);
		}

		g.fillRect(XOFF2+i*19, YOFF2+mon*38, 19, 30);
		g.setColor(Color.black);

		// Texte eintragen:
		if(mainRef.nonBinary){
		  switch(value){
			case 0:break;
			case 1:g.drawString("W", XOFF2+i*19+4, YOFF2+mon*38+19);break;
			case 2:
			case 3:
			case 4:g.drawString(value-1+"", XOFF2+i*19+5, YOFF2+mon*38+19);break;
		  }
		}
	  }
	}
   }
}

/*
 * Draws ten day rows (seven weekdays, then three special days) from the owning wuhr's shared
 * minute array min, and lets the user edit that array with the mouse. In min, 1 and 3 draw red, 0
 * and 2 draw blue, 3 marks a start and 2 marks an end. mouseDown maps a click to a row, a minute
 * and a third of the bar, writes a marker, then calls schalten, which copies the new state forward
 * up to the next marker and repaints. mouseMove shows the time under the pointer in mainRef.zeit.
 * zoom switches between 10-minute cells and 1-minute cells; the owner resizes the canvas when it
 * flips.
 */
package zenverio.objekte;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;

//Implementierung des Zeichenteils fuer die Wochentimer

class wUhrZF extends Canvas {

	wuhr mainRef;

	//xstart, ystart
    final int XOFF = 10;
	final int XOFF2 = 95;
    final int YOFF = 5;
	final int YOFF2 = 50;

    //wir zeigen anfangs den Standardmodus
    boolean zoom = false; 	
	
    /**
     * Row names indexed by row number dab; indices 7 to 9 are the rows past the week.
     */
    final String tag[] = new String[10];

	/**
	 * Konstruktor, der die Referenz auf das Wochenuhr-Objekt erhaelt.
	 * Kreiert die Defaultansicht des Panels
	 */
	public wUhrZF(wuhr mainRef) {

		//Tagesnamen
        tag[0] = "Sonntag";
        tag[1] = "Montag";
        tag[2] = "Dienstag";
        tag[3] = "Mittwoch";
        tag[4] = "Donnerstag";
        tag[5] = "Freitag";
        tag[6] = "Samstag";
        tag[7] = "Sondertag 1";
        tag[8] = "Sondertag 2";
        tag[9] = "Sondertag 3";
		
		this.mainRef = mainRef;
		setSize(700, 440);
		
		// Lets the owner's scroll pane lay out the canvas at its new size.
		this.mainRef.validateGround();

		setBackground(Color.white);
	}
	
    /**************************
      Dispatcher fuer 
      Ereignisse
    **************************/

	public boolean mouseDown(Event e, int x, int y){
		
		if(!zoom){
			// 24*6*4 = 576 px: 144 ten-minute cells, each 4 px wide.
			if(x>XOFF2 && x<XOFF2+24*6*4){
				y = y - YOFF2;	
		
				//deskriptionszeile abziehen
				// Each row is 38 px high: a 30 px bar and an 8 px gap. With y-YOFF2 = 85 you get
				// row 2 and zmres 9. Only zmres 1..30 lies on the bar.
				int dab = y/38;
				
				int zmres = y%38;

				if(dab<10 && zmres>0 && zmres<=38-8){
					// idx-10 is the first minute of the clicked cell: row 1, cell 2 gives
					// 1440+10+20 = 1470, so minute 1460.
					int idx = dab*60*24+10+((x-XOFF2)/4)*10;
					// YOFF2/5 is 10, so bar pixels 1-10 give 1 (start), 11-20 give 2 (clear),
					// 21-30 give 3 (end).
					int dd = (int)Math.ceil(zmres/(double)(YOFF2/5));

					switch(dd){
					case 1: 
						mainRef.min[idx-10]=(byte)3;
						schalten(idx-10,(byte)1);
						break;
					case 2: 
						boolean nichtgef = false;
						if(idx>=10){
							// Takes the first marker inside the ten-minute cell and gives it the
							// previous minute's value; minute 0 takes the last week minute,
							// 7*60*24-1.
							for(int i=idx-10;i<idx && !nichtgef;i++){
								if(mainRef.min[i]==(byte)3 || mainRef.min[i]==(byte)2){
									byte inhalt;
									if(i>0)
										inhalt = mainRef.min[i-1];
									else
										inhalt = mainRef.min[7*60*24-1];
								
									mainRef.min[i]=inhalt;
									schalten(idx-10, inhalt);
									nichtgef = true;
								}
							}	
						}
						break;
					case 3: 
						mainRef.min[idx-10]=(byte)2;
						schalten(idx-10,(byte)0);
						break;	
					}
				}
			}
		}
		else{
			if(x>XOFF2 && x<XOFF2+60*24*4){
				y = y - YOFF2;	
		
				//deskriptionszeile abziehen
				int dab = y/38;
				
				int zmres = y%38;

				if(dab<10 && zmres>0 && zmres<=38-8){
					int idx = dab*60*24+(x-XOFF2)/4;
					int dd = (int)Math.ceil(zmres/(double)(YOFF2/5));

					switch(dd){
					case 1: 
						mainRef.min[idx]=(byte)3;
						schalten(idx,(byte)1);
						break;
					case 2: 
						if(mainRef.min[idx]==(byte)3 || mainRef.min[idx]==(byte)2){
							
							byte inhalt;
							
							if(idx>0)
								inhalt = mainRef.min[idx-1];
							else
								inhalt = mainRef.min[7*60*24-1];
								
							// A marker taken from the previous minute becomes its plain state (2
							// to 0, 3 to 1), so clearing does not copy a marker.
							if(inhalt == 2)
								mainRef.min[idx]=(byte)0;
							else if (inhalt == 3)
								mainRef.min[idx]=(byte)1;
							else
								mainRef.min[idx]=inhalt;
								
							schalten(idx, mainRef.min[idx]);	
						}
						break;
					case 3: 
						mainRef.min[idx]=(byte)2;
						schalten(idx,(byte)0);
						break;	
					}
				}
			}

		}
		

		return true;
	}

	/**************************
      Schaltalgorithmus:
      Arbeitet in 2 Modi: mit und ohne Schaltuhr
	**************************/
	
	public void schalten(int idx, byte inhalt){

		// Writes inhalt into the minutes after idx until a 2 or 3 is met. Week minutes wrap across
		// the whole week, and each special day wraps within itself.
		int ij = idx+1;
		int lhd;
		int lh;
		if(idx < 7*60*24){
			//modus mit woch.-schaltuhr
			if (ij >= 7*60*24)
				ij = 0;
			lh = (7*60*24);
		}
		else{
			//modus ohne wochenschaltuhr
			if (ij%(60*24) == 0)
				ij = idx-60*24+1;
			lh = 60*24;
		}
			// lhd is the start of the block: idx 11000 with lh 1440 gives 10080, and max is 11519.
			lhd = (idx/lh)*lh;
			
		
		// zaehler caps the walk at one block length, so a block without a marker still ends.
		int zaehler  = lh;
		int max=lh+lhd-1;

		//endlosschleife verhindern
		while(zaehler>0 && mainRef.min[ij]!=(byte)3 && mainRef.min[ij]!=(byte)2){
			mainRef.min[ij++] = inhalt;
			if(ij>max)
				ij = lhd;
			zaehler--;
		}
		
		repaint();		
	}

	/**************************
      Zeigt die Zeit unter
      dem Mauszeiger an
    **************************/

	public boolean mouseMove(Event e, int x, int y){
		
		if(!zoom){
			if(x>XOFF2 && x<XOFF2+24*6*4){
				y = y - YOFF2;	
		
				//deskriptionszeile abziehen
				int dab = y/38;
				
				int zmres = y%38;

				if(dab<10 && zmres>0 && zmres<=38-8){
					// Hour is cell/6 and tens of minutes is cell%6: cell 15 shows "2:30".
					mainRef.zeit.setText(tag[dab]+" "+(int)Math.floor(((x-XOFF2)/4/6))+":"+(((x-XOFF2)/4)%6)+"0");
				}
				else{
					mainRef.zeit.setText("");	
				}

			}
			else{
				mainRef.zeit.setText("");	
			}
		}
		else{
			if(x>XOFF2 && x<XOFF2+60*24*4){
				y = y - YOFF2;	
		
				//deskriptionszeile abziehen
				int dab = y/38;
				
				int zmres = y%38;

				if(dab<10 && zmres>0 && zmres<=38-8){
									
					// Minutes below 10 get a leading zero.
					if(((x-XOFF2)/4)%60<10)					
						mainRef.zeit.setText(tag[dab]+" "+(int)Math.floor(((x-XOFF2)/4/60))+":0"+(((x-XOFF2)/4)%60));
					else
						mainRef.zeit.setText(tag[dab]+" "+(int)Math.floor(((x-XOFF2)/4/60))+":"+(((x-XOFF2)/4)%60));
				}
				else{
					mainRef.zeit.setText("");	
				}

			}
			else{
				mainRef.zeit.setText("");	
			}

		}

		return true;
	}

	/**************************
      Zeichenalgorithmen
    **************************/

	Image dbImage;
	Graphics dbGraphics;

    public void update(Graphics g) {

    	// The buffer is made on the first update at the current size and reused after that.
    	if(dbImage==null) {
    		dbImage=createImage(getSize().width, getSize().height);
    		dbGraphics=dbImage.getGraphics();
    	}

    	//collect in memory
    	dbGraphics.setColor(new Color(255, 255, 255));
  		dbGraphics.fillRect(0, 0, getSize().width, getSize().height);
  		// The frame is painted into memory and copied in one drawImage, so the screen gets only
  		// finished frames.
  		paint(dbGraphics);
  		
  		//draw from memory to screen
  		g.drawImage(dbImage, 0, 0, this); 

 	}

	public void paint(Graphics g){
		
		//Standard 24 Stunden Modus
		if(!zoom){
			
			g.setColor(Color.white);
			g.fillRect(XOFF, YOFF, 680, 430);

			g.setColor(Color.black);

			//Raster zeichnen (24 Stunden, stuendlich)
			for(int s=0;s <= 24;s++){
				
				if(s%3==0){
					// Every hour is 24 px (six 4-px cells), and every third hour gets a label.
					if(s<10) g.drawString("0"+s+":00",XOFF2-15+24*s,YOFF2-15);
					else g.drawString(s+":00",XOFF2-15+24*s,YOFF2-15);
				}
				g.drawLine(XOFF2+24*s,YOFF2-5,XOFF2+24*s,430);

			}

	        for(int k=0;k< 10;k++){
	       		g.setColor(Color.black);

				//Tagesbezeichnung
			  	g.drawString(tag[k],XOFF+12,(38*k+YOFF+65));
	       		
		       	//kalender
      		 	for(int i=0;i < 24*6;i++){
   		       		
       				// Colour comes from the last minute of the cell. The loop below adds start and
       				// end marks if any minute in the cell holds a 3 or a 2.
       				int idx = k*60*24+i*10+9;

					if(mainRef.min[idx]!=0 && mainRef.min[idx]!=2)
       					g.setColor(Color.red);
       				else
       					g.setColor(Color.blue);

	       				//boxen auft 10 minuten schalten
   	   					g.fillRect(XOFF2+i*4,YOFF2+k*38,4,30);

						for(int j=idx-9;j<=idx;j++){
							if(mainRef.min[j]==(byte)3){
								g.setColor(Color.black);
								g.fillRect(XOFF2+i*4,YOFF2+k*38+1,4,4);
							}
							if(mainRef.min[j]==(byte)2){
								g.setColor(Color.black);
								g.fillRect(XOFF2+i*4,YOFF2+k*38+25,4,4);
							}
						}

				}

			}
		}
		
		
		//Zoommodus mit Minutenaufloesung
		else{
			g.setColor(Color.black);

			//Raster zeichnen (24 Stunden, 5 Minuten)
			for(int s=0;s <= 24*12;s++){
				if(s%4==0){
					// Each step s is 5 minutes at 20 px, with a label every 20 minutes: s=8 gives
					// "00:40" because (8%12)/2 = 4.
					if((s/12)<10) g.drawString("0"+s/12+":"+(s%12)/2+"0",XOFF2-15+20*s,YOFF2-15);
					else g.drawString(s/12+":"+(s%12)/2+"0",XOFF2-15+20*s,YOFF2-15);
				}
				// Even steps mark 10 minutes with a longer line.
				if(s%2==0)	
					g.drawLine(XOFF2+20*s,YOFF2-10,XOFF2+20*s,430);
				else
					g.drawLine(XOFF2+20*s,YOFF2-5,XOFF2+20*s,430);

			}

			for(int k=0;k< 10;k++){
				g.setColor(Color.black);
				g.drawString(tag[k],XOFF+12,(38*k+YOFF+65));
       		 	for(int i=0;i < 24*60;i++){
   		       		
       				int idx = k*60*24+i;

   		       		// Each minute is 4 px wide, so a row is 5760 px.
   		       		if(mainRef.min[idx]==(byte)1 || mainRef.min[idx]==(byte)3)
      			   		g.setColor(Color.red);
   		       		if(mainRef.min[idx]==(byte)0 || mainRef.min[idx]==(byte)2)
      			   		g.setColor(Color.blue);

			
    	   			g.fillRect(XOFF2+i*4,YOFF2+k*38,4,30);

					//Startpunkt markieren
					if(mainRef.min[idx]==(byte)3){
						g.setColor(Color.black);
						g.fillRect(XOFF2+i*4,YOFF2+k*38+1,4,4);
					}

					//endpunkt markieren
					if(mainRef.min[idx]==(byte)2){
						g.setColor(Color.black);
						g.fillRect(XOFF2+i*4,YOFF2+k*38+25,4,4);
					}
				}
			}
		}
	}
}

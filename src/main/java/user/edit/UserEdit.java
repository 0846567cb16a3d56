/*
 * Provides an AWT window for editing a list of users, one row per user with a name field, a
 * password field and a checkbox per column, where column 0 is the admin flag and each further
 * column a page access flag. The constructor puts ADMIN in front of the page names and builds the
 * grid from the user array. saveFormDataToUserArray copies the grid back into that array, and the
 * menu commands push the array to the DorsaNia object with setUserData or reload it with
 * getUserData. Adding or deleting a user replaces the array with a resized copy and rebuilds the
 * grid. The new-user, delete-user and close dialogs reuse the same ok and cancel buttons, whose
 * label or set action command selects the branch taken in actionPerformed.
 */
package user.edit;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.MalformedURLException;
import java.net.URL;

import tools.ErrorDialog;
import tools.LimitedTextField;
import tools.MyDialog;
import tools.MyTools;
import tools.about;

import user.User;

import dorsaNia.DorsaNia;

public class UserEdit extends Frame implements ActionListener,ItemListener
{
    /**
     * Holder of the user data the editor starts from: it is read with getUserData, written with
     * setUserData, and shown again when this window closes.
     */
    DorsaNia visuRef;
    /**
     * Used only for the help page location and the about dialog.
     */
    Applet mainRef;
    // Frames
    MenuBar menuBar1 = new MenuBar();
    Menu options = new Menu("Optionen");
    Menu help = new Menu("Hilfe");
    ScrollPane bgPane=new ScrollPane();
    Panel ground=new Panel();
    /**
     * The small dialog most recently opened; the create, delete and Abbrechen branches dispose
     * whatever is stored here.
     */
    MyDialog dialog;
    // Texte
    Label saveWarning=new Label("Achtung: Benutzerdaten werden erst fest gespeichert,"
		    + " wenn das Visualisierungsprojekt gespeichert wird!");
    /**
     * Page names with ADMIN in slot 0, so grid column k maps to the admin flag for k 0 and to
     * seite[k-1] otherwise.
     */
    String[] seitenNamen;
    // Buttons
    Button cancel = new Button("Abbrechen");
    /**
     * Shared by all small dialogs; while no action command is set, AWT reports the label as the
     * command, so setting the label picks the branch in actionPerformed.
     */
    Button ok = new Button();
    LimitedTextField usernameTextField,passwordTextField;
    Choice userSelect=new Choice();
    // Benutzerverwaltung
    Label username=new Label("Benutzer");
    Label password=new Label("Passwort");
    Label seitenField[];
    LimitedTextField namenField[],passwordField[];
    /**
     * Indexed [user row][column], with the same column numbering as seitenNamen.
     */
    Checkbox checkboxArray[][];
    /**
     * Replaced, not resized, on add, delete and reload; the grid arrays are rebuilt after each
     * replacement so their lengths match it again.
     */
    User user[];
    // Konstanten
    private final int startX=10,startY=10,spaceX=10,spaceY=10,width=70,height=22;
    private final int totalWidth=width+spaceX,totalHeight=height+spaceY;
    
    
    public UserEdit(DorsaNia visuRef,Applet mainRef,User user[],String[] seitenNamen){
        this.visuRef=visuRef;
        this.user=user;
        this.mainRef=mainRef;
        // One extra slot at the front for the admin column; the passed names fill slots 1 onward.
        this.seitenNamen=new String[seitenNamen.length+1];
	    System.arraycopy(seitenNamen,0,this.seitenNamen,1,seitenNamen.length);
        this.seitenNamen[0]="ADMIN";
        this.setTitle("evbeLor - Benutzerverwaltung");
        this.setSize(800,500);
        MyTools.closeByHandleEvent(this);
        ok.addActionListener(this);
        cancel.addActionListener(this);
        this.setMenuBar(menuBar1);
        menuBar1.add(options);
        menuBar1.add(help);
        options.addActionListener(this);
        options.add("Neuer Benutzer...");
        options.add("Benutzer löschen...");
        options.addSeparator();
        options.add("Übernehmen");
        options.add("Originaldaten anfordern");
        options.addSeparator();
        options.add("Übernehmen & Schliessen");
        help.addActionListener(this);
        help.add("Hilfe");
        help.addSeparator();
        help.add("Über...");
        this.setLayout(new BorderLayout());
        this.add(saveWarning,BorderLayout.NORTH);
            saveWarning.setAlignment(Label.CENTER);
            saveWarning.setFont(new Font("ARIAL",Font.BOLD,14));
            saveWarning.setBackground(SystemColor.menu);
            saveWarning.setForeground(new Color(200,0,0));
        this.add(bgPane,BorderLayout.CENTER);
            bgPane.add(ground);
            ground.setLayout(null);
            ground.setBackground(SystemColor.menu);
                buildInterface(ground,this.seitenNamen);
            bgPane.setSize(800,600);
            bgPane.setScrollPosition(0,0);
            bgPane.validate();
    }
    
    /**
     * Recreates all grid arrays from the current user array and adds fresh components with
     * absolute bounds; callers that rebuild clear ground first, since this method only adds.
     */
    public void buildInterface(Panel ground,String[] seitenNamen){
        seitenField=new Label[seitenNamen.length];
        namenField=new LimitedTextField[user.length];
        passwordField=new LimitedTextField[user.length];
        checkboxArray=new Checkbox[user.length][seitenNamen.length];
        
        ground.add(username);
            username.setAlignment(Label.CENTER);
            username.setBounds(startX,startY,width,height);
        ground.add(password);
            password.setAlignment(Label.CENTER);
            password.setBounds(startX+totalWidth,startY,width,height);
            
        for(int i=0;i<seitenNamen.length;i++){
            seitenField[i]=new Label(seitenNamen[i]);
		    seitenField[i].setAlignment(Label.CENTER);
		    ground.add(seitenField[i]);
		    // Header columns start after the name and password columns: column i sits at 10 +
		    // (i+2)*80, so ADMIN is at 170 and the first page at 250.
		    seitenField[i].setBounds(startX+(i+2)*totalWidth,startY,width,height);
		    // Widens ground to the right edge of the last header plus 20; with three columns that
		    // is 10+320+70+20 = 420. The height set here lasts only until a user row sets it.
		    ground.setSize(startX+(i+2)*totalWidth+width+2*spaceX,height);
        }

		for(int j=0;j<user.length;j++){
		    namenField[j]=new LimitedTextField(user[j].name,15);
		    ground.add(namenField[j]);
			// Row j sits one pitch below the header at y = 10 + (j+1)*32, so the first user row is
			// at 42.
			namenField[j].setBounds(startX,startY+(j+1)*totalHeight,width,height);
			
			// The limits 15 and 8 match the name and password widths of the User byte record.
			passwordField[j]=new LimitedTextField(user[j].password,8);
			ground.add(passwordField[j]);
			passwordField[j].setBounds(startX+totalWidth,startY+(j+1)*totalHeight,width,height);

		    for(int k=0;k<seitenNamen.length;k++){
		        // Only the admin checkbox gets the item listener, so only toggling admin re-runs
		        // checkAdmin.
		        if(k==0){
		            checkboxArray[j][k]=new Checkbox("",MyTools.getBoolean(user[j].admin));
		            checkboxArray[j][k].addItemListener(this);
		        }
		        else checkboxArray[j][k]=new Checkbox("",MyTools.getBoolean(user[j].seite[k-1]));
			    ground.add(checkboxArray[j][k]);
				// Checkboxes are 22 by 22 and placed near the middle of their 70 wide header: for
				// k 0 the x is 170+35-5 = 200.
				checkboxArray[j][k].setBounds(startX+(k+2)*totalWidth+width/2-5,
		                  startY+(j+1)*totalHeight,height,height);
				// Ground height ends just below the last row: with one user it is 10+32+32-2 = 72.
				ground.setSize(ground.getSize().width,startY+(j+1)*totalHeight+totalHeight-2);
			}
		}
        checkAdmin();
        ground.validate();
    }
    

    /**
     * Hides the page checkboxes of every admin row and shows them for every other row; hidden
     * boxes keep their state, and saveFormDataToUserArray still writes it into seite.
     */
    public void checkAdmin(){
        for(int i=0;i<user.length;i++){
            if(checkboxArray[i][0].getState()==true){
                for(int j=1;j<seitenNamen.length;j++){
                    checkboxArray[i][j].setVisible(false);
                }
            }
            else{
                for(int j=1;j<seitenNamen.length;j++){
                    checkboxArray[i][j].setVisible(true);
                }
            }
        }
    }
    public void itemStateChanged(ItemEvent ie){
        checkAdmin();
    }
    
    /**
     * All or nothing: one blank name or password, even one of only spaces, cancels the whole save.
     * The stored text is not trimmed. Returns whether the form was taken over.
     */
    public boolean saveFormDataToUserArray(){
        boolean saveData=true;
        // überprüfung der namen und passwort-eingabe:
        for(int i=0;i<user.length;i++){
            if(namenField[i].getText().trim().equals("")||passwordField[i].getText().trim().equals("")){
                saveData=false;
            }
        }
        if(saveData==true){
            for(int i=0;i<user.length;i++){
                user[i].name=namenField[i].getText();
			    user[i].password=passwordField[i].getText();
			    // Flags are stored as byte 1 or 0; column j writes seite[j-1], so column 1 fills
			    // page slot 0.
			    if(checkboxArray[i][0].getState()==true) user[i].admin=1;
			    else user[i].admin=0;
			    for(int j=1;j<checkboxArray[i].length;j++){
                    if(checkboxArray[i][j].getState()==true){
					    user[i].seite[j-1]=1;
					}
					else user[i].seite[j-1]=0;
			    }
            }
        }
        else{
            new ErrorDialog(this,"Mindestens eine Benutzer- oder Passwort-Eingabe ist leer",
                                "Fehler beim Speichern",400).show();
        }
        return(saveData);
    }
    
    public void actionPerformed(ActionEvent ae){
        // neuer Benutzer
        if(ae.getActionCommand().equals("Neuer Benutzer...")){
            // Takes the grid edits into user and passes the array to visuRef before the dialog
            // opens, so the rebuild after creation starts from them; a refused save leaves user as
            // it was.
            saveFormDataToUserArray();
            visuRef.setUserData(user);
            dialog=new MyDialog(this,"Neuer Benutzer...");
                Panel layoutPane=new Panel(),underPane=new Panel();
                ok.setLabel("Benutzer erstellen");
                cancel.setLabel("Abbrechen");
                usernameTextField=new LimitedTextField("",15);
                passwordTextField=new LimitedTextField("",8);
                Label usernameLabel=new Label("Benutzername: ");
                Label passwordLabel=new Label("Passwort: ");
                // Adding the insets makes the content area 220 by 125 whatever border the platform
                // draws.
                dialog.setSize(220+dialog.getInsets().left+dialog.getInsets().right,125+dialog.getInsets().top+dialog.getInsets().bottom);
                dialog.setLocation(MyTools.getCenteredPosition(this,dialog));
                dialog.setLayout(new BorderLayout());
                    dialog.add(layoutPane,BorderLayout.CENTER);
                        layoutPane.setLayout(new GridLayout(2,2));
                        layoutPane.add(usernameLabel);
                        layoutPane.add(usernameTextField);
                    	layoutPane.add(passwordLabel);
                    	layoutPane.add(passwordTextField);
                    dialog.add(underPane,BorderLayout.SOUTH);
                    underPane.add(ok);
                    underPane.add(cancel);
            dialog.show();
        }
        // benutzer löschen
        else if(ae.getActionCommand().equals("Benutzer löschen...")){
            saveFormDataToUserArray();
            dialog=new MyDialog(this,"Benutzer löschen...");
                Panel layoutPane=new Panel(),underPane=new Panel();
                ok.setLabel("Benutzer löschen");
                cancel.setLabel("Abbrechen");
                // NameContainer
                Label label=new Label("Benutzer: ");
                dialog.setSize(220+dialog.getInsets().left+dialog.getInsets().right,100+dialog.getInsets().top+dialog.getInsets().bottom);
                // Centres on this frame: for an 800 wide frame at x 0 and a 220 wide dialog
                // without insets, x is (800-220)/2 = 290.
                dialog.setLocation(getLocation().x+(getSize().width-dialog.getSize().width)/2,
                                    getLocation().y+(getSize().height-dialog.getSize().height)/2);
                dialog.setLayout(new BorderLayout());
                    dialog.add(layoutPane,BorderLayout.CENTER);
                        layoutPane.setLayout(new GridLayout(1,2));
                        layoutPane.add(label);
                            // Refilled from user in array order, so the selected index equals the
                            // array index the delete branch removes.
                            userSelect.removeAll();
                            layoutPane.add(userSelect);
                                for(int i=0;i<user.length;i++){
                                    userSelect.add(user[i].name);
                                }
                    dialog.add(underPane,BorderLayout.SOUTH);
                    underPane.add(ok);
                    underPane.add(cancel);
            dialog.show();
        }
        // übernehmen
        else if(ae.getActionCommand().equals("Übernehmen")){
            saveFormDataToUserArray();
            // Runs even when the save was refused, then passing the array unchanged.
            visuRef.setUserData(user);
            }
        // orginaldaten anfordern
        else if(ae.getActionCommand().equals("Originaldaten anfordern")){
            // Discards every unsaved grid edit by taking the data from visuRef and rebuilding from
            // it.
            user=visuRef.getUserData();
            ground.removeAll();
            buildInterface(ground,seitenNamen);
        }
        // übernehmen & schliessen
        else if(ae.getActionCommand().equals("Übernehmen & Schliessen")){
            // A refused save keeps the window open with its edits.
            if(saveFormDataToUserArray()){
                visuRef.setUserData(user);
                visuRef.show();
                this.dispose();
            }
        }
        // schliessen
        else if(ae.getActionCommand().equals("Schliessen")){
            // Closes without writing the grid back; reached from the Verwerfen button of the close
            // question.
            visuRef.show();
            this.dispose();
        }
        // hilfe
        else if(ae.getActionCommand().equals("Hilfe")){
            try{
                 // The help page lies at hilfe/index.html below the applet code base and opens in
                 // a browser window named hilfe; a malformed URL only logs to stderr.
                 mainRef.getAppletContext().showDocument(new URL(mainRef.getCodeBase()+"hilfe/index.html"),"hilfe");
                }
                catch(MalformedURLException e){
                    System.err.println("Can't start help window");
                }
        }
        // über
        else if(ae.getActionCommand().equals("Über...")){
            new about(this,about.USER_EDIT,mainRef);
        }
        // benutzer hinzufügen
        else if(ae.getActionCommand().equals("Benutzer erstellen")){
             // Appends the new user at the end with admin 0 and all 50 page flags 0 from the User
             // constructor; the dialog fields are not checked here, so a blank entry is only
             // caught at the next save.
             User[] tempUser=new User[user.length+1];
             System.arraycopy(user,0,tempUser,0,user.length);
                tempUser[tempUser.length-1]=new User(usernameTextField.getText(),passwordTextField.getText());
            user=tempUser;
            ground.removeAll();
            buildInterface(ground,seitenNamen);
            dialog.dispose();
        }
        // benutzer löschen
        else if(ae.getActionCommand().equals("Benutzer löschen")){
            if(user.length>0){
                User tempUserArray[]=new User[user.length-1];
                // Copies around the selected index: with four users and index 1, element 0 is
                // copied first, then the 4-1-1 = 2 elements from index 2 fill slots 1 and 2.
                System.arraycopy(user,0,tempUserArray,0,userSelect.getSelectedIndex());
                System.arraycopy(user,userSelect.getSelectedIndex()+1,tempUserArray,
                	            userSelect.getSelectedIndex(),user.length-userSelect.getSelectedIndex()-1);
                user=tempUserArray;
                ground.removeAll();
                buildInterface(ground,seitenNamen);
            }
            // Disposed in both cases, so the dialog closes even with no user to remove.
            dialog.dispose();
        }
        // abbrechen option von kleine dialoge
        else if(ae.getActionCommand().equals("Abbrechen")){
		    // Closes only the small dialog; the editor window stays open.
		    dialog.dispose();
        }
    }
   
    /**
     * Returns false for window close and key events and true for every other event.
     */
    public boolean handleEvent(Event e) {
        switch ( e.id )	{
            case Event.WINDOW_DESTROY:
		            // Asks before closing; ok and cancel get explicit commands here, so for this
		            // dialog their labels no longer decide the branch.
		            dialog=new MyDialog(this,"Fenster Schliessen");
                    Panel layoutPane=new Panel(),underPane=new Panel();
                    ok.setLabel("Übernehmen");
		      	    ok.setActionCommand("Übernehmen & Schliessen");
                    cancel.setLabel("Verwerfen");
                    cancel.setActionCommand("Schliessen");
                    Label label=new Label("Geänderte Daten übernehmen oder verwerfen?");
                    label.setAlignment(Label.CENTER);
                    dialog.setSize(300+dialog.getInsets().left+dialog.getInsets().right,
                                   100+dialog.getInsets().top+dialog.getInsets().bottom);
                    dialog.setLocation(getLocation().x+(getSize().width-dialog.getSize().width)/2,
                                    getLocation().y+(getSize().height-dialog.getSize().height)/2);
                    dialog.setLayout(new BorderLayout());
                        dialog.add(layoutPane,BorderLayout.CENTER);
                            layoutPane.setLayout(new GridLayout(1,1));
                            layoutPane.add(label);
                        dialog.add(underPane,BorderLayout.SOUTH);
                    		underPane.add(ok);
                            underPane.add(cancel);
                    dialog.show();
                    // The question is answered or dismissed; the shared buttons go back to their labels.
                    ok.setActionCommand(null);
                    cancel.setActionCommand(null);
                    return(false);
            case Event.KEY_PRESS:
            case Event.KEY_ACTION:
                    return(false);
            default:
                return(true);
        }
   }
}

/*
 * An AWT form for editing a hysteresis object record. It has five group-address fields, a "send
 * only changes" checkbox, and three parameter blocks (input, upper threshold, lower threshold).
 * Each block has a type choice plus factor, offset, min, max and constant fields. The constructor
 * fills the choices, registers this object as the key and item listener and, for an existing
 * object, loads every field from data.adresse and data.param. buildInterface lays the components
 * out on a panel, and the check*Type methods switch fields on or off whenever a type choice
 * changes. saveData validates the fields, packs everything into a 237-byte record, writes it to
 * the stream and then clears neu.
 */
package zenverio.objekte;

import zenverio.BMXEdit;
import zenverio.objPaket;
import zenverio.objekt;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedOutputStream;

import tools.ErrorDialog;
import tools.MyTools;

/**
 * This object is its own KeyListener for the five address fields and its own ItemListener for the
 * three type choices. mainRef and the EIS*_TXT texts are used here without being declared, so they
 * come from objekt or its supertypes.
 */
public class Hysterese extends objekt implements KeyListener, ItemListener
  {
  /**
   * Only the Ausgang label, and later the Eingang label, are coloured red by buildInterface.
   */
  Label freigabe = new Label("Freigabe"), ausgang = new Label("Ausgang"), cHOnlyChange = new Label("sende nur \u00c4nderungen");

  Label eingang = new Label("Eingang"), eingangTyp = new Label("EIS-Typ"), eingangFaktor = new Label("Faktor"), eingangOffset = new Label("Offset"), eingangMinValue = new Label("Min. Wert"), eingangMaxValue = new Label("Max. Wert"), eingangKonstante = new Label("Konstante");

  Label upperLimit = new Label("Obere Schwelle"), upperTyp = new Label("EIS-Typ"), upperFaktor = new Label("Faktor"), upperOffset = new Label("Offset"), upperMinValue = new Label("Min. Wert"), upperMaxValue = new Label("Max. Wert"), upperKonstante = new Label("Konstante");
  
  Label lowerLimit = new Label("Untere Schwelle"), lowerTyp = new Label("EIS-Typ"), lowerFaktor = new Label("Faktor"), lowerOffset = new Label("Offset"), lowerMinValue = new Label("Min. Wert"), lowerMaxValue = new Label("Max. Wert"), lowerKonstante = new Label("Konstante");
  //-------------------
  TextField eFreigabe = new TextField(10), eAusgang = new TextField(10);
  /**
   * Stored as byte 28 of the record (param[0]): 1 when checked, 0 otherwise.
   */
  Checkbox eCHOnlyChange = new Checkbox();

  TextField eEingang = new TextField(10);
  /**
   * The selected index, not the item text, is saved as the record byte. Each choice therefore
   * depends on the exact item order built in the constructor.
   */
  Choice eEingangTyp = new Choice();
  TextField eEingangFaktor = new TextField(), eEingangOffset = new TextField(), eEingangMinValue = new TextField(), eEingangMaxValue = new TextField(), eEingangKonstante = new TextField();

  TextField eUpperLimit = new TextField(10);
  Choice eUpperTyp = new Choice();
  TextField eUpperFaktor = new TextField(), eUpperOffset = new TextField(), eUpperMinValue = new TextField(), eUpperMaxValue = new TextField(), eUpperKonstante = new TextField();

  TextField eLowerLimit = new TextField(10);
  Choice eLowerTyp = new Choice();
  TextField eLowerFaktor = new TextField(), eLowerOffset = new TextField(), eLowerMinValue = new TextField(), eLowerMaxValue = new TextField(), eLowerKonstante = new TextField();

  /**
   * Supplies libID and name to saveData. For an existing object it also supplies adresse and param
   * to the constructor.
   */
  objPaket data;
  /**
   * True until the first successful save. It selects the 'h' or 'g' byte and decides whether
   * mainRef.getObjekte() runs after writing.
   */
  boolean neu;
  //-------------------------------------------------------------------------------
  //  internal versions-specific infos
  static final String rcsid = "$Id: Hysterese.java,v 1.8 2004/10/07 10:08:00 dev Exp $";
  //-------------------------------------------------------------------------------
  public void checkInputType()
    {
    // With the item order from the constructor, index 0 is EIS0_TXT and enables only the constant.
    // Indexes 5 and 9 are EIS5_TXT and EIS9_TXT and enable only min and max. Every other index
    // enables factor, offset, min and max.
    int type = eEingangTyp.getSelectedIndex();
    if (type == 0)
      {
      eEingangFaktor.setEnabled(false);
      eEingangOffset.setEnabled(false);
      eEingangMinValue.setEnabled(false);
      eEingangMaxValue.setEnabled(false);
      eEingangKonstante.setEnabled(true);
      }
    else if (type == 5 || type == 9)
      {
      eEingangFaktor.setEnabled(false);
      eEingangOffset.setEnabled(false);
      eEingangMinValue.setEnabled(true);
      eEingangMaxValue.setEnabled(true);
      eEingangKonstante.setEnabled(false);
      }
    else
      {
      eEingangFaktor.setEnabled(true);
      eEingangOffset.setEnabled(true);
      eEingangMinValue.setEnabled(true);
      eEingangMaxValue.setEnabled(true);
      eEingangKonstante.setEnabled(false);
      }

    }
  //-------------------------------------------------------------------------------
  public void checkUpperType()
    {
    // Same index rule as checkInputType, applied to the upper-threshold block. All three methods
    // and the three choices must keep the same item order.
    int type = eUpperTyp.getSelectedIndex();
    if (type == 0)
      {
      eUpperFaktor.setEnabled(false);
      eUpperOffset.setEnabled(false);
      eUpperMinValue.setEnabled(false);
      eUpperMaxValue.setEnabled(false);
      eUpperKonstante.setEnabled(true);

      }
    else if (type == 5 || type == 9)
      {
      eUpperFaktor.setEnabled(false);
      eUpperOffset.setEnabled(false);
      eUpperMinValue.setEnabled(true);
      eUpperMaxValue.setEnabled(true);
      eUpperKonstante.setEnabled(false);

      }
    else
      {
      eUpperFaktor.setEnabled(true);
      eUpperOffset.setEnabled(true);
      eUpperMinValue.setEnabled(true);
      eUpperMaxValue.setEnabled(true);
      eUpperKonstante.setEnabled(false);

      }

    }
  //-------------------------------------------------------------------------------
  public void checkLowerType()
    {
    // Same index rule again, for the lower-threshold block.
    int type = eLowerTyp.getSelectedIndex();
    if (type == 0)
      {
      eLowerFaktor.setEnabled(false);
      eLowerOffset.setEnabled(false);
      eLowerMinValue.setEnabled(false);
      eLowerMaxValue.setEnabled(false);
      eLowerKonstante.setEnabled(true);

      }
    else if (type == 5 || type == 9)
      {
      eLowerFaktor.setEnabled(false);
      eLowerOffset.setEnabled(false);
      eLowerMinValue.setEnabled(true);
      eLowerMaxValue.setEnabled(true);
      eLowerKonstante.setEnabled(false);

      }
    else
      {
      eLowerFaktor.setEnabled(true);
      eLowerOffset.setEnabled(true);
      eLowerMinValue.setEnabled(true);
      eLowerMaxValue.setEnabled(true);
      eLowerKonstante.setEnabled(false);

      }

    }

  //-------------------------------------------------------------------------------
  //  Interface ItemListener
  //-------------------------------------------------------------------------------
  public void itemStateChanged(ItemEvent event)
    {
    // In this class only the three Choice fields register this listener, which is why the cast
    // holds. Each choice then re-runs only the enable rule for its own block.
    Choice source = (Choice) event.getItemSelectable();
    if (source.equals(eEingangTyp))
      {
      checkInputType();
      }
    else if (source.equals(eUpperTyp))
      {
      checkUpperType();
      }
    else if (source.equals(eLowerTyp))
      {
      checkLowerType();
      }
    }
  //-------------------------------------------------------------------------------
  /**
   * create a "Hysterese"-Object, filled from data unless it is new
   */
    public Hysterese(BMXEdit mainRef, objPaket data, boolean neu)
    {
    // mainRef is the inherited field, set here so that saveData can show dialogs over it and can
    // call getObjekte.
    this.mainRef = mainRef;
    this.data = data;
    this.neu = neu;

    // The add order sets the index that is saved. EIS8_TXT comes third, so index 2 stands for it
    // rather than for EIS2_TXT. Inserting or reordering items would shift every stored type byte.
    eEingangTyp.add(EIS0_TXT);
    eEingangTyp.add(EIS1_TXT);

    eEingangTyp.add(EIS8_TXT);
    eEingangTyp.add(EIS2_TXT);
    eEingangTyp.add(EIS6_TXT);
    eEingangTyp.add(EIS5_TXT);
    eEingangTyp.add(EIS10_TXT);
    eEingangTyp.add(EIS3_TXT);
    eEingangTyp.add(EIS4_TXT);
    eEingangTyp.add(EIS9_TXT);
    eEingangTyp.add(EIS11_TXT);
    eEingangTyp.addItemListener(this);

    eUpperTyp.add(EIS0_TXT);
    eUpperTyp.add(EIS1_TXT);
    eUpperTyp.add(EIS8_TXT);
    eUpperTyp.add(EIS2_TXT);
    eUpperTyp.add(EIS6_TXT);
    eUpperTyp.add(EIS5_TXT);
    eUpperTyp.add(EIS10_TXT);
    eUpperTyp.add(EIS3_TXT);
    eUpperTyp.add(EIS4_TXT);
    eUpperTyp.add(EIS9_TXT);
    eUpperTyp.add(EIS11_TXT);
    eUpperTyp.addItemListener(this);
    
    eLowerTyp.add(EIS0_TXT);
    eLowerTyp.add(EIS1_TXT);
    eLowerTyp.add(EIS8_TXT);
    eLowerTyp.add(EIS2_TXT);
    eLowerTyp.add(EIS6_TXT);
    eLowerTyp.add(EIS5_TXT);
    eLowerTyp.add(EIS10_TXT);
    eLowerTyp.add(EIS3_TXT);
    eLowerTyp.add(EIS4_TXT);
    eLowerTyp.add(EIS9_TXT);
    eLowerTyp.add(EIS11_TXT);
    eLowerTyp.addItemListener(this);

    // Only the address fields get the key listener, so the space-to-slash replacement in
    // keyReleased never touches the numeric fields.
    eFreigabe.addKeyListener(this);
    eEingang.addKeyListener(this);
    eAusgang.addKeyListener(this);
    eUpperLimit.addKeyListener(this);
    eLowerLimit.addKeyListener(this);

    // For a new object the fields stay empty here. saveData fills empty numeric fields with
    // defaults when saving.
    if (!this.neu)
      {
      // The adresse slots map as 0 Freigabe, 1 Ausgang, 2 Eingang, 3 upper threshold and 4 lower
      // threshold. saveData writes them in the record order Freigabe, Ausgang, Eingang, upper,
      // lower.
      eFreigabe.setText(this.data.adresse[0]);
      eAusgang.setText(this.data.adresse[1]);
      eEingang.setText(this.data.adresse[2]);
      eUpperLimit.setText(this.data.adresse[3]);
      eLowerLimit.setText(this.data.adresse[4]);

      // param[0] is record byte 28, which saveData sets to 1 only for a checked box.
      if (this.data.param[0] == 1)
        {
        eCHOnlyChange.setState(true);
        }
      else
        {
        eCHOnlyChange.setState(false);
        }

      // Choice.select(int) raises no ItemEvent, so the enable rule must be applied by the explicit
      // call that follows. A stored index outside 0..10 makes select throw
      // IllegalArgumentException.
      eEingangTyp.select(this.data.param[1]);
      checkInputType();
      // param[i] holds record byte i+28, so param[3..6] is paket[31..34]. The four bytes are
      // little-endian. Masking each to 8 bits keeps a sign-extended negative value from setting
      // higher bits. Example: 00 00 80 3F gives 0x3F800000, which is 1.0.
      eEingangFaktor.setText("" + Float.intBitsToFloat(this.data.param[3] & 0x000000ff | ((this.data.param[4] & 0x000000ff) << 8) | ((this.data.param[5] & 0x000000ff) << 16) | ((this.data.param[6] & 0x000000ff) << 24))); // gets float
      // The offset is the next 4-byte float, param[7..10] (record bytes 35..38). Min, max and
      // constant follow in steps of four.
      eEingangOffset.setText("" + Float.intBitsToFloat(this.data.param[7] & 0x000000ff | ((this.data.param[8] & 0x000000ff) << 8) | ((this.data.param[9] & 0x000000ff) << 16) | ((this.data.param[10] & 0x000000ff) << 24))); // gets float
      eEingangMinValue.setText("" + Float.intBitsToFloat(this.data.param[11] & 0x000000ff | ((this.data.param[12] & 0x000000ff) << 8) | ((this.data.param[13] & 0x000000ff) << 16) | ((this.data.param[14] & 0x000000ff) << 24))); // gets float
      eEingangMaxValue.setText("" + Float.intBitsToFloat(this.data.param[15] & 0x000000ff | ((this.data.param[16] & 0x000000ff) << 8) | ((this.data.param[17] & 0x000000ff) << 16) | ((this.data.param[18] & 0x000000ff) << 24))); // gets float
      // The constant, param[19..22] (record bytes 47..50), is the last input float and ends just
      // before the upper type byte.
      eEingangKonstante.setText("" + Float.intBitsToFloat(this.data.param[19] & 0x000000ff | ((this.data.param[20] & 0x000000ff) << 8) | ((this.data.param[21] & 0x000000ff) << 16) | ((this.data.param[22] & 0x000000ff) << 24))); // gets float


      // param[23] is the upper type byte (paket[51]). param[24], like param[2], has no field and is
      // never read.
      eUpperTyp.select(this.data.param[23]);
      // Needed for the same reason as after the input select: select does not trigger
      // itemStateChanged.
      checkUpperType();
      // Upper floats occupy param[25..44], which is record bytes 53..72, in the same factor,
      // offset, min, max, constant order as the input block.
      eUpperFaktor.setText("" + Float.intBitsToFloat(this.data.param[25] & 0x000000ff | ((this.data.param[26] & 0x000000ff) << 8) | ((this.data.param[27] & 0x000000ff) << 16) | ((this.data.param[28] & 0x000000ff) << 24))); // gets float
      eUpperOffset.setText("" + Float.intBitsToFloat(this.data.param[29] & 0x000000ff | ((this.data.param[30] & 0x000000ff) << 8) | ((this.data.param[31] & 0x000000ff) << 16) | ((this.data.param[32] & 0x000000ff) << 24))); // gets float
      eUpperMinValue.setText("" + Float.intBitsToFloat(this.data.param[33] & 0x000000ff | ((this.data.param[34] & 0x000000ff) << 8) | ((this.data.param[35] & 0x000000ff) << 16) | ((this.data.param[36] & 0x000000ff) << 24))); // gets float
      eUpperMaxValue.setText("" + Float.intBitsToFloat(this.data.param[37] & 0x000000ff | ((this.data.param[38] & 0x000000ff) << 8) | ((this.data.param[39] & 0x000000ff) << 16) | ((this.data.param[40] & 0x000000ff) << 24))); // gets float
      eUpperKonstante.setText("" + Float.intBitsToFloat(this.data.param[41] & 0x000000ff | ((this.data.param[42] & 0x000000ff) << 8) | ((this.data.param[43] & 0x000000ff) << 16) | ((this.data.param[44] & 0x000000ff) << 24))); // gets float


      // param[45] is the lower type byte (paket[73]). Its floats follow at param[47..66].
      eLowerTyp.select(this.data.param[45]);
      checkLowerType();
      eLowerFaktor.setText("" + Float.intBitsToFloat(this.data.param[47] & 0x000000ff | ((this.data.param[48] & 0x000000ff) << 8) | ((this.data.param[49] & 0x000000ff) << 16) | ((this.data.param[50] & 0x000000ff) << 24))); // gets float
      eLowerOffset.setText("" + Float.intBitsToFloat(this.data.param[51] & 0x000000ff | ((this.data.param[52] & 0x000000ff) << 8) | ((this.data.param[53] & 0x000000ff) << 16) | ((this.data.param[54] & 0x000000ff) << 24))); // gets float
      eLowerMinValue.setText("" + Float.intBitsToFloat(this.data.param[55] & 0x000000ff | ((this.data.param[56] & 0x000000ff) << 8) | ((this.data.param[57] & 0x000000ff) << 16) | ((this.data.param[58] & 0x000000ff) << 24))); // gets float
      eLowerMaxValue.setText("" + Float.intBitsToFloat(this.data.param[59] & 0x000000ff | ((this.data.param[60] & 0x000000ff) << 8) | ((this.data.param[61] & 0x000000ff) << 16) | ((this.data.param[62] & 0x000000ff) << 24))); // gets float
      // param[63..66] is record bytes 91..94, the final four bytes of the 67-byte parameter block.
      eLowerKonstante.setText("" + Float.intBitsToFloat(this.data.param[63] & 0x000000ff | ((this.data.param[64] & 0x000000ff) << 8) | ((this.data.param[65] & 0x000000ff) << 16) | ((this.data.param[66] & 0x000000ff) << 24))); // gets float



      }
    }
  //-------------------------------------------------------------------------------
  public void changeAdressType(boolean adrTyp)
    {
    // Each address is converted to bytes with stringToByte, then back to text in the form chosen
    // by adrTyp. The fields are handled in the order Freigabe, Eingang, Ausgang, upper, lower. The
    // first exception is swallowed, so fields before it show the new form and the rest keep their
    // old text.
    try
      {
      eFreigabe.setText(MyTools.getAdresse(MyTools.stringToByte(eFreigabe.getText()), adrTyp));
      eEingang.setText(MyTools.getAdresse(MyTools.stringToByte(eEingang.getText()), adrTyp));
      eAusgang.setText(MyTools.getAdresse(MyTools.stringToByte(eAusgang.getText()), adrTyp));
      eUpperLimit.setText(MyTools.getAdresse(MyTools.stringToByte(eUpperLimit.getText()), adrTyp));
      eLowerLimit.setText(MyTools.getAdresse(MyTools.stringToByte(eLowerLimit.getText()), adrTyp));
      }
    catch (Exception e)
      {
      }
    }
  //-------------------------------------------------------------------------------
  public boolean saveData(BufferedOutputStream out)
    {
    // The checks stop at the first failure, show one dialog and return false without writing
    // anything. Only the Ausgang and Eingang addresses are required; Freigabe and both limits may
    // be empty.
    boolean erfolg = true;
    if (!MyTools.validStringAdresse(eAusgang.getText()))
      {
      new ErrorDialog((Frame) mainRef, "Ungültiges Ausgangsobjekt!", "Error", 470).show();
      erfolg = false;
      }
    else if (!MyTools.validStringAdresse(eEingang.getText()))
      {
      new ErrorDialog((Frame) mainRef, "Ungültiges Eingangsobjekt!", "Error", 470).show();
      erfolg = false;
      }
    else if ((MyTools.validStringAdresse(eEingang.getText()) && eEingangTyp.getSelectedIndex() == 0) || (MyTools.validStringAdresse(eLowerLimit.getText()) && eLowerTyp.getSelectedIndex() == 0) || (MyTools.validStringAdresse(eUpperLimit.getText()) && eUpperTyp.getSelectedIndex() == 0))
      {
      // Reached when an address is valid but its type index is still 0. Eingang is already known
      // to be valid at this point, so an input type of 0 always fails. An empty upper or lower
      // address with type 0 passes only if validStringAdresse rejects the empty text.
      new ErrorDialog((Frame) mainRef, "Objekt ohne EIS-Typ definiert!", "Error", 470).show();
      erfolg = false;
      }
    else
      {
      try
        {
        // building string for sending
        int  laenge = 237;  //Header + oData
        // The record is 237 bytes. The last address slot ends at 209 + 12 = 221, so bytes 221..236
        // stay zero.
        byte paket[] = new byte[laenge];
        int  itmp;
        // Zero-filling first means every byte not set below is 0. This covers the unused type
        // bytes 30, 52 and 74, byte 96, and the slot of any empty address.
        MyTools.fill(paket, (byte) 0x00);

        paket[0] = (byte) 0xED;
        if (neu)
          {
          // The only difference between the first save and later ones. The constructor's neu flag
          // and the clearing of neu after a save choose between 'h' and 'g'.
          paket[2] = 'h'; // new object
          }
        else
          {
          paket[2] = 'g'; // existing object
          }

        paket[4] = (byte) 0xE9;

        for (int idx = 0; idx < 4; idx++)
          {
          // data.libID must hold at least 4 bytes; they go to record bytes 6..9.
          paket[idx + 6] = data.libID[idx]; // libID
          }

        // The name starts at byte 10. Up to 16 bytes fit before byte 26, and a longer name would
        // run into the bytes that are set after this loop.
        for (int idx = 0; idx < data.name.length; idx++)
          {
          paket[idx + 10] = data.name[idx]; // name
          }

        // 67 is the size of the block paket[28]..paket[94]. The constructor reads it back as
        // param[0]..param[66].
        paket[26] = 67;
        if (eCHOnlyChange.getState())
          {
          paket[28] = 0x01;
          }
        else
          {
          paket[28] = 0x00;
          }

        // The raw choice index goes into byte 29, which the constructor reads back as param[1].
        paket[29] = (byte) eEingangTyp.getSelectedIndex();

        // Empty fields get a default written back into the field, so the form shows the values
        // that were sent. Factor and max default to 1.0; offset, min and constant default to 0.0.
        if (eEingangFaktor.getText().trim().equals(""))
          {
          eEingangFaktor.setText("1.0");
          }
        // Replacing ',' lets "1,5" parse as 1.5. Non-numeric text makes new Float throw
        // NumberFormatException, which is handled by the catch below, so nothing is written.
        // Disabled fields are still parsed and saved.
        itmp = Float.floatToIntBits(new Float(eEingangFaktor.getText().trim().replace(',', '.'))); //Normalfall
        // Little-endian: the byte cast keeps the low 8 bits of each shift. For 1.0f the bits
        // 0x3F800000 give 00 00 80 3F at bytes 31..34.
        paket[31] = (byte) (itmp >> 0);
        paket[32] = (byte) (itmp >> 8);
        paket[33] = (byte) (itmp >> 16);
        paket[34] = (byte) (itmp >> 24);

        if (eEingangOffset.getText().trim().equals(""))
          {
          eEingangOffset.setText("0.0");
          }
        itmp = Float.floatToIntBits(new Float(eEingangOffset.getText().trim().replace(',', '.')));  //Normalfall
        paket[35] = (byte) (itmp >> 0);
        paket[36] = (byte) (itmp >> 8);
        paket[37] = (byte) (itmp >> 16);
        paket[38] = (byte) (itmp >> 24);

        if (eEingangMinValue.getText().trim().equals(""))
          {
          eEingangMinValue.setText("0.0");
          }
        itmp = Float.floatToIntBits(new Float(eEingangMinValue.getText().trim().replace(',', '.')));  //Normalfall
        paket[39] = (byte) (itmp >> 0);
        paket[40] = (byte) (itmp >> 8);
        paket[41] = (byte) (itmp >> 16);
        paket[42] = (byte) (itmp >> 24);

        if (eEingangMaxValue.getText().trim().equals(""))
          {
          eEingangMaxValue.setText("1.0");
          }
        itmp = Float.floatToIntBits(new Float(eEingangMaxValue.getText().trim().replace(',', '.')));  //Normalfall
        paket[43] = (byte) (itmp >> 0);
        paket[44] = (byte) (itmp >> 8);
        paket[45] = (byte) (itmp >> 16);
        paket[46] = (byte) (itmp >> 24);

        if (eEingangKonstante.getText().trim().equals(""))
          {
          eEingangKonstante.setText("0.0");
          }
        itmp = Float.floatToIntBits(new Float(eEingangKonstante.getText().trim().replace(',', '.')));   //Normalfall
        paket[47] = (byte) (itmp >> 0);
        paket[48] = (byte) (itmp >> 8);
        paket[49] = (byte) (itmp >> 16);
        paket[50] = (byte) (itmp >> 24);

        // The upper type goes into byte 51 (param[23]). Byte 52 stays at the zero from the fill.
        paket[51] = (byte) eUpperTyp.getSelectedIndex();

        if (eUpperFaktor.getText().trim().equals(""))
          {
          eUpperFaktor.setText("1.0");
          }
        itmp = Float.floatToIntBits(new Float(eUpperFaktor.getText().trim().replace(',', '.'))); //Normalfall
        paket[53] = (byte) (itmp >> 0);
        paket[54] = (byte) (itmp >> 8);
        paket[55] = (byte) (itmp >> 16);
        paket[56] = (byte) (itmp >> 24);

        if (eUpperOffset.getText().trim().equals(""))
          {
          eUpperOffset.setText("0.0");
          }
        itmp = Float.floatToIntBits(new Float(eUpperOffset.getText().trim().replace(',', '.')));  //Normalfall
        paket[57] = (byte) (itmp >> 0);
        paket[58] = (byte) (itmp >> 8);
        paket[59] = (byte) (itmp >> 16);
        paket[60] = (byte) (itmp >> 24);

        if (eUpperMinValue.getText().trim().equals(""))
          {
          eUpperMinValue.setText("0.0");
          }
        itmp = Float.floatToIntBits(new Float(eUpperMinValue.getText().trim().replace(',', '.')));  //Normalfall
        paket[61] = (byte) (itmp >> 0);
        paket[62] = (byte) (itmp >> 8);
        paket[63] = (byte) (itmp >> 16);
        paket[64] = (byte) (itmp >> 24);

        if (eUpperMaxValue.getText().trim().equals(""))
          {
          eUpperMaxValue.setText("1.0");
          }
        itmp = Float.floatToIntBits(new Float(eUpperMaxValue.getText().trim().replace(',', '.')));   //Normalfall
        paket[65] = (byte) (itmp >> 0);
        paket[66] = (byte) (itmp >> 8);
        paket[67] = (byte) (itmp >> 16);
        paket[68] = (byte) (itmp >> 24);

        if (eUpperKonstante.getText().trim().equals(""))
          {
          eUpperKonstante.setText("0.0");
          }
        itmp = Float.floatToIntBits(new Float(eUpperKonstante.getText().trim().replace(',', '.')));   //Normalfall
        paket[69] = (byte) (itmp >> 0);
        paket[70] = (byte) (itmp >> 8);
        paket[71] = (byte) (itmp >> 16);
        paket[72] = (byte) (itmp >> 24);

        // The lower type goes into byte 73 (param[45]). Byte 74 stays zero, and the lower floats
        // start at 75.
        paket[73] = (byte) eLowerTyp.getSelectedIndex();

        if (eLowerFaktor.getText().trim().equals(""))
          {
          eLowerFaktor.setText("1.0");
          }
        itmp = Float.floatToIntBits(new Float(eLowerFaktor.getText().trim().replace(',', '.'))); //Normalfall
        paket[75] = (byte) (itmp >> 0);
        paket[76] = (byte) (itmp >> 8);
        paket[77] = (byte) (itmp >> 16);
        paket[78] = (byte) (itmp >> 24);

        if (eLowerOffset.getText().trim().equals(""))
          {
          eLowerOffset.setText("0.0");
          }
        itmp = Float.floatToIntBits(new Float(eLowerOffset.getText().trim().replace(',', '.')));  //Normalfall
        paket[79] = (byte) (itmp >> 0);
        paket[80] = (byte) (itmp >> 8);
        paket[81] = (byte) (itmp >> 16);
        paket[82] = (byte) (itmp >> 24);

        if (eLowerMinValue.getText().trim().equals(""))
          {
          eLowerMinValue.setText("0.0");
          }
        itmp = Float.floatToIntBits(new Float(eLowerMinValue.getText().trim().replace(',', '.')));  //Normalfall
        paket[83] = (byte) (itmp >> 0);
        paket[84] = (byte) (itmp >> 8);
        paket[85] = (byte) (itmp >> 16);
        paket[86] = (byte) (itmp >> 24);

        if (eLowerMaxValue.getText().trim().equals(""))
          {
          eLowerMaxValue.setText("1.0");
          }
        itmp = Float.floatToIntBits(new Float(eLowerMaxValue.getText().trim().replace(',', '.')));   //Normalfall
        paket[87] = (byte) (itmp >> 0);
        paket[88] = (byte) (itmp >> 8);
        paket[89] = (byte) (itmp >> 16);
        paket[90] = (byte) (itmp >> 24);

        if (eLowerKonstante.getText().trim().equals(""))
          {
          eLowerKonstante.setText("0.0");
          }
        itmp = Float.floatToIntBits(new Float(eLowerKonstante.getText().trim().replace(',', '.')));   //Normalfall
        paket[91] = (byte) (itmp >> 0);
        paket[92] = (byte) (itmp >> 8);
        paket[93] = (byte) (itmp >> 16);
        paket[94] = (byte) (itmp >> 24);

        // A fixed byte right after the 67-byte parameter block; byte 96 stays zero.
        paket[95] = (byte) 0x8C;

        // Each address is a 12-byte slot, and the slots start 28 bytes apart: 97, 125, 153, 181,
        // 209. stringToByte must return at least 12 bytes, or arraycopy throws and the catch
        // reports the error. Empty text (not trimmed) leaves the slot zero.
        int pos = 97;
        if (!eFreigabe.getText().equals(""))
          {
          System.arraycopy(MyTools.stringToByte(eFreigabe.getText()), 0, paket, pos, 12);
          }
        pos = 125;
        if (!eAusgang.getText().equals(""))
          {
          System.arraycopy(MyTools.stringToByte(eAusgang.getText()), 0, paket, pos, 12);
          }
        pos = 153;
        if (!eEingang.getText().equals(""))
          {
          System.arraycopy(MyTools.stringToByte(eEingang.getText()), 0, paket, pos, 12);
          }
        pos = 181;
        if (!eUpperLimit.getText().equals(""))
          {
          System.arraycopy(MyTools.stringToByte(eUpperLimit.getText()), 0, paket, pos, 12);
          }
        pos = 209;
        if (!eLowerLimit.getText().equals(""))
          {
          System.arraycopy(MyTools.stringToByte(eLowerLimit.getText()), 0, paket, pos, 12);
          }

        // The whole record is written at once and flushed, so it reaches the stream before
        // getObjekte runs.
        out.write(paket);
        out.flush();

        // refresh ObjectTable
        if (neu)
          {
          // Only the first successful save of a new object calls getObjekte.
          mainRef.getObjekte();
          }
        // Cleared only after a successful write, so later saves send 'g'. If an exception occurs,
        // neu keeps its value.
        neu = false;

        }
      catch (Exception err)
        {
        // Covers parse, copy and write failures alike. Any default values already written into
        // empty fields stay in the form.
        new ErrorDialog((Frame) mainRef, "Adressenangaben nicht korrekt oder Daten konnten nicht gesendet werden!", "Error", 470).show();
        erfolg = false;
        }
      }
    return erfolg;

    }
  //-------------------------------------------------------------------------------
  public void buildInterface(Panel p)
    {
    // A null layout means the setBounds calls below alone decide where each component sits.
    p.setLayout(null);

    p.add(freigabe);
    ausgang.setForeground(Color.red);
    p.add(ausgang);
    p.add(cHOnlyChange);
    p.add(eFreigabe);
    p.add(eAusgang);
    p.add(eCHOnlyChange);

    eingang.setForeground(Color.red);
    p.add(eingang);

    p.add(eingangTyp);
    p.add(eingangFaktor);
    p.add(eingangOffset);
    p.add(eingangMinValue);
    p.add(eingangMaxValue);
    p.add(eingangKonstante);
    p.add(eEingang);
    p.add(eEingangTyp);
    p.add(eEingangFaktor);
    p.add(eEingangOffset);
    p.add(eEingangMinValue);
    p.add(eEingangMaxValue);
    p.add(eEingangKonstante);
    // For a new object the constructor never applied the enable rules, so they are applied here.
    // Enabling does not depend on a component having been added yet, which is why the upper and
    // lower calls can run before their fields are added.
    checkInputType();

    p.add(upperLimit);
    p.add(upperTyp);
    p.add(upperFaktor);
    p.add(upperOffset);
    p.add(upperMinValue);
    p.add(upperMaxValue);
    p.add(upperKonstante);
    checkUpperType();
    p.add(eUpperLimit);
    p.add(eUpperTyp);
    p.add(eUpperFaktor);
    p.add(eUpperOffset);
    p.add(eUpperMinValue);
    p.add(eUpperMaxValue);
    p.add(eUpperKonstante);
    checkLowerType();

    p.add(lowerLimit);
    p.add(lowerTyp);
    p.add(lowerFaktor);
    p.add(lowerOffset);
    p.add(lowerMinValue);
    p.add(lowerMaxValue);
    p.add(lowerKonstante);
    p.add(eLowerLimit);
    p.add(eLowerTyp);
    p.add(eLowerFaktor);
    p.add(eLowerOffset);
    p.add(eLowerMinValue);
    p.add(eLowerMaxValue);
    p.add(eLowerKonstante);

    // The top row has labels at x=20 and fields at x=130. The checkbox and its label sit on the
    // Ausgang line.
    freigabe.setBounds(20, 30, 100, 22);
    ausgang.setBounds(20, 55, 100, 22);
    cHOnlyChange.setBounds(280, 55, 130, 22);
    eFreigabe.setBounds(130, 30, 130, 22);
    eAusgang.setBounds(130, 55, 130, 22);
    eCHOnlyChange.setBounds(420, 55, 130, 22);

    // The input block has labels at l + 20 = 130 and fields at l2 + 130 = 260. Its rows start at y
    // = 30 + 55 = 85 and step by 25. Below it, the lower block (x 20/130) and the upper block (x
    // 280/390) share rows from y = 275.
    int l = 110;
    int l2 = 130;
    int rInputOffset = 30;
    eingang.setBounds(l + 20, rInputOffset + 55, 100, 22);  //Eingang
    eingangTyp.setBounds(l + 20, rInputOffset + 80, 100, 22);
    eingangFaktor.setBounds(l + 20, rInputOffset + 105, 100, 22);
    eingangOffset.setBounds(l + 20, rInputOffset + 130, 100, 22);
    eingangMinValue.setBounds(l + 20, rInputOffset + 155, 100, 22);
    eingangMaxValue.setBounds(l + 20, rInputOffset + 180, 100, 22);
    eingangKonstante.setBounds(l + 20, rInputOffset + 205, 100, 22);

    eEingang.setBounds(l2 + 130, rInputOffset + 55, 130, 22);  //Eingang
    eEingangTyp.setBounds(l2 + 130, rInputOffset + 80, 130, 22);
    eEingangFaktor.setBounds(l2 + 130, rInputOffset + 105, 130, 22);
    eEingangOffset.setBounds(l2 + 130, rInputOffset + 130, 130, 22);
    eEingangMinValue.setBounds(l2 + 130, rInputOffset + 155, 130, 22);
    eEingangMaxValue.setBounds(l2 + 130, rInputOffset + 180, 130, 22);
    eEingangKonstante.setBounds(l2 + 130, rInputOffset + 205, 130, 22);

    upperLimit.setBounds(280, rInputOffset + 245, 100, 22);
    upperTyp.setBounds(280, rInputOffset + 270, 100, 22);
    upperFaktor.setBounds(280, rInputOffset + 295, 100, 22);
    upperOffset.setBounds(280, rInputOffset + 320, 100, 22);
    upperMinValue.setBounds(280, rInputOffset + 345, 100, 22);
    upperMaxValue.setBounds(280, rInputOffset + 370, 100, 22);
    upperKonstante.setBounds(280, rInputOffset + 395, 100, 22);

    eUpperLimit.setBounds(390, rInputOffset + 245, 130, 22);
    eUpperTyp.setBounds(390, rInputOffset + 270, 130, 22);
    eUpperFaktor.setBounds(390, rInputOffset + 295, 130, 22);
    eUpperOffset.setBounds(390, rInputOffset + 320, 130, 22);
    eUpperMinValue.setBounds(390, rInputOffset + 345, 130, 22);
    eUpperMaxValue.setBounds(390, rInputOffset + 370, 130, 22);
    eUpperKonstante.setBounds(390, rInputOffset + 395, 130, 22);

    lowerLimit.setBounds(20, rInputOffset + 245, 100, 22);
    lowerTyp.setBounds(20, rInputOffset + 270, 100, 22);
    lowerFaktor.setBounds(20, rInputOffset + 295, 100, 22);
    lowerOffset.setBounds(20, rInputOffset + 320, 100, 22);
    lowerMinValue.setBounds(20, rInputOffset + 345, 100, 22);
    lowerMaxValue.setBounds(20, rInputOffset + 370, 100, 22);
    lowerKonstante.setBounds(20, rInputOffset + 395, 100, 22);

    eLowerLimit.setBounds(130, rInputOffset + 245, 130, 22);
    eLowerTyp.setBounds(130, rInputOffset + 270, 130, 22);
    eLowerFaktor.setBounds(130, rInputOffset + 295, 130, 22);
    eLowerOffset.setBounds(130, rInputOffset + 320, 130, 22);
    eLowerMinValue.setBounds(130, rInputOffset + 345, 130, 22);
    eLowerMaxValue.setBounds(130, rInputOffset + 370, 130, 22);
    eLowerKonstante.setBounds(130, rInputOffset + 395, 130, 22);

    }

  //-------------------------------------------------------------------------------
  //  Interface KeyListener
  //-------------------------------------------------------------------------------
  public void keyReleased(KeyEvent event)
    {
    // The checks are independent ifs, so the one field that matches the source gets every space
    // turned into '/' after each key release.
    if (event.getSource().equals(eFreigabe))
      {
      replaceChar(" ", "/", eFreigabe);
      }
    if (event.getSource().equals(eEingang))
      {
      replaceChar(" ", "/", eEingang);
      }
    if (event.getSource().equals(eAusgang))
      {
      replaceChar(" ", "/", eAusgang);
      }

    if (event.getSource().equals(eUpperLimit))
      {
      replaceChar(" ", "/", eUpperLimit);
      }
    if (event.getSource().equals(eLowerLimit))
      {
      replaceChar(" ", "/", eLowerLimit);
      }
    }

  /**
   * Empty body required by KeyListener; only keyReleased does work.
   */
  public void keyPressed(KeyEvent event)
    {

    }

  /**
   * Also empty; the replacement runs on release, once the typed character is already in the field.
   */
  public void keyTyped(KeyEvent event)
    {

    }

  //-------------------------------------------------------------------------------
  public void replaceChar(String search, String newStr, TextField field)
    {
    // Only the first character of search and newStr is used, and an empty string for either would
    // throw StringIndexOutOfBoundsException. The caret is saved and restored because setText may
    // move it, and the replacement keeps the length, so the old position stays in range.
    String tmp = field.getText();
    int cPos = field.getCaretPosition();
    field.setText(tmp.replace(search.charAt(0), newStr.charAt(0)));
    field.setCaretPosition(cPos);

    }

  }

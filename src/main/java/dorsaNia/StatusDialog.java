/*
 * Builds a modal dialog that reports how many pages are in use, the element total across all
 * pages, and the element count of a page picked in a Choice. Everything is assembled and shown in
 * the constructor. itemStateChanged refreshes the per-page label whenever the selection changes.
 * The dialog hides on OK, on Enter or Escape typed in the Choice, or on window close.
 */
package dorsaNia;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class StatusDialog extends Dialog implements ActionListener, ItemListener
{
	private DorsaNia visuRef;
	private Panel panelCenter = new Panel();
	private Panel panelSouth = new Panel();
	private Button buttonOK = new Button("OK");
	private Choice choicePage;
	private Label labelActElements = new Label();
	private int[] objectCounts = new int[17];


	/**
	 *  Constructor for the StatusDialog object
	 */
	public StatusDialog(DorsaNia ref, String title)
	{
		super(ref, title, true);
		visuRef = ref;
		setResizable(false);
		setModal(true);
		setLocation(200, 200);
		setLayout(new BorderLayout());
		panelCenter.setLayout(new GridLayout(4, 2));
		panelCenter.add(new Label("Seiten"));
		panelCenter.add(new Label("" + visuRef.zf.seitenAnzahl + " von " + DorsaNia.MAXSEITEN + " verwendet"));
		panelCenter.add(new Label("Elemente insgesamt"));
		int gesamt = 0;
		// Sums objektAnzahl over every used page; for pages holding 3 and 5 elements the label
		// shows 8.
		for (int i = 0; i < visuRef.zf.seitenAnzahl; i++)
		{
			gesamt += visuRef.zf.seite[i].objektAnzahl;
		}
		panelCenter.add(new Label("" + gesamt));
		panelCenter.add(new Label("Elemente auf Seite"));
		choicePage = new Choice();
		for (int i = 0; i < visuRef.zf.seitenAnzahl; i++)
		{
			choicePage.add(visuRef.zf.seite[i].name);
		}
		choicePage.addItemListener(this);
		choicePage.select(visuRef.zf.seiteAktuell);
		// Calling the handler directly with choicePage as source fills the per-page label before
		// the user makes any selection.
		itemStateChanged(new ItemEvent(choicePage, ItemEvent.ITEM_LAST, this, ItemEvent.SELECTED));
		panelCenter.add(choicePage);
		panelCenter.add(new Label(""));
		panelCenter.add(labelActElements);
		add(panelCenter, BorderLayout.CENTER);
		panelSouth.add(buttonOK);
		add(panelSouth, BorderLayout.SOUTH);
		buttonOK.addActionListener(this);
		choicePage.addKeyListener(new KeyAdapter()
			{
				public void keyTyped(KeyEvent e)
				{
					switch (e.getKeyChar())
					{
						// keyTyped delivers characters, and the Enter and Escape key codes equal
						// their typed characters, so these cases match.
						case KeyEvent.VK_ENTER:
						case KeyEvent.VK_ESCAPE:
							hide();
							break;
					}
				}
			});
		addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent evt)
				{
					hide();
				}
			});
		pack();
		// Because the dialog is modal, show blocks here until the dialog is hidden.
		show();
	}


	public void itemStateChanged(ItemEvent e)
	{
		if (e.getSource() == choicePage)
		{
			// The Choice lists pages in array order, so its index addresses the seite array
			// directly.
			int selectedIndex = choicePage.getSelectedIndex();
			labelActElements.setText("" + visuRef.zf.seite[selectedIndex].objektAnzahl + " von " +
				Seite.MAX_OBJS_PER_PAGE + " verwendet");
		}
	}


	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("OK"))
		{
			hide();
		}
	}
}

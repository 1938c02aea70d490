/*
 * Runs a form for setting up a monthly payment schedule: a monthly amount, a bill day, a billable
 * flag and twelve month checkboxes, each with its own amount field. Leaving the monthly amount
 * copies it into every month field, and leaving the bill day normalizes it. On OK, Check_PayAmt
 * validates the checked months and Create_Payments encodes them. insert_payment then sends the
 * result as a query to a server script, and exit_applet opens the exit page. Failures appear in
 * the shared SPErrorMsg dialog, which calls removeError to hide itself.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class SustainPayments extends BApplet
{
	private static final long serialVersionUID = 4573611969221703714L;
	/**
	 * userid, constID, file and key come from page parameters and go into the insert query;
	 * exit_url names the page opened on exit; newline keeps the last encoded schedule.
	 */
	String 	userid, constID, file, exit_url, key, newline;
	/**
	 * Holds the insert URL, and is reassigned by exit_applet to the exit page.
	 */
	URL url;

	double 	payment_amt[];

	//*** The following are all the components for the screen.

	Label e_mess = new Label("", Label.RIGHT);	// error message label

	private Checkbox Billable	= new Checkbox();
	private Checkbox Chk_Accpt1	= new Checkbox();
	private Checkbox Chk_Accpt2	= new Checkbox();
	private Checkbox Chk_Accpt3	= new Checkbox();
	private Checkbox Chk_Accpt4	= new Checkbox();
	private Checkbox Chk_Accpt5	= new Checkbox();
	private Checkbox Chk_Accpt6	= new Checkbox();
	private Checkbox Chk_Accpt7	= new Checkbox();
	private Checkbox Chk_Accpt8	= new Checkbox();
	private Checkbox Chk_Accpt9	= new Checkbox();
	private Checkbox Chk_Accpt10	= new Checkbox();
	private Checkbox Chk_Accpt11	= new Checkbox();
	private Checkbox Chk_Accpt12	= new Checkbox();


	/**
	 * Index 0 to 11 is January to December, parallel to txt_payamt, mons and nummons. init
	 * replaces each slot with a labelled checkbox, and only the array entries are placed on
	 * screen.
	 */
	private Checkbox Chk_Accpt[] = {Chk_Accpt1, Chk_Accpt2, Chk_Accpt3, Chk_Accpt4, Chk_Accpt5, Chk_Accpt6, Chk_Accpt7, Chk_Accpt8, Chk_Accpt9, Chk_Accpt10, Chk_Accpt11, Chk_Accpt12};

	TextField txt_pay	= new TextField(30);
	TextField txt_day	= new TextField(10);

	TextField txt_payamt1	= new TextField("");
	TextField txt_payamt2	= new TextField("");
	TextField txt_payamt3	= new TextField("");
	TextField txt_payamt4	= new TextField("");
	TextField txt_payamt5	= new TextField("");
	TextField txt_payamt6	= new TextField("");
	TextField txt_payamt7	= new TextField("");
	TextField txt_payamt8	= new TextField("");
	TextField txt_payamt9	= new TextField("");
	TextField txt_payamt10	= new TextField("");
	TextField txt_payamt11	= new TextField("");
	TextField txt_payamt12	= new TextField("");

	TextField txt_payamt[] = {txt_payamt1, txt_payamt2, txt_payamt3, txt_payamt4, txt_payamt5, txt_payamt6, txt_payamt7, txt_payamt8, txt_payamt9, txt_payamt10, txt_payamt11, txt_payamt12};

	String mons[] = {"January", "February", "March", "April",
	                 "May", "June", "July", "August", "September",
	                 "October", "November", "December"
	                };

	/**
	 * Two-digit month codes that start each entry built by Create_Payments.
	 */
	String nummons[] = {"01", "02", "03", "04",
	                    "05", "06", "07", "08", "09",
	                    "10", "11", "12"
	                   };

	Button OK = new Button("OK");
	Button Cancel = new Button("Cancel");

	public Frame  theParent;
	Toolkit myTk;
	Dimension		screenSize;
	public int 	Dialog_Height,dleft,dtop,dwidth,dheight;

	/**
	 * One dialog is created in init and reused for every error; show_error retitles it, refills it
	 * and shows it.
	 */
	SPErrorMsg em;
	boolean first_paint = true;

	public String getAppletInfo()
	{
		return "Name: SustainPayments\r\n" +
		       "Author: Acme Donor Tools\r\n" +
		       "Created with Microsoft Visual J++ Version 6.0";
	}


	public void init()
	{

		super.init();
		getFontMetrics( new Font( "Dialog", Font.PLAIN, 10 ) );

		setLayout( null );

		myTk = Toolkit.getDefaultToolkit();
		screenSize = myTk.getScreenSize();

		// The first enclosing Frame, or null when none is found, becomes the error dialog's owner.
		theParent = getParentFrame( this );

		em = new SPErrorMsg( theParent, this );
		em.setResizable(false);

		//***		Read the parameters that were passed in
		userid			= getParameter("user");		//***User ID
		constID			= getParameter("id");		//***Constituent or gift ID
		file			= getParameter("file");		//***Record Type to update
		// The file parameter must be present. Codes 05 and 08 are mapped to record names, and any
		// other value passes through unchanged.
		if (file.equals("05")) file = "GIFTS";
		else if (file.equals("08")) file = "DUES";

		exit_url		= getParameter("xurl");		//URL shown on exit
		key			= getParameter("key");		//Key value

		addPosition( txt_pay, 200, 30, 80, 20 );
		addPosition( txt_day, 145, 55, 30, 20 );

		// The default bill day, the same value the normalizing code in handleEvent falls back to.
		txt_day.setText ("01");

		Billable = new Checkbox("Billable");
		Billable.setState(true);

		addPosition( Billable, 310, 30, 80, 20 );

		addPosition( e_mess, 10, 280, 280, 20 );

		addPosition( OK, 415, 175, 80, 20 );
		addPosition( Cancel, 415, 200, 80, 20 );

		// January and February share the first row at y 110, and the loop puts each later pair 30
		// pixels lower. Row 3 places July and August at y 200, and row 5 places November and
		// December at y 260. Odd-numbered months go in the left column.
		int i = 0;

		Chk_Accpt[i] = new Checkbox(mons[i]);
		Chk_Accpt[i].setState(true);
		addPosition( Chk_Accpt[i], 50, 110, 70, 20 );
		addPosition( txt_payamt[i], 130, 110, 60, 20 );
		i++;

		Chk_Accpt[i] = new Checkbox(mons[i]);
		Chk_Accpt[i].setState(true);
		addPosition( Chk_Accpt[i], 230, 110, 70, 20 );
		addPosition( txt_payamt[i], 310, 110, 60, 20 );
		i++;

		for (int row = 1; row < 6; row++) {

			Chk_Accpt[i] = new Checkbox(mons[i]);
			Chk_Accpt[i].setState(true);
			addPosition( Chk_Accpt[i], 50, 110 + (row * 30), 78, 20 );
			addPosition( txt_payamt[i], 130, 110 + (row * 30), 60, 20 );
			i++;

			Chk_Accpt[i] = new Checkbox(mons[i]);
			Chk_Accpt[i].setState(true);
			addPosition( Chk_Accpt[i], 230, 110 + (row * 30), 75, 20 );
			addPosition( txt_payamt[i], 310, 110 + (row * 30), 60, 20 );
			i++;

		}

		txt_pay.requestFocus();

	}

	public void paint(Graphics g)
	{

		super.paint(g);

		g.setFont(new Font("Dialog", Font.PLAIN, 12));
		g.setColor(Color.blue);
		g.drawString ("Monthly Payment Amount:", 45, 45);
		g.drawString ("Monthly Bill Day:", 45, 70);
		g.drawString ("Months to be Billed:", 45, 95);
		// Only the first paint puts the caret in the monthly amount; a repaint leaves it where the
		// user has it, so that leaving the amount does not copy it over the months' own amounts.
		if (first_paint)
		{
			first_paint = false;
			txt_pay.requestFocus();
		}
	}


	public boolean handleEvent(Event evt)
	{

		// Normalizes the bill day on leaving the field. Blank or too long input becomes "01", one
		// digit gets a leading zero, and anything not in 01 to 31 becomes "01". For example,
		// "7" becomes "07" and "45" becomes "01".
		if ((evt.target == txt_day)&&(evt.id == Event.LOST_FOCUS))
		{
			String val = txt_day.getText();

			// A single digit 1 to 9 is padded; any other single character, such as "x" or "0",
			// becomes "01".
			if ((val.length() == 0) || (val.equals(" ")) || (val.equals("  ")))
			{
				txt_day.setText("01");
			}
			else if (val.length() == 1)
			{
				txt_day.setText("123456789".indexOf(val) >= 0 ? "0"+val : "01");
			}
			else if (val.length() > 2)
				txt_day.setText ("01");
			else if (!(val.equals("01")) && !(val.equals("02")) && !(val.equals("03")) &&
			         !(val.equals("04")) && !(val.equals("05")) && !(val.equals("06")) &&
			         !(val.equals("07")) && !(val.equals("08")) && !(val.equals("09")) &&
			         !(val.equals("10")) && !(val.equals("11")) && !(val.equals("12")) &&
			         !(val.equals("13")) && !(val.equals("14")) && !(val.equals("15")) &&
			         !(val.equals("16")) && !(val.equals("17")) && !(val.equals("18")) &&
			         !(val.equals("19")) && !(val.equals("20")) && !(val.equals("21")) &&
			         !(val.equals("22")) && !(val.equals("23")) && !(val.equals("24")) &&
			         !(val.equals("25")) && !(val.equals("26")) && !(val.equals("27")) &&
			         !(val.equals("28")) && !(val.equals("29")) && !(val.equals("30")) &&
			         !(val.equals("31"))
			        )
				txt_day.setText ("01");

			// Two-character values outside the list, such as "32" or "7 ", were reset to 01 above;
			// focus then moves to OK in every case.
			OK.requestFocus();
		}
		else if ((evt.target == txt_pay)&&(evt.id == Event.LOST_FOCUS))
		{
			// Leaving the monthly amount overwrites all twelve month amounts, so amounts for
			// single months must be edited after the monthly one.
			txt_day.requestFocus ();
			for (int i =0; i<12; i++)
			{
				txt_payamt[i].setText(txt_pay.getText());
			}
		}
		else if (evt.id == Event.KEY_PRESS && (evt.key == Event.ENTER || evt.key == Event.TAB || evt.key == 13) && (evt.target == txt_pay))
		{
			// Event.ENTER is the line feed code, and 13 also accepts a carriage return. Enter or
			// Tab in the monthly amount copies it the same way and jumps straight to OK.
			OK.requestFocus ();
			for (int i =0; i<12; i++)
			{
				txt_payamt[i].setText(txt_pay.getText());
			}
		}

		// Passing every event on lets the base class deliver button presses to action.
		return super.handleEvent(evt);

	}

	public boolean action(Event event, Object object)
	{

		if (event.target instanceof Button)
		{
			// In this event model the argument of a button action is its label, which tells OK
			// from Cancel.
			String label = (String)object;

			if (label.equals("Cancel"))
			{
				exit_applet();
			}
			else if (label.equals("OK"))
			{
				// A validation failure leaves the form open, with the message shown in e_mess.
				if (Check_PayAmt() == false) return true;
				//Take the values, go through each and the ones checked,
				//perform an update.

				newline = Create_Payments ();

				// Success and failure both end by leaving for the exit page; a failed insert has
				// already opened the error dialog.
				if (!(insert_payment (newline)))
				{
					exit_applet();
					return false;
				}

				exit_applet();
				return false;
			}

		}

		return true;
	}

	public void remove_components ()
	{
		remove (OK);
		remove (Cancel);
		for (int i =0; i<12; i++)
		{
			remove(txt_pay);
			remove(Chk_Accpt[i]);
			remove(txt_payamt[i]);
		}
		remove(e_mess);
	}

	public void killme ()
	{
		theParent.requestFocus ();

	}

	public boolean insert_payment (String info)
	{
		String op = "Insert Sustainer Payment Schedule";
		String line = "";

		//Info holds, for each chosen month, the month number, billable flag (Y/N),
		//bill day and amount followed by '~', separated by commas,
		//with '~' representing spaces

		String add = getCodeBase().toString() + "../../scripts/mill/Millinet.dll?SetupSustainer?User=" + userid + "&ID=" + constID + "&Key=" + key + "&File=" + file + "&Info=" + info + "&Mode=INPUT";

		// The encoded schedule goes into the query string as it is, which is why Create_Payments
		// replaced spaces and &, # and % first.
		try {
			url = new URL(add);
		} catch (MalformedURLException e) {
			show_error ("URL Error: "+e, op);
			return false;
		}

		URLConnection con;

		try {
			con = url.openConnection();
		} catch (IOException e) {
			show_error ("Connection Error: "+e, op);
			return false;
		}

		// Without caches, a repeated identical request still reaches the server.
		con.setUseCaches(false);
		BufferedReader result;

		try {
			result = new BufferedReader(new InputStreamReader(con.getInputStream()));
		} catch (IOException e) {
			show_error ("Read Error: "+e, op);
			return false;
		}

		// The whole response is read, and any line beginning with "Error:" ends the insert as a
		// failure; that line is shown in the dialog and printed.
		while (true) {
			try {
				if ((line=result.readLine()) == null) break;
				// The length test guarantees the six characters that substring needs.
				if ((line.length() > 5) && (line.substring(0, 6).equals("Error:")))
				{
					show_error (line, op);
					System.out.println (line);
					result.close();
					return false;
				}
			} catch (IOException e) {
				show_error ("Result Error: "+e, op);
				return false;
			}

		}

		try {
			result.close();
		} catch (IOException e) {
		}

		// True only when the response ended with no error line and no read failure.
		return true;

	}


	/**
	 * Each checked month adds a 17 character entry and a comma. For example, March, billable, day
	 * 05, amount 25 gives "03Y05" plus "25" padded to 11 characters, then "~,", and spaces are
	 * later turned into '~'.
	 */
	public String Create_Payments ()
	{
		// With no month checked the string stays empty, and action still sends it.
		String info = "";

		for (int i=0; i<12; i++)
		{
			if (Chk_Accpt[i].getState())
			{
				info += nummons[i];
				if (Billable.getState())
				{
					info += "Y";
				}
				else
				{
					info += "N";
				}
				// The bill day and billable flag are shared by every month; only the amount
				// differs from entry to entry.
				info += pad_string (txt_day.getText().trim(), 2);
				info += pad_string (txt_payamt[i].getText().trim(), 11)+"~";
				info += ","; //for multiple seperation
			}

		}

		return go_tilde (info);

	}

	/**
	 * Checks only the checked months, in calendar order, and stops at the first problem, putting
	 * its message in e_mess and focus on the offending field. It returns true when no month is
	 * checked.
	 */
	public boolean Check_PayAmt ()
	{
		for (int i=0; i<12; i++)
		{
			// run through and check each of the boxes that has been checked (accepted)
			if (Chk_Accpt[i].getState())
			{
				String temp = txt_day.getText().trim();
				if (temp.equals(""))
				{
					e_mess.setForeground (Color.red);
					e_mess.setText ("The monthly bill day contains an invalid character.");
					txt_day.requestFocus ();
					return false;
				}

				temp = txt_payamt[i].getText().trim();

				if (temp.equals (""))
				{
					e_mess.setForeground (Color.red);
					e_mess.setText ("The payment amount must be entered.");
					txt_payamt[i].requestFocus();
					return false;
				}
				else
				{

					// A leading minus is rejected here, before IsNumeric, which would accept it; a
					// leading plus passes.
					if (temp.charAt(0) == '-')
					{
						e_mess.setForeground (Color.red);
						e_mess.setText ("The payment amount must be positive.");
						txt_payamt[i].requestFocus();
						return false;

					}

					// The empty test above matters, since IsNumeric reads the first character
					// without checking the length.
					if (IsNumeric (temp) == false)
					{
						e_mess.setForeground (Color.red);
						e_mess.setText ("The payment amount contains an invalid character.");
						txt_payamt[i].requestFocus();
						return false;
					}

					// Eleven characters is the width pad_string gives the amount, so a longer
					// value would be cut off; "12345678.905" has 12 characters and is refused.
					if (temp.length() > 11)
					{
						e_mess.setForeground (Color.red);
						e_mess.setText ("The payment amount is larger than 11 digits.");
						txt_payamt[i].requestFocus();
						return false;
					}

					e_mess.setText (" ");
				}

			}
		}
		return true;
	}

	/**
	 * Pads with spaces until the text is longer than size, then cuts it to exactly size
	 * characters, so short values are left-justified and long ones truncated. For example, ("5",
	 * 2) grows to "5  " and returns "5 ", while ("123", 2) returns "12".
	 */
	public String pad_string (String str, int size)
	{

		int i = 0;

		while ((i <= size) && (str.length() <= size))
		{
			str += " ";
			i++;
		}

		return str.substring (0, size);

	}

	// Validation section ********************************************************
	private boolean IsNumeric(String sValue)
	{

		// Accepts an optional sign, then digits, at most one point and more digits. "12.50", ".5"
		// and "12." pass, while "1.2.3" and "+" fail. sValue must not be empty.
		int iStrLen = sValue.length();
		int i = 0;

		if (sValue.charAt( 0 )=='-' || sValue.charAt( 0 )=='+')
		{
			if (iStrLen == 1)
				return false;
			i = 1;
		}

		// A point with no digit, such as "." or "+.", is no number.
		if (sValue.substring( i ).equals("."))
			return false;

		for ( ;i < iStrLen; ++i )
		{
			if ( sValue.charAt( i ) >= '0' && sValue.charAt( i ) <= '9' )
				continue;

			if ( sValue.charAt( i ) == '.')
				break;

			return false;
		}

		// Steps past the point, so that the second loop checks only the fractional digits.
		if (i < iStrLen)
			++i;

		for ( ;i < iStrLen; ++i )
		{
			if ( sValue.charAt( i ) >= '0' && sValue.charAt( i ) <= '9' )
				continue;

			return false;
		}
		return true;
	}


	public Frame getParentFrame( Component element )
	{
		// Walks up the container chain from element and returns the first Frame, or null if there
		// is none.
		Component e = element;

		if ( e instanceof Frame )
			return (Frame)e;

		while( ( e = e.getParent() ) != null )
		{
			if ( e instanceof Frame )
				return (Frame)e;
		}

		return null;

	}

	public String go_tilde (String src)
	{
		String results;
		// Spaces become '~', and &, # and % are swapped for other single characters, because each
		// has a meaning in a URL query: & separates parameters, # starts a fragment and % begins
		// an escape.
		results = src.replace (' ', '~');
		results = results.replace ('&', '\u00fa');
		results = results.replace ('#', '\u00f9');
		results = results.replace ('%', '\u00f8');

		return results;

	}


	/**
	 * Prints the message and shows it in the error dialog, titled desc and centred on the screen.
	 */
	public void show_error (String msg, String desc)
	{
		// Half the dialog's 350 by 184 size is taken off the screen centre; on a 1024 by 768
		// screen the dialog lands at left 337, top 292.
		int top = screenSize.height/2 - 92;
		int left = screenSize.width/2 - 175;

		System.out.println( msg );
		em.setTitle( desc );
		em.setBounds( left, top, 350, 184 );
		// The labels are filled before myshow, so the dialog appears with the new text.
		em.setlabel( msg );
		em.myshow();

	}

	public void removeError()
	{
	    // Hidden, not disposed, so show_error can show the same dialog again.
	    em.setVisible(false);
	}

	public void exit_applet ()
	{
		setVisible(false);

		try {
			// The exit page is resolved against the document base and shown in the frame named
			// data.
			url = new URL(getDocumentBase(), exit_url);
		} catch (MalformedURLException e) {
			System.out.println ("Bad URL: "+url);
		}
		getAppletContext().showDocument(url, "data");
		setVisible(true);
	}
}

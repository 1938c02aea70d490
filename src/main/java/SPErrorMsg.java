/*
 * Shows a non-modal dialog with up to five lines of wrapped message text and an OK button. The
 * owner first calls setlabel to spread the message over the five labels, then myshow to lay out
 * the labels and button at fixed positions and show the dialog. Pressing OK or closing the window
 * calls removeError on the SustainPayments object given at construction. That call hides the
 * dialog, so the same dialog can be shown again for a later message.
 */
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Label;

class SPErrorMsg extends Dialog
{
	private static final long serialVersionUID = 5411295253089119441L;
	/**
	 * Its label "OK" is what action matches to recognise the press.
	 */
	Button Close = new Button( "OK" );
	/**
	 * Receives the removeError callback; it is set once, by the constructor.
	 */
	SustainPayments outerparent;
	/**
	 * The five message lines, filled by setlabel and stacked 15 pixels apart by myshow.
	 */
	Label l1 = new Label();
	Label l2 = new Label();
	Label l3 = new Label();
	Label l4 = new Label();
	Label l5 = new Label();
	
    SPErrorMsg(Frame parent, SustainPayments outer)
    {
    	// The title is replaced by show_error before every showing.
    	super(parent, "Hello", false);	//Dialog(parent, title, modal)
		outerparent = outer;		
		init();
	}
    
	public void init()
	{
		// With no layout manager, the bounds set in addPosition are absolute positions inside the
		// dialog.
		setLayout( null );
	}
	
	public void myshow()
	{
		// Calling this again for a later message re-adds the same components; AWT removes a
		// component already in this container before adding it, so none is added twice.
		addPosition( l1, 10, 30, 300, 15 );
		addPosition( l2, 10, 45, 300, 15 );
		addPosition( l3, 10, 60, 300, 15 );
		addPosition( l4, 10, 75, 300, 15 );
		addPosition( l5, 10, 90, 300, 15 );
		addPosition( Close, 145, 125, 60, 25 );
		super.setVisible(true);
	}
	
	/**
	 * Wraps the text greedily into l1 to l5, measuring with a 10 point Dialog font and keeping
	 * each line under 295 pixels. A message with no space goes whole on line one.
	 */
	public void setlabel( String txt_string )
	{
		
		int spaceindex;
		FontMetrics fm = getFontMetrics( new Font( "Dialog", Font.PLAIN, 10 ) );
		// All five labels are cleared first, so nothing from a previous message is left on a line
		// this one does not reach.
		l1.setText("");
		l2.setText("");
		l3.setText("");
		l4.setText("");
		l5.setText("");
		
		spaceindex = txt_string.indexOf( ' ');
		
		if ( spaceindex == -1 )
		{
			l1.setText( txt_string );
			return;
		}
		
		// For "Read Error: timeout", line starts as "Read" and rest as "Error: timeout"; the loop
		// then appends "Error:" and then "timeout" while each still fits.
		String line = txt_string.substring( 0, spaceindex );
		
		String rest = txt_string.substring( spaceindex + 1 );
		
		// rest == everything but the first word
		
			
		while ( !(rest.equals("")) ){
			
			spaceindex = rest.indexOf( ' ');
			
			if ( spaceindex == -1 )
			{
				// The last word is appended only if it fits; otherwise it stays in rest for the
				// next label.
				if ((fm.stringWidth(line + " " + rest) < 295))
				{
					line = line + " " + rest;
					rest = "";
				}
				break;
			}
			
			if ((fm.stringWidth(line + " " + rest.substring( 0, spaceindex )) < 295))
			{
				line = line + " " + rest.substring( 0, spaceindex );
			}
			else
			{
				break;
			}
			
			rest = rest.substring( spaceindex + 1 );
		}
		
		l1.setText( line );
		
		// Each following block repeats the same step for the next label and returns as soon as
		// rest is empty.
		if ( rest.equals("") ) return;
		
		// rest holds the text left over for the next line
		
		spaceindex = rest.indexOf( ' ');
		
		// No space left means rest is a single word too wide to have joined the previous line. On
		// lines two and three it is cut character by character at the width limit, and the
		// remainder passes to the next label.
		if ( spaceindex == -1 )
		{
			line = "";
			
			while ( !(rest.equals("")) && (fm.stringWidth(line + rest.substring( 0, 1 )) < 295)){
			
				line = line + rest.substring( 0, 1 );
			
				if ( (rest.length()) > 1)
					rest = rest.substring( 1 );
				else
					rest = "";
			
			}	
			
		}
		else
		{
			line = rest.substring( 0, spaceindex );
			
			if ((rest = rest.substring( spaceindex + 1 )) != null)
			{
				
				while ( !(rest.equals("")) ){
				
					spaceindex = rest.indexOf( ' ');
					
					if ( spaceindex == -1 )
					{
						if ((fm.stringWidth(line + " " + rest) < 295))
						{
							line = line + " " + rest;
							rest = "";
						}	
						break;
					}
					
					if ((fm.stringWidth(line + " " + rest.substring( 0, spaceindex )) < 295))
					{
						line = line + " " + rest.substring( 0, spaceindex );
					}
					else
					{
						break;
					}
					
					rest = rest.substring( spaceindex + 1 );
				}
			}
		}
		
		l2.setText( line );

		if ( rest.equals("") ) return;
		
		spaceindex = rest.indexOf( ' ');
		
		if ( spaceindex == -1 )
		{
			line = "";
			
			while ( !(rest.equals("")) && (fm.stringWidth(line + rest.substring( 0, 1 )) < 295)){
			
				line = line + rest.substring( 0, 1 );
			
				if ( (rest.length()) > 1)
					rest = rest.substring( 1 );
				else
					rest = "";
			
			}		
		}
		else
		{
			line = rest.substring( 0, spaceindex );
			
			if ((rest = rest.substring( spaceindex + 1 )) != null)
			{
				
				while ( !(rest.equals("")) ){
				
					spaceindex = rest.indexOf( ' ');

					if ( spaceindex == -1 )
					{
						if ((fm.stringWidth(line + " " + rest) < 295))
						{
							line = line + " " + rest;
							rest = "";
						}
						
						break;
					}
					
					if ((fm.stringWidth(line + " " + rest.substring( 0, spaceindex )) < 295))
					{
						line = line + " " + rest.substring( 0, spaceindex );
					}
					else
					{
						break;
					}
					
					rest = rest.substring( spaceindex + 1 );
				}
			}
		}
		
		l3.setText( line );
		
		if ( rest.equals("") ) return;
		
		spaceindex = rest.indexOf( ' ');
		
		if ( spaceindex == -1 )
		{
			// Lines four and five place a lone remaining word whole, however wide it is.
			line = rest;
			rest = "";
		}
		else
		{
			line = rest.substring( 0, spaceindex );
			
			if ((rest = rest.substring( spaceindex + 1 )) != null)
			{
				
				while ( !(rest.equals("")) ){
				
					spaceindex = rest.indexOf( ' ');

					if ( spaceindex == -1 )
					{
						if ((fm.stringWidth(line + " " + rest) < 295))
						{
							line = line + " " + rest;
							rest = "";
						}
						break;
					}
					
					if ((fm.stringWidth(line + " " + rest.substring( 0, spaceindex )) < 295))
					{
						line = line + " " + rest.substring( 0, spaceindex );
					}
					else
					{
						break;
					}
					
					rest = rest.substring( spaceindex + 1 );
				}
			}			
		}
		
		l4.setText( line );
		
		if ( rest.equals("") ) return;
		
		spaceindex = rest.indexOf( ' ');
		
		if ( spaceindex == -1 )
		{
			line = rest;
		}
		else
		{
			line = rest.substring( 0, spaceindex );
			
			if ((rest = rest.substring( spaceindex + 1 )) != null)
			{
				
				while ( !(rest.equals("")) ){
				
					spaceindex = rest.indexOf( ' ');

					if ( spaceindex == -1 )
					{
						if ((fm.stringWidth(line + " " + rest) < 295))
						{
							line = line + " " + rest;
						}
						break;
					}
					
					if ((fm.stringWidth(line + " " + rest.substring( 0, spaceindex )) < 295))
					{
						line = line + " " + rest.substring( 0, spaceindex );
					}
					else
					{
						break;
					}
					
					rest = rest.substring( spaceindex + 1 );
				}
			}			
		}
		
		// Words that do not fit on the fifth line are not shown.
		l5.setText( line );
		
		return;
		
	}
	
	/**
	 * Places the component at x, y with size w, h on the dialog's null layout.
	 */
	private void addPosition ( Component comp, int x, int y, int w, int h ) {
        // The component stays hidden while it is added and sized, and is shown only once its
        // bounds are set.
        comp.setVisible(false);
        add( comp );
        comp.setBounds( x, y, w, h );
        comp.setVisible(true);
	}
	
	public boolean action(Event event, Object object)
	{
		// The dialog holds one button, so this matches the Close button by its label.
		if ( (event.target instanceof Button) && object.equals( "OK" ))
		{
			outerparent.removeError();
		}
		
		// Every action is reported as handled, so none is passed further up.
		return true;
		
	}
	
	public boolean handleEvent( Event e ){
	
        // Closing the window hides the dialog the same way the OK button does; every other event
        // goes on, so that action still gets the OK button.
        if ( e.id == Event.WINDOW_DESTROY ) {
			outerparent.removeError();
			
            return true;
        }
        return super.handleEvent( e );
	
	}
}

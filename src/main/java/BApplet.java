import java.applet.Applet;
import java.awt.Component;

/**
 * Base applet of the form: places each component at a fixed position and size on the applet's
 * null layout.
 */
public class BApplet extends Applet
{
	private static final long serialVersionUID = 1L;

	public void addPosition ( Component comp, int x, int y, int w, int h )
	{
		// Hidden while it is added and placed, so it appears only at its final bounds.
		comp.setVisible(false);
		add( comp );
		comp.setBounds( x, y, w, h );
		comp.setVisible(true);
	}
}

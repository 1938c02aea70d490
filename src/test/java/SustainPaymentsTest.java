/*
 * Each test starts a local HTTP server on a free port, builds the applet through open, drives it
 * by setting field text and feeding AWT 1.0 events straight to action or handleEvent, then checks
 * the form, the recorded requests and the showDocument calls. The reply, requests and shown fields
 * are shared between the server thread, the host proxy and the tests. tearDown disposes both
 * windows, so a test that calls open again must first dispose the ones it replaces.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Rectangle;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Runs SustainPayments as a host does: page parameters and a code base two folders below the root
 * of an in-test HTTP server that records each request, the applet in a Frame, and the old-style
 * events the form gets.
 */
public class SustainPaymentsTest
{
	HttpServer server;
	/**
	 * A synchronized Vector, because the server's handler thread adds to it while the test thread
	 * reads it.
	 */
	List<String> requests = new Vector<String>();
	/**
	 * The body that every request gets back; a test sets it before pressing OK to choose the
	 * server's answer.
	 */
	String reply = "";
	/**
	 * Holds each showDocument call as "url target".
	 */
	List<String> shown = new Vector<String>();
	String root;
	Frame frame;
	SustainPayments applet;

	@Before
	public void setUp() throws Exception
	{
		// Port 0 lets the system pick a free port, which root then reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		applet = open("05");
	}

	@After
	public void tearDown()
	{
		applet.em.dispose();
		frame.dispose();
		server.stop(0);
	}

	SustainPayments open(String file) throws Exception
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("user", "jdoe");
		params.put("id", "C42");
		params.put("file", file);
		params.put("xurl", "../../");
		params.put("key", "K7");
		// The code base sits two folders below root, so the xurl parameter "../../" leads back to
		// the server root.
		URL base = new URL(root + "applets/sustain/");
		// One proxy serves as both AppletStub and AppletContext: getAppletContext returns the
		// proxy itself, so showDocument lands in shown, and any other method that returns boolean
		// answers true.
		Object host = Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] {AppletStub.class, AppletContext.class}, (proxy, method, args) -> {
				switch (method.getName())
				{
					case "getParameter": return params.get(args[0]);
					case "getCodeBase": case "getDocumentBase": return base;
					case "getAppletContext": return proxy;
					case "showDocument": shown.add(args[0] + " " + args[1]); return null;
					default: return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
				}
			});
		SustainPayments sp = new SustainPayments();
		sp.setStub((AppletStub)host);
		frame = new Frame();
		frame.add(sp);
		// init runs only after the stub is set, so the applet can read its parameters and code
		// base from the proxy.
		sp.init();
		return sp;
	}

	Checkbox box(String label)
	{
		for (Component c : applet.getComponents())
		{
			if (c instanceof Checkbox && ((Checkbox)c).getLabel().equals(label)) return (Checkbox)c;
		}
		throw new AssertionError("no checkbox " + label);
	}

	void press(Button b)
	{
		// Builds an ACTION_EVENT whose argument is the button's label.
		applet.action(new Event(b, Event.ACTION_EVENT, b.getLabel()), b.getLabel());
	}

	@Test
	public void formOpensWithParametersAndDefaults() throws Exception
	{
		assertEquals("GIFTS", applet.file);
		String months = "";
		for (Component c : applet.getComponents())
		{
			if (c instanceof Checkbox && ((Checkbox)c).getState()) months += ((Checkbox)c).getLabel() + " ";
		}
		// With file "05", Billable and all twelve months start checked.
		assertEquals("Billable January February March April May June July August September October November December ", months);
		assertEquals("01", applet.txt_day.getText());
		// open replaces frame and applet, so the old windows are disposed first.
		applet.em.dispose();
		frame.dispose();
		assertEquals("DUES", (applet = open("08")).file);
	}

	@Test
	public void monthlyAmountIsCopiedOnLeavingOrEnter() throws Exception
	{
		applet.txt_pay.setText("25");
		applet.handleEvent(new Event(applet.txt_pay, Event.LOST_FOCUS, null));
		for (int i = 0; i < 12; i++) assertEquals("25", applet.txt_payamt[i].getText());
		applet.txt_pay.setText("9.95");
		// A KEY_PRESS event for the Enter key copies the amount just as leaving the field does.
		applet.handleEvent(new Event(applet.txt_pay, 0, Event.KEY_PRESS, 0, 0, Event.ENTER, 0));
		for (int i = 0; i < 12; i++) assertEquals("9.95", applet.txt_payamt[i].getText());
		frame.setSize(540, 360);
		frame.setVisible(true);
		// Polls for up to five seconds while the frame shows and focus settles.
		for (int t = 0; t < 50 && !applet.txt_pay.hasFocus(); t++) Thread.sleep(100);
		assertTrue(applet.txt_pay.hasFocus());
		// Focus is requested again on every pass, because one request may be lost while the window
		// is still appearing.
		for (int t = 0; t < 50 && !applet.txt_payamt3.hasFocus(); t++)
		{
			applet.txt_payamt3.requestFocus();
			Thread.sleep(100);
		}
		applet.repaint();
		Thread.sleep(500);
		assertTrue(applet.txt_payamt3.hasFocus());
	}

	@Test
	public void billDayIsNormalizedOnLeaving()
	{
		// Days from 1 to 9 are padded to two digits; 0, 45, 123, empty and non-numeric text all
		// become "01".
		String[][] cases = {{"7", "07"}, {"15", "15"}, {"45", "01"}, {"123", "01"}, {"", "01"}, {"x", "01"}, {"0", "01"}};
		for (String[] c : cases)
		{
			applet.txt_day.setText(c[0]);
			applet.handleEvent(new Event(applet.txt_day, Event.LOST_FOCUS, null));
			assertEquals("day " + c[0], c[1], applet.txt_day.getText());
		}
	}

	@Test
	public void badAmountShowsMessageAndSendsNothing()
	{
		String[][] cases = {{"", "The payment amount must be entered."},
			{"-5", "The payment amount must be positive."},
			{"1a", "The payment amount contains an invalid character."},
			{"123456789012", "The payment amount is larger than 11 digits."}};
		for (String[] c : cases)
		{
			applet.txt_payamt1.setText(c[0]);
			press(applet.OK);
			assertEquals(c[1], applet.e_mess.getText());
			assertEquals(Color.red, applet.e_mess.getForeground());
		}
		// None of the bad amounts sends a request or changes the page.
		assertTrue(requests.isEmpty());
		assertTrue(shown.isEmpty());
	}

	@Test
	public void okSendsScheduleAndShowsExitPage()
	{
		for (String m : applet.mons)
		{
			box(m).setState(m.equals("March") || m.equals("July"));
		}
		box("Billable").setState(false);
		applet.txt_day.setText("05");
		applet.txt_payamt3.setText("25");
		applet.txt_payamt7.setText("7.50");
		press(applet.OK);
		assertEquals("[/applets/sustain/../../scripts/mill/Millinet.dll?SetupSustainer?User=jdoe&ID=C42&Key=K7&File=GIFTS"
			+ "&Info=03N0525~~~~~~~~~~,07N057.50~~~~~~~~,&Mode=INPUT]", requests.toString());
		assertEquals("[" + root + " data]", shown.toString());
	}

	@Test
	public void errorReplyFailsInsertAndStillNavigates()
	{
		// "Error:" on the second line still fails the insert, but the applet sends one request and
		// still leaves for the exit page.
		reply = "Saved\r\nError: no such constituent\r\n";
		applet.txt_pay.setText("25");
		applet.handleEvent(new Event(applet.txt_pay, Event.LOST_FOCUS, null));
		press(applet.OK);
		assertEquals(1, requests.size());
		assertEquals("[" + root + " data]", shown.toString());
		assertTrue(applet.em.isVisible());
		assertEquals("Insert Sustainer Payment Schedule", applet.em.getTitle());
		assertEquals(new Dimension(350, 184), applet.em.getSize());
		assertTrue(applet.em.l1.getText().startsWith("Error: no such"));
		assertEquals(new Rectangle(10, 30, 300, 15), applet.em.l1.getBounds());
		applet.em.handleEvent(new Event(applet.em.Close, Event.ACTION_EVENT, "OK"));
		assertFalse(applet.em.isVisible());
		applet.em.setVisible(true);
		applet.em.handleEvent(new Event(applet.em, Event.WINDOW_DESTROY, null));
		assertFalse(applet.em.isVisible());
		assertFalse(applet.insert_payment(applet.Create_Payments()));
		// The reply's line ending is dropped from the text shown in l1.
		reply = "Error:Refused\r\n";
		assertFalse(applet.insert_payment(applet.Create_Payments()));
		assertEquals("Error:Refused", applet.em.l1.getText());
	}

	@Test
	public void cancelShowsExitPageAndSendsNothing()
	{
		// Cancel goes to the exit page without contacting the server.
		press(applet.Cancel);
		assertEquals("[" + root + " data]", shown.toString());
		assertTrue(requests.isEmpty());
	}
}

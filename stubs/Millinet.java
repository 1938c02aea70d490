// Stand-in for the site that serves SustainPayments and for its Millinet.dll script, which can't be
// had here. Start it from the project's root, after `mvn -B -DskipTests package`, with
// `java stubs/Millinet.java`; it listens on localhost:8765.
//   GET /applets/sustain/<file>                         serves <file> from target/
//   GET /scripts/mill/Millinet.dll?SetupSustainer?...   records the payment schedule
//   GET /                                               the exit page: the rows recorded so far
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class Millinet
{
	static List<String> rows = new ArrayList<String>();

	public static void main(String[] args) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
		server.createContext("/", Millinet::handle);
		server.start();
		System.out.println("Millinet stand-in on http://localhost:8765/");
	}

	static void handle(HttpExchange ex) throws IOException
	{
		URI uri = ex.getRequestURI();
		String path = uri.normalize().getPath();
		String query = uri.getRawQuery();

		if (path.startsWith("/applets/sustain/"))
		{
			Path file = Path.of("target", path.substring("/applets/sustain/".length()));
			if (Files.isRegularFile(file)) answer(ex, 200, Files.readAllBytes(file));
			else answer(ex, 404, "Not found".getBytes(StandardCharsets.UTF_8));
		}
		else if (path.equals("/scripts/mill/Millinet.dll") && query != null && query.startsWith("SetupSustainer?"))
		{
			answer(ex, 200, setupSustainer(query.substring("SetupSustainer?".length())).getBytes(StandardCharsets.UTF_8));
		}
		else if (path.equals("/"))
		{
			answer(ex, 200, lines(rows).getBytes(StandardCharsets.UTF_8));
		}
		else
		{
			answer(ex, 404, "Not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * Checks the whole schedule first and records it only when every entry is good: each entry is
	 * month (01 to 12), billable (Y or N), bill day (01 to 31) and an amount above zero, with '~'
	 * standing for a space. Answers one line a recorded row, or one line "Error: <reason>".
	 */
	static String setupSustainer(String query)
	{
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : query.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0) p.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		for (String name : new String[] {"User", "ID", "Key", "File", "Mode", "Info"})
		{
			if (p.get(name) == null) return "Error: missing parameter " + name + "\r\n";
		}
		if (!p.get("Mode").equals("INPUT")) return "Error: unknown mode " + p.get("Mode") + "\r\n";

		List<String> added = new ArrayList<String>();
		for (String entry : p.get("Info").split(","))
		{
			if (entry.isEmpty()) continue;
			String e = entry.replace('~', ' ');
			if (e.length() < 6) return "Error: malformed entry " + entry + "\r\n";
			String month = e.substring(0, 2), billable = e.substring(2, 3), day = e.substring(3, 5);
			String amount = e.substring(5).trim();
			if (!month.matches("0[1-9]|1[0-2]")) return "Error: bad month in entry " + entry + "\r\n";
			if (!billable.matches("[YN]")) return "Error: bad billable flag in entry " + entry + "\r\n";
			if (!day.matches("0[1-9]|[12][0-9]|3[01]")) return "Error: bad bill day in entry " + entry + "\r\n";
			try
			{
				if (!(Double.parseDouble(amount) > 0)) return "Error: amount not above zero in entry " + entry + "\r\n";
			}
			catch (NumberFormatException x)
			{
				return "Error: bad amount in entry " + entry + "\r\n";
			}
			added.add(p.get("ID") + "\t" + p.get("File") + "\t" + month + "\t" + billable + "\t" + day + "\t" + amount);
		}
		if (added.isEmpty()) return "Error: Info holds no entry\r\n";

		rows.addAll(added);
		String answer = lines(added);
		System.out.print(answer);
		return answer;
	}

	static String lines(List<String> rows)
	{
		String text = "";
		for (String row : rows) text += row + "\r\n";
		return text;
	}

	static void answer(HttpExchange ex, int status, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(status, head ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody())
		{
			if (!head) out.write(body);
		}
	}
}

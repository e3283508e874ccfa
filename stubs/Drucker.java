// Stand-in for the network order printers (stub): listens on 127.0.0.1 and writes every ticket
// it receives to standard output instead of printing it.
// Port 9366: RaspyV1, one serialized Vector<String> per connection.
// Port 9100: Munbyn WiFi, ESC/POS bytes in IBM437 (GS ! 0x11 big, GS ! 0x00 normal, GS V cut).
// Start: java stubs/Drucker.java

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Vector;

public class Drucker {
	private static final Charset CODEPAGE = Charset.forName("IBM437");
	private static PrintStream out;

	public static void main(String[] args) throws Exception {
		out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
		listen(9366);
		listen(9100);
		out.println("Drucker-Stub wartet auf 127.0.0.1:9366 (RaspyV1) und 127.0.0.1:9100 (Munbyn WiFi)");
	}

	private static void listen(int port) throws Exception {
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			while (true) {
				try (Socket s = server.accept()) {
					String ticket = port == 9366 ? readRaspyV1(s.getInputStream()) : readMunbyn(s.getInputStream());
					synchronized (out) {
						out.println("==== Bon an Port " + port + " ====");
						out.println(ticket);
					}
				} catch (Exception e) {
					out.println("Fehler an Port " + port + ": " + e);
				}
			}
		}).start();
	}

	private static String readRaspyV1(InputStream in) throws Exception {
		Vector<?> lines = (Vector<?>) new ObjectInputStream(in).readObject();
		StringBuilder sb = new StringBuilder();
		for (Object l : lines) {
			sb.append(l).append("\n");
		}
		return sb.toString();
	}

	/**
	 * Big text is marked with [GROSS] at the start of each of its lines, a cut with a line of its own.
	 */
	private static String readMunbyn(InputStream in) throws Exception {
		byte[] b = in.readAllBytes();
		StringBuilder sb = new StringBuilder();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		boolean big = false;
		for (int i = 0; i < b.length; i++) {
			if (b[i] == 0x1D && i + 2 < b.length && b[i + 1] == 0x21) {
				append(sb, text, big);
				big = b[i + 2] == 0x11;
				i += 2;
			} else if (b[i] == 0x1D && i + 3 < b.length && b[i + 1] == 0x56) {
				append(sb, text, big);
				sb.append("-------- Schnitt --------\n");
				i += 3;
			} else {
				text.write(b[i]);
			}
		}
		append(sb, text, big);
		return sb.toString();
	}

	private static void append(StringBuilder sb, ByteArrayOutputStream text, boolean big) {
		String t = new String(text.toByteArray(), CODEPAGE);
		text.reset();
		if (big) {
			t = t.replaceAll("(?m)^(?=.)", "[GROSS] ");
		}
		sb.append(t);
	}
}

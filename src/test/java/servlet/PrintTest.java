package servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import data.Data;
import data.Persistent;
import data.Printer;

import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The printers are ServerSockets on 127.0.0.1; the stand-in in stubs/ must not run meanwhile. */
class PrintTest {

	Persistent p;

	@BeforeEach
	void reset() {
		Client.reset();
		p = Data.getP();
	}

	static ServerSocket printer(int port) throws Exception {
		ServerSocket s = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
		s.setSoTimeout(15000);
		return s;
	}

	static void waitUntilEmpty(Vector<?> queue) throws Exception {
		for (int i = 0; i < 50 && !queue.isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertTrue(queue.isEmpty());
	}

	@Test
	void raspyV1() throws Exception {
		Vector<String> ticket = new Vector<>(Arrays.asList("Tisch: 1", "1x Cola"));
		p.printerDrinks.type = Printer.TYPES[0];
		try (ServerSocket printer = printer(9366)) {
			p.queueDrinks.add(ticket);
			p.printerDrinks.paused = false;
			try (Socket s = printer.accept()) {
				assertEquals(ticket, new ObjectInputStream(s.getInputStream()).readObject());
			}
			waitUntilEmpty(p.queueDrinks);

			p.printerDrinks.paused = true;
			p.queueDrinks.add(ticket);
			Thread.sleep(2500);
			assertEquals(1, p.queueDrinks.size());
		}
	}

	@Test
	void munbynWiFi() throws Exception {
		p.printerFood.type = Printer.TYPES[1];
		try (ServerSocket printer = printer(9100)) {
			p.queueFood.add(new Vector<>(Arrays.asList("Tisch: 1", "1x Käsespätzle")));
			p.printerFood.paused = false;
			try (Socket s = printer.accept()) {
				String got = new String(s.getInputStream().readAllBytes(), "IBM437");
				assertEquals("\u001D!\u0011Tisch: 1\n\u001D!\u00001x Käsespätzle\n\u001D!\u0000\n\n\n\n\n\u001DVA\u0010\u001D!\u0000\n\n", got);
			}
			waitUntilEmpty(p.queueFood);
		}
	}
}

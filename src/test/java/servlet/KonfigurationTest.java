/*
 * Tests the admin configuration actions sent to the ko controller: printer settings, product and
 * customer uploads, special tables, the log view, database reset and save, the setTime error text
 * and the database download. Each test starts from Client.reset with the admin "Chef" logged in
 * and already on the configuration view, because the download works only while that view is
 * current. Each test drives the servlets through Client and then checks either the shared
 * Persistent data or the HTML of the page rendered afterwards.
 */
package servlet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static servlet.Client.downloadDB;
import static servlet.Client.ko;
import static servlet.Client.view;

import data.Data;
import data.Persistent;
import data.Tisch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import other.Static;

class KonfigurationTest {

	Client admin;

	@BeforeEach
	void reset() throws Exception {
		Client.reset();
		// The admin flag makes login send the password "geheim", which SessionTest shows grants
		// admin rights.
		admin = Client.login("Chef", true);
		admin.get(view, "view", "konf");
	}

	@Test
	void printers() throws Exception {
		Persistent p = Data.getP();
		// The asserts show the indexes 1 to 3 map to drinks, food and wine: type2 lands on
		// printerFood and type3 on printerWine.
		admin.get(ko, "action", "drucker", "ip1", "127.0.0.1", "ip2", "127.0.0.1", "ip3", "127.0.0.1", "type1", "RaspyV1", "type2", "Munbyn WiFi", "type3", "RaspyV1");
		assertEquals("Munbyn WiFi", p.printerFood.type);
		assertEquals("RaspyV1", p.printerWine.type);
		// Only the drinks printer is unpaused; food stays paused as reset left it.
		admin.get(ko, "action", "switchPrinterDrinks");
		assertFalse(p.printerDrinks.paused);
		assertTrue(p.printerFood.paused);
		p.printerDrinks.paused = true;
		// A one-line ticket in the food queue, so that resetPrinterFood has something to clear.
		p.queueFood.add(new Vector<>(Arrays.asList("x")));
		admin.get(ko, "action", "resetPrinterFood");
		assertTrue(p.queueFood.isEmpty());
		String page = admin.get(ko, "action", "view", "view", "1");
		assertTrue(page.contains("name='ip2' autocomplete='off' value='127.0.0.1'") && page.contains("<option  selected >Munbyn WiFi</option>"));
	}

	@Test
	void productAndCustomerLists() throws Exception {
		// Upload trims each line and drops the blank lines at both ends, while a run of blank
		// lines inside collapses to one empty entry: " Bier#350 ", three blanks, "Cola#250"
		// becomes Bier#350, "", Cola#250. An empty wine field empties that list.
		admin.get(ko, "action", "uploadProdukte", "drinks", "\r\n\r\n Bier#350 \r\n\r\n\r\nCola#250\r\n\r\n", "food", "Schnitzel#700", "wine", "");
		assertEquals(Arrays.asList("Bier#350", "", "Cola#250"), Data.getP().getränke);
		assertEquals(Arrays.asList("Schnitzel#700"), Data.getP().speisen);
		assertTrue(Data.getP().weine.isEmpty());

		// The stored customer list is in plain String order ("" before "- Stammgäste", uppercase
		// before lowercase), while the customer objects leave out the heading and the blank and
		// are ordered ignoring case: anton, Berta, Zoe.
		admin.get(ko, "action", "uploadKunden", "kunden", "Zoe\r\n- Stammgäste\r\nanton\r\n\r\n\r\nBerta");
		assertEquals(Arrays.asList("", "- Stammgäste", "Berta", "Zoe", "anton"), Data.getP().kundenListe);
		assertEquals(Arrays.asList("anton", "Berta", "Zoe"), Data.getP().kunden.stream().map(k -> k.name).collect(Collectors.toList()));
	}

	@Test
	void specialTables() throws Exception {
		// The name is trimmed, and a new special table starts active.
		admin.get(ko, "action", "tischAddTisch", "tischName", " Terrasse ");
		Tisch t = Data.getP().getTischByName("Terrasse", false);
		assertTrue(t.special && t.active);
		// "old=new" renames the existing table; "terrasse" still finds "Terrasse", so the match
		// ignores case.
		admin.get(ko, "action", "tischAddTisch", "tischName", "terrasse=Garten");
		assertEquals("Garten", t.name);
		// Reset removes all special tables, so 101 means the 100 regular tables plus this one; the
		// rename did not add a table.
		assertEquals(101, Data.getP().tische.size());
		// One request per flag; afterwards active is off and the other three flags are on.
		for (String s : new String[] { "Active", "StaysSelected", "AutoAbrechnen", "SpezialdruckLfdNr" }) {
			admin.get(ko, "action", "tischChange" + s, "id", "" + t.id);
		}
		assertTrue(!t.active && t.staysSelected && t.autoAbrechnen && t.spezialdruckLfdNr);
		String page = admin.get(ko, "action", "view", "view", "3");
		assertTrue(page.contains("<tr><td>Garten</td><td><a class='small' href='ko?action=tischChangeActive&id=" + t.id));
		// An inactive special table is not offered to a waiter as a link.
		assertFalse(Client.login("Anna", false).page().contains(">Garten</a>"));
	}

	@Test
	void logResetAndSave() throws Exception {
		Data.get().log("Testeintrag", null, null);
		assertTrue(admin.get(ko, "action", "view", "view", "5").contains("Testeintrag"));

		// The old Persistent is kept to see what resetDB carries over: orders and positions in
		// work are gone, while the product list and printer objects are the same instances and
		// customers remain.
		Persistent old = Data.getP();
		old.kundenListe.add("Huber");
		old.createKundenFromKundenliste();
		OrderTest.order(Data.getP().getTischByName("3", false));
		admin.get(ko, "action", "resetDB");
		Persistent p = Data.getP();
		assertTrue(p.bestellungen.isEmpty() && p.getTischByName("3", false).posInArbeit.size() == 0);
		assertSame(old.getränke, p.getränke);
		assertSame(old.printerDrinks, p.printerDrinks);
		assertNotNull(p.getKundeByName("Huber", false));

		// The directory may not exist yet, and saveDB writes into it. The time check allows one
		// second of slack for file systems with coarse modification times.
		new File(Static.BASEPATH).mkdirs();
		long start = System.currentTimeMillis();
		admin.get(ko, "action", "saveDB");
		assertTrue(new File(Static.BASEPATH + Data.FILENAME).lastModified() >= start - 1000);
	}

	@Test
	void setTimeRejectsNonNumericTime() throws Exception {
		// setTime reports its error through the response writer, so a writer is supplied; a
		// non-numeric time yields the NumberFormatException message followed by the current time.
		StringWriter out = new StringWriter();
		HttpServletResponse response = mock(HttpServletResponse.class);
		when(response.getWriter()).thenReturn(new PrintWriter(out));
		admin.send(ko, response, "action", "setTime", "time", "kein-Zeitstempel");
		assertTrue(out.toString().startsWith("Fehler: For input string: \"kein-Zeitstempel\"\nAktuelle Zeit: "));
	}

	@Test
	void downloadDB() throws Exception {
		new File(Static.BASEPATH).mkdirs();
		// The file is written first so there is something to download, and the configuration page
		// then shows the link to it.
		Data.get().saveToDisk(true);
		assertTrue(admin.page().contains("href='downloadDB'>DB lokal speichern</a>"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		HttpServletResponse response = mock(HttpServletResponse.class);
		// Collects every byte written into a buffer; isReady and setWriteListener only fill in the
		// abstract class.
		when(response.getOutputStream()).thenReturn(new ServletOutputStream() {
			public boolean isReady() {
				return true;
			}

			public void setWriteListener(WriteListener l) {
			}

			public void write(int b) {
				bytes.write(b);
			}
		});
		admin.send(downloadDB, response);
		verify(response).setContentType("application/octet-stream");
		verify(response).setHeader("Content-Disposition", "attachment; filename=world.data");
		assertArrayEquals(Files.readAllBytes(new File(Static.BASEPATH + Data.FILENAME).toPath()), bytes.toByteArray());

		// Switching to the waiter view means the configuration is no longer the current model, so
		// the same admin is refused with a redirect.
		admin.get(view, "view", "kellner");
		HttpServletResponse refused = admin.send(downloadDB, mock(HttpServletResponse.class));
		verify(refused).sendRedirect("app.jsp");
	}
}

/*
 * Tests the statistics and open-position views with orders built through OrderTest.order. The
 * statistics test checks totals per product, the two sort orders, the per-product list and the
 * per-waiter summary. The open-positions test leaves Biers open on the table and puts a Schnitzel
 * on a customer, then settles the table from the op view and prints the customer's bill and the
 * revenue ticket for all customers.
 */
package servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static servlet.Client.abr;
import static servlet.Client.ke;
import static servlet.Client.op;
import static servlet.Client.st;
import static servlet.Client.view;

import data.Data;
import data.Kunde;
import data.Tisch;

import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ViewsTest {

	Tisch tisch;

	@BeforeEach
	void reset() {
		Client.reset();
		tisch = Data.getP().getTischByName("7", false);
	}

	@Test
	void statistik() throws Exception {
		OrderTest.order(tisch);
		OrderTest.order(tisch);
		// get(0) is the newest order, so the second helper order is credited to Bruno.
		Data.getP().bestellungen.get(0).kellner = "Bruno";
		Client c = Client.login("anna", false);
		c.get(ke, "action", "tisch", "tisch", "" + tisch.id);
		c.get(ke, "action", "hinzuGetränk");
		// Index 2 in the drinks list is Apfelsaft, which has no options and goes straight in.
		c.get(ke, "action", "select", "select", "2");
		c.get(ke, "action", "hinzu", "sw", "");
		c.get(ke, "action", "senden");

		String page = c.get(view, "view", "stat");
		assertTrue(page.contains("4x <b>Bier</b> klein &nbsp;<i>kalt </i>") && page.contains("2x <b>Schnitzel</b>"));
		// By default Bier (4) comes before Apfelsaft (1); selectSort 1 puts Apfelsaft first.
		assertTrue(page.indexOf("4x <b>Bier") < page.indexOf("1x <b>Apfelsaft"));
		page = c.get(st, "selectSort", "1");
		assertTrue(page.indexOf("1x <b>Apfelsaft") < page.indexOf("4x <b>Bier"));
		page = c.get(st, "selectStat", "1");
		assertTrue(page.contains("Apfelsaft : 1&nbsp;") && page.contains("Bier : 4&nbsp;") && page.contains("Schnitzel : 2&nbsp;"));
		page = c.get(st, "selectView", "1");
		// Anna's first order and anna's Apfelsaft order are counted together under "anna".
		// Positionen counts pieces: 2 Bier + 1 Schnitzel + 1 Apfelsaft = 4.
		assertTrue(page.contains("<h2>anna</h2>Bestellungen: 2<br>") && page.contains("Positionen: 4<br>"));
		assertTrue(page.contains("<h2>Bruno</h2>Bestellungen: 1<br>"));
	}

	@Test
	void offenePositionen() throws Exception {
		Client waiter = OrderTest.order(tisch);
		Kunde k = Data.getP().getKundeByName("Huber", true);
		// Position 1 is the Schnitzel, which is charged to Huber; both Biers are then left open on
		// the table.
		waiter.get(abr, "action", "abrPlus", "i", "1");
		waiter.get(abr, "action", "anschreibenKunde", "kunde", "" + k.id);
		waiter.get(abr, "action", "abrPlusAlle");
		waiter.get(abr, "action", "offenLassen");

		Client c = Client.login("Berta", false);
		String page = c.get(view, "view", "op");
		assertTrue(page.contains("<a class='red' href='op?action=tisch&tisch=" + tisch.id + "'><b>7</b>"));
		assertTrue(page.contains("<a class='red' href='op?action=kunde&kunde=" + k.id + "'><b>Huber</b>"));

		page = c.get(op, "action", "tisch", "tisch", "" + tisch.id);
		assertTrue(page.contains("<h1>Tisch <i>7</i></h1>") && page.contains("2x <b>Bier</b> klein"));
		// View 2 lists the table's orders, and view 0 returns to the positions before the
		// settlement starts.
		page = c.get(op, "action", "view", "view", "2");
		assertTrue(page.contains("Lfd. Nr.: <b>" + Data.getP().bestellungen.get(0).id));
		c.get(op, "action", "view", "view", "0");
		c.get(op, "action", "abrechnungStarten");
		c.get(abr, "action", "abrPlusAlle");
		c.get(abr, "action", "abrechnen");
		assertEquals(0, tisch.offen.size() + tisch.posInArbeit.size());
		page = c.get(abr, "action", "neu");
		assertTrue(page.contains("Keine offenen Positionen!"));

		// -1 is not a table id; the next request picks the customer instead.
		c.get(op, "action", "tisch", "tisch", "-1");
		page = c.get(op, "action", "kunde", "kunde", "" + k.id);
		assertTrue(page.contains("<h1>Kunde <i>Huber</i></h1>") && page.contains("1x <b>Schnitzel</b>"));
		c.get(op, "action", "kundenDruckenOffenSingle", "id", "" + k.id);
		// The customer's bill goes to the drinks queue, with the position lines starting at index
		// 5 as on order tickets.
		Vector<String> receipt = Data.getP().queueDrinks.lastElement();
		assertEquals("---- Rechnung ----", receipt.get(0));
		assertEquals("Kunde: Huber", receipt.get(1));
		assertTrue(receipt.get(5).startsWith("1x Schnitzel \n"));

		Data.getP().getKundeByName("Leer", true);
		int before = Data.getP().queueDrinks.size();
		// Even with the empty customer "Leer" present, printing revenue for all customers adds
		// exactly one ticket, headed "Beleg".
		c.get(op, "action", "kundenDruckenUmsatzAlle");
		assertEquals(before + 1, Data.getP().queueDrinks.size());
		assertEquals("------ Beleg ------", Data.getP().queueDrinks.lastElement().get(0));
	}
}

/*
 * Tests the waiter flow: choosing a table, building and sending an order, settling, leaving
 * positions open, charging a customer, special-table options and the settlement timeout. The
 * static order helper logs in Anna, orders two cold small Biers and a Schnitzel at a given table,
 * sends them and leaves the session on the settlement page; KonfigurationTest, PersistenceTest and
 * ViewsTest reuse it. Prices come from Client.reset: Bier 350, Cola 250, Apfelsaft 300, Schnitzel
 * 700, Veltliner 300, so one helper order comes to 2·350 + 700 = 1400.
 */
package servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static servlet.Client.abr;
import static servlet.Client.ke;
import static servlet.Client.view;

import data.Bestellung;
import data.Data;
import data.Kunde;
import data.Tisch;

import java.util.Arrays;
import java.util.Vector;

import model.sub.Abrechnung;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import other.Static;

class OrderTest {

	Tisch tisch;

	@BeforeEach
	void reset() {
		Client.reset();
		// Table "7" is one of the regular tables left after reset.
		tisch = Data.getP().getTischByName("7", false);
	}

	/** 2x Bier klein (kalt) and a Schnitzel, sent from table t; the page shows the settlement. */
	static Client order(Tisch t) throws Exception {
		Client c = Client.login("Anna", false);
		// In the drinks list, index 0 is Bier because the "- Bier vom Fass" heading is not offered
		// as a product. Index 1 of Bier's options is klein.
		c.get(ke, "action", "tisch", "tisch", "" + t.id);
		c.get(ke, "action", "hinzuGetränk");
		c.get(ke, "action", "select", "select", "0");
		c.get(ke, "action", "select", "select", "1");
		// The value of sw becomes a note on the position, printed on its own indented line
		// ("kalt").
		c.get(ke, "action", "hinzu", "sw", "kalt");
		// plus on position 0 raises the Bier count from 1 to 2.
		c.get(ke, "action", "plus", "i", "0");
		c.get(ke, "action", "hinzuSpeise");
		c.get(ke, "action", "select", "select", "0");
		c.get(ke, "action", "hinzu", "sw", "");
		c.get(ke, "action", "senden");
		return c;
	}

	@Test
	void takeAndSendOrder() throws Exception {
		Client c = Client.login("Anna", false);
		c.get(ke, "action", "tisch", "tisch", "" + tisch.id);
		String page = c.get(ke, "action", "hinzuGetränk");
		// Lines starting with "- " are headings and are not shown as products.
		assertTrue(page.contains(">Bier</a>") && page.contains(">Cola</a>") && page.contains(">Apfelsaft</a>") && !page.contains("Fass"));
		page = c.get(ke, "action", "select", "select", "0");
		// Bier has options, so the option list comes first and the note field is not shown yet.
		assertTrue(page.contains(">groß</a>") && page.contains(">klein</a>") && !page.contains("name='sw'"));
		c.get(ke, "action", "select", "select", "1");
		c.get(ke, "action", "hinzu", "sw", "kalt");
		c.get(ke, "action", "hinzuGetränk");
		// Index 1 in the drinks list is Cola.
		page = c.get(ke, "action", "select", "select", "1");
		// "_" makes plain Cola a product of its own beside the option Zero
		assertTrue(page.contains(">Zero</a>") && page.contains("name='sw'"));
		c.get(ke, "action", "hinzu", "sw", "");
		c.get(ke, "action", "hinzuSpeise");
		c.get(ke, "action", "select", "select", "0");
		c.get(ke, "action", "hinzu", "sw", "");
		c.get(ke, "action", "hinzuWein");
		c.get(ke, "action", "select", "select", "0");
		// Veltliner is selected twice: first the product, then its single option 1/8.
		c.get(ke, "action", "select", "select", "0");
		c.get(ke, "action", "hinzu", "sw", "");
		c.get(ke, "action", "plus", "i", "0");
		// plus makes it 2 Bier, and minus takes Cola to 0. The zero line is still shown greyed but
		// is left out of the sent order, which holds three positions.
		page = c.get(ke, "action", "minus", "i", "1");
		assertTrue(page.contains("<font class='greyText'>0x <b>Cola</b>"));

		page = c.get(ke, "action", "senden");
		Bestellung b = Data.getP().bestellungen.get(0);
		assertSame(b, c.session().kellner.bestellung);
		assertEquals("Anna", b.kellner);
		assertSame(tisch, b.tisch);
		assertEquals(3, b.positionen.size());
		// 2 Bier at 350 + Schnitzel 700 + Veltliner 300 = 1700.
		assertEquals(2 * 350 + 700 + 300, b.positionen.getSumme());
		assertEquals(b.positionen.getSumme(), tisch.posInArbeit.getSumme());
		assertTrue(page.contains("BestellNr.: " + b.id));

		Vector<String> drinks = Data.getP().queueDrinks.lastElement();
		assertEquals(Arrays.asList("Tisch: 7", "Kellner: Anna", "Lfd. Nr.: " + b.id, ""), Arrays.asList(drinks.get(0), drinks.get(2), drinks.get(3), drinks.get(4)));
		// The Bier line holds name, option and note; seven lines in all means the drinks ticket
		// carries just the one position line after the header.
		assertTrue(drinks.get(5).startsWith("2x Bier klein \n    kalt\n"));
		assertEquals(7, drinks.size());
		assertTrue(Data.getP().queueFood.lastElement().get(5).startsWith("1x Schnitzel \n"));
		assertTrue(Data.getP().queueWine.lastElement().get(5).startsWith("1x Veltliner 1/8 \n"));
	}

	@Test
	void bestellungenListsOrdersNewestFirst() throws Exception {
		Client c = order(tisch);
		order(Data.getP().getTischByName("8", false));
		String page = c.get(view, "view", "best");
		// bestellungen lists the newest order first, so get(1) is the first order and the second
		// one has the next id.
		long first = Data.getP().bestellungen.get(1).id;
		int newer = page.indexOf("Lfd. Nr.: <b>" + (first + 1) + "</b><br />Kellner: <b>Anna</b><br />Tisch: <b>8</b>");
		assertTrue(newer >= 0 && newer < page.indexOf("Lfd. Nr.: <b>" + first + "</b><br />Kellner: <b>Anna</b><br />Tisch: <b>7</b>"));
		assertTrue(page.contains("2x <b>Bier</b> klein &nbsp;<i>kalt </i>"));
	}

	@Test
	void settle() throws Exception {
		Client c = order(tisch);
		// One Bier moves into the settlement, and abrechnen settles it, leaving 350 + 700 in work.
		c.get(abr, "action", "abrPlus", "i", "0");
		c.get(abr, "action", "abrechnen");
		assertEquals(350 + 700, tisch.posInArbeit.getSumme());
		c.get(abr, "action", "abrPlus", "i", "0");
		// The second Bier is selected and left open, so 350 is open and only the Schnitzel stays
		// in work.
		c.get(abr, "action", "offenLassen");
		assertEquals(350, tisch.offen.getSumme());
		// Plus all, minus all, plus all checks that minus all undoes the selection before the
		// final selection is charged.
		c.get(abr, "action", "abrPlusAlle");
		c.get(abr, "action", "abrMinusAlle");
		c.get(abr, "action", "abrPlusAlle");
		c.get(abr, "action", "anschreibenStart");
		// The name is trimmed, and the confirm text on the page shows it in upper case.
		String page = c.get(abr, "action", "anschreibenKundeNeu", "kundeName", " Huber ");
		Kunde huber = Data.getP().getKundeByName("Huber", false);
		assertSame(huber, tisch.letzterKunde);
		assertTrue(page.contains("Letzter Kunde:</h3><a class='' href=\"javascript:if(confirm('Auf Kunde HUBER anschreiben?'))"));
		page = c.get(abr, "action", "anschreibenKunde", "kunde", "" + huber.id);
		// Only the Schnitzel (700) was still in work, so that amount goes onto both the customer's
		// open and total balances.
		assertEquals(700, huber.offen.getSumme());
		assertEquals(700, huber.alle.getSumme());
		assertEquals(0, tisch.posInArbeit.size());
		assertTrue(page.contains("Gut gemacht!") && page.contains("abr?action=neu"));
		// neu leaves the table, so the session no longer has one.
		c.get(abr, "action", "neu");
		assertNull(c.session().kellner.tisch);

		// the Bier left open goes on the existing customer
		c.get(ke, "action", "tisch", "tisch", "" + tisch.id);
		// loadOpen brings the open Bier back into work, and charging it to Huber gives 700 + 350 =
		// 1050.
		c.get(ke, "action", "loadOpen");
		c.get(abr, "action", "abrPlusAlle");
		c.get(abr, "action", "anschreibenKunde", "kunde", "" + huber.id);
		assertEquals(1050, huber.offen.getSumme());
		assertEquals(0, tisch.offen.size() + tisch.posInArbeit.size());
		// A finished settlement is removed from the global list.
		assertFalse(Data.get().abrechnungen.contains(c.session().kellner.abrechnung));
	}

	@Test
	void autoAbrechnenSettlesOnSend() throws Exception {
		Tisch bar = Data.getP().getTischByName("Theke", true);
		bar.special = true;
		// With autoAbrechnen on a special table, sending settles at once: nothing stays open or in
		// work, and the page shows the 1400 total.
		bar.autoAbrechnen = true;
		String page = order(bar).page();
		assertEquals(0, bar.offen.size() + bar.posInArbeit.size());
		assertTrue(page.contains("<h2>Summe: " + Static.centToEuro(1400) + "</h2>") && page.contains("Gut gemacht!"));
	}

	@Test
	void timeoutPutsPositionsBack() throws Exception {
		Client c = order(tisch);
		c.get(abr, "action", "abrPlus", "i", "1");
		Abrechnung a = c.session().kellner.abrechnung;
		// Moving lastUsed back five minutes makes the settlement look idle. The loop waits up to
		// 50 × 100 ms for showTimeout to be set, after which all 1400 is back on the open
		// positions.
		a.lastUsed -= Static.MIN5;
		for (int i = 0; i < 50 && !a.showTimeout; i++) {
			Thread.sleep(100);
		}
		assertTrue(c.page().contains("Timeout"));
		assertEquals(1400, tisch.offen.getSumme());
		assertEquals(0, tisch.posInArbeit.size());
		assertFalse(Data.get().abrechnungen.contains(a));
		// while the timeout is shown only timeoutOK counts
		c.get(abr, "action", "abrechnen");
		assertEquals(1400, tisch.offen.getSumme());
		c.get(abr, "action", "timeoutOK");
		assertNull(c.session().kellner.abrechnung);
	}

	@Test
	void spezialdruckHeadingWithAndWithoutOrder() throws Exception {
		Tisch bar = Data.getP().getTischByName("Bar", true);
		bar.special = true;
		// spezialdruckLfdNr appends the order id to the table name in both the page heading and
		// the first ticket line. Loading the open positions later has no order, so the heading
		// falls back to "Tisch Bar".
		bar.spezialdruckLfdNr = true;
		Client c = order(bar);
		long id = c.session().kellner.bestellung.id;
		assertTrue(c.page().contains("<h1>Bar " + id + "</h1>"));
		assertEquals("Bar " + id, Data.getP().queueDrinks.lastElement().get(0));
		c.get(abr, "action", "abrPlusAlle");
		c.get(abr, "action", "offenLassen");
		c.get(abr, "action", "neu");
		c.get(ke, "action", "tisch", "tisch", "" + bar.id);
		String page = c.get(ke, "action", "loadOpen");
		assertTrue(page.contains("<h1>Tisch <i>Bar</i></h1>"), page);
		assertEquals(1400, bar.posInArbeit.getSumme());
	}
}

/*
 * Unit checks on the data rules without servlets: how Positionen merges, moves and removes
 * positions, how customers are found by name, and how many log entries are kept. Positions are
 * built by pos with a fixed price of 100 and differ only by product name and note.
 */
package servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import data.Data;
import data.Kunde;
import data.Persistent;
import data.Position;
import data.Positionen;
import data.Produkt;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RulesTest {

	@BeforeEach
	void reset() {
		Client.reset();
	}

	/**
	 * The product id has two parts, a group "G" and the name; test d reads the name back from
	 * index 1.
	 */
	static Position pos(String name, String sw) {
		Position x = new Position();
		x.produkt = new Produkt();
		x.produkt.id.add("G");
		x.produkt.id.add(name);
		x.produkt.preis = 100;
		x.sw = sw;
		return x;
	}

	@Test
	void positionen() {
		Positionen a = new Positionen();
		// The same product with the same note merges: 2 + 1 = 3 in one position. The "kalt" Bier
		// stays separate, giving 2 positions.
		a.addPosition(pos("Bier", ""), 2);
		a.addPosition(pos("Bier", ""), 1);
		a.addPosition(pos("Bier", "kalt"), 1);
		assertEquals(2, a.size());
		assertEquals(3, a.get(0).anzahl);

		Positionen b = new Positionen();
		// moveSingle moves one piece: the "kalt" position had 1 and disappears, the plain one goes
		// from 3 to 2. b holds two positions because the notes differ.
		a.moveSingle(1, b);
		assertEquals(1, a.size());
		a.moveSingle(0, b);
		assertEquals(2, a.get(0).anzahl);
		assertEquals(2, b.size());

		Positionen c = new Positionen();
		c.addPosition(pos("Bier", ""), 2);
		// removeAll subtracts counts, 2 − 2 = 0, and the emptied position is dropped.
		a.removeAll(c);
		assertEquals(0, a.size());

		Positionen d = new Positionen();
		for (String n : new String[] { "A", "B", "C" }) {
			d.addPosition(pos(n, ""), 1);
		}
		d.get(0).anzahl = 0;
		d.get(1).anzahl = 0;
		// Zero-count positions are removed, and the remaining one keeps its place.
		d.removeEmpty();
		assertEquals(1, d.size());
		assertEquals("C", d.get(0).produkt.id.get(1));
	}

	@Test
	void kundeByNameIgnoresCase() {
		Persistent p = Data.getP();
		// With false nothing is created. With true the lookup ignores case, the found customer
		// then carries the latest spelling, and kunden is kept ordered ignoring case, so anton
		// comes first.
		assertNull(p.getKundeByName("Maier", false));
		Kunde maier = p.getKundeByName("Maier", true);
		p.getKundeByName("anton", true);
		assertSame(maier, p.getKundeByName("MAIER", true));
		assertEquals("MAIER", maier.name);
		assertEquals(2, p.kunden.size());
		assertEquals("anton", p.kunden.get(0).name);
	}

	@Test
	void logKeepsNewest100() {
		// After 150 entries only 100 remain, newest first: index 0 holds entry 149 and index 99
		// holds entry 50.
		for (int i = 0; i < 150; i++) {
			Data.get().log("Eintrag " + i, null, null);
		}
		assertEquals(100, Data.get().log.size());
		assertEquals("Eintrag 149", Data.get().log.get(0).zeile);
		assertEquals("Eintrag 50", Data.get().log.get(99).zeile);
	}
}

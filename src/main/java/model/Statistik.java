/*
 * Renders the statistics screen as HTML, showing either product totals or per-waiter totals
 * depending on view. The product view is split into drinks, food and wine lists using the codes G,
 * S and W. Level 0 aggregates the positions of all orders, while levels 1 to 5 aggregate all table
 * positions after cutting each product id down to a prefix. The sort field picks the order applied
 * to the lists. The waiter view groups all orders by waiter name, ignoring case, and shows the
 * order count, the sum and the number of positions.
 */
package model;

import data.Bestellung;
import data.Data;
import data.Persistent;
import data.Position;
import data.Positionen;
import data.Produkt;
import data.Tisch;

import java.util.Vector;

import other.Static;

public class Statistik extends ModelBase {

	/**
	 * 0 shows products, 1 shows waiters.
	 */
	public int view = 0;
	/**
	 * 0 selects the default statistics and 1 to 5 the id prefix length in getStatLevel; other
	 * values show only the buttons.
	 */
	public int level = 0;
	/**
	 * 0 count, 1 name, 2 name and count, 3 turnover; other values leave the lists in the order
	 * they were built.
	 */
	public int sort = 0;
	
	private void sort(Positionen p) {
		switch (sort) {
		case 0:
			p.sortByAnzahl();
			break;
		case 1:
			p.sortByName();
			break;
		case 2: 
			p.sortByNameAndAnzahl();
			break;
		case 3:
			p.sortByUmsatz();
			break;
		}
	}
	
	public String getStatDefault() {
		Persistent pd = Data.getP();
		StringBuilder sb = new StringBuilder();
		Positionen drinks = new Positionen();
		Positionen food = new Positionen();
		Positionen wine = new Positionen();
		// Iterates over a copy of the shared order list, adding each order's positions once per
		// category code into the matching list.
		for (Bestellung b : new Vector<Bestellung>(pd.bestellungen)) {
			drinks.addAll(b.positionen, "G");
			food.addAll(b.positionen, "S");
			wine.addAll(b.positionen, "W");
		}
		sort(drinks);
		sort(food);
		sort(wine);
		sb.append("<h2>Getränke " + Static.centToEuro(drinks.getSumme()) + "</h2>");
		for (Position p : drinks.getAll()) {
			sb.append(p.toHtmlString());
			sb.append("<br>");
		}
		sb.append("<h2>Speisen " + Static.centToEuro(food.getSumme()) + "</h2>");
		for (Position p : food.getAll()) {
			sb.append(p.toHtmlString());
			sb.append("<br>");
		}
		sb.append("<h2>Weinbar " + Static.centToEuro(wine.getSumme()) + "</h2>");
		for (Position p : wine.getAll()) {
			sb.append(p.toHtmlString());
			sb.append("<br>");
		}
		return sb.toString();		
	}
	
	/**
	 * Aggregates the positions of all tables, not orders. Each copy gets a fresh product holding
	 * id elements 0 and 1 plus elements 2 to lvl where present; e.g. lvl 1 keeps only the first
	 * two, and lvl 3 with a five-element id keeps the first four. Every product id needs at least
	 * two elements. statSumme stores price times count, e.g. 150 × 4 = 600, which getSummeStat
	 * totals for the headings.
	 */
	public String getStatLevel(int lvl) {
		StringBuilder sb = new StringBuilder();
		Persistent pd = Data.getP();
		
		Positionen alle = new Positionen();
		Positionen drinks = new Positionen();
		Positionen food = new Positionen();
		Positionen wine = new Positionen();
		
		for (Tisch t : pd.tische) {
			for (Position p : t.getAllePositionen().getAll()) {
				Produkt x = new Produkt();
				x.id.add(p.produkt.id.get(0));
				x.id.add(p.produkt.id.get(1));
				for (int i = 2; i <= lvl; i++) {
					if (p.produkt.id.size() > i) {
						x.id.add(p.produkt.id.get(i));
					}
				}
				x.preis = p.produkt.preis;
				Position y = new Position();
				y.produkt = x;
				y.anzahl = p.anzahl;
				y.statSumme = y.produkt.preis * y.anzahl;
				alle.addPosition(y, y.anzahl);
			}
		}
		// Sorted once on the combined list before it is split into categories.
		sort(alle);
		drinks.addAll(alle, "G");
		food.addAll(alle, "S");
		wine.addAll(alle, "W");
		sb.append("<h2>Getränke " + Static.centToEuro(drinks.getSummeStat()) + "</h2>");
		for (Position p : drinks.getAll()) {
			sb.append(p.toHtmlStringMitOhnePreis());
			sb.append("<br>");
		}
		sb.append("<h2>Speisen " + Static.centToEuro(food.getSummeStat()) + "</h2>");
		for (Position p : food.getAll()) {
			sb.append(p.toHtmlStringMitOhnePreis());
			sb.append("<br>");
		}
		sb.append("<h2>Weinbar " + Static.centToEuro(wine.getSummeStat()) + "</h2>");
		for (Position p : wine.getAll()) {
			sb.append(p.toHtmlStringMitOhnePreis());
			sb.append("<br>");
		}
		return sb.toString();
	}
	
	@Override
	public String getView() {
		StringBuilder sb = new StringBuilder();
		sb.append("<h1>Statistik</h1>");
		sb.append(Static.getButton("Produkte", "st?selectView=0", view == 0 ? "green" : "grey"));
		sb.append(Static.getButton("Kellner", "st?selectView=1", view == 1 ? "green" : "grey"));
		sb.append("<br>");
		switch (view) {
		case 0: 
			sb.append(getViewProdukte());
			break;
		case 1:
			sb.append(getViewKellner());
			break;
		}
		return sb.toString();
	}
	
	public String getViewProdukte() {
		StringBuilder sb = new StringBuilder();
		sb.append(Static.getButton("default", "st?selectStat=0", level == 0 ? "green" : "grey"));
		sb.append(Static.getButton("L 1", "st?selectStat=1", level == 1 ? "green" : "grey"));
		sb.append(Static.getButton("L 2", "st?selectStat=2", level == 2 ? "green" : "grey"));
		sb.append(Static.getButton("L 3", "st?selectStat=3", level == 3 ? "green" : "grey"));
		sb.append("<br>");
		sb.append(Static.getButton("Anzahl", "st?selectSort=0", sort == 0 ? "green" : "grey"));
		sb.append(Static.getButton("Name", "st?selectSort=1", sort == 1 ? "green" : "grey"));
		sb.append(Static.getButton("Komb.", "st?selectSort=2", sort == 2 ? "green" : "grey"));
		sb.append(Static.getButton("Umsatz", "st?selectSort=3", sort == 3 ? "green" : "grey"));
		if (level == 0) {
			sb.append(getStatDefault());
		}
		// Levels 1 to 5 are accepted, although buttons exist only for 1 to 3.
		if (level >= 1 && level <= 5) {
			sb.append(getStatLevel(level));
		}
		return sb.toString();
	}

	@Override
	public String getViewTitle() {
		return "Kellner - Statistik";
	}

	@Override
	public boolean needsLogin() {
		return true;
	}

	@Override
	public boolean needsAdmin() {
		return false;
	}

	private String getViewKellner() {
		KellnerStatListe ksl = new KellnerStatListe();
		// Iterates over a copy of the order list, so waiters appear in the order of their first
		// order.
		for (Bestellung b : new Vector<Bestellung>(Data.getP().bestellungen)) {
			KellnerStat ks = ksl.getKellner(b.kellner);
			ks.bestellungen.add(b);
		}
		StringBuilder sb = new StringBuilder();
		for (KellnerStat ks : ksl.stats) {
			sb.append("<h2>" + ks.kellner + "</h2>");
			sb.append("Bestellungen: " + ks.bestellungen.size() + "<br>");
			sb.append("Summe: " + Static.centToEuro(ks.getSumme()) + "<br>");
			sb.append("Positionen: " + ks.getAnzPositionen() + "<br>");
		}
		return sb.toString();
	}

	/**
	 * Orders collected for one waiter; getSumme totals their position sums and getAnzPositionen
	 * their position counts.
	 */
	class KellnerStat {
		public String kellner;
		public Vector<Bestellung> bestellungen = new Vector<Bestellung>();
		public long getSumme() {
			long x = 0;
			for (Bestellung b : bestellungen) {
				x += b.positionen.getSumme();
			}
			return x;			
		}
		public int getAnzPositionen() {
			int x = 0;
			for (Bestellung b : bestellungen) {
				x += b.positionen.getAnzahl();
			}
			return x;			
		}
		
	}
	
	class KellnerStatListe {
		Vector<KellnerStat> stats = new Vector<Statistik.KellnerStat>(); 
		
		/**
		 * Case-insensitive lookup that appends a new entry when none matches, so the first
		 * spelling seen is the displayed name; name must be non-null.
		 */
		public KellnerStat getKellner(String name) {
			for (KellnerStat ks : stats) {
				if (name.equalsIgnoreCase(ks.kellner)) {
					return ks;
				}
			}
			KellnerStat ksNeu = new KellnerStat();
			ksNeu.kellner = name;
			stats.add(ksNeu);
			return ksNeu;
		}
	}
	
}

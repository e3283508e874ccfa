/*
 * Renders the open-items screen as HTML. With nothing selected it lists all used tables and all
 * customers as colour-coded buttons with turnover and open totals. Once tischLaden or kundeLaden
 * selects one, it shows a detail page with tabs for open positions, all positions and, for tables
 * only, orders. abrechnungStarten creates an Abrechnung with this object as its holder, and while
 * it exists getView shows that view instead of the detail page until abrechnungFertig clears it.
 * The print methods turn a customer's positions into text lines and add them to the shared
 * queueDrinks list.
 */
package model;

import data.Bestellung;
import data.Data;
import data.Kunde;
import data.Persistent;
import data.Position;
import data.Tisch;

import java.util.Date;
import java.util.Vector;

import model.sub.Abrechnung;
import model.sub.AbrechnungHolder;

import other.Static;

public class OffenePositionen extends ModelBase implements AbrechnungHolder {
	
	/**
	 * Selected table or customer; null means the list view is shown. Customers are kept here too,
	 * so getView checks which shared list contains it to pick the heading.
	 */
	public Tisch tisch = null;
	/**
	 * Detail tab: 0 open positions, 1 all positions (Umsätze), 2 orders; any other value renders
	 * only the tab buttons and the footer.
	 */
	public int view = 0;
	/**
	 * When false, the orders tab shows at most the first 10 orders.
	 */
	public boolean showBestellungenExtended = false;
	/**
	 * Orders of the loaded table; kundeLaden sets an empty vector instead.
	 */
	private Vector<Bestellung> bestellungen = null;
	/**
	 * Active settlement; while non-null, getView shows it instead of the detail page.
	 */
	private Abrechnung abrechnung;
	
	@Override
	public String getView() {
		// The footer is cleared on every render and only getDetailView refills it here, so the
		// list view gets no back button.
		footer.setLength(0);
		StringBuilder sb = new StringBuilder();
		sb.append("<h1>Offene Positionen</h1>");
		if (tisch != null) {
			// The heading word depends on which shared list holds the object: Tisch, Kunde, or
			// Objekt if it is in neither.
			if (Data.getP().tische.contains(tisch)) {
				sb.append("<h1>Tisch <i>" + tisch.name + "</i></h1>");
			} else if (Data.getP().kunden.contains(tisch)) {
				sb.append("<h1>Kunde <i>" + tisch.name + "</i></h1>");
			} else {
				sb.append("<h1>Objekt <i>" + tisch.name + "</i></h1>");
			}
			if (abrechnung != null) {
				sb.append(abrechnung.getView());
			} else {
				sb.append(getDetailView());
			}
		} else {
			sb.append(getListView());
		}
		return sb.toString();
	}

	private String getListView() {
		StringBuilder sb = new StringBuilder();
		sb.append("<h2>Tische</h2>");
		sb.append("<p>");
			sb.append("Gesamtumsatz: " + Static.centToEuro(Data.getP().getBetragUmsatz()) + "</br>");
			sb.append("Offen: " + Static.centToEuro(Data.getP().getBetragOffenTische()));
		sb.append("</p>");
		sb.append("<p>");
		Persistent pd = Data.getP();
		for (Tisch t : pd.tische) {
			// Tables that were never used are left out, while every customer below is listed.
			if (t.wasUsed()) {
				// Later checks override earlier ones, so the priority is yellow (positions in
				// progress) over red (open positions) over green (any positions) over white; e.g.
				// a table with open items and items in progress is yellow.
				String css = "white";
				if (t.getAllePositionen().size() != 0) css = "green";
				if (t.offen.size() != 0) css = "red";
				if (t.posInArbeit.size() != 0) css = "yellow";
				sb.append(Static.getButton("<b>" + t.getName() + "</b><br>" + Static.centToEuro(t.getAllePositionen().getSumme()), "op?action=tisch&tisch=" + t.id, css));
			}
		}
		sb.append("</p>");
		
		
		
		sb.append("<h2>Kunden</h2>");
		sb.append("<p>");
			sb.append("Gesamtumsatz: " + Static.centToEuro(Data.getP().getBetragUmsatzKunden()) + "</br>");
			sb.append("Offen: " + Static.centToEuro(Data.getP().getBetragOffenKunden()));
		sb.append("</p>");		
		sb.append("<p>");
		for (Kunde k : pd.kunden) {
			String css = "white";
			// Unlike tables, customers are coloured green and red by non-zero sums rather than by
			// list sizes.
			if (k.getAllePositionen().getSumme() != 0) css = "green";
			if (k.offen.getSumme() != 0) css = "red";
			if (k.posInArbeit.size() != 0) css = "yellow";
			sb.append(Static.getButton("<b>" + k.name + "</b><br>" + Static.centToEuro(k.getAllePositionen().getSumme()), "op?action=kunde&kunde=" + k.id, css));
		}
		sb.append("</p>");
		sb.append("<p>");
		sb.append(Static.getButton("Alle offenen Kunden-Positionen drucken", "op?action=kundenDruckenOffenAlle", ""));
		sb.append(Static.getButton("Alle Kunden-Umsätze drucken", "op?action=kundenDruckenUmsatzAlle", ""));
		sb.append("</p>");
		
		return sb.toString();
	}

	private String getDetailView() {
		StringBuilder sb = new StringBuilder();
		sb.append("<p><b>Gesamtbetrag: ");
		sb.append(Static.centToEuro(tisch.getAllePositionen().getSumme()));
		sb.append("</b></p>");
		sb.append("<p>");
		// The active tab button gets the green style; the orders tab is offered only when the
		// object is a table.
		sb.append(Static.getButton("Offene Positionen", "op?action=view&view=0", (view == 0) ? "green" : ""));
		sb.append(Static.getButton("Umsätze", "op?action=view&view=1", view == 1 ? "green" : ""));
		if (Data.getP().tische.contains(tisch)) {
			sb.append(Static.getButton("Bestellungen", "op?action=view&view=2", view == 2 ? "green" : ""));
		}
		sb.append("</p>");
		
		switch (view) {
		case 0:
			// offene Positionen
			sb.append("<h2>Offene Positionen</h2>");
			if (tisch.offen.size() != 0) {
				sb.append("<p>");
				for (Position p : tisch.offen.getAll()) {
					sb.append(p.toHtmlString());
					sb.append("<br />");
				}
				sb.append("</p>");
				sb.append("<p>");
				sb.append(Static.getButton("abrechnen", "op?action=abrechnungStarten", ""));
				sb.append(Static.getButton("drucken", "op?action=kundenDruckenOffenSingle&id=" + tisch.id, ""));
				sb.append("</p>");				
			} else {
				sb.append("<p>Keine offenen Positionen!</p>");
			}
			break;
		case 1:
			// alle Positionen
			sb.append("<h2>Umsätze</h2>");
			if (tisch.getAllePositionen().size() != 0) {
				sb.append(getAllePositionenFragment());
				sb.append("<p>");
				sb.append(Static.getButton("drucken", "op?action=kundenDruckenUmsatzSingle&id=" + tisch.id, ""));
				sb.append("</p>");
			} else {
				sb.append("<p>Noch keine Umsätze!</p>");
			}
			break;
		case 2: 
			// Bestellungen
			sb.append("<h2>Bestellungen</h2>");
			// Relies on bestellungen having been set by tischLaden or kundeLaden.
			if (!bestellungen.isEmpty()) {
				if (showBestellungenExtended) {
					sb.append(getBestellungenFragment(true));
					sb.append("<p>");
					sb.append(Static.getButton("Bestellungen verbergen", "op?action=extendBest", "blue small"));
					sb.append("</p>");
				} else {
					sb.append(getBestellungenFragment(false));
					// The show-all toggle appears only with more than 10 orders, since the
					// collapsed list already holds up to 10.
					if (bestellungen.size() > 10) {
						sb.append("<p>");
						sb.append(Static.getButton("alle Bestellungen anzeigen", "op?action=extendBest", "blue small"));
						sb.append("</p>");
					}
				}
				sb.append("</p>");
			} else {
				sb.append("<p>Noch keine Bestellungen!</p>");
			}
			break;
		}
		
		// The back button sends tisch=-1, which tischLaden turns into a null selection and so the
		// list view.
		footer.append(Static.footerStart);
		footer.append(Static.getButton("zurück", "op?action=tisch&tisch=-1", "blue"));
		footer.append(Static.footerEnd);
		return sb.toString();
	}

	/**
	 * Resets tab and expansion, then selects the table by id; -1 clears the selection. The order
	 * list is only replaced when the lookup yields a table, otherwise the previous vector stays.
	 */
	public void tischLaden(int tischId) {
		view = 0;
		showBestellungenExtended = false;
		if (tischId == -1)
			tisch = null;
		else
			tisch = Data.getP().getTischByID(tischId);
		if (tisch != null) {
			bestellungen = tisch.getBestellungen();
		}
	}
	
	/**
	 * Loads a customer into the same tisch field and gives it an empty order vector, since the
	 * orders tab is offered only to tables.
	 */
	public void kundeLaden(long kundeId) {
		view = 0;
		if (kundeId == -1)
			tisch = null;
		else
			tisch = Data.getP().getKundeByID(kundeId);
		if (tisch != null) {
			this.bestellungen = new Vector<Bestellung>();
		}
	}
	
	/**
	 * Requires a loaded object, because its open positions are read here. Passes this as the
	 * AbrechnungHolder together with those positions, the object and the current session.
	 */
	public void abrechnungStarten() {
		abrechnung = new Abrechnung(this, tisch.offen, tisch, null, "zurück", getSession());
	}

	private String getAllePositionenFragment() {
		StringBuilder sb = new StringBuilder();
		for (Position p : tisch.getAllePositionen().getAll()) {
			sb.append(p.toHtmlString());
			sb.append("<br>");
		}
		sb.append("</p>");
		return sb.toString();
	}
	
	private String getBestellungenFragment(boolean all) {
		StringBuilder sb = new StringBuilder();
		// Loops while i is below the size and either below 10 or all is true; e.g. 25 orders give
		// 10 entries when all is false and 25 when true.
		for (int i = 0; (i < 10) && (i < bestellungen.size()) || ((i < bestellungen.size())) && all; i++) {
			sb.append(bestellungen.get(i).toHtmlString());
			sb.append("</p>");
		}
		return sb.toString();
	}

	@Override
	public String getViewTitle() {
		return "Kellner - Offene Positionen";
	}

	@Override
	public boolean needsLogin() {
		return true;
	}

	@Override
	public boolean needsAdmin() {
		return false;
	}

	/**
	 * Queues one invoice per customer with open positions; customers without any are skipped.
	 */
	public void kundenDruckenOffenAlle() {
		Persistent p = Data.getP();
		for (Tisch x : p.kunden) {
			if (x.offen.size() > 0) {
				this.kundenDruckenOffenSingle(x);
			}
		}
	}

	/**
	 * Builds an invoice as text lines: title, full name, current timestamp, filtered waiter name,
	 * a blank line, one line per open position and the total. The total is summed in cents as
	 * anzahl times produkt.preis, e.g. 3 × 250 plus 2 × 400 gives 1550 before the euro conversion.
	 * Any exception drops this invoice before it reaches queueDrinks.
	 */
	public void kundenDruckenOffenSingle(Tisch x) {
		try {
			Vector<String> data = new Vector<String>();
			data.add("---- Rechnung ----");
			data.add(x.getFullName());
			data.add(Static.sdf.format(new Date()));
			data.add("Kellner: " + Static.getFilteredName(getSession().kellnerName));
			data.add("");
			long summe = 0;
			for (Position p : x.offen.getAll()) {
				data.add(p.toPrinterString(true));
				summe += p.anzahl * p.produkt.preis;
			}
			data.add("");
			data.add("Summe: " + Static.centToEuro(summe));
			Data.getP().queueDrinks.add(data);
		} catch (Exception e) {
			
		}
	}

	/**
	 * Queues one turnover receipt per customer with at least one position.
	 */
	public void kundenDruckenUmsatzAlle() {
		Persistent p = Data.getP();
		for (Tisch x : p.kunden) {
			if (x.getAllePositionen().size() > 0) {
				this.kundenDruckenUmsatzSingle(x);
			}
		}
	}

	/**
	 * Same layout as kundenDruckenOffenSingle, but titled Beleg and covering all of the customer's
	 * positions instead of only the open ones.
	 */
	public void kundenDruckenUmsatzSingle(Tisch x) {
		try {
			Vector<String> data = new Vector<String>();
			data.add("------ Beleg ------");
			data.add(x.getFullName());
			data.add(Static.sdf.format(new Date()));
			data.add("Kellner: " + Static.getFilteredName(getSession().kellnerName));
			data.add("");
			long summe = 0;
			for (Position p : x.getAllePositionen().getAll()) {
				data.add(p.toPrinterString(true));
				summe += p.anzahl * p.produkt.preis;
			}
			data.add("");
			data.add("Summe: " + Static.centToEuro(summe));
			Data.getP().queueDrinks.add(data);
		} catch (Exception e) {
			
		}		
	}

	@Override
	public void abrechnungFertig() {
		abrechnung = null;
	}

	@Override
	public Abrechnung getAbrechnung() {
		return abrechnung;
	}
	
}

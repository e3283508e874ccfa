/*
 * Runs one settlement session for a table. The constructor moves the given positions from
 * tisch.offen into tisch.posInArbeit, registers the session in Data.get().abrechnungen and starts
 * a TimeoutThread. While the session is open, its positions sit in two lists: offen (not yet
 * chosen) and abrechnung (chosen to settle). abrechnen(), offenLassen() and anschreibenKunde()
 * each empty the abrechnung list under the table's lock. Once both lists are empty,
 * checkNochWasOffen() stops the thread and deregisters the session. If the session times out, or
 * abrechnungFertig() runs, cleanup() puts whatever remains back into tisch.offen.
 */
package model.sub;

import data.Bestellung;
import data.Data;
import data.Kunde;
import data.Position;
import data.Positionen;
import data.Tisch;

import model.Session;

import other.SecureThread;
import other.Static;

public class Abrechnung{
	/**
	 * Told through abrechnungFertig() when the session ends, either from abrechnungFertig() or
	 * from timeoutOK().
	 */
	private AbrechnungHolder holder;
	
	/**
	 * Positions of this session that are not yet chosen for settling; the "↓" buttons link to
	 * their index in this list.
	 */
	public Positionen offen;
	
	/**
	 * Positions chosen for settling; abrechnen(), offenLassen() and anschreibenKunde() all take
	 * their input from this list.
	 */
	public Positionen abrechnung;
	
	public Tisch tisch;
	
	public Bestellung bestellung;
	
	/**
	 * When true, getView() shows the customer picker instead of the position lists.
	 */
	public boolean showKunde = false;
	
	/**
	 * TimeoutThread measures the five minutes from this value, and getHtmlString() reports the
	 * seconds since it; it is set here in the constructor.
	 */
	public long lastUsed;
	
	/**
	 * Label of the button that appears once both lists are empty.
	 */
	public String btnOK;
	
	public Session session;

	
	
	/**
	 * For example, if p holds three positions, tisch.offen loses those three and tisch.posInArbeit
	 * gains them. The timeout countdown therefore begins as soon as the session is built.
	 */
	public Abrechnung(AbrechnungHolder ah, Positionen p, Tisch t, Bestellung b, String btnOK, Session s){
		lastUsed = System.currentTimeMillis();
		holder = ah;
		tisch = t;
		bestellung = b;
		this.btnOK = btnOK;
		session = s;
		
		offen = new Positionen();
		abrechnung = new Positionen();
		offen.addAll(p);
		
		// These two steps move the positions from the table's open set to its in-work set;
		// cleanup() performs the reverse move.
		tisch.offen.removeAll(offen);
		tisch.posInArbeit.addAll(offen);
		
		Data.get().abrechnungen.add(this);
		
		timeoutThread = new TimeoutThread();
		timeoutThread.start();
	}
	
	
	/**
	 * After a timeout only the notice and its OK button are shown. Otherwise the banner is red
	 * while the timeout thread runs and turns green once checkNochWasOffen() or abrechnungFertig()
	 * has killed the thread.
	 */
	public String getView(){
		StringBuilder sb = new StringBuilder();
		
		if(showTimeout){
			sb.append("<p>");
			sb.append("Timeout");
			sb.append(Static.getButton("OK", "abr?action=timeoutOK", ""));
			sb.append("</p>");
		}
		else{
			
			if(timeoutThread.isRunning())
				sb.append("<p style='color:red'><b>Bitte komplett abrechnen!</b></p>");
			else
				sb.append("<p style='color:green'><b>Gut gemacht!</b></p>");
			
			if(showKunde)
				sb.append(getKundeView());
			else
				sb.append(getAbrechnungView());
		}
		
		return sb.toString();
	}
	
	
	private String getAbrechnungView(){
		StringBuilder sb = new StringBuilder();
		
		// With spezialdruckLfdNr set, the heading shows the order number; settling open positions
		// later passes no order, so the plain heading is used then.
		if(tisch != null){
			if(tisch.spezialdruckLfdNr && bestellung != null){
				sb.append("<h1>")
				.append(tisch.name)
				.append(" ")
				.append(bestellung.id)
				.append("</h1>");
			}
			else{
				sb.append("<h1>Tisch <i>")
				.append(tisch.name)
				.append("</i></h1>");
			}
		}
		
		// The total of the whole order is shown only for tables with autoAbrechnen.
		if(bestellung != null){
			sb.append("<p>BestellNr.: ")
			.append(bestellung.id)
			.append("</p>");
			
			if(tisch != null && tisch.autoAbrechnen)
				sb.append("<h2>Summe: ")
				.append(Static.centToEuro(bestellung.positionen.getSumme()))
				.append("</h2>");
		}
		
		
		if(offen.size() != 0){
			sb.append(getOffenView());
		}
		else{
			sb.append("<h4>Keine offenen Positionen!</h4>");
		}
		
		sb.append("<p>");
		
		if(offen.size() != 0)
			sb.append(Static.getButton("\u2193alle\u2193", "abr?action=abrPlusAlle", "green small"));

		if(abrechnung.size() != 0)
			sb.append(Static.getButton("\u2191alle\u2191", "abr?action=abrMinusAlle", "red small"));
		sb.append("</p>");
		
		if(abrechnung.size() != 0){
			sb.append(getAbzurechnenView());
		}
		else{
			sb.append("<h4>Keine abzurechnenden Positionen!</h4>");
		}

		// Shown only when every position of the session has been handled.
		if(offen.size() + abrechnung.size() == 0){
			sb.append("<p>").append(Static.getButton(btnOK, "abr?action=neu", "green")).append("</p>");
		}
		
		return sb.toString();
	}
	private String getOffenView(){
		StringBuilder sb = new StringBuilder();
		
		sb.append("<table>");
		
		
		// The i parameter in each link is the position's index in offen at render time, so the
		// list order must not change before the link is used.
		for(int pos = 0;pos<offen.size();pos++){
			sb.append("<tr>");
			
			Position p = offen.get(pos);
			
			sb.append("<td style='white-space: nowrap'>");
			sb.append(Static.getButton("\u2193", "abr?action=abrPlus&i=" + pos, "green small"));
			sb.append("</td>");
			
			sb.append("<td>");
			sb.append(p.anzahl);
			sb.append("x ");
			sb.append(p.produkt);
			if(!p.sw.equals("")){
				sb.append(" (");
				sb.append(p.sw);
				sb.append(") ");
			}
			sb.append("</td>");
			
			// This cell stays empty so the table keeps the same three columns as the table of
			// positions to settle.
			sb.append("<td  style='white-space: nowrap'>");
			sb.append("</td>");
			
			sb.append("</tr>");
		}
		sb.append("</table>");
		
		return sb.toString();
	}
	
	private String getAbzurechnenView(){
		StringBuilder sb = new StringBuilder();
		
		sb.append("<table>");
		for(int pos = 0;pos<abrechnung.size();pos++){
			sb.append("<tr>");
			
			Position p = abrechnung.get(pos);
			
			sb.append("<td style='white-space: nowrap'>");
			sb.append(Static.getButton("\u2191", "abr?action=abrMinus&i=" + pos, "red small"));
			sb.append("</td>");
			
			sb.append("<td>");
			sb.append(p.anzahl);
			sb.append("x ");
			sb.append(p.produkt);
			if(!p.sw.equals("")){
				sb.append(" (");
				sb.append(p.sw);
				sb.append(") ");
			}
			sb.append("</td>");
			
			sb.append("<td  style='white-space: nowrap'>");
			// Prices are in cents. For example, 3 × 250 gives 750, which centToEuro turns into
			// 7.50 in the locale's currency.
			sb.append(Static.centToEuro(p.anzahl*p.produkt.preis));
			sb.append("</td>");
			
			sb.append("</tr>");
		}
		sb.append("</table>");
		
		sb.append("<p><b>Summe: ");
		sb.append(Static.centToEuro(abrechnung.getSumme()));
		sb.append("</b></p>");
		
		
		if(abrechnung.size() != 0){
			sb.append("<p>");
			sb.append(Static.getButton("abrechnen", "abr?action=abrechnen", "green"));
			sb.append(Static.getButton("anschreiben", "abr?action=anschreibenStart", "blue"));
			sb.append(Static.getConfirmButton("offen lassen", "abr?action=offenLassen", "red", "Positionen wirklich offen lassen?"));
			sb.append("</p>");
		}
		
		return sb.toString();
	}
	
	/**
	 * Settled positions leave posInArbeit without returning to tisch.offen, so they leave the
	 * table. Runs under the table's lock, as cleanup() does, and not after a timeout's cleanup.
	 */
	public void abrechnen(){
		synchronized(tisch){
			if(showTimeout) return;
			tisch.posInArbeit.removeAll(abrechnung);
			abrechnung.clear();
		}
		
		// The save is requested after the lock is released, and checkNochWasOffen() may then end
		// the session.
		Data.get().requestSave();
		
		checkNochWasOffen();
	}
	
	/**
	 * Returns the selected positions to tisch.offen instead of settling them, under the same lock
	 * and condition as abrechnen().
	 */
	public void offenLassen(){
		synchronized(tisch){
			if(showTimeout) return;
			tisch.offen.addAll(abrechnung);
			tisch.posInArbeit.removeAll(abrechnung);
			abrechnung.clear();
		}
		
		Data.get().requestSave();
		
		checkNochWasOffen();
	}

	/**
	 * Books the positions on the customer before abrechnen() runs, because abrechnen() clears the
	 * abrechnung list that is being copied here. Both run under the table's lock, so a timeout
	 * cannot return the positions in between.
	 */
	public void anschreibenKunde(Kunde k){
		synchronized(tisch){
			if(showTimeout) return;
			k.alle.addAll(abrechnung);
			k.offen.addAll(abrechnung);

			tisch.positionenEntfernen(abrechnung);
			
			// The nested call takes the same table monitor again. Java monitors are reentrant, so
			// the call does not block.
			abrechnen();
		}
		// Remembered so the next customer picker offers this customer first.
		tisch.letzterKunde = k;
		showKunde = false;
	}
	
	/**
	 * The holder is not notified here; instead, getAbrechnungView() then shows the btnOK button.
	 */
	private void checkNochWasOffen(){
		if(offen.size() > 0) return;
		
		if(abrechnung.size() > 0) return;
		
		
		timeoutThread.kill();
		
		Data.get().abrechnungen.remove(this);
	}
	
	/**
	 * Customer names are HTML-escaped for the button text and JS-escaped for the confirm message.
	 * The "+" button submits document.forms[0], so this form must be the first form on the page.
	 */
	private String getKundeView(){
		StringBuilder sb = new StringBuilder();
		sb.append("<h2>Kunde wählen:</h2>");
		
		sb.append("<h3>Letzter Kunde:</h3>");
		if(tisch.letzterKunde != null)
			sb.append(
					Static.getConfirmButton(
							escapeHtml(tisch.letzterKunde.name), 
							"abr?action=anschreibenKunde&kunde="+tisch.letzterKunde.id, 
							"", 
							"Auf Kunde " + escapeJs(tisch.letzterKunde.name.toUpperCase()) + " anschreiben?"
					)
			);
		else
			sb.append("<p>Noch kein Kunde auf diesem Tisch angeschrieben!</p>");
		
		sb.append("<h3>Alle Kunden:</h3>");
		if(!Data.getP().kunden.isEmpty()){
			for(Tisch k:Data.getP().kunden){
				sb.append(
						Static.getConfirmButton(
								escapeHtml(k.name), 
								"abr?action=anschreibenKunde&kunde="+k.id, 
								"", 
								"Auf Kunde " + escapeJs(k.name.toUpperCase()) + " anschreiben?"
						)
				);
			}
		}
		else{
			sb.append("<p>Bitte den ersten Kunden anlegen!</p>");
		}
		
		sb.append("<h3>Neuen Kunden anlegen:</h3>");
		sb.append("<form action='abr'><input type='hidden' name='action' value='anschreibenKundeNeu'>");
		sb.append("<input type='text' name='kundeName'>");
		sb.append(Static.getJSButton("+", "document.forms[0].submit()", "small"));
		sb.append("</form>");
		
		sb.append("<p>");
		sb.append(Static.getButton("abbrechen", "abr?action=anschreibenAbbrechen", "red"));
		sb.append("</p>");
		
		return sb.toString();
	}
	
	/**
	 * A null input gives "". For example, "A&B" becomes "A&amp;B".
	 */
	private static String escapeHtml(String s){
		if(s == null) return "";
		StringBuilder out = new StringBuilder(s.length());
		for(int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			switch(c){
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
	
	private static String escapeJs(String s){
		if(s == null) return "";
		StringBuilder out = new StringBuilder(s.length());
		for(int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			if(Character.isLetterOrDigit(c) || c == ' ')
				out.append(c);
			else
				out.append(String.format("\\u%04x", (int) c));
		}
		return out.toString();
	}
	
	/**
	 * Remaining positions go back to the table before the thread is killed and the holder is
	 * notified.
	 */
	public void abrechnungFertig(){
		cleanup();

		timeoutThread.kill();

		holder.abrechnungFertig();
	}
	
	TimeoutThread timeoutThread;
	// Returns all positions to the table after five minutes since lastUsed
	class TimeoutThread extends SecureThread{

		@Override
		public void run() {
			// The loop polls once a second, so the timeout fires at most about one second after
			// the five minutes are up.
			while(isRunning() && System.currentTimeMillis() - lastUsed < Static.MIN5){
				secureSleep(1000);
			}
			
			// A kill() during the wait ends the thread without a timeout.
			if(!isRunning()) return;
			
			doTimeout();
		}
	}
	
	/**
	 * Once true, getView() shows only the timeout notice, and abrechnen(), offenLassen() and
	 * anschreibenKunde() return without doing anything.
	 */
	public boolean showTimeout = false;
	
	private void doTimeout(){
		// The flag is set before cleanup() takes the table lock, so a settling call that takes the
		// lock afterwards sees it and skips.
		showTimeout = true;
		cleanup();
	}
	
	/**
	 * The session is deregistered first. Both lists are then returned under the table's lock, but
	 * the lists themselves are not cleared.
	 */
	private void cleanup(){
		Data.get().abrechnungen.remove(this);
		
		synchronized(tisch){
			tisch.offen.addAll(offen);
			tisch.offen.addAll(abrechnung);
			
			tisch.posInArbeit.removeAll(offen);
			tisch.posInArbeit.removeAll(abrechnung);
		}
	}
	

	/**
	 * cleanup() has already run in doTimeout(), so only the holder is told.
	 */
	public void timeoutOK(){
		holder.abrechnungFertig();
	}
	
	
	public String getHtmlString(){
		StringBuilder sb = new StringBuilder();
		
		sb.append("Kellner: ")
		.append(session.kellnerName)
		.append(" Tisch: ")
		.append(tisch.getName());
		
		// Integer division: for example, 90,500 ms gives "90 Sek.".
		sb.append(" seit ").append((System.currentTimeMillis() - lastUsed)/1000).append(" Sek.");
		
		return sb.toString();
	}
}

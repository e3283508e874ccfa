/*
 * Serves the admin configuration page. getView clears the inherited footer and renders one of six
 * sub-pages, chosen by the public view field; each sub-page returns its body and appends its own
 * buttons to the footer. The product and customer sub-pages show the persisted lists in textareas,
 * one line per entry. uploadProdukte and uploadKunden parse the posted text back through fillList,
 * replace those lists and request a save. Other sub-pages show printer settings and queue states,
 * special tables with toggle links, the log and a menu, and setTime sets the host clock from a
 * client timestamp.
 */
package model;

import data.Data;
import data.Persistent;
import data.Tisch;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import model.sub.Abrechnung;

import other.LogEntry;
import other.Static;

public class Konfiguration extends ModelBase{

	/**
	 * Both flags return true, so the page declares that it needs a logged-in session with admin
	 * rights; startView likewise offers the Konfiguration menu entry only to admins.
	 */
	@Override
	public boolean needsLogin(){
		return true;
	}
	
	@Override
	public boolean needsAdmin() {
		return true;
	}

	/**
	 * Selects the sub-page in getView: 0 menu, 1 printers, 2 products, 3 special tables, 4
	 * customer list, 5 log; any other value renders only the heading.
	 */
	public int view = 0;	
		


  /**
   * Each list is cleared before it is filled, and each block catches its own exception. A missing
   * or failing parameter therefore leaves that list empty without stopping the other two lists. A
   * save is requested in every case.
   */
  public void uploadProdukte(HttpServletRequest r){
    Persistent pd = Data.getP();
    try {
      pd.getränke.clear();
      fillList(pd.getränke, r.getParameter("drinks"));
    }
    catch (Exception e){};
    
    try {
      pd.speisen.clear();
      fillList(pd.speisen, r.getParameter("food"));
    }
    catch (Exception e){};

    try {
      pd.weine.clear();
      fillList(pd.weine, r.getParameter("wine"));
    }
    catch (Exception e){};
		
    Data.get().requestSave();		
  }
  
  
  /**
   * Unlike uploadProdukte, all steps share one try block, so the save is requested only when
   * parsing, sorting and rebuilding the customers all succeed; otherwise the error is logged with
   * the current session.
   */
  public void uploadKunden(HttpServletRequest r){
    Persistent pd = Data.getP();
    try {
      pd.kundenListe.clear();
      fillList(pd.kundenListe, r.getParameter("kunden"));
      // The raw list is sorted before createKundenFromKundenliste builds the customer objects from
      // it, and those objects are then sorted on their own.
      Collections.sort(pd.kundenListe);
      pd.createKundenFromKundenliste();
      Collections.sort(Data.getP().kunden);
      Data.get().requestSave();		
    }
    catch (Exception e){
      Data.get().log(e.getMessage(), e, getSession());
    };
  }
  
	/**
	 * Null becomes an empty string. The ampersand is replaced first so the entities added
	 * afterwards are not escaped twice, e.g. "A&B<1>" becomes "A&amp;B&lt;1&gt;".
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// Adds the trimmed lines; runs of empty lines are reduced to one, leading empty lines are dropped
	private void fillList(Vector<String> list, String in) {
		// Starts as true so that blank lines before the first entry are skipped.
		boolean emptyLineFound = true;
		// Splits only on CRLF, the line break browsers send for textarea fields. String.split
		// drops trailing empty strings, so "Cola\r\n\r\n" yields just "Cola", while a trailing
		// line holding only spaces survives as one blank entry. Example:
		// "\r\nCola\r\n\r\n\r\nBier" gives the entries "Cola", "", "Bier".
		String[] x = in.split("\r\n");
		for (String xx : x) {
			xx = xx.trim();
			if (xx.equals("")) {
				if (!emptyLineFound) {
					list.add(xx);
					emptyLineFound = true;
				}
			} else {
				list.add(xx);
				emptyLineFound = false;
			}
		}
	}

	
	@Override
	public String getView(){
		// Sub-views append to the shared footer, so it is emptied first; otherwise buttons from
		// earlier renders would pile up.
		footer.setLength(0);
		StringBuilder sb = new StringBuilder();
		sb.append("<h1>Konfiguration</h1>");
		switch (view) {
		case 0:
			sb.append(getMenüView());
			break;
		case 1:
			sb.append(getDruckerView());
			break;
		case 2:
			sb.append(getProdukteView());
			break;
		case 3:			
			sb.append(getTischeView());
			break;
		case 4:			
			sb.append(getKundenlisteView());
			break;
		case 5:			
			sb.append(getLogView());
			break;
		}
		return sb.toString();
	}


	private String getLogView() {
		StringBuilder sb = new StringBuilder();
		sb.append("<h2>Log</h2>");
		sb.append("<p>");
		// Entries are concatenated as stored, without escaping or separators between them.
		for (LogEntry l : Data.get().log){
			sb.append(l.zeile);
		}
		sb.append("</p>");
		
		footer.append(Static.footerStart);
		footer.append(Static.getButton("zurück", "ko?action=view&view=0",
				"blue"));
		footer.append(Static.footerEnd);
		return sb.toString();
	}


	private String getMenüView(){
		Data w = Data.get();
		StringBuilder sb = new StringBuilder();
		sb.append("<p>");
		sb.append("<b>Speicherort:&nbsp</b>").append(new File(Static.BASEPATH).getAbsolutePath());
		sb.append("</p>");
		
		sb.append("<p>");
		sb.append(Static.getButton("Drucker", "ko?action=view&view=1", ""));
		// The view numbers in these links match the cases in getView.
		sb.append(Static.getButton("Getränke- und Speisenliste", "ko?action=view&view=2", ""));
		sb.append(Static.getButton("Spezialtische", "ko?action=view&view=3", ""));
		sb.append(Static.getButton("Kundenliste", "ko?action=view&view=4", ""));
		sb.append(Static.getButton("Log", "ko?action=view&view=5", ""));
		sb.append("</p>");
		sb.append("<p>");
		sb.append(Static.getConfirmButton("Alles zurücksetzen", "ko?action=resetDB", "red",
				"Alle persistenten Daten werden zurückgesetzt!"));
		sb.append(Static.getButton("Daten speichern", "ko?action=saveDB",
				"green"));
		sb.append(Static.getJSButton("Uhrzeit setzen", "setTime()", "grey"));
		sb.append("</p>");
		sb.append("<p>");
		sb.append(w.getFileSize());
		sb.append("<br>");
		sb.append(w.getRamUsage());
		sb.append("<br>");
		sb.append(w.getSessionInfo());
		sb.append("</p>");
		// The heading and list appear only while at least one Abrechnung is in progress.
		if (!Data.get().abrechnungen.isEmpty()){
			sb.append("<h3>Laufende Abrechnungen</h3>");
			sb.append("<p>");
			for (Abrechnung a : Data.get().abrechnungen){
				sb.append(a.getHtmlString());
				sb.append("<br />");
			}
			sb.append("</p>");
		}			
		
		return sb.toString();
	}
  
private String getProdukteView() {
	StringBuilder sb = new StringBuilder();
	sb.append("<h2>Getränke- und Speisenliste</h2>");

		// The hidden action and the textarea names drinks, food and wine are what uploadProdukte
		// reads.
		sb.append("<form method=post action=ko ><input type=hidden name=action value=uploadProdukte />");
		sb.append("<h3>Getränke</h3>");
		// Rows grow with the list but never drop below 10, e.g. 4 entries give 10 rows and 12
		// entries give 15.
		sb.append("<textarea name='drinks' autocomplete='off' rows='").append(Math.max(10, Data.getP().getränke.size()+3)).append("'>"); 
		for (String l : Data.getP().getränke){
			// Each entry is escaped and ended with CRLF, so posting the form unchanged feeds
			// fillList the same lines again.
			sb.append(escapeHtml(l)).append("\r\n");
		}
		sb.append("</textarea>"); 
		sb.append("<h3>Speisen</h3>");
		sb.append("<textarea name='food' autocomplete='off' rows='").append(Math.max(10, Data.getP().speisen.size()+3)).append("'>"); 
		for (String l : Data.getP().speisen){
			sb.append(escapeHtml(l)).append("\r\n");
		}
		sb.append("</textarea>"); 

		sb.append("<h3>Weinbar</h3>");
		sb.append("<textarea name='wine' autocomplete='off' rows='").append(Math.max(10, Data.getP().weine.size()+3)).append("'>"); 
		for (String l : Data.getP().weine){
			sb.append(escapeHtml(l)).append("\r\n");
		}
		sb.append("</textarea>");
		sb.append("</form>");
		sb.append("<p><i><small>Kommentarzeilen beginnen mit -<br>Mehrfache Leerzeilen werden automatisch auf eine reduziert</small></i></p>");
		footer.append(Static.footerStart);
		footer.append(Static.getButton("zurück", "ko?action=view&view=0",
				"blue"));
		// Submits document.forms[0], which relies on this form being the first form on the page.
		footer.append(Static.getJSButton("speichern", "document.forms[0].submit()",
				"green"));
		footer.append(Static.footerEnd);
		return sb.toString();
	}


private String getDruckerView() {
	Persistent p = Data.getP();
	StringBuilder sb = new StringBuilder();
	sb.append("<h2>Drucker</h2>");
	// This form uses GET with action drucker; its fields come from each printer's getConfig.
	sb.append("<form id=drucker method=get action=ko>");
	sb.append("<input type=hidden name=action value=drucker />");
	sb.append("<h3>Getränke</h3><p>").append(p.printerDrinks.getConfig("1"));
	sb.append("</p>");
	sb.append("<h3>Speisen</h3><p>").append(p.printerFood.getConfig("2"));
	sb.append("</p>");
	sb.append("<h3>Weinbar</h3><p>").append(p.printerWine.getConfig("3"));
	sb.append("</p>");
	sb.append("</form>");
	// The save button sits outside the form and submits it by its id.
	sb.append(Static.getJSButton("speichern", "document.forms['drucker'].submit()",
			"green"));
	sb.append("<h3>Status</h3>");
	sb.append("<p> Getränke: ");
	// Each printer shows its paused flag, the size of its queue, a toggle link, and a reset link
	// that asks for confirmation.
	if (p.printerDrinks.paused) {
		sb.append("<font color=red>pausiert</font>");
	} else {
		sb.append("<font color=green>läuft</font>");
	}
	sb.append("&nbsp;&nbsp;").append(Data.getP().queueDrinks.size()).append(" in Warteschlange");
	sb.append("<br />");
	sb.append(Static.getButton("umschalten",
				"ko?action=switchPrinterDrinks", "blue"));
	sb.append(Static.getConfirmButton("reset",
				"ko?action=resetPrinterDrinks", "red",
				"Die Warteschlange des lokalen Getränkespoolers wird gelöscht!"));
	sb.append("</p>");
	
	sb.append("<p>Speisen: ");
	if (p.printerFood.paused) {
		sb.append("<font color=red>pausiert</font>");
	} else {
		sb.append("<font color=green>läuft</font>");
	}
	sb.append("&nbsp;&nbsp;").append(Data.getP().queueFood.size()).append(" in Warteschlange");
	sb.append("<br />");
	sb.append(Static.getButton("umschalten",
				"ko?action=switchPrinterFood", "blue"));
	
	sb.append(Static.getConfirmButton("reset",
				"ko?action=resetPrinterFood", "red",
				"Die Warteschlange des lokalen Speisenspoolers wird gelöscht!"));
	
	sb.append("</p>");
	sb.append("<p>Weinbar: ");
	if (p.printerWine.paused) {
		sb.append("<font color=red>pausiert</font>");
	} else {
		sb.append("<font color=green>läuft</font>");
	}
	sb.append("&nbsp;&nbsp;").append(Data.getP().queueWine.size()).append(" in Warteschlange");
	sb.append("<br />");
	sb.append(Static.getButton("umschalten",
				"ko?action=switchPrinterWine", "blue"));
		sb.append(Static.getConfirmButton("reset",
				"ko?action=resetPrinterWine", "red",
				"Die Warteschlange des lokalen Weinbarspoolers wird gelöscht!"));
		sb.append("</p>");


	footer.append(Static.footerStart);
	footer.append(Static.getButton("zurück", "ko?action=view&view=0",
			"blue"));
	footer.append(Static.footerEnd);
	return sb.toString();
}

// Sets the system clock from the client timestamp (milliseconds) in parameter "time"
public String setTime(HttpServletRequest r) {
	// The timestamp is formatted in the server's default time zone, as the date command expects
	// local time.
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	try {
		// A missing parameter makes Long.parseLong throw NumberFormatException, which ends in the
		// error message below.
		Date d = new Date(Long.parseLong(r.getParameter("time")));

		Process p = Runtime.getRuntime().exec(
				new String[] { "sudo", "date", "--set", sdf.format(d) });
		// Waits at most 10 seconds; neither the timeout result nor the exit status is examined, so
		// the time read afterwards is what shows whether the clock changed.
		p.waitFor(10, TimeUnit.SECONDS);
		return "Aktuelle Zeit: " + sdf.format(new Date());
	} catch (IOException | InterruptedException | NumberFormatException e) {
		return "Fehler: " + e.getMessage() + "\nAktuelle Zeit: "
				+ sdf.format(new Date());
	}
}


	@Override
	public String getViewTitle() {
		return "Kellner - Konfiguration";
	}

	private String getTischeView() {
		StringBuilder sb = new StringBuilder();
		sb.append("<h2>Spezialtische</h2>");
		sb.append("<table class='tische'>");
		sb.append("<tr><td></td>");
		sb.append("<td class='vertikal'><span>aktiv</span></td>");
		sb.append("<td class='vertikal'><span>bleibt gew.</span></td>");
		sb.append("<td class='vertikal'><span>autom. abr.</span></td>");
		sb.append("<td class='vertikal'><span>spezialdruckLfdNr</span></td>");
		sb.append("</tr>");
		// Only tables flagged special are listed. Each flag becomes a button that is green when
		// set, and its link names the action and the table id.
		for (Tisch t : Data.getP().tische){
			if (t.special){
				sb.append("<tr>");
				sb.append("<td>").append(t.name).append("</td>");
				sb.append("<td>").append(t.active ? Static.getButton("", "ko?action=tischChangeActive&id="+t.id, "green small") : Static.getButton("", "ko?action=tischChangeActive&id="+t.id, "small")).append("</td>");
				sb.append("<td>").append(t.staysSelected ? Static.getButton("", "ko?action=tischChangeStaysSelected&id="+t.id, "green small") : Static.getButton("", "ko?action=tischChangeStaysSelected&id="+t.id, "small")).append("</td>");
				sb.append("<td>").append(t.autoAbrechnen ? Static.getButton("", "ko?action=tischChangeAutoAbrechnen&id="+t.id, "green small") : Static.getButton("", "ko?action=tischChangeAutoAbrechnen&id="+t.id, "small")).append("</td>");
				sb.append("<td>").append(t.spezialdruckLfdNr ? Static.getButton("", "ko?action=tischChangeSpezialdruckLfdNr&id="+t.id, "green small") : Static.getButton("", "ko?action=tischChangeSpezialdruckLfdNr&id="+t.id, "small")).append("</td>");
				sb.append("</tr>");
			}
		}
		sb.append("</table><br>");
		sb.append("<h2>Neuer Tisch:</h2>");
		sb.append("<form action='ko' >");
		sb.append("<input type='hidden' name='action' value='tischAddTisch' />");
		sb.append("<input type='text' name='tischName' />");
		// The plus button submits document.forms[0], the only form in this view.
		sb.append(Static.getJSButton("+", "document.forms[0].submit()", "small"));
		sb.append("</form>");
		sb.append("AlterName=NeuerName zum Ändern des Namens eingeben");
		footer.append(Static.footerStart);
		footer.append(Static.getButton("zurück", "ko?action=view&view=0",		"blue"));
		footer.append(Static.footerEnd);
		return sb.toString();
	}
	
  private String getKundenlisteView() {
  StringBuilder sb = new StringBuilder();
  sb.append("<h2>Kundenliste</h2>");

    sb.append("<form method=post action=ko ><input type=hidden name=action value=uploadKunden />");
    // The textarea name kunden and the hidden action match what uploadKunden reads, and the row
    // count follows the same rule as the product lists.
    sb.append("<textarea name='kunden' autocomplete='off' rows='").append(Math.max(10, Data.getP().kundenListe.size()+3)).append("'>"); 
    for (String l : Data.getP().kundenListe){
      sb.append(escapeHtml(l)).append("\r\n");
    }
    sb.append("</textarea>"); 
    
    sb.append("</form>");
    sb.append("<p><i><small>Kommentarzeilen beginnen mit -<br>Mehrfache Leerzeilen werden automatisch auf eine reduziert</small></i></p>");

    footer.append(Static.footerStart);
    footer.append(Static.getButton("zurück", "ko?action=view&view=0",
        "blue"));
    footer.append(Static.getJSButton("speichern", "document.forms[0].submit()",
        "green"));

    footer.append(Static.footerEnd);
    return sb.toString();
  }

}

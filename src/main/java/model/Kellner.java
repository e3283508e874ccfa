/*
 * Drives the waiter's ordering screen as a small state machine rendered to HTML: getView shows the
 * login form, table choice, product drill-down, billing view or current order, depending on which
 * fields are set. Drink, food and wine lines from the persistent data are expanded into
 * '#'-separated paths prefixed G, S or W, and the drill-down walks them one level at a time until
 * a price is reached. Sending an order moves its positions to the table's open list, records a
 * Bestellung, queues one print job per category and opens an Abrechnung. That Abrechnung calls
 * abrechnungFertig to reset the screen for the next order.
 */
package model;

import data.Bestellung;
import data.Data;
import data.Persistent;
import data.Position;
import data.Positionen;
import data.Produkt;
import data.Tisch;

import java.util.Date;
import java.util.Vector;

import model.sub.Abrechnung;
import model.sub.AbrechnungHolder;

import other.Static;

public class Kellner extends ModelBase implements AbrechnungHolder
{
  public Tisch tisch = null;
  /**
   * Positions of the order being built for the selected table; getBestellungView renders their
   * indexes into the plus and minus links.
   */
  public Positionen positionen = new Positionen();
  /**
   * Every product path with its price as the last segment, rebuilt by produkteLaden.
   */
  public Vector<String> produkte = new Vector<>();
  /**
   * The product path chosen so far in the drill-down; while it is non-null, getView shows the
   * product view.
   */
  public Produkt produkt = null;
  private Position lastAdded = null;
  /**
   * Options for the next drill-down level, rebuilt on each render; select links refer to them by
   * index, so the list must not change between render and click.
   */
  public Vector<String> next = new Vector<>();
  public boolean showKunde = false;
  public long summeBestellung = 0;
  public Abrechnung abrechnung = null;

  public Bestellung bestellung; // für Abrechnung   

  public Kellner()
  {
    produkteLaden();
  }

  /**
   * Expands each line into full paths: segments split on '#', alternatives on ':', and '_' keeps
   * the prefix unchanged. Blank lines and lines starting with '-' are skipped. Example with gruppe
   * G: "Tee#_:Zitrone#300" gives ["G"], then ["G#Tee"], then ["G#Tee", "G#Tee#Zitrone"], then
   * ["G#Tee#300", "G#Tee#Zitrone#300"].
   */
  private Vector<String> produkteLadenIntern(String gruppe, Vector<String> liste)
  {
    Vector<String> fertig = new Vector<>();
    if (liste == null)
      return fertig;
    for (String l : liste)
    {
      l = l.trim();
      if (l.length() > 0 && !l.startsWith("-"))
      {
        Vector<String> temp = new Vector<>();
        temp.add(gruppe);
        Vector<String> temp2 = new Vector<>();
        String teile[] = l.split("#");
        for (int i = 0; i < teile.length; i++)
        {
          String optionen[] = teile[i].split(":");
          for (String y : optionen)
          {
            for (String z : temp)
            {
              if ("_".equals(y))
                temp2.add(z);
              else
                temp2.add(z + "#" + y);
            }
          }
          // The prefixes collected for this segment become the base for the next segment.
          temp.clear();
          temp.addAll(temp2);
          temp2.clear();
        }
        fertig.addAll(temp);
      }
    }
    return fertig;
  }

  public void produkteLaden()
  {
    produkte.clear();

    Persistent pd = Data.getP();

    produkte.addAll(produkteLadenIntern("G", pd.getränke));
    produkte.addAll(produkteLadenIntern("S", pd.speisen));
    produkte.addAll(produkteLadenIntern("W", pd.weine));
  }

  /**
   * Prefix-matches the chosen path against all expanded products. Example: id [G, Tee] gives
   * "G#Tee#" and c = 2. "G#Tee#Zitrone#300" splits into 4 parts, more than 3, so "Zitrone" becomes
   * a next option. "G#Tee#300" splits into 3 parts, so only a price remains and direkt enables the
   * add form.
   */
  public String getProduktView()
  {
    if (produkt == null)
      return "";
    StringBuilder sb = new StringBuilder();
    int c = produkt.id.size();
    String id = "";
    for (int i = 0; i < c; i++)
    {
      id += produkt.id.get(i) + "#";
      sb.append("<div class='produkt'>");
      sb.append(produkt.id.get(i));
      sb.append("</div>");
    }
    boolean direkt = false;
    next.clear();
    for (String x : produkte)
      if (x.startsWith(id))
      {
        String y[] = x.split("#");
        if (y.length > c + 1)
        {
          addUnique(next, y[c]);
        } else
        {
          direkt = true;
        }
      }
    sb.append("<p>");
    sb.append(Static.getButton("&larr;", "ke?action=hinzuBack", "red narrow"));

    if (!next.isEmpty())
    {
      for (int i = 0; i < next.size(); i++)
        sb.append(Static.getButton(next.get(i), "ke?action=select&select=" + i, ""));
    } else
    {
      sb.append("<i>Keine weitere Untergliederung</i>");
    }

    if (direkt)
    {
      sb.append("<form id=form method=get action=ke><input type=hidden name=action value=hinzu />");
      sb.append("SW: <input type='text' name='sw' autocomplete='off'>");
      sb.append("<p>");
      sb.append(Static.getJSButton("hinzufügen", "document.forms[0].submit()", "green"));
      sb.append("</p>");
      sb.append("</form>");
    }
    sb.append("</p>");
    sb.append("<p>");
    // The button is red when more than one level has been chosen, which signals that a selection
    // would be dropped.
    sb.append(Static.getButton("zurück zum Tisch", "ke?action=hinzuAbbrechen", (produkt.id.size() > 1 ? "red" : "green")));
    sb.append("</p>");

    return sb.toString();
  }

  /**
   * Requires a selected table. The line total is count times unit price, for example 2 × 350 = 700
   * before centToEuro formats it. Zero-count lines are greyed, and the most recently added line is
   * blue.
   */
  private String getBestellungView()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("<h1>Tisch ").append(Static.getButton(tisch.name, "ke?action=tisch&tisch=-1", "small")).append("</h1>");
    sb.append("<table>");

    for (int pos = 0; pos < positionen.size(); pos++)
    {
      sb.append("<tr>");
      Position p = positionen.get(pos);
      sb.append("<td  style='white-space: nowrap'>");
      sb.append(Static.getButton("+", "ke?action=plus&i=" + pos, "green small"));
      sb.append(Static.getButton("-", "ke?action=minus&i=" + pos, "red small"));
      sb.append("</td>");
      sb.append("<td>");
      if (p.anzahl == 0)
        sb.append("<font class='greyText'>");
      else
      {
        if (p.equals(lastAdded))
          sb.append("<font class='blueText'>");
        else
          sb.append("<font>");
      }
      sb.append(p.anzahl);
      sb.append("x ");
      sb.append(p.produkt);
      if (p.sw.length() > 0)
      {
        sb.append(" (");
        sb.append(escapeHtml(p.sw));
        sb.append(") ");
      }
      sb.append("</font>");
      sb.append("</td>");
      sb.append("<td style='white-space: nowrap; text-align:right'>");
      sb.append(Static.centToEuro(p.anzahl * p.produkt.preis));
      sb.append("</td>");
      sb.append("</tr>");
    }
    sb.append("</table>");
    sb.append("<p>");
    sb.append(Static.getButton("Getränke", "ke?action=hinzuGetränk", ""));
    sb.append(Static.getButton("Speisen", "ke?action=hinzuSpeise", ""));
    if (!Data.getP().weine.isEmpty())
      sb.append(Static.getButton("Weinbar", "ke?action=hinzuWein", ""));
    sb.append("<br>");
    // The option to bill open positions is shown only while the current order is empty.
    if (positionen.getAnzahl() != 0)
    {
      sb.append(Static.getConfirmButton("zurücksetzen", "ke?action=bestellungAbbrechen", "red", "Alle Positionen werden entfernt!"));
      sb.append(Static.getButton("Bestellung senden", "ke?action=senden", "green"));
    } else
    {
      sb.append(Static.getButton("Produkte aktualisieren", "ke?action=bestellungAbbrechen", "blue"));
      if (tisch.offen.size() != 0)
        sb.append(Static.getButton("offene Positionen abrechnen", "ke?action=loadOpen", "red"));

    }
    sb.append("</p>");
    return sb.toString();
  }

  private static String escapeHtml(String s)
  {
    StringBuilder out = new StringBuilder(s.length());
    for (char ch : s.toCharArray())
    {
      switch (ch)
      {
        case '&' : out.append("&amp;"); break;
        case '<' : out.append("&lt;"); break;
        case '>' : out.append("&gt;"); break;
        case '"' : out.append("&quot;"); break;
        case '\'' : out.append("&#39;"); break;
        default : out.append(ch); break;
      }
    }
    return out.toString();
  }

  /**
   * Linear scan; keeps the first occurrence and preserves insertion order.
   */
  public void addUnique(Vector<String> v, String t)
  {
    for (String t2 : v)
      if (t2.equals(t))
        return;
    v.add(t);
  }

  /**
   * Requires produkt to be set. The price comes from the expanded entry whose segment count is
   * exactly the path length plus one. If several entries match, the last one wins; if none match,
   * the price is left unchanged. Clearing produkt returns getView to the order view, and lastAdded
   * drives the blue highlight.
   */
  public void hinzu(String sw)
  {
    for (String t : produkte)
      if (t.startsWith(produkt.getID()))
      {
        String x[] = t.split("#");
        if (x.length == produkt.id.size() + 1)
          produkt.preis = Long.parseLong(x[produkt.id.size()]);
      }
    Position np = new Position();
    np.anzahl = 1;
    np.produkt = produkt;
    np.sw = sw;
    positionen.addPosition(np, 1);
    produkt = null;
    lastAdded = np;
  }

  /**
   * Synchronized on this Kellner, so concurrent requests from the same screen run one at a time.
   */
  public synchronized void senden()
  {
    if (bestellung != null)
      return; // verhindert doppeltes Senden
    // Zero-count positions are dropped before they are copied to the table, the Bestellung and the
    // print jobs.
    positionen.removeEmpty();
    tisch.offen.addAll(positionen);
    // Must run before drucken, because the print header reads bestellung.id and timestamp.
    zuBestellungenHinzu();
    drucken();
    
    abrechnung = new Abrechnung(this, positionen, tisch, bestellung, "neue Bestellung", getSession());

    // For auto-billing tables, every open position is moved into the billing list and settled
    // immediately.
    if (tisch.autoAbrechnen)
    {
      abrechnung.abrechnung.addAll(abrechnung.offen);
      abrechnung.offen.clear();
      abrechnung.abrechnen();
    }
    Data.get().requestSave();
  }

  private void drucken()
  {
    druckenGetrennt("G");
    druckenGetrennt("S");
    druckenGetrennt("W");
  }
  
  /**
   * Builds one ticket for the positions whose first path segment equals filter. The five header
   * lines set minSize, so no ticket is queued when no position matches. The sum accumulates count
   * times price, for example 2 × 350 + 1 × 420 = 1120.
   */
  private void druckenGetrennt(String filter)
  {
    try
    {
      Vector<String> lines = new Vector<>();
      if (tisch.spezialdruckLfdNr)
        lines.add(tisch.name +" "+bestellung.id);
      else
        lines.add("Tisch: "+tisch.name);
      lines.add(Static.sdf.format(new Date(bestellung.timestamp)));
      lines.add("Kellner: "+Static.getFilteredName(getSession().kellnerName));
      lines.add("Lfd. Nr.: "+bestellung.id);    
      lines.add("");
      int minSize = lines.size();
      
      long summe = 0;
      for (Position t : positionen.getAll())
      {
        if (t.produkt.id.get(0).equals(filter))
        {
          lines.add(t.toPrinterString(false));
          summe += t.anzahl * t.produkt.preis;
        }
      }
      if (lines.size() <= minSize)
        return; // Druck nur wenn Daten
      lines.add("Summe: "+Static.centToEuro(summe));

      switch (filter)
      {
        case "W" : Data.getP().queueWine.add(lines); break;
        case "S" : Data.getP().queueFood.add(lines); break;
        case "G" : Data.getP().queueDrinks.add(lines); break;
        // An unrecognised filter falls back to the drinks queue.
        default : Data.getP().queueDrinks.add(lines); break;
      }
    } catch (Exception e)
    {
      // Fehler beim Drucken ignorieren
    }
  }
  
  public String getTischView()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("<h1>Tisch wählen:</h1>");
    sb.append("<p>");

    Persistent pd = Data.getP();

    for (Tisch t : pd.tische)
    {
      // Only available tables are listed. Yellow (positions in progress) overrides red (open
      // positions).
      if (t.isAvailable())
      {
        String css = "";
        if (t.offen.size() > 0)
          css = "red";
        if (t.posInArbeit.size() > 0)
          css = "yellow";
        sb.append(Static.getButton(t.name, "ke?action=tisch&tisch=" + t.id, css));
      }
    }
    sb.append("</p>");
    return sb.toString();
  }

  @Override
  public String getView()
  {
    footer.setLength(0);
    
    // Checks run in order: login, then table, then product drill-down, and only then billing. An
    // active drill-down therefore hides a pending Abrechnung.
    if (!getSession().isKellner())
      return getLoginView();
    if (tisch == null)
      return getTischView();
    if (produkt != null)
      return getProduktView();
    if (abrechnung != null)
      return abrechnung.getView();
    return getBestellungView();
  }

  public String getLoginView()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("<h2>Kellner</h2>");

    sb.append("<form id=form method=get action=ke><input type=hidden name=action value=kellner />");
    sb.append("<table>");
    sb.append("<tr><td>Name:</td><td><input type='text' name='name' autocomplete='on' size='15' value='' ></td></tr>");
    sb.append("<tr><td>Administration:</td><td><input type='password' name='pass' autocomplete='off' size='10' value=''  > (optional)</td></tr>");
    sb.append("<tr><td>Screensize:</td><td><select name='screensize' >");
    sb.append(getScreensizeOption(360));
    sb.append(getScreensizeOption(480));
    sb.append(getScreensizeOption(600));
    sb.append(getScreensizeOption(720));
    sb.append("</select></td></tr>");
    sb.append("</table>");
    sb.append("<p>");

    sb.append(Static.getJSButton("anmelden", "document.forms[0].submit()", "green"));

    sb.append("</p>");
    sb.append("</form>");

    sb.append("<small>Version: " + Static.VERSION + "</small>");

    return sb.toString();
  }

  private String getScreensizeOption(int size)
  {
    String sel = "";
    if (getSession().getRealScreenSize() == size)
      sel = "selected";
    return "<option "+sel+" >"+size+"</option>";
  }
  
  /**
   * -1 clears the selection; the table-name button in the order header sends it to return to the
   * table list.
   */
  public void tischLaden(int nr)
  {
    if (nr == -1)
      tisch = null;
    else
      tisch = Data.getP().getTischByID(nr);
  }

  /**
   * Clears all per-order state. The table stays selected only if it is both staysSelected and
   * active. Products are reloaded so that changes to the persistent lists appear in the next
   * order.
   */
  public void neueBestellung()
  {
    positionen.clear();
    abrechnung = null;
    bestellung = null;
    showKunde = false;
    produkt = null;
    if (tisch != null)
    {
      if (!tisch.staysSelected || !tisch.active)
        tisch = null;
    }
    Data.get().requestSave();
    produkteLaden(); // update
  }

  public void offenePositionenLaden()
  {
    // Locks the table while reading its open list, which is passed to Abrechnung itself rather
    // than a copy; bestellung may be null here.
    synchronized (tisch)
    {
      if (tisch.offen.size() == 0)
        return;
      abrechnung = new Abrechnung(this, tisch.offen, tisch, bestellung, "neue Bestellung", getSession());
    }
  }

  @Override
  public String getViewTitle()
  {
    return "Kellner - Bestellung";
  }

  private void zuBestellungenHinzu()
  {
    bestellung = new Bestellung();
    bestellung.id = Data.getP().nextBestID();
    bestellung.kellner = getSession().kellnerName;
    bestellung.timestamp = System.currentTimeMillis();
    bestellung.positionen.addAll(positionen);
    bestellung.tisch = tisch;
    // Inserted at index 0, so the list holds the newest order first and Bestellungen shows the
    // latest 50.
    Data.getP().bestellungen.add(0, bestellung);
    
  }

  @Override
  public boolean needsLogin()
  {
    // Not gated by login, because getView shows the login form itself when the session is not a
    // waiter.
    return false;
  }

  @Override
  public boolean needsAdmin()
  {
    return false;
  }

  @Override
  public Abrechnung getAbrechnung()
  {
    return abrechnung;
  }

  @Override
  public void abrechnungFertig()
  {
    abrechnung = null;
    neueBestellung();
  }
}

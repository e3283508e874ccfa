/*
 * Holds one order, with its tisch, kellner, id, timestamp and positionen, and renders it as an
 * HTML paragraph. The object is Serializable, so it is stored with the rest of the persistent
 * state.
 */
package data;

import java.io.Serializable;
import java.util.Date;

import other.Static;

public class Bestellung implements Serializable
{
    static final long serialVersionUID = 1L;
    
    public Tisch tisch;
    public long   id;
    public String kellner;
    public long   timestamp;
    
    public Positionen positionen = new Positionen();

    /**
     * Escapes kellner and the table name, but leaves the position lines as Position.toHtmlString
     * builds them. tisch must be non-null, and a null kellner is appended as the text null.
     */
    public String toHtmlString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<p>");
        sb.append("<b>").append(Static.sdf.format(new Date(timestamp))).append("</b><br />");
        sb.append("Lfd. Nr.: <b>").append(id).append("</b><br />");
        sb.append("Kellner: <b>").append(escapeHtml(kellner)).append("</b><br />");
        sb.append("Tisch: <b>").append(escapeHtml(tisch.name)).append("</b><br />");
        
        
        for (Position p : positionen.getAll())
        {
            sb.append(p.toHtmlString()).append("<br />");
        }       
        sb.append("<b>Summe: ").append(Static.centToEuro(positionen.getSumme())).append("</b><br />");
        sb.append("</p>");

        return sb.toString();
    }

    private static String escapeHtml(String s)
    {
        if (s == null)
        {
            return null;
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}

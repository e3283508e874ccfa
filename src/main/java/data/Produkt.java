/*
 * A product identified by a list of strings plus a price, compared by that list and rendered from
 * its elements.
 */
package data;

import java.io.Serializable;
import java.util.Vector;

public class Produkt implements Serializable
{
    static final long serialVersionUID    = 1L;

    public Vector<String>  id                = new Vector<String>();
    public long            preis             = 0;

    /**
     * Equal when both id lists hold the same strings in the same order; price is ignored.
     */
    public boolean equals(Produkt p2)
    {
        return id.equals(p2.id);
    }

    public String getID()
    {

        StringBuilder sb = new StringBuilder();
        for (String i : id)
        {
            // Every element is followed by #, e.g. [a, b] gives a#b#.
            sb.append(i).append("#");
        }

        return sb.toString();
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<b>");
        // Element 0 is skipped and element 1 is shown bold, so id needs at least two entries.
        sb.append(escapeHtml(id.get(1)));
        sb.append("</b>");
        sb.append(" ");

        for (int i = 2; i < id.size(); i++)
        {
            sb.append(escapeHtml(id.get(i))).append(" ");
        }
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

    public String toPrinterString()
    {
        StringBuilder sb = new StringBuilder();
        // Starts at element 1 and is not escaped.
        for (int i = 1; i < id.size(); i++)
        {
            sb.append(id.get(i)).append(" ");
        }
        return sb.toString();
    }
}

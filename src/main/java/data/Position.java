/*
 * One line of an order: a product, a count anzahl, a free text sw and a stored total statSumme,
 * with renderings for the printer and for HTML.
 */
package data;

import java.io.Serializable;

import other.Static;

public class Position implements Serializable, Comparable<Position>
{
    static final long serialVersionUID = 1L;

    public Produkt    produkt;
    public int        anzahl           = 1;
    public String     sw               = "";
    public long       statSumme        = 0;

    public long getSumme()
    {
        // anzahl is widened to long, so the multiplication is done in long.
        return anzahl * produkt.preis;
    }

    /**
     * Overloads equals rather than overriding it, so collections such as Vector still compare
     * Positions by identity. Positionen uses this method to merge lines with the same product and
     * sw.
     */
    public boolean equals(Position pos)
    {
        return produkt.equals(pos.produkt) && sw.equals(pos.sw);
    }

    public String toPrinterString(boolean compact)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(anzahl).append("x ").append(produkt.toPrinterString()).append("\n");
        if (!sw.equals(""))
        {
            sb.append("    ").append(sw).append("\n");
        }
        sb.append("    ").append(Static.centToEuro(produkt.preis)).append(" --> ").append(Static.centToEuro(produkt.preis * anzahl));
        // compact leaves off the final newline.
        if (!compact)
        {
            sb.append("\n");
        }
        return sb.toString();
    }

    public String toHtmlString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(anzahl).append("x ");
        sb.append(produkt.toString());
        sb.append("&nbsp;");
        if (!sw.equals(""))
        {
            sb.append("<i>").append(escapeHtml(sw)).append(" </i>&nbsp;");
        }
        sb.append("&nbsp;&nbsp;").append(Static.centToEuro(produkt.preis * anzahl));
        return sb.toString();
    }

    public String toHtmlStringMitOhnePreis()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(escapeHtml(produkt.toPrinterString()));
        sb.append(": ");
        sb.append(anzahl);
        sb.append("&nbsp;");
        sb.append(" ( ");
        sb.append(Static.centToEuro(statSumme));
        sb.append(" ) ");
        return sb.toString();
    }

    @Override
    public int compareTo(Position o)
    {
        // Sorts larger anzahl first.
        return o.anzahl - anzahl;
    }
    
    public long getStatSumme()
    {
        // A stored statSumme of zero falls back to anzahl times price, e.g. 3 times 250 gives 750.
        if( statSumme != 0 ) return statSumme;
        return anzahl*produkt.preis;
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

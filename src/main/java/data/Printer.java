/*
 * Stores a printer's address string, pause flag and type, and renders the HTML inputs for editing
 * them.
 */
package data;

import java.io.Serializable;

public class Printer implements Serializable
{
    static final long         serialVersionUID = 1L;

    public String             ip;
    public boolean            paused           = false;
    /**
     * Allowed type names; a new Printer takes the first.
     */
    public static final String[] TYPES =  new String[] { "RaspyV1", "Munbyn WiFi" };
    public String             type             = TYPES[0];

    public Printer(String ip)
    {
        this.ip = ip;
    }

    public String getConfig(String id)
    {

        StringBuilder sb = new StringBuilder();

        // id is appended to the field names ip and type; the ip value is HTML-escaped.
        sb.append("<input type='text' name='ip" + id + "' autocomplete='off' value='" + escapeHtml(ip) + "'size=15 / >");
        sb.append("<select name='type" + id + "' >");

        // A blank option comes first, and the entry equal to type is marked selected. A type not
        // in TYPES leaves no option marked.
        sb.append("<option></option>");
        
        for( String a : TYPES)
        {
            sb.append("<option ");
            sb.append(a.equals(type) ? " selected " : " ");
            sb.append(">");
            sb.append(a);
            sb.append("</option>");
        }
        
        sb.append("</select>");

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

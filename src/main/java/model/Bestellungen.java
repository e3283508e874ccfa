/*
 * Renders the order list page as HTML for logged-in users. Active orders come first, then deleted
 * ones, each list capped at 50 entries. Administrator rights are not required.
 */
package model;

import data.Bestellung;
import data.Data;

import java.util.Vector;

public class Bestellungen extends ModelBase
{
  @Override
  public String getView()
  {
    footer.setLength(0);
    
    StringBuilder sb = new StringBuilder();
    sb.append("<h1>Bestellungen</h1>");
    
    // Copies the active orders into a new Vector and iterates that snapshot; the deleted list is
    // iterated directly.
    Vector<Bestellung> bes = new Vector<Bestellung>(Data.getP().bestellungen);
    Vector<Bestellung> del = Data.getP().bestellungenGelöscht;

    if (!bes.isEmpty())
    {
      int i = 0;
      for (Bestellung b : bes)
      {
        sb.append(b.toHtmlString());
        i++;
        // The count is checked after appending, so at most 50 orders are shown, and exactly 50
        // orders still trigger the notice.
        if (i >= 50)
        {
          sb.append("<p>Es werden nur die letzten 50 Bestellungen angezeigt!</p>");
          break;
        }
      }
    } else
    {
      sb.append("<p>Noch keine Bestellungen eingelangt!</p>");
    }

    if (!del.isEmpty())
    {
        sb.append("<h3>Gelöschte Bestellungen</h3>");
 
        int i = 0;
        for (Bestellung b : del)
        {
          sb.append(b.toHtmlString());
          i++;
          if (i >= 50)
          {
            sb.append("<p>Es werden nur die letzten 50 Bestellungen angezeigt!</p>");
            break;
          }
        }
    }
    return sb.toString();
  }

  @Override
  public String getViewTitle()
  {
    return "Kellner - Bestellungen";
  }

  @Override
  public boolean needsLogin()
  {
    return true;
  }

  @Override
  public boolean needsAdmin()
  {
    return false;
  }
}

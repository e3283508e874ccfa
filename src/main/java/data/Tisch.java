/*
 * A table that collects open and in-progress positions and derives its history from the stored
 * orders that point to it. Each new Tisch, a copy included, draws its id from Persistent.nextID,
 * so Data.getP() must be set first.
 */
package data;

import java.io.Serializable;
import java.util.Vector;

public class Tisch implements Comparable<Tisch>, Serializable
{
    static final long serialVersionUID = 1L;

    public String     name             = "";
    public Positionen offen            = new Positionen();
    public Positionen posInArbeit      = new Positionen();
    public long       id;

    public Kunde      letzterKunde     = null;

    public boolean    special          = false;
    public boolean    active           = true;
    public boolean    staysSelected    = false;
    public boolean    autoAbrechnen    = false;

    public boolean    spezialdruckLfdNr= false;

    public Tisch(String name)
    {
        this.name = name;
        id = Data.getP().nextID();
    }

    /**
     * Copies the name and flags only; offen and posInArbeit start empty, and letzterKunde starts
     * null.
     */
    public Tisch(Tisch src)
    {
        this.name = src.name;
        this.id = Data.getP().nextID();
        this.special = src.special;
        this.active = src.active;
        this.staysSelected = src.staysSelected;
        this.autoAbrechnen = src.autoAbrechnen;
        this.spezialdruckLfdNr = src.spezialdruckLfdNr;
    }

    @Override
    public int compareTo(Tisch t)
    {
        return name.compareToIgnoreCase(t.name);
    }

    public boolean isAvailable()
    {
        // Only a special table that is inactive is unavailable.
        return special == false || active == true;
    }

    public boolean wasUsed()
    {
        return getBestellungen().isEmpty() == false;
    }

    public Vector<Bestellung> getBestellungen()
    {
        Vector<Bestellung> tmp = new Vector<Bestellung>();
        // Scans a copy of all orders and matches by identity, so the cost grows with the total
        // number of orders.
        for (Bestellung b : new Vector<Bestellung>(Data.getP().bestellungen))
        {
            if (this == b.tisch)
            {
                tmp.add(b);
            }
        }
        return tmp;
    }

    public Positionen getAllePositionen()
    {
        // Rebuilt on every call by merging the positions of all this table's orders.
        Positionen tmp = new Positionen();
        for (Bestellung b : getBestellungen())
        {
            tmp.addAll(b.positionen);
        }
        return tmp;
    }

    @Override
    public String toString()
    {
        return name + " (" + id + ")";
    }
    
    public String getName()
    {
        if( active ) return name;
        return "(" + name + ")";
    }

    public String getFullName()
    {
        return "Tisch: " + getName();
    }

    /**
     * Does nothing for a plain table; Kunde overrides it.
     */
    public void positionenEntfernen(Positionen p)
    {
        
    }
}

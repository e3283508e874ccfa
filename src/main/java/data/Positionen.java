/*
 * Keeps a locked list of Position entries in which equal lines (same product and sw) are held as
 * one entry with a summed anzahl. addPosition does the merging, and addAll, removeAll and
 * moveSingle all go through it. removeAll adds negated counts and then drops entries that reached
 * zero. Totals come either from current prices (getSumme) or from the stored statSumme values
 * (getSummeStat). The sort methods reorder the list in place.
 */
package data;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class Positionen implements Serializable
{
    static final long serialVersionUID = 1L;

    private Vector<Position> positionen = new Vector<Position>();

    public synchronized int size()
    {
        return positionen.size();
    }

    public synchronized Position get(int i)
    {
        return positionen.get(i);
    }

    /**
     * Returns the internal vector itself, so changes made through it bypass this object's lock.
     */
    public synchronized Vector<Position> getAll()
    {
        return positionen;
    }

    public synchronized Position remove(int i)
    {
        return positionen.remove(i);
    }
    
    public synchronized boolean remove(Position p)
    {
        return positionen.remove(p);
    }
    
    public synchronized void clear()
    {
        positionen.clear();
    }
    
    public synchronized void moveSingle(int i, Positionen to)
    {
        // Moves one unit into to, then removes the entry here once its count is zero or less.
        Position p = get(i);
        if( p.anzahl > 0 )
        {
            to.addPosition(p, 1);
            p.anzahl--;
        }
        
        if( p.anzahl <= 0 )
        {
            remove(i);
        }
    }

    /**
     * Merges into the first equal entry, or appends a new one carrying p's product and sw. count
     * may be negative to subtract, and zero returns at once. p.anzahl must be non-zero because
     * statSumme is shared out by it: with statSumme 800 and anzahl 4, count 1 adds 200.
     */
    public synchronized void addPosition(Position p, int count)
    {
        if( count == 0)
        {
            return;
        }
        for (Position tmp : positionen)
        {
            if (tmp.equals(p))
            {
                tmp.anzahl += count;
                // statSumme is shared out by count: all of it for count == p.anzahl, its negative
                // for -p.anzahl, one unit's share for 1.
                tmp.statSumme += p.statSumme * count / p.anzahl;
                return;
            }
        }
        Position np = new Position();
        np.anzahl = count;
        np.sw = p.sw;
        np.produkt = p.produkt;
        np.statSumme = p.statSumme * count / p.anzahl;
        positionen.add(np);
    }

    public synchronized void addAll(Positionen pos)
    {
        for (Position p : pos.getAll())
        {
            addPosition(p, p.anzahl);
        }
    }
    
    public synchronized void addAll(Positionen pos, String filter)
    {
        for (Position p : pos.getAll())
        {
            // Takes only positions whose first id element equals filter, so each product id needs
            // at least one element.
            if( p.produkt.id.get(0).equals(filter) )
                addPosition(p, p.anzahl);
        }
    }

    public synchronized void removeAll(Positionen pos)
    {
        for (Position p : pos.getAll())
        {
            // Entries driven below zero stay; removeEmpty drops only those at exactly zero.
            addPosition(p, p.anzahl * -1);
        }        
        removeEmpty();
    }

    public synchronized long getSumme()
    {
        long x = 0;
        for (Position p : positionen)
        {
            x += p.anzahl * p.produkt.preis;
        }
        return x;
    }

    public synchronized long getSummeStat()
    {
        long x = 0;
        for (Position p : positionen)
        {
            x += p.statSumme;
        }
        return x;
    }
    
    public synchronized long getAnzahl()
    {
        long x = 0;
        for (Position p : positionen)
        {
            x += p.anzahl;
        }
        return x;
    }

    public synchronized void sortByAnzahl()
    {
        class Comp implements Comparator<Position>
        {
            @Override
            public int compare(Position a, Position b)
            {
                return b.anzahl - a.anzahl;
            }
        }
        Collections.sort(positionen, new Comp());
    }

    public synchronized void sortByName()
    {
        class Comp implements Comparator<Position>
        {
            @Override
            public int compare(Position a, Position b)
            {
                // Compares the joined getID strings, so the order follows the id elements in turn.
                return a.produkt.getID().compareTo(b.produkt.getID());
            }
        }
        Collections.sort(positionen, new Comp());
    }

    public synchronized void sortByNameAndAnzahl()
    {
        class Comp implements Comparator<Position>
        {
            @Override
            public int compare(Position a, Position b)
            {
                // Orders by id element 1, then larger anzahl first.
                int x = a.produkt.id.get(1).compareTo(b.produkt.id.get(1));
                if (x != 0)
                {
                    return x;
                }
                return b.anzahl - a.anzahl;
            }
        }
        Collections.sort(positionen, new Comp());
    }
    
    public synchronized void sortByUmsatz()
    {
        class Comp implements Comparator<Position>
        {
            @Override
            public int compare(Position a, Position b)
            {
                // Larger statSumme, or the computed total, comes first.
                return (int) (b.getStatSumme() - a.getStatSumme());
            }
        }
        Collections.sort(positionen, new Comp());
    }
    
    public synchronized void removeEmpty()
    {
        for( int i = 0; i < this.size(); i++ )
        {
            Position p = get(i);
            if( p.anzahl == 0 )
            {
                remove(p);
                // Steps back so the entry shifted into index i is checked too. remove(p) finds p
                // by identity, since Position does not override equals(Object).
                i--;
            }
        }
    }
}

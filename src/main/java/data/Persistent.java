/*
 * Holds everything written to the data file: tables, customers and kundenListe, product string
 * lists, printers and their queues, stored and deleted orders, and two ID counters. A fresh
 * instance gets init, which creates tables and then runs update; a deserialized one gets update
 * only. update replaces null fields, adds default printers and products when missing, and moves
 * every table's and customer's posInArbeit into offen. The lookup methods lock the list they
 * search, and the name lookups can add a missing entry.
 */
package data;

import java.io.Serializable;
import java.util.Collections;
import java.util.Vector;

public class Persistent implements Serializable
{
    static final long serialVersionUID = 1L;

    public Vector<Tisch>          tische        = new Vector<Tisch>();

    public Printer                printerDrinks;
    public Printer                printerFood;
    public Printer                printerWine;

    public Vector<Vector<String>> queueDrinks   = new Vector<Vector<String>>();
    public Vector<Vector<String>> queueFood     = new Vector<Vector<String>>();
    public Vector<Vector<String>> queueWine     = new Vector<Vector<String>>();

    public Vector<String>         speisen       = new Vector<String>();
    public Vector<String>         getränke      = new Vector<String>();
    public Vector<String>         weine         = new Vector<String>();

    public Vector<Kunde>          kunden        = new Vector<Kunde>();
    public Vector<String>         kundenListe   = new Vector<String>();

    public Vector<Bestellung>     bestellungen        = new Vector<Bestellung>();
    public Vector<Bestellung>     bestellungenGelöscht = new Vector<Bestellung>();

    /**
     * Starts at -1 and is pre-incremented, so the first table or customer ID is 0. It is saved
     * with the object, so IDs keep counting across restarts.
     */
    private long                  nextId        = -1;
    /**
     * Pre-incremented from 0, so the first value nextBestID returns is 1.
     */
    private long                  bestID        = 0;

    public void init()
    {
        createTische();
        update();
    }

    public void update()
    {
        // Deserialization does not run field initializers, so any field missing from the stored
        // stream arrives null and is replaced here.
        if (speisen == null)
        {
            speisen = new Vector<String>();
        }
        if (getränke == null)
        {
            getränke = new Vector<String>();
        }
        if (weine == null)
        {
            weine = new Vector<String>();
        }
        if (kunden == null)
        {
            kunden = new Vector<Kunde>();
        }
        if (kundenListe == null)
        {
            kundenListe = new Vector<String>();
        }
        if (bestellungen == null)
        {
            bestellungen = new Vector<Bestellung>();
        }
        if (bestellungenGelöscht == null)
        {
            bestellungenGelöscht = new Vector<Bestellung>();
        }

        for (Tisch t : tische)
        {
            if (t.posInArbeit == null)
            {
                t.posInArbeit = new Positionen();
            }
        }

        for (Kunde k : this.kunden)
        {
            if (k.posInArbeit == null)
            {
                k.posInArbeit = new Positionen();
            }
        }

        if (printerDrinks == null)
        {
            printerDrinks = new Printer("192.168.177.20");
        }
        if (printerFood == null)
        {
            printerFood = new Printer("192.168.177.30");
        }
        if (printerWine == null)
        {
            printerWine = new Printer("192.168.177.40");
        }

        // prefill runs after the null checks because it calls isEmpty on the lists.
        prefill();
        checkConsistency();
    }

    private void prefill()
    {
        // Each empty list among getränke and speisen gets one default entry; weine may stay empty.
        if (getränke.isEmpty())
        {
            getränke.add("Cola#200");
        }
        if (speisen.isEmpty())
        {
            speisen.add("Schnitzel#700");
        }
    }
    
    private void checkConsistency()
    {
        // Runs on every load, so positions that were in progress when the file was saved become
        // open again. addAll merges them with equal open positions.
        for (Tisch x : tische)
        {
            x.offen.addAll(x.posInArbeit);
            x.posInArbeit.clear();
        }

        for (Kunde x : kunden)
        {
            x.offen.addAll(x.posInArbeit);
            x.posInArbeit.clear();
        }
    }

    public synchronized long nextID()
    {
        return ++nextId;
    }

    public synchronized long nextBestID()
    {
        return ++bestID;
    }

    private void createTische()
    {
        // Creates 100 tables named 0 to 99, each taking the next ID.
        for (int i = 0; i <= 99; i++)
        {
            tische.add(new Tisch("" + i));
        }
    }

    public void createKundenFromKundenliste()
    {
        for (String s : kundenListe)
        {
            // Empty lines and lines starting with a dash are skipped. Existing customers are
            // matched case-insensitively, so repeats add nothing.
            if (s.length() > 0 && s.startsWith("-") == false)
                getKundeByName(s, true);
        }
    }

    public long getBetragUmsatz()
    {
        long x = 0;
        // Sums over a copy, so orders added meanwhile do not break the iteration.
        for (Bestellung b : new Vector<Bestellung>(bestellungen))
        {
            x += b.positionen.getSumme();
        }
        return x;
    }

    public long getBetragOffenTische()
    {
        long x = 0;
        for (Tisch t : tische)
        {
            x += t.offen.getSumme();
        }
        return x;
    }

    public long getBetragOffenKunden()
    {
        long x = 0;
        for (Tisch k : kunden)
        {
            x += k.offen.getSumme();
        }
        return x;
    }

    public long getBetragUmsatzKunden()
    {
        long x = 0;
        for (Kunde k : kunden)
        {
            x += k.alle.getSumme();
        }
        return x;
    }

    /**
     * Matches case-insensitively; on a match whose case differs, the stored name takes the given
     * spelling. Returns null when nothing matches and create is false. A created customer is added
     * and the list is re-sorted by name, ignoring case.
     */
    public Kunde getKundeByName(String name, boolean create)
    {
        synchronized (kunden)
        {
            for (Kunde k : kunden)
            {
                if (k.name.equalsIgnoreCase(name))
                {
                    if (k.name.equals(name) == false)
                    {
                        k.name = name;
                        Data.get().requestSave();
                    }
                    return k;
                }
            }
            Kunde x = null;
            if (create)
            {
                x = new Kunde(name);
                kunden.add(x);
                Collections.sort(kunden);
                Data.get().requestSave();
            }
            return x;
        }
    }

    public Tisch getTischByID(long id)
    {
        synchronized (tische)
        {
            for (Tisch t : tische)
            {
                if (t.id == id)
                {
                    return t;
                }
            }
            return null;
        }
    }

    /**
     * Unlike getKundeByName, a case-insensitive match keeps its stored name, and a new table is
     * appended without sorting.
     */
    public Tisch getTischByName(String name, boolean create)
    {
        synchronized (tische)
        {
            for (Tisch t : tische)
            {
                if (t.name.equalsIgnoreCase(name))
                {
                    return t;
                }
            }
            Tisch x = null;
            if (create)
            {
                x = new Tisch(name);
                tische.add(x);
            }
            return x;
        }
    }
    
    public Kunde getKundeByID(long id)
    {
        synchronized (kunden)
        {
            for (Kunde k : kunden)
            {
                if (k.id == id)
                {
                    return k;
                }
            }
            return null;
        }
    }
}

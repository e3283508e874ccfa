/*
 * Keeps the server's single in-memory state: the Persistent object serialized to one file, plus
 * sessions, a log capped at 100 entries, a list of Abrechnung and four background threads. create
 * builds the instance, loads or freshly initializes the Persistent state, and only then starts the
 * threads. get returns null, and getP throws, until create has run. Other code marks changes with
 * requestSave, and saveToDisk writes the file only when a change is pending or the write is
 * forced.
 */
package data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.Vector;

import model.Session;
import model.sub.Abrechnung;

import other.LifeThread;
import other.LogEntry;
import other.PrintThread;
import other.Static;

public class Data
{
    /**
     * Set only by create; get and getP read it.
     */
    private static Data       data                   = null;
    public static String      FILENAME               = "world.data";

    /**
     * Volatile, so a flag set by requestSave on one thread is seen by whichever thread calls
     * saveToDisk.
     */
    private volatile boolean  needToSave             = true;
    private long              lastSaveActionTime     = 0;
    private long              lastSaveActionDuration = 0;
    private Persistent        persistent             = null;

    public Vector<Session>    sessions               = new Vector<Session>();
    /**
     * Starts at 0 and is pre-incremented, so the first ID handed out is 1. It lives only in memory
     * and restarts on every server start.
     */
    private long              nextID                 = 0;

    LifeThread                lf                     = new LifeThread();
    PrintThread               pfDrinks               = new PrintThread(PrintThread.Typ.Getränke);
    PrintThread               pfFood                 = new PrintThread(PrintThread.Typ.Speisen);
    PrintThread               pfWine                 = new PrintThread(PrintThread.Typ.Wein);

    public Vector<LogEntry>   log                    = new Vector<LogEntry>();

    public Vector<Abrechnung> abrechnungen           = new Vector<Abrechnung>();

    public static void create()
    {
        // The instance is assigned before loading because the load path calls get() for logging,
        // and Tisch constructors reach persistent through getP().
        data = new Data();
        data.loadPersistentFromDisk();
        data.lf.start();
        data.pfDrinks.start();
        data.pfFood.start();
        data.pfWine.start();
    }

    /**
     * Each thread gets kill before interrupt; interrupt wakes a thread that is blocked in sleep or
     * wait.
     */
    public void destroy()
    {
        lf.kill();
        pfDrinks.kill();
        pfFood.kill();
        pfWine.kill();
        lf.interrupt();
        pfDrinks.interrupt();
        pfFood.interrupt();
        pfWine.interrupt();
    }

    public static Data get()
    {
        return data;
    }
    
    public static Persistent getP()
    {
        return data.persistent;
    }

    public synchronized long nextID()
    {
        return ++nextID;
    }

    private void loadPersistentFromDisk()
    {
        // Reads the whole Persistent graph from BASEPATH plus FILENAME. update then fills fields
        // the stream lacked and moves in-progress positions to open.
        try (FileInputStream fis = new FileInputStream(new File(Static.BASEPATH + FILENAME)); ObjectInputStream ois = new ObjectInputStream(fis))
        {
            persistent = (Persistent) ois.readObject();
            persistent.update();
        }
        catch (Exception ex)
        {
            get().log(ex.getLocalizedMessage(), ex, null);
            // Any failure, such as a missing or unreadable file, falls back to a fresh state.
            // Nothing is rethrown. A file that exists but fails to load is kept under a new name,
            // so the next save does not overwrite it.
            new File(Static.BASEPATH + FILENAME).renameTo(new File(Static.BASEPATH + FILENAME + "." + System.currentTimeMillis()));
            // persistent is assigned before init because init creates tables, and their
            // constructor draws IDs through Data.getP().
            persistent = new Persistent();
            persistent.init();
            ex.printStackTrace();
        }
    }

    /**
     * Writes only after requestSave() has marked a change, or when forced. needToSave starts true,
     * so the first call always writes. The flag is cleared before writing, so a change requested
     * meanwhile is written by the next call. On failure the flag is set again and the next call
     * tries again.
     */
    public void saveToDisk(boolean force)
    {
        if (needToSave || force)
        {
            needToSave = false;
            lastSaveActionTime = System.currentTimeMillis();
            File f = new File(Static.BASEPATH + FILENAME);
            try (FileOutputStream fos = new FileOutputStream(f); ObjectOutputStream oos = new ObjectOutputStream(fos))
            {
                oos.writeObject(persistent);
                lastSaveActionDuration = System.currentTimeMillis() - lastSaveActionTime;
            }
            catch (Exception ex)
            {
                needToSave = true;
                log(ex.getMessage(), ex, null);
            }
        }
    }

    public void requestSave()
    {
        needToSave = true;
    }

    public String getFileSize()
    {
        String x = "";
        File f = new File(Static.BASEPATH + FILENAME);

        if (f.exists())
        {
            // Size is shown in whole kilobytes by integer division, e.g. 1500 bytes gives 1 kB.
            x += Static.getButton("DB lokal speichern", "downloadDB", "") + " " + f.length() / 1024 + " kB";
            x += " ( ";
            x += Static.sdf.format(new Date(f.lastModified()));
            x += " )";
        }
        else
        {
            x = "<font color=red>world.data nicht gefunden!</font>";
        }
        return x + "<br />";
    }

    public String getRamUsage()
    {
        Runtime rt = Runtime.getRuntime();
        int mb = 1024 * 1024;
        // Both figures are truncated to whole megabytes.
        return "RAM Total: " + (rt.totalMemory() / mb) + " MB - " + "Free: " + (rt.freeMemory() / mb) + " MB";
    }

    public String getLastSaved()
    {
        String x;
        // lastSaveActionTime stays 0 until saveToDisk first attempts a write in this process.
        if (lastSaveActionTime == 0)
        {
            x = "<font color=grey>Seit Serverstart noch nicht gespeichert!</font>";
        }
        else
        {
            x = "<font color=green>Gespeichert um " + Static.sdf.format(new Date(lastSaveActionTime)) + " (" + lastSaveActionDuration + "ms)</font>";
        }
        return x;
    }

    public String getSessionInfo()
    {
        long now = System.currentTimeMillis();
        StringBuilder x = new StringBuilder();
        x.append("<p>");
        x.append("Anzahl der Sessions: ").append(sessions.size()).append("<br />");
        x.append("<table class='session'>");
        x.append("<tr><td></td><td colspan=3>Timeout (in min)</td></tr>");
        x.append("<tr><td>User</td><td>Ges.</td></tr>");

        for (Session s : sessions)
        {
            x.append("<tr>");
            x.append("<td>").append(Static.getFilteredName(s.kellnerName)).append("</td>");
            // Minutes since the session was last used, truncated: 150000 ms gives 2.
            x.append("<td>").append((now - s.lastUsed) / 1000 / 60).append("</td>");
            x.append("</tr>");
        }
        x.append("</table>");
        x.append("</p>");
        return x.toString();
    }

    /**
     * Starts a fresh Persistent with tables 0 to 99 and no orders or queues. It carries over the
     * product lists, kundenListe, printers and only the tables that are both special and active;
     * these copies get new IDs and empty positions. Customers are rebuilt from kundenListe, so
     * their old positions are dropped.
     */
    public void resetPD()
    {
        Persistent old = persistent;
        // Assigned before init because Tisch and Kunde constructors take IDs from Data.getP(), so
        // the new object's counter is used.
        persistent = new Persistent();
        persistent.init();

        persistent.getränke = old.getränke;
        persistent.speisen = old.speisen;
        persistent.weine = old.weine;
        persistent.kundenListe = old.kundenListe;
        for (Tisch t : old.tische)
        {
            if (t.special == true && t.active == true)
            {
                persistent.tische.add(new Tisch(t));
            }
        }
        persistent.printerDrinks = old.printerDrinks;
        persistent.printerFood = old.printerFood;
        persistent.printerWine = old.printerWine;

        persistent.createKundenFromKundenliste();

        System.gc();
        Data.get().requestSave();
    }

    public void log(String msg, Exception ex, Session session)
    {
        synchronized (log)
        {
            // The newest entry goes to index 0; removing index 100 keeps the 100 newest entries
            // and drops the oldest.
            log.add(0, new LogEntry(msg, ex, session));
            while (log.size() > 100)
                log.remove(100);
        }
    }
}

/*
 * Runs one thread per print type. Each second it re-reads that type's printer and queue from the
 * persistent data, so changes to the settings take effect on the next round. If the queue is not
 * empty and the printer is not paused, it prints the first ticket and removes it. The printer's
 * type chooses the protocol: a serialized object to port 9100's neighbor 9366, or raw text to port
 * 9100. Any exception skips the removal, so the ticket stays at the head of the queue and is tried
 * again a second later.
 */
package other;

import data.Data;
import data.Persistent;
import data.Printer;

import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.Vector;

import printer.MunbynWiFi;

public class PrintThread extends SecureThread {
    public enum Typ {
        Getränke,
        Speisen,
        Wein
    }

    private Typ typ;
    Printer printer;
    private Vector<Vector<String>> queue;

    public PrintThread(Typ t) {
        typ = t;
    }

    @Override
    public void run() {
        // A five-second delay before the first print attempt.
        secureSleep(5000);
        while (isRunning()) {
            try {
                fillData();
                if (!queue.isEmpty() && !printer.paused) {
                    if (printer.type.equals(Printer.TYPES[0])) {
                        printRaspyV1();
                    } else if (printer.type.equals(Printer.TYPES[1])) {
                        printWifi();
                    }
                    // Reached only when printing did not throw.
                    queue.remove(0);
                }
            } catch (Exception e) {}

            secureSleep(1000);
        }
    }

    void printWifi() throws Exception {
        System.out.println("Drucke auf Munbyn WIFI");

        try (Socket s = new Socket(printer.ip, 9100)) {
            Vector<String> lines = queue.get(0);
            MunbynWiFi p = new MunbynWiFi(s.getOutputStream());

            boolean first = true;
            for (String l : lines) {
                // Only the first line of a ticket is printed large.
                if (first) {
                    p.printBig(l + "\n");
                    first = false;
                } else {
                    p.printNormal(l + "\n");
                }
            }

            p.printNormal("\n\n\n\n\n");
            p.cutPaper();

            p.printNormal("\n\n");
        }
    }

    void printRaspyV1() throws Exception {
        try (Socket s = new Socket(printer.ip, 9366)) {
            ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream());
            // The whole line vector is sent as a single serialized Java object.
            oos.writeObject(queue.get(0));
        }
    }

    private void fillData() {
        Persistent pd = Data.getP();

        if (null != typ) {
            switch (typ) {
            case Getränke:
                printer = pd.printerDrinks;
                queue = pd.queueDrinks;
                break;
            case Speisen:
                printer = pd.printerFood;
                queue = pd.queueFood;
                break;
            case Wein:
                printer = pd.printerWine;
                queue = pd.queueWine;
                break;
            default:
                break;

            }
        }
    }
}

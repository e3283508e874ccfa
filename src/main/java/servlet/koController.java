/*
 * Handles configuration actions for the session's Konfiguration model: printer addresses, types,
 * pause flags and queues held on Data.getP(), uploads, database reset and save, time setting and
 * table flags. At most one action branch matches per request. After it runs,
 * Data.get().requestSave() is called and the client is redirected to app.jsp, except for setTime,
 * which answers with its own text. Requests are ignored unless the Konfiguration model is not new
 * and is the session's current model.
 */
package servlet;

import data.Data;
import data.Tisch;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import model.Konfiguration;
import model.Session;

/**
 * Multipart parsing is enabled so upload forms sent as multipart/form-data can be read through the
 * request, including the action parameter.
 */
@WebServlet(name = "koController", urlPatterns = { "/ko" })
@MultipartConfig
public class koController extends HttpServlet {

    protected void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        Session session = Session.getSession(request);
        Konfiguration konfiguration = session.konfiguration;
        // Request encoding only takes effect if no parameter has been read yet, so it must stay
        // ahead of the first getParameter call.
        request.setCharacterEncoding("UTF-8");
        if (!konfiguration.isNew() && session.currentModel == konfiguration) {
            if (request.getParameter("action") != null) {

                if (request.getParameter("action").equals("view")) {
                    konfiguration.view = Integer.parseInt(request.getParameter("view"));
                }

                if (request.getParameter("action").equals("drucker")) {
                    // All three printers are updated together from ip1 to ip3 and type1 to type3;
                    // an absent parameter stores null.
                    Data.getP().printerDrinks.ip = request.getParameter("ip1");
                    Data.getP().printerFood.ip = request.getParameter("ip2");
                    Data.getP().printerWine.ip = request.getParameter("ip3");

                    Data.getP().printerDrinks.type = request.getParameter("type1");
                    Data.getP().printerFood.type = request.getParameter("type2");
                    Data.getP().printerWine.type = request.getParameter("type3");
                }

                if (request.getParameter("action").equals("switchPrinterDrinks")) {
                    // Pause flags are toggled, so two identical requests restore the previous
                    // state.
                    Data.getP().printerDrinks.paused = !Data.getP().printerDrinks.paused;
                }
                if (request.getParameter("action").equals("switchPrinterFood")) {
                    Data.getP().printerFood.paused = !Data.getP().printerFood.paused;
                }
                if (request.getParameter("action").equals("switchPrinterWine")) {
                    Data.getP().printerWine.paused = !Data.getP().printerWine.paused;
                }

                if (request.getParameter("action").equals("resetPrinterDrinks")) {
                    // Reset empties the printer's queue and leaves its pause state and address as
                    // they are.
                    Data.getP().queueDrinks.clear();
                }
                if (request.getParameter("action").equals("resetPrinterFood")) {
                    Data.getP().queueFood.clear();
                }
                if (request.getParameter("action").equals("resetPrinterWine")) {
                    Data.getP().queueWine.clear();
                }

                if (request.getParameter("action").equals("uploadProdukte")) {
                    konfiguration.uploadProdukte(request);
                }

                if (request.getParameter("action").equals("uploadKunden")) {
                    konfiguration.uploadKunden(request);
                }

                if (request.getParameter("action").equals("resetDB")) {
                    Data.get().resetPD();
                }

                if (request.getParameter("action").equals("saveDB")) {
                    Data.get().saveToDisk(true);
                }

                if (request.getParameter("action").equals("setTime")) {
                    // setTime writes its result as the response body and returns early, so no save
                    // is requested and no redirect is sent.
                    String result = konfiguration.setTime(request);
                    response.getWriter().write(result);
                    return;
                }

                if (request.getParameter("action").equals("tischAddTisch")) {
                    String name = request.getParameter("tischName");
                    // A missing tischName makes trim throw; a blank one is skipped.
                    name = name.trim();
                    if (!name.equals("")) {
                        // Input has the form lookupName=newName. For "5=Terrasse", table "5" is
                        // renamed to Terrasse, or a special table Terrasse is created if none is
                        // found. "Bar" and "Bar=" use Bar for both, because split drops the
                        // trailing empty part. Text after a second equals sign is ignored.
                        String[] parts = name.split("=");
                        Tisch tisch = Data.getP().getTischByName(parts[0], false);
                        if (tisch == null) {
                            tisch = new Tisch((parts.length > 1) ? parts[1] : parts[0]);
                            tisch.special = true;
                            Data.getP().tische.add(tisch);
                        } else {
                            tisch.name = (parts.length > 1) ? parts[1] : parts[0];
                        }
                    }
                }
                if (request.getParameter("action").equals("tischChangeActive")) {
                    // Each toggle parses id as a long and flips one flag of the matching table; an
                    // unknown id is ignored and a non-numeric one throws NumberFormatException.
                    long id = Long.parseLong(request.getParameter("id"));
                    Tisch tisch = Data.getP().getTischByID(id);
                    if (tisch != null) {
                        tisch.active = !tisch.active;
                    }
                }
                if (request.getParameter("action").equals("tischChangeStaysSelected")) {
                    long id = Long.parseLong(request.getParameter("id"));
                    Tisch tisch = Data.getP().getTischByID(id);
                    if (tisch != null) {
                        tisch.staysSelected = !tisch.staysSelected;
                    }
                }
                if (request.getParameter("action").equals("tischChangeAutoAbrechnen")) {
                    long id = Long.parseLong(request.getParameter("id"));
                    Tisch tisch = Data.getP().getTischByID(id);
                    if (tisch != null) {
                        tisch.autoAbrechnen = !tisch.autoAbrechnen;
                    }
                }
                if (request.getParameter("action").equals("tischChangeSpezialdruckLfdNr")) {
                    long id = Long.parseLong(request.getParameter("id"));
                    Tisch tisch = Data.getP().getTischByID(id);
                    if (tisch != null) {
                        tisch.spezialdruckLfdNr = !tisch.spezialdruckLfdNr;
                    }
                }

                // Reached for every non-null action other than setTime, including names that no
                // branch matches.
                Data.get().requestSave();
            }
            response.sendRedirect("app.jsp");
        } else {
            response.sendRedirect("app.jsp");
        }
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    @Override
    public String getServletInfo() {
        return "Short description";
    }
}

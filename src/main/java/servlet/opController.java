/*
 * Routes actions for the session's OffenePositionen model: view selection, loading a table or
 * customer, abrechnungStarten, toggling the extended order display and calling its print methods
 * for all entries or a single one. Requests act only while that model is not new and is the
 * session's current model, and each ends in a redirect to app.jsp.
 */
package servlet;

import data.Data;
import data.Tisch;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import model.OffenePositionen;
import model.Session;

@WebServlet(name = "opController", urlPatterns = { "/op" })
public class opController extends HttpServlet {

    protected void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        Session session = Session.getSession(request);
        OffenePositionen op = session.offenePositionen;
        if (!op.isNew() && session.currentModel == op) {
            if (request.getParameter("action") != null) {

                if (request.getParameter("action").equals("view")) {
                    op.view = Integer.parseInt(request.getParameter("view"));
                }

                if (request.getParameter("action").equals("tisch")) {
                    // The tisch and kunde values are parsed as int; a missing or non-numeric value
                    // throws NumberFormatException and no redirect follows.
                    op.tischLaden(Integer.parseInt(request.getParameter("tisch")));
                }

                if (request.getParameter("action").equals("kunde")) {
                    op.kundeLaden(Integer.parseInt(request.getParameter("kunde")));
                }

                if (request.getParameter("action").equals("abrechnungStarten")) {
                    op.abrechnungStarten();
                }

                if (request.getParameter("action").equals("extendBest")) {
                    // Toggled, so each request flips the display back or forth.
                    op.showBestellungenExtended = !op.showBestellungenExtended;
                }

                if (request.getParameter("action").equals("kundenDruckenOffenAlle")) {
                    op.kundenDruckenOffenAlle();
                }

                if (request.getParameter("action").equals("kundenDruckenUmsatzAlle")) {
                    op.kundenDruckenUmsatzAlle();
                }

                if (request.getParameter("action").equals("kundenDruckenOffenSingle")) {
                    // One id covers both tables and customers, since both lookups yield a Tisch.
                    // It is tried as a table first and as a customer only when that finds nothing,
                    // so a table wins when both share an id.
                    int id = Integer.parseInt(request.getParameter("id"));
                    Tisch x = Data.getP().getTischByID(id);
                    if (x == null) {
                        x = Data.getP().getKundeByID(id);
                    }
                    // If neither lookup matches, nothing is printed and the request still
                    // redirects.
                    if (x != null) {
                        op.kundenDruckenOffenSingle(x);
                    }
                }

                if (request.getParameter("action").equals("kundenDruckenUmsatzSingle")) {
                    // Same table-then-customer lookup as above, feeding the single-entry turnover
                    // print method.
                    int id = Integer.parseInt(request.getParameter("id"));
                    Tisch x = Data.getP().getTischByID(id);
                    if (x == null) {
                        x = Data.getP().getKundeByID(id);
                    }
                    if (x != null) {
                        op.kundenDruckenUmsatzSingle(x);
                    }
                }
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

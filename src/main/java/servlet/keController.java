/*
 * Applies one action per request to the session's Kellner model, then redirects to app.jsp. The
 * action parameter picks the branch, and the action strings are distinct, so at most one branch
 * runs. A product is chosen step by step in kellner.produkt.id: the path starts with a category
 * letter, grows by entries taken from kellner.next, and is handed over by hinzu.
 */
package servlet;

import data.Produkt;

import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import model.Kellner;
import model.Session;

@WebServlet(name = "keController", urlPatterns = { "/ke" })
public class keController extends HttpServlet {

	protected void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Session session = Session.getSession(request);
		Kellner kellner = session.kellner;
		// Actions run only while the Kellner model is not new and is the session's current model;
		// otherwise the request just redirects.
		if (!kellner.isNew() && session.currentModel == kellner) {
			if (request.getParameter("action") != null) {
				if (request.getParameter("action").equals("tisch")) {
					int i = Integer.parseInt(request.getParameter("tisch"));
					kellner.tischLaden(i);
				}
				// Each category branch replaces any selection in progress with a fresh Produkt
				// whose id path holds only its letter.
				if (request.getParameter("action").equals("hinzuGetränk")) {
					kellner.produkt = new Produkt();
					kellner.produkt.id.add("G");
				}
				if (request.getParameter("action").equals("hinzuSpeise")) {
					kellner.produkt = new Produkt();
					kellner.produkt.id.add("S");
				}
				if (request.getParameter("action").equals("hinzuWein")) {
					kellner.produkt = new Produkt();
					kellner.produkt.id.add("W");
				}
				if (request.getParameter("action").equals("select") && kellner.produkt != null) {
					// The select value is an index into kellner.next, and the entry there is
					// appended to the path; the action is ignored when no selection is open.
					kellner.produkt.id.add(kellner.next.get(Integer.parseInt(request.getParameter("select"))));
				}
				if (request.getParameter("action").equals("hinzuAbbrechen")) {
					kellner.produkt = null;
				}
				if (request.getParameter("action").equals("hinzuBack") && kellner.produkt != null) {
					// Back pops one step; when only the category letter is left, e.g. path [G], it
					// closes the selection instead.
					if (kellner.produkt.id.size() == 1) {
						kellner.produkt = null;
					} else {
						kellner.produkt.id.remove(kellner.produkt.id.size() - 1);
					}
				}
				if (request.getParameter("action").equals("hinzu") && kellner.produkt != null) {
					kellner.hinzu(URLDecoder.decode(request.getParameter("sw")));
				}
				if (request.getParameter("action").equals("senden")) {
					kellner.senden();
				}
				if (request.getParameter("action").equals("neu")) {
					kellner.neueBestellung();
				}
				if (request.getParameter("action").equals("bestellungAbbrechen")) {
					kellner.positionen.clear();
					kellner.abrechnung = null;
					kellner.produkteLaden();
				}
				if (request.getParameter("action").equals("plus")) {
					int i = Integer.parseInt(request.getParameter("i"));
					kellner.positionen.get(i).anzahl++;
				}
				if (request.getParameter("action").equals("minus")) {
					int i = Integer.parseInt(request.getParameter("i"));
					kellner.positionen.get(i).anzahl--;
					// Removal happens only below zero: a count of 1 stays in the list as 0 after
					// one minus, and only the next minus, to -1, removes it.
					if (kellner.positionen.get(i).anzahl < 0) {
						kellner.positionen.remove(i);
					}
				}
				if (request.getParameter("action").equals("kellner")) {
					session.kellnerName = URLDecoder.decode(request.getParameter("name")).trim();
					// The admin flag is recomputed each time a name is submitted and can be true
					// only when the new name passes isKellner and pass matches the fixed value.
					if (session.isKellner()) {
						session.kellnerAdmin = "geheim".equals(request.getParameter("pass"));
					} else {
						session.kellnerAdmin = false;
					}
					session.setScreenSize(Integer.parseInt(request.getParameter("screensize")));
				}
				if (request.getParameter("action").equals("loadOpen")) {
					kellner.offenePositionenLaden();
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

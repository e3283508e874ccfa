/*
 * Updates the session's Statistik settings from up to three request parameters, then redirects to
 * app.jsp; changes apply only while Statistik is not new and is the current model.
 */
package servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import model.Session;
import model.Statistik;

@WebServlet(name = "stController", urlPatterns = { "/st" })
public class stController extends HttpServlet {

	protected void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Session session = Session.getSession(request);
		Statistik statistik = session.statistik;
		if (!statistik.isNew() && session.currentModel == statistik) {
			// The three parameters are independent: each one present is parsed and stored, so one
			// request can change level, sort and view together, and absent ones leave their values
			// unchanged.
			String value = request.getParameter("selectStat");
			if (value != null) {
				// A non-numeric value throws NumberFormatException, skipping the redirect and any
				// later parameters.
				statistik.level = Integer.parseInt(value);
			}
			value = request.getParameter("selectSort");
			if (value != null) {
				statistik.sort = Integer.parseInt(value);
			}
			value = request.getParameter("selectView");
			if (value != null) {
				statistik.view = Integer.parseInt(value);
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

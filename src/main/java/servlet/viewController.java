package servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import model.ModelBase;
import model.Session;

@WebServlet(name = "viewController", urlPatterns = { "/view" })
public class viewController extends HttpServlet {

	protected void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("text/html;charset=UTF-8");
		Session session = Session.getSession(request);
		String view = request.getParameter("view");
		if (view != null) {
			if (view.equals("konf")) {
				setModel(session, session.konfiguration);
			}
			if (view.equals("op")) {
				setModel(session, session.offenePositionen);
			}
			if (view.equals("stat")) {
				setModel(session, session.statistik);
			}
			if (view.equals("kellner")) {
				setModel(session, session.kellner);
			}
			if (view.equals("best")) {
				setModel(session, session.bestellungen);
			}
			if (view.equals("logout")) {
				session.logout();
			}
		}
		session.currentModel.viewReset();
		response.sendRedirect("app.jsp");
	}

	private void setModel(Session session, ModelBase modelBase) {
		session.currentModel = session.kellner;
		// needs login?
		if (modelBase.needsLogin() && !session.isKellner()) {
			return;
		}
		// needs admin?
		if (modelBase.needsAdmin() && !session.isAdmin()) {
			return;
		}
		session.currentModel = modelBase;
	}

	/**
	 * Handles the HTTP <code>GET</code> method.
	 *
	 * @param request servlet request
	 * @param response servlet response
	 * @throws ServletException if a servlet-specific error occurs
	 * @throws IOException if an I/O error occurs
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response);
	}

	/**
	 * Handles the HTTP <code>POST</code> method.
	 *
	 * @param request servlet request
	 * @param response servlet response
	 * @throws ServletException if a servlet-specific error occurs
	 * @throws IOException if an I/O error occurs
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response);
	}

	/**
	 * Returns a short description of the servlet.
	 *
	 * @return a String containing servlet description
	 */
	@Override
	public String getServletInfo() {
		return "Short description";
	}
}

package servlet;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import data.Data;
import data.Printer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import listener.AppListener;
import model.Session;
import servlet.sub.abrController;

/**
 * One browser: requests go to the controllers, and each page is rendered as app.jsp does.
 */
class Client {
	static final keController ke = new keController();
	static final koController ko = new koController();
	static final opController op = new opController();
	static final stController st = new stController();
	static final viewController view = new viewController();
	static final abrController abr = new abrController();
	static final downloadDBController downloadDB = new downloadDBController();

	final Map<String, Object> attributes = new HashMap<>();
	final HttpSession http = mock(HttpSession.class);

	/**
	 * Starts the app as the container does (once), then gives the tests a clean state: no orders,
	 * customers or special tables, the same product lists, and all printers paused on 127.0.0.1.
	 */
	static void reset() {
		if (Data.get() == null) {
			new AppListener().contextInitialized(null);
		}
		for (Printer p : new Printer[] { Data.getP().printerDrinks, Data.getP().printerFood, Data.getP().printerWine }) {
			p.ip = "127.0.0.1";
			p.paused = true;
		}
		Data.get().resetPD();
		Data.getP().tische.removeIf(t -> t.special);
		Data.getP().kundenListe.clear();
		Data.getP().kunden.clear();
		Data.getP().getränke.clear();
		Data.getP().getränke.addAll(Arrays.asList("- Bier vom Fass", "Bier#groß:klein#350", "Cola#_:Zero#250", "Apfelsaft#300"));
		Data.getP().speisen.clear();
		Data.getP().speisen.add("Schnitzel#700");
		Data.getP().weine.clear();
		Data.getP().weine.add("Veltliner#1/8#300");
	}

	static Client login(String name, boolean admin) throws Exception {
		Client c = new Client();
		c.get(ke, "action", "kellner", "name", name, "pass", admin ? "geheim" : null, "screensize", "480");
		return c;
	}

	/** Opens app.jsp, as a browser does first. */
	Client() {
		when(http.getAttribute(anyString())).thenAnswer(i -> attributes.get(i.getArgument(0)));
		doAnswer(i -> attributes.put(i.getArgument(0), i.getArgument(1))).when(http).setAttribute(anyString(), any());
		page();
	}

	HttpServletRequest request(String... params) {
		HttpServletRequest r = mock(HttpServletRequest.class);
		when(r.getMethod()).thenReturn("GET");
		when(r.getSession()).thenReturn(http);
		for (int i = 0; i < params.length; i += 2) {
			when(r.getParameter(params[i])).thenReturn(params[i + 1]);
		}
		return r;
	}

	HttpServletResponse send(HttpServlet servlet, HttpServletResponse response, String... params) throws Exception {
		servlet.service(request(params), response);
		return response;
	}

	/** Sends the request, then follows the redirect to app.jsp and returns that page. */
	String get(HttpServlet servlet, String... params) throws Exception {
		send(servlet, mock(HttpServletResponse.class), params);
		return page();
	}

	String page() {
		Session s = session();
		return s.currentModel.startView(s);
	}

	Session session() {
		return Session.getSession(request());
	}
}

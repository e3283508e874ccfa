/*
 * Tests login, logout and which views each role may reach, using Client to mimic one browser per
 * user. Logging in sets the waiter name, admin rights and screen size on the Session; logging out
 * clears the roles. Views a user may not see leave the session on the waiter model. Ending the
 * HTTP session through AppListener removes the Session from Data.sessions.
 */
package servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static servlet.Client.ke;
import static servlet.Client.view;

import data.Data;

import javax.servlet.http.HttpSessionEvent;

import listener.AppListener;
import model.Session;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SessionTest {

	@BeforeEach
	void reset() {
		Client.reset();
	}

	@Test
	void loginAndLogout() throws Exception {
		Client c = new Client();
		// The name is trimmed, "geheim" grants admin, and the screen size is read from its
		// parameter; the admin gets the table choice and the configuration link.
		String page = c.get(ke, "action", "kellner", "name", " Anna ", "pass", "geheim", "screensize", "600");
		Session s = c.session();
		assertEquals("Anna", s.kellnerName);
		assertTrue(s.isAdmin());
		assertEquals(600, s.getScreenSize());
		assertTrue(page.contains("Tisch wählen:") && page.contains("view?view=konf"));

		// After logout both roles are gone, the screen size falls back to 360 and the login form
		// shows again.
		page = c.get(view, "view", "logout");
		assertFalse(c.session().isKellner() || c.session().isAdmin());
		assertEquals(360, c.session().getScreenSize());
		assertTrue(page.contains("name='name'"));

		// A blank name is refused, even with the admin password.
		page = c.get(ke, "action", "kellner", "name", "  ", "pass", "geheim", "screensize", "480");
		assertFalse(c.session().isKellner() || c.session().isAdmin());
		assertTrue(page.contains("name='name'"));

		// A wrong password still logs in, but only as a waiter without the configuration link.
		page = c.get(ke, "action", "kellner", "name", "Anna", "pass", "falsch", "screensize", "480");
		assertTrue(c.session().isKellner());
		assertFalse(c.session().isAdmin() || page.contains("view?view=konf"));
	}

	@Test
	void menuIsGatedByLoginAndAdmin() throws Exception {
		Client guest = new Client();
		// Without login, the statistics view is not shown, and the current model stays the waiter
		// model.
		guest.get(view, "view", "stat");
		assertSame(guest.session().kellner, guest.session().currentModel);

		Client waiter = Client.login("Berta", false);
		assertFalse(waiter.page().contains("view?view=konf"));
		// A waiter asking for the configuration stays on the waiter model, while best, stat and op
		// each switch to a model that needs login.
		waiter.get(view, "view", "konf");
		assertSame(waiter.session().kellner, waiter.session().currentModel);
		for (String v : new String[] { "best", "stat", "op" }) {
			waiter.get(view, "view", v);
			assertTrue(waiter.session().currentModel.needsLogin(), v);
		}

		Client admin = Client.login("Chef", true);
		assertTrue(admin.get(view, "view", "konf").contains("<h1>Konfiguration</h1>"));
		assertSame(admin.session().konfiguration, admin.session().currentModel);
	}

	@Test
	void endOfHttpSessionDropsSession() throws Exception {
		Client c = Client.login("Dora", false);
		Session s = c.session();
		assertTrue(Data.get().sessions.contains(s));
		// The event carries the same mocked HttpSession the Client used, so the matching Session
		// is found and removed.
		new AppListener().sessionDestroyed(new HttpSessionEvent(c.http));
		assertFalse(Data.get().sessions.contains(s));
	}
}

/*
 * Holds per-user state inside the HTTP session: one instance of each screen model, the model being
 * shown, the logged-in waiter's name and admin flag, a screen size and a last-use time. getSession
 * fetches it from the servlet session and, on first use, creates it and registers it in the shared
 * sessions list. logout finishes this session's settlements and replaces every model with a fresh
 * one.
 */
package model;

import data.Data;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import model.sub.Abrechnung;

import other.Static;

public class Session {

	public Kellner kellner;
	public Bestellungen bestellungen;
	public OffenePositionen offenePositionen;
	public Konfiguration konfiguration;
	public Statistik statistik;
	
	/**
	 * Millisecond timestamp refreshed by every getSession call.
	 */
	public long lastUsed;
	
	public ModelBase currentModel;
	
	private HttpSession httpSession;
	
	private int screenSize = Static.DEFAULTSCREENSIZE;
	
	/**
	 * An empty string means no waiter is logged in; see isKellner.
	 */
	public String kellnerName = "";
	public boolean kellnerAdmin = false;
	
	
	public Session(HttpSession hs) {
		httpSession = hs;
		kellner = new Kellner();
		bestellungen = new Bestellungen();
		offenePositionen = new OffenePositionen();
		konfiguration = new Konfiguration();
		statistik = new Statistik();
		currentModel = kellner;
	}
	
	public boolean isAdmin() {
		return kellnerAdmin;
	}
	
	public static Session getSession(HttpServletRequest request) {
		// Stored under the attribute key session, so it is created once per HTTP session and added
		// to the global list only then.
		Session s = (Session) request.getSession().getAttribute("session");
		if (s == null) {
			s = new Session(request.getSession());
			request.getSession().setAttribute("session", s);
			Data.get().sessions.add(s);
		}
		s.lastUsed = System.currentTimeMillis();
		return s;
	}

	private void cleanup() {
		// Matches are collected first and finished afterwards, so abrechnungFertig is not called
		// while the shared abrechnungen list is being iterated.
		Vector<Abrechnung> toDel = new Vector<Abrechnung>();
		for (Abrechnung a : Data.get().abrechnungen) {
			if (a.session == this)
				toDel.add(a);
		}
		for (Abrechnung a : toDel) {
			a.abrechnungFertig();
		}
	}

	public void logout() {
		cleanup();
		kellner = new Kellner();
		bestellungen = new Bestellungen();
		offenePositionen = new OffenePositionen();
		konfiguration = new Konfiguration();
		statistik = new Statistik();
		currentModel = kellner;
		kellnerName = "";
		kellnerAdmin = false;
	}

	public HttpSession getHttpSession() {
		return httpSession;
	}

	public int getScreenSize() {
		// Users who are not logged in always get the default size; getRealScreenSize returns the
		// stored value regardless.
		if (!isKellner()) return Static.DEFAULTSCREENSIZE;
		return screenSize;
	}

	public int getRealScreenSize() {
		return screenSize;
	}
	
	public void setScreenSize(int screenSize) {
		this.screenSize = screenSize;
	}

	public boolean isKellner() {
		return !"".equals(kellnerName);
	}
}

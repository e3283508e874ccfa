/*
 * Provides the common frame for every page model. startView stores the session, builds a menu
 * filtered by the session's roles and marks the current page by class name. It then embeds the
 * subclass's getView output and appends the footer buffer. Subclasses fill that buffer while
 * getView runs, so startView reads it only afterwards.
 */
package model;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

import other.Static;


public abstract class ModelBase {

	/**
	 * Stays true until the first startView call.
	 */
	private boolean isNew = true;
	/**
	 * Null until startView runs, so getSession returns null before the first render.
	 */
	private Session s = null;
	public StringBuilder footer = new StringBuilder();

	public boolean isNew() {
		return isNew;
	}

	/**
	 * Does nothing by default, for subclasses to override.
	 */
	public void viewReset(){};

	public String startView(Session s){
		this.s = s;
		isNew = false;
		StringBuilder sb = new StringBuilder();
		sb.append("<div id='btnMenubar' class='toggle-menubar'></div>");
		sb.append("<div id ='menubar' class='menubar' style='display:none;'><ul>");
		// The current page's entry is highlighted by comparing the runtime class name with a fixed
		// package-qualified name.
		sb.append(Static.getMenuButton("Kellner", "view?view=kellner", this.getClass().getName().equals("model.Kellner") ? "green" : ""));
		if (s.isKellner()){
			sb.append(Static.getMenuButton("Bestellungen", "view?view=best", this.getClass().getName().equals("model.Bestellungen") ? "green" : ""));
			sb.append(Static.getMenuButton("Statistik", "view?view=stat", this.getClass().getName().equals("model.Statistik") ? "green" : ""));
			sb.append(Static.getMenuButton("Offene Positionen", "view?view=op", this.getClass().getName().equals("model.OffenePositionen") ? "green" : ""));
			// Konfiguration is offered only to sessions that are both Kellner and admin.
			if (s.isAdmin()){			
				sb.append(Static.getMenuButton("Konfiguration", "view?view=konf", this.getClass().getName().equals("model.Konfiguration") ? "green" : ""));
			}
		}		
		sb.append(Static.getMenuButton("Abmelden", "view?view=logout", "red "));
		sb.append("</ul>");
		
		sb.append("<ul>");
		sb.append("<li>Screensize: ").append(s.getScreenSize()).append("</li>");
		sb.append("<li>Kellner: ").append(Static.getFilteredName(s.kellnerName)).append("</li>");
		sb.append("</ul>");		
		sb.append("</div>");
		sb.append("<div class='content'>");
		
	try{
		sb.append(getView());
	}
	catch (Exception e){
		sb.append("<h1>Ein Fehler ist aufgetreten:</h1>");
		sb.append("<pre>");
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		PrintWriter pw = new PrintWriter(bos);
		e.printStackTrace(pw);
		pw.flush();
		sb.append(bos.toString());			
		sb.append("</pre>");
	}	
		sb.append("</div>");
		sb.append(getFooter());
		return sb.toString();
	}
	
	public Session getSession(){
		return s;
	}
	public abstract String getView();
	
	public abstract String getViewTitle();

	public abstract boolean needsLogin();
	
	public abstract boolean needsAdmin();
	
	public String getFooter(){
		return footer.toString();
	}


}

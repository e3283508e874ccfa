/*
 * Holds one log line together with its exception and the session it belongs to.
 */
package other;

import model.Session;

public class LogEntry {
	public String zeile;
	public Exception error;
	public Session session;
	
	public LogEntry(String z, Exception e, Session s){
		zeile = z;
		error = e;
		session = s;
	}
}

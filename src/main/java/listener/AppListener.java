/*
 * Creates the shared Data store when the web application starts, destroys it on shutdown, and
 * removes ended HTTP sessions from it.
 */
package listener;

import data.Data;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class AppListener implements ServletContextListener, HttpSessionListener
{

  public AppListener()
  {
  }

  @Override
  public void contextInitialized(ServletContextEvent sce)
  {
    Data.create();
  }

  @Override
  public void contextDestroyed(ServletContextEvent sce)
  {
    Data.get().destroy();
  }

  @Override
  public void sessionCreated(HttpSessionEvent se)
  {    
  }

  @Override
  public void sessionDestroyed(HttpSessionEvent se)
  {
    // Removes the object the session stored under the "session" attribute; session creation needs
    // no work.
    Data.get().sessions.remove(se.getSession().getAttribute("session"));
  }
}

/*
 * Streams the saved database file to the browser as an attachment, but only while the session is
 * showing the configuration page; any other session is sent back to app.jsp. doGet and doPost both
 * hand over to processRequest, so a plain link or a form can trigger the download.
 */
package servlet;

import data.Data;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import model.Konfiguration;
import model.Session;

import other.Static;

@WebServlet(name = "downloadDBController", urlPatterns = { "/downloadDB" })
public class downloadDBController extends HttpServlet {

    protected void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        Session session = Session.getSession(request);
        Konfiguration konfiguration = session.konfiguration;
        // The file goes out only when isNew() is false and the configuration model is the one
        // currently shown; a session on any other view is redirected, as KonfigurationTest checks
        // after switching the admin to the waiter view.
        if (!konfiguration.isNew() && session.currentModel == konfiguration) {
            response.setContentType("application/octet-stream");
            response.setHeader("Content-Disposition", "attachment; filename=" + Data.FILENAME);
            // Files.copy writes the raw bytes of the file at BASEPATH + FILENAME to the response
            // stream, the same path the save writes, so the download matches the file byte for
            // byte.
            Files.copy(new File(Static.BASEPATH + Data.FILENAME).toPath(), response.getOutputStream());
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
}

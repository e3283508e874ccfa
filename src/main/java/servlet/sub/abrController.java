package servlet.sub;

import data.Data;
import data.Kunde;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import model.Session;
import model.sub.Abrechnung;
import model.sub.AbrechnungHolder;

/**
 * Controller für eine Abrechnung an einem Tisch
 */
@WebServlet(name = "abrController", urlPatterns = {"/abr"})
public class abrController extends HttpServlet {

    /**
     * Verarbeitung von POST und GET Requests
     */
    protected void processRequest(HttpServletRequest request, HttpServletResponse response) 
            throws ServletException, IOException {
        //Session holen
        Session s=Session.getSession(request);
        // The cast assumes the session's current model is an AbrechnungHolder; any other model
        // type makes this throw ClassCastException.
        Abrechnung ab=((AbrechnungHolder) s.currentModel).getAbrechnung();
        
        //Wenn keine Abrechnung zu diesem Tisch aktuell existiert: zurück zum Start
        if(ab==null){
            response.sendRedirect("app.jsp");
            return;
        }
        
        //Wenn Timeout: ggf. bestätigen und zurück zur App
        if(ab.showTimeout){
            // While the timeout is shown, every action except timeoutOK is ignored and lastUsed is
            // not refreshed.
            if("timeoutOK".equals(request.getParameter("action")))
                ab.timeoutOK();
            response.sendRedirect("app.jsp");
            return;
        }
        
        //Controller
        ab.lastUsed=System.currentTimeMillis();
        // Without an action parameter, the request only refreshes lastUsed and redirects to the
        // view.
        if(request.getParameter("action")!=null){
            if(request.getParameter("action").equals("neu")){
                ab.abrechnungFertig();
            }
            if(request.getParameter("action").equals("abrPlus")){
                // A missing or non-numeric i throws NumberFormatException before anything is
                // moved.
                int i=Integer.parseInt(request.getParameter("i"));
                // abrPlus moves one entry from offen into abrechnung, and abrMinus moves one back.
                ab.offen.moveSingle(i, ab.abrechnung);
            }
            if(request.getParameter("action").equals("abrMinus")){
                int i=Integer.parseInt(request.getParameter("i"));
                ab.abrechnung.moveSingle(i, ab.offen);
            }
            if(request.getParameter("action").equals("abrPlusAlle")){
                // addAll must run before clear; swapping the two lines would drop every open entry
                // instead of moving it.
                ab.abrechnung.addAll(ab.offen);
                ab.offen.clear();
            }
            if(request.getParameter("action").equals("abrMinusAlle")){
                ab.offen.addAll(ab.abrechnung);
                ab.abrechnung.clear();
            }
            if(request.getParameter("action").equals("abrechnen")){
                ab.abrechnen();
            }
            if(request.getParameter("action").equals("offenLassen")){
                ab.offenLassen();
            }
            if(request.getParameter("action").equals("anschreibenStart")){
                ab.showKunde=true;
            }
            if(request.getParameter("action").equals("anschreibenAbbrechen")){
                ab.showKunde=false;
            }
            if(request.getParameter("action").equals("anschreibenKunde")){
                long k=Long.parseLong(request.getParameter("kunde"));
                ab.anschreibenKunde(Data.getP().getKundeByID(k));
            }
            if(request.getParameter("action").equals("anschreibenKundeNeu")){
                String n=request.getParameter("kundeName");
                // Names are trimmed so that input of only whitespace is ignored and creates no
                // customer.
                n=n.trim();
                if(!n.equals("")){
                    Kunde k=Data.getP().getKundeByName(n,true);
                    // This only records the customer on the table and does not call
                    // anschreibenKunde.
                    ab.tisch.letzterKunde=k;
                    Data.get().requestSave();
                }
            }
        }
        
        //View
        response.sendRedirect("app.jsp");

    }
    
    /**
     * Handles the HTTP <code>GET</code> method.
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) 
            throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * Handles the HTTP <code>POST</code> method.
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) 
            throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * Returns a short description of the servlet.
     * @return a String containing servlet description
     */
    @Override
    public String getServletInfo() {
        return "Short description";
    }

}

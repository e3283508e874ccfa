/*
 * Holds shared constants and helpers that build HTML strings. MIN5 and HOUR1 are in milliseconds.
 * The button helpers concatenate their arguments without escaping, so callers must escape names
 * themselves. centToEuro divides by 100 and formats the result in the default locale's currency,
 * so 1250 becomes 12.50.
 */
package other;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

public class Static {
	public static final String VERSION = " 1.10.20230609";
	public static final String BASEPATH = "/home/Kellner/";
	public static final int MIN5 = 300000;
	public static final int HOUR1 = 3600000;
	public static final String NONAME = "NoName";
	public static final int DEFAULTSCREENSIZE = 360;
	public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat sdfShort = new SimpleDateFormat("yyyyMMdd_HHmmss");

	public static String getButton(String title, String action, String css){
		return "<a class='" + css + "' href='" + action + "'>" + title + "</a>";
	}
	
	public static String getMenuButton(String title, String action, String css){
		return "<li class='menubar-button'><a class='menubutton " + css + "' href='" + action + "'>" + title + "</a></li>";
	}
	
	public static String getJSButton(String title, String action, String css){
		return "<a class='" + css + "'  href=\"javascript:" + action + "\">" + title + "</a>";
	}
	
	/**
	 * The message sits inside single quotes in a JavaScript confirm call, which is why callers
	 * pass it through a JS escaper.
	 */
	public static String getConfirmButton(String title, String action, String css, String msgText){			
		return  "<a class='" + css + "' href=\"javascript:" + 
				"if(confirm('" + msgText + "'))" + 
				"{location.href='" + action + "'}" +
				"\">" + title + "</a>";
	}
	
	public static String centToEuro(long c){
		return NumberFormat.getCurrencyInstance().format(c / 100.0);
	}
	
	public static String footerStart = "<div class=footer>";
	public static String footerEnd = "</div>";
	
	public static String getFilteredName(String k){
		// An empty name becomes "NoName"; any other name is returned unchanged.
		if(k.length()==0) return NONAME;
		return k;
	}
	
	/**
	 * Prints the full stack trace and replaces each platform line separator with a <br/> tag.
	 */
	public static String getErrorAsHtml(Throwable t){
		StringWriter sw = new StringWriter();
		
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		String stackTrace = sw.toString();
		return stackTrace.replace(System.getProperty("line.separator"),"<br/>\n");
	}
}

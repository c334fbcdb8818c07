/*
 * Writes a report as an HTML table. outputHeader opens the table and emits an escaped header row,
 * each outputRow adds one escaped row, and outputFooter closes the table. Callers must therefore
 * keep that order, or the markup is left open.
 */
package au.edu.eldevio.simplereports.formatter;

import au.edu.eldevio.helper.StringHelper;
import au.edu.eldevio.security.dao.SimpleReport;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

public class HtmlReportFormatter implements ReportFormatter {
    public PrintWriter out = null;
    
    public HtmlReportFormatter(PrintWriter out) {
        this.out = out;
    }
    
    public void outputHeader(SimpleReport report, List<String> header) throws IOException {
        out.println("<table class=\"report\">");
        out.println("<tr>");
        for(String item : header) {
            out.println("<th>" + StringHelper.escapeHtml(item) + "</th>");
        }
        out.println("</tr>");
    }
    
    public void outputRow(List<String> row) throws IOException {
        out.println("<tr>");
        for(String item : row) {
            // A null cell is concatenated as null, so it appears in the page as the text "null";
            // other values are HTML-escaped.
            out.println("<td>" + (item == null ? null : StringHelper.escapeHtml(item)) + "</td>");
        }
        out.println("</tr>");
    }
    
    public void outputFooter() throws IOException {
        out.println("</table>");
    }
}

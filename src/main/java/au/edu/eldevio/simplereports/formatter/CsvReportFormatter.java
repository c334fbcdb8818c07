/*
 * Writes a report as comma-separated text to the given writer. The header block puts name,
 * description and the current date on labelled lines, followed by a blank line and the column
 * names. Each row then prints its values with a trailing comma after every field, and nothing
 * closes the output.
 */
package au.edu.eldevio.simplereports.formatter;

import au.edu.eldevio.security.dao.SimpleReport;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.List;

public class CsvReportFormatter implements ReportFormatter {
    public PrintWriter out = null;
    
    public CsvReportFormatter(PrintWriter out) {
        this.out = out;
    }
    
    public void outputHeader(SimpleReport report, List<String> header) throws IOException {
        out.println("Name:," + report.getName());
        out.println("Description:," + report.getDescription());
        out.println("Date:," + new Date());
        out.println();
        for(String item : header) {
            // Only fields containing a comma are quoted, with inner quotes doubled; for example,
            // a,"b is written as "a,""b",.
            if (item.contains(",")) {
                out.print( "\"" + item.replace("\"", "\"\"") + "\"," );
            } else {
                out.print(item + ",");
            }
        }
        out.println();
    }
    
    public void outputRow(List<String> row) throws IOException {
        for(String item : row) {
            // Newlines become spaces, and carriage returns are removed only when a newline is also
            // present; for example, "x\r\ny" becomes "x y", so each row stays on one line.
            if (item.contains("\n")) {
                item = item.replace('\n', ' ');
                item = item.replace("\r", "");
            }
            if (item.contains(",")) {
                out.print( "\"" + item.replace("\"", "\"\"") + "\"," );
            } else {
                out.print(item + ",");
            }
        }
        out.println();
    };
    
    public void outputFooter() throws IOException { }
}

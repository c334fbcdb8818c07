/*
 * Output contract for a report: outputHeader once with the report and column names, outputRow per
 * result row, then outputFooter.
 */
package au.edu.eldevio.simplereports.formatter;

import au.edu.eldevio.security.dao.SimpleReport;

import java.io.IOException;
import java.util.List;

public interface ReportFormatter {
    public void outputHeader(SimpleReport report, List<String> header) throws IOException;
    public void outputRow(List<String> row) throws IOException;
    public void outputFooter() throws IOException;
}

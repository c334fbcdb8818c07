/*
 * Tests saved SQL reports two ways. Through the admin pages it covers add, view, edit, preview,
 * update and delete. Directly, ReportHelper is run with the CSV and HTML formatters writing into a
 * StringWriter. The direct tests use an unsaved SimpleReport built by report(), so only its name
 * and SQL are set.
 */
package au.edu.eldevio.simplereports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import au.edu.eldevio.security.Browser;
import au.edu.eldevio.security.TestApp;
import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.SimpleReport;
import au.edu.eldevio.simplereports.formatter.CsvReportFormatter;
import au.edu.eldevio.simplereports.formatter.HtmlReportFormatter;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SimpleReportsTest {
    private static Browser admin;

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
        admin = TestApp.admin();
    }

    private static SimpleReport report(String name, String sql) {
        SimpleReport report = new SimpleReport();
        report.setName(name);
        report.setSqlQuery(sql);
        return report;
    }

    @Test
    void reportsAreAddedViewedPreviewedUpdatedAndDeleted() throws Exception {
        // jsmith exists because TestApp.admin created him, so the report returns the row John
        // Smith.
        String sql = "SELECT name FROM person WHERE username = 'jsmith'";
        assertTrue(admin.post("/simple.report.add", "simple_report_name", "Smiths", "simple_report_description", "Who",
                "simple_report_sql_query", sql).body().contains(">Smiths</a>"));
        // The id is found by scanning the first 100 stored reports for the name.
        String id = String.valueOf(DAOFactory.getSimpleReportFactory().getAll(0, 100).stream()
                .filter(r -> r.getName().equals("Smiths")).findFirst().get().getId());
        assertTrue(admin.page("/simple.report.view?id=" + id).contains("<td>John Smith</td>"));
        assertTrue(admin.page("/simple.report.edit?id=" + id).contains(sql));

        // The button field chooses the action. preview_button shows the edit form again with the
        // saved name and the results, while save_button returns to the list.
        String preview = admin.post("/simple.report.update", "id", id, "simple_report_name", "Smith names",
                "simple_report_description", "Who", "simple_report_sql_query", sql, "preview_button", "Save and preview report").body();
        assertTrue(preview.contains("value=\"Smith names\"") && preview.contains("<td>John Smith</td>"));
        assertTrue(admin.post("/simple.report.update", "id", id, "simple_report_name", "Smith list",
                "simple_report_description", "Who", "simple_report_sql_query", sql, "save_button", "Save report").body()
                .contains(">Smith list</a>"));
        // The page after delete no longer lists the report.
        assertFalse(admin.page("/simple.report.delete?id=" + id).contains(">Smith list</a>"));
    }

    @Test
    void csvQuotesCommasFlattensLinesAndLeavesNullsEmpty() throws Exception {
        StringWriter text = new StringWriter();
        // The query gives a column alias containing a comma, a value containing a CR LF line
        // break, and a NULL.
        new ReportHelper(new CsvReportFormatter(new PrintWriter(text))).doReport(report("Odd values",
                "SELECT 'a,b' AS \"x,y\", 'one' || CHAR(13) || CHAR(10) || 'two' AS note, NULL AS nothing"));
        // \R splits at any line break, and the limit of -1 keeps trailing empty strings.
        String[] lines = text.toString().split("\\R", -1);
        assertEquals("Name:,Odd values", lines[0]);
        assertTrue(lines[2].startsWith("Date:,"));
        // The report header ends in a blank line before the column names.
        assertEquals("", lines[3]);
        // Unquoted aliases come back in upper case from H2, while the quoted "x,y" keeps its case
        // and is quoted because of its comma. Each row ends with a comma.
        assertEquals("\"x,y\",NOTE,NOTHING,", lines[4]);
        // The CR LF inside the value becomes a single space, and NULL becomes an empty field.
        assertEquals("\"a,b\",one two,,", lines[5]);
    }

    @Test
    void htmlEscapesTheValuesAndABadQueryIsAnIOException() throws Exception {
        StringWriter text = new StringWriter();
        new ReportHelper(new HtmlReportFormatter(new PrintWriter(text))).doReport(report("Tags", "SELECT '<b>' AS tag"));
        assertTrue(text.toString().contains("<th>TAG</th>"));
        assertTrue(text.toString().contains("<td>&lt;b&gt;</td>"));
        assertTrue(text.toString().trim().endsWith("</table>"));
        // Malformed SQL reaches the caller as an IOException from doReport.
        assertThrows(IOException.class, () -> new ReportHelper(new HtmlReportFormatter(new PrintWriter(new StringWriter())))
                .doReport(report("Broken", "SELECT FROM nowhere")));
    }
}

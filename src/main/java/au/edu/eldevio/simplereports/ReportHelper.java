/*
 * Runs a SimpleReport's stored SQL against DAOFactory's data source and hands the result to a
 * ReportFormatter in a fixed order: one header call with the column labels, one outputRow per
 * result row, then one footer call. What the output looks like is up to the formatter; this class
 * only turns JDBC values into strings.
 */
package au.edu.eldevio.simplereports;

import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.SimpleReport;
import au.edu.eldevio.simplereports.formatter.ReportFormatter;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

///////
//
// ReportHelper
//
///////
public class ReportHelper {
  private ReportFormatter formatter = null;

  public ReportHelper(ReportFormatter formatter) {
    this.formatter = formatter;
  }

  public void doReport(SimpleReport report) throws IOException {
    DataSource dataSource = DAOFactory.dataSource;
    ResultSet results = null;
    PreparedStatement statement = null;
    Connection c = null;
    try {
      // Right, now let's do this whole formatting by result set thing.
      c = dataSource.getConnection();
      statement = c.prepareStatement(report.getSqlQuery());
      results = statement.executeQuery();
      ResultSetMetaData metaData = results.getMetaData();

      // Start off by creating the table heading
      List<String> header = new ArrayList<>();
      // JDBC columns are numbered from 1, so the loop runs from 1 through getColumnCount
      // inclusive.
      for (int i = 1; i <= metaData.getColumnCount(); i++) {
        header.add(metaData.getColumnLabel(i));
      }
      formatter.outputHeader(report, header);

      // Create Rows for all the results
      while (results.next()) {
        List<String> row = new ArrayList<>();

        // Convert each column value to a string, empty for null
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
          Object object = results.getObject(i);
          if (object == null) {
            row.add("");
          } else {
            row.add(object.toString());
          }
        }
        formatter.outputRow(row);
      }
      formatter.outputFooter();

      // Each resource is nulled right after closing so that, if a later close throws, the catch
      // block does not close it again but still closes what remains open.
      results.close();
      results = null;
      statement.close();
      statement = null;
      c.close();
      c = null;
    } catch (Exception e) {
      if (results != null) {
        try {
          results.close();
        } catch (Exception f) {
        }
      }

      if (statement != null) {
        try {
          statement.close();
        } catch (Exception f) {
        }
      }

      if (c != null) {
        try {
          c.close();
        } catch (Exception f) {
        }
      }
      // Any failure, including one inside the formatter, surfaces as an IOException after cleanup;
      // output already handed to the formatter is not withdrawn.
      throw new IOException("ReportHelper problem. " + e.toString());
    }
  }
}

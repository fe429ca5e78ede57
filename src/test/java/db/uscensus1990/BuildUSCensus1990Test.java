/*
 * Builds the census tables from the test data files into an in-memory H2 database and checks the
 * contents of state, place, county, mcd and zip. It also checks the message printed for a
 * malformed input line. The build helper is shared with USCensus1990WSImplTest.
 */
package db.uscensus1990;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

/** Runs in the folder of the census test files (the Surefire working directory). */
public class BuildUSCensus1990Test {

  /** The rows of the query, each column trimmed, columns joined by "|", rows by "\n". */
  static String query(String db, String sql) throws Exception {
    Connection c = DriverManager.getConnection("jdbc:h2:mem:" + db);
    ResultSet rs = c.createStatement().executeQuery(sql);
    StringBuffer buf = new StringBuffer();
    while (rs.next()) {
      for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
        if (i > 1) buf.append('|');
        String value = rs.getString(i);
        // A null column goes through StringBuffer.append as the text null, so a missing value
        // shows as null in the expected strings.
        buf.append(value == null ? null : value.trim());
      }
      buf.append('\n');
    }
    c.close();
    return buf.toString();
  }

  static void build(String db) {
    // Each caller passes its own database name, so builds from different tests do not share
    // tables.
    BuildUSCensus1990.main(new String[] {"-driver", "org.h2.Driver", "-url", "jdbc:h2:mem:" + db,
                                         "-integrityConstraints"});
  }

  @Test
  public void buildsAllFiveTables() throws Exception {
    // Standard output is swapped for a buffer to capture the builder's messages. It is restored in
    // finally, so an exception in build cannot leave later tests writing into the buffer.
    PrintStream stdout = System.out;
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    System.setOut(new PrintStream(output, true));
    try {
      build("census");
    } finally {
      System.setOut(stdout);
    }
    // the sixth line of mcds.txt is too short to read
    assertTrue(output.toString().contains("Error reading row 6:\n01 00600 Short line"));
    assertEquals("1|AL|Alabama\n6|CA|California\n",
                 query("census", "SELECT code, abbr, name FROM state ORDER BY code"));
    assertEquals("1|124|Abbeville city|3173|1434|40417345|73487|31.566367|-85.251300\n"
                 + "6|135|Acton CDP|1471|577|38512201|0|34.477011|-118.187700\n",
                 query("census", "SELECT * FROM place ORDER BY stateCode"));
    assertEquals("1|1|Autauga County\n6|37|Los Angeles County\n",
                 query("census", "SELECT stateCode, countyCode, name FROM county ORDER BY stateCode"));
    assertEquals("1|1|100|District 5|district|100|40|1000|10|32.500000|-86.500000\n",
                 query("census", "SELECT * FROM mcd WHERE countySubdivisionCode=100"));
    // Prattville has no subdivision type, which the null-to-text rule of query shows as null.
    assertEquals("District 5|district\nTownship 12|township\n"
                 + "Autauga census subarea|census subarea\nAutauga Heights|division\nPrattville|null\n",
                 query("census", "SELECT name, type FROM mcd ORDER BY countySubdivisionCode"));
    assertEquals("1|35004|ACMAR|86.51557000|33.58413200|6055|0.00149900\n"
                 + "6|90001|LOS ANGELES, CA|118.24544000|33.97309300|57110|0.01158600\n",
                 query("census", "SELECT * FROM zip ORDER BY zipCode"));
  }
}

/*
 * Runs XMLtoEdgeSchema.main against named in-memory H2 databases and checks the rows of
 * edge_schema, or the LaTeX report and XML Schema it writes. A load run passes -input, and a later
 * run on the same database name passes -latex and -xmlschema and reads what was stored. Helpers
 * build the argument list, write input files into a temporary folder and read rows back through
 * JDBC.
 */
package db.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLtoEdgeSchemaTest {

  /**
   * TemporaryFolder gives each test a fresh directory and deletes it afterwards, so file names may
   * repeat across tests.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** Runs the program on database db with the connection options and the given options. */
  private void run(String db, String[] options) throws Exception {
    // The driver and URL options come first, then the test's own options; each test passes its own
    // database name to keep its data apart.
    String[] connection = {"-driver", "org.h2.Driver", "-url", "jdbc:h2:mem:" + db};
    String[] args = new String[connection.length + options.length];
    System.arraycopy(connection, 0, args, 0, connection.length);
    System.arraycopy(options, 0, args, connection.length, options.length);
    XMLtoEdgeSchema.main(args);
  }

  private String file(String name, String text) throws Exception {
    File f = new File(tmp.getRoot(), name);
    Files.write(f.toPath(), text.getBytes("UTF-8"));
    return f.getPath();
  }

  private String read(String path) throws Exception {
    return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
  }

  /** The rows of edge_schema in nid order, each as "nid pid ord type name value". */
  private ArrayList rows(String db) throws Exception {
    // Columns are joined with single spaces, and an SQL NULL prints as the word null, so a text
    // row reads as "3 2 1 3 null a".
    Connection c = DriverManager.getConnection("jdbc:h2:mem:" + db);
    ResultSet rs = c.createStatement().executeQuery(
        "SELECT nid, pid, ord, node_type, node_name, node_value FROM edge_schema ORDER BY nid");
    ArrayList rows = new ArrayList();
    while (rs.next()) {
      rows.add(rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " "
               + rs.getString(4) + " " + rs.getString(5) + " " + rs.getString(6));
    }
    c.close();
    return rows;
  }

  @Test
  public void loadStoresElementsAttributesAndText() throws Exception {
    String xml = file("load.xml", "<?xml version=\"1.0\"?>\n<?pi data?>\n"
                      + "<r a=\"1\"><e>some text</e><f/></r>");
    run("load", new String[] {"-input", xml, "-cdataAmalgamation"});
    ArrayList rows = rows("load");
    // The XML declaration gives no row, but the processing instruction does, as type 4 at top
    // level with ord 1. The attribute a has type 2, parent r and null ord. With
    // -cdataAmalgamation, e keeps its text as its own value instead of a separate row.
    assertEquals("1 0 1 4 pi data", rows.get(0));
    assertEquals("2 0 2 1 r null", rows.get(1));
    assertEquals("3 2 null 2 a 1", rows.get(2));
    assertEquals("4 2 1 1 e some text", rows.get(3));
    assertEquals("5 2 2 1 f null", rows.get(4));
    assertEquals(5, rows.size());
  }

  @Test
  public void reportAndSchemaInferTypesAndCardinality() throws Exception {
    String xml = file("shop.xml", "<shop>\n"
                      + " <item sku=\"1\" tag=\"new\"><name>abc</name><name>5</name><qty>5</qty></item>\n"
                      + " <item sku=\"2\"><qty>300</qty></item>\n"
                      + " <pair><a>x</a><b>y</b></pair>\n"
                      + " <pair><b>y</b><a>x</a></pair>\n"
                      + "</shop>\n");
    String tex = tmp.getRoot() + "/report.tex";
    String xsd = tmp.getRoot() + "/shop.xsd";
    run("shop", new String[] {"-input", xml, "-cdataAmalgamation"});
    // This run gives no -input, so it works from the rows the previous run stored under the name
    // shop.
    run("shop", new String[] {"-latex", tex, "-xmlschema", xsd, "-cdataAmalgamation"});
    String report = read(tex);
    assertTrue(report.startsWith("\\documentclass{article}\n\n\\usepackage{stdmacros}"));
    assertTrue(report.contains("item & element & 2\\\\ \\hline"));
    // The values of name, abc and 5, leave string as the only type that fits both.
    assertTrue(report.contains("name & 2 & element & string & 1 & 0 & 2 & "));
    assertTrue(report.contains("\\end{document}"));
    String schema = read(xsd);
    // name occurs twice in one item and not at all in the other, giving minOccurs 0 and maxOccurs
    // unbounded. qty occurs once in each, and 300 is too big for a byte, so it becomes short. sku
    // is in every item, so it is required. tag is in only one, so it stays optional.
    assertTrue(schema.contains("<xsd:complexType name=\"item\">\n"
        + "  <xsd:sequence>\n"
        + "    <xsd:element name=\"name\" type=\"xsd:string\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>\n"
        + "    <xsd:element name=\"qty\" type=\"xsd:short\"/>\n"
        + "  </xsd:sequence>\n"
        + "  <xsd:attribute name=\"sku\" type=\"xsd:byte\" use=\"required\"/>\n"
        + "  <xsd:attribute name=\"tag\" type=\"xsd:string\"/>\n"
        + "</xsd:complexType>\n"));
    // The children of pair come in both orders, a b and b a, so no fixed sequence fits and an
    // unbounded choice is expected.
    assertTrue(schema.contains("<xsd:complexType name=\"pair\">\n"
        + "  <xsd:choice maxOccurs=\"unbounded\">\n"));
    assertTrue(schema.contains("<xsd:element name=\"shop\" type=\"shop\"/>"));
  }

  @Test
  public void textIsTrimmedUnlessKeepWhiteSpace() throws Exception {
    String xml = file("space.xml", "<r> <e> a </e> </r>");
    // Without -keepWhiteSpace, whitespace-only text is dropped and " a " is trimmed, leaving just
    // the rows for r, e and its text.
    run("trim", new String[] {"-input", xml});
    ArrayList rows = rows("trim");
    assertEquals("3 2 1 3 null a", rows.get(2));
    assertEquals(3, rows.size());
    // Kept whitespace between tags becomes text rows 2 and 5, which moves e to nid 3 and its text
    // to 4. The last row has ord 3 as the third child of r.
    run("keep", new String[] {"-input", xml, "-keepWhiteSpace"});
    rows = rows("keep");
    assertEquals("2 1 1 3 null  ", rows.get(1));
    assertEquals("4 3 1 3 null  a ", rows.get(3));
    assertEquals("5 1 3 3 null  ", rows.get(4));
  }

  @Test
  public void mixedContentMakesAMixedType() throws Exception {
    String xml = file("mixed.xml", "<doc><p>text <b>x</b> more</p></doc>");
    String xsd = tmp.getRoot() + "/mixed.xsd";
    run("mixed", new String[] {"-input", xml, "-cdataAmalgamation"});
    run("mixed", new String[] {"-latex", tmp.getRoot() + "/mixed.tex", "-xmlschema", xsd,
                               "-cdataAmalgamation"});
    ArrayList rows = rows("mixed");
    // The leading text of p is stored trimmed as p's own value. b takes ord 1, and the text "
    // more" after it becomes its own row with ord 2.
    assertEquals("2 1 1 1 p text", rows.get(1));
    assertEquals("4 2 2 3 null more", rows.get(3));
    assertTrue(read(xsd).contains("<xsd:complexType name=\"p\" mixed=\"true\">\n"
        + "  <xsd:sequence>\n"
        + "    <xsd:element name=\"b\" type=\"xsd:string\"/>\n"));
  }
}

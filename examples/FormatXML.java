import db.tools.TeXXMLFormatter;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Prints an XML file as LaTeX, as TeXXMLFormatter formats it.
 *
 * <PRE>
 * java -cp target/classes examples/FormatXML.java file.xml
 * </PRE>
 */
public class FormatXML {

  public static void main(String[] args) throws Exception {
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(args[0]));
    TeXXMLFormatter.formatDocument(doc, System.out);
  }
}

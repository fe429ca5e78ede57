/*
 * Checks TeXXMLFormatter.formatDocument on one small document holding attributes, a text-only
 * element, an empty element, a comment, a CDATA section and mixed content. It compares the whole
 * LaTeX output against one expected string.
 */
package db.tools;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

public class TeXXMLFormatterTest {

  @Test
  public void formatsEachKindOfNode() throws Exception {
    // The expected output lists a_b before id, though id comes first here; the parser turns &amp;
    // into a plain & that the formatter then escapes as \&.
    String xml = "<doc id=\"1\" a_b=\"x&amp;y\">"
      + "<title>XML_Schema 100%</title><empty/><!-- a note --><![CDATA[a{b}]]>"
      + "<p>text <b>bold</b> tail ~</p></doc>";
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
      .parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The stream writes UTF-8 with autoflush, and the output is decoded with the same charset, so
    // the platform's default encoding cannot change the result.
    TeXXMLFormatter.formatDocument(doc, new PrintStream(out, true, "UTF-8"));
    // Each nesting level indents two spaces, but the CDATA line starts at column zero and the
    // leading text of p sits six spaces deep.
    assertEquals("\\begin{xmlelement}{doc}{\\xmlav{a\\_b}{x\\&y}\\xmlav{id}{1}}\n"
                 + "  \\xmlblock{title}{}{XML\\_Schema 100\\%}\n"
                 + "  \\xmlopenclosetag{empty}{}\n"
                 + "  \\xmlcomment{ a note }\n"
                 + "\\xmlcdata{a\\{b\\}}\n"
                 + "  \\begin{xmlelement}{p}{}\n"
                 + "      text\n"
                 + "    \\xmlblock{b}{}{bold}\n"
                 + "    tail \\textasciitilde{}\n"
                 + "  \\end{xmlelement}\n"
                 + "\\end{xmlelement}\n",
                 out.toString("UTF-8"));
  }
}

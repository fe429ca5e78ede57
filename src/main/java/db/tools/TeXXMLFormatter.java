package db.tools;

import db.lib.LaTeX;

import java.io.PrintStream;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;

/*
 * Produces a LaTeX representation of the contents of an XML document.
 *
 */

public class TeXXMLFormatter {
  private PrintStream output = System.out;
  private Document doc;
  
  /**
   * Format an arbitrary XML document object model.
   *
   * @param doc the document to format (be anything that encapsulates 
   *        a node tree.
   * @param out the stream to print the document on.
   */
  public static void formatDocument(Document doc, PrintStream out) {
    TeXXMLFormatter formatter = new TeXXMLFormatter();
    formatter.doc = doc;
    formatter.output = out;
    // Only the root element's subtree is printed, so nodes outside it, such as processing
    // instructions before the root, do not appear.
    formatter.format(formatter.doc.getDocumentElement(),0,true);
  }

  /**
   * Format an argument document
   *
   * @param document the document to format
   *
   */
  public void format(Document document) {
    format(document.getDocumentElement(),0,true);
  }

  /**
   * Format the current document
   *
   */
  public void format() {
    format(doc.getDocumentElement(),0,true);
  }

  /**
   * Format the subtree determined by the argument node
   *
   * @param node the root of the subtree to format
   *
   */
  public void format(Node node) {
    format(node,0,true);
  }

  /**
   * One space per level; each nesting step adds two levels.
   */
  private void indent(int level) {
    for (int count = 0; count < level; count++) {
      output.print(" ");
    }
  }

  /**
   * Returns false only for a text node that is empty after trimming; every other node returns
   * true. The parent uses this to track whether any visible child has been printed yet.
   */
  private boolean format(Node node, int indent, boolean first) {
    switch (node.getNodeType()) {
    case Node.ELEMENT_NODE:
      NamedNodeMap attributes = node.getAttributes();
      Node childnode = node.getFirstChild();
      // An element with no children is printed as \xmlopenclosetag and gets no \end line.
      boolean leaf = (childnode == null);
      String text = null;
      // text is only kept when every child is a text node
      Node leafnode = childnode;
      // Trimmed text pieces are joined with no separator, so children "a " and " b" give "ab". Any
      // non-text child, such as a comment or CDATA, sets text back to null and the element is
      // printed as a full xmlelement. Whitespace-only text gives "", which still counts as text.
      while (leafnode != null) {
        if (leafnode.getNodeType() != Node.TEXT_NODE) {
          text = null;
          break;
        }
        if (text == null) {
          text = leafnode.getNodeValue().trim();
        } else {
          text = text + leafnode.getNodeValue().trim();
        }
        leafnode = leafnode.getNextSibling();
      }
      indent(indent);
      if (leaf) {
        output.print("\\xmlopenclosetag");
      } else if (null != text) {
        output.print("\\xmlblock");
      } else {
        output.print("\\begin{xmlelement}");
      }
      output.print("{"+LaTeX.safeLaTeXString(node.getNodeName())+"}{");
      // Attributes are printed inside the second brace group.
      for (int count = 0; count < attributes.getLength(); count++) {
        format(attributes.item(count),indent+2,true);
      }
      output.print('}');
      boolean morethanone = false;
      if (null == text) {
        output.print('\n');
        indent(indent);
      }
      if (null == text) {
        while (childnode != null) {
          // first stays true until a child prints something, so leading whitespace-only text nodes
          // do not use up the first position.
          boolean v = format(childnode,indent+2,!morethanone);
          if (v) {
            morethanone = true;
          }
          childnode = childnode.getNextSibling();
        }
      } else {
        output.println("{"+LaTeX.safeLaTeXString(text)+"}");
      }
      if (!leaf) {
        if (null == text) {
          indent(indent);
          output.println("\\end{xmlelement}");
        }
      }
      break;
    case Node.CDATA_SECTION_NODE:
      output.println("\\xmlcdata{"+LaTeX.safeLaTeXString(node.getNodeValue())+"}");
      break;
    case Node.TEXT_NODE:
      text = (node.getNodeValue()).trim();
      if (text.length() > 0) {
        indent(indent);
        output.println(LaTeX.safeLaTeXString(text));
        return true;
      } else {
        return false;
      }
    case Node.ATTRIBUTE_NODE:
      output.print("\\xmlav{"+LaTeX.safeLaTeXString(node.getNodeName())+
                   "}{"+LaTeX.safeLaTeXString(node.getNodeValue())+"}");
      break;
    case Node.COMMENT_NODE:
      output.println("\\xmlcomment{"+LaTeX.safeLaTeXString(node.getNodeValue())+"}");
      break;
    case Node.ENTITY_NODE:
      output.println("\\xmlentity{"+LaTeX.safeLaTeXString(node.getNodeName())+"}");
      break;
    case Node.PROCESSING_INSTRUCTION_NODE:
      output.println("\\xmlprocess{"+
                     LaTeX.safeLaTeXString(((ProcessingInstruction) node).getTarget())+
                     "}{"+
                     LaTeX.safeLaTeXString(((ProcessingInstruction) node).getData())+"}");
      break;
    default:
      output.println("UNKNOWN");
      break;
    }
    return true;
  }
}

/*
 * Loads an XML file into a generic edge table, then analyses that table to write a LaTeX
 * statistics report and an inferred XML Schema. In the load phase, createEdgeSchema, then a SAX
 * parse that calls back into this object, then addConstraintsToEdgeSchema, insert rows for
 * elements, attributes, character data and processing instructions. Each row carries its own nid,
 * its parent's nid and a 1-origin ordinal. analyseEdgeSchema then runs grouping queries over
 * edge_schema, printing tables to out and building XMLComplexElement objects in complexElements.
 * writeXMLSchema only serialises those objects, so it needs analyseEdgeSchema to have run first in
 * the same process. main picks the phases from the connection options input, latex and xmlschema.
 */
package db.tools;

import db.lib.DBConnection;
import db.lib.LaTeX;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Extends the SAX1 HandlerBase so the instance itself receives the parse callbacks in translate,
 * alongside the load state and the schema model built from the analysis.
 */
public class XMLtoEdgeSchema extends HandlerBase {

// ---------------------------------------------------------------------------

  private boolean         validation             = false;
  private boolean         namespace              = false;
  private DBConnection    con                    = null;
  /**
   * When true, character data is trimmed and text that becomes empty is dropped; main sets it from
   * the keepWhiteSpace option.
   */
  private boolean         ignoreWhiteSpace       = true;

  // when elementCDATAamalgamation, the row for an element is delayed until
  // its CDATA and attributes have been seen, so that the CDATA is stored as
  // the node value of the element row, and the attribute rows follow it.
  // Otherwise CDATA is stored in rows of its own.
  //
  // This mechanism relies on buffering the prior event, to find out whether
  // it was a startElement event.

  private boolean         elementCDATAamalgamation = false;

  /**
   * Last node id handed out; addRowRaw pre-increments it, so the first row gets 1 and 0 is free to
   * act as the parent id of the document's root element.
   */
  private int             nid                    = 0;
  /**
   * Incremented by error and warning; fatalError reports without counting.
   */
  private int             errorCount             = 0;
  private int             warningCount           = 0;

  /**
   * nid of the element that encloses the next row to be inserted; 0 while at document level.
   */
  private int             currentPID             = 0;
  private int             currentOrd             = 1; // 1-origin ordinals always used in SQL/XML ordinal columns
  /**
   * Parallel stacks of saved parent id and ordinal counter, pushed and popped together so that
   * each nesting level resumes its own ordinal sequence.
   */
  private ArrayList       stackPID               = new ArrayList();
  private ArrayList       stackOrd               = new ArrayList();
  /**
   * main passes null here; translate opens the input by file name instead.
   */
  private InputStream     in                     = null;
  /**
   * Prepared in translate as an UPDATE that sets node_value for a given nid.
   */
  private PreparedStatement up;
  /**
   * Accumulates text from successive characters callbacks until flushDelayedElement writes it as
   * one row or as an element value.
   */
  private StringBuffer    cdata                  = new StringBuffer();
  /**
   * Element name to number of element rows, filled by the first analysis query.
   * outputParentChildAnalysis reads it as the number of parent instances, so it must be filled
   * before the cardinality section runs.
   */
  private HashMap         elementCounts          = null;
  
  /**
   * Configured in the constructor: intDF groups digits with no fraction, doubleDF groups digits
   * with exactly three decimals.
   */
  private NumberFormat    intDF                  = NumberFormat.getNumberInstance();
  private NumberFormat    doubleDF               = NumberFormat.getNumberInstance();

// ---------------------------------------------------------------------------
  
  public static final int    ELEMENT                     = 1;
  public static final String ELEMENT_STR                 = "element";
  public static final int    ATTRIBUTE                   = 2;
  public static final String ATTRIBUTE_STR               = "attribute";
  public static final int    CDATA                       = 3;
  public static final String CDATA_STR                   = "cdata";
  public static final int    PROCESSING_INSTRUCTION      = 4;
  public static final String PROCESSING_INSTRUCTION_STR  = "processing_instruction";

  public static final int  MAX_NODE_TYPE                 = 4;
  /**
   * Sized MAX_NODE_TYPE+1 so codes 1 to 4 index it directly; filled from the node_type table at
   * the start of analyseEdgeSchema.
   */
  private String[]    nodeTypes                          = new String[MAX_NODE_TYPE+1];

  // Promotion order for elements with simple content, using a subset of the
  // XML Schema Datatypes from the XML Schema specification
  
  private static final HashMap typeOrder               = new HashMap();

  static {
    typeOrder.put("int","float");
  }

  /**
   * Data type names. The analysis compares them with == rather than equals, so a datatype variable
   * must hold these constants themselves, never an equal string built elsewhere.
   */
  private static final String INT_TYPE     = "int";
  private static final String LONG_TYPE    = "long";
  private static final String FLOAT_TYPE   = "float";
  private static final String DOUBLE_TYPE  = "double";
  private static final String STRING_TYPE  = "string";
  private static final String BOOLEAN_TYPE = "boolean";
  private static final String DATE_TYPE    = "date";
  private static final String BYTE_TYPE    = "byte";
  private static final String SHORT_TYPE   = "short";
  private static final String COMPLEX_TYPE = "complex";  // does not appear in XML Schema, used here to record the type of an element with element children
  private static final String MIXED_TYPE   = "mixed";    // also used here

  // ------------------------------------------------------------------ Objects to record XML Schema information

  private PrintStream out = System.out;
  /**
   * Element name to its single XMLComplexElement, shared by every parent that contains an element
   * of that name.
   */
  private HashMap complexElements = new HashMap();
  
  /**
   * Get-or-create by name, so sibling data, flags and child lists gathered in different analysis
   * sections all land on one object per element name.
   */
  XMLComplexElement assertXMLComplexElement(String name) {
    XMLComplexElement x = (XMLComplexElement)complexElements.get(name);
    if (x==null) {
      x = new XMLComplexElement(name);
      complexElements.put(name,x);
    }
    return x;
  }
  
  /**
   * The XMLChild constructor stores each new record under its parent, so a later child of the same
   * parent replaces the earlier entry and the map keeps the last one added.
   */
  HashMap parents = new HashMap();
  
  /**
   * One parent-to-child edge of the inferred schema, with per-parent-instance occurrence
   * statistics: minimum, maximum, mean and sample standard deviation.
   */
  class XMLChild {
    XMLElement    parent;
    XMLObject     child;
    int           min, max;
    double        avg, std;
    
    public XMLChild(XMLElement p, XMLObject c, int min, int max, double avg, double std) {
      this.parent = p;
      this.child = c;
      parents.put(p,this);
      this.min=min; this.max=max;
      this.avg=avg; this.std=std;
    }
  }

  /**
   * Common base holding a name and a dataType that is one of the type name constants.
   */
  abstract class XMLObject {
    String name;
    String dataType;
  }

  abstract class XMLElement extends XMLObject {}

  /**
   * Schema model of one element name. mixed and simpleContent come from
   * outputElementClassification. isRoot is cleared once the element is found as a complex child.
   * siblings and invSiblings come from the siblings query and steer child ordering.
   */
  class XMLComplexElement extends XMLElement {
    ArrayList childAttribute = new ArrayList();
    ArrayList childElement   = new ArrayList();
    boolean   mixed = false;
    boolean   simpleContent = false;
    boolean   isRoot = true;
    boolean   ordered = true;  // true if suitable for an xsd:sequence
    HashMap   siblings = new HashMap(); // map of child element name to set of element names that follow it
    HashMap   invSiblings = new HashMap(); // map of child element name to set of element names that preceded it
    String    simpleContentType = null;
    public XMLComplexElement(String name) {
       super();
       this.name = name;
       dataType = COMPLEX_TYPE;
    }
    
    // Compute whether it is possible o order the children in a sequence
    // obeying precendce as revealed by extracted siblings relationships.
    // If precendce relationships are not acyclic, ordered flag will be false
    
    private boolean acyclic(String start, HashSet ppath, HashSet done) {
      if (done.contains(start)) return true;  // already solved this element, for another complex type
      if (ppath.contains(start)) return false; // this element is already in a cycle
      HashSet set = (HashSet)siblings.get(start);
      if (set!=null) {
        Iterator iter = set.iterator();
        while (iter.hasNext()) {
          String prec = (String)iter.next();
          if (prec.equals(start)) continue; // a self loop is not disallowed for this at this stage
          HashSet path = (HashSet)ppath.clone();
          path.add(start);
          if (!acyclic(prec,path,done)) {
            System.out.println("Failing "+start+" prec "+prec);
            return false;
          }
        }
      }
      done.add(start);
      return true;
    }
    
    /**
     * Runs acyclic for every complex element name, but always over this element's own siblings
     * map, and stops at the first cycle found, leaving ordered false.
     */
    public void computeOrdered() {
      Iterator  iter = complexElements.values().iterator();
      HashSet   done = new HashSet();  // complex elements we have successfully completed the analysis for

      ordered = true;
      while (iter.hasNext()) {
        XMLComplexElement e = (XMLComplexElement)iter.next();
        System.out.println("Is "+e.name+" acyclic? "+ordered);
        HashSet path = new HashSet(); // elements in path to prevent non acyclic paths
        ordered = acyclic(e.name,path,done);
        if (!ordered) return;
      }
    }
    
    /**
     * Orders children so that every name that was seen directly before a child is placed before
     * it. It makes round-robin passes over childElement in document order, placing a child once
     * all its predecessors in invSiblings are placed. Example: a, b with invSiblings b={a}: a is
     * placed, then b, giving a sequence. If a cycle blocks progress (a after b and b after a), a
     * full lap places nothing, so document order is returned and ordered is set false.
     */
    public XMLChild[] getOrderedChildren() {
      XMLChild[] oLayout = new XMLChild[childElement.size()];
      HashSet    outputNames = new HashSet(); // names already added to oLayout
      int        nextPos = 0;
      int        idx = 0;
      int        stepsSincePlaced = 0;
      while (true) {
        // Gives up once more than size() consecutive steps place nothing, which is one full lap
        // without progress.
        if (++stepsSincePlaced > childElement.size()) {
          oLayout = (XMLChild[])childElement.toArray(new XMLChild[0]); // leave before we would have looped forever
          ordered = false;   // cylic ...
          break;
        }
        if (nextPos==childElement.size()) {
          ordered = true;
          break; // we have output the lot
        }
        XMLChild  nx  = (XMLChild)childElement.get(idx); // next child in document order
        HashSet   set = (HashSet)invSiblings.get(nx.child.name);
        // Removes the self entry from the shared invSiblings set, so a child that repeats itself
        // is not blocked waiting for itself; the removal persists in the map.
        if (set!=null) set.remove(nx.child.name); // reflexive relationships disregarded
        // A name already placed is never placed again, so two records with the same child name
        // could not both be placed and would end in the fallback.
        if (!outputNames.contains(nx.child.name) && (set==null || outputNames.containsAll(set))) {
          // isolated node, or no more precceding nodes left unprocessed
          oLayout[nextPos++]=nx;
          outputNames.add(nx.child.name);
          stepsSincePlaced = 0;
        }
        // Wraps the index so passes repeat until every child is placed or the step limit trips.
        if (++idx == childElement.size()) idx = 0;
      }
      return oLayout;
    }

    public void addXMLAttribute(String name, String dataType, int min, int max, double avg, double std) {
      XMLAttribute x = new XMLAttribute(name,dataType);
      childAttribute.add(new XMLChild(this,x,min,max, avg, std));
    }

    public void addXMLSimpleElement(String name, String dataType, int min, int max, double avg, double std) {
      XMLSimpleElement x = new XMLSimpleElement(name,dataType);
      childElement.add(new XMLChild(this,x,min,max, avg, std));
    }
    
    /**
     * Reuses the shared object from complexElements, so the child's own type definition is still
     * written only once, by writeXMLSchema.
     */
    public XMLComplexElement addXMLComplexElement(String name, int min, int max, double avg, double std) {
      XMLComplexElement x = assertXMLComplexElement(name);
      childElement.add(new XMLChild(this,x,min,max, avg, std));
      return x;
    }
    
    /**
     * Appends an xsd:complexType named after the element. Element children go in a sequence when
     * getOrderedChildren finds a consistent order, otherwise in an unbounded choice.
     * Attributes-only content with simpleContent set becomes an extension of simpleContentType. A
     * top-level element declaration follows only for elements never seen as a complex child.
     */
    public void toString(StringBuffer buf) {
      // An element with no recorded children or attributes writes nothing at all.
      if (childElement.size()==0 && childAttribute.size()==0) return;  // empty element
      buf.append("<xsd:complexType");
      addAttValue(buf,"name",name);
      if (mixed) addAttValue(buf,"mixed","true");
      buf.append(">\n");
      if (childElement.size()!=0) {
        // Must run before the test of ordered below, because getOrderedChildren sets that flag.
        XMLChild[] orderedchildren = getOrderedChildren();
        if (ordered) {
          buf.append("  <xsd:sequence");
        }
        else {
          buf.append("  <xsd:choice");
          addAttValue(buf,"maxOccurs","unbounded");
        }
        buf.append(">\n");
        for (int i=0; i<orderedchildren.length; i++) {
          XMLChild x = orderedchildren[i];
          buf.append("    <xsd:element");
          addAttValue(buf,"name",x.child.name);
          // Reference comparison against the constants; complex children refer to the complexType
          // of the same name, while others use a built-in xsd type.
          if (x.child.dataType == COMPLEX_TYPE || x.child.dataType == MIXED_TYPE)
            addAttValue(buf,"type",x.child.name);
          else
            addAttValue(buf,"type","xsd:"+x.child.dataType);
          // Occurrence defaults of 1 are left implicit: min 0 becomes minOccurs="0", and any max
          // above 1 becomes unbounded rather than the observed maximum.
          if (x.min==0) addAttValue(buf,"minOccurs",x.min);
          if (x.max>1) addAttValue(buf,"maxOccurs","unbounded");
          buf.append("/>\n");
        }
        if (ordered) {
          buf.append("  </xsd:sequence>\n");
        }
        else {
          buf.append("  </xsd:choice>\n");
        }
        // Attribute declarations follow the model group, as XML Schema requires inside a
        // complexType.
        listAttributes(buf,"  ");
      }
      else if (simpleContent) {
        buf.append("  <xsd:simpleContent>\n");
        buf.append("    <xsd:extension");
        addAttValue(buf,"base","xsd:"+simpleContentType);
        buf.append(">\n");
        listAttributes(buf,"      ");
        buf.append("    </xsd:extension>\n");
        buf.append("  </xsd:simpleContent>\n");
      }
      else {
        listAttributes(buf,"  ");
      }
      buf.append("</xsd:complexType>\n\n");
      if (isRoot) {
        buf.append("<xsd:element");
        addAttValue(buf,"name",name);
        addAttValue(buf,"type",name);
        buf.append("/>\n\n");
      }
    }
    
    /**
     * min is forced to 0 when some parent instance lacks the attribute, so min>0 means it appeared
     * on every instance and is declared required.
     */
    private void listAttributes(StringBuffer buf, String indent) {
      for (int i=0; i<childAttribute.size(); i++) {
        XMLChild x = (XMLChild)childAttribute.get(i);
        buf.append(indent);
        buf.append("<xsd:attribute");
        addAttValue(buf,"name",x.child.name);
        addAttValue(buf,"type","xsd:"+x.child.dataType);
        if (x.min>0) addAttValue(buf,"use","required");
        buf.append("/>\n");
      }
    }
    
  }
  
  /**
   * Appends a leading space, the name and the quoted value, so calls can be chained straight after
   * an opening tag name.
   */
  void addAttValue(StringBuffer buf, String name, Object value) {
    buf.append(' ');
    buf.append(name);
    buf.append("=\"");
    buf.append(value);
    buf.append('"');
  }
  
  void addAttValue(StringBuffer buf, String name, int value) {
    buf.append(' ');
    buf.append(name);
    buf.append("=\"");
    buf.append(value);
    buf.append('"');
  }

  class XMLSimpleElement extends XMLElement {
     public XMLSimpleElement(String name, String dataType) {
        super();
        this.name = name;
        this.dataType = dataType;
     }
  }

  class XMLAttribute extends XMLObject {
     public XMLAttribute(String name, String dataType) {
        super();
        this.name = name;
        this.dataType = dataType;
     }
  }

// ---------------------------------------------------------- Class Constructors

  public XMLtoEdgeSchema(InputStream in, DBConnection con)
    {
      this.in  = in;
      this.con = con;
      intDF.setGroupingUsed(true);
      intDF.setMaximumFractionDigits(0);
      doubleDF.setGroupingUsed(true);
      doubleDF.setMinimumFractionDigits(3);
      doubleDF.setMaximumFractionDigits(3);
    }
  
  /**
   * Paging state for LaTeX tables. After linesPerTable rows the table is closed and reopened with
   * the saved format and header. last holds the previous row's cells so repeated leading cells can
   * be blanked.
   */
  private int     linesPerTable = 50;
  private boolean latexTableOpen = false;
  private String lastLatexFormat;
  private String[] lastLatexHeader;
  private int     outputRow = 0;
  private String  last[];

  private void latexSection(String title) {
    out.println("\\section{"+title+"}\n\n");
  }

  /**
   * The row starts with \\, which ends the header or the previous row. Leading cells equal to the
   * previous row are left empty and only the columns from the first difference get a \cline.
   * Example: last {a,x,1}, fields {a,y,2} gives i=1, so it prints \cline{2-3} and then " & y & 2".
   * Right after a header last is empty, so i=0 and a full \hline is drawn.
   */
  private void latexTableRow(String[] fields) {
    if (outputRow==linesPerTable) latexTableFooter();
    if (outputRow++==0) latexTableHeader(lastLatexFormat,lastLatexHeader);
    out.print("\\\\");
    int i = 0;
    while (i<last.length && i<fields.length && fields[i]!=null && fields[i].equals(last[i])) i++;
    if (i==0)
      out.println(" \\hline");
    else
      out.println(" \\cline{"+(i+1)+"-"+last.length+"}");
    for (int j=0; j<fields.length; j++) {
      if (j>0) out.print(" & ");
      if (j>=i) out.print(LaTeX.safeLaTeXString(fields[j]));
    }
    last = fields;
  }
  
  /**
   * Saves format and columns so latexTableRow can repeat the header after a page break, and counts
   * the header as a row. The header line is left open for the next row's leading \\ to close.
   */
  private void latexTableHeader(String format, String[] columns) {
    latexTableOpen = true;
    lastLatexFormat = format;
    lastLatexHeader = columns;
    outputRow++;
    last = new String[0];
    out.println("\\begin{tabular}{"+format+"}");
    for (int i=0; i<columns.length; i++) {
      if (i>0) out.print(" & ");
      out.print(LaTeX.safeLaTeXString(columns[i]));
    }
  }
  
  /**
   * Closing only when a table is open makes repeated calls harmless, and resetting outputRow makes
   * the next row reopen the table with its header.
   */
  private void latexTableFooter() {
    if (latexTableOpen) {
      latexTableOpen = false;
      outputRow = 0;
      out.println("\n\\end{tabular}\n");
    }
  }
  
  /**
   * The title embeds the connection's url option through LaTeX.safeLaTeXString. The preamble loads
   * the stdmacros and a4wide packages, so the report compiles only where those are available.
   */
  private void latexDocumentOpen() {
    out.println(
                  "\\documentclass{article}\n" +
                  "\n" +
                  "\\usepackage{stdmacros}\n" +
                  "\\usepackage{a4wide}\n" +
                  "\n" +
                  "\\title{Analysis of Edge Schema Contained in\\\\"+LaTeX.safeLaTeXString(con.getOption("url"))+"}\n" +
                  "\n" +
                  "\\author{XMLtoEdgeSchema program, Alex Sample\\\\" +
                  "author@mail.example\\\\" +
                  "http://www.people.example/\\textasciitilde{}author}\n" +
                  "\n" +
                  "\\begin{document}\n" +
                  "\n" +
                  "\\maketitle\n" +
                  "\n"
               );
  }

  private void latexDocumentClose() {
    out.println("\\end{document}");
  }
  
  /**
   * The local stream shadows the report field out, so the schema goes to its own file. Only
   * complex types are emitted at top level; simple elements and attributes appear inside their
   * parents' definitions.
   */
  public void writeXMLSchema(String fileName) throws java.io.FileNotFoundException {
    PrintStream out = new PrintStream(new FileOutputStream(new java.io.File(fileName)));
    out.println(""+
         "<?xml version=\"1.0\"?>\n\n"+
         "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n");
    Iterator iter = complexElements.values().iterator();
    StringBuffer b = new StringBuffer();
    while (iter.hasNext()) {
      XMLComplexElement e = (XMLComplexElement)iter.next();
      e.toString(b);
    }
    out.print(b);
    out.println("</xsd:schema>");    
    out.close();
  }

  /**
   * The sections must run in this order. The counts fill elementCounts, used later for parent
   * cardinality; the classification sets mixed and simpleContent; the siblings section fills the
   * maps used to order children; the last section attaches children to each parent.
   */
  public void analyseEdgeSchema() throws SQLException
    {
      // Loads code-to-name pairs so the report can show node type names instead of codes.
      ResultSet rn = con.executeQuery(""+
          "SELECT node_type,         name "+
          "FROM     node_type");
      while (rn.next()) {
        int    nt   = rn.getInt(1);
        String name = rn.getString(2);
        nodeTypes[nt] = name;
      }
      latexDocumentOpen();
      
      latexSection("Count of Each Element and Attribute");
      
      ResultSet rs = con.executeQuery(""+
          "SELECT edge_schema.node_name,         edge_schema.node_type,          "+
          "       COUNT(edge_schema.nid) "+
          "FROM     edge_schema "+
          "GROUP BY edge_schema.node_name,          edge_schema.node_type "+
          "ORDER BY edge_schema.node_name,          edge_schema.node_type");
      
      elementCounts = new HashMap();
      latexTableHeader("llr",new String[]{"node","nodetype","count"});
      while (rs.next())
        {
          String n = rs.getString(1);
          int    t = rs.getInt(2);
          int    c = rs.getInt(3);
          // Only element rows are counted, since elementCounts serves as the number of parent
          // instances and only elements can be parents.
          if (t==ELEMENT) elementCounts.put(n,new Integer(c));
          latexTableRow(new String[]{n,nodeTypes[t],intDF.format(c)});
        }
      latexTableFooter();      
      
      latexSection("Complex Element Child Analysis");
      
      // One row per element name and child node type with a child count, sorted by name so each
      // name forms a contiguous group. With amalgamation, text lives in the element's node_value
      // rather than in child rows, so the UNION adds a CDATA count for elements whose value is
      // non-empty and that have at least one child row.
      ResultSet cs = con.executeQuery(""+
          "SELECT parent.node_name,         parent.node_type,          "+
          "       child.node_type,         COUNT(child.nid) "+
          "FROM     edge_schema AS parent JOIN          edge_schema AS child "+
          "ON (parent.nid=child.pid)"+
          "WHERE    parent.node_type="+ELEMENT+" "+
          "GROUP BY parent.node_name,          parent.node_type,          child.node_type "+
          (elementCDATAamalgamation 
          ?  "UNION SELECT   parent.node_name,         parent.node_type,          "+CDATA+",         COUNT(parent.nid) "+
             "FROM     edge_schema AS parent JOIN          edge_schema AS child "+
             "ON (parent.nid=child.pid)"+
             "WHERE    parent.node_type="+ELEMENT+" AND      parent.node_value IS NOT NULL AND      parent.node_value<>'' "+
             "GROUP BY parent.node_name,          parent.node_type "
          :  "")+
          "ORDER BY 1,2,3");

      // output table header row
      
      latexTableHeader("lrrrr",new String[]{
                           "element",
                           CDATA_STR,
                           ATTRIBUTE_STR,
                           ELEMENT_STR
                       });
      
      // Control-break loop: counts accumulate while the element name stays the same, are written
      // out when it changes, and once more after the loop for the last group.
      String   parent = null;
      int      ptype = 0;
      int      cdpos = 0, apos = 0, epos = 0;
      while (cs.next()) {
        String ename       = cs.getString(1);
        int    etype       = cs.getInt(2);
        int    childType   = cs.getInt(3);
        int    childCount  = cs.getInt(4);
        // The parent!=null test stops a flush before the first group has been read.
        if (!ename.equals(parent) && parent!=null) {
          outputElementClassification(parent,ptype,cdpos,apos,epos);
          cdpos = 0; apos = 0; epos = 0;
        }
        switch(childType) {
        case ELEMENT: epos=childCount; break;
        case ATTRIBUTE: apos=childCount; break;
        // Both halves of the UNION can yield a CDATA row for the same element name, hence the sum
        // where the other types are assigned.
        case CDATA:     cdpos+=childCount; break;  // these come out one per row on the rs
        }
        parent = ename;
        ptype  = etype;
      }
      outputElementClassification(parent,ptype,cdpos,apos,epos);
      latexTableFooter();
 
      latexSection("Siblings");
      
      // Pairs each child with the child at the next ordinal under the same parent. Attributes have
      // a NULL ord, so the equality never holds for them and they never take part in sibling
      // pairs.
      ResultSet ss = con.executeQuery(""+
          "SELECT   parent.node_name,         child.node_name,         child.node_type,         "+
          "         sibling.node_name,         sibling.node_type,         "+
          "         COUNT(child.nid) "+
          "FROM     edge_schema AS sibling,         edge_schema AS parent,         edge_schema AS child "+
          "WHERE    parent.nid=child.pid AND      parent.nid=sibling.pid AND      child.ord=sibling.ord-1 "+
          "GROUP BY parent.node_name,         child.node_name,         child.node_type,         "+
          "         sibling.node_name,         sibling.node_type "+
          "ORDER BY parent.node_name,         child.node_name,         child.node_type,         "+
          "         sibling.node_name,         sibling.node_type "
          );

      // output table header row
      
      latexTableHeader("lllllr",new String[]{
                           "parent",
                           "child",
                           "nodetype",
                           "sibling",
                           "nodetype",
                           "count"
                       });
      
      while (ss.next()) {
        String pname   = ss.getString(1);
        String cname   = ss.getString(2);
        int    ctype   = ss.getInt(3);
        String sname   = ss.getString(4);
        int    stype   = ss.getInt(5);
        int    count   = ss.getInt(6);
        latexTableRow(new String[]{
                        pname,     cname, nodeTypes[ctype],
                        sname, nodeTypes[stype],
                        intDF.format(count)
                      });
        // Records both directions for element p: siblings[child] gets the name that followed,
        // invSiblings[sibling] gets the name that preceded. Example: a then b under p gives
        // siblings[a]={b} and invSiblings[b]={a}.
        XMLComplexElement p = assertXMLComplexElement(pname);
        HashSet    siblings = (HashSet)p.siblings.get(cname);
        if (siblings==null) {
          siblings = new HashSet();
          p.siblings.put(cname,siblings);
        }
        siblings.add(sname);
        HashSet    ancestors = (HashSet)p.invSiblings.get(sname);
        if (ancestors==null) {
          ancestors = new HashSet();
          p.invSiblings.put(sname,ancestors);
        }
        ancestors.add(cname);
      }
      latexTableFooter();
      
      latexSection("Child Cardinality and Data Type");

      // One row per parent-child edge with the child's value and the number of distinct non-CDATA
      // grandchild types. That count is above 0 when the child has attribute or element rows of
      // its own. Ordering by parent name, child name and type keeps each parent/child pair
      // contiguous, and within it by parent nid so each parent instance's occurrences are
      // adjacent.
      ResultSet rc = con.executeQuery(""+
          "SELECT parent.node_name,         parent.nid,         child.node_name,         child.nid,         child.node_type,         child.node_value, "+
          "         COUNT (DISTINCT grandchild.node_type) "+
          "FROM     edge_schema AS parent JOIN          edge_schema AS child ON (parent.nid=child.pid) LEFT JOIN "+
          "         edge_schema AS grandchild ON (child.nid=grandchild.pid AND "+
          "              grandchild.node_type<>"+CDATA+") "+
          "GROUP BY parent.node_name,         parent.nid,         child.node_name,         child.nid,         child.node_type,         child.node_type, "+
          "         child.node_value "+
          "ORDER BY parent.node_name,         child.node_name,         child.node_type,         parent.nid,         child.nid");

      int        rowCount   = 0;

      int        pid              = -1;
      // Run length of the current child under the current parent nid; finished runs collect in
      // cpositions, one entry per parent instance that has the child.
      int        cpos       = 1; // position of this child from last change of parent nid,child name,child type
      String     datatype         = null;  // derived data type for this sequence of children
      
      String     oldChildName     = null;
      int        oldChildType     = -1;
      String     oldParent        = null;  // old parent name
      
      boolean    hasChildren      = false; // true if child is an element with element children
      ArrayList  cpositions = new ArrayList();

      // output table header row
      
      latexTableHeader("lrlrllrrrrr",new String[]{
                           "parent",
                           "no",
                           "child",
                           "no",
                           "nodetype",
                           "datatype",
                           "size",
                           "min",
                           "max",
                           "avg",
                           "std"
                       });

      while (rc.next()) {
        String parentName  = rc.getString(1);
        int    parnid      = rc.getInt(2);
        String childName         = rc.getString(3);
        int    childnid         = rc.getInt(4);
        int    childtype        = rc.getInt(5);
        String childValue       = rc.getString(6);
        int    grandchildTypes  = rc.getInt(7);
        
        // A change of child name or type starts a new group; unequalNames treats two null names,
        // as on CDATA rows, as equal.
        boolean change = unequalNames(childName,oldChildName) || oldChildType != childtype;
        rowCount++;
        if (con.atDebugLevel(10)) System.out.println(rowCount);
        
        // count instances of a child that is not the first instance for its parent
        if (pid==parnid && !change)
          cpos++;
        else {
          // This adds the finished run before the group test below flushes cpositions, so the last
          // parent instance of a group is counted in its statistics.
          if (pid!=-1) cpositions.add(new Integer(cpos));
          pid=parnid; cpos=1;
        }
        
        // output a line for each set of children for a parent and child, if child type changes
        if (unequalNames(parentName,oldParent) || change) {
          
          // oldChildType is -1 only before the first row, so nothing is written until a group
          // exists.
          if (oldChildType!=-1) {
            outputParentChildAnalysis(oldParent,oldChildName,oldChildType,datatype,cpositions,hasChildren);
          }
          hasChildren = false; datatype = null; cpositions.clear();
        }
        oldChildType     = childtype;
        oldChildName     = childName;
        oldParent        = parentName;
        // hasChildren stays true for the whole group once any instance of the child has attribute
        // or element children.
        if (grandchildTypes>0) hasChildren = true;
        
        // try each type in turn, moving to a wider type when a value does not fit
        if (childValue != null) {
          if (datatype==null || datatype==BYTE_TYPE) {
            try {
              Byte.valueOf(childValue);
              datatype = BYTE_TYPE;
            } catch (NumberFormatException e) {
              if (datatype==BYTE_TYPE) datatype = SHORT_TYPE;
            }
          }
        }
        
        if (childValue != null) {
          if (datatype==null || datatype==SHORT_TYPE) {
            try {
              Short.valueOf(childValue);
              datatype = SHORT_TYPE;
            } catch (NumberFormatException e) {
              if (datatype==SHORT_TYPE) datatype = INT_TYPE;
            }
          }
        }
        
        if (childValue != null) {
          if (datatype==null || datatype==INT_TYPE) {
            try {
              Integer.valueOf(childValue);
              datatype = INT_TYPE;
            } catch (NumberFormatException e) {
              if (datatype==INT_TYPE) datatype = LONG_TYPE;
            }
          }
        }
        
        if (childValue != null) {
          if (datatype==null || datatype==LONG_TYPE) {
            try {
              Long.valueOf(childValue);
              datatype = LONG_TYPE;
            } catch (NumberFormatException e) {
              if (datatype==LONG_TYPE) datatype = FLOAT_TYPE;
            }
          }
        }
        
        if (childValue != null) {
          if (datatype==null || datatype==FLOAT_TYPE) {
            try {
              Float.valueOf(childValue);
              datatype = FLOAT_TYPE;
            } catch (NumberFormatException e) {
              if (datatype==FLOAT_TYPE) datatype = DOUBLE_TYPE;
            }
            catch (Exception e) {
              System.out.println("Exception caused by "+childValue+"\n"+e);
              if (datatype==FLOAT_TYPE) datatype = DOUBLE_TYPE;
            }
          }
        }
        
        if (childValue != null) {
          if (datatype==null || datatype==DOUBLE_TYPE) {
            try {
              Float.valueOf(childValue);
              datatype = DOUBLE_TYPE;
            } catch (NumberFormatException e) {
              if (datatype==DOUBLE_TYPE) datatype = STRING_TYPE;
            }
            catch (Exception e) {
              System.out.println("Exception caused by "+childValue+"\n"+e);
              if (datatype==DOUBLE_TYPE) datatype = STRING_TYPE;
            }
          }
        }
        
        // Only reached with datatype null or boolean, meaning no numeric block ever matched.
        // Example: "true" gives boolean; a later "5" then gives string, since the numeric blocks
        // skip a boolean type.
        if (childValue!=null) {
          if (datatype==null || datatype==BOOLEAN_TYPE) {
            if ("true".equals(childValue) || "false".equals(childValue)) {
              datatype = BOOLEAN_TYPE;
            }
            else datatype = STRING_TYPE;
          }
        }
      
      }
      // pid is still -1 only if the query returned no rows, so the last group is flushed only when
      // one exists.
      if (pid!=-1) {
        cpositions.add(new Integer(cpos));
        outputParentChildAnalysis(oldParent, oldChildName, oldChildType,datatype,cpositions,hasChildren);
      }
      latexTableFooter();
      
      latexDocumentClose();
    }

  /**
   * Writes one report row. Only elements with attributes or element children get a schema object:
   * CDATA plus element children marks it mixed, and attributes without element children mark it
   * simpleContent. Example: cdpos 3, apos 0, epos 2 gives a mixed complex element.
   */
  private void outputElementClassification(String parent,int ptype,int cdpos,int apos,int epos) {
    latexTableRow(new String[]{
                    parent,
                    intDF.format(cdpos),
                    intDF.format(apos),
                    intDF.format(epos)
                  });
    if (apos>0 || epos>0) {
      XMLComplexElement p = assertXMLComplexElement(parent);
      if (cdpos>0 && epos>0) p.mixed = true;
      if (epos==0) p.simpleContent = true;
    }
  }
  
  /**
   * Computes cardinality statistics for one parent/child group. oldParent must be a key of
   * elementCounts. min and max range over parent instances that have the child, and min becomes 0
   * if any instance lacks it. Mean and sample std run over all cardP instances, counting missing
   * ones as 0. Example: cardP 3, cpositions [2,1] gives min 0, max 2, avg 1.0, std
   * sqrt((5-9/3)/2)=1.0.
   */
  private void outputParentChildAnalysis(String oldParent,String oldChildName, int oldChildType, String datatype, ArrayList cpositions, boolean hasChildren) {

    if (oldChildType==CDATA && datatype==COMPLEX_TYPE) return;
    int cardP = ((Integer)(elementCounts.get(oldParent))).intValue();
    int min = Integer.MAX_VALUE;
    int max = -1;
    double avg = 0.0, ex2 = 0.0;
    int cardC = 0;
    int numPos  = cpositions.size();
    for (int i=0; i<numPos; i++) {
      Integer rc = (Integer)cpositions.get(i);
      if (rc.intValue()<min) min=rc.intValue();
      if (rc.intValue()>max) max=rc.intValue();
      cardC += rc.intValue();
      ex2 += rc.intValue()*rc.intValue();
    }
    if (cardP>numPos) min=0;  // children optional
    avg = 1.0*cardC/cardP;
    double std = cardP>1 ? StrictMath.sqrt(1.0*(ex2-1.0*cardC*cardC/cardP)/(cardP-1)) : 0.0;

    if (datatype==null) datatype = STRING_TYPE;

    // A child element with attribute or element children becomes complex; the value type inferred
    // so far is kept as simpleContentType for its simpleContent extension.
    if (oldChildType==ELEMENT && hasChildren) {
      assertXMLComplexElement(oldChildName).simpleContentType = datatype;
      datatype = COMPLEX_TYPE; // rename for report
    }
    latexTableRow(new String[]{
                    oldParent,
                    intDF.format(cardP),
                    oldChildName,
                    intDF.format(cardC),
                    nodeTypes[oldChildType],
                    datatype,
                    intDF.format(numPos),
                    intDF.format(min),
                    intDF.format(max),
                    doubleDF.format(avg),
                    doubleDF.format(std)
                  });

    // Attaches the child to the parent's model. CDATA and processing-instruction groups add
    // nothing to the schema.
    XMLComplexElement p = assertXMLComplexElement(oldParent);
    if (datatype==COMPLEX_TYPE) {
      XMLComplexElement e = p.addXMLComplexElement(oldChildName, min, max, avg, std);
      // The root element's row has pid 0, which matches no row, so it never appears as a child
      // here and keeps isRoot true.
      e.isRoot = false;  // a child of another element, so not a root
    }
    else if (oldChildType==ATTRIBUTE)
      p.addXMLAttribute(oldChildName, datatype, min, max, avg, std);
    else if (oldChildType==ELEMENT)
      p.addXMLSimpleElement(oldChildName, datatype, min, max, avg, std);
  }
  
  /**
   * Null-safe inequality: two nulls count as equal and a null differs from any string.
   */
  private boolean unequalNames(String s1, String s2) {
    if (s1==null)
      return s2!=null;
    else
      return (!s1.equals(s2));
  }
  
// ============================================================= Phase 1: Create edge schema tables

  private void createEdgeSchema() throws SQLException
    {
      try { con.executeUpdate("DROP TABLE node_type,edge_schema"); } catch (SQLException e) {}
      con.createTable("node_type",   "node_type INTEGER NOT NULL, name VARCHAR(22) NOT NULL");
      con.executeUpdate("INSERT INTO node_type VALUES ("+ELEMENT+",'"+           ELEMENT_STR            +"')");
      con.executeUpdate("INSERT INTO node_type VALUES ("+CDATA+",'"+            CDATA_STR               +"')");
      con.executeUpdate("INSERT INTO node_type VALUES ("+ATTRIBUTE+",'"+           ATTRIBUTE_STR          +"')");
      con.executeUpdate("INSERT INTO node_type VALUES ("+PROCESSING_INSTRUCTION+",'"+PROCESSING_INSTRUCTION_STR+"')");
      con.createTable  ("edge_schema", "nid INTEGER NOT NULL, pid INTEGER NOT NULL, ord INTEGER NULL, node_type INTEGER NOT NULL, "+
                                       "node_name VARCHAR(255) NULL, node_value VARCHAR(255) NULL");
    }
  
  /**
   * main calls this only after translate, so the rows are loaded before the keys and indexes
   * exist. The pid and (node_name,pid) indexes serve the self-joins on pid in the analysis
   * queries.
   */
  private void addConstraintsToEdgeSchema() throws SQLException
    {
      con.addConstraint("node_type",   "node_type_pk PRIMARY KEY (node_type)");
      con.addConstraint("edge_schema", "edge_schema_pk PRIMARY KEY (nid)");
      con.addConstraint("edge_schema", "edge_schema_pid_fk FOREIGN KEY (pid) REFERENCES edge_schema(nid)");
      con.addConstraint("edge_schema", "edge_schema_node_type_fk FOREIGN KEY (node_type) REFERENCES node_type(node_type)");
      con.executeUpdate("CREATE INDEX edge_schema_pid ON edge_schema(pid)");
      con.executeUpdate("CREATE INDEX edge_schmea_node_name_pid ON edge_schema(node_name,pid)");
    }

// ================================================= Phase 2: Translate an XML file into the edge schema tables

  public void translate(String filename) throws ParserConfigurationException, SAXException, IOException, SQLException
  {
    con.prepareInsert("edge_schema", "(?,?,?,?,?,?)");
    up = con.getConnection().prepareStatement("UPDATE edge_schema SET node_value=? WHERE nid=?");
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setValidating(validation);
    factory.setNamespaceAware(namespace);
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    factory.newSAXParser().parse(new File(filename),this);
  }
    
  /** Store the previous parent ID on a stack,  and make nid the new
   *  parent ID.  Also, initialise ordinal counter for new nid being stacked.
   */
    
  private void pushCurrentPID(int nid)
    {
      stackPID.add(new Integer(currentPID));
      stackOrd.add(new Integer(currentOrd));
      currentPID = nid;
      currentOrd = 1;
    }
    
  /** Restore the previous parent ID from a stack */

  private void popCurrentPID()
    {
      currentPID = ((Integer)stackPID.remove(stackPID.size()-1)).intValue();
      currentOrd = ((Integer)stackOrd.remove(stackOrd.size()-1)).intValue();
    }
    
  /**
   * Returns the new nid, or -1 when nothing is written. With amalgamation, attributes are held in
   * a map keyed by name, so they are later written in the map's iteration order. Text only
   * buffers. Any other event first flushes the pending element and text so rows stay in document
   * order, and with amalgamation the element itself is held until its first child event or its
   * end.
   */
  private int addRow(int nodeType, String nodeName, String nodeValue)
    {
      // if doing CDATA, ATTRIBUTE or amalgamation of empty ELEMENTs, we may have to delay this for now

      if (nodeType==ATTRIBUTE && elementCDATAamalgamation) {
        delayedAttributes.put(nodeName,nodeValue);
        return -1;
      }
      if (nodeType==CDATA) {  // simple case, cdata is contigous and cannot interleave
        cdata.append(nodeValue);
        return nid+1;
      }
      flushDelayedElement();
      if (nodeType==ELEMENT && elementCDATAamalgamation) {
        delayedElement = nodeName;
        return nid+1;
      }
      return addRowRaw(nodeType,nodeName,nodeValue);
    }
    
  /**
   * A run of text may reach the handler in several characters calls, so pieces are appended rather
   * than written one at a time.
   */
  private void addCDataRow(char[] ch, int start, int length) {
    cdata.append(ch,start,length);
  }
  
  String delayedElement = null;
  HashMap delayedAttributes = new HashMap();
  
  /**
   * With a pending element, writes it with the buffered text as its value (trimmed if
   * ignoreWhiteSpace), then its attributes, which get it as parent because the element row pushed
   * its nid. Only text before the first child goes into the value. Example: <a>x<b/>y</a> gives a
   * with value "x", then b, then "y" as a separate CDATA row under a.
   */
  private void flushDelayedElement() {
    if (delayedElement!=null) {
      if (cdata.length()>0) {
        if (ignoreWhiteSpace) {
          addRowRaw(ELEMENT,delayedElement,cdata.toString().trim());
        }
        else {
          addRowRaw(ELEMENT,delayedElement,cdata.toString());
        }
        cdata.delete(0,cdata.length());
      }
      else {
        addRowRaw(ELEMENT,delayedElement,null);
      }
      for (Iterator i = delayedAttributes.keySet().iterator(); i.hasNext(); ) {
        String attName = (String)i.next();
        addRowRaw(ATTRIBUTE,attName,(String)delayedAttributes.get(attName));
      }
      delayedElement = null;
      delayedAttributes.clear();
    }
    else if (cdata.length()>0) {
      // add the concatenated string of values; addRowRaw drops it if it is empty
      addRowRaw(CDATA,null,cdata.toString());
      cdata.delete(0,cdata.length());
    }
  }
  
  /**
   * Allocates the next nid and inserts with the current parent. Empty CDATA, after optional
   * trimming, gives back the nid and returns -1. Attributes take a NULL ordinal and use no ordinal
   * number. Example: <a x="1"><b/></a> gives a (nid 1, pid 0, ord 1), x (nid 2, pid 1, NULL), b
   * (nid 3, pid 1, ord 1).
   */
  private int addRowRaw(int nodeType, String nodeName, String nodeValue)
    {
      int id = ++nid;
      con.setInsertInt(1,nid);
      con.setInsertInt(2,currentPID);
      con.setInsertInt(4,nodeType);
      con.setInsertStringRaw(5,nodeName);
      if (nodeType==CDATA) {
        if (ignoreWhiteSpace) nodeValue = nodeValue.trim();
        // if there is no substantive content ignore
        if (nodeValue.length()==0) {
          --nid; return -1;
        }
      }
      con.setInsertStringRaw(6,nodeValue);
      if (nodeType!=ATTRIBUTE) {
        con.setInsertInt(3,currentOrd++);
      }
      else
        con.setInsertNull(3);  // no ordinal for attributes in SQL/XML
      con.executeInsert();
      if (nodeType==ELEMENT) pushCurrentPID(id);  // we will be the parent of any children (inc. attributes) that follow
      return id;
    }
    
// ---------------------------------------------------------------------------
//   SAX document handler call backs
// ---------------------------------------------------------------------------

  public void    characters(char[] ch, int start, int length) { addCDataRow(ch,start,length); }

  public void    endDocument() {}
  
  /**
   * The flush must come before the pop: a pending element row is written and pushes its nid, which
   * this pop then removes, and buffered text is written under this element before its parent is
   * restored.
   */
  public void     endElement(String name) { flushDelayedElement(); popCurrentPID(); }
  
  /**
   * Whitespace the parser reports as ignorable is kept only when whitespace is not being ignored.
   */
  public void    ignorableWhitespace(char[] ch, int start, int length)
    {
      if (!ignoreWhiteSpace) addCDataRow(ch,start,length);
    }
    
  public void    notationDecl(String name, String publicId, String systemId)
    {
    }
    
  public void    processingInstruction(String target, String data)
    {
      // Stored with the target as node_name and the data as node_value; as a non-element row it
      // pushes no parent.
      addRow(PROCESSING_INSTRUCTION,target,data);
    }
  
  /**
   * Logs each entity lookup, then falls back to HandlerBase's default resolution.
   */
  public InputSource resolveEntity(String publicId, String systemId) throws SAXException
    {
      System.out.println("XML Entity: publicId="+publicId+", systemId="+systemId);
      return super.resolveEntity(publicId, systemId);
    }

  public void    setDocumentLocator(Locator locator) {}

  public void    startDocument() {}

  public void     startElement(String name, AttributeList attributes) {
    addRow(ELEMENT,name,null);

    for (int i=0; i<attributes.getLength(); i++) {
      if (con.atDebugLevel(10)) System.out.println("   Attribute["+i+"]: "+
                        "name="   +attributes.getName(i)+", "+
                        "type="   +attributes.getType(i)+", "+
                        "value="  +attributes.getValue(i)
                        );
      addRow(ATTRIBUTE,attributes.getName(i),attributes.getValue(i));
    }
  }
  
  public void    unparsedEntityDecl(String name, String publicId, String systemId, String notationName)
    {
    }
    
// ---------------------------------------------------------------------------
//   SAX Error Handler call backs
// ---------------------------------------------------------------------------

  public void    error(SAXParseException x)       { reportProblem(x,"Error");       errorCount++;   }
  /**
   * fatalError reports the problem but is not counted in errorCount.
   */
  public void    fatalError(SAXParseException x)  { reportProblem(x,"Fatal Error");                  }
  public void    warning(SAXParseException x)     { reportProblem(x,"Warning");     warningCount++; }
  private void   reportProblem(SAXParseException x, String name)
                        {
                          System.out.println("Error in "+x.getSystemId()+": "+name+" on line "+x.getLineNumber()+": "+x.getMessage());
                        }
                        
/**
 * Runs the phases in a fixed order: load, then report, then schema. complexElements is filled only
 * by analyseEdgeSchema, so xmlschema without latex writes an empty schema element.
 */
public static void main(String args[]) throws java.io.FileNotFoundException, ParserConfigurationException, SAXException, IOException, SQLException
  {
    DBConnection      con                  = new DBConnection(args);

    XMLtoEdgeSchema    s        = new XMLtoEdgeSchema(null, con);

    String            latex                  = con.getOption("latex");
    String            xmlschema              = con.getOption("xmlschema");
    // The analysis adds its CDATA UNION only when this flag is set, so it should match the setting
    // used when the table was loaded.
    s.elementCDATAamalgamation               = con.getBooleanOption("cdataAmalgamation");
    
    // by default, white space is trimmed from CDATA, and CDATA that is
    // then empty is ignored
    s.ignoreWhiteSpace = !con.getBooleanOption("keepWhiteSpace");
    String            input                  = con.getOption("input");
    
    if (input!=null) {
      s.createEdgeSchema();
      s.translate(input);
      s.addConstraintsToEdgeSchema();
    }
    if (latex!=null) {
      s.out = new PrintStream(new FileOutputStream(new java.io.File(latex)));
      s.analyseEdgeSchema();
      s.out.close();
    }
    if (xmlschema!=null) {
      s.writeXMLSchema(xmlschema);
    }
  }
}

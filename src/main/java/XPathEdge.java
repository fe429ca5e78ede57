// Information associated with a particular edge in the XPath Dataguide
public class XPathEdge {
    // The number of the node id
    int nid;
    // The parent node
    XPathEdge parent;
    // the order of this node among its siblings.
    int order;
    // kind of node
    int type;
    // name of element, attribute, or top PI name
    String name;
    // value of data nodes
    String value;
}

/*
 * Parses XML from a string, stream or InputSource into a DOM Document and answers XPath queries
 * against it. The factory methods configure a DocumentBuilderFactory so external entities and
 * external DTDs are not loaded, then parse eagerly and wrap the result. The query methods compile
 * the expression on each call and evaluate it against the document.
 */
package utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SimpleXmlParser {
    private final Document m_doc;

    /**
     * Wraps an already parsed Document as it is, with no entity settings applied.
     */
    public SimpleXmlParser(Document doc) {
        m_doc = doc;
    }

    public static SimpleXmlParser create(String xml) throws IOException, SAXException {
        return create(new InputSource(new StringReader(xml)));
    }

    public static SimpleXmlParser create(InputStream stream) throws IOException, SAXException {
        return create(new InputSource(stream));
    }

    /**
     * Malformed XML surfaces as SAXException and read errors as IOException. Only a builder that
     * cannot be configured returns null.
     */
    public static SimpleXmlParser create(InputSource source) throws IOException, SAXException {
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            disableExternalEntities(documentBuilderFactory);
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document doc = documentBuilder.parse(source);
            return new SimpleXmlParser(doc);
        } catch (ParserConfigurationException ex) {
            return null;
        }
    }

    // Features the platform parser does not support are skipped
    private static void disableExternalEntities(DocumentBuilderFactory factory) {
        String[] features = {
                "http://xml.org/sax/features/external-general-entities",
                "http://xml.org/sax/features/external-parameter-entities",
                "http://apache.org/xml/features/nonvalidating/load-external-dtd"
        };
        // Each feature is set on its own, so one the parser rejects does not stop the rest from
        // being turned off.
        for (String feature : features) {
            try {
                factory.setFeature(feature, false);
            } catch (ParserConfigurationException ignored) {
            }
        }
    }

    public Document getDocument() {
        return m_doc;
    }

    public Element getRootElement() {
        return m_doc.getDocumentElement();
    }

    public NodeList xpathGetNodes(String xpath) throws XPathExpressionException {
        XPathExpression expr = getXPathExpr(xpath);
        // The whole document is the context node, so relative paths start above the root element.
        return (NodeList)expr.evaluate(m_doc, XPathConstants.NODESET);
    }

    public Node xpathGetNode(String xpath) throws XPathExpressionException {
        XPathExpression expr = getXPathExpr(xpath);
        // NODE returns the first match, or null when nothing matches.
        return (Node)expr.evaluate(m_doc, XPathConstants.NODE);
    }

    public String xpathGetString(String xpath) throws XPathExpressionException {
        XPathExpression expr = getXPathExpr(xpath);
        // STRING gives the text value of the first match, or an empty string when nothing matches.
        return (String)expr.evaluate(m_doc, XPathConstants.STRING);
    }

    private XPathExpression getXPathExpr(String xpath) throws XPathExpressionException {
        // A new factory and XPath object are made for every query; none is cached or shared.
        XPathFactory factory = XPathFactory.newInstance();
        XPath xPath = factory.newXPath();
        return xPath.compile(xpath);
    }
}

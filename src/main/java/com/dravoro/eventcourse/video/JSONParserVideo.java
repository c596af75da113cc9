/*
 * Fetches and parses an XML feed of videos from a URL, despite its name. The constructor fixes the
 * URL. parse opens a stream through getInputStream, builds a DOM, and turns each video element
 * into a DCVideoDTO, read from its nom, lien and img children matched without regard to case.
 * Every failure, from a malformed URL to network or XML errors, is rethrown as a RuntimeException.
 */
package com.dravoro.eventcourse.video;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class JSONParserVideo {

    static final String NOM = "nom";
    static final String LIEN = "lien";
    static final String IMAGEURLSTRING = "img";

    static final String VIDEO = "video";
    private final URL feedUrl;

    /**
     * Protected, so a subclass can supply the stream another way; IO errors are wrapped as
     * unchecked exceptions.
     */
    protected InputStream getInputStream() {
        try {
            return feedUrl.openConnection().getInputStream();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A malformed URL fails here, at construction, before any network access.
     */
    protected JSONParserVideo(String feedUrl) {
        try {
            this.feedUrl = new URL(feedUrl);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Declares the same parse signature; this class does not declare that it implements it.
     */
    public interface FeedParser {
        ArrayList<DCVideoDTO> parse();
    }

    public ArrayList<DCVideoDTO> parse() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        ArrayList<DCVideoDTO> videos = new ArrayList<DCVideoDTO>();
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            // External entities are never resolved
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            InputStream input = this.getInputStream();
            Document dom;
            // The stream is closed whether parsing succeeds or throws.
            try {
                dom = builder.parse(input);
            } finally {
                input.close();
            }
            Element root = dom.getDocumentElement();
            // getElementsByTagName finds video elements at any depth below the root, in document
            // order.
            NodeList items = root.getElementsByTagName(VIDEO);
            for (int i = 0; i < items.getLength(); i++) {
                DCVideoDTO video = new DCVideoDTO();
                Node item = items.item(i);
                NodeList properties = item.getChildNodes();
                // Child nodes include whitespace text nodes; their name, #text, matches none of
                // the tags, so they are skipped.
                for (int j = 0; j < properties.getLength(); j++) {
                    Node property = properties.item(j);
                    String name = property.getNodeName();
                    if (name.equalsIgnoreCase(NOM)) {
                        // The first child's value is the element's text; for example,
                        // <nom>Finale</nom> sets nom to "Finale".
                        video.setNom(property.getFirstChild().getNodeValue());
                    } else if (name.equalsIgnoreCase(LIEN)) {
                        video.setLien(property.getFirstChild().getNodeValue());
                    } else if (name.equalsIgnoreCase(IMAGEURLSTRING)) {
                        video.setImageURLString(property.getFirstChild()
                                .getNodeValue());
                    }
                }
                // A video element with none of the three tags still yields a DTO whose fields are
                // left unset.
                videos.add(video);
            }
        } catch (Exception e) {
            // Wrapped so that callers face no checked exceptions.
            throw new RuntimeException(e);
        }
        return videos;
    }

}

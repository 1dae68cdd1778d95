/*
 * Stand-in for ExoPlayer 2's DashManifestParser (ExoPlayer 2 is not served from Maven Central). Reads the Period, AdaptationSet, Representation and ContentProtection elements of an MPD document.
 */
package com.google.android.exoplayer2.source.dash.manifest;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.ParsingLoadable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public final class DashManifestParser implements ParsingLoadable.Parser<DashManifest> {

    @Override
    public DashManifest parse(Uri uri, InputStream inputStream) throws IOException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setExpandEntityReferences(false);
            document = factory.newDocumentBuilder().parse(inputStream);
        } catch (Exception e) {
            throw new IOException("Not an MPD document: " + uri, e);
        }
        List<Period> periods = new ArrayList<>();
        for (Element period : children(document.getDocumentElement(), "Period")) {
            List<AdaptationSet> sets = new ArrayList<>();
            List<String> schemes = new ArrayList<>();
            for (Element set : children(period, "AdaptationSet")) {
                List<Representation> representations = new ArrayList<>();
                for (Element representation : children(set, "Representation")) {
                    representations.add(new Representation(representation.getAttribute("id")));
                    addSchemes(representation, schemes);
                }
                sets.add(new AdaptationSet(representations));
                addSchemes(set, schemes);
            }
            periods.add(new Period(period.getAttribute("id"), sets, schemes));
        }
        return new DashManifest(parseDuration(document.getDocumentElement().getAttribute("mediaPresentationDuration")), periods);
    }

    /** An xs:duration such as "PT1M30.5S" in ms; C.TIME_UNSET when absent or unreadable. */
    private static long parseDuration(String value) {
        if (value.isEmpty()) {
            return C.TIME_UNSET;
        }
        try {
            return java.time.Duration.parse(value).toMillis();
        } catch (RuntimeException e) {
            return C.TIME_UNSET;
        }
    }

    private static void addSchemes(Element parent, List<String> schemes) {
        for (Element protection : children(parent, "ContentProtection")) {
            String scheme = protection.getAttribute("schemeIdUri");
            if (!scheme.isEmpty() && !schemes.contains(scheme)) {
                schemes.add(scheme);
            }
        }
    }

    private static List<Element> children(Element parent, String localName) {
        List<Element> result = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                String name = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
                if (localName.equals(name)) {
                    result.add((Element) n);
                }
            }
        }
        return result;
    }
}

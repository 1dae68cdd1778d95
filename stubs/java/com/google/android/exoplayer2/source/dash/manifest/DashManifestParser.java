/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by Maven Central): a plain
 * player that keeps its state (prepared, play/pause, position, speed) and tells its listeners, but
 * decodes nothing; DASH manifests are loaded and parsed, downloads and DRM licences answer that
 * they are not available.
 * Only the members the app calls, written from its callers.
 */
package com.google.android.exoplayer2.source.dash.manifest;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.ParsingLoadable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Reads a DASH manifest's periods, their adaptation sets and their representations. */
public class DashManifestParser implements ParsingLoadable.Parser<DashManifest> {
    @Override
    public DashManifest parse(Uri uri, InputStream inputStream) throws IOException {
        Element mpd;
        try {
            mpd = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream).getDocumentElement();
        } catch (Exception e) {
            throw new IOException("Bad DASH manifest: " + uri, e);
        }
        List<Period> periods = new ArrayList<>();
        for (Element period : children(mpd, "Period")) {
            List<AdaptationSet> sets = new ArrayList<>();
            for (Element set : children(period, "AdaptationSet")) {
                List<Representation> representations = new ArrayList<>();
                for (Element ignored : children(set, "Representation"))
                    representations.add(new Representation());
                sets.add(new AdaptationSet(representations));
            }
            periods.add(new Period(sets));
        }
        return new DashManifest(periods);
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> out = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
            if (nodes.item(i) instanceof Element && name.equals(((Element) nodes.item(i)).getTagName()))
                out.add((Element) nodes.item(i));
        return out;
    }
}

/*
 * Holds a parsed DASH manifest together with its URL, product, track and cache. On construction it
 * reads the raw manifest copy in the track's sanctuary folder with DOM and takes the licence URL
 * from the Widevine ContentProtection element. That copy must exist before construction, as
 * DownloadUtil arranges; if parsing fails, licenceUrl stays null.
 */
package quabevio.melvovio.audio.dash.util;

import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DashManifestWrapper {

    private DashManifest manifest = null;
    private String url = null;
    private String licenceUrl = null;
    private SimpleCache cache = null;
    private String product = null;
    private String track = null;

    public DashManifestWrapper(String url, String product, String track, SimpleCache cache, DashManifest manifest) {
        this.url = url;
        this.product = product;
        this.track = track;
        this.cache = cache;
        this.manifest = manifest;
        parse();
    }

    public DashManifest getManifest() {
        return this.manifest;
    }

    public String getUrl() {
        return this.url;
    }

    public String getLicenceUrl() {
        return this.licenceUrl;
    }

    public SimpleCache getCache() {
        return this.cache;
    }

    public String getProduct() {
        return this.product;
    }

    public String getTrack() {
        return this.track;
    }

    /**
     * Gives the same period, group and track keys as DownloadUtil.getRepresentationKeys, but as an
     * array.
     */
    public StreamKey[] getRepresentationKeys() {

        List<StreamKey> list = new ArrayList<StreamKey>();
        DashManifest m = this.manifest;

        for (int i = 0; i < m.getPeriodCount(); i++) {
            Period p = m.getPeriod(i);
            List<AdaptationSet> a = p.adaptationSets;
            for (int j = 0; j < a.size(); j++) {
                List<Representation> representations = a.get(j).representations;
                for (int k = 0; k < representations.size(); k++)
                    list.add(new StreamKey(i, j, k));
            }
        }

        StreamKey[] keys = new StreamKey[list.size()];
        list.toArray(keys);
        return keys;
    }

    /**
     * Doctype declarations are refused where the parser supports it and entity references are not
     * expanded; any error is printed and leaves licenceUrl unchanged.
     */
    public void parse() {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setNamespaceAware(true);
            try {
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // the platform parser does not support this feature
            }
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            File f = new File(getPath(url,product,track));
            Document doc = dBuilder.parse(f);
            doc.getDocumentElement().normalize();
            // Matches elements whose qualified name is ContentProtection, so a prefixed element
            // name is not found.
            NodeList cip = doc.getElementsByTagName("ContentProtection");
            // index of the Widevine ContentProtection element
            int wv = -1;
            // When several elements carry the Widevine scheme, the last one wins.
            for (int i = 0; i < cip.getLength(); i++) {
                NamedNodeMap nnp = cip.item(i).getAttributes();
                for (int j = 0 ; j < nnp.getLength(); j++) {
                    Node n = nnp.item(j);
                    if (n.getNodeName().equalsIgnoreCase("schemeIdUri") && n.getNodeValue().equalsIgnoreCase("urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed")) {
                        wv = i;
                    }
                }
            }
            if (wv != -1) {
                NamedNodeMap nnp = cip.item(wv).getAttributes();
                for (int j = 0; j < nnp.getLength(); j++) {
                    Node n = nnp.item(j);
                    // Only the laurl attribute in the urn:melvovio namespace is used; both parts
                    // are compared ignoring case.
                    if (n.getNamespaceURI() != null && n.getLocalName() != null && n.getNamespaceURI().equalsIgnoreCase("urn:melvovio") && n.getLocalName().equalsIgnoreCase("laurl")) {
                        licenceUrl = n.getNodeValue();
                        licenceUrl = licenceUrl.replace("/media/Widevine","/media/license/Widevine");
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Keeps the leading slash, so "a/b/stream.mpd" gives "/stream.mpd"; it matches
     * DownloadUtil.getFilename so both classes name the same file.
     */
    protected String getFilename(String path) {
        return path.substring(path.lastIndexOf("/"));
    }

    /**
     * createSanctuary creates the folders and runs fixSanctuary, so merely resolving the path can
     * move files on disk.
     */
    protected String getPath(String url, String product, String track) {
        return AudioCache.getInstance().createSanctuary(product,track).getAbsolutePath() + "/" + getFilename(url);
    }
}

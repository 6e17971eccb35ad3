package mads.translatormodule.visual;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/** a full configurable EntityResolver, that
 *  can load DTD either online,or locally (sic this jar, or in the zipfile given)
 */
public class DTDResolver implements EntityResolver{
    
    /** Creates a new DTDResolver, without any zip dtd
     * DTD will only be loaded locally (the jar or the zipfile) */
    public DTDResolver(){ 
        this(false); 
    }
    
    /** Creates a new DTDResolver, without any zip dtd
     * @param isOnLine true if DTD must be loaded online, false to load them locally
     */
    public DTDResolver(boolean isOnLine){
        this.isOnLine = isOnLine;
    }
    
    /** Main method, conform to EntityResolver  */
    public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
        // The flag is read on every call, so setOnline affects later resolutions of the same
        // resolver.
        if (isOnLine) return onlineResolve(publicId , systemId);
        else return offlineResolve(publicId , systemId);
    }

    /** set the online flag value
     * @param flag if true, resolver will obtain DTD online instead of locally
     */
    public void setOnline(boolean flag){
        isOnLine = flag;
    }
    
    /** set the local DTD zip source
     * @param dtd if not null, this ZipFile is searched first for the DTD when resolving locally
     */
    public void setZipDtd(ZipFile dtd){
        zipFile = dtd;
    }
    
    /** get a DTD from the Web
     * @param publicId ignored in this version
     * @param systemId an URL to be opened to obtain the DTD
     */
    private InputSource onlineResolve(String publicId, String systemId) throws SAXException,IOException {
        // The systemId goes to the parser unchanged; publicId is ignored.
        return new InputSource(systemId);
    }
    
    /** get a DTD from localsource
     * @param publicId ignored in this version
     * @param systemId a path/filenme, where we expect to find the requested DTD
     *  systemID may be an URL (we use only the filename element to find the dtd)
     */
    private InputSource offlineResolve(String publicId, String systemId) throws SAXException,IOException {
        // "a/b/schema.dtd" gives index 4 and dtd "schema.dtd". With no slash, index is 0 and the
        // whole id is kept.
        int index = systemId.lastIndexOf('/')+1;
        String dtd = systemId;
        // A trailing slash makes index equal the length, so the full systemId is used as the name.
        if (index < systemId.length() && index >=0)
            dtd = systemId.substring(index,systemId.length());
        if (zipFile != null){
            // The zip is searched first, under "dtd/" with a forward slash as zip entry names use.
            ZipEntry ze = zipFile.getEntry(new StringBuffer("dtd/").append(dtd).toString());
            if (ze != null) return new InputSource(zipFile.getInputStream(ze));
        }
        // Next comes the class path resource "/dtd/" plus the name.
        InputStream is = getClass().getResourceAsStream(new StringBuffer(String.valueOf(dtdLocation)).append(dtd).toString());
        if (is != null) return new InputSource(is);
        // When neither source has the file, the IOException aborts the parse.
        throw new IOException(new StringBuffer("DTD ").append(dtd).append(" can't be found").toString());
    }
    
    /** flag for online resolving */
    private boolean isOnLine;
    
    /** the path to dtd location int a jar */
    private String dtdLocation = "/dtd/";
    
    /** a zip source for dtd */
    private ZipFile zipFile = null;
}

/*
 * A JAX-WS client service for one import endpoint: it is constructed from a WSDL location and a
 * service QName, and getImportPort hands back a typed ImportPortType proxy through
 * Service.getPort. Both QNames are built from a static string table, so the static block that
 * fills that table must run before SERVICE and ImportPort are initialized.
 */
package com.ixleza.imaging.webcontrols.capture.kic;

import com.topcall._2005.solution_wsdl.ImportPortType;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "importService", 
                  targetNamespace = "http://www.topcall.com/2005/solution.wsdl") 
public class ImportService extends Service {

    /**
     * Table filled once by the static block below and read only by the QName constants.
     */
    private final static String[] strings;

    static {
        // Static initializers run in textual order, so this block must stay above SERVICE and
        // ImportPort; otherwise strings is still null when they are built.
        String[] strings0 = new String[4];
        strings0[0] = decode(""); //$NON-NLS-1$
        strings0[1] = decode(""); //$NON-NLS-1$
        strings0[2] = decode(""); //$NON-NLS-1$
        strings0[3] = decode(""); //$NON-NLS-1$
        strings = strings0;
    }

    /**
     * Namespace comes from strings[3] and local part from strings[0]; ImportPort pairs strings[1]
     * with strings[2].
     */
    public final static QName SERVICE = new QName(strings[3], strings[0]);
    public final static QName ImportPort = new QName(strings[1], strings[2]);

    public ImportService(URL wsdlLocation) {
        // Binds the fixed SERVICE name, so the WSDL must declare that service.
        super(wsdlLocation, SERVICE);
    }

    public ImportService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     *
     * @return
     *     returns ImportPortType
     */
    @WebEndpoint(name = "importPort")
    public ImportPortType getImportPort() {
        return super.getPort(ImportPort, ImportPortType.class);
    }

    /**
     *
     * @param features
     *            A list of {@link javax.xml.ws.WebServiceFeature} to configure
     *            on the proxy. Supported features not in the
     *            <code>features</code> parameter will have their default
     *            values.
     * @return returns ImportPortType
     */
    @WebEndpoint(name = "importPort")
    public ImportPortType getImportPort(WebServiceFeature... features) {
        // The given features apply only to this proxy; others keep their defaults.
        return super.getPort(ImportPort, ImportPortType.class, features);
    }

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats by position, e.g. index 7 gives 7 % 5 = 2, so key 66.
            switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 61;
                    break;
            }
            // XOR is its own inverse, so the same routine both encodes and decodes.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

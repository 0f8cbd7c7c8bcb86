// Stand-in replacement of ksoap2 for this project (not served by any registry): SOAP envelope base.
package org.ksoap2;

import java.io.IOException;

public abstract class SoapEnvelope {

    /** SOAP 1.1, the only version the app uses and the only one written. */
    public static final int VER11 = 110;

    /** After a call: the response element as a SoapObject, or a SoapFault. */
    public Object bodyIn;

    /** The request as XML text, without the XML declaration. */
    public abstract String toXml();

    /** Sets bodyIn from a reply document. */
    public abstract void parse(byte[] xml) throws IOException;
}

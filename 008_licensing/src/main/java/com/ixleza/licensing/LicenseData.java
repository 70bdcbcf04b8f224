/*
 * Holds the fields parsed from a licence. The list and map start empty, and the expiry date is
 * parsed from its text.
 */
package com.ixleza.licensing;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;

import com.ixleza.products.AtalaInternal;

/**
 * The values read from a licence.
 */
@AtalaInternal
class LicenseData {
    List<String> Assembly = new ArrayList<String>();
    String Version;
    String SerialNumber;
    String Name;
    Calendar ExpirationDate;
    String WebDeployUrl;
    String MachineID;
    int ServerCPUs;
    String ServerIP;
    String Flags;
    String TiedAssembly;
    String Signature;
    String MachineName;
    String UserName;
    Map<String, String> Flag = new HashMap<String, String>();
    String PublicKey;

    void setExpirationDate(String value) {
        // Null, empty or all-space text gives a null date. Any other text is trimmed and parsed in
        // XML Schema dateTime form, and it throws if the form does not match.
        ExpirationDate = value == null || value.trim().length() == 0 ? null : DatatypeConverter.parseDateTime(value.trim());
    }
}

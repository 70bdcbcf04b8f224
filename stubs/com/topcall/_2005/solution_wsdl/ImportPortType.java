// Stand-in for the import server's generated service endpoint interface (an outside server); stubs/import.wsdl describes that service.
package com.topcall._2005.solution_wsdl;

import javax.jws.WebService;

@WebService(name = "ImportPortType", targetNamespace = "http://www.topcall.com/2005/solution.wsdl")
public interface ImportPortType {
}

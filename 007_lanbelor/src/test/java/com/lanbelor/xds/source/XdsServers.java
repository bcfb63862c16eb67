package com.lanbelor.xds.source;

import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.xds.registry.RegistryHost;
import com.lanbelor.xds.repository.RepositoryHost;

import javax.xml.soap.SOAPConstants;

/**
 * The registry and the repository of these tests as endpoints, started as 004's and 010's tests
 * start them (RegistryHost, RepositoryHost): the registry on the test database named by
 * XDS_TEST_JDBC_URL, the repository on the same name with "_rep", both recreated. Tests that need
 * them are skipped without that URL.
 */
final class XdsServers {

	private XdsServers() {
	}

	static SoapEndpoint registry() throws Exception {
		return new SoapEndpoint("http://127.0.0.1:" + RegistryHost.registry().httpPort() + "/XdsRegistry",
				SOAPConstants.SOAP_1_2_PROTOCOL);
	}

	static SoapEndpoint repository() throws Exception {
		return new SoapEndpoint("http://127.0.0.1:" + RepositoryHost.repository().httpPort() + "/XdsRepository",
				SOAPConstants.SOAP_1_2_PROTOCOL);
	}
}

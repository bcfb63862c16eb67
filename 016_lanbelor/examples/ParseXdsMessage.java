/*
 * README example of the XDS parser library (016): reads a SOAP 1.2 envelope from a file, lets
 * XdsParserContainer pick the parser that fits, parses it whole and prints what it holds; a
 * message that no object-model parser takes is read for its registry response status.
 *
 *   java -cp "016_lanbelor/target/classes:016_lanbelor/target/lib/*" 016_lanbelor/examples/ParseXdsMessage.java <file>
 */
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPMessage;

import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.xds.parser.XdsParserContainer;
import com.lanbelor.xds.parser.XdsStatusParser;

public class ParseXdsMessage
{
	public static void main(String[] args) throws Exception
	{
		SOAPMessage msg;
		try (InputStream in = new FileInputStream(args[0]))
		{
			msg = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage(null, in);
		}
		STLSysOut stl = new STLSysOut();
		XdsParserContainer parser = new XdsParserContainer(msg, stl);
		if (parser.getUsedParser() == null)
		{
			System.out.println(new XdsStatusParser(msg.getSOAPBody(), stl));
			return;
		}
		parser.parseAll();
		System.out.println(parser.getUsedParser().getClass().getSimpleName() + ":");
		System.out.println(parser);
	}
}

/*
 * Implements MachineParser with the JDK's SAX XMLReader. The constructor makes one reader with
 * external entities turned off. Each getGroupList call then installs a fresh ResourceHandler,
 * parses the file and returns that handler's groups.
 */
package passenger.dadiba.xiamen.test;

import java.util.List;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * 本类描述：使用JDK自带的SAX 来解析Xml
 */

public class JDKSaxParser implements MachineParser {
	XMLReader reader = null;

	public JDKSaxParser() throws SAXException {
		reader = XMLReaderFactory.createXMLReader();
		// 不解析外部实体
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	}

	@Override
	public List<Group> getGroupList(String file) throws Exception {
		ResourceHandler handler = new ResourceHandler();
		// The reader and its content handler are shared state of this instance, so calls on one
		// parser must not overlap.
		reader.setContentHandler(handler);
		reader.parse(file);
		return handler.getGroupList();
	}

}

package com.lanbelor.xds.metadata;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Hält alle Informationen zu einem Document, welches gespeichert,
 * aber auch selbst ein ProvideAndRegisterDocumentSet-Request (XDM-File)
 * sein kann.
 * 
 */
public class SourceDocument implements SourceDocumentItem
{

	/**
	 * Erzeugt ein SourceDocument mit Metadaten.
	 * @param document
	 * @param metadata
	 */
	public SourceDocument(File document, DocumentMetadata metadata)
	{
		// Without the flag the type stays "other" and no mime type is derived from the file.
		this(document, metadata, false);
	}
	
	/**
	 * Erzeugt ein SourceDocument mit InputStream und Metadaten.
	 * @param document_stream
	 * @param metadata
	 */
	public SourceDocument(InputStream document_stream, DocumentMetadata metadata)
	{
		// Stream and byte[] sources leave type null, keep metadata as given (even null) and never
		// run detection.
		this.document_stream = document_stream;
		this.metadata = metadata;
		this.detectFileType = false;
	}

	/**
	 * Erzeugt ein SourceDocument mit byte[] und Metadaten.
	 * @param document_data
	 * @param metadata
	 */
	public SourceDocument(byte[] document_data, DocumentMetadata metadata)
	{
		// Every getDocumentStream call returns this same stream, so the bytes can be read only
		// once per instance.
		this.document_stream = new ByteArrayInputStream(document_data);
		this.metadata = metadata;
		this.detectFileType = false;
	}
	
	/**
	 * Erzeugt ein SourceDocument mit Metadaten.
	 * @param document
	 * @param metadata
	 * @param detectFileType zum bestimmen über versucht wird den Document Daten Typ automatisch zu bestimmen
	 */
	public SourceDocument(File document, DocumentMetadata metadata, boolean detectFileType)
	{
		// Metadaten setzen
		if (metadata != null)
		{
			this.setMetadata(metadata);
		}
		else
		{
			this.setMetadata(new DocumentMetadata());
		}

		this.type = TYPE_OTHER;
		this.detectFileType = detectFileType;
		
		// Must come after setMetadata and the preset type. Detection writes the mime type into
		// metadata, and if reading fails the type stays "other".
		this.setDocument(document); //File-Type und Mime-Type werden ggf. ermittelt
	}

	private DocumentMetadata 	metadata 		= null;
	private File			 	document		= null;
	private InputStream			document_stream = null;
	
	private String document_id 	= null;
	private boolean sign_document = false;
	private String type 		= null; //enthält den Dateityp

	private boolean detectFileType = true; 
	
	public static final String TYPE_PDF  = "pdf"; 
	public static final String TYPE_CDA  = "cda";
	public static final String TYPE_DCM  = "dcm";	
	public static final String TYPE_JPG  = "jpg";	
	public static final String TYPE_XDM  = "xdm";
	public static final String TYPE_XDM_ROOT  = "xdm_root";
	public static final String TYPE_OTHER = "other";
	
	public DocumentMetadata getMetadata()
	{
		return metadata;
	}

	/**
	 * Setzt die Metadaten des Dokuments.
	 * @param metadata
	 */
	public void setMetadata(DocumentMetadata metadata)
	{
		this.metadata = metadata;
	}

	public File getDocument()
	{
		return document;
	}

	/**
	 * Gibt einen Input Stream auf das Dokument.
	 */
	public InputStream getDocumentStream()
	{
		// A stored stream is returned as the same instance each time. A file yields a fresh
		// FileInputStream that the caller must close. Returns null when neither is set or the file
		// cannot be opened.
		if (document_stream != null)
		{
			return document_stream;
		}
		
		if (document != null)
		{
			try
			{
				return new FileInputStream(document);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}

		return null;
	}
	
	/**
	 * Setzt das Dokument (File).
	 * @param document
	 */
	public void setDocument(File document)
	{
		// Detection inspects the new file before the field is replaced.
		if (detectFileType)
			this.detectDocumentType(document);
		
		this.document = document;
	}
	
	/**
	 * Setzt die Dokumentid (nur fuer Document ohne metadaten)
	 * @param document_id
	 */
	public void setDocumentID(String document_id)
	{
		// With metadata the ID lives only in its UUID. The local field is used only when metadata
		// is null, so toString prints null there in that case.
		if (metadata != null)
		{
			metadata.setUUID(document_id);
		}
		else
		{
			this.document_id = document_id;
		}
	}
	
	public String getDocumentID()
	{
		if (metadata != null)
		{
			return metadata.getUUID();
		}
		
		return document_id;
	}

	/**
	 * Setzt ob ein Dokument signiert werden soll.
	 * @param sign_document
	 */
	public void setSigned(boolean sign_document)
	{
		this.sign_document = sign_document;
	}
	
	public boolean isSigned()
	{
		return sign_document;
	}

	public String getDocumentType()
	{
		return type;
	}

	/**
	 * Versucht mit Hilfe der Dateikopfdaten den Dokument Typ zu bestimmen:
	 * 
	 * 	- pdf
	 *  - cda
	 *  - dcm
	 *  - jpg
	 *  - xdm
	 *  - xdm_root (index.htm)
	 * 
	 * @param f
	 */
	private void detectDocumentType(File f)
	{
		try
		{
			//copy header
			byte data[] = new byte[2000];
			// Reads at most the first 2000 bytes, and a shorter file leaves the rest zero. The
			// platform default charset is used, which suffices for the ASCII markers below.
			RandomAccessFile raf = new RandomAccessFile(f, "r");
			raf.read(data);
			raf.close();

			
			String sdata = new String(data);
			
			// The first match wins, so the order sets precedence. For example, an XML header that
			// also contains "PDF" becomes cda, not pdf.
			if (sdata.indexOf("SubmitObjectsRequest") != -1)
			{
				this.type = "xdm";
			}
			//XDM index.htm
			else if (sdata.toLowerCase().indexOf("html") != -1 && f.getName().toLowerCase().equalsIgnoreCase("index.htm"))
			{
				this.type = "xdm_root";
			}
			//DICOM
			else if (sdata.indexOf("DICM") != -1)
			{
				this.type = "dcm";
				metadata.setMimeType(new MimeType("application/dicom", "application/dicom"));
			}			
			//CDA
			else if (sdata.indexOf("<ClinicalDocument") != -1)
			{
				this.type = "cda";
				
				try
				{
					DocumentBuilderFactory xdf = DocumentBuilderFactory.newInstance();
					//keine externen Entities aufloesen
					xdf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xdf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					xdf.setExpandEntityReferences(false);
					DocumentBuilder doc_builder = xdf.newDocumentBuilder();
					Document xml = doc_builder.parse(f);
					Element root = xml.getDocumentElement();

					// Only direct children of the root are checked, by qualified name, so a
					// prefixed element such as cda:id sets no mime type. On a parse error the type
					// stays cda with no mime type.
					Node child = root.getFirstChild();
					
					while (child != null)
					{
						if (child.getNodeName().equals("id"))
						{
				            metadata.setMimeType(new MimeType("text/xml", "text/xml"));
				            break;
						}
						
						child = child.getNextSibling();
					}
				}
				catch (ParserConfigurationException e)
				{
					e.printStackTrace();
				}
				catch (SAXException e)
				{
					e.printStackTrace();
				}
			}
			//PDF
			else if (sdata.indexOf("PDF") != -1)
			{
				this.type = "pdf";
				
				metadata.setMimeType(new MimeType("application/pdf", "application/pdf"));
			}
			//JPEG
			else if (sdata.indexOf("JFIF") != -1 || sdata.indexOf("Exif") != -1)
			{
				this.type = "jpg";
				
				metadata.setMimeType(new MimeType("image/jpeg", "image/jpeg"));
			}
			else
			{
				this.type = TYPE_OTHER;
			}
			
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return;
	}
	
	

	@Override
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("\nSourceDocument");
		
		//Buffer
		buffer.append("\n\tFile:        " + document);
		buffer.append("\n\tDocument ID: " + document_id);
		buffer.append("\n\tSigned:      " + sign_document);
		buffer.append("\n\tType:        " + type);
		
		//Metadata
		buffer.append(metadata);
		
		return buffer.toString();
	}
}

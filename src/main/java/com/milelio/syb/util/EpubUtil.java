/*
 * Opens an EPUB that is already unpacked into a directory whose path, ending in a separator, is
 * given as filepath. The mimetype file is checked first, then META-INF/container.xml gives the
 * path of the OPF package file, whose metadata, manifest, spine and guide sections are read into
 * one shared EpubBook. Finally the NCX navMap, resolved relative to the OPF directory, becomes a
 * tree of TOCReference objects. The steps must run in this order, because each one needs a path or
 * a field that the step before it produced.
 */
package com.milelio.syb.util;

import com.milelio.syb.logic.model.epub.EpubBook;
import com.milelio.syb.logic.model.epub.EpubManifes;
import com.milelio.syb.logic.model.epub.Metadata;
import com.milelio.syb.logic.model.epub.Spine;
import com.milelio.syb.logic.model.epub.TOCReference;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Stateless helpers; every parse builds its own DocumentBuilder, and the only state passed between
 * steps is the EpubBook being filled.
 */
public class EpubUtil {
	//暂时只读取了toc.ncx TOC文件
	
	public static EpubBook open(String filepath , boolean isUrl) throws Exception
	{
		// Returns null only when the mimetype check fails; if container.xml gives no OPF path, the
		// empty book is returned instead.
		EpubBook book= new EpubBook();
		//read mimetype file
		boolean isCheck = checkMimeType(filepath+"mimetype", isUrl);
		if(!isCheck)
		{
			book = null;
		}else{
			String opfResource = getPackageResourceHref(filepath, isUrl);
			if (opfResource != null && !opfResource.equals("")) {
				// Root is the OPF's directory, e.g. filepath "/b/" and "OEBPS/content.opf" give
				// "/b/OEBPS/"; an OPF path with no slash gives lastIndexOf -1, substring(0,0) is
				// empty, so the root is filepath itself.
				book.setRoot(filepath+opfResource.substring(0,opfResource.lastIndexOf("/")+1));
				opfResource = filepath + opfResource;
				//解析OPF文件 获取toc文件 封面  文件目录结构
				parseOPF(opfResource, book, isUrl);
				// The NCX href is resolved against the OPF directory, so it must run after
				// opfResource is made absolute on the line above.
				String root = opfResource.substring(0, opfResource.lastIndexOf("/")+1);
				//解析toc文件
				if(book.getNcx() != null)
					parseTOC(root+book.getNcx(), book, isUrl);
			}		
		}
				
		return book;
	}
	
	//check mime_type
	private static boolean checkMimeType(String filepath, boolean isUrl) throws Exception
	{
		// Trimming lets a trailing newline in mimetype pass; any other text fails the exact
		// comparison.
		String mime_type = "";
		if(!isUrl)
		{
			mime_type = Util.readTextFile(filepath).trim();
		}else{	
			mime_type = Util.readTextFile(filepath).trim();
		}
		return mime_type.equals("application/epub+zip");
	}
	
	//解析内部文件
	private static String getPackageResourceHref(String rootfile, boolean isUrl) throws Exception
	{
		// Stays null, and is returned as null, when the file is missing, parsing fails (those
		// exceptions are printed and swallowed), or no rootfile element exists.
		InputStream is  = null;
		String outputstr = null;
		try {
			DocumentBuilderFactory domfac =DocumentBuilderFactory.newInstance();
			DocumentBuilder dombuilder=domfac.newDocumentBuilder();
			if(!isUrl)
			{
				is= new FileInputStream(rootfile+"META-INF/container.xml");
			}else{
				is= new FileInputStream(rootfile+"META-INF/container.xml");
			}
			Document doc =dombuilder.parse(is);  
			Element root=doc.getDocumentElement(); 
			// Only direct children are walked, and names are compared literally. A default
			// DocumentBuilderFactory is not namespace-aware, so a prefixed "rootfiles" would not
			// match.
			Node rootLevel=root.getFirstChild();
			while(rootLevel != null)
			{
				if(rootLevel.getNodeType() == Node.ELEMENT_NODE && (rootLevel.getNodeName().equals("rootfiles")))
				{
					Node secLevel = rootLevel.getFirstChild();
					while(secLevel != null)
					{
						// The first rootfile element decides the result: its full-path, or null if
						// it lacks one, without looking at later rootfile elements.
						if(secLevel.getNodeType() == Node.ELEMENT_NODE && (secLevel.getNodeName().equals("rootfile")))
						{
							Node node = secLevel.getAttributes().getNamedItem("full-path");
							if(node != null)
							{
								outputstr = node.getNodeValue();
								return outputstr;
							}else{
								return outputstr;
							}
						}
						secLevel = secLevel.getNextSibling();
					}
				}
				rootLevel = rootLevel.getNextSibling();
			}		
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			// The finally block also closes the stream after the early returns inside the loop.
			try {
				if(is != null) is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return outputstr;
	}

	/**
	 * Each recognised top-level section of the package element is handed to its reader; a repeated
	 * section replaces what the earlier one stored. Parse errors are swallowed, leaving the book
	 * partly filled.
	 */
	private static void parseOPF(String filepath ,EpubBook book, boolean isUrl) throws Exception
	{
		InputStream is = null;
		try {
			DocumentBuilderFactory domfac =DocumentBuilderFactory.newInstance();
			DocumentBuilder dombuilder = domfac.newDocumentBuilder();
			if(!isUrl)
			{
				is = new FileInputStream(filepath);
			}else{
				is = new FileInputStream(filepath);
			}
			Document doc =dombuilder.parse(is);
			Element root=doc.getDocumentElement(); 
			Node rootLevel=root.getFirstChild();
			while(rootLevel != null)
			{
				if(rootLevel.getNodeType() == Node.ELEMENT_NODE && (rootLevel.getNodeName().equals("metadata")))
				{
					readMetaData(rootLevel, book);
				}
				if(rootLevel.getNodeType() == Node.ELEMENT_NODE && (rootLevel.getNodeName().equals("manifest")))
				{
					readManifest(rootLevel, book);
				}
				if(rootLevel.getNodeType() == Node.ELEMENT_NODE && (rootLevel.getNodeName().equals("spine")))
				{
					readSpine(rootLevel, book);
				}
				if(rootLevel.getNodeType() == Node.ELEMENT_NODE && (rootLevel.getNodeName().equals("guide")))
				{
					readGuide(rootLevel, book);
				}
				rootLevel = rootLevel.getNextSibling();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if(is != null) is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static void readMetaData(Node rootLevel, EpubBook book)
	{
		// Each matching element overwrites its field, so with two dc:creator elements the last one
		// wins. Names must carry the literal "dc:" prefix, because the parser is not
		// namespace-aware.
		Metadata metadata = new Metadata();	
		Node secLevel = rootLevel.getFirstChild();
		while(secLevel != null)
		{
			if(secLevel.getNodeType() == Node.ELEMENT_NODE && (secLevel.getNodeName().equals("dc:title")))
			{
				String value = Util.getNodeValue(secLevel);
				metadata.title = value;
			}
			if(secLevel.getNodeType() == Node.ELEMENT_NODE && (secLevel.getNodeName().equals("dc:date")))
			{
				NamedNodeMap nodemap = secLevel.getAttributes();
				// A dc:date without opf:event counts as the creation date; an event other than
				// creation or publication is ignored.
				if(nodemap == null || nodemap.getNamedItem("opf:event") == null)
				{
					metadata.date_create = Util.getNodeValue(secLevel);
				}else{
					Node node = nodemap.getNamedItem("opf:event");
					if(node != null)
					{
						String temp = node.getNodeValue();
						if(temp.equals("creation"))
						{
							metadata.date_create = Util.getNodeValue(secLevel);
						}
						if(temp.equals("publication"))
						{
							metadata.date_publish = Util.getNodeValue(secLevel);
						}
					}					
				}
			}
			if(secLevel.getNodeType() == Node.ELEMENT_NODE && (secLevel.getNodeName().equals("dc:contributor")))
			{
				metadata.contributor = Util.getNodeValue(secLevel);
			}
			if(secLevel.getNodeType() == Node.ELEMENT_NODE && (secLevel.getNodeName().equals("dc:creator")))
			{
				metadata.creator = Util.getNodeValue(secLevel);
			}
			if(secLevel.getNodeType() == Node.ELEMENT_NODE && (secLevel.getNodeName().equals("dc:type")))
			{
				metadata.type = Util.getNodeValue(secLevel);
			}
			if(secLevel.getNodeType() == Node.ELEMENT_NODE && (secLevel.getNodeName().equals("dc:description")))
			{
				metadata.description = Util.getNodeValue(secLevel);
			}
			if(secLevel.getNodeType() == Node.ELEMENT_NODE && (secLevel.getNodeName().equals("dc:publisher")))
			{
				metadata.publisher = Util.getNodeValue(secLevel);
			}
			if(secLevel.getNodeType() == Node.ELEMENT_NODE && (secLevel.getNodeName().equals("dc:language")))
			{
				metadata.language = Util.getNodeValue(secLevel);
			}
			if(secLevel.getNodeType() == Node.ELEMENT_NODE && (secLevel.getNodeName().equals("dc:isbn")))
			{
				metadata.isbn = Util.getNodeValue(secLevel);
			}
			if(secLevel.getNodeType() == Node.ELEMENT_NODE && (secLevel.getNodeName().equals("meta")))
			{
				NamedNodeMap nodemap = secLevel.getAttributes();
				if(nodemap != null && nodemap.getNamedItem("name") != null)
				{
					Node node = nodemap.getNamedItem("name");
					String nvalue = node.getNodeValue();											
					// Substring match, so any meta name containing "cover" qualifies. Its content
					// value is stored as is, without resolving it through the manifest.
					if(nvalue.indexOf("cover") != -1)
					{
						Node cover = nodemap.getNamedItem("content");
						if(cover != null)
						{
							String temp = cover.getNodeValue();
							metadata.coverImg = temp;
						}						
					}
				}
			}
			secLevel = secLevel.getNextSibling();
		}
		book.setMetadata(metadata);
	}
	
	private static void readSpine(Node rootLevel, EpubBook book)
	{
		// Every element child of spine must carry idref; the idrefs are appended in document
		// order, which is reading order.
		Spine spine = new Spine();	
		NamedNodeMap nodemap = rootLevel.getAttributes();
		if(nodemap != null && nodemap.getNamedItem("toc") != null){
			String toc = nodemap.getNamedItem("toc").getNodeValue();
			spine.toc = toc;
		}
		NodeList nodeList = rootLevel.getChildNodes();
		int length = nodeList.getLength();
		for(int i =0 ; i < length ; i++)
		{
			Node node = nodeList.item(i);
			if(node.getNodeType() == Node.ELEMENT_NODE)
			{
				String temp = node.getAttributes().getNamedItem("idref").getNodeValue();
				spine.datas.add(temp);
			}
		}
		book.setSpine(spine);
	}
	
	private static void readGuide(Node rootLevel, EpubBook book)
	{
		// Stops at the first element whose type is "toc". Every element child before it must have
		// a type attribute, and the match must have an href.
		NodeList nodeList = rootLevel.getChildNodes();
		int length = nodeList.getLength();
		for(int i =0 ; i < length ; i++)
		{
			Node node = nodeList.item(i);
			if(node.getNodeType() == Node.ELEMENT_NODE)
			{
				String temp = node.getAttributes().getNamedItem("type").getNodeValue();
				if(temp != null && temp.equals("toc"))
				{
					book.guide_Path = node.getAttributes().getNamedItem("href").getNodeValue();
					break;
				}
			}
		}
	}
	
	private static void readManifest(Node rootLevel, EpubBook book)
	{
		// Each entry is stored as id to "href;media-type", e.g. "ch1" to
		// "text/ch1.xhtml;application/xhtml+xml". Every element child must carry all three
		// attributes.
		EpubManifes man = new EpubManifes();
		NodeList nodeList = rootLevel.getChildNodes();
		int length = nodeList.getLength();
		for(int i =0 ; i < length ; i++)
		{
			Node node = nodeList.item(i);
			if(node.getNodeType() == Node.ELEMENT_NODE)
			{
				String id =  node.getAttributes().getNamedItem("id").getNodeValue();
				String href = node.getAttributes().getNamedItem("href").getNodeValue();
				String media_type = node.getAttributes().getNamedItem("media-type").getNodeValue();
				man.datas.put(id, href + ";"+ media_type);
			}
		}
		book.setManifest(man);
	}
	
	private static void parseTOC(String filepath ,EpubBook book, boolean isUrl) throws Exception
	{
		InputStream is = null;
		try {
			DocumentBuilderFactory domfac =DocumentBuilderFactory.newInstance();
			DocumentBuilder dombuilder = domfac.newDocumentBuilder();
			if(!isUrl)
			{
				is = new FileInputStream(filepath);
			}else{
				is = new FileInputStream(filepath);
			}
			Document doc =dombuilder.parse(is);
			Element root=doc.getDocumentElement();
			// navMap is searched at any depth and only the first is used. Every element child of
			// it, not only navPoint, becomes a top-level TOCReference.
			NodeList navmaps = root.getElementsByTagName("navMap");
			if(navmaps.getLength() > 0)
			{
				Node navmap_node = navmaps.item(0);
				NodeList navPoints = navmap_node.getChildNodes();
				int length = navPoints.getLength();
				for(int i=0; i< length; i++)
				{
					Node points = navPoints.item(i);
					if(points.getNodeType() == Node.ELEMENT_NODE)
					{
						TOCReference reference = new TOCReference();
						parseNavPoint(points, reference);
						book.addTocs(reference);
					}
				}
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if(is != null) is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static void parseNavPoint(Node node, TOCReference reference)
	{
		// Recurses through nested navPoint elements with no depth limit, attaching each as a child
		// of the current reference.
		NodeList navPoints = node.getChildNodes();
		int length = navPoints.getLength();
		for(int i=0; i< length; i++)
		{
			Node point = navPoints.item(i);
			if(point.getNodeType() == Node.ELEMENT_NODE)
			{
				if(point.getNodeName().equals("navLabel"))
				{
					NodeList childNodes = point.getChildNodes();
					int len1 = childNodes.getLength();
					for(int k = 0; k<len1; k++)
					{
						Node navlabel = childNodes.item(k);
						// With several text elements under navLabel, the last one sets the name.
						if(navlabel.getNodeType() == Node.ELEMENT_NODE && navlabel.getNodeName().equals("text"))
						{
							String name = Util.getNodeValue(navlabel);
							reference.name = name;
						}
					}
				}
				if(point.getNodeName().equals("content"))
				{
					String content = point.getAttributes().getNamedItem("src").getNodeValue();
					reference.url = content;
					if(point.getAttributes().getNamedItem("data-free") != null)
					{
						String temp = point.getAttributes().getNamedItem("data-free").getNodeValue();
						// Inverted flag: empty gives 0, "0" gives 1, any other integer such as "1"
						// gives 0. A non-numeric value throws NumberFormatException, which none of
						// the catch clauses in parseTOC handles, so it propagates out of open.
						reference.freeFlag = "".equals(temp)? 0 : Integer.parseInt(temp)==0?1:0 ;
					}
					if(point.getAttributes().getNamedItem("data-type") != null)
					{
						String temp = point.getAttributes().getNamedItem("data-type").getNodeValue();
						// An empty data-type defaults to 2; otherwise the value is parsed as an
						// int.
						reference.type =  "".equals(temp)?2:Integer.parseInt(temp);
					}
					if(point.getAttributes().getNamedItem("data-chapter") != null)
					{
						String temp = point.getAttributes().getNamedItem("data-chapter").getNodeValue();
						// An empty data-chapter defaults to 0.
						reference.chapterId =  "".equals(temp)?0:Integer.parseInt(temp);
					}
				}
				if(point.getNodeName().equals("navPoint"))
				{
					TOCReference  child = new TOCReference();
					parseNavPoint(point, child);
					reference.addChildren(child);
				}
			}
		}
	}
}

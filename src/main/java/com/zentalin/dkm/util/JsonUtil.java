/*
 * Extracts a JSON payload carried inside an XML reply: the response text is parsed as XML, the
 * text of the first ns:return element is taken, and that text is parsed as a JSON object or array.
 * Both parsers return null on any failure at all, so callers must check for null. isSuccess and
 * toastWrongMsg then read the res and msg fields.
 */
package com.zentalin.dkm.util;

import android.content.Context;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class JsonUtil {
	// external entities and DTDs that a response names are read as empty, never fetched
	private static final EntityResolver noExternalEntities = new EntityResolver() {
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};

	public static JSONObject parseToJsonObj(String response){
		JSONObject json = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// entity references in the response are not expanded
			dbf.setExpandEntityReferences(false);
	        DocumentBuilder db = dbf.newDocumentBuilder();
	        db.setEntityResolver(noExternalEntities);
	        // The text is encoded as UTF-8 bytes before parsing; a null response throws inside the
	        // try and so yields null.
	        Document doc = db.parse(new InputSource(new ByteArrayInputStream(response.getBytes("utf-8"))));
	        // The factory is not namespace-aware by default, so the tag is matched by its literal
	        // prefixed name ns:return.
	        NodeList result = doc.getElementsByTagName("ns:return");
	        // If no ns:return element exists, item(0) is null and the resulting exception is
	        // caught, which leaves json null.
	        String data = result.item(0).getTextContent();
			json = new JSONObject(data);
		} catch (Exception e) {
		}
		return json;
	}
	
	public static JSONArray parseToJsonAry(String response){
		JSONArray json = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// entity references in the response are not expanded
			dbf.setExpandEntityReferences(false);
	        DocumentBuilder db = dbf.newDocumentBuilder();
	        db.setEntityResolver(noExternalEntities);
	        Document doc = db.parse(new InputSource(new ByteArrayInputStream(response.getBytes("utf-8"))));
	        NodeList result = doc.getElementsByTagName("ns:return");
	        String data = result.item(0).getTextContent();
			json = new JSONArray(data);
		} catch (Exception e) {
		}
		return json;
	}
	
	/**
	 * True only when res is the exact string 1; a missing res key or a null json throws to the
	 * caller.
	 */
	public static boolean isSuccess(JSONObject json) throws Exception{
		return "1".equals(json.getString("res"));
	}
	
	/**
	 * Throws if msg is missing, before any toast is shown.
	 */
	public static void toastWrongMsg(Context context,JSONObject json) throws Exception{
		Toast.makeText(context, json.getString("msg"), Toast.LENGTH_LONG).show();
	}
	
}

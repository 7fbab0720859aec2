/*
 * Talks to the score server with HTTP GET requests that carry every parameter in the query string,
 * and parses each response as an XML DOM document. Instances hold the player, game and score for
 * submitRecord and getRecords. getAllRecords and getOptimalRecords are static and need only the
 * game name. Every call blocks until the response has been read and parsed.
 */
package com.obbevel.common.score;

import android.net.Uri;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Connector to the score server for storing and downloading remote records.
 *
 */
public class ScoreService {
	
	String id, name, game, gameType, addon;
	int score;
	

	public ScoreService(String game, String gameType, String id, String name, int score) {
		this.game = game;
		this.gameType = gameType;
		this.id = id;
		this.name = name;
		this.score = score;
	}

	public ScoreService(String game, String gameType, String id, String name, int score, String addon) {
		this.game = game;
		this.gameType = gameType;
		this.id = id;
		this.name = name;
		this.score = score;
		this.addon = addon;
	}
	
	/**
	 * Argument order differs from the other constructors because id comes first. Name, score and
	 * addon stay unset, so this form only suits getRecords.
	 */
	public ScoreService(String id, String game, String gameType) {
		this.game = game;
		this.gameType = gameType;
		this.id = id;
	}
	
	public boolean submitRecord() {
		boolean ok = false;
		try {
			// Only the name goes through Uri.encode; id, game, game type and addon are inserted as
			// given, so they must already be valid in a query string. The description parameter is
			// added only when addon is non-null.
			URL url = new URL("http://scores.example/wp-content/records/index.php?storerecord=1&userid="+id+"&username="+Uri.encode(name)
					+"&gamename="+game+"&gametype="+gameType+"&record="+score+(addon != null ? "&description="+addon : ""));
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        DocumentBuilder db = dbf.newDocumentBuilder();
	        try (InputStream in = url.openStream()) {
	            Document doc = db.parse(new InputSource(in));
	            doc.getDocumentElement().normalize();
	        }
	        // True only means the response was read and parsed as XML, since its content is not
	        // checked. Any exception, such as a network or parse failure, gives false.
	        ok = true;
        
		} catch (Exception e) {
			
		}
		return ok;
	}
	
	 /**
	   * Gets the user's records for the game
	 * @throws Exception
	   */
	  public Document getRecords() throws Exception {
		 
	      try {
	          URL url = new URL("http://scores.example/wp-content/records/index.php?getrecords=1&userid="
	        		  +id+"&gamename="+game+"&gametype="+gameType);
	          DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	          DocumentBuilder db = dbf.newDocumentBuilder();
	          // try-with-resources closes the stream once parsing ends, and the parsed document
	          // stays usable after the return.
	          try (InputStream in = url.openStream()) {
	              Document doc = db.parse(new InputSource(in));
	              doc.getDocumentElement().normalize();
	              return doc;
	          }
	      } catch (Exception e) {
	          // The catch only rethrows, so failures reach the caller unchanged.
	          throw e;
	      }
	     
	  }
	  
	  /**
	   * Gets all records for the game
	 * @throws Exception
	   */
	  public static Document getAllRecords(String game) throws Exception {
		 
	      try {
	          URL url = new URL("http://scores.example/wp-content/records/index.php?getgamescores=1&gamename="
	        		  +game);
	          DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	          DocumentBuilder db = dbf.newDocumentBuilder();
	          try (InputStream in = url.openStream()) {
	              Document doc = db.parse(new InputSource(in));
	              doc.getDocumentElement().normalize();
	              return doc;
	          }
	      } catch (Exception e) {
	          throw e;
	      }
	     
	  }
	  
	  /**
	   * Gets all optimal records for the game
	 * @throws Exception
	   */
	  public static Document getOptimalRecords(String game) throws Exception {
		 
	      try {
	          // This request uses a different script path from the other three methods.
	          URL url = new URL("http://scores.example/wp-content/scores/index.php?getoptimalscores=1&gamename="
	        		  +game);
	          DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	          DocumentBuilder db = dbf.newDocumentBuilder();
	          try (InputStream in = url.openStream()) {
	              Document doc = db.parse(new InputSource(in));
	              doc.getDocumentElement().normalize();
	              return doc;
	          }
	      } catch (Exception e) {
	          throw e;
	      }
	     
	  }

}

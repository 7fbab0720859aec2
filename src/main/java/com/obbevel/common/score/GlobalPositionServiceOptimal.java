/*
 * Uses the same caching and ranking scheme as GlobalPositionService, fed by
 * WorldRecordsThreadOptimal and reading "s" elements. A failed load keeps the previous cache
 * instead of clearing it. A score of 0 ranks as 0, and positions 101 to 109 are replaced by larger
 * fixed values before being returned.
 */
package com.obbevel.common.score;

import android.os.Handler;
import android.os.Message;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Service for getting worlds record place.
 *
 */
public class GlobalPositionServiceOptimal {
	
	private static Vector<Integer> records = new Vector<Integer>();
	
	/**
	 * Updates local optimal records once for the game
	 */
	public static void loadRecordsOnce(String gameName) {		
		// An empty cache triggers a new fetch on every call, including a cache left empty by a
		// load that had no positive values.
		if(records.size() == 0) {
			updateRecords(gameName);
		}
	}
	
	/**
	 * Loads remote optimal records and updates local records vector.
	 */
	protected static void updateRecords(String gameName) {
		WorldRecordsThreadOptimal thread = new WorldRecordsThreadOptimal(new Handler() {
            public void handleMessage(Message msg) { 
            	// Only a non-null document replaces the cache, so a failed fetch leaves the
            	// earlier records in place.
            	if (msg.obj != null) {
            		records = new Vector<Integer>();
            		parseDoc((Document)msg.obj);
            	}
            }
        }, gameName);
        thread.start();			
		
	}
	
	
	 /**
	   * Parses and caches all optimal world records for the game
	   */
	  private static void parseDoc(Document doc) {
		  try {
			  NodeList nl = doc.getElementsByTagName("s");
			  for (int i = 0; i < nl.getLength(); i++) {			
				  Node node = nl.item(i);
				  int val = node.getFirstChild() != null ? new Integer( node.getFirstChild().getNodeValue()) : 0;
				  if (val > 0)
					  records.add(0, new Integer(val));
			  }
		  } catch (Exception e) { 
		  
		  }
	  }
  
	  /**
	   * Returns optimal world place for the passed score.
	   */
	  public static int getWorldPosition(int score) {
		  if (records.size() != 0) {
			if(score == 0) return 0;
			int pos = records.size() + 1;
			for (int i = 0; i < records.size(); i++) {
				int rec = records.get(i).intValue();
				if (score < rec) { 
					break;
				}
				pos--;
			} 
			// With 100 records all above the score, the loop breaks at once with pos 101, which
			// maps to 200. With records 10, 50, 100 and score 60 it breaks with pos 2, which
			// passes through unchanged.
			return getOptimalPosition(pos);
			}
		  return 0;
	  }
	  
	  private static int getOptimalPosition(int pos) {
	    switch (pos) {
	    case 101: pos = 200; break;
	    case 102: pos = 500; break;
	    case 103: pos = 1000; break;
	    case 104: pos = 10000; break;
	    case 105: pos = 100000; break;
	    case 106: pos = 1000000; break;
	    case 107: pos = 10000000; break;
	    case 108: pos = 100000000; break;
	    case 109: pos = 1000000000; break;
	    }	    
	    return pos;
	  }
	  
}

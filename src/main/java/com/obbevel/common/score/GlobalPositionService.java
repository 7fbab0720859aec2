/*
 * Keeps a static cache of world scores fetched by a WorldRecordsThread and ranks a score against
 * it. updateRecords starts the thread, and its Handler, bound to the calling thread's Looper,
 * rebuilds the cache from the returned XML. getWorldPosition reads whatever cache is current at
 * call time.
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
@Deprecated
public class GlobalPositionService {
	
	private static Vector<Integer> records = new Vector<Integer>();
	
	/**
	 * Loads remote records and updates local records vector.
	 */
	protected static void updateRecords(String gameName) {
		WorldRecordsThread thread = new WorldRecordsThread(new Handler() {
            public void handleMessage(Message msg) { 
            	// The cache is emptied before the null check, so a message with no document leaves
            	// no records and getWorldPosition then returns 0.
            	records = new Vector<Integer>();
            	if (msg.obj != null) {
            		parseDoc((Document)msg.obj);
            	}
            }
        }, gameName);
        thread.start();			
		
	}
	
	
	 /**
	   * Parses and caches all world records for the game
	   */
	  private static void parseDoc(Document doc) {
		  try {
			  NodeList nl = doc.getElementsByTagName("score");
			  for (int i = 0; i < nl.getLength(); i++) {			
				  Node node = nl.item(i);
				  int val = node.getFirstChild() != null ? new Integer( node.getFirstChild().getNodeValue()) : 0;
				  // Inserting at index 0 reverses document order, and non-positive or missing
				  // values are skipped.
				  if (val > 0)
					  records.add(0, new Integer(val));
			  }
		  } catch (Exception e) { 
		  
		  }
	  }
  
	  /**
	   * Returns world place for the passed score
	   */
	  public static int getWorldPosition(int score) {
		  if (records.size() != 0) {
			// Starts one past the record count and drops by one for each leading record the score
			// reaches: with records 10, 50, 100 and score 60 it returns 2.
			int pos = records.size() + 1;
			for (int i = 0; i < records.size(); i++) {
				int rec = records.get(i).intValue();
				if (score < rec) { 
					return pos;
				}
				pos--;
			} 
			return pos;
			}
		  return 0;
	  }
	  
}

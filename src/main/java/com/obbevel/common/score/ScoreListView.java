/*
 * Shows a wait message, fetches the records on a plain background thread, then posts the parsed
 * document back through a Handler so the table changes only on the constructing thread.
 */
package com.obbevel.common.score;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.obbevel.common.R;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The top records of a game type from the score server, as rows of place, name and score. The
 * records are loaded off the UI thread; a wait message shows meanwhile.
 *
 */
public class ScoreListView extends ScrollView {

	public static final int TEXT_SIZE = 18;

	/**
	 * Binds to the constructing thread's looper, so the constructor must run on the UI thread.
	 */
	private final Handler mHandler = new Handler();
	private TableLayout table;

	public ScoreListView(Context context, String game, String gameType, String deviceId) {
		super(context);
		table = new TableLayout(context);
		table.setStretchAllColumns(true);
		addView(table);
		showMessage(R.string.wait_for_reply);

		final ScoreService service = new ScoreService(deviceId, game, gameType);
		new Thread() {
			public void run() {
				Document doc = null;
				try {
					// Any failure is printed and swallowed, leaving doc null so the UI shows the
					// failure message.
					doc = service.getRecords();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Document result = doc;
				mHandler.post(new Runnable() {
					public void run() {
						showRecords(result);
					}
				});
			}
		}.start();
	}

	/**
	 * Shows the record elements of the document, each with a name and a score, best first; a null
	 * document means the scores could not be loaded.
	 */
	private void showRecords(Document doc) {
		// Removing the wait message first leaves the table holding exactly one outcome.
		table.removeAllViews();
		if (doc == null) {
			showMessage(R.string.could_not_retrieve_scores);
			return;
		}
		NodeList nl = doc.getElementsByTagName("record");
		if (nl.getLength() == 0) {
			showMessage(R.string.no_records_yet);
			return;
		}
		for (int i = 0; i < nl.getLength(); i++) {
			Element record = (Element) nl.item(i);
			TableRow row = new TableRow(getContext());
			// Places follow document order, not any field: the third record gets "3.", so the
			// ranking must already be done by the server.
			addCell(row, (i + 1) + ".");
			addCell(row, getValue(record, "name"));
			addCell(row, getValue(record, "score"));
			table.addView(row);
		}
	}

	private static String getValue(Element record, String tag) {
		NodeList nl = record.getElementsByTagName(tag);
		// A missing tag gives an empty cell instead of an error, keeping every row three cells
		// wide.
		return nl.getLength() > 0 ? nl.item(0).getTextContent() : "";
	}

	private void showMessage(int resId) {
		// A message goes into the table as one bare cell, not inside a TableRow, which is how a
		// message is told from a record row.
		addCell(table, getContext().getString(resId));
	}

	private void addCell(ViewGroup parent, String text) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setTextSize(TEXT_SIZE);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		parent.addView(tv);
	}
}

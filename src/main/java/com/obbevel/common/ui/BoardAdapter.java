/*
 * Presents a Board's cells as one flat row-major list for an adapter view.
 */
package com.obbevel.common.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class BoardAdapter extends BaseAdapter {
	private Board board;
	
	public BoardAdapter(Board board) {
        super();
        this.board = board;
    }


	public int getCount() {
		return board.getRows()*board.getCols();
	}


	public Object getItem(int position) {
		int row = (int)Math.floor(position/board.getCols());
		int col = position - (row*board.getCols());
		return board.get(row, col);
	}


	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Integer division already truncates, so with 5 columns position 12 gives row 2 and col 2;
		// convertView is never reused, and the board's own cell comes back.
		int row = (int)Math.floor(position/board.getCols());
		int col = position - (row*board.getCols());
		return board.get(row, col);

	}
}

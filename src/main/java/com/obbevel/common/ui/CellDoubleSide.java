/*
 * A cell that shows a cover until opened: SHADOW, or ROCK on row 0. Opening passes the element
 * type to initImage instead, and padding stays zero.
 */
package com.obbevel.common.ui;

import android.content.Context;

import com.obbevel.common.Game;

public class CellDoubleSide extends CellElem{
	
	boolean opened = false;
	
	public CellDoubleSide(Context context, Game game, int row, int col, Type elementType) {
		super(context, game, row, col, elementType);
		initImage(row!=0?Type.SHADOW:Type.ROCK);
		setPadding(0d);
	}
	
	/**
	 * When isOpened is true, the cover is skipped and setOpened, finding opened still false, loads
	 * the element type's image.
	 */
	public CellDoubleSide(Context context, Game game, int row, int col, Type elementType, boolean isOpened) {
		super(context, game, row, col, elementType);
		if(!isOpened)
			initImage(row!=0?Type.SHADOW:Type.ROCK);
		setPadding(0d);
		setOpened(isOpened);

	}
	
	public boolean isOpened(){
		return this.opened;
	}
	
	public void setOpened(boolean isOpened){
		// The image is only re-initialised when the state actually changes.
		if(opened != isOpened)
			if(isOpened){
				initImage(elementType);
			}
			else
				initImage(getRow()!=0?Type.SHADOW:Type.ROCK);
		opened =  isOpened;
	}
	
	@Override
	public Cell cloneCellElem(int row, int col) {
		Cell c = new CellDoubleSide(context, game, row, col, getElementType(), opened);
		return  c;
	}
	
	@Override
	public double getPadding() {
		return 0;
	}
	

	@Override
	public void setElementType(Type type){
		// A closed cell keeps its cover, and the new type only appears once setOpened(true) runs.
		if( this.elementType != type && isOpened())
			initImage(type);
		this.elementType = type;
	}
	
}

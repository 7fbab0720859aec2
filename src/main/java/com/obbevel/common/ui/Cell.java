package com.obbevel.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.obbevel.common.Game;

/**
 * Cell view component
 * 
 */
public class Cell extends View  {
	
	public static double SMALL_SIZE = 0.26;
	public static double MEDIUM_SIZE = 0.14;
	public static double MAX_SIZE = 0.02;
	
	public static double MICRO_SIZE2 = 0.32;
	public static double SMALL_SIZE2 = 0.26;
	public static double MEDIUM_SIZE2 = 0.18;
	public static double MAX_SIZE2 = 0.1;
	
	protected int size;
	public int originalBkColor = Color.LTGRAY;
	public int bkColor = Color.LTGRAY;
	protected Drawable bkImage = null;
	/** initial cell image */
	private Drawable image = null;
	/** default container element type */
	public Type elementType = Type.TRANS;
	/** element padding (relative proportion of size) */
	double sizePadding = MAX_SIZE;
	/** is active cell */
	protected boolean isActive = true;
	
	boolean selected = false;
	boolean disabled = false;
	
	protected Game game;
	protected Context context;
	/** cell coordinates */
	public int row, col;
	
	/**
	 * Create new object.
	 * 
	 * @param context Activity
	 * @param game Parent game object
	 * @param row Cell row index 
	 * @param col Cell col index
	 */
	public Cell(Context context, Game game, int row, int col) {
		super(context);
		this.game = game;
		this.context = context;
		this.row = row;
		this.col = col;
		this.isActive = true;
	}
	
	/**
	 * @return type of object
	 */
	public Type getElementType(){
		return this.elementType;
	}
	
	/**
	 * Set container object type 
	 * @param type To set
	 */
	public void setElementType(Type type){
		this.elementType = type;
	}

	/**
	 * Cell size on the screen.
	 * 
	 * @return size of one side
	 */
	public int getSize() {
		return size;
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}
	
	/**
	 * Determines the width of this view
	 * @param measureSpec A measureSpec packed into an int
	 * @return The width of the view, honoring constraints from measureSpec
	 */
	protected int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY){
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST){
			result = Math.min(result, specSize);
		}
		// The measured width is kept in size so that measureHeight returns the same value and the
		// cell stays square.
		size = result;
		return result;
	}
	
	/**
	 * Determines the height of this view
	 * @param measureSpec A measureSpec packed into an int
	 * @return The height of the view, honoring constraints from measureSpec
	 */
	protected int measureHeight(int measureSpec) {
		// Relies on measureWidth having run first, as onMeasure does; otherwise this returns the
		// previous size.
		return size;
	}
	
	
	@Override
	protected void onDraw(Canvas c){
		super.onDraw(c);
		// Padding is a fraction of the side: with size 100 and getPadding 0.03, the background is
		// inset 3 px on each edge.
		int padding = (int)Math.round(getPadding()*size);
			
		if(bkImage!=null){
				bkImage.setBounds(padding, padding, size-padding, size-padding);
			bkImage.draw(c);
		}
		
		if(getImage()!=null){
			// The foreground image uses sizePadding instead of getPadding; the default MAX_SIZE of
			// 0.02 insets it 2 px on a 100 px cell.
			padding = (int)Math.round(sizePadding*size);
			getImage().setBounds(padding, padding, size-padding, size-padding);
			getImage().setAlpha(getImageAlpha());
			getImage().draw(c);
		}		
	}
	
	/**
	 * Image Alpha. by default non-transparent image. Need to overridden this method in the required class
	 */
	protected int getImageAlpha(){
		return 255;
	}
	
	/**
	 * Set cell image.
	 */
	public void setImage(Drawable d){
		image = d;
	}
	
	
	/**
	 * Process the click.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		
		// Returning false from ACTION_DOWN tells Android this view does not want the rest of the
		// gesture.
		if(game.isBusy()) 
			return false;

		switch (event.getAction()) {
		    case MotionEvent.ACTION_DOWN:
		    	// If the game consumes the press, result becomes false and the selection logic
		    	// below is skipped.
		    	result = !game.processSingleClickDown(this);
		    	if(result){
		    		// Tapping an empty cell drops any pending selection.
		    		if(elementType == Type.EMPTY){
		    			if(game.lastClicked != null && game.lastClicked.isSelectedElem()){
		    				game.lastClicked.normal();
		    			}
		    			game.lastClicked = null;
		    			break;
		    		}
		    		if (game.lastClickedBonus == null){
		    			// Rocks cannot be picked; tapping one also clears the current pick.
		    			if(getElementType() == Type.ROCK){
		    				if(game.lastClicked != null && game.lastClicked.isSelectedElem()){
		    					game.lastClicked.normal();
		    				}
		    				game.lastClicked = null;
		    				break;
		    			}
		    			game.selectedRow = row;
		    			game.selectedCol = col;
		    			// The previously picked cell is re-enabled before this one is considered.
		    			if(game.lastClicked != null && game.lastClicked != this){
		    				game.lastClicked.setDisabled(false);
		    				game.notifyBoardChange();
		    			}
		    			// With no earlier pick, performTwoSelectAction is not called. If it
		    			// refuses the pair, this cell becomes the pending pick.
		    			if((game.lastClicked == null) || !game.performTwoSelectAction(game.lastClicked, this)){
		    				if(!selected){
		    					// The pending cell is marked through the disabled flag, which
		    					// CellLevel draws at alpha 140.
		    					setDisabled(true);
		    		        	game.notifyBoardChange();
		    				}
		    		        
		    		        game.lastClicked = this;		        
		    		    } 
		    		}
		    	}
		        break;
		    /***********************************************************/
		    /* Просто отпускание выделенного элемента и при необходимости производится его перенос в том направлении, куда перемещается */
		    /**********************************************************/
		    case MotionEvent.ACTION_UP:
		    	result = !game.processSingleClickUp();
		    	if(result){
		    		// While a bonus is armed, releasing over a full element applies the bonus
		    		// instead of moving anything.
		    		boolean bAcivated = game.lastClickedBonus != null && isFullElem();
			    	if(bAcivated){
			    		game.activateBonus(this);
			    		result = false;
			    		break;
			    	}
			    	
			    	// Event X is relative to this view, so a value outside 0..size means a
			    	// horizontal drag. The column checks keep the move on the board.
			    	boolean isMove = game.lastClicked != null && (event.getX()>getSize()||event.getX()<0);
			    	if(isMove){
			    		if(event.getX()>getSize() && col<game.getBoardCols()-1){
			    			game.moveToRight(this);
	    					break;
	    				} else if(event.getX()<0 && col>0){
	    					game.moveToLeft(this);
	    					break;
	    				}
			    	} 
		    	}  
		    	break;
		    /*******************************************************/
		    /* Зажатие выделенного элемента на экране и смещении экрана до следующего и производить тот же функционал что и просто отпускание. */
		    /******************************************************/
		    case MotionEvent.ACTION_CANCEL:
		    	// Unlike down and up, this handler's result is used directly, and the cell logic
		    	// runs only when it returns false.
		    	result = game.processSingleClickCancel();
		    	if(!result){
		    		boolean bAcivated = game.lastClickedBonus != null && isFullElem();
			    	if(bAcivated){
			    		game.activateBonus(this);
			    		break;
			    	}
			    	
			    	if(game.lastClicked != null){
			    			// The direction comes from Y against the mid-line (size 75 gives 37).
			    			// Exactly on the line, nothing moves.
			    			if(event.getY()>getSize()/2 && row<game.getBoardRows()-1){
			    				game.moveToBottom(this);
			    				result = true;
			    				break;
			    			} else if(event.getY()<getSize()/2 && row>0){
			    				game.moveToTop(this);
			    				result = true;
			    			}
		    		}
		    	}
		    	break;
		    default:
		    	result = true;
		    }
		return result;
	}
	

	
	/**
	 * Flag unlike flag selected. One of, which is not empty cell, or contains initial image.
	 * @return Cell with initial image or not 
	 */
	public boolean isFullElem() {
		// Base cells never count as full; subclasses override this to take part in bonus
		// activation.
		return false;
	}
	
	/**
	 * Mark the cell as selected.
	 */
	public void select() {
		// Selection is shown by swapping the background image, not through View's selected state.
		bkImage = game.getResource(Type.SELECTION);
		selected = true;
		game.notifyBoardChange();
	}
	
	public void normal() {
		bkImage = game.getResource(Type.TRANS);
		selected = false;
		game.notifyBoardChange();
	}
	
	/**
	 *  Row index 
	 * @return
	 */
	public int getRow() {
		return row;
	}
	
	/**
	 *  Col index 
	 * @return
	 */
	public int getCol() {
		return col;
	}
	
	/**
	 * Padding container. Size in the proportion of its parent cell.
	 * @return
	 */
	public double getPadding() {
		return 0.03;
	}
	
	/**
	 * Initial image for container 
	 * @return Drawable
	 */
	public Drawable getImage() {
		return image;
	}

	
	/**
	 * Set cell disable or not. The game will not enable the selection of these objects.
	 */
	public void setDisabled(boolean b) {
		disabled = b;
	}
	
	public boolean isDisabled() {
		return disabled;
	}
	
	@Override
	public String toString() {
		return getClass().getName() +" type="+ getElementType() +" col="+ col +" row="+ row;
	}
	
	public boolean isSelectedElem() {
		return selected;
	}
	
	@Override
	public boolean isSelected() {
		// View's own selected flag always reads false; the game's selection is read through
		// isSelectedElem.
		return false;
	}
	
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(false);
	}
	
	
	public void setRow(int row) {
		this.row = row;
	}
	
	public void setCol(int col) {
		this.col = col;
	}
	
	/**
	 * Set padding. Size in the proportion of its parent cell.
	 */
	public void setPadding(double padding){
		this.sizePadding = padding;
	}
	
	/**
	 * Clone cell object 
	 * @param row Row index
	 * @param col Col index
	 * @return cell object
	 */
	public Cell cloneCellElem(int row, int col) {
		// Always builds a CellElem at the given coordinates, passing only the element type on.
		CellElem c = new CellElem(context, game, row, col, getElementType());
		return  c;
	}
	
	/**
	 * Cell with special type or not.
	 * @return special type.
	 */
	public boolean isSpecialType(){
		// CellLevel keeps these types at full opacity even when they are disabled.
		return 
		getElementType() == Type.ROCK ||
		getElementType() == Type.BOMB ||
		getElementType() == Type.BONUS_3 ;
	}
	
	/**
	 * Set active/inactive cell
	 */
	public void setInactive(boolean b){
		this.isActive = b;
	}
	
	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
	}
}

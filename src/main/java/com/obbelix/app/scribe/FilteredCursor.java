package com.obbelix.app.scribe;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.Locale;

/**
 * Presents only the rows whose text in the given column contains the query, ignoring case.
 * rowIndexes maps a filtered position to a row of the wrapped cursor.
 */
class FilteredCursor extends CursorWrapper {
	
	final ContactsFragment owner;
	private int[] rowIndexes;
	private int count;
	private int position;
	private String query;
	private int column; // column index to search in
	
	public FilteredCursor(ContactsFragment f, Cursor cursor, String sq, int column) {
		super(cursor);
		owner = f;
		count = 0;
		position = 0;
		
		query = sq.toLowerCase(Locale.getDefault()); 
		this.column = column; 
		
		if(query == "" || query == null) {
			count = super.getCount();
			rowIndexes = new int[count];
			for(int i=0; i < count; i++) {
				rowIndexes[i] = i;
			}
			return;
		}
		
		count = super.getCount();
		rowIndexes = new int[count]; 
		
		// Visits every wrapped row once; matching row numbers are packed at the front of
		// rowIndexes, so entries from count onward are unused.
		for(int i=0; i < count; i++) {
			super.moveToPosition(i);
			String field = getString(this.column).toLowerCase(Locale.getDefault());
			/*skip rows that don't match and do not add them to rowIndexes*/
			if(!field.contains(query)) {
				continue;
			}
			rowIndexes[position++] = i;		 
		}
		// For example, 10 rows with 3 matches leaves count at 3 and rowIndexes[0..2] holding the
		// matching row numbers.
		count = position; //give count a new value
		position = 0; //reset position counter
		
		super.moveToFirst(); //set underlying cursor at its first row
	}
	
	@Override
	public int getCount() {
		return count;
	}
	
	/* Override all means of moving through the database to update 
	 * our own position variable. */
	@Override
	public int getPosition() {
		return position;
	}
	
	@Override
	public boolean move(int offset) {
		return this.moveToPosition(position+offset);
	}
	
	@Override
	public boolean moveToFirst() {
		return moveToPosition(0);
	}
	
	@Override
	public boolean moveToLast() {
		return moveToPosition(count-1);
	}
	
	@Override
	public boolean moveToNext() {
		return moveToPosition(position+1);
	}
	
	@Override
	public boolean moveToPosition(int pos) {
		/*send it only indexes that are within view*/
		if(pos < count && pos >= 0) {
			position = pos;
			return super.moveToPosition(rowIndexes[pos]);
		} else {
			return false;
		}
	}
	
	@Override
	public boolean moveToPrevious() {
		return moveToPosition(position-1);
	}
}

/*
 * A ListView subclass with only the XML-inflation constructor, so layouts can name it.
 */
package com.norbelor.course.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

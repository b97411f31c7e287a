/*
 * Stand-in for vudroid's PDF viewer: shows the title and the document's name. It renders nothing.
 */
package org.vudroid.pdfdroid;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class PdfViewerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		setTitle(title);
		TextView text = new TextView(this);
		text.setText(title + "\n" + getIntent().getData().getLastPathSegment());
		setContentView(text);
	}
}

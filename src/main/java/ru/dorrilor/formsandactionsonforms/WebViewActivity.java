/*
 * Shows an HTML string, passed under DATA_KEY, in a WebView. The action bar's up arrow closes the
 * screen.
 */
package ru.dorrilor.formsandactionsonforms;

import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import ru.dorrilor.armecolog.R;

public class WebViewActivity extends SherlockActivity
{
	public static final String DATA_KEY = "data";

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.web_view_activity);
		webView = (WebView) findViewById(R.id.webView);
		String data = getIntent().getStringExtra(DATA_KEY);
		// The content is loaded as text/html in UTF-8 with a fixed base URL for relative
		// references and no history URL.
		webView.loadDataWithBaseURL("x-data://base", data, "text/html", "UTF-8", null);
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			// The up arrow simply finishes, returning to whatever screen started this one.
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}

/*
 * Shows tutorial pages from one string resource in a text view; a single button moves the page
 * index forward and, on the last page, closes the screen.
 */
package com.zalribex.android.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalribex.android.R;

/**
 * Shows what the app does, one page after the other; the last button closes it.
 */
public class TutorialActivity extends BaseActivity {

	private String[] pages;
	private int page = 0;
	private TextView tvPage;
	private Button btnNext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);

		// The bar is escaped because split takes a regex, so "A|B|C" gives three pages.
		pages = getString(R.string.tutorial_Pages).split("\\|");
		tvPage = (TextView) findViewById(R.id.textViewTutorial);
		btnNext = (Button) findViewById(R.id.buttonNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (page == pages.length - 1) {
					finish();
				} else {
					page++;
					showPage();
				}
			}
		});
		showPage();
	}

	private void showPage() {
		tvPage.setText(pages[page]);
		// The label reads Done on the last page, the same page on which a click finishes the
		// activity.
		btnNext.setText(page == pages.length - 1 ? R.string.tutorial_Done : R.string.tutorial_Next);
	}
}

/*
 * Hosts a MeetingFragment, built from the launching intent's model extra, inside llMeetingContent.
 */
package com.example.risenstapp.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.example.risenstapp.R;
import com.example.risenstapp.fragment.MeetingFragment;

public class MeetingActivity extends CommonActivitySupport{

	LinearLayout llMeetingContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setUpViewAndData(Bundle savedInstanceState) {
		super.setUpViewAndData(savedInstanceState);
		setContentView(R.layout.activity_meeting);
		llMeetingContent = (LinearLayout)findViewById(R.id.llMeetingContent);
		// Adds the fragment only when the container is empty, so a recreated activity keeps its
		// restored fragment instead of stacking a second one.
		if (getSupportFragmentManager().findFragmentById(R.id.llMeetingContent) == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.llMeetingContent, MeetingFragment.newInstance(getIntent().getStringExtra("model"),true)).commitAllowingStateLoss();
		}
	}
}

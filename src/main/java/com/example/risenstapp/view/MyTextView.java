/*
 * Builds a text label for a header button from a ButtonModel. Caption, visibility, font size and
 * color are applied only when the matching model field is non-empty. An icon is either downloaded
 * on a background thread and attached on the UI thread, or looked up as a local resource;
 * setButtonDrawable then places it by iconDirection. A click routes the button's onClick string
 * through ActionUtil, and on HomePageActivity it first swaps remind icons in configModel's header
 * lists and redraws the header. The drawable field is shared by the constructor, the download
 * thread and setButtonDrawable.
 */
package com.example.risenstapp.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.example.risenstapp.activity.CommonActivitySupport;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.ConfigModel.ViewDesign.Top.ButtonModel;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class MyTextView extends TextView{

	private ActionUtil actionUtil;
	public MyTextView(final Activity context, final ButtonModel button, final ConfigModel configModel) {
		super(context);
		actionUtil = new ActionUtil(context);
		if(button.caption != null && !"".equals(button.caption)) {
			setText(button.caption);
		}

		if(button.visible != null && !"".equals(button.visible)) {
			// Only the exact string "false" hides the label; any other non-empty value shows it.
			if("false".equals(button.visible)) {
				setVisibility(View.GONE);
			}else {
				setVisibility(View.VISIBLE);
			}
		}
		if(button.fontSize != null && !"".equals(button.fontSize)) {
			// fontSize must be an integer string: "16" gives 16sp, while "16.5" makes parseInt
			// throw NumberFormatException.
			setTextSize(Integer.parseInt(button.fontSize));
		}
		if(button.fontColor != null && !"".equals(button.fontColor)) {
			// Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
			// IllegalArgumentException on anything it cannot parse.
			setTextColor(Color.parseColor(button.fontColor));
		}
		if(button.iconType != null && !"".equals(button.iconType) && button.iconUrl != null && !"".equals(button.iconUrl)) {
			drawable = null;
			// iconType "1" treats iconUrl as a remote URL; any other value treats it as a resource
			// name resolved by CommonActivitySupport.getResourceId.
			if("1".equals(button.iconType)) {
				// The download runs off the main thread because Android rejects network access on
				// the UI thread.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							URL url = new URL(button.iconUrl);
							InputStream in = (InputStream) url.getContent();
							drawable = Drawable.createFromStream(in, "src");
							in.close();
							// Views may only be changed on the UI thread, so the loaded drawable
							// is posted back through the activity.
							context.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									setButtonDrawable(button, drawable);
								}
							});
						} catch (MalformedURLException e) {
							// On a bad URL or a read failure the stack trace is printed and no
							// icon is set.
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}else {
				drawable = getResources().getDrawable(CommonActivitySupport.getResourceId(button.iconUrl));
				setButtonDrawable(button, drawable);
			}
		}
		if(button.onClick != null) {
			setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clicking the button whose icon is icon_remind2.png switches every left and
					// right header button with that icon to icon_remind.png in the shared
					// configModel, then rebuilds the header; any exception is printed, so the
					// click action below still runs.
					if("icon_remind2.png".equals(button.iconUrl)) {
						try {
							if(context instanceof HomePageActivity) {
								List<ButtonModel> leftButtons = configModel.viewDesign.top.leftContent.LeftButtons;
								List<ButtonModel> rightButtons = configModel.viewDesign.top.rightContent.RightButtons;
								for (ButtonModel buttonModel : leftButtons) {
									if("icon_remind2.png".equals(buttonModel.iconUrl)) {
										buttonModel.iconUrl = "icon_remind.png";
									}
								}
								for (ButtonModel buttonModel : rightButtons) {
									if("icon_remind2.png".equals(buttonModel.iconUrl)) {
										buttonModel.iconUrl = "icon_remind.png";
									}
								}
								HomePageActivity.setHeadbar(configModel, context);
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
					// onClick strings containing "GPS" or "setConfigInfo" go to getConfigInfo with
					// an empty second argument; all others go to setOnclick.
					if(button.onClick.contains("GPS") || button.onClick.contains("setConfigInfo")) {
						actionUtil.getConfigInfo(button.onClick, "");
					}else {
						actionUtil.setOnclick(button.onClick);
					}
				}
			});
		}
	}

	
	/**
	 * 加载drawable
	 * @param button
	 * @param drawable
	 */
	private void setButtonDrawable(ButtonModel button, Drawable drawable) {
		// setCompoundDrawables draws nothing without bounds, so a 70x70 pixel box is set first.
		if(drawable != null) {
			drawable.setBounds(0, 0, 70, 70);
		}
		if(drawable != null && "Top".equals(button.iconDirection)) {
			setCompoundDrawables(null, drawable, null, null);
		}else if(drawable != null && "Left".equals(button.iconDirection)){
			setCompoundDrawables(drawable, null, null, null);
			// The badge is drawn only when both StringUtil checks on hintCount pass. It replaces
			// the caption with hintCount in red on white, pulls the text 20px toward the icon and
			// aligns it to the top.
			if(!StringUtil.isEmpty(StringUtil.getConfigKey(button.hintCount))) {
				if(!StringUtil.hasConfigKey(button.hintCount)) {
					setCompoundDrawablePadding(-20);
					SpannableStringBuilder style = new SpannableStringBuilder();  
					style.append(button.hintCount);  
					style.setSpan(new BackgroundColorSpan(Color.WHITE),0,button.hintCount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
					setText(style);
					setTextColor(Color.RED);
					setGravity(Gravity.TOP);
				}
			}
		}else if(drawable != null && "Bottom".equals(button.iconDirection)){
			setCompoundDrawables(null, null, null, drawable);
		}else if(drawable != null && "Right".equals(button.iconDirection)){
			// A right-side icon is resized to 50x30, overriding the 70x70 bounds.
			drawable.setBounds(0, 0, 50, 30);
			setCompoundDrawables(null, null, drawable, null);
		}else {
			// A missing or unknown direction puts the icon on the right; a null drawable here
			// clears every compound drawable.
			setCompoundDrawables(null, null, drawable, null);
		}
	}
	
	/**
	 * Assigned both in the constructor and from the download thread before it is handed to
	 * setButtonDrawable.
	 */
	private Drawable drawable = null;
	
}

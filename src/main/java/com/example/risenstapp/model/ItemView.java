/*
 * Pairs one ImageView and one TextView so both are kept together.
 */
package com.example.risenstapp.model;

import android.widget.ImageView;
import android.widget.TextView;

public class ItemView {
	public ImageView icon;
	public TextView tvTitle;
}

/*
 * Builds a header bar with a back text on the left, a title text and a right text, all inside a
 * layout inflated once at construction. Plain setters change their text, colours, visibility and
 * compound drawables. setTopInfo applies a ConfigModel top section and starts asynchronous image
 * loads for the back icon, the two title side icons and the background. Each setTopInfo call
 * resets titleIconCount and both title drawables, and bumps titleLoadGen so that callbacks from
 * earlier calls are dropped. When both title icons are expected, each completed load posts to
 * HeadBarHandler, which installs the icons only once both are present.
 */
package com.example.risenstapp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.CommonActivitySupport;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;

public class HeadBar extends RelativeLayout {

	/**
	 * Set by addHeadView; used to load drawable resources in setLeftText and setRightIcon.
	 */
	Context context;
	private IndexDictionaries dictionaries;
	private WindowsManagerUtil windowsManagerUtil;

	private Drawable backDrawable;
	private Drawable titleLeftDrawable;
	private Drawable titleRightDrawable;
	/**
	 * Created during field initialisation in the constructor, so its messages are handled on the
	 * thread that built the view.
	 */
	private HeadBarHandler mHeadBarHandler = new HeadBarHandler(this);
	/**
	 * 0 means no title icons, 1 means exactly one of titleLeftIcon2 or titleRightIcon2, and 2
	 * means both. It is set in setTopInfo and read by the load callbacks and HeadBarHandler to
	 * choose how icons are placed.
	 */
	private int titleIconCount = 0;
	/** Counts setTopInfo calls; title icon callbacks from an earlier call are ignored. */
	private int titleLoadGen = 0;

	private TextView tvBack;
	private TextView tvTitle;
	/**
	 * Right-side button; it is a TextView so it can show a caption, a right compound drawable and
	 * a background.
	 */
	private TextView ivRight;

	View rootView;

	public HeadBar(Context context) {
		super(context);
		addHeadView(context);
	}

	public HeadBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// addHeadView must run before tvTitle.setText, because tvTitle stays null until initView
		// has looked it up in the inflated layout.
		TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.HeadBar);
		String title = t.getString(R.styleable.HeadBar_textTitle);
		addHeadView(context);
		tvTitle.setText(title);
		t.recycle();// 使用完以后调用recycle()方法
	}

	public HeadBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Unlike the two-argument constructor, this one does not read a textTitle attribute from
		// attrs.
		addHeadView(context);
	}

	/**
	 * Every constructor calls this, so context, dictionaries and windowsManagerUtil are ready
	 * before any setter runs. Inflating with a null parent means the layout's root params are not
	 * applied, and addView then gives rootView default params.
	 */
	private void addHeadView(Context context2) {
		this.context = context2;
		dictionaries = new IndexDictionaries();
		rootView = LayoutInflater.from(context2)
				.inflate(R.layout.view_headbar, null);
		windowsManagerUtil = new WindowsManagerUtil(context2);
		initView();
		addView(rootView);
	}

	private void initView() {
		tvBack = (TextView) rootView.findViewById(R.id.tvBack);
		tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
		ivRight = (TextView) rootView.findViewById(R.id.ivRight);
	}

	/**
	 * INVISIBLE is used instead of GONE, so the hidden view keeps its layout space.
	 */
	public void setBackIsHide(boolean ishide) {
		if (ishide) {
			tvBack.setVisibility(View.INVISIBLE);
		} else {
			tvBack.setVisibility(View.VISIBLE);
		}
	}

	public void setRightIsHide(boolean ishide) {
		if (ishide) {
			ivRight.setVisibility(View.INVISIBLE);
		} else {
			ivRight.setVisibility(View.VISIBLE);
		}
	}

	public void setRightBackground(int resid) {
		ivRight.setBackgroundResource(resid);
	}

	public void setRightTextColor(int i) {
		ivRight.setTextColor(i);
	}

	public void setLeftTextColor(int i) {
		tvBack.setTextColor(i);
	}

	public void setTitleTextColor(int i) {
		tvTitle.setTextColor(i);
	}

	public void setTitle(String text) {
		tvTitle.setText(text);
	}

	public void setLeftText(String text) {
		tvBack.setText(text);
	}

	// 动态调整左边按钮
	public void setLeftText(String text, int resid) {

		// Captions longer than two characters get wrap-content width and a 10dp left margin. For
		// example, "返回" (length 2) keeps its XML params and "Back" (length 4) gets new ones.
		// Replaced params are not restored when a later caption is shorter.
		if (text != null && text.length() > 2) {
			LayoutParams backParams = new LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			int left = windowsManagerUtil.dip2px(10);
			backParams.setMargins(left, 0, 0, 0);
			tvBack.setLayoutParams(backParams);
		}

		tvBack.setText(text);
		// A resid of 0 means no icon, and it clears every compound drawable on the back view.
		if (resid == 0) {
			tvBack.setCompoundDrawables(null, null, null, null);
		} else {
			Drawable drawable = context.getResources().getDrawable(resid);
			// With no caption the icon keeps its own minimum size. Beside text it is forced to
			// 45×50 raw pixels, not dp.
			if (TextUtils.isEmpty(text)) {
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
			} else {
				drawable.setBounds(0, 0, 45, 50);
			}
			tvBack.setCompoundDrawables(drawable, null, null, null);
		}

	}

	public void setLeftDrawableNULL() {
		tvBack.setCompoundDrawables(null, null, null, null);
	}

	public void setRightIcon(int resid) {
		Drawable drawable = context.getResources().getDrawable(resid);
		// 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		// Compound drawables are drawn only inside their bounds, which is why the bounds are set
		// above before the icon is placed on the right side.
		ivRight.setCompoundDrawables(null, null, drawable, null);
	}

	@SuppressLint("NewApi")
	public void setTvRightText(String text) {
		ivRight.setText(text);
		// Setting right text also clears the background, so a background from setRightBackground
		// is removed. Call setRightBackground afterwards to keep one.
		ivRight.setBackground(null);
	}

	public String getTitle() {
		return tvTitle.getText().toString();
	}

	/**
	 * Overload that takes a colour int rather than a Drawable; it colours rootView, not this
	 * layout.
	 */
	public void setBackground(int colour) {
		rootView.setBackgroundColor(colour);
	}

	@Override
	public void setBackgroundResource(@DrawableRes int resid) {
		rootView.setBackgroundResource(resid);
	}

	public void setTitleDrawableNULL() {
		tvTitle.setCompoundDrawables(null, null, null, null);

	}

	public void setTopInfo(ConfigModel.ViewDesign.Top top) {
		if (top == null)
			return;
		// Empty colour strings are skipped; a non-empty but malformed one makes Color.parseColor
		// throw IllegalArgumentException.
		if (top.fontColor != null && !"".equals(top.fontColor)) {
			setTitleTextColor(Color.parseColor(top.fontColor));
		}
		if (top.backgroundCcolor != null && !"".equals(top.backgroundCcolor)) {
			rootView.setBackgroundColor(Color.parseColor(top.backgroundCcolor));
		}
		if (top.title != null && !"".equals(top.title)) {
			tvTitle.setVisibility(View.VISIBLE);
			setTitle(top.title);
		} else {
			tvTitle.setVisibility(View.GONE);
		}

		if (top.leftButton != null) {
			setBackIsHide(false);
			// When backgroundCcolor is non-null, even if empty, the left button always gets an
			// icon: the dictionary entry for iconUrl, or the default white back mipmap. Otherwise
			// it changes only when the caption is non-null, and with no iconUrl only the text is
			// set, so an earlier icon stays.
			if (top.backgroundCcolor != null) {
				if (!TextUtils.isEmpty(top.leftButton.iconUrl)) {
					setLeftText(
							top.leftButton.caption,
							dictionaries.getMapV(String
									.valueOf(top.leftButton.iconUrl)));
				} else {

					setLeftText(top.leftButton.caption,
							R.mipmap.bg_white_back);

				}

			} else {
				if (top.leftButton.caption != null) {
					if (!TextUtils.isEmpty(top.leftButton.iconUrl)) {
						setLeftText(
								top.leftButton.caption,
								dictionaries.getMapV(String
										.valueOf(top.leftButton.iconUrl)));
					} else {
						setLeftText(top.leftButton.caption);
					}
				}

			}
			if (!TextUtils.isEmpty(top.leftButton.fontColor)) {
				setLeftTextColor(Color.parseColor(top.leftButton.fontColor));
			}

		} else {
			setBackIsHide(true);
		}
		if (top.rightButton != null) {
			setTvRightText(StringUtil.getString(top.rightButton.caption));

			if (!TextUtils.isEmpty(top.rightButton.iconUrl)) {
				setRightIcon(dictionaries.getMapV(String
						.valueOf(top.rightButton.iconUrl)));
			}
			if (!TextUtils.isEmpty(top.rightButton.fontColor)) {
				setRightTextColor(Color.parseColor(top.rightButton.fontColor));
			}
			// Hidden only if the caption is non-null and maps to "", and iconUrl is exactly "".
			// For example, caption "" with iconUrl null leaves the button visible with no text.
			if (top.rightButton.caption!=null&&"".equals(StringUtil.getString(top.rightButton.caption) )
					&& "".equals(top.rightButton.iconUrl)) {
				setRightIsHide(true);
			} else {
				setRightIsHide(false);
			}

		} else {
			setRightIsHide(true);
		}

		// A NonViewAware target with a 170×170 size lets the loader decode without a real view. On
		// completion the back view shows the image at 31×25dp and loses its text. This load is not
		// checked against titleLoadGen.
		if (!StringUtil.isEmpty(top.titleLeftIcon)) {
			ImageSize imageSize = new ImageSize(170, 170);
			NonViewAware imageAware = new NonViewAware(imageSize,
					ViewScaleType.CROP);
			ImageLoader.getInstance().displayImage(top.titleLeftIcon,
					imageAware, MyApplication.options,

					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							backDrawable = new BitmapDrawable(loadedImage);
							backDrawable.setBounds(0, 0,
									windowsManagerUtil.dip2px(31),
									windowsManagerUtil.dip2px(25));
							tvBack.setCompoundDrawables(backDrawable, null, null,
									null);
							tvBack.setText("");
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
		}
		// Reset before new loads start, so the count and drawables describe only this call's
		// icons.
		titleIconCount = 0;
		final int loadGen = ++titleLoadGen;
		titleRightDrawable = null;
		titleLeftDrawable = null;
		// If both URLs are empty, the title's compound drawables are cleared here, since no load
		// will replace them.
		if ((!StringUtil.isEmpty(top.titleLeftIcon2))
				&& (!StringUtil.isEmpty(top.titleRightIcon2))) {// 左右
																// 图片都存在
			titleIconCount = 2;
		} else if (StringUtil.isEmpty(top.titleLeftIcon2)
				&& StringUtil.isEmpty(top.titleRightIcon2)) {
			tvTitle.setCompoundDrawables(null, null, null, null);
		} else {
			titleIconCount = 1;
		}
		// 标题左边图片
		if (!StringUtil.isEmpty(top.titleLeftIcon2)) {
			ImageSize imageSize = new ImageSize(170, 170);
			NonViewAware imageAware = new NonViewAware(imageSize,
					ViewScaleType.CROP);
			ImageLoader.getInstance().displayImage(top.titleLeftIcon2,
					imageAware, MyApplication.options,

					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// A newer setTopInfo has started, so this bitmap belongs to stale
							// config and is dropped.
							if (loadGen != titleLoadGen)
								return;
							titleLeftDrawable = new BitmapDrawable(loadedImage);
							// With two icons expected, placing is left to the handler, which waits
							// until the right one has also arrived.
							if (titleIconCount == 2) {
								mHeadBarHandler.sendEmptyMessage(0);
							} else if (titleIconCount == 1) {
								// A lone left icon is drawn at 16×16dp, with 5dp between it and
								// the title text.
								titleLeftDrawable
										.setBounds(
												0,
												0,
												windowsManagerUtil.dip2px(16),
												windowsManagerUtil.dip2px(16));
								tvTitle.setCompoundDrawablePadding(windowsManagerUtil
										.dip2px(5));
								tvTitle.setCompoundDrawables(titleLeftDrawable,
										null, null, null);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
		}
		// 标题右边图片
		if (!TextUtils.isEmpty(top.titleRightIcon2)) {
			ImageSize imageSize = new ImageSize(170, 170);
			NonViewAware imageAware = new NonViewAware(imageSize,
					ViewScaleType.CROP);
			ImageLoader.getInstance().displayImage(top.titleRightIcon2,
					imageAware, MyApplication.options,

					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							if (loadGen != titleLoadGen)
								return;
							titleRightDrawable = new BitmapDrawable(null,
									loadedImage);
							if (titleIconCount == 2) {
								mHeadBarHandler.sendEmptyMessage(0);
							} else if (titleIconCount == 1) {
								// A lone right icon uses fixed 93×76 raw pixels, not dp.
								titleRightDrawable.setBounds(0, 0, 93, 76);
								tvTitle.setCompoundDrawables(null,
										null, titleRightDrawable, null);
							}

						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
		}
		// 背景
		if ("0".equals(top.shadingIiconType)) {
			// With shadingIiconType "0", shadingIconUrl is an image address loaded asynchronously
			// into rootView's background.
			if (top.shadingIconUrl != null) {
				ImageLoader.getInstance().loadImage(top.shadingIconUrl,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								rootView.setBackground(new BitmapDrawable(
										loadedImage));
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});
			}
		} else {
			// Any other type treats shadingIconUrl as a resource name resolved by
			// CommonActivitySupport.getResourceId.
			if (top.shadingIconUrl != null) {
				Resources resources = getResources();
				int resourceId = CommonActivitySupport
						.getResourceId(top.shadingIconUrl);
				Drawable drawable = resources.getDrawable(resourceId);
				rootView.setBackground(drawable);
			}
		}

	}

	/**
	 * Static and holding only a WeakReference, so queued messages do not keep the HeadBar alive
	 * once it is otherwise unreachable.
	 */
	static class HeadBarHandler extends Handler {
		WeakReference<HeadBar> mWeakReference;

		public HeadBarHandler(HeadBar headBar) {
			mWeakReference = new WeakReference<HeadBar>(headBar);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			HeadBar headBar = mWeakReference.get();
			// titleIconCount is checked again because a later setTopInfo may have changed the mode
			// while the message was queued.
			if (headBar != null && headBar.titleIconCount == 2) {
				// Each title icon load posts one message. The first finds the other drawable still
				// null and does nothing; the second finds both and installs them at their minimum
				// sizes.
				if (headBar.titleLeftDrawable != null
						&& headBar.titleRightDrawable != null) {
					headBar.titleLeftDrawable
							.setBounds(
									0,
									0,
									headBar.titleLeftDrawable
											.getMinimumWidth(),
									headBar.titleLeftDrawable
											.getMinimumHeight());
					headBar.titleRightDrawable
							.setBounds(
									0,
									0,
									headBar.titleRightDrawable
											.getMinimumWidth(),
									headBar.titleRightDrawable
											.getMinimumHeight());
					headBar.tvTitle.setCompoundDrawables(headBar.titleLeftDrawable,
							null, headBar.titleRightDrawable, null);
				}
			}
		}

	};

	/**
	 * The back and right views share one listener, which must tell them apart by the clicked view.
	 */
	public void setHeadBarOnclick(OnClickListener mClickListener) {
		tvBack.setOnClickListener(mClickListener);
		ivRight.setOnClickListener(mClickListener);
	}

	/**
	 * Loads the image into the given HeadBar's own background, not into rootView, which is drawn
	 * over it.
	 */
	public void setBackground(final HeadBar view1, String shadingIconUrl) {
		ImageLoader.getInstance().loadImage(shadingIconUrl,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						view1.setBackground(new BitmapDrawable(loadedImage));
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
	}

	/**
	 * Returns the title TextView typed as View, for callers that need the view itself.
	 */
	public View getTitleView() {
		return tvTitle;

	}

}

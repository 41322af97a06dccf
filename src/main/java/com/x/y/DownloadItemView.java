/*
 * Builds one download list row entirely in code. On the left is an icon with a top-right badge and
 * an optional top-left check mark. The middle column holds a title with a size, five stars with a
 * time text, and a url. On the right is an action area behind a one-pixel divider. The constructor
 * builds the whole view tree once, and the protected setters afterwards change only images, texts
 * and visibility, which lets the same row be refilled for another item. The action area switches
 * among default, paused, resumed and finished icon-and-label pairs and receives the click
 * listener.
 */
package com.x.y;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.x.y.util.DrawableLoader;
import com.x.y.util.IconLoader;

import java.util.ArrayList;

public class DownloadItemView extends LinearLayout {
	private ImageView icon;
	private TextView titleView;
	private TextView sizeView;
	private ImageView starView;
	private ImageView badgeView;
	private TextView urlView;
	private LinearLayout ratingLayout;
	private TextView timeView;
	private ImageView checkView;
	private LinearLayout actionLayout;
	private ImageView actionIcon;
	private TextView actionLabel;

	private Context context;
	private int level;
	/**
	 * Loaded once in the constructor and shown until setIcon replaces it.
	 */
	private Drawable defaultIcon;

	/**
	 * The five star ImageViews in left-to-right order. setStars sets them by index.
	 */
	private ArrayList stars;

	public DownloadItemView(Context context) {
		super(context);
		this.context = context;

		setOrientation(HORIZONTAL);

		LinearLayout.LayoutParams params = null;

		// The outer FrameLayout lets checkView overlay the top-left corner of the row content
		// instead of taking a place in the horizontal line.
		FrameLayout frame = new FrameLayout(context);

		addView(frame, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(HORIZONTAL);
		frame.addView(linearLayout, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		checkView = new ImageView(context);
		// Hidden and taking no space until setCheck gets a non-blank name.
		checkView.setVisibility(View.GONE);
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		frameParams.gravity = Gravity.TOP | Gravity.LEFT;
		frame.addView(checkView, frameParams);

		defaultIcon = IconLoader.loadIcon(context, 16);

		FrameLayout iconLayout = new FrameLayout(context);
		// The padding around the icon is 10dp left, 8dp top and bottom, and 7dp right, converted
		// to pixels for the screen density.
		iconLayout.setPadding(DisplayUtils.dp(context, 10),
				DisplayUtils.dp(context, 8), DisplayUtils.dp(context, 7),
				DisplayUtils.dp(context, 8));

		icon = new ImageView(context);
		icon.setImageDrawable(defaultIcon);

		FrameLayout.LayoutParams iconFrameParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		iconFrameParams.gravity = Gravity.CENTER;
		iconLayout.addView(icon, iconFrameParams);

		// badgeFrame stacks badgeView over the padded icon, so the badge sits at the icon's
		// top-right corner, 3dp down.
		FrameLayout badgeFrame = new FrameLayout(context);
		badgeFrame.addView(iconLayout, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		badgeView = new ImageView(context);
		frameParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		frameParams.gravity = Gravity.TOP | Gravity.RIGHT;
		frameParams.topMargin = DisplayUtils.dp(context, 3);
		badgeFrame.addView(badgeView, frameParams);
		// Hidden until setBadge gets a drawable.
		badgeView.setVisibility(View.INVISIBLE);

		params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		linearLayout.addView(badgeFrame, params);

		LinearLayout infoLayout = new LinearLayout(context);
		infoLayout.setPadding(DisplayUtils.dp(context, 6),
				DisplayUtils.dp(context, 7), DisplayUtils.dp(context, 4),
				DisplayUtils.dp(context, 7));
		infoLayout.setOrientation(LinearLayout.VERTICAL);

		// The title sits on the left. sizeView fills the remaining width with right gravity, so
		// the size text ends at the row's right edge of the column.
		LinearLayout titleLayout = new LinearLayout(context);
		titleLayout.setOrientation(HORIZONTAL);
		infoLayout.addView(titleLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		titleView = new TextView(context);
		titleView.setTextColor(0xff1b80b9);
		titleView.setTextSize(16);
		params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titleLayout.addView(titleView, params);

		sizeView = new TextView(context);
		sizeView.setTextColor(0xff959595);
		sizeView.setTextSize(12);
		sizeView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		sizeView.setPadding(DisplayUtils.dp(context, 2), 0,
				DisplayUtils.dp(context, 2), 0);
		params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		titleLayout.addView(sizeView, params);

		LinearLayout starLayout = new LinearLayout(context);
		starLayout.setOrientation(HORIZONTAL);
		starLayout.setGravity(Gravity.CENTER_VERTICAL);

		ratingLayout = new LinearLayout(context);
		ratingLayout.setOrientation(LinearLayout.HORIZONTAL);
		ratingLayout.setGravity(Gravity.CENTER);

		// One drawable object is shared by all five stars.
		Drawable starOpenCache = DrawableLoader.load(
				context, Strings.STAR_DEFAULT_IMAGE, "");

		stars = new ArrayList();

		// Exactly five stars, untagged: rows carry their position as tag. setStars indexes this
		// list.
		for (int i = 0; i < 5; i++) {
			starView = new ImageView(context);
			starView.setImageDrawable(starOpenCache);
			starView.setPadding(0, 0, DisplayUtils.dp(context, 2), 0);
			stars.add(starView);

			ratingLayout.addView(starView);
		}

		params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.rightMargin = DisplayUtils.dp(context, 5);
		starLayout.addView(ratingLayout, params);

		// timeView fills what the stars leave and aligns right on a single line, so the time ends
		// flush with the column's edge.
		timeView = new TextView(context);
		timeView.setTextColor(0xff959595);
		timeView.setTextSize(12);
		timeView.setGravity(Gravity.RIGHT);
		timeView.setSingleLine(true);
		params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		starLayout.addView(timeView, params);

		infoLayout.addView(starLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		urlView = new TextView(this.context);
		urlView.setTextColor(0xff6f746d);
		urlView.setTextSize(14);
		urlView.setSingleLine();
		// A long url is cut to one line with an ellipsis at the end.
		urlView.setEllipsize(TextUtils.TruncateAt.END);
		params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		infoLayout.addView(urlView, params);

		params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the middle column take whatever width the icon and the action area leave.
		params.weight = 1;
		linearLayout.addView(infoLayout, params);

		actionLayout = new LinearLayout(context);
		actionLayout.setOrientation(LinearLayout.VERTICAL);
		actionLayout.setGravity(Gravity.CENTER);
		actionLayout.setBackgroundDrawable(DisplayUtils.createBackground(
				context, 0xffcae0b2));

		LinearLayout dirLayout = new LinearLayout(context);
		dirLayout.setOrientation(LinearLayout.HORIZONTAL);
		dirLayout.setGravity(Gravity.CENTER);

		// A one-pixel-wide vertical divider inset 10dp from top and bottom, placed left of the
		// action area inside dirLayout.
		ImageView line = new ImageView(context);
		line.setBackgroundColor(0xffc6c8c9);
		params = new LinearLayout.LayoutParams(1,
				ViewGroup.LayoutParams.FILL_PARENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.topMargin = DisplayUtils.dp(context, 10);
		params.bottomMargin = DisplayUtils.dp(context, 10);
		dirLayout.addView(line, params);

		params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		dirLayout.addView(actionLayout, params);

		actionIcon = new ImageView(context);
		actionIcon.setImageDrawable(IconLoader.loadIcon(context, 44));
		actionIcon.setEnabled(false);
		params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		params.leftMargin = DisplayUtils.dp(context, 15);
		params.rightMargin = DisplayUtils.dp(context, 15);
		actionLayout.addView(actionIcon, params);

		actionLabel = new TextView(context);
		actionLabel.setText(Strings.ACTION_DEFAULT_LABEL);
		actionLabel.setTextSize(12);
		actionLabel.setTextColor(Color.GRAY);
		params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		params.topMargin = DisplayUtils.dp(context, 2);
		actionLayout.addView(actionLabel, params);

		// dirLayout is as wide as its content and as tall as the row, so the divider and action
		// area span the row's height.
		params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		params.gravity = Gravity.CENTER;
		params.leftMargin = DisplayUtils.dp(context, 5);
		linearLayout.addView(dirLayout, params);
	}

	/**
	 * ThumbnailHandler calls this with a loaded thumbnail. Nothing in this class puts defaultIcon
	 * back afterwards.
	 */
	protected void setIcon(Drawable cache) {
		this.icon.setImageDrawable(cache);
	}

	protected void setTitle(String text) {
		this.titleView.setText(text);
	}

	protected void setUrl(String url) {
		this.urlView.setText(url);
	}

	/**
	 * Stars 0..numStars-1 get the rated image and the others the default one, so a reused row
	 * keeps no stars from a higher rating. numStars above 5 makes get() throw.
	 */
	protected void setStars(int numStars) {
		Drawable starRatedCache = DrawableLoader.load(context,
				Strings.STAR_RATED_IMAGE, "");
		for (int i = 0; i < numStars; i++) {
			((ImageView) stars.get(i)).setImageDrawable(starRatedCache);
		}
		Drawable starDefaultCache = DrawableLoader.load(context,
				Strings.STAR_DEFAULT_IMAGE, "");
		// A negative numStars skips the first loop, and Math.max starts this one at 0, so all five
		// stars show the default image. For example, 3 gives stars 0 to 2 rated and stars 3 and 4
		// default.
		for (int i = Math.max(numStars, 0); i < stars.size(); i++) {
			((ImageView) stars.get(i)).setImageDrawable(starDefaultCache);
		}
	}

	/**
	 * Shows the number directly followed by Strings.TIME_SUFFIX, so 5 becomes "5" plus the suffix.
	 */
	protected void setTimeText(int val) {
		this.timeView.setText(val + Strings.TIME_SUFFIX);
	}

	protected void setSizeText(int size) {
		sizeView.setText(formatSize(size));
	}

	/**
	 * Values up to 1024 show as whole K. Larger ones are divided by 1024 and truncated, not
	 * rounded, to two decimals with an M suffix. Example: 1500 gives 1.4648, then 146.48, then
	 * 146, then "1.46M". 2560 gives "2.5M", 1024 gives "1024K" and 0 gives "0K".
	 */
	private String formatSize(float size) {
		if (size > 1024) {
			return (((int) (size / 1024 * 100)) / 100f) + "M";
		} else {
			return (int) Math.ceil(size) + "K";
		}
	}

	/**
	 * Null hides the badge. Any other drawable shows it.
	 */
	protected void setBadge(Drawable drawable) {
		if (drawable != null) {
			badgeView.setVisibility(View.VISIBLE);
			badgeView.setImageDrawable(drawable);
		} else {
			badgeView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * A null, empty or whitespace-only name hides the check mark. Otherwise the drawable is loaded
	 * with cs passed as both arguments.
	 */
	protected void setCheck(String cs) {
		if (cs != null && !"".equals(cs.trim())) {
			checkView.setVisibility(View.VISIBLE);
			checkView.setImageDrawable(DrawableLoader.load(context, cs,
					cs));
		} else {
			checkView.setVisibility(View.GONE);
		}
	}

	/**
	 * Each show method changes the icon and the label together, so the two always describe the
	 * same state.
	 */
	protected void showPaused() {
		actionIcon.setImageDrawable(IconLoader.loadIcon(context, 46));
		actionLabel.setText(Strings.PAUSED_LABEL);
	}

	protected void showResumed() {
		actionIcon.setImageDrawable(IconLoader.loadIcon(context, 47));
		actionLabel.setText(Strings.RESUMED_LABEL);
	}

	protected void showFinished() {
		actionIcon.setImageDrawable(IconLoader.loadIcon(context, 45));
		actionLabel.setText(Strings.FINISHED_LABEL);
	}

	/**
	 * The listener is on the action container, so a tap anywhere in the action area reaches it.
	 */
	protected void setActionListener(View.OnClickListener listener) {
		actionLayout.setOnClickListener(listener);
	}

	/**
	 * Restores the same icon and label the constructor set.
	 */
	public void resetAction() {
		actionIcon.setImageDrawable(IconLoader.loadIcon(context, 44));
		actionLabel.setText(Strings.ACTION_DEFAULT_LABEL);
	}

	public void setLevel(int level) {
		this.level = level;
	}
}

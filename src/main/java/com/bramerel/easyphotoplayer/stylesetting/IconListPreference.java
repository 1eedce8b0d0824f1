/*
 * Shows a drawable in a preference row's widget slot. The constructor installs the widget layout
 * and loads a default drawable. setIcon swaps the held drawable and calls notifyChanged so the row
 * is rebound, and onBindView then puts the drawable into the ImageView with id myicon.
 */
package com.bramerel.easyphotoplayer.stylesetting;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ixnoza.photoanimationstudio.R;

public class IconListPreference extends Preference {
	private Drawable icon;

	public IconListPreference(Context context, AttributeSet attrs, int defStyle) {
		// defStyle is not passed on; the two-argument super constructor is used.
		super(context, attrs);
		this.setWidgetLayoutResource(R.layout.iconpeference);
		icon = context.getResources().getDrawable(R.drawable.icon);
	}

	public IconListPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		ImageView iconview = (ImageView) view.findViewById(R.id.myicon);
		if (iconview != null && icon != null) {
			iconview.setImageDrawable(icon);
		}
	}

	@Override
	public void setIcon(Drawable icons) {
		// Only a real change triggers a rebind: null to non-null, non-null to null, or a drawable
		// not equal to the held one.
		if ((icons == null && icon != null)
				|| (icons != null && !icons.equals(icon))) {
			this.icon = icons;
			notifyChanged();
		}
	}

	@Override
	public void setIcon(int iconResId) {

		// Passing the default resource id keeps the held drawable and sends no change notice.
		if (R.drawable.icon != iconResId) {
			icon = getContext().getResources().getDrawable(iconResId);
			notifyChanged();
		}
	}

	@Override
	public Drawable getIcon() {
		return icon;
	}
}

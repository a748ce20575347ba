/*
 * Holds the title, subtitle, album-art and option-button views of one result row, found by id from
 * the given row view, and gives the option button a theme-tinted ripple background.
 */
package us.syvitro.marine.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.media.FileUtils;
import app.media.ThemeSettings;

import us.syvitro.marine.R;

public class ResultViewHolder {
	public TextView titleView;
	public TextView subtitleView;
	public ImageView albumArt;
	public ImageButton optionButton;

	public ResultViewHolder(View view) {
		optionButton = (ImageButton) view.findViewById(R.id.optionbutton);
		albumArt = (ImageView) view.findViewById(R.id.albumart);
		titleView = (TextView) view.findViewById(R.id.line_one);
		subtitleView = (TextView) view.findViewById(R.id.line_two);
		// Dark themes get a translucent white ripple and light themes a translucent black one, so
		// the press feedback stands out from the row.
		int rippleColor = ThemeSettings.getInstance().darkTheme ?
				R.color.transparent_white : R.color.transparent_black;
		optionButton.setBackground(FileUtils.createRippleDrawable(0,
				ContextCompat.getColor(view.getContext(), rippleColor)));
	}
}

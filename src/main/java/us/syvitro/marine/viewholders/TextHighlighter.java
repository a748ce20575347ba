package us.syvitro.marine.viewholders;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import app.media.AppSettings;

/**
 * Colours the first word-start occurrence of an uppercase query in the accent colour.
 */
public class TextHighlighter {

	private final int highlightColor;
	private ForegroundColorSpan highlightSpan;

	public TextHighlighter(Context context) {
		this.highlightColor = AppSettings.getInstance(context).getAccentColor();
	}

	/**
	 * Query chars must be uppercase, because only the text side is upper-cased. A match must begin
	 * a letter/digit run. Example: "The Beatles" with "BEA" gives startIndex 4 and span 4..7.
	 */
	public void highlight(TextView view, String text, char[] query) {
		// On invalid input the method returns before setText, so the view keeps its old text.
		if (view == null || TextUtils.isEmpty(text) || query == null || query.length == 0) {
			return;
		}
		int startIndex = -1;

		int textLength;
		int qlen;

		int matchedLength = 0;
		// A query longer than the text can't match; the plain text is set.
		if (!TextUtils.isEmpty(text) && (qlen = query.length) != 0 && qlen <= (textLength = text.length())) {
			for (int i = 0; i < textLength; i++) {
				// skipping preceding non-letter characters
				while (i < textLength && !Character.isLetterOrDigit(text.charAt(i))) {
					i++;
				}

				// check if we have enough space for target query match
				if (i + qlen > textLength) {
					break;
				}

				matchedLength = 0;
				// this time we are checking if all target letters are matched
				while (matchedLength < qlen && Character.toUpperCase(text.charAt(i + matchedLength)) == query[matchedLength]) {
					matchedLength++;
				}

				// no need to keep examination if we found a match
				// that covers all query letters
				if (matchedLength == qlen) {
					startIndex = i;
					break;
					// in other case we are skipping the already examined word
					// and searching for the next one, because no need to find match in
					// partially matched word
				} else {
					// skipping succeeding letters
					while (i < textLength && Character.isLetterOrDigit(text.charAt(i))) {
						i++;
					}
				}
			}
		}

		Spannable highlighted = null;
		if (startIndex != -1) {
			if (highlightSpan == null) {
				highlightSpan = new ForegroundColorSpan(highlightColor);
			}
			highlighted = new SpannableString(text);
			highlighted.setSpan(highlightSpan, startIndex, startIndex + query.length, 0);
		}
		// Without a match the plain text replaces any earlier highlighted text.
		view.setText(highlighted != null ? highlighted : text);
	}
}

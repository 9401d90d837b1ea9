package cn.com.melnovia.compenent;

import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.com.melnovia.utils.StringUtils;

/**
 * EditText whose paste keeps the text within a maximum count (counted by StringUtils.getTextCount,
 * a Chinese character as one, a letter as half): pasted text is cut to what still fits.
 */
public class MyEditText extends EditText {

	/**
	 * A negative value means no limit, and paste then works as usual.
	 */
	private int maxCount = -1;

	public MyEditText(Context context) {
		super(context);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		if (id != android.R.id.paste || maxCount < 0 || cm == null || !cm.hasPrimaryClip()) {
			return super.onTextContextMenuItem(id);
		}
		CharSequence clip = cm.getPrimaryClip().getItemAt(0).coerceToText(getContext());
		// The selection may be reversed or -1 when there is none; start is clamped to 0 and the
		// replaced range is never reversed.
		int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
		int end = Math.max(getSelectionStart(), getSelectionEnd());
		String rest = getText().toString();
		rest = rest.substring(0, start) + rest.substring(Math.max(start, end));
		// Keeps as many pasted characters as the remaining count allows.
		int n = 0;
		// If the kept text alone is already over maxCount, n stays 0: the selection is still
		// removed and nothing is pasted.
		while (n < clip.length()
				&& StringUtils.getTextCount(rest + clip.subSequence(0, n + 1)) <= maxCount) {
			n++;
		}
		getText().replace(start, Math.max(start, end), clip.subSequence(0, n));
		// Returning true keeps the default paste from inserting the whole clip as well.
		return true;
	}
}

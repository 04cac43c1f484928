/*
 * A plain TextView subclass with only the constructor that layout inflation calls, so layouts can
 * name it; it adds no behaviour.
 */
package asia.utopia.musicoff.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView that holds a guide's text in the layouts; a guide button shows or hides it.
 */
public class GuideTextView extends TextView {
	public GuideTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

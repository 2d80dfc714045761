/*
 * A TextView that switches to a typeface loaded from a font file in the app's assets when it is
 * inflated from XML.
 */
package dream.villa.multi.window;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class MainPageTextFont extends AppCompatTextView {


    public MainPageTextFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public MainPageTextFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MainPageTextFont(Context context) {
        super(context);
        init(null);
    }

    /**
     * Only instances with XML attributes get the font; one built in code with a context alone
     * keeps the default typeface.
     */
    private void init(AttributeSet attrs){
        if (attrs!=null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MyMainPageTextView);
            Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(),"Arturo-Light Trial.ttf");
            setTypeface(myTypeface);
            // The TypedArray is recycled after use so the framework can reuse it.
            typedArray.recycle();
        }
    }

}

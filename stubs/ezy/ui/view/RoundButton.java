// Stand-in for the RoundButton widget library (not served by any registry): a plain button. A solid
// colour background from the layout becomes a rounded one (fully rounded ends), and a disabled button
// is drawn half transparent.
package ezy.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class RoundButton extends AppCompatButton {

    public RoundButton(Context context) {
        super(context);
        roundBackground();
    }

    public RoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        roundBackground();
    }

    public RoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        roundBackground();
    }

    private void roundBackground() {
        Drawable background = getBackground();
        if (background instanceof ColorDrawable) {
            GradientDrawable rounded = new GradientDrawable();
            rounded.setColor(((ColorDrawable) background).getColor());
            rounded.setCornerRadius(getResources().getDisplayMetrics().density * 100);
            setBackground(rounded);
        }
        setAlpha(isEnabled() ? 1f : 0.5f);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }
}

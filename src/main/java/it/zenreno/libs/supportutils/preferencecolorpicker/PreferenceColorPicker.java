/*
 * Stores an int color as a preference and shows it as a rounded, bordered swatch in the row's
 * widget frame. Styled attributes read at construction set the dialog title, the initial color,
 * the swatch geometry and the border color. A click builds the picker dialog, shows it, then
 * adjusts its width and button bar. The dialog's callback hands an accepted color to persistColor,
 * which stores it, sets currentColor, redraws and calls the change listener. onBindViewHolder
 * keeps the row view in holderView so updateSwatch can redraw later; before the first bind,
 * updateSwatch draws nothing.
 */
package it.zenreno.libs.supportutils.preferencecolorpicker;

import deviceinfo.BuildInfoUtils;


import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import androidx.appcompat.app.AlertDialog;

import it.zenreno.quickdevicecontrols.R;
import it.zenreno.quickdevicecontrols.Utils;


public class PreferenceColorPicker
        extends Preference
        implements Preference.OnPreferenceClickListener
    {
        /**
         * Pixel sizes set by readAttributes; the drawn bitmap is swatchSize plus twice borderWidth
         * on each side.
         */
        public int cornerRadius;
        public int borderWidth;
        public int borderColor;
        public int swatchSize;
        public String dialogTitle = null;
        /**
         * Row view from the most recent bind; null until onBindViewHolder runs, and while null
         * updateSwatch returns at once.
         */
        public View holderView = null;
        /**
         * Comes from the colorInitial attribute, or black when that attribute is absent, and is
         * handed to the dialog beside currentColor.
         */
        public int initialColor = Color.BLACK;
        /**
         * Last color passed to persistColor; onSetInitialValue also uses it as the fallback for
         * getPersistedInt.
         */
        public int currentColor = Color.BLACK;

        /**
         * Each constructor ends in readAttributes, which also registers this object as its own
         * click listener.
         */
        public PreferenceColorPicker(Context context, AttributeSet attrs) {
            super(context, attrs);
            readAttributes(context, attrs );
        }

        /**
         * defStyle goes in as the default style attribute, with no default style resource.
         */
        public PreferenceColorPicker(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle, 0);
            readAttributes(context, attrs );
        }

        /**
         * With null attrs, obtainStyledAttributes yields no values, so every field takes the
         * fallback that readAttributes gives it.
         */
        public PreferenceColorPicker(Context context) {
            super(context, null);
            readAttributes(context, null );
        }

        /**
         * Parses a "#..." color string, otherwise reads the color from the typed array.
         */
        public static int resolveColor(String colorText, TypedArray retrievalOrigin, int index) {
            // Text starting with '#' goes through Color.parseColor, so "#FF0000" gives opaque red.
            // Any other text or null falls back to getColor at index, and to black if nothing is
            // there. Color.parseColor throws IllegalArgumentException on malformed hex.
            return ((colorText != null && colorText.startsWith("#")) ? Color.parseColor(colorText) : retrievalOrigin.getColor(index, Color.BLACK));
        }

        /**
         * Handles a click on the preference.
         */
        @Override
        public final boolean onPreferenceClick(Preference preference) {

            Context context = getContext();
            // The dialog receives both currentColor and initialColor. Its callback hands the
            // result to persistColor, so an accepted color is stored, drawn
            // and reported in one step.
            AlertDialog colorPickerDialog = new ColorPickerBuilder(
                    context,
                    currentColor,
                    initialColor,
                    dialogTitle,
                    (arg) -> persistColor(arg)
            ).dialog;
            // Everything below, including the layout tweaks, runs only once the dialog exists and
            // has been shown, so its buttons and views are in place.
            if (colorPickerDialog != null) {
                colorPickerDialog.show();

                if (context != null) {

                    // Stretch the dialog to the full width on narrow screens.
                    if (Utils.GetDeviceDPWidth(context) < 600) {
                        // getWindow can be null, so the layout change is applied only when a
                        // window exists.
                        Window dialogWindow = colorPickerDialog.getWindow();
                        if (dialogWindow != null) {
                            dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                    }

                    // Reduce the distance between the button bar items.
                    View positive = null, negative = null, neutral = null;
                    // The button bar is found through the first visible button; buttons counts the
                    // buttons that are present and not GONE.
                    ViewParent parent = null;
                    int buttons = 0;

                    // getButton yields null for a button the dialog lacks, and the null checks
                    // skip it.
                    positive = colorPickerDialog.getButton(Dialog.BUTTON_POSITIVE);
                    if (positive != null && positive.getVisibility() != View.GONE) {
                        parent = positive.getParent();

                        buttons++;
                    }

                    negative = colorPickerDialog.getButton(Dialog.BUTTON_NEGATIVE);
                    if (negative != null && negative.getVisibility() != View.GONE) {

                        if (parent == null) parent = negative.getParent();

                        buttons++;
                    }

                    neutral = colorPickerDialog.getButton(Dialog.BUTTON_NEUTRAL);
                    if (neutral != null && neutral.getVisibility() != View.GONE) {

                        if (parent == null) parent = neutral.getParent();

                        buttons++;
                    }

                    // The bar is tightened only with two or three visible buttons inside a
                    // LinearLayout; a single button or another layout type keeps its default
                    // spacing.
                    if (buttons >= 2 && parent != null && (parent instanceof LinearLayout)) {

                        LinearLayout ll = (LinearLayout) parent;

                        float mDensity = colorPickerDialog.getContext().getResources().getDisplayMetrics().density;
                        // Converts 5dp to pixels with rounding: at density 2.0 this is 10.5
                        // truncated to 10, at 2.75 it is 14.25 truncated to 14.
                        int extraPadding = (int) (5 * mDensity + 0.5f); // 5dp

                        int paddingStart = ll.getPaddingStart();
                        int paddingEnd = ll.getPaddingEnd();

                        // Padding is replaced only when both sides exceed the target, so this step
                        // can shrink the padding but never enlarge it.
                        if (paddingStart > extraPadding && paddingEnd > extraPadding) {
                            ll.setPadding(
                                    extraPadding,
                                    ll.getPaddingTop(),
                                    extraPadding,
                                    ll.getPaddingBottom());
                        }

                        // The layout's spacer view, if the bar has one, is hidden so the buttons
                        // are no longer pushed apart.
                        View spacer = ll.findViewById(R.id.spacer);

                        if (spacer != null) {
                            spacer.setVisibility(View.GONE);
                        }
                    }

                    // Adjust the dialog once its message area has been laid out.
                    View message = colorPickerDialog.findViewById(android.R.id.message);
                    // If findViewById does not locate android.R.id.message, the message area (its
                    // scroll view) is used instead.
                    if (message == null) {
                        message = colorPickerDialog.findViewById(androidx.appcompat.R.id.scrollView);
                    }
                    if (message != null) {
                        // The listener runs on global layout passes of the message view's tree and
                        // is given the view and the dialog.
                        message.getViewTreeObserver().addOnGlobalLayoutListener(
                                new DialogLayoutListener(message, colorPickerDialog));
                    }
                }
            }

            // Returning false reports the click as unhandled, so Preference continues its own
            // click handling after the dialog opens.
            return false;
        }

        /**
         * Read custom attributes.
         */
        public final void readAttributes(Context context, AttributeSet attrs) {

            // Density converts the dp fallbacks: at density 3.0 the border is 3px and the corner
            // radius 30px, with the int cast truncating fractions.
            float density = getContext().getResources().getDisplayMetrics().density;

            // The preference listens to its own clicks; a later setOnPreferenceClickListener call
            // would replace this and the picker would no longer open.
            setOnPreferenceClickListener(this);
            TypedArray a = getContext().obtainStyledAttributes(attrs, it.zenreno.libs.supportutils.R.styleable.PreferenceColorPicker, 0, 0);
            try {

                String dialogTitle_ = a.getString(R.styleable.PreferenceColorPicker_colorDialogTitle);
                // With no colorDialogTitle attribute, the preference's own title is used as the
                // dialog title.
                dialogTitle = (dialogTitle_ != null ? dialogTitle_ : String.valueOf(getTitle()));

                String initialColor_ = a.getString(R.styleable.PreferenceColorPicker_colorInitial);
                if(initialColor_ != null) {
                    initialColor = resolveColor(initialColor_, a, R.styleable.PreferenceColorPicker_colorInitial);
                }
                else
                    initialColor = Color.BLACK;

                borderWidth = a.getDimensionPixelSize(R.styleable.PreferenceColorPicker_swatchBorderWidth, (int) (1 * density));
                cornerRadius = a.getDimensionPixelSize(R.styleable.PreferenceColorPicker_swatchRadius, (int) (10 * density));
                // The fallback swatch size comes from a dimension resource, not a dp constant.
                swatchSize = a.getDimensionPixelSize(R.styleable.PreferenceColorPicker_swatchDimension, context.getResources().getDimensionPixelSize(R.dimen.widgetconfigtoolbar3));

                String borderColor_ = a.getString(R.styleable.PreferenceColorPicker_swatchColorBorder);
                if(borderColor_ != null) {
                    borderColor = resolveColor(borderColor_, a, R.styleable.PreferenceColorPicker_swatchColorBorder);
                }
                else {
                    // Without a swatchColorBorder attribute, the border color comes from
                    // BuildInfoUtils.
                    borderColor = BuildInfoUtils.getDefaultBorderColor(getContext());
                }

            }
            catch(Exception ex) {
            }
            finally {
                // Recycling in finally runs even after a parse error is swallowed by the empty
                // catch, leaving earlier fields set and later ones at their defaults.
                a.recycle();
            }

        }

        /**
         * Stores the chosen color, refreshes the swatch and notifies the change listener.
         */
        public final void persistColor(int color) {

            // Commit a preference value.
            if(isPersistent()) {
                // Writing depends on isPersistent, but currentColor, the swatch and the listener
                // below are updated either way.
                persistInt(color);
            }

            currentColor = color;

            // Redraw happens before the listener is called, so the listener sees the new swatch
            // already drawn.
            updateSwatch();

            // Handle a change in value.
            try {
                // The listener's boolean result is ignored: the color is already stored and drawn,
                // so this listener cannot veto it.
                if (this.getOnPreferenceChangeListener() != null)
                    this.getOnPreferenceChangeListener().onPreferenceChange(
                            this,
                            color);
            } catch(NullPointerException ex) {
            }
        }

        /**
         * Updates the field representing the current color in the preference screen.
         */
        public final void updateSwatch() {
            if(holderView == null)
                return;
            // A fresh ImageView is made on each call and replaces whatever the frame held before.
            ImageView mSwatch = new ImageView(getContext());
            // The widget frame that hosts the color swatch.
            LinearLayout widgetFrameView = (LinearLayout) holderView.findViewById(android.R.id.widget_frame);
            if(widgetFrameView == null) {
                return;
            }
            else {
                widgetFrameView.setVisibility(View.VISIBLE);
                widgetFrameView.setPadding(
                                widgetFrameView.getPaddingLeft(),
                                widgetFrameView.getPaddingTop(),
                                widgetFrameView.getPaddingRight(),
                                widgetFrameView.getPaddingBottom());

                // All existing children are removed first, so repeated redraws keep exactly one
                // swatch in the frame.
                int childCount = widgetFrameView.getChildCount();
                if(childCount > 0) {
                    widgetFrameView.removeViews(0, childCount);
                }
                widgetFrameView.addView(mSwatch);
            }


            widgetFrameView.setMinimumWidth(0);

            int internal_size = swatchSize;
            int fillColor = currentColor;
            int border_width = borderWidth;
            // With swatchSize 48 and borderWidth 2 the bitmap is 52 by 52 pixels.
            int outer_size = internal_size + (border_width * 2);

            Bitmap bitmap = Bitmap.createBitmap(
                    outer_size,
                    outer_size,
                    Bitmap.Config.ARGB_8888
            );

            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT);

            Paint mFillPaint = new Paint();
            Paint mStrokePaint = new Paint();
            // The rectangle is inset by the border width on every side, so for 52px with border 2
            // it spans 2 to 50; the stroke, centred on that edge, stays inside the bitmap.
            final RectF outsideInRectF = new RectF(border_width, border_width, canvas.getWidth() - border_width, canvas.getHeight() - border_width);
            float radius_ = cornerRadius;

            mFillPaint.setAntiAlias(true);
            mFillPaint.setStyle(Paint.Style.FILL);
            mFillPaint.setColor(fillColor);

            int borderColor_ = borderColor;
            mStrokePaint.setAntiAlias(true);
            mStrokePaint.setStyle(Paint.Style.STROKE);
            mStrokePaint.setColor(borderColor_);
            mStrokePaint.setStrokeWidth(border_width);
            // The fill is drawn first and the stroke second, so the border lies over the fill's
            // edge.
            canvas.drawRoundRect(
                    outsideInRectF,
                    radius_,
                    radius_,
                    mFillPaint);
            canvas.drawRoundRect(
                    outsideInRectF,
                    radius_,
                    radius_,
                    mStrokePaint);

            mSwatch.setImageBitmap(bitmap);

        }

        @Override
        public final void onBindViewHolder(PreferenceViewHolder holder) {
            super.onBindViewHolder(holder);
            // Keeping the row view lets persistColor redraw the swatch later without waiting for
            // another bind.
            holderView = holder.itemView;
            updateSwatch();
        }

        @Override
        public final Object onGetDefaultValue(final TypedArray a, int index) {
            // The XML default goes through the same '#' text or color-resource rule as the other
            // color attributes.
            return resolveColor(a.getString(index), a, index);
        }

        @Override
        public final void onSetInitialValue(Object defaultValue) {
            // A null default reads the persisted int, with currentColor as fallback; a non-null
            // default is used as is. Either way persistColor stores it, draws it and notifies the
            // listener.
            int color = defaultValue == null
                    ? getPersistedInt(currentColor) // On load get persisted value
                    : (int) defaultValue;
            persistColor(
                    color);
        }

    }

/*
 * Runs a paged tutorial. onCreate takes a list of TutorialPage items from the launching intent,
 * keeps it in static fields, and fills a ViewPager2 with one SectionFragment per item. It also
 * wires the four navigation buttons and a page-change callback to this activity, then shows the
 * page number and the total. SectionFragment reads the static list by its 1-based section number
 * to get its text, text color and image, so onCreate must fill the list before any fragment view
 * is created. A page image is either a frame animation, started at once and toggled by tapping, or
 * a static image whose weight shrinks on small screens.
 */
package it.zenreno.libs.supportutils.mainactivitytutorial;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.os.BundleCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import it.zenreno.quickdevicecontrols.R;

import java.util.ArrayList;

import app.helpdialog.HelpWebDialog;

import pager.TutorialPageChangeCallback;

import it.zenreno.quickdevicecontrols.Utils;

import tutorial.TutorialNavigationListener;
import tutorial.TutorialPage;

public class TutorialActivity extends AppCompatActivity {

    /**
     * Set in onCreate to the latest created activity, so code holding no reference to it can reach
     * it.
     */
    public static TutorialActivity instance = null;

    /**
     * The static fields sectionTotal and sectionItems are shared with SectionFragment, a static
     * nested class that has no other way to reach the page data.
     */
    public static int sectionTotal;
    public static ArrayList sectionItems;
    /**
     * Holds the animation of the most recently created animated page; each fragment view that
     * shows an animation overwrites it.
     */
    public static AnimationDrawable currentAnimation;

    public ImageView prevButton;
    public ImageView nextButton;
    public Button skipButton;
    public Button finishButton;
    public ViewPager2 viewPager;
    public TutorialPagerAdapter pagerAdapter;
    /**
     * Zero-based index of the shown page; updateSectionLabels displays it plus one.
     */
    public int currentPage = 0;

    /**
     * Each scale starts at 10 and is replaced by the system value, or by 1 if that setting is
     * absent. If reading throws, the 10s remain and the method returns true. Any scale of exactly
     * 0 makes it return false.
     */
    public final boolean areAnimationsEnabled() {
        float duration = 10;
        float transition = 10;
        float fade = 10;
        try {
            duration = Settings.Global.getFloat(getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1);
            transition = Settings.Global.getFloat(getContentResolver(), Settings.Global.TRANSITION_ANIMATION_SCALE, 1);
            fade = Settings.Global.getFloat(getContentResolver(), Settings.Global.WINDOW_ANIMATION_SCALE, 1);
        } catch (Exception e) {
        }


        // Animations are enabled only if no scale is zero
        return (duration != 0 && transition != 0 && fade != 0);
    }

    @SuppressWarnings("unchecked")
	@Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get values passed from Activity that call this one
        Intent parentIntent = getIntent();
        Bundle b = parentIntent.getBundleExtra("extras");       //String key

        Parcelable[] parcelableArray;
        if(b!=null){
            // From Android 14 the class-checked BundleCompat getter is used; older versions use
            // the untyped getter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                //Android 14
                parcelableArray = BundleCompat.getParcelableArray(b,"parcelable",TutorialPage.class);
            }  else {
                parcelableArray = b.getParcelableArray("parcelable");
            }
            if( parcelableArray != null ) {
                ArrayList<TutorialPage> list = new ArrayList<>();
                for(int i = 0; i < parcelableArray.length; i++) {
                    list.add((TutorialPage) parcelableArray[i]);
                }
            }
        }


        // The page list comes from the "arrayList" intent extra and needs no key in the "extras"
        // bundle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Android 14
            sectionItems = parentIntent.getParcelableArrayListExtra("arrayList", TutorialPage.class);
        } else {
            sectionItems = parentIntent.getParcelableArrayListExtra("arrayList");
        }

        // If the extra is missing, sectionItems is null and sectionTotal keeps its earlier value,
        // which is 0 on a first launch.
        if(sectionItems!=null) {
            // Every item has to be a TutorialPage
            for(int k=0;k<sectionItems.size();k++) {
                // The cast throws on an item that is not a TutorialPage, so a wrong list fails
                // here in onCreate instead of later in a fragment.
                TutorialPage par = (TutorialPage) sectionItems.get(k);
            }
            sectionTotal = sectionItems.size();
        }


        View decorView = getWindow().getDecorView();
        //Draw the layout behind the status bar
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        //Change color
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black_trans80));


        // Set before setContentView, so it is already valid when the views and listeners below are
        // created.
        instance = this;

        setContentView(R.layout.firstrun_activity_pager);

        // Create the adapter that will return a fragment for each of the sections
        int n = sectionTotal;

        pagerAdapter = new TutorialPagerAdapter(TutorialActivity.this);
        // Must be set before setAdapter, because ViewPager2 asks getItemCount for the number of
        // pages.
        pagerAdapter.sectionCount = n;//Set fragments from items array size

        prevButton = (ImageView) findViewById(R.id.intro_btn_prev);
        nextButton = (ImageView) findViewById(R.id.intro_btn_next);
        skipButton = (Button) findViewById(R.id.intro_btn_skip);
        finishButton = (Button) findViewById(R.id.intro_btn_finish);
        viewPager = (ViewPager2) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPage);

        final ArgbEvaluator pagerEval = new ArgbEvaluator();
        // The callback receives this activity and an ArgbEvaluator, which interpolates between
        // ARGB colors.
        viewPager.registerOnPageChangeCallback(new TutorialPageChangeCallback(this,pagerEval));


        // Each button gets a listener with this activity and its own code: 0 for previous, 1 for
        // next, 2 for skip and 3 for finish.
        prevButton.setOnClickListener(new TutorialNavigationListener(this,0));

        nextButton.setOnClickListener(new TutorialNavigationListener(this,1));

        skipButton.setOnClickListener(new TutorialNavigationListener(this,2));

        finishButton.setOnClickListener(new TutorialNavigationListener(this,3));

        // Runs once for the first page; afterwards it must be called with the new index whenever
        // the page changes.
        updateSectionLabels(currentPage);
    }

    /**
     * Returns early if either label is missing from the layout.
     */
    public final void updateSectionLabels(int index) {
        TextView topView = ((TextView) findViewById(R.id.section_label_bottomline_left));
        TextView totalView = ((TextView) findViewById(R.id.section_label_bottomline_right));
        if (topView == null || totalView == null) {
            return;
        }
        // Both labels are widened to fit three digits, so their width stays the same as the
        // numbers change. They are only ever widened, never narrowed. In onCreate the views are
        // not laid out yet, so getWidth is 0 and the width comes from the measured text.
        String baseText = "888";
        float textWidth = topView.getPaint().measureText(baseText);
        if (textWidth > topView.getWidth()) {
            topView.setWidth((int) textWidth);
        }
        float textWidth2 = totalView.getPaint().measureText(baseText);
        if (textWidth2 > totalView.getWidth()) {
            totalView.setWidth((int) textWidth2);
        }
        topView.setText(String.valueOf(index + 1));
        totalView.setText(String.valueOf(sectionTotal));
    }

    /**
     * Builds the view of one tutorial page from the static sectionItems, using the 1-based section
     * number the adapter puts in its arguments.
     */
    public static class SectionFragment extends Fragment {

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Create the root view
            View rootView = inflater.inflate(R.layout.firstrun_fragment_pager, container, false);

            // Set text
            int sectionNumber = 0;
            // Without arguments the section number stays 0.
            if (getArguments() != null) {
                sectionNumber = getArguments().getInt("section_number");
            }
            final TextView dummyTextView = (TextView) rootView.findViewById(R.id.section_maintext);
            Context context = getContext();
            // The text is a string resource id from the page. It goes through
            // HelpWebDialog.processTemplate and is then parsed as HTML.
            if (dummyTextView != null && sectionNumber <= sectionTotal && context != null && sectionItems != null) {
                dummyTextView.setText(Html.fromHtml(HelpWebDialog.processTemplate(context,
                        getString(((TutorialPage) sectionItems.get(sectionNumber - 1)).text), new Object[][]{null})));
                dummyTextView
                        .setTextColor(ContextCompat.getColor(context, ((TutorialPage) sectionItems.get(sectionNumber - 1)).textColor));
            }
            TextView sectionSummary = (TextView) rootView.findViewById(R.id.section_label);
            if (sectionSummary != null) {
                // The section label is formatted with the 1-based section number.
                sectionSummary.setText(getString(R.string.section_format, sectionNumber));
            }
            // Set image
            ImageView imageView = (ImageView) rootView.findViewById(R.id.section_img);
            if (imageView != null && sectionNumber <= sectionTotal) {
                //Language
                String language = getString(R.string.firstrun_language_values);
                int resId = -1;
                if (sectionItems != null) {
                    if(language.equalsIgnoreCase("IT")){
                        resId = ((TutorialPage) sectionItems.get(sectionNumber - 1)).imageItalian;
                    }else{
                        resId = ((TutorialPage) sectionItems.get(sectionNumber - 1)).image;
                    }
                }
                // A negative id hides the image, including the -1 kept when sectionItems is null.
                if (resId < 0) {
                    imageView.setVisibility(View.GONE);
                } else {
                    // Image type 1 sets the resource as an AnimationDrawable background, which the
                    // cast below and ToggleAnimationClickListener both need. Any other type sets
                    // it as a plain image.
                    if (sectionItems != null && ((TutorialPage) sectionItems.get(sectionNumber - 1)).imageType == 1) {
                        imageView.setBackgroundResource(resId);
                        currentAnimation = ((AnimationDrawable) imageView.getBackground());

                        // The drawable is kept in a static, the most recently created page
                        // wins; the click listener toggles the background of the clicked image.
                        currentAnimation.start();
                        // Set up click listener
                        imageView.setOnClickListener(new ToggleAnimationClickListener());
                    } else {
                        if (context != null) {
                            DisplayMetrics metrics = new DisplayMetrics();
                            int dpHeight = 0;
                            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                            if (wm != null) {
                                Display display = wm.getDefaultDisplay();
                                display.getMetrics(metrics);
                                int heightPixels = metrics.heightPixels;
                                int dpi = metrics.densityDpi;
                                // Screen height in dp, found as pixels divided by dpi times 160.
                                // For example, 800 px at 240 dpi gives 533 dp. The value stays 0
                                // if no WindowManager is available.
                                dpHeight = (int) (heightPixels / (float) dpi * 160);
                            }


                            int dpWidth = Utils.GetDeviceDPWidth(context);

                            // Below 430 dp of height, the weight is 0.3 when the width is under
                            // 500 dp, 0.6 under 750 dp, and 1.0 otherwise. Below 540 dp of height
                            // it is 0.5. So the 533 dp example gives 0.5, and 640 dp keeps 1.0.
                            float weight = 1.0f;
                            if (dpHeight < 430) {
                                if (dpWidth < 500) {
                                    weight = 0.3f;
                                } else if (dpWidth < 750) {
                                    weight = 0.6f;
                                }
                            } else if (dpHeight < 540) {
                                weight = 0.5f;
                            }

                            // Scale the image by weight on small screens
                            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    0,
                                    weight
                            );
                            imageView.setLayoutParams(param);
                        }
                        // The static image is set whether or not the layout params were changed
                        // above.
                        imageView.setImageResource(resId);
                    }
                }
            }
            return rootView;
        }
    }
}

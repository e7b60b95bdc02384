/*
 * Shows a swipeable gallery of the image addresses passed in the "photo" string-list extra. Each
 * address is loaded by Picasso into its own full-size ImageView, and each view is added as a child
 * of the ViewFlipper. Touches on the flipper are passed to a GestureDetector, whose
 * SwipeGestureDetector turns horizontal flings into next or previous flips with slide animations.
 * The action bar's up arrow closes the screen.
 */
package com.mirorel.mirorel;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.squareup.picasso.Picasso;

public class photoViewer extends AppCompatActivity {
    /**
     * Built when the activity object is created, before onCreate runs, so it is ready as soon as
     * the touch listener starts passing events to it.
     */
    private final GestureDetector detector = new GestureDetector(new SwipeGestureDetector());
    private ViewFlipper viewFlipper;
    /**
     * Both limits are compared with MotionEvent x positions in pixels and with fling velocity in
     * pixels per second; a swipe must pass both to count.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private Context mContext;
    private Animation.AnimationListener mAnimationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        mContext = this;

        if (getIntent().hasExtra("photo")) {
            // With no "photo" extra, or an empty list, the flipper gets no children and swipes
            // have nothing to show; the list is read from the intent again on each pass and for
            // each load.
            for (int i = 0; i < getIntent().getStringArrayListExtra("photo").size(); i++) {
                ImageView image = new ImageView(this);
                image.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                // The camera drawable is used both while loading and on failure, so a broken
                // address still fills its slot.
                Picasso.with(this)
                        .load(getIntent().getStringArrayListExtra("photo").get(i))
                        .placeholder(R.drawable.camera)
                        .error(R.drawable.camera)
                        .into(image);
                // add the view to the ViewFlipper
                viewFlipper.addView(image);
            }
        }


        // All three callbacks are empty; the listener is only attached to each new in-animation
        // during a flip.
        mAnimationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };


        viewFlipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                detector.onTouchEvent(event);
                // Returning true consumes the down event, so the later move and up events of the
                // same gesture keep reaching this listener and the detector can see a complete
                // fling.
                return true;
            }
        });




    }


    class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // A leftward fling goes forward: for example, a start x of 400 and an end x of 250
                // differ by 150, which is over 120, and a velocityX of -900 has an absolute value
                // over 200, so showNext runs.
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                    // left animation / next screen
                    viewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fragment_slide_left_enter));
                    viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fragment_slide_left_exit));
                    // getInAnimation returns the animation loaded just above, so the listener is
                    // attached to the current flip's animation.
                    viewFlipper.getInAnimation().setAnimationListener(mAnimationListener);
                    viewFlipper.showNext();
                    return true;
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                    // right animation / previous screen
                    viewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fragment_slide_right_enter));
                    viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fragment_slide_right_exit));
                    viewFlipper.getInAnimation().setAnimationListener(mAnimationListener);
                    // A rightward fling goes back: for example, x moving from 100 to 300 gives
                    // 200, which is over 120.
                    viewFlipper.showPrevious();
                    return true;
                }
            } catch (Exception e) {
                // An exception is printed and the method falls through to return false, so the
                // fling counts as unhandled.
                e.printStackTrace();
            }
            return false;
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow ends this activity, which returns the user to the screen below it.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }
}

/*
 * Shows a site's alarm protection level as one large button and offers the other two levels as
 * smaller buttons. onCreate reads the site id, fetches the current level with getSiteSecurity and
 * fills the label color table. Both the fetch result and onViewCreated call safeInitButtons once
 * the level is known, and it waits for the views when they are not bound yet. A tap reads the
 * level index from the button's tag, shows a progress dialog and calls setSiteSecurity.
 * mProtectionChangeCallback commits the requested level on an "OK" reply and redraws with a flip.
 */
package com.galtalor.homecontrol.fragments;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galtalor.homecontrol.R;
import com.galtalor.homecontrol.api.ApiUtils;
import com.galtalor.homecontrol.api.Constants;
import com.galtalor.homecontrol.api.bean.BaseResponse;
import com.galtalor.homecontrol.authenticator.AccountManager;
import com.galtalor.homecontrol.utils.UtilsMessage;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProtectionFragment extends BaseFragment {

    /**
     * All per-level arrays are indexed by the same level index: 0 disabled, 1 partial, 2 total.
     */
    private static final int[] BUTTON_DRAWABLES = {R.drawable.disable_protection_selector,
            R.drawable.partial_protection_selector,
            R.drawable.totale_protection_selector};
    private static final int[] BUTTON_BIG_DRAWABLES = {R.drawable.ic_protection_desactivee_big,
            R.drawable.ic_protection_partielle_big,
            R.drawable.ic_protection_totale_big};
    private static final int[] BUTTON_LABELS = {R.string.disarmed_protection,
            R.string.partial_protection,
            R.string.totale_protection};
    /**
     * Static, so all instances share it; each onCreate refills it from resources.
     */
    private static int[] LABEL_TEXT_COLORS;
    private ProgressDialog mProgressDialog;
    private String mSiteId;
    /**
     * Slot 0 shows the current level and slots 1 and 2 the alternatives; slot 0 stays null until
     * onCreateView runs.
     */
    private ImageButton[] mButtons = new ImageButton[3];
    private TextView[] mLabels = new TextView[3];
    /**
     * -1 means the server has not reported a level yet.
     */
    private int mCurrIdxProtection = -1;
    /**
     * The level of the pending change; it becomes mCurrIdxProtection once the server accepts it.
     */
    private int mRequestedIdxProtection;

    /**
     * One callback serves every change request; only one request is sent at a time because of the
     * dialog check in changeProtection.
     */
    Callback<BaseResponse> mProtectionChangeCallback = new Callback<BaseResponse>() {
        @Override
        public void success(BaseResponse responseBody, Response response) {
            mProgressDialog.dismiss();
            // Success needs both isOk and a payload "request" value of exactly "OK".
            if (responseBody.isOk() && responseBody.getPayload().get("request").getAsString().equals("OK")) {
                mCurrIdxProtection = mRequestedIdxProtection;
                // Skipped when detached; a view built later draws the new level.
                if (getActivity() != null) {
                    safeInitButtons(true);
                }
            } else {
                // failure ignores its argument, so null is passed. mCurrIdxProtection keeps the
                // level the server still has.
                failure(null);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            mProgressDialog.dismiss();
            UtilsMessage.showError(getActivity(), R.string.protection_error_whileChange);
        }
    };

    public ProtectionFragment() {
    }

    public static ProtectionFragment newInstance(String siteId) {
        ProtectionFragment fragment = new ProtectionFragment();

        Bundle args = new Bundle();
        args.putString("selected_site_position", siteId);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mSiteId = getArguments().getString("selected_site_position");
        }

        AccountManager helper = AccountManager.Companion.get();
        getApi().getSiteSecurity(helper.getToken(), mSiteId, new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {
                if (baseResponse.isOk()) {
                    // ApiUtils maps the status label to an index that initButtons uses directly on
                    // the 3-element arrays.
                    mCurrIdxProtection = ApiUtils.protectionValueToIdx(baseResponse.getPayload().get("statusLabel").getAsString());
                    if (getActivity() != null) {
                        safeInitButtons(false);
                    }
                } else {
                    failure(null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                UtilsMessage.showError(getActivity(), R.string.protection_error_load);
            }
        });

        // initButtons reads these colors for the labels of slots 1 and 2.
        initLabelTextColorsArray();
    }

    /**
     * Initializes the array that contains all protection text colors with the customized
     * colors
     */
    private void initLabelTextColorsArray() {
        LABEL_TEXT_COLORS = new int[3];
        LABEL_TEXT_COLORS[0] = getResources().getColor(R.color.galtalor_protection_green);
        LABEL_TEXT_COLORS[1] = getResources().getColor(R.color.galtalor_protection_orange);
        LABEL_TEXT_COLORS[2] = getResources().getColor(R.color.galtalor_protection_red);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_protection);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_protection, container, false);
        ButterKnife.inject(this, rootView);

        // curr_prot_button has no click binding; only slots 1 and 2 can be tapped.
        mButtons[0] = (ImageButton) ButterKnife.findById(rootView, R.id.curr_prot_button);
        mButtons[1] = (ImageButton) ButterKnife.findById(rootView, R.id.second_prot_button);
        mButtons[2] = (ImageButton) ButterKnife.findById(rootView, R.id.third_prot_button);
        mLabels[0] = (TextView) ButterKnife.findById(rootView, R.id.curr_prot_button_label);
        mLabels[1] = (TextView) ButterKnife.findById(rootView, R.id.second_prot_button_label);
        mLabels[2] = (TextView) ButterKnife.findById(rootView, R.id.third_prot_button_label);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Covers a view created after the fetch has already finished; the first draw is not
        // animated.
        if (mCurrIdxProtection != -1) {
            safeInitButtons(false);
        }
    }

    //Rotates the previous image by 180 degrees then changes the image to the new one
    private void ImageViewAnimatedChange(final ImageButton v, final Drawable new_image) {
        // Turns 180 degrees from the current rotation, so repeated changes keep flipping. The
        // image is swapped once, past the halfway point, when the button is edge-on, and mirrored
        // back there so that its back face does not show it reversed.
        ObjectAnimator oaY = ObjectAnimator.ofFloat(v, View.ROTATION_Y, v.getRotationY(), v.getRotationY() + 180f);
        oaY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Belongs to this one animator, so each flip swaps the image exactly once.
            boolean isChanged = false;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation.getAnimatedFraction() > 0.5f && !isChanged) {
                    v.setImageDrawable(new_image);
                    v.setScaleX(-v.getScaleX());
                    isChanged = true;
                }
            }
        });
        oaY.setInterpolator(new AccelerateDecelerateInterpolator());
        oaY.setDuration(400);
        oaY.start();
    }

    /**
     * If the views are not bound yet, it retries once after 1000 ms, unless the fragment has left
     * its activity by then. If they are still missing then, initButtons shows an error.
     */
    private void safeInitButtons(final boolean animate) {
        // A non-null slot 0 means onCreateView has bound the views.
        if (mButtons != null && mButtons.length > 0 && mButtons[0] != null) {
            initButtons(animate);
        } else {
            //if the buttons aren't ready yet, we wait before initializing them
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    // Posts initButtons to the activity's UI thread, since it changes views.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initButtons(animate);
                        }
                    }) ;
                }
            }, 1000);
        }
    }

    private void initButtons(boolean animate) {
        if (mButtons != null && mButtons.length != 0 && mButtons[0] != null) {
            if (animate) {
                ImageViewAnimatedChange(mButtons[0], getResources().getDrawable(BUTTON_BIG_DRAWABLES[mCurrIdxProtection]));
            } else {
                mButtons[0].setImageResource(BUTTON_BIG_DRAWABLES[mCurrIdxProtection]);
            }
            mLabels[0].setText(BUTTON_LABELS[mCurrIdxProtection]);

            // Slots 1 and 2 always show the two levels other than the current one. For example,
            // current 0 gives slot 1 level 2 and slot 2 level 1; current 2 gives levels 1 and 0.
            int idx = mCurrIdxProtection == 2 ? 1 : 2;
            mButtons[1].setImageResource(BUTTON_DRAWABLES[idx]);
            mLabels[1].setText(BUTTON_LABELS[idx]);
            mLabels[1].setTextColor(LABEL_TEXT_COLORS[idx]);
            // The tag stores the level index that changeProtection reads back.
            mButtons[1].setTag(idx);

            idx = mCurrIdxProtection == 0 ? 1 : 0;
            mButtons[2].setImageResource(BUTTON_DRAWABLES[idx]);
            mLabels[2].setText(BUTTON_LABELS[idx]);
            mLabels[2].setTextColor(LABEL_TEXT_COLORS[idx]);
            mButtons[2].setTag(idx);

            mButtons[0].requestFocus();
        } else {
            // Reached only after the delayed retry finds the views still unbound.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            UtilsMessage.showError(getActivity(), R.string.protection_error_load);
        }
    }

    @OnClick({R.id.second_prot_button, R.id.third_prot_button})
    public void changeProtection(View btn) {
        AccountManager helper = AccountManager.Companion.get();

        // The tag is the Integer set in initButtons, so it is unboxed here.
        mRequestedIdxProtection = (int) btn.getTag();

        // Taps made while the dialog is showing still update mRequestedIdxProtection but send no
        // request.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = ProgressDialog.show(getActivity(), null, getActivity().getString(R.string.protection_loading_change), true);

            // API_PROTECTIONS is indexed by the same level index as the drawable and label arrays.
            getApi().setSiteSecurity(helper.getToken(), mSiteId, Constants.Values.API_PROTECTIONS[mRequestedIdxProtection], mProtectionChangeCallback);
        }

    }
}

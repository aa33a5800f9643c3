/*
 * Turns the camera list into swipeable pages: getItem picks the fragment kind for each camera and,
 * for GaltaLor models, pairs it with the SDK camera found by label. The site ids, site object and
 * token given to the constructor are handed unchanged to the pages that need them. instantiateItem
 * and destroyItem keep mFragments in step with the pages the pager currently holds, so getFragment
 * can reach a live page by position.
 */
package com.galtalor.homecontrol.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.galtalor.android.mss.sdk.GaltalorCamera;
import com.galtalor.android.mss.sdk.GaltalorSite;
import com.galtalor.homecontrol.api.bean.Camera;
import com.galtalor.homecontrol.fragments.GaltaLorCameraFragment;
import com.galtalor.homecontrol.fragments.HCSCameraFragment;

import java.util.List;

/**
 * One page per camera of the API list, in its order. A GaltaLor camera gets the SDK camera with
 * the same label.
 */
public class CameraAdapter extends FragmentStatePagerAdapter {

    private final List<Camera> mCameras;
    private final List<GaltalorCamera> mGaltalorCameras;
    private final String mSiteId;
    private final GaltalorSite mSite;
    private final String mBuzzSiteId;
    private final String mArcsoftToken;
    /**
     * Pages between instantiateItem and destroyItem.
     */
    private final SparseArray<HCSCameraFragment> mFragments = new SparseArray<>();

    public CameraAdapter(FragmentManager fm, List<Camera> cameras, List<GaltalorCamera> galtalorCameras, String siteId,
                         GaltalorSite site, String buzzSiteId, String arcsoftToken) {
        super(fm);
        // The list is kept by reference, and getCount, getItem and getPageTitle read it on each
        // call.
        mCameras = cameras;
        mGaltalorCameras = galtalorCameras;
        mSiteId = siteId;
        mSite = site;
        mBuzzSiteId = buzzSiteId;
        mArcsoftToken = arcsoftToken;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager asks only for positions below getCount(), which is mCameras.size(), so this
        // index stays in range.
        Camera camera = mCameras.get(position);
        if (camera.isGaltaLorCamera()) {
            // findGaltalorCamera may give null, and that null is passed on to the fragment as it
            // is.
            return GaltaLorCameraFragment.newInstance(camera, mSiteId, mSite, mBuzzSiteId, findGaltalorCamera(camera), mArcsoftToken);
        }
        return HCSCameraFragment.newInstance(camera, mSiteId, mArcsoftToken);
    }

    /**
     * Null when no SDK camera has the label of camera.
     */
    private GaltalorCamera findGaltalorCamera(Camera camera) {
        for (GaltalorCamera galtalorCamera : mGaltalorCameras) {
            // The null check skips unlabeled SDK cameras, and a camera with a null label matches
            // none, since equals(null) is false. If two SDK cameras share a label, the first in
            // list order wins.
            if (galtalorCamera.getLabel() != null && galtalorCamera.getLabel().equals(camera.getLabel())) {
                return galtalorCamera;
            }
        }
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may hand back a fragment restored from saved state instead of calling getItem. The
        // cast requires every page, GaltaLor ones included, to be an HCSCameraFragment.
        HCSCameraFragment fragment = (HCSCameraFragment) super.instantiateItem(container, position);
        mFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the entry before super lets go of the page keeps getFragment from returning a
        // page the pager no longer holds.
        mFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return mCameras.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mCameras.get(position).getLabel();
    }

    public List<Camera> getCameras() {
        return mCameras;
    }

    /**
     * The page at position, or null while it is not instantiated.
     */
    public HCSCameraFragment getFragment(int position) {
        return mFragments.get(position);
    }
}

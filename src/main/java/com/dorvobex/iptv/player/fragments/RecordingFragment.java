package com.dorvobex.iptv.player.fragments;

import android.Manifest;

import androidx.fragment.app.Fragment;

public class RecordingFragment extends Fragment {

    /** The permissions that recordings are written with. */
    public static final String[] PERMISSION_LIST = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
}

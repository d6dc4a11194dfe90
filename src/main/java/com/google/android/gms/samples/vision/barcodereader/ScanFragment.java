package com.google.android.gms.samples.vision.barcodereader;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.rensavia.scanfragment.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.samples.vision.barcodereader.ui.camera.CameraSource;
import com.google.android.gms.samples.vision.barcodereader.ui.camera.CameraSourcePreview;
import com.google.android.gms.samples.vision.barcodereader.ui.camera.GraphicOverlay;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ScanFragment#newInstance} factory method to
 * create an instance of this fragment.
 * <p>
 * This fragment demonstrates using the barcode API to detect
 * barcodes.  It utilises the device camera, and reports on any barcodes
 * it detects.
 */
public class ScanFragment extends Fragment implements GraphicOverlay.onTap, BarcodeGraphicTracker.onFound {
    /**
     * Listener for every result this fragment reports; when null, permission errors, low-storage
     * failures and found barcodes are dropped without notice.
     */
    onScannerResult mOnScannerResult;

    private CameraSource mCameraSource;
    private CameraSourcePreview mPreview;
    private GraphicOverlay<BarcodeGraphic> mGraphicOverlay;
    private GestureDetector gestureDetector;

    /**
     * Allowable prefixes passed to the tracker factory when auto-selecting.
     */
    private String[] allowablePrefix;

    // constants used to pass extra data in the intent
    public static final String AutoFocus = "AutoFocus";
    public static final String UseFlash = "UseFlash";
    public static final String BarcodeObject = "Barcode";

    // intent request code to handle updating play services if needed.
    private static final int RC_HANDLE_GMS = 9001;

    // permission request codes need to be < 256
    private static final int RC_HANDLE_CAMERA_PERM = 2;

    // ARG equates.
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Set from the first factory argument; when true, trackers get this fragment and the prefix
     * list, so onFound can report barcodes without a tap.
     */
    private boolean autoSelect;
    Context context;

    public ScanFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment
     *
     * @param param1 - defines how the Barcode scanner functions.
     * @return A new instance of fragment ScanFragment.
     */
    public static ScanFragment newInstance(boolean param1, String[] param2) {
        // Arguments go in a Bundle so the framework can rebuild the fragment through the empty
        // constructor and onCreate can read them back.
        ScanFragment fragment = new ScanFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, param1);
        args.putStringArray(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment
     *
     * @param param1 - defines how the Barcode scanner functions.
     * @return A new instance of fragment ScanFragment.
     */
    public static ScanFragment newInstance(boolean param1) {
        // Leaves ARG_PARAM2 unset, so onCreate keeps allowablePrefix null.
        ScanFragment fragment = new ScanFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored here because onCreateView and the camera setup use this context; they must run
        // after onCreate.
        context = this.getActivity();

        if (getArguments() != null) {
            autoSelect = getArguments().getBoolean(ARG_PARAM1);
            // The key is checked so the one-argument factory leaves allowablePrefix null rather
            // than reading a missing entry.
            if (getArguments().containsKey(ARG_PARAM2))
                allowablePrefix = getArguments().getStringArray(ARG_PARAM2);

        }

        // These intent extras are read into locals only; createCameraSource is always called with
        // autofocus on and flash off.
        boolean autoFocus = getActivity().getIntent().getBooleanExtra(AutoFocus, true);
        boolean useFlash = getActivity().getIntent().getBooleanExtra(UseFlash, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_scan, container, false);

        mPreview = (CameraSourcePreview) view.findViewById(R.id.preview);

        // Register the Click event
        mPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The tap handler needs the overlay's screen position and scale factors to map taps onto
        // barcode boxes.
        mGraphicOverlay = (GraphicOverlay<BarcodeGraphic>) view.findViewById(R.id.graphicOverlay);
        mGraphicOverlay.setOnTap(this);

        // Check for the camera permission before accessing the camera.  If the
        // permission is not granted, report the error to the listener.
        int rc = ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        // The camera source is only built when permission is already granted; otherwise
        // mCameraSource stays null and onResume starts nothing.
        if (rc == PackageManager.PERMISSION_GRANTED) {
            createCameraSource(true, false);
        } else {
            if (mOnScannerResult != null) {
                ScanResults results = new ScanResults();
                results.Success = false;
                results.StatusCode = ScanResults.ScanStatus.PermissionsError;
                results.ErrorMsg = "Missing camera permission.";

                mOnScannerResult.onScannerResult(results);
            }
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Restarts the camera.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Does nothing for the camera if permission was refused, because mCameraSource is still
        // null.
        startCameraSource();
    }

    /**
     * Stops the camera.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Null check covers a pause before onCreateView has set mPreview.
        if (mPreview != null) {
            mPreview.stop();
        }
    }

    /**
     * Releases the resources associated with the camera source, the associated detectors, and the
     * rest of the processing pipeline.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Release happens in onDestroy, not onPause, so a resume can restart the same camera
        // source.
        if (mPreview != null) {
            mPreview.release();
        }
    }

    /**
     * Creates the camera.  Note that this uses a higher resolution in comparison
     * to other detection examples to enable the barcode detector to detect small barcodes
     * at long distances.
     * <p>
     * Suppressing InlinedApi since there is a check that the minimum version is met before using
     * the constant.
     */
    @SuppressLint("InlinedApi")
    private void createCameraSource(boolean autoFocus, boolean useFlash) {
        // Uses the context saved in onCreate, so this must not run before onCreate.
        Context context = this.context;

        // A barcode detector is created to track barcodes.  An associated multi-processor instance
        // is set to receive the barcode detection results, track the barcodes, and maintain
        // graphics for each barcode on screen.  The factory is used by the multi-processor to
        // create a separate tracker instance for each barcode.
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context).build();
        BarcodeTrackerFactory barcodeFactory;
        // With autoSelect, trackers call back onFound for barcodes matching allowablePrefix;
        // without it, results come only from a tap.
        if (autoSelect)
            barcodeFactory = new BarcodeTrackerFactory(mGraphicOverlay, this, allowablePrefix);
        else
            barcodeFactory = new BarcodeTrackerFactory(mGraphicOverlay);
        barcodeDetector.setProcessor(
                new MultiProcessor.Builder<>(barcodeFactory).build());

        // The camera is still built when the detector is not operational; detection starts on its
        // own once the native library arrives.
        if (!barcodeDetector.isOperational()) {
            // Note: The first time that an app using the barcode or face API is installed on a
            // device, GMS will download a native libraries to the device in order to do detection.
            // Usually this completes before the app is run for the first time.  But if that
            // download has not yet completed, then the above call will not detect any barcodes
            // and/or faces.
            //
            // isOperational() can be used to check if the required native libraries are currently
            // available.  The detectors will automatically become operational once the library
            // downloads complete on device.

            // Check for low storage.  If there is low storage, the native library will not be
            // downloaded, so detection will not become operational.
            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // A null receiver returns the sticky broadcast without registering, so a non-null
            // result means storage is low now.
            boolean hasLowStorage = context.registerReceiver(null, lowstorageFilter) != null;

            // A detector that is not operational with enough storage reports nothing here; it is
            // assumed to be still downloading.
            if (hasLowStorage) {
                if (mOnScannerResult != null) {
                    ScanResults results = new ScanResults();
                    results.Success = false;
                    results.StatusCode = ScanResults.ScanStatus.CannotInstall;
                    results.ErrorMsg = "Scanner not installed.";

                    mOnScannerResult.onScannerResult(results);
                }
            }
        }


        // Creates the camera.  Note that this uses a higher resolution in comparison
        // to other detection examples to enable the barcode detector to detect small barcodes
        // at long distances.
        CameraSource.Builder b = new CameraSource.Builder(context.getApplicationContext(), barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(1600, 1024)
                .setRequestedFps(30.0f);

        // make sure that auto focus is an available option
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // A null focus mode leaves the camera's default focus in place.
            b = b.setFocusMode(
                    autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null);
        }

        mCameraSource = b.setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null)
                .build();
    }

    /**
     * Starts or restarts the camera source, if it exists.  If the camera source doesn't exist yet
     * (e.g., because onResume was called before the camera source was created), this will be called
     * again when the camera source is created.
     */
    private void startCameraSource() throws SecurityException {
        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                context.getApplicationContext());
        // The dialog is only shown; camera start is still attempted after it.
        if (code != ConnectionResult.SUCCESS) {
            // getErrorDialog can return null for codes it cannot resolve, and show() is called on
            // the result.
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(this.getActivity(), code, RC_HANDLE_GMS);
            dlg.show();
        }

        // mPreview must already exist here; it is set in onCreateView before onResume.
        if (mCameraSource != null) {
            try {
                mPreview.start(mCameraSource, mGraphicOverlay);
            } catch (IOException e) {
                // After a failed start the source is released and dropped, so later resumes will
                // not retry until it is rebuilt.
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }

    /**
     * onTap is called to capture the barcode under the tap, or the one nearest to it,
     * and return it to the caller.
     *
     * @param rawX - the raw position of the tap
     * @param rawY - the raw position of the tap.
     */
    @Override
    public void onTap(float rawX, float rawY) {

        int location[] = new int[2];
        mGraphicOverlay.getLocationOnScreen(location);
        // Maps screen pixels into the overlay's coordinates. Example: raw 500 on a view at x 100
        // with scale 2.0 gives 200.
        rawX = (rawX - location[0]) / mGraphicOverlay.getWidthScaleFactor();
        rawY = (rawY - location[1]) / mGraphicOverlay.getHeightScaleFactor();

        Barcode best = null;
        float bestDistance = Float.MAX_VALUE;
        // Picks a box that holds the tap; failing that, the barcode whose box center is nearest.
        for (BarcodeGraphic graphic : mGraphicOverlay.getGraphics()) {
            Barcode barcode = graphic.getBarcode();
            // The cast truncates, so a tap at 10.9 is tested as 10.
            if (barcode.getBoundingBox().contains((int) rawX, (int) rawY)) {
                // Exact hit, no need to keep looking.
                best = barcode;
                break;
            }
            float dx = rawX - barcode.getBoundingBox().centerX();
            float dy = rawY - barcode.getBoundingBox().centerY();
            float distance = (float) Math.sqrt((dx * dx) + (dy * dy));
            if (distance < bestDistance) {
                best = barcode;
                bestDistance = distance;
            }
        }

        // With no graphics on screen, best stays null and the tap reports nothing.
        if (best != null) {
            // These are the results of a success.
            if (mOnScannerResult != null) {
                ScanResults results = new ScanResults();
                results.Success = true;
                results.StatusCode = ScanResults.ScanStatus.OK;
                results.BarcodeData = best;

                mOnScannerResult.onScannerResult(results);
            }
        }
    }

    public void setOnScannerResult(onScannerResult listener) {
        mOnScannerResult = listener;
    }

    /**
     * Callback that receives every ScanResults this fragment produces, whether success or error.
     */
    public interface onScannerResult {
        void onScannerResult(ScanResults resultData);
    }


    @Override
    public void onFound(Barcode barcode) {
        // May run on the detector thread, so a listener that changes views must move back to the
        // UI thread itself.
        Log.d("KG", "ScanFragment - Found item:" + barcode.displayValue);
        if (mOnScannerResult != null) {
            ScanResults results = new ScanResults();
            results.Success = true;
            results.StatusCode = ScanResults.ScanStatus.OK;
            results.BarcodeData = barcode;

            mOnScannerResult.onScannerResult(results);
        }
    }
}

package com.rensavia.graphview;

import java.util.List;

public class SplineCurve {
    private final List<Float> mX;
    private final List<Float> mY;

    private final float[] mM;

    // ----- Public Methods -----

    public SplineCurve(List<Float> x, List<Float> y, float[] m) {
        // The lists are kept, not copied, so later edits to them change the curve.
        mX = x;
        mY = y;

        mM = m;
    }

    public static SplineCurve createMonotoneCubicSpline(List<Float> x, List<Float> y) {
        if (x == null || y == null || x.size() != y.size() || x.size() < 2) {
            throw new IllegalArgumentException("There must be at least two control "
                    + "points and the arrays must be of equal length.");
        }

        final int n = x.size();
        float[] d = new float[n - 1];
        float[] m = new float[n];

        // Compute slopes of secant lines between successive points.
        for (int i = 0; i < n - 1; i++) {
            float h = x.get(i + 1) - x.get(i);
            // Equal or falling X values throw here, which also keeps the divisions below from
            // dividing by zero.
            if (h <= 0f) {
                throw new IllegalArgumentException("The control points must all "
                        + "have strictly increasing X values.");
            }
            d[i] = (y.get(i + 1) - y.get(i)) / h;
        }

        // Initialize the tangents as the average of the secants.
        m[0] = d[0];
        for (int i = 1; i < n - 1; i++) {
            m[i] = (d[i - 1] + d[i]) * 0.5f;
        }
        m[n - 1] = d[n - 2];

        // Flat segments get zero tangents. Otherwise tangent pairs are scaled back onto a circle
        // of radius 3 so the curve stays monotone; a=12, b=0 gives h=12, t=0.25, so the new m[i]
        // is 3*d[i].
        for (int i = 0; i < n - 1; i++) {
            if (d[i] == 0f) { // successive Y values are equal
                m[i] = 0f;
                m[i + 1] = 0f;
            } else {
                float a = m[i] / d[i];
                float b = m[i + 1] / d[i];
                float h = (float) Math.hypot(a, b);
                if (h > 3f) {
                    float t = 3f / h;
                    m[i] = t * a * d[i];
                    m[i + 1] = t * b * d[i];
                }
            }
        }
        return new SplineCurve(x, y, m);
    }

    public float interpolate(float x) {
        // Handle the boundary cases.
        final int n = mX.size();
        // NaN passes through, and X values outside the range take the first or last Y.
        if (Float.isNaN(x)) {
            return x;
        }
        else if (x <= mX.get(0)) {
            return mY.get(0);
        }
        else if (x >= mX.get(n - 1)) {
            return mY.get(n - 1);
        }

        // Find the index 'i' of the last point with smaller X.
        // We know this will be within the spline due to the boundary tests.
        int i = 0;
        // This is a linear scan from the start on every call, and an exact hit on a control X
        // returns its stored Y.
        while (x >= mX.get(i + 1)) {
            i += 1;
            if (x == mX.get(i)) {
                return mY.get(i);
            }
        }

        // Perform cubic Hermite spline interpolation.
        float h = mX.get(i + 1) - mX.get(i);
        // t falls strictly between 0 and 1 here.
        float t = (x - mX.get(i)) / h;
        return (mY.get(i) * (1 + 2 * t) + h * mM[i] * t) * (1 - t) * (1 - t)
                + (mY.get(i + 1) * (3 - 2 * t) + h * mM[i + 1] * (t - 1)) * t * t;
    }
}

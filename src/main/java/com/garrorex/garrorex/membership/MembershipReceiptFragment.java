/*
 * An empty, deprecated fragment with no behaviour of its own.
 */
package com.garrorex.garrorex.membership;

import androidx.fragment.app.Fragment;

@Deprecated
public class MembershipReceiptFragment extends Fragment {
}

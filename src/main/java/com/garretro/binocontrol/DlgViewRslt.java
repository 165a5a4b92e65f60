/*
 * An empty Fragment subclass; it adds no fields, methods or behaviour.
 */
package com.garretro.binocontrol;

import android.app.Fragment;

public class DlgViewRslt extends Fragment {
}

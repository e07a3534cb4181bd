/*
 * Declares one boolean check taken against the currently shown fragment.
 */
package com.dalvonor.healthy;

import androidx.fragment.app.Fragment;

public interface FragmentClickBackInterface {

    boolean isDoBack(Fragment currentFragment);


}

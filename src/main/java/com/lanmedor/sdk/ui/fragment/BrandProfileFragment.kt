package com.lanmedor.sdk.ui.fragment

import androidx.fragment.app.Fragment

/** Brand profile page of ViewProfileActivity; the feeds check for it on their back stack. */
class BrandProfileFragment : Fragment()

/*
 * TabLayout with the two helpers the detail screens use: setTab(index, title) titles the tab at an
 * index (adding tabs up to it when missing), and updateTabColor(tab, selected) colours a tab's text
 * and icon with the brand's primary colour when selected and its tertiary colour otherwise.
 */
package com.lanmedor.sdk.ui.customview

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.lanmedor.sdk.core.enums.BEColorType

class CustomTabLayout : TabLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setTab(index: Int, title: String) {
        while (tabCount <= index) addTab(newTab())
        getTabAt(index)?.text = title
    }

    fun updateTabColor(tab: Tab, isSelected: Boolean) {
        val type = if (isSelected) BEColorType.PRIMARY_MAIN else BEColorType.TERTIARY_MAIN
        tintViews(tab.view, BEColorType.parsedColor(type.value))
    }

    private fun tintViews(view: View, color: Int) {
        when (view) {
            is TextView -> view.setTextColor(color)
            is ImageView -> view.imageTintList = ColorStateList.valueOf(color)
            is ViewGroup -> for (i in 0 until view.childCount) tintViews(view.getChildAt(i), color)
        }
    }
}

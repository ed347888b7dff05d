package com.lanmedor.sdk.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lanmedor.sdk.R
import com.lanmedor.sdk.ui.fragment.SearchPagerFragment

/** Search screen opened from the feed top bar: hosts [SearchPagerFragment] (whose loops tab is SearchLoopsFragment). */
class SearchNewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.screen_host)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.content, SearchPagerFragment()).commit()
        }
    }
}

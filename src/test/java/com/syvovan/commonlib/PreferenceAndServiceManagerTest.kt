package com.syvovan.commonlib

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.syvovan.commonlib.util.sp.Preference
import com.syvovan.componentlib.manager.ServiceManager
import com.syvovan.componentlib.service.WebService
import com.syvovan.componentlib.service.empty.NewsServiceEmpty
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferenceAndServiceManagerTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun preferenceStoresAndReadsBack() {
        var shown by Preference(context, "user_Protocol_Show", false)
        assertEquals(false, shown)
        shown = true
        val again by Preference(context, "user_Protocol_Show", false)
        assertEquals(true, again)
    }

    @Test
    fun serviceManagerHandsBackWhatWasSetAndTheNoOpServiceOtherwise() {
        val web = object : WebService {
            override fun goToWebActivity(context: Context, url: String) {}
        }
        ServiceManager.getInstance().webService = web
        assertSame(web, ServiceManager.instance.webService)
        assertTrue(ServiceManager.instance.newsService is NewsServiceEmpty)
        assertEquals("", ServiceManager.getInstance().analyzeService.channelName)
    }
}

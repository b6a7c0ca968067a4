package com.zalnovik.app

import android.widget.TextView
import com.zalnovik.stubs.WgGo
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startShowsTheStatusWithTheBackendVersion() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("Select a tunnel · backend ${WgGo.VERSION}", activity.findViewById<TextView>(R.id.status_detail)!!.text.toString())
    }

    @Test
    fun storeNamesFilesAndReadsNamesBack() {
        val store = ConfigStore(RuntimeEnvironment.getApplication())
        for (name in listOf("My Home VPN!", "abcdefghijklmnopq", "abcdefghijklmnopq", "!!", "two\nlines")) store.save(name, "")
        File(store.list()[0].file.parentFile, "plain.conf").writeText("")
        assertEquals("abcdefghijklm-2 abcdefghijklmnopq, abcdefghijklmno abcdefghijklmnopq, MyHomeVPN My Home VPN!, " +
            "plain plain, tunnel !!, twolines two lines", store.list().joinToString { it.tunnelName + " " + it.displayName })
    }
}

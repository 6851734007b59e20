/*
 * Exercises the home screen under Robolectric: splash routing, the first-run terms dialog, the
 * permission request and its denial dialog, the home entry tiles, the drafts and works tabs, the
 * settings button and back navigation. Helpers build MainActivity through an ActivityController,
 * drain the main looper and pop the next intent the application started. Most tests therefore
 * assert on the started intent's component and extras rather than on a running new screen. Whether
 * the terms dialog appears depends on the "user_Protocol_Show" flag in the "default" preferences,
 * which agreedBefore sets before launch.
 */
package com.syvovan.main.module.main

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.syvovan.commonlib.dialog.choose.ChooseDialog
import com.syvovan.main.MainTestEnv
import com.syvovan.main.R
import com.syvovan.main.helper.DeviceCodeHelper
import com.syvovan.main.helper.VideoDirManager
import com.syvovan.main.module.SplashActivity
import com.syvovan.main.module.choose.ChooseMediaActivity
import com.syvovan.main.module.edit.VideoEditActivity
import com.syvovan.main.module.edit.draft.DraftBean
import com.syvovan.main.module.edit.draft.DraftHelper
import com.syvovan.main.module.edit.widget.MediaInfo
import com.syvovan.main.module.puzzle.VideoPuzzleActivity
import com.syvovan.main.module.record.VideoRecordActivity
import com.syvovan.main.module.setting.SettingActivity
import com.syvovan.main.module.time.VideoInTimeActivity
import com.ivy.adapter.EasyAdapter
import com.valrivel.commonmodel.manager.UserManager
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The app as App boots it, its server setting pointed at a local server of its own. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * This is a getter, so each use fetches the application of the test that is currently running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var server: LocalServer
    /**
     * Kept as a field so a test can drive later lifecycle steps; the permission-dialog test uses
     * it to pause and resume.
     */
    private lateinit var controller: ActivityController<MainActivity>

    @Before
    fun setUp() {
        server = MainTestEnv.serve()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * Runs every task queued on the paused main looper, so posted work such as dialogs and
     * fragment transactions has happened before assertions read it.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * commit writes synchronously, so the flag is stored before launch reads it; with the flag
     * set, terms returns null after launch.
     */
    private fun agreedBefore() =
        app.getSharedPreferences("default", 0).edit().putBoolean("user_Protocol_Show", true).commit()

    /**
     * setup runs create, start, resume and visible, and the following idle lets work posted during
     * those steps run.
     */
    private fun launch(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return controller.get()
    }

    /**
     * Returns null when no dialog with that tag was added, which the denied-permissions test
     * relies on.
     */
    private fun terms(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentByTag("UserProtocolDialog") as DialogFragment?

    private fun page(activity: MainActivity, isDraft: Boolean) = activity.supportFragmentManager.fragments
        .first { it.arguments?.getBoolean("PARAM_IS_DRAFT") == isDraft }.requireView().findViewById<RecyclerView>(R.id.rv)

    /**
     * Each call removes the intent it returns, so calls must follow the order in which screens
     * were started.
     */
    private fun nextStarted() = shadowOf(app).nextStartedActivity

    @Test
    fun launcherSplashHasNoAdSoGoesOnToTheHomeScreen() {
        // The launcher intent must name the splash, which then starts MainActivity and finishes
        // itself.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        idle()
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun firstLaunchShowsTheTermsAndRefusingClosesTheApp() {
        val activity = launch()
        // Refusing the terms must finish the activity.
        terms(activity)!!.requireView().findViewById<Button>(R.id.btnUnAgree).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun agreeingStoresTheChoiceAsksPermissionsAndRegistersTheDeviceAndUser() {
        // Clearing the device code and logging out first means the non-empty code and non-null
        // user asserted below must come from the agree path.
        DeviceCodeHelper.getInstance().writeDeviceCode("")
        UserManager.getInstance().exit()
        val activity = launch()
        terms(activity)!!.requireView().findViewById<Button>(R.id.btnAgree).performClick()
        assertTrue(app.getSharedPreferences("default", 0).getBoolean("user_Protocol_Show", false))
        val request = shadowOf(activity).lastRequestedPermission
        // Agreeing requests exactly these two permissions, in this order.
        assertEquals(listOf(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())

        // The shadow only records the request, so the test grants the permissions and delivers the
        // result itself.
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))
        // The user is stored asynchronously, so the test polls until it appears.
        MainTestEnv.waitUntil { UserManager.getInstance().getUser() != null }
        assertTrue(DeviceCodeHelper.getInstance().readDeviceCode().isNotEmpty())
    }

    @Test
    fun deniedPermissionsBringTheDialogWhoseButtonOpensTheAppSettings() {
        agreedBefore()
        val activity = launch()
        // With the terms already agreed, no dialog is shown and permissions are requested directly
        // at launch.
        assertNull(terms(activity))
        val request = shadowOf(activity).lastRequestedPermission
        // Denying both permissions shows a ChooseDialog whose left button leads to the details
        // settings page for this package.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_DENIED, PERMISSION_DENIED))
        val dialog = ShadowDialog.getLatestDialog() as ChooseDialog
        dialog.findViewById<Button>(R.id.dialog_choose_btn_left).performClick()
        val settings = nextStarted()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${app.packageName}", settings.dataString)
        // Opening settings leaves the dialog up; it closes only once the permissions are granted
        // and the screen resumes.
        assertTrue(dialog.isShowing)

        // Back from the settings with the permissions granted: the dialog closes.
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // Pausing and resuming stands in for returning from the settings page.
        controller.pause().resume()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun eachHomeEntryOpensItsScreen() {
        agreedBefore()
        // Camera and audio are granted before launch, and the record and puzzle screens built at
        // the end are expected not to finish.
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO)
        val activity = launch()
        val rvMain = activity.findViewById<RecyclerView>(R.id.rvMain)
        val rvOther = activity.findViewById<RecyclerView>(R.id.rvOther)
        val path = "/sdcard/clip.mp4"
        // Taps a tile, checks that it launched the media picker for a result, hands back one
        // picked path as the picker's result and returns the intent started next.
        fun pick(rv: RecyclerView, position: Int): Intent {
            MainTestEnv.tap(rv, position)
            val picker = shadowOf(activity).nextStartedActivityForResult
            assertEquals(ChooseMediaActivity::class.java.name, picker.intent.component!!.className)
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                Intent().putStringArrayListExtra(ChooseMediaActivity.EXTRA_RESULT_SELECTION_PATH, arrayListOf(path)))
            return nextStarted()
        }
        // edit, subtitle, effect: the editor opens the picked clip in its mode
        listOf(Triple(rvMain, 0, 0), Triple(rvOther, 2, 1), Triple(rvOther, 3, 2)).forEach { (rv, position, openType) ->
            val editor = pick(rv, position)
            assertEquals(VideoEditActivity::class.java.name, editor.component!!.className)
            assertEquals(listOf(path), editor.getStringArrayListExtra(VideoEditActivity.PARAM_PATHS))
            assertEquals(openType, editor.getIntExtra(VideoEditActivity.PARAM_OPEN_TYPE, -1))
        }
        // rvOther position 0 sends the single picked path to VideoInTimeActivity as a string extra
        // instead of a list.
        val duet = pick(rvOther, 0)
        assertEquals(VideoInTimeActivity::class.java.name, duet.component!!.className)
        assertEquals(path, duet.getStringExtra(VideoInTimeActivity.PARAM_PATH))

        // The record and puzzle tiles start their screens directly, without going through the
        // picker.
        MainTestEnv.tap(rvMain, 1)
        val record = nextStarted()
        assertEquals(VideoRecordActivity::class.java.name, record.component!!.className)
        // Building the started screen with the given intent checks that it stays open.
        assertFalse(Robolectric.buildActivity(VideoRecordActivity::class.java, record).setup().get().isFinishing)
        MainTestEnv.tap(rvOther, 1)
        val puzzle = nextStarted()
        assertEquals(VideoPuzzleActivity::class.java.name, puzzle.component!!.className)
        assertFalse(Robolectric.buildActivity(VideoPuzzleActivity::class.java, puzzle).setup().get().isFinishing)
    }

    @Test
    fun draftsTabListsASavedDraftAndReopensIt() {
        agreedBefore()
        val activity = launch()
        // The draft is saved after launch, so the drafts list shows it only after reloadDraft and
        // an idle.
        DraftHelper(app).saveDraft(DraftBean().apply { mediaInfo = listOf(MediaInfo(3, "/sdcard/draft.mp4")) })
        MainWorksFragment.reloadDraft(app)
        idle()
        // page picks the fragment whose PARAM_IS_DRAFT argument is true, here the drafts tab.
        val rv = page(activity, true)
        assertEquals("/sdcard/draft.mp4", (rv.adapter as EasyAdapter).data[0].let { (it as MainWorkItem).path })
        MainTestEnv.tap(rv, 0)
        val editor = nextStarted()
        assertEquals(VideoEditActivity::class.java.name, editor.component!!.className)
        assertTrue(editor.getBooleanExtra(VideoEditActivity.PARAM_IS_DRAFT, false))
        val draft = editor.getParcelableExtra<DraftBean>(VideoEditActivity.PARAM_DRAFT_BEAN)!!
        // The reopened draft must be the newest saved draft by time, matched by id.
        assertEquals(DraftHelper(app).getDraft().maxBy { it.time }.id, draft.id)
        assertEquals("/sdcard/draft.mp4", draft.mediaInfo[0].mediaName)
    }

    @Test
    fun worksTabListsAFinishedVideoOnceToldToReloadAndOpensIt() {
        agreedBefore()
        val activity = launch()
        val rv = page(activity, false)
        // An empty file is written at the finished-video path, and the list must not contain it
        // until reloadProduction is called.
        val video = File(VideoDirManager.getVideoEditFinishFilePath(app)).apply { parentFile!!.mkdirs(); writeText("") }
        assertFalse((rv.adapter as EasyAdapter).data.any { (it as MainWorkItem).path == video.path })
        MainWorksFragment.reloadProduction(app)
        idle()
        // The position is looked up by path because other items may already be listed.
        val position = (rv.adapter as EasyAdapter).data.indexOfFirst { (it as MainWorkItem).path == video.path }
        MainTestEnv.tap(rv, position)
        assertEquals(listOf(video.path), nextStarted().getStringArrayListExtra(VideoEditActivity.PARAM_PATHS))
    }

    @Test
    fun settingsButtonOpensSettings() {
        agreedBefore()
        launch().findViewById<View>(R.id.ivMe).performClick()
        assertEquals(SettingActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun backGoesHome() {
        agreedBefore()
        val activity = launch()
        // Back must start the home launcher intent instead of finishing the activity.
        activity.onBackPressed()
        val home = nextStarted()
        assertEquals(Intent.ACTION_MAIN, home.action)
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME))
        assertFalse(activity.isFinishing)
    }
}

/*
 * Builds the home screen as two grids of feature tiles, and each tile's lambda either opens the
 * media picker, starts another screen directly, or goes through a runtime-permission check first.
 * Edit-type tiles store a mode in openType before launching the picker. onActivityResult reads
 * that mode back when the picked paths arrive, so the field must be set before chooseMedia runs.
 * On first setup, a protocol dialog gates the permission request, and agreement is saved in a
 * preference so later launches request permissions at once. The *WithPermissionCheck calls and the
 * two-argument onRequestPermissionsResult are the PermissionsDispatcher companions of the
 * annotated methods.
 */
package com.syvovan.main.module.main

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.syvovan.commonlib.base.BaseActivity
import com.syvovan.commonlib.dialog.choose.ChooseDialog
import com.syvovan.commonlib.util.intent.SmartIntent
import com.syvovan.commonlib.util.sp.Preference
import com.syvovan.commonlib.util.system.SystemIntentUtils
import com.syvovan.commonlib.widget.recyclerview.divide.GridDivide
import com.syvovan.componentlib.manager.ServiceManager
import com.syvovan.main.R
import com.syvovan.main.helper.H5Helper
import com.syvovan.main.helper.VideoDirManager
import com.syvovan.main.module.choose.ChooseMediaActivity
import com.syvovan.main.module.choose.Matisse
import com.syvovan.main.module.edit.VideoEditActivity
import com.syvovan.main.module.main.protocol.UserProtocolDialog
import com.syvovan.main.module.puzzle.VideoPuzzleActivity
import com.syvovan.main.module.record.VideoRecordActivity
import com.syvovan.main.module.setting.SettingActivity
import com.syvovan.main.module.time.VideoInTimeActivity
import com.ivy.adapter.EasyAdapter
import com.ivy.adapter.EasyItemClickListener
import kotlinx.android.synthetic.main.main_activity_main.*
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * RuntimePermissions ties this class to PermissionsDispatcher, which supplies the
 * *WithPermissionCheck entry points used by the tiles and the protocol flow.
 */
@RuntimePermissions
class MainActivity : BaseActivity() {
    companion object {
        fun startActivity(context: Context) {
            SmartIntent(context).run {
                setClass(MainActivity::class.java)
                // CLEAR_TOP together with SINGLE_TOP brings an existing instance forward and
                // removes the activities above it, instead of stacking a second home screen.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                go()
            }
        }

        //视频选择请求码
        const val REQUEST_CODE_CHOOSE_MEDIA = 2
        /**
         * The two request codes let onActivityResult tell a picker opened for editing apart from
         * one opened for in-time recording.
         */
        const val REQUEST_CODE_CHOOSE_MEDIA_BY_RECORD_IN_TIME = 3
    }

    /**
     * Holds the edit mode chosen by the last tapped tile and is read only in onActivityResult, so
     * each edit tile must assign it before calling chooseMedia.
     */
    private var openType = VideoEditActivity.OPEN_TYPE_NOMAL

    private val viewModel: MainViewModel by lazy {
        ViewModelProvider(this).get(MainViewModel::class.java)
    }
    private val pagerAdapter: MainPagerAdapter by lazy {
        MainPagerAdapter(supportFragmentManager)
    }

    override fun getLayoutId(): Int {
        return R.layout.main_activity_main
    }

    override fun setUpView(savedInstanceState: Bundle?) {
        // The main grid uses 2 columns and the other grid uses 4, and each GridDivide gets the
        // same span count so spacing matches the layout.
        rvMain.layoutManager = GridLayoutManager(this, 2)
        rvMain.addItemDecoration(GridDivide(2, resources.getDimensionPixelSize(R.dimen.space_10), false))
        // mainAdapter is a lazy property declared further down, so this read is what creates it.
        rvMain.adapter = mainAdapter

        rvOther.layoutManager = GridLayoutManager(this, 4)
        rvOther.addItemDecoration(GridDivide(4, resources.getDimensionPixelSize(R.dimen.space_10), false))
        rvOther.adapter = otherAdapter

        val mainItems: MutableList<MainItem> = mutableListOf()
        // The trailing lambda is the tile's action.
        mainItems.add(MainItem("视频编辑", MainItem.TYPE_VIDEO_EDIT, R.drawable.main_pic_video_edit) {
            //跳转视频选择界面
            openType = VideoEditActivity.OPEN_TYPE_NOMAL
            chooseMedia()
        })
        mainItems.add(MainItem("拍摄", MainItem.TYPE_VIDEO_RECORD, R.drawable.main_pic_video_camera) {
            // The recorder starts only after the annotated permissions are granted.
            recordVideoWithPermissionCheck()
        })
        mainAdapter.resetData(mainItems)

        val otherItems: MutableList<MainItem> = mutableListOf()
        otherItems.add(MainItem("视频合拍", MainItem.TYPE_MERGE, R.drawable.main_pic_video_merge) {
            recordVideoInTimeWithPermissionCheck()
        })
        otherItems.add(MainItem("视频拼图", MainItem.TYPE_VIDEO_PUZZLE, R.drawable.main_pic_video_puzzle) {
            VideoPuzzleActivity.startActivity(this)
        })
        otherItems.add(MainItem("添加字幕", MainItem.TYPE_ADD_CAPTION, R.drawable.main_pic_add_subtitle) {
            //跳转视频选择界面
            openType = VideoEditActivity.OPEN_TYPE_SUBTITLE
            chooseMedia()
        })
        otherItems.add(MainItem("视频特效", MainItem.TYPE_VIDEO_EFFECTS, R.drawable.main_pic_video_effect) {
            //跳转视频选择界面
            openType = VideoEditActivity.OPEN_TYPE_FILTER
            chooseMedia()
        })
        otherAdapter.resetData(otherItems)

        // This runs last, so both grids are filled before any dialog appears.
        showUserProtocolDialog()
    }

    private fun showUserProtocolDialog() {
        // Once the user has agreed, permissions are requested straight away. Otherwise, agreeing
        // saves the flag and continues, and refusing finishes the activity, so no permission is
        // requested before agreement.
        if (userProtocolShow) {
            requestPermissionWithPermissionCheck()
        } else {
            UserProtocolDialog.getInstance(object : UserProtocolDialog.Callback {
                override fun agree() {
                    userProtocolShow = true
                    requestPermissionWithPermissionCheck()
                }

                override fun unAgree() {
                    finish()
                }
            }).show(this)
        }
    }

    private fun chooseMedia() {
        // All three edit tiles share this launch and its request code, and only openType tells
        // their results apart.
        ChooseMediaActivity.startActivity(this, REQUEST_CODE_CHOOSE_MEDIA, 5)
    }

    private val mainAdapter: EasyAdapter by lazy {
        EasyAdapter(this).apply {
            addType(MainViewType())
        }
    }

    private val otherAdapter: EasyAdapter by lazy {
        EasyAdapter(this).apply {
            addType(OtherViewType())
        }
    }

    private var permissionDialog: ChooseDialog? = null

    /**
     * Reads and writes persist under the key user_Protocol_Show and default to false until the
     * user agrees.
     */
    var userProtocolShow by Preference<Boolean>(this, "user_Protocol_Show", false)


    @NeedsPermission(Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    fun recordVideo() {
        VideoRecordActivity.startActivity(this)
    }

    @NeedsPermission(Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    fun recordVideoInTime() {
        // The separate request code routes the result to VideoInTimeActivity, which receives only
        // the first picked path.
        ChooseMediaActivity.startActivity(this, REQUEST_CODE_CHOOSE_MEDIA_BY_RECORD_IN_TIME, 1)
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
    fun requestPermission() {
        // Runs only with WRITE_EXTERNAL_STORAGE and READ_PHONE_STATE granted; onResume also calls
        // it directly once its own check passes.
        viewModel.getDeviceToken()
    }


    /**
     * 初始化gif
     */
    private fun initResources() {
        // Copies each asset under gif/ into the gif directory, skipping any asset whose file name
        // is already present; names are compared, not contents.
        try {
            val gifDir = File(VideoDirManager.getGifDir(this))
            if (!gifDir.exists()) {
                gifDir.mkdirs()
            }
            val dirs = gifDir.list()?.toMutableList() ?: mutableListOf()
            val assetGifs = assets.list("gif")?.toMutableList() ?: mutableListOf()
            for (asset in assetGifs) {
                if (dirs.contains(asset)) {
                    continue
                }
                println("-------------拷贝")
                val inputStream = assets.open("gif/$asset")
                val fos = FileOutputStream(File(gifDir, asset))
                val buffer = ByteArray(1024)
                // read returns -1 at end of stream. Each pass writes only byteCount bytes, so a
                // short last chunk, for example 300 of 1024, is copied exactly.
                var byteCount = inputStream.read(buffer)
                while (byteCount != -1) {
                    fos.write(buffer, 0, byteCount)
                    byteCount = inputStream.read(buffer)
                }
                fos.flush()
                inputStream.close()
                fos.close()
            }
        } catch (e: IOException) {
            // An IOException ends the whole loop, so any assets not yet copied are left out.
            e.printStackTrace()
        }
    }

    override fun setListener(savedInstanceState: Bundle?) {
        vp.adapter = pagerAdapter
        // The tab strip takes its tab count from the adapter, so the tabs match the pages.
        tabStrip.setViewPager(vp, pagerAdapter.count)
        rvMain.addOnItemTouchListener(EasyItemClickListener())
        rvOther.addOnItemTouchListener(EasyItemClickListener())

        //打开个人页面
        ivMe.setOnClickListener {
            SettingActivity.startActivity(this)
        }
    }

    private fun judgeHasMustPermission(): Boolean {
        // Both permissions must be granted; this is the same pair that onMustPermissionDenied
        // handles.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED

    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
    fun onMustPermissionDenied() {
        // The denial callback rechecks the current grant state and builds the explanation dialog
        // only if a required permission is still missing.
        if (!judgeHasMustPermission()) {
            val textSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    //跳转隐私协议
                    ServiceManager.instance.getWebService().goToWebActivity(this@MainActivity, H5Helper.getSecretProtocolUrl())
                }
            }
            val colorSpan = ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_f6004c))
            val spannableStringBuilder = SpannableStringBuilder("　　为了正常使用" + getString(R.string.app_name) + "基本功能，请允许存储空间权限、电话权限，如您拒绝，则无法使用我们的产品和服务。\n　　关于我们对于权限的使用说明,您可以查看《隐私政策》。")
            // The clickable and color spans cover exactly the marked phrase. Its length is 6
            // characters, so policyEnd is policyStart + 6.
            val policyStart = spannableStringBuilder.indexOf("《隐私政策》")
            val policyEnd = policyStart + "《隐私政策》".length
            // INCLUSIVE_INCLUSIVE spans would also cover text inserted at either edge of the
            // phrase.
            spannableStringBuilder.setSpan(textSpan, policyStart, policyEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            spannableStringBuilder.setSpan(colorSpan, policyStart, policyEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

            // The left button opens the app's system settings. The dialog cannot be cancelled by
            // back or an outside touch.
            permissionDialog = ChooseDialog.Builder(this)
                    .setContent(spannableStringBuilder)
                    .setBtnLeftText("设置",
                            object : ChooseDialog.OnChooseDialogInterface {
                                override fun onClick(dialog: ChooseDialog) {
                                    SystemIntentUtils.goToAppSetting(this@MainActivity)
                                }
                            })
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setAutoDismiss(false)
                    .create()
            // Clearing the reference on dismiss leaves onResume's dismiss call with nothing to act
            // on afterwards.
            permissionDialog?.setOnDismissListener {
                permissionDialog = null
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // After returning from settings with both permissions granted, any open dialog is dropped
        // and requestPermission is called directly, since the check just passed.
        if (judgeHasMustPermission()) {
            permissionDialog?.dismiss()
            requestPermission()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both branches ignore results that are not OK and null or empty path lists, so the next
        // screen always gets at least one path.
        if (requestCode == REQUEST_CODE_CHOOSE_MEDIA && resultCode == Activity.RESULT_OK) {
            val mSelected = Matisse.obtainPathResult(data)
            if (mSelected.isNullOrEmpty()) {
                return
            }
            VideoEditActivity.startActivity(this, mSelected, openType)
        } else if (requestCode == REQUEST_CODE_CHOOSE_MEDIA_BY_RECORD_IN_TIME && resultCode == Activity.RESULT_OK) {
            val mSelected = Matisse.obtainPathResult(data)
            if (mSelected.isNullOrEmpty()) {
                return
            }
            VideoInTimeActivity.startActivity(this, mSelected.first())
        }
    }

    override fun onBackPressed() {
        // goHome decides whether back sends the app to the launcher. Only when it returns false
        // does the default back handling run.
        if (!SystemIntentUtils.goHome(this)) {
            super.onBackPressed()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the grant results to PermissionsDispatcher, which matches the request code and
        // calls the annotated method or its denial handler.
        onRequestPermissionsResult(requestCode, grantResults)
    }
}

/*
 * Opens the PictureSelector image gallery with fixed options and delivers the picks either to an
 * OnResultCallbackListener or, in the three-argument variants, to onActivityResult under
 * CHOOSE_REQUEST. The many short-named methods are aliases that funnel into openPickerDefault or
 * openPicker. Both kinds compress through PictureCompressEngine, which reports each source path
 * with its compressed path or null.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment

import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.style.PictureSelectorStyle
import com.luck.picture.lib.utils.SandboxTransformUtils

import java.io.File

/**
 * 相册配置
 */
class PictureSelectorHelper {
    companion object Picker {
        @JvmStatic
        fun openPickerDefault(
            activity: Activity,
            maxSelectNum: Int,
            isMultiple: Boolean,
            callback: OnResultCallbackListener<LocalMedia>
        ) {
            // Always passes true for isDisplayCamera; use openPicker to hide the camera entry.
            openPicker(activity, maxSelectNum, isMultiple, true, callback)
        }

        /**
         * Builds and launches one image-only gallery request whose result reaches callback,
         * allowing between 1 and maxSelectNum picks.
         */
        @Suppress("MemberVisibilityCanBePrivate")
        @JvmStatic
        fun openPicker(
            activity: Activity,
            maxSelectNum: Int,
            isMultiple: Boolean,
            isDisplayCamera: Boolean,
            callback: OnResultCallbackListener<LocalMedia>
        ) {
            // For example, isMultiple false gives SINGLE and true gives MULTIPLE.
            val mode = if (isMultiple) {
                SelectModeConfig.MULTIPLE
            } else {
                SelectModeConfig.SINGLE
            }
            val selectorStyle = PictureSelectorStyle()
            // In the sandbox engine below, a null call skips the copy entirely, because a Kotlin
            // safe call evaluates no arguments then.
            PictureSelector.create(activity)
                .openGallery(SelectMimeType.ofImage())
                .isFastSlidingSelect(true)
                .setImageEngine(ImageEngines.getImageEngine())
                .setSelectionMode(mode)
                .isPageStrategy(true)
                .setSelectorUIStyle(selectorStyle)
                .isDisplayCamera(isDisplayCamera) //显示 Camera
                .isSelectZoomAnim(false) // 图片列表点击 缩放效果
                .setMaxSelectNum(maxSelectNum)
                .setMinSelectNum(1) // 最小选择数量
                .isDirectReturnSingle(true)
                .isAutomaticTitleRecyclerTop(true) // 连续点击标题栏RecyclerView实现自动回滚至顶部
                .setRecyclerAnimationMode(1) // 列表动画效果
                .setImageSpanCount(4) // 每行显示个数
                .isOpenClickSound(false) // 是否开启点击声音
                .isPreviewZoomEffect(true) // 包含动画效果
                .isGif(false) // 设置是否支持播放gif
                .isPreviewImage(true) // 预览图片
                .isPreviewVideo(true) //预览视频
                .isPreviewAudio(true) // 音频预览
                .isMaxSelectEnabledMask(true)
                .setSandboxFileEngine { context, srcPath, mineType, call ->
                    call?.onCallback(srcPath, SandboxTransformUtils.copyPathToSandbox(context, srcPath, mineType))
                }
                .setCompressEngine(PictureCompressEngine())
                .setLanguage(0)
                .isMaxSelectEnabledMask(true)
                .isAutomaticTitleRecyclerTop(true)
                .forResult(callback)
        }

        // Names the screens use for the pickers above.
        /** Request code of the pickers that answer through onActivityResult (no callback). */
        const val CHOOSE_REQUEST = 888

        /**
         * Returns the companion itself, giving Java an instance handle such as
         * PictureSelectorHelper.getHelper().
         */
        @JvmStatic
        val helper: Picker get() = this

        /**
         * Unchecked cast of a callback declared for out LocalMedia? to the LocalMedia type the
         * builder takes; erased generics mean no runtime check.
         */
        @Suppress("UNCHECKED_CAST")
        private fun listener(callback: OnResultCallbackListener<out LocalMedia?>) = callback as OnResultCallbackListener<LocalMedia>

        /**
         * These seven aliases differ only in name, and each calls openPickerDefault, so the camera
         * entry is shown.
         */
        @JvmStatic fun open(activity: Activity, max: Int, multiple: Boolean, callback: OnResultCallbackListener<out LocalMedia?>) = openPickerDefault(activity, max, multiple, listener(callback))
        @JvmStatic fun openAlbum(activity: Activity, max: Int, multiple: Boolean, callback: OnResultCallbackListener<out LocalMedia?>) = openPickerDefault(activity, max, multiple, listener(callback))
        @JvmStatic fun pickImages(activity: Activity, max: Int, multiple: Boolean, callback: OnResultCallbackListener<out LocalMedia?>) = openPickerDefault(activity, max, multiple, listener(callback))
        @JvmStatic fun pickPictures(activity: Activity, max: Int, multiple: Boolean, callback: OnResultCallbackListener<out LocalMedia?>) = openPickerDefault(activity, max, multiple, listener(callback))
        @JvmStatic fun selectPictures(activity: Activity, max: Int, multiple: Boolean, callback: OnResultCallbackListener<out LocalMedia?>) = openPickerDefault(activity, max, multiple, listener(callback))
        @JvmStatic fun selectImage(activity: Activity, max: Int, multiple: Boolean, callback: OnResultCallbackListener<out LocalMedia?>) = openPickerDefault(activity, max, multiple, listener(callback))
        @JvmStatic fun selectImages(activity: Activity, max: Int, multiple: Boolean, callback: OnResultCallbackListener<out LocalMedia?>) = openPickerDefault(activity, max, multiple, listener(callback))
        /**
         * These four aliases take an explicit camera flag and forward to openPicker, overloading
         * the four-argument names.
         */
        @JvmStatic fun selectPictures(activity: Activity, max: Int, multiple: Boolean, camera: Boolean, callback: OnResultCallbackListener<out LocalMedia?>) = openPicker(activity, max, multiple, camera, listener(callback))
        @JvmStatic fun selectImages(activity: Activity, max: Int, multiple: Boolean, camera: Boolean, callback: OnResultCallbackListener<out LocalMedia?>) = openPicker(activity, max, multiple, camera, listener(callback))
        @JvmStatic fun openGallery(activity: Activity, max: Int, multiple: Boolean, camera: Boolean, callback: OnResultCallbackListener<out LocalMedia?>) = openPicker(activity, max, multiple, camera, listener(callback))
        @JvmStatic fun selectFiles(activity: Activity, max: Int, multiple: Boolean, camera: Boolean, callback: OnResultCallbackListener<out LocalMedia?>) = openPicker(activity, max, multiple, camera, listener(callback))

        /** The image picker answering through onActivityResult with [CHOOSE_REQUEST]. */
        @JvmStatic
        fun openGallery(activity: Activity, max: Int, multiple: Boolean) {
            // Minimal request with no sandbox step, style or minimum count; the selection returns
            // to onActivityResult with request code 888.
            PictureSelector.create(activity)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(ImageEngines.getImageEngine())
                .setSelectionMode(if (multiple) SelectModeConfig.MULTIPLE else SelectModeConfig.SINGLE)
                .setMaxSelectNum(max)
                .setCompressEngine(PictureCompressEngine())
                .forResult(CHOOSE_REQUEST)
        }

        /**
         * Unlike the callback overloads of selectImages, this one routes to the onActivityResult
         * variant.
         */
        @JvmStatic fun selectImages(activity: Activity, max: Int, multiple: Boolean) = openGallery(activity, max, multiple)

        /**
         * Returns the absolute folder path with a trailing separator, creating the folder first.
         * From Q on, "shots" lands under the app's external Pictures dir, giving
         * .../Pictures/shots/; if getExternalFilesDir returns null, File treats "shots" alone as a
         * relative path.
         */
        fun createPicturesDir(context: Context, path: String): String {
            val dir = File(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath, path)
            } else {
                // Before Q, the folder is joined onto the shared external storage root.
                File(Environment.getExternalStorageDirectory().absolutePath + File.separator + path)
            }.apply {
                if (!exists()) {
                    mkdirs()
                }
            }.absolutePath)

            // The trailing separator lets callers append a file name directly, as in dir +
            // "a.jpg".
            return dir.absolutePath + File.separator
        }

        /**
         * Forwards each batch to CompressBuilder and adapts the outcome back to the picker's
         * key-value callback.
         */
        class PictureCompressEngine : CompressFileEngine {
            override fun onStartCompress(context: Context?, list: ArrayList<Uri?>?, call: OnKeyValueResultCallbackListener?) {
                // The whole Uri list goes in as one request at quality 100; results come back per
                // file through CompressCallback.
                CompressBuilder.with(context).load(list)
                    .quality(100)
                    .setCompressListener(CompressCallback(call))
                    .launch()
            }

            /***
             * 图像压缩监听
             */
            class CompressCallback(private val listener: OnKeyValueResultCallbackListener?) : CompressListener {
                override fun onStart() {
                }

                /**
                 * Pairs the source with the compressed file's absolute path; a null file gives a
                 * null path, and a null listener reports nothing.
                 */
                override fun onSuccess(source: String?, compressFile: File?) {
                    listener?.onCallback(source, compressFile?.absolutePath)
                }

                /**
                 * On failure, the source is paired with a null path and the throwable is not
                 * passed on.
                 */
                override fun onError(source: String?, e: Throwable?) {
                    listener?.onCallback(source, null)
                }
            }
        }
    }
}

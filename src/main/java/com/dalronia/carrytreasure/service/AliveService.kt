/*
 * Runs as a foreground service from Android O on, showing an empty notification on the
 * ssbd_default channel. It also holds a looping MediaPlayer and a Thread wrapping aliveRunnable,
 * which plays the bundled no_notice.mp3 asset for about three seconds and then pauses it. Start
 * requests return START_NOT_STICKY, and onDestroy releases the player and then starts the service
 * again.
 */
package com.dalronia.carrytreasure.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.media.MediaPlayer
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import unnamed.LogUtil

class AliveService: Service() {

	var thread:Thread? = null

	var mediaPlayer:MediaPlayer?=null

	override fun onBind(intent: Intent?): IBinder? {
		return null
	}

	override fun onCreate() {
		super.onCreate()
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			val notificationManager = getSystemService(
					Context.NOTIFICATION_SERVICE
			) as NotificationManager
			notificationManager.createNotificationChannel(
					NotificationChannel("ssbd_default", "随身保典", NotificationManager.IMPORTANCE_DEFAULT)
			)
			val notification = NotificationCompat.Builder(this, "ssbd_default")
			.build()
			// A service started with startForegroundService must call startForeground soon after
			// starting, so it happens here in onCreate.
			startForeground(500, notification)
		}
		thread = Thread(aliveRunnable)
		mediaPlayer= MediaPlayer()
		mediaPlayer?.isLooping=true
	}

	// 播放3秒静音音频
	private fun playSilentAudio(){
		var assetsFileDescriptor: AssetFileDescriptor?=null
		// openFd only works for assets stored uncompressed in the APK; otherwise it throws.
		assetsFileDescriptor=applicationContext.resources.assets.openFd("no_notice.mp3")
		if(mediaPlayer==null){
			mediaPlayer= MediaPlayer()
		}

		// The offset and length select this file's bytes within the APK's shared descriptor.
		mediaPlayer?.setDataSource(assetsFileDescriptor?.fileDescriptor,assetsFileDescriptor!!.startOffset,assetsFileDescriptor.length)

		mediaPlayer?.prepare()
		mediaPlayer?.start()
		try {
			Thread.sleep(3000)
		} catch (e: InterruptedException) {
			e.printStackTrace()
		}
		mediaPlayer?.pause()
	}
	private fun releaseMediaPlayer(){
		if (mediaPlayer != null) {
			mediaPlayer?.stop()
			mediaPlayer?.release()
			// Clearing the field lets playSilentAudio build a fresh player later.
			mediaPlayer=null
		}
	}

	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		LogUtil.debug("ServiceStart", "AliveService onStartCommand=")
		return START_NOT_STICKY
	}
	override fun onDestroy() {
		super.onDestroy()
		mediaPlayer?.pause()
		releaseMediaPlayer()
		// 销毁后重新启动自身
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From O on, onCreate answers this start with startForeground.
			startForegroundService(Intent(applicationContext,AliveService::class.java))
		}else
		{
			startService(Intent(applicationContext,AliveService::class.java))
		}
	}

	/**
	 * This is declared below onCreate, but property initializers run at construction, so it is
	 * already set when onCreate reads it.
	 */
	val aliveRunnable: Runnable = object : Runnable {
		override fun run() {
			playSilentAudio()
		}
	}
}

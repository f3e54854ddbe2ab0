/*
 * Each broadcast makes sure the reminder channel exists, picks one of five message strings at
 * random and posts it under the app name. A tap on the notification opens StartScreenActivity.
 */
package com.renrolin.simplenotepad.other

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.renrolin.simplenotepad.R
import com.renrolin.simplenotepad.activities.StartScreenActivity

/**
 * Receives the reminder alarm and posts one of the reminder messages; a tap on it opens the app
 * through its start screen, so the passcode still applies.
 */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android 8.0. Creating one that already exists leaves it as it
        // is, so this runs safely on every alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel("reminder", context.getString(R.string.reminder), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        val messages = arrayOf(R.string.notification_msg1, R.string.notification_msg2, R.string.notification_msg3,
            R.string.notification_msg4, R.string.notification_msg5)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across alarms.
        // FLAG_IMMUTABLE keeps the receiving side from changing the wrapped intent.
        val open = PendingIntent.getActivity(context, 0, Intent(context, StartScreenActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val notification = NotificationCompat.Builder(context, "reminder")
            .setSmallIcon(R.drawable.ic_baseline_notifications_24)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(context.getString(messages.random()))
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        // The fixed id 1 makes each reminder replace the previous one rather than stack.
        manager.notify(1, notification)
    }
}

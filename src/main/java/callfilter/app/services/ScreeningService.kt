/*
 * Decides for each incoming call whether to block or allow it, checking in order a temporary
 * disable window, hidden-number settings, a local cache table, per-prefix binary lookup files, a
 * blacklist/whitelist store and contact-based settings. onScreenCall drives the whole path. The
 * helpers build responses, log to the call database, show notifications, start the alert service
 * and schedule a follow-up job. Settings come from the "Settings" preferences, and a block counter
 * lives in the "Main" preferences. Records carry a string type and code: type "1" leads to
 * blocking in the final step, and the third character of a code picks the category label in block
 * notifications.
 */
package callfilter.app.services

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.PersistableBundle
import android.provider.ContactsContract
import android.telecom.Call
import android.telecom.CallScreeningService
import android.telephony.PhoneNumberUtils
import android.util.Log

import callfilter.app.AskActivity
import callfilter.app.R
import callfilter.app.addReview_negative
import callfilter.app.receivers.AddBWfromNotification
import callfilter.app.receivers.UpdateReceiver

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InvalidObjectException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import scheduling.Coroutines

import storage.BinaryCallReader
import storage.CacheDatabase
import storage.CacheEntry
import storage.CallDatabase
import storage.CallInfo
import storage.Database

import logging.CrashLogWriter

import notifications.NotificationHelper

import w4.e_2

/**
 *  Class that extends the CallScreeningService class to block or not
 *  calls.
 */
class ScreeningService : CallScreeningService() {

    /**
     * Read-modify-write of the "blockCounter" int in the "Main" preferences. A missing key counts
     * as 0, so the first call stores 1, and apply() writes asynchronously.
     */
    fun incrementBlockCounter(){
        val prefMain = applicationContext.getSharedPreferences("Main", Context.MODE_PRIVATE)
        val editor = prefMain.edit()
        editor.putInt("blockCounter",prefMain.getInt("blockCounter", 0)+1)
        editor.apply()
    }

    // Displays a notification when blocking a call
    fun showBlockNotification(dataObject: CallInfo){
        // Read config for notify if block action
        val notifyPrefs = applicationContext.getSharedPreferences("Settings", Context.MODE_PRIVATE)
        // Notifications are on by default, because a missing "notifyIfBlocking" key reads as true.
        if(notifyPrefs?.getBoolean("notifyIfBlocking", true) == true) {

            val notificationManager = NotificationHelper(applicationContext)
            // The third character of the code picks the label. Code "102" gives "2" and sCat_2,
            // "1091" gives "9" and the blacklist label, and "1000" gives "0" and the hidden-number
            // text. Any other character leaves the label empty.
            val category: String = dataObject.code[2].toString()
            var dataType: String = when (category) {
                "1" -> getString(R.string.sCat_1)
                "2" -> getString(R.string.sCat_2)
                "3" -> getString(R.string.sCat_3)
                "4" -> getString(R.string.sCat_4)
                "5" -> getString(R.string.sCat_5)
                "6" -> getString(R.string.sCat_6)
                "7" -> getString(R.string.sCat_7)
                "8" -> getString(R.string.sCat_8)
                "9" -> getString(R.string.sScreenBlackList)
                "0" -> getString(R.string.hiddenNum)
                else -> {
                    ""
                }
            }
            // A name of "0" or "" counts as absent, so only a real name is appended after a comma.
            val whomName: Boolean = dataObject.name != "0"
            if (dataObject.name != "" && whomName) {
                dataType = "$dataType, ${dataObject.name}"
            }
            notificationManager.notifyBlocked(dataObject.number, dataType)
        }
    }

    /**
     *  Function for logging call to calls db
     *
     *  Arguments:
     *  - dataObject: CallInfo object.
     *  - duplicity: 1 if this number already called recently, otherwise 0.
     */
    fun logCall(dataObject: CallInfo, duplicity: Int) {
        val db = CallDatabase(this)

        // Format the current time as d.m.y h:mm
        val tz : TimeZone = TimeZone.getDefault()
        // Minutes are zero-padded but hours are not, and the result uses the device locale and
        // default time zone.
        val formatter : DateFormat = SimpleDateFormat("dd.MM.yyyy H:mm", Locale.getDefault())
        formatter.timeZone = tz
        val callTime = formatter.format(Date())
        // The stored record copies number, name, type and code and takes the formatted current
        // time as its second field, so the caller's object is left unchanged.
        val dtObj = CallInfo(dataObject.number, callTime, dataObject.name, dataObject.type, dataObject.code)
        // For debug only
        Log.d("Callfilter", "DataType: " + dataObject.type)

        // The ask notification is offered only for a first call (duplicity 0) whose type is none
        // of "1", "2", "4", "5", "6". An unknown number with type "0" is asked about, while a
        // blocked type "1" or an allowed type "5" is not.
        if(dataObject.type != "1" && dataObject.type != "5" &&
            dataObject.type != "6" && dataObject.type != "2" &&
            dataObject.type != "4" && duplicity == 0) {
            val asknum = dataObject.number

            // Read config for "Don't ask" anymore
            val notifyPrefs = applicationContext.getSharedPreferences("Settings", Context.MODE_PRIVATE)
            // A missing "notAsk" key reads as false, so asking is on by default.
            if(notifyPrefs?.getBoolean("notAsk", false) != true) {

                val manager =
                    applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Channels exist only from API 26. Re-creating an existing channel id does not add
                // a second channel, so this can run on every ask.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) // support for Notification Channels since Android Oreo
                {
                    val channelName = "CallFilter_ask"
                    val channelDescription = "CallFilter ask blocking"
                    val importance = NotificationManager.IMPORTANCE_DEFAULT
                    val channel = NotificationChannel(channelName, channelName, importance)
                    channel.description = channelDescription
                    manager.createNotificationChannel(channel)
                }
                // Tapping the notification body and pressing the third action both open
                // AskActivity with the number in the "phone" extra.
                val intent = Intent(applicationContext, AskActivity::class.java)
                intent.putExtra("phone", asknum)
                val pendingIntent = PendingIntent.getActivity(applicationContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                // The block button opens addReview_negative. It shares request code 0 with the
                // AskActivity intent, but the different target class keeps the two PendingIntents
                // apart.
                val intent2 = Intent(applicationContext, addReview_negative::class.java)
                intent2.putExtra("phone", asknum)
                val pendingIntent2 = PendingIntent.getActivity(applicationContext, 0, intent2, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                // The not-block button sends a broadcast to AddBWfromNotification with action
                // "addWhiteList" instead of opening a screen.
                val intent3 = Intent(applicationContext, AddBWfromNotification::class.java)
                intent3.putExtra("action", "addWhiteList")
                intent3.putExtra("phone", asknum)
                val pendingIntent3 = PendingIntent.getBroadcast(applicationContext, 1, intent3, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                // The builder uses the "CallFilter_ask" channel created above, whose id and name
                // are the same string.
                val builder = NotificationCompat.Builder(applicationContext, "CallFilter_ask")
                builder.setSmallIcon(R.drawable.ic_help_circle)
                builder.setColor(Color.argb(255, 255, 0, 0))
                val titleAsk: String = applicationContext.getString(R.string.sAskActionTitle)
                // titleAsk is a format string from resources into which the number is inserted.
                val finalnum = String.format(titleAsk, asknum)
                builder.setContentTitle(finalnum)
                builder.setContentText(applicationContext.getString(R.string.sAskActionText))
                builder.setLargeIcon(BitmapFactory.decodeResource(applicationContext.resources, R.drawable.ic_question))
                builder.setAutoCancel(true)
                builder.setContentIntent(pendingIntent)
                builder.addAction(R.drawable.ic_negative, applicationContext.getString(R.string.sAskActionBlockButton), pendingIntent2)
                builder.addAction(R.drawable.ic_positive, applicationContext.getString(R.string.sAskActionNotBlockButton), pendingIntent3)
                builder.addAction(R.drawable.ic_question, applicationContext.getString(R.string.sAskActionMoreButton), pendingIntent)
                val notification = builder.build()
                // The fixed id 33 makes each new ask notification replace the previous one rather
                // than stacking.
                manager.notify(33, notification)
            }
        }
        // The call is stored in every case, after any notification, together with the duplicity
        // flag.
        db.addCall(dtObj, duplicity)
    }

    /**
     * Function for logging blocked call to calls db
     *
     * Arguments:
     * - dataObject: CallInfo object.
     * - blockMode: block mode type.
     */
    fun logBlockedCall(dataObject: CallInfo, blockMode:Int){
        val db = CallDatabase(this)
        var dtObj:CallInfo

        // Format the current time as d.m.y h:mm
        val tz : TimeZone = TimeZone.getDefault()
        val formatter : DateFormat = SimpleDateFormat("dd.MM.yyyy H:mm", Locale.getDefault())
        formatter.timeZone = tz
        val callTime = formatter.format(Date())

        // blockMode 1 stores type "2" with code "209". Every other mode, such as the 5 passed for
        // contacts, stores type "4" with code "409". The name is blanked and the record is never
        // marked as a duplicate.
        if (blockMode == 1) {
            dtObj = CallInfo(
                dataObject.number,
                callTime,
                "",
                "2",
                "209"
            )
        }else{
            dtObj = CallInfo(
                dataObject.number,
                callTime,
                "",
                "4",
                "409"
            )
        }
        db.addCall(dtObj, 0)
    }

    /**
     * Generates the "block" response.
     */
    fun blockResponse(): CallResponse {
        // setSilenceCall exists only from API 29, so the "muteCalls" choice between silencing and
        // rejecting applies only there. Older devices always reject.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val settings = applicationContext.getSharedPreferences("Settings", Context.MODE_PRIVATE)
            // With "muteCalls" on, the call is disallowed and silenced instead of rejected. Both
            // variants keep it out of the call log and skip the system notification.
            return if(settings?.getBoolean("muteCalls", false) == true){
                CallResponse.Builder()
                    .setDisallowCall(true)
                    .setSilenceCall(true)
                    .setSkipCallLog(true)
                    .setSkipNotification(true)
                    .build()
            }else{
                CallResponse.Builder()
                    .setDisallowCall(true)
                    .setRejectCall(true)
                    .setSkipCallLog(true)
                    .setSkipNotification(true)
                    .build()
            }
        } else {
            return CallResponse.Builder()
                .setDisallowCall(true)
                .setRejectCall(true)
                .setSkipCallLog(true)
                .setSkipNotification(true)
                .build()
        }
    }

    /**
     * Generates the "allow" response.
     */
    fun allowResponse(): CallResponse {
        // Every flag is false, so the call rings and is logged and notified normally.
        return CallResponse.Builder()
            .setDisallowCall(false)
            .setRejectCall(false)
            .setSkipCallLog(false)
            .setSkipNotification(false)
            .build()
    }

    /**
     * Gets category string
     */
    fun categoryLabel(categ:String):String{
        Log.d("Callfilter", "IN: "+categ)
        // Unlike showBlockNotification, "0" maps to the marker "undef", which sendCallNotice
        // treats as "show nothing", and any unlisted input maps to the hidden-number text. Callers
        // pass the last character of a code, so code "102" yields sCat_2.
        return when(categ){
            "1" -> getString(R.string.sCat_1)
            "2" -> getString(R.string.sCat_2)
            "3" -> getString(R.string.sCat_3)
            "4" -> getString(R.string.sCat_4)
            "5" -> getString(R.string.sCat_5)
            "6" -> getString(R.string.sCat_6)
            "7" -> getString(R.string.sCat_7)
            "8" -> getString(R.string.sCat_8)
            "9" -> getString(R.string.sScreenBlackList)
            "0" -> "undef"
            else -> getString(R.string.hiddenNum)
        }
    }

    /**
     * Queries the contacts PhoneLookup filter URI for the number. It returns true if at least one
     * row comes back, and false for no rows or a null cursor. Callers check READ_CONTACTS before
     * calling it.
     */
    fun isContact(context: Context, num: String): Boolean {
        // define keys and projection
        val phoneLookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(num))
        val phoneLookupProjection = arrayOf(
            ContactsContract.PhoneLookup._ID,
            ContactsContract.PhoneLookup.NUMBER,
            ContactsContract.PhoneLookup.DISPLAY_NAME)

        // query time
        val cursor : Cursor? = context.contentResolver.query(phoneLookupUri, phoneLookupProjection, null, null, null)
        if (cursor != null) {
            try {
                if(cursor.moveToFirst()) {
                    return true
                }
            } finally {
                // The finally block closes the cursor even when true is returned from inside the
                // try.
                cursor.close()
            }
        }
        return false
    }

    /**
     * In passive mode, or in hybrid mode for allowed calls, starts the alert service
     * and allows the call.
     */
    fun sendCallNotice(details: Call.Details, text: String, type: Int, who: String) {
        // The "undef" label, which categoryLabel("0") produces, suppresses both the alert and any
        // response here.
        if (text != "undef") {
            // Read config for Passive Mode / Hybrid mode
            val usePassive = applicationContext.getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("passiveMode", false)
            val useHybrid = applicationContext.getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("hybridMode", false)
            // Passive mode alerts and allows for every type. Otherwise only hybrid mode with type
            // 5 does so, and type 1 calls get no response from this method. Every caller still
            // sends its own response after this returns.
            if (usePassive) {
                startAlertService(this, text, type, "CALL", who)
                respondToCall(details, allowResponse())
            } else {
                if (useHybrid && type == 5) {
                    startAlertService(this, text, type, "CALL", who)
                    respondToCall(details, allowResponse())
                }
            }
        }
    }

    /**
     * Checks if the number has been called in the last 4 minutes.
     *
     * @return True if the number has been called recently, otherwise false.
     */
    fun wasCalledRecently(number: String): Boolean {
        // Reads the newest RecentCalls timestamp for the number, in whole seconds.
        val db = CallDatabase(this)
        val dbss = db.readableDatabase
        val cnq = "SELECT " + "timestamp" + " " +
                "FROM " + "RecentCalls" + " " +
                "WHERE " + "phone" + " = ? " +
                "ORDER BY " + "timestamp" + " DESC LIMIT 1"
        // With no matching row the value stays 1, so the difference to the current time is far
        // above 240 and the result is false.
        var callTimestamp = 1 // some low-value
        val rc: Cursor
        try {
            rc = dbss.rawQuery(cnq, arrayOf(number))
        } catch (e: SQLiteException) {
            val curTimestamp = (System.currentTimeMillis() / 1000).toInt()
            return (curTimestamp - callTimestamp < 240)
        }
        if (rc.count == 1) {
            rc.moveToFirst()
            val index = rc.getColumnIndex("timestamp")
            callTimestamp = rc.getInt(index)
        }
        rc.close()
        dbss.close()
        val curTimestamp = (System.currentTimeMillis() / 1000).toInt()
        // 240 seconds is the four-minute window. A last call at 1000 and a current time of 1200
        // give 200, which counts as recent.
        return curTimestamp - callTimestamp < 240
    }

    /**
     * Schedules the block job.
     */
    fun scheduleBlockJob(number: String) {
        // The job carries the number without its leading "+", plus the scheduling time in
        // seconds.
        val curTimestamp = (System.currentTimeMillis() / 1000).toInt()
        // "+123456" is stored as "123456", and numbers without a leading "+" are unchanged.
        val phone = number.removePrefix("+") // + removed
        val extras = PersistableBundle()
        extras.putString("phone", phone)
        extras.putInt("timestamp", curTimestamp)
        val jobScheduler = getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler
        val component = ComponentName(packageName, BlockNotifierService::class.java.name)
        // JobScheduler replaces a pending job with the same id, so a newer blocked call's job
        // replaces an earlier one that has not run yet. The job needs any network connection and
        // runs BlockNotifierService.
        val builder = JobInfo.Builder(1766, component)
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setExtras(extras)
        jobScheduler.schedule(builder.build())
    }

    // Starts the alert service for sending out a notice to activity
    fun startAlertService(context: Context, text: String, type: Int, key: String, who: String) {
        // A blank key sends the intent without extras. Every caller in this class passes "CALL".
        val _intent = Intent(context, AlertService::class.java)
        // The extras are attached only when key is not blank.
        if (!key.isBlank()) {
            _intent.putExtra("CALL", key)
            _intent.putExtra("text", text)
            _intent.putExtra("type", type)
            _intent.putExtra("who", who)
        }
        try {
            // From API 26 a background start has to go through startForegroundService. Any failure
            // to start is swallowed and only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // use this as it support for android 8
                context.startForegroundService(_intent)
            } else {
                context.startService(_intent)
            }
        } catch (e: Exception) {
            Log.d("Callfilter", "Service is already down")
        }
    }

    /**
     * Early exits come first: outgoing calls, the disable window, hidden numbers and numbers too
     * short to look up. After that the cache and binary lookups set the type, the
     * blacklist/whitelist can override it, contact settings can decide, and finally type and
     * recency choose block or allow.
     */
    override fun onScreenCall(details: Call.Details) {
        val handler = Coroutines()
        // Update scheduling runs on every screened call, so a missing periodic update is restored.
        // "updateTime" is in hours, so the default 24 becomes 86,400,000 ms.
        if (handler.isUpdateScheduled(this) == false) {
            val updPrefs = applicationContext.getSharedPreferences("Settings", Context.MODE_PRIVATE)
            val freq = updPrefs?.getInt("updateTime", 24) ?: 24
            handler.scheduleUpdate(this, freq * 60 * 60 * 1000L)
        }
        // Make sure the updates are scheduled
        val prepare = UpdateReceiver()
        // UpdateReceiver.scheduleUpdates is also called on every screened call, whatever the check
        // above found.
        prepare.scheduleUpdates(applicationContext)

        /* Android 10 fix*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From API 29 the service can also see outgoing calls. These are allowed at once,
            // before any lookup or logging.
            if (details.callDirection == Call.Details.DIRECTION_OUTGOING) {
                this.respondToCall(details, allowResponse())
                return
            }
        }
        /* Android 10 fix*/
        var phoneNumber: String =
            try { // Treat a missing handle as a hidden number
                // For a tel: handle the scheme-specific part is the number. A null handle throws
                // here and lands in a catch, which gives "hidden".
                details.handle.schemeSpecificPart
            } catch (e: NullPointerException) {
                "hidden"
            } catch (e: IllegalStateException) {
                "hidden"
            }
        // Read config for CallFilter disabler
        val disablerPrefs = applicationContext.getSharedPreferences("Settings", Context.MODE_PRIVATE)
        // "disable" holds an epoch-millisecond deadline. While it lies in the future every call is
        // allowed without logging, and the default 0 always lies in the past.
        val goalTime = disablerPrefs.getLong("disable", 0)
        val currentTime = System.currentTimeMillis()
        if(goalTime >currentTime){
            this.respondToCall(details, allowResponse())
            return
        }
        if (phoneNumber == "hidden") { // Attempt to catch a hidden or withheld number.
            // Hidden calls skip all lookups. With "blockHiddenSet" they are logged as type "1"
            // with code "1000", whose third character "0" gives the hidden-number label, and then
            // blocked. Otherwise they are logged as type "5" with code "5000" and allowed. Neither
            // type triggers the ask notification.
            if(disablerPrefs?.getBoolean("blockHiddenSet", false) == true) {
                phoneNumber = getString(R.string.hiddenNum)
                val obj = CallInfo(phoneNumber, "", "", "1", "1000")
                showBlockNotification(obj)
                logCall(obj, 0)
                val label: String = getString(R.string.hiddenNum)
                sendCallNotice(details,label,1,"")
                this.respondToCall(details, blockResponse())
            }else{
                phoneNumber = getString(R.string.hiddenNum)
                val obj = CallInfo(phoneNumber, "", "", "5", "5000")
                logCall(obj, 0)
                val label: String = getString(R.string.hiddenNum)
                sendCallNotice(details,label,1,"")
                this.respondToCall(details, allowResponse())
            }
            return
        }
        // formatNumberToE164 returns null when it can't parse the number with the default country
        // ISO from resources. The fallback then keeps digits only, so "(12) 34-5" becomes "12345".
        val cleanNumber: String = PhoneNumberUtils.formatNumberToE164(phoneNumber,getString(R.string.defaultCountryIso)) ?: phoneNumber.toCharArray().filter { Character.isDigit(it) }.joinToString("")
        // Anything shorter than two characters, such as an empty string after stripping, is
        // allowed without lookups or logging.
        if (cleanNumber.length < 2) {
            this.respondToCall(details, allowResponse())
            return
        }
        // The default type "0" and code "0" mean unknown. If no lookup changes them, the final
        // step allows the call and categoryLabel returns "undef", so no alert is shown.
        var result = CallInfo(cleanNumber, "", "", "0", "0")
        // Try to guess number type.
        // Delegate to the following services
        // - Local db cache
        // - Numlook DB
        val cdb = CacheDatabase(applicationContext)
        cdb.prepare()
        val db: SQLiteDatabase = cdb.readableDatabase
        val query = "SELECT * FROM " + "CallsCache" +
                " WHERE " + "phone" + " = ? " +
                "ORDER BY " + "timestamp" + " DESC LIMIT 1"
        var cached: CallInfo
        // A failing query is reported and yields a null cursor, which is handled as a cache miss.
        val c: Cursor? = try {
            db.rawQuery(query, arrayOf(cleanNumber))
        } catch (e: SQLiteException) {
            e_2.a().c(e)
            null
        }
        // Only the newest cached row is read. Its "type" and "type_data" columns become the type
        // and code.
        if (c != null && c.count == 1) {
            c.moveToFirst()
            val cachedType = c.getString(c.getColumnIndex("type"))
            val cachedCode = c.getString(c.getColumnIndex("type_data"))
            cached = CallInfo(
                cleanNumber,
                "0",
                "",
                cachedType,
                cachedCode,
                "0"
            )
        } else {
            cached = CallInfo(cleanNumber, "0", "0", "0", "0", "0")
        }
        c?.close()
        // A cached type other than "0" wins, and the binary files are not read.
        if (cached.type != "0") { // result from cache was found
            result.type = cached.type
            result.code = cached.code
        } else { // Time to check Numlook DB
            // If our number starts with +, remove it.
            val renum = if (cleanNumber[0].toString() == "+") {
                cleanNumber.substring(1)
            } else {
                cleanNumber
            }
            // Numbers of six or fewer digits skip the file lookup. The numlook label lets the
            // missing-file branch leave only this block through return@numlook.
            if (renum.length > 6) run numlook@{
                // Some prefixes are looked up by four digits
                val specialPrefixes = listOf("796", "790", "749", "792", "551")
                // The first three digits name the file, or the first four when those three are in
                // the list. "7961234567" reads db7961.zdata, while "4911234567" reads db491.zdata.
                var prefix = renum.substring(0, 3)
                if (prefix in specialPrefixes) {
                    prefix = renum.substring(0, 4)
                }
                val path =
                    applicationContext.filesDir.toString() + "/zzdata/db" + prefix + ".zdata"
                val f: BufferedInputStream
                try {
                    f = BufferedInputStream(FileInputStream(path), 1024) // filebuffer 1024
                } catch (e: FileNotFoundException) { // Skip the Numlook DB if file not exists
                    val fName = "db$prefix.zdata"
                    // Report the missing file only if the index lists it or can't be read
                    var worthContinuing = true
                    val pathNum =
                        applicationContext.filesDir.toString() + "/zzdata/index.dat"
                    try {
                        // index.dat is read as one file name per line. A matching line sets
                        // worthContinuing back to true, and a read failure also leaves it true.
                        val listFiles = File(pathNum).readLines()
                        worthContinuing = false
                        for (listedName in listFiles) {
                            if (listedName == fName) {
                                worthContinuing = true
                                break
                            }
                        }
                    } catch (e2: Exception) {
                        worthContinuing = true
                    }
                    if (worthContinuing) {
                        e_2.a().b("This is the ScreeningService file not found exception!")
                        e_2.a().b("Filename: $path")
                        e_2.a().c(e)
                        val crashLogWriter = CrashLogWriter(applicationContext, 0)
                        crashLogWriter.write("")
                    }
                    // In every missing-file case the lookup ends here, and result keeps its
                    // unknown type.
                    return@numlook
                }
                val reader = BinaryCallReader(renum, f, path)
                // The reader's phone is capped at 14 characters, and its first three characters
                // are dropped for matching. For example, "12345678901234" gives 45678901234.
                if (reader.phone.length > 14) {
                    reader.phone = reader.phone.substring(0, 14)
                }
                val baseNumber: Long = reader.phone.substring(3).toLong()
                val numString: String = reader.phone.substring(3)
                // The file length is handed to each CacheEntry. An empty path or a failed length
                // read gives 0.
                val fdSize = if (reader.path != "") {
                    try {
                        File(reader.path).length()
                    } catch (e: Exception) {
                        0L
                    }
                } else {
                    0L
                }
                Log.d("Callfilter", "Short phone is: $baseNumber")
                // Init
                var resultType = "0"
                try {
                    // The file is read as a two-character "ZI" header, a long entry count, a
                    // version byte, and then the entries. Any other header throws and is caught
                    // below.
                    val prefID = reader.readString(reader.stream, 2)
                    if (prefID == "ZI") {
                        val fileSize = reader.readLong(reader.stream)
                        Log.d("Callfilter", "Count: $fileSize")
                        val b = reader.readByte(reader.stream)
                        Log.d("Callfilter", "Version: $b")
                        // Version 1 entries are a long number plus one type byte, scanned linearly
                        // from the start until the number equals baseNumber.
                        if (b.toInt() == 1) { // v1 database file
                            for (u in fileSize downTo 1) {
                                val bPhone = reader.readLong(reader.stream)
                                val bType = reader.readByte(reader.stream)
                                if (bPhone == baseNumber) { // found
                                    resultType = bType.toString()
                                    break
                                }
                            }
                        } else { // v2 database file
                            // Version 2 matches on at most the first nine digits, plus a type
                            // value derived from the digits after them.
                            val sstr = if (numString.length > 8) numString.substring(0, 9) else numString
                            var findPhone = sstr.toLong()

                            var checkerval = ""
                            // Numbers shorter than 10 characters match entries of type 0. Longer
                            // numbers get their type from their last one or two digits, and
                            // all-zero trailing values map to 100 or 200.
                            var findType = if (numString.length < 10) {
                                0
                            } else {
                                if (numString.length < 11) {
                                    val findCtl = numString.takeLast(1)
                                    if (findCtl == "0") {
                                        100
                                    } else {
                                        (findCtl).toInt()
                                    }
                                } else {
                                    // Worked values: "12345678907" ends in "07" and gives 107,
                                    // "12345678945" gives "045", which is 45, and an ending of
                                    // "00" gives 200. A ten-digit "1234567895" gives 5, and
                                    // "1234567890" gives 100.
                                    val fc_last2 = numString.takeLast(2)
                                    val fc_prefix = fc_last2.take(1)
                                    val fc_post = fc_last2.takeLast(1)
                                    if (fc_last2 == "00") {
                                        200
                                    } else if (fc_prefix == "0") {
                                        ("10" + fc_post).toInt()
                                    } else {
                                        ("0" + fc_last2).toInt()
                                    }
                                }
                            }
                            // Each version 2 entry is read through readEntry with a CacheEntry
                            // that carries the count, the loop index counting down from the count,
                            // the path, the file length, and as key the previous entry's number
                            // and two bytes joined into one string (empty for the first entry).
                            for (u in fileSize downTo 1) {
                                val cachedLine = CacheEntry()
                                cachedLine.count = fileSize
                                cachedLine.index = u.toLong()
                                cachedLine.path = reader.path
                                cachedLine.length = fdSize
                                cachedLine.key = checkerval

                                val bPhone = reader.readEntry(reader.stream, cachedLine)
                                // Masking with 0xFF turns the signed byte into the range 0..255
                                // before it is compared with findType.
                                val bData = reader.readByte(reader.stream).toInt() and 0xFF
                                val bDataB = reader.readUnsignedByte(reader.stream).toInt() and 0xFF

                                checkerval = "$bPhone$bData$bDataB"
                                if (bPhone == findPhone && bData == findType) {
                                    // A three-digit value keeps its middle digit behind "1", and
                                    // shorter values keep their first digit behind "2". So 123
                                    // gives "12", 47 gives "24" and 7 gives "27".
                                    val valStr = bDataB.toString()
                                    val trailer = if (valStr.length == 3) {
                                        valStr.substring(1,2)
                                    } else {
                                        valStr.substring(0, 1)
                                    }
                                    resultType = if (valStr.length == 3) {
                                        "1$trailer"
                                    } else {
                                        "2$trailer"
                                    }
                                    break
                                }
                            }
                        }
                    } else {
                        // Exception on invalid db
                        throw InvalidObjectException("Invalid header!")
                    }
                } catch (e: Exception) {
                    // Any read error, including a bad header, is reported and leaves resultType at
                    // "0", so the call stays unknown.
                    e_2.a().c(e)
                    Log.d("Callfilter", "Error while db is loading!")
                }
                // The stream is closed both after a successful read and after a caught error.
                f.close()
                // resultType has two characters here. A leading "1" keeps type "1" (block), and
                // anything else is forced to "5". The code puts a "0" between the two characters:
                // "12" becomes type "1" with code "102", and "24" becomes type "5" with code
                // "204".
                if (resultType != "0") {
                    val leadingDigit = resultType[0].toString()
                    val type = if (leadingDigit == "1") {
                        leadingDigit
                    } else {
                        "5" // force allow
                    }
                    val code = resultType[0].toString() + "0" + resultType[1]
                    result = CallInfo(
                        cleanNumber,
                        "",
                        "",
                        type,
                        code,
                        ""
                    )
                }
            }
        }

        // Finally, search for this number at blacklist-whitelist db
        val db2 = Database(applicationContext)
        // The blacklist/whitelist lookup runs after the cache and file lookups, and when it
        // matches it overrides their result.
        val res = db2.lookupNumber(cleanNumber, applicationContext, true)
        if (res.count > 0) {
            // A count of exactly 1 blocks with type "1" and code "1091", and any larger count
            // allows with type "5" and code "5091". The stored name replaces the number in the
            // record. A repeat within 240 seconds is logged as a duplicate and gets no block
            // notification.
            if (res.count == 1) {
                // Log and notify if number was not called recently.
                result.number = res.name
                result.type = "1"
                result.code = "1091"
                if (!wasCalledRecently(cleanNumber)) {
                    showBlockNotification(result)
                    logCall(result, 0)
                } else { // log every other call
                    logCall(result, 1)
                }
                val label: String = getString(R.string.sRecentBlackList)
                // The stored name is passed on as the "who" extra of the alert.
                sendCallNotice(details,label,1,res.name)
                this.respondToCall(details, blockResponse())
            } else {
                result.number = res.name
                result.type = "5"
                result.code = "5091"
                if (!wasCalledRecently(cleanNumber)) {
                    logCall(result, 0)
                } else { // log every other call
                    logCall(result, 1)
                }
                val label: String = getString(R.string.sRecentWhiteList)
                sendCallNotice(details,label,5,res.name)
                this.respondToCall(details, allowResponse())
            }
            return
        }
        // nextRun stays true until a contact rule has responded. Only then is the final type-based
        // decision skipped.
        var nextRun = true
        val settings = applicationContext.getSharedPreferences("Settings", Context.MODE_PRIVATE)
        val ignoreContacts = settings?.getBoolean("ignoreContacts",false) ?: false
        val expectContacts = settings?.getBoolean("expectContacts",false) ?: false
        // Do not log calls from contacts
        val hideContacts = settings?.getBoolean("hideContacts", false) ?: false
        // Read config for notify if block action
        val notifyIfBlock = settings?.getBoolean("notifyIfBlocking", true) ?: false
        // "expectContacts" blocks every non-contact and allows contacts. Without READ_CONTACTS it
        // does nothing, and control falls through to the ignoreContacts check.
        if (expectContacts) {
            if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // If permission is not granted, we will just continue like with ignoreContacts
            } else {
                // Otherwise we are safe for code below
                if (isContact(applicationContext, result.number)) {
                    if (!hideContacts) {
                        // Contacts are logged through logBlockedCall with mode 5, which stores
                        // type "4" and code "409", unless "hideContacts" is set.
                        logBlockedCall(result, 5)
                    }
                    this.respondToCall(details, allowResponse())
                } else {
                    if (notifyIfBlock) {
                        val notification = NotificationHelper(applicationContext)
                        val titleMsg: String = getString(R.string.sBlockAllExpectContacts)
                        notification.notifyBlocked(result.number, titleMsg)
                    }
                    // Blocked non-contacts are logged as type "2" with code "209" and counted. No
                    // recency check applies on this path.
                    logBlockedCall(result, 1)
                    // Increment block counter
                    incrementBlockCounter()
                    this.respondToCall(details, blockResponse())
                }
                nextRun = false // and don't add contacts if we already planned for expectContacts
            }
        }
        // "ignoreContacts" only lets contacts through. A contact is allowed and, unless
        // "hideContacts" is set, logged as type "6" with code "6091" and a blank number. A
        // non-contact, or a missing permission, continues to the final step.
        if (nextRun && ignoreContacts) { // User enabled "ignoreContacts" from Settings
            if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                nextRun = true
            } else {
                if (isContact(applicationContext, result.number)) { // COntact exists
                    if (!hideContacts) {
                        result.number = ""
                        result.type = "6"
                        result.code = "6091"
                        logCall(result, 0)
                    }
                    this.respondToCall(details, allowResponse())
                    nextRun = false
                } else { // Contact does not exists
                    nextRun = true
                }
            }
        }
        if (nextRun) {
            // From API 29 only incoming calls reach the type decision.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10 call logger patch
                if (details.callDirection == Call.Details.DIRECTION_INCOMING) {
                    // For a call that is not a repeat within 240 seconds, type "1" blocks: the
                    // follow-up job is scheduled, the counter incremented and the block
                    // notification shown. Any other type allows. The alert category comes from the
                    // code's last character, so "102" gives sCat_2, while the unknown code "0"
                    // gives "undef" and no alert.
                    if (!wasCalledRecently(cleanNumber)) {
                        logCall(result, 0)
                        if (result.type == "1") { // Number is marked to be blocked
                            val act: String = categoryLabel(result.code.takeLast(1))
                            scheduleBlockJob(cleanNumber) // schedule the BlockNotifier job
                            // Increment block number
                            incrementBlockCounter()
                            showBlockNotification(result)
                            sendCallNotice(details,act,1,"")
                            this.respondToCall(details, blockResponse())
                        } else {
                            val act: String = categoryLabel(result.code.takeLast(1))
                            sendCallNotice(details,act,5,"")
                            this.respondToCall(details, allowResponse())
                        }
                    } else { // already called
                        // A repeat within the window is logged as a duplicate and gets no
                        // notification or job. A repeated block is still blocked, and a repeated
                        // allow is delayed two seconds on this thread before the alert and the
                        // allow response.
                        logCall(result, 1)
                        if (result.type == "1") {
                            this.respondToCall(details, blockResponse())
                        } else {
                            Thread.sleep(2000) // Wait 2 sec before allowing a repeated call
                            val act: String = categoryLabel(result.code.takeLast(1))
                            sendCallNotice(details,act,5,"")
                            this.respondToCall(details, allowResponse())
                        }
                    }
                }
            } else {
                if (!wasCalledRecently(cleanNumber)) {
                    // Same as above, but for Android < 10
                    logCall(result, 0)
                    if (result.type == "1") { // Number is marked to be blocked
                        val act: String = categoryLabel(result.code.takeLast(1))
                        scheduleBlockJob(cleanNumber) // schedule the BlockNotifier job
                        // Increment block number
                        incrementBlockCounter()
                        showBlockNotification(result)
                        sendCallNotice(details,act,1,"")
                        this.respondToCall(details, blockResponse())
                    } else {
                        val act: String = categoryLabel(result.code.takeLast(1))
                        sendCallNotice(details,act,5,"")
                        this.respondToCall(details, allowResponse())
                    }
                } else { // already called
                    logCall(result, 1)
                    if (result.type == "1") {
                        this.respondToCall(details, blockResponse())
                    } else {
                        Thread.sleep(2000)
                        val act: String = categoryLabel(result.code.takeLast(1))
                        sendCallNotice(details,act,5,"")
                        this.respondToCall(details, allowResponse())
                    }
                }
            }
        }
    }

    /**
     * Returning false tells the system not to call onRebind when clients bind again.
     */
    override fun onUnbind(intent: Intent): Boolean {
        Log.d("Callfilter", "ScreenService unbind")
        return false
    }
}
